/*
 * Mutable bean for a community user: Jackson builds it through the no-arg constructor and setters,
 * writes it through the getters, and ignores unknown JSON properties. It is Serializable because
 * Photo holds it as a field and Photo travels in Intent extras.
 */
package net.zalralio.moon.ui.community;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A community user as the user service stores it; Jackson reads and writes it as a bean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {

    /**
     * A boxed Long, unlike Message's primitive userId, so an absent id stays null instead of
     * becoming 0.
     */
    private Long id;
    private String alias;
    /**
     * Register also carries token, fireBaseId and deviceId as separate fields; nothing here keeps
     * the two in step.
     */
    private String token;
    private String fireBaseId;
    private String deviceId;
    private String avatar;
    private String appVersion;

    public User() {
    }

    public User(Long id, String alias, String token, String fireBaseId, String deviceId, String avatar, String appVersion) {
        this.id = id;
        this.alias = alias;
        this.token = token;
        this.fireBaseId = fireBaseId;
        this.deviceId = deviceId;
        this.avatar = avatar;
        this.appVersion = appVersion;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFireBaseId() {
        return fireBaseId;
    }

    public void setFireBaseId(String fireBaseId) {
        this.fireBaseId = fireBaseId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
