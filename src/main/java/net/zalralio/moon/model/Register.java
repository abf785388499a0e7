/*
 * Immutable registration record: the six-argument constructor fills every field and the getters
 * read them back. There are no setters, so a Register built with the no-arg constructor keeps
 * every field null.
 */
package net.zalralio.moon.model;

import net.zalralio.moon.ui.community.User;

/**
 * A device's registration for the notifications of one channel, sent as JSON to the register
 * service.
 */
public class Register {

    /**
     * The constructor stores user and the device fields separately and never copies appVersion,
     * fireBaseId, deviceId or token out of the user, so callers must supply both.
     */
    private User user;
    private String appVersion;
    private String channel;
    private String fireBaseId;
    private String deviceId;
    private String token;

    public Register() {
    }

    public Register(User user, String appVersion, String channel, String fireBaseId, String deviceId, String token) {
        this.user = user;
        this.appVersion = appVersion;
        this.channel = channel;
        this.fireBaseId = fireBaseId;
        this.deviceId = deviceId;
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getFireBaseId() {
        return fireBaseId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}
