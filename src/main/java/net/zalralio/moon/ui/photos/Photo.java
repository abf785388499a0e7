package net.zalralio.moon.ui.photos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import net.zalralio.moon.ui.community.User;

/**
 * A gallery photo as the photo service stores it: the storage URL of the image, its title and
 * its author. Jackson reads and writes the fields; the id is assigned by the service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public class Photo implements Serializable {

    private long id;
    private Long userId;
    private String token;
    private String timestamp;
    private String offset;
    private String fileName;
    private String title;
    private String photoUrl;
    private String channel;
    private String fireBaseUserId;
    private String appVersion;
    private User user;

    public Photo() {
    }

    public Photo(long id, Long userId, String token, String timestamp, String offset, String fileName, String title,
                 String photoUrl, String channel, String fireBaseUserId, String appVersion, User user) {
        this.id = id;
        this.userId = userId;
        this.token = token;
        this.timestamp = timestamp;
        this.offset = offset;
        this.fileName = fileName;
        this.title = title;
        this.photoUrl = photoUrl;
        this.channel = channel;
        this.fireBaseUserId = fireBaseUserId;
        this.appVersion = appVersion;
        this.user = user;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getFireBaseUserId() {
        return fireBaseUserId;
    }

    /**
     * The author's alias, from the user who posted the photo.
     */
    public String getAlias() {
        return user == null ? null : user.getAlias();
    }
}
