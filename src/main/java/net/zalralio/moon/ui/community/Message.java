/*
 * Bean for one channel message exchanged with the message service. Jackson reads and writes it
 * through the no-arg constructor and the getter/setter pairs, and skips unknown JSON properties
 * instead of failing. The long constructor is for composing a new message in the app; it leaves id
 * at 0 until setId or a read from the service fills it. The author's alias and photo URL are a
 * snapshot taken at construction, so a later change to the User does not update an existing
 * message.
 */
package net.zalralio.moon.ui.community;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.zalralio.moon.util.StringUtils;

/**
 * A message of a channel (community chat, board post or photo comment) as the message service
 * stores it; Jackson reads and writes it as a bean. The author's alias and avatar are copied from
 * the user when the message is written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {

    private long id;
    private String channel;
    private String category;
    private String text;
    private String title;
    /**
     * userId, timestamp and offsetTime are primitive longs, so a missing or null JSON value leaves
     * them 0 rather than null.
     */
    private long userId;
    private long timestamp;
    private long offsetTime;
    private double latitude;
    private double longitude;
    private boolean shareLocation;
    private String place;
    private String appVersion;
    private String userLegacyId;
    private String alias;
    private String photoUrl;

    public Message() {
    }

    public Message(String channel, String category, String text, String title, long userId, long timestamp,
                   long offsetTime, double latitude, double longitude, boolean shareLocation, String place,
                   String appVersion, String userLegacyId, User user) {
        this.channel = channel;
        this.category = category;
        this.text = text;
        this.title = title;
        this.userId = userId;
        this.timestamp = timestamp;
        this.offsetTime = offsetTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.shareLocation = shareLocation;
        this.place = place;
        this.appVersion = appVersion;
        this.userLegacyId = userLegacyId;
        // user must not be null: both reads dereference it, so a null user throws
        // NullPointerException here.
        this.alias = user.getAlias();
        this.photoUrl = user.getAvatar();
    }

    /**
     * The location mark shows only when the author shared the location and a place was found.
     */
    public boolean canShowLocation() {
        // Both conditions must hold; for example, shareLocation true with an empty place gives
        // false. The name has no get/is prefix, so Jackson's default bean detection does not write
        // it as a property.
        return shareLocation && !StringUtils.isEmpty(place);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(long offsetTime) {
        this.offsetTime = offsetTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Jackson maps this is-getter to the property shareLocation, matching setShareLocation.
     */
    public boolean isShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUserLegacyId() {
        return userLegacyId;
    }

    public void setUserLegacyId(String userLegacyId) {
        this.userLegacyId = userLegacyId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
