/*
 * Immutable holder for one push notification: the full constructor sets every field and the
 * getters only read them back, so nothing can change once it is built. The no-arg constructor
 * leaves enabled false and every reference null, which gives a disabled, empty notification.
 */
package net.zalralio.moon.model;

import net.zalralio.moon.ui.community.User;

/**
 * The push notification that goes with a posted message or photo: the service sends it to the
 * channel's registered devices when it is enabled. The action names the event the app opens with.
 */
public class Notification {

    private boolean enabled;
    /**
     * The user is kept as a whole object. The constructor takes appVersion and fireBaseId from its
     * own arguments rather than from this user, so the two can differ.
     */
    private User user;
    private String title;
    private String body;
    private String channel;
    private String action;
    private String appVersion;
    private String fireBaseId;

    public Notification() {
    }

    public Notification(boolean enabled, User user, String title, String body, String channel, String action,
                        String appVersion, String fireBaseId) {
        this.enabled = enabled;
        this.user = user;
        this.title = title;
        this.body = body;
        this.channel = channel;
        this.action = action;
        this.appVersion = appVersion;
        this.fireBaseId = fireBaseId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public User getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getChannel() {
        return channel;
    }

    public String getAction() {
        return action;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFireBaseId() {
        return fireBaseId;
    }
}
