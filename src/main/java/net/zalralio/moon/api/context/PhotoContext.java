/*
 * Immutable request body pairing a photo with the notification sent about it; both are stored as
 * given, with no null checks.
 */
package net.zalralio.moon.api.context;

import net.zalralio.moon.model.Notification;
import net.zalralio.moon.ui.photos.Photo;

/**
 * Body of a photo post: the photo and the notification the service sends about it.
 */
public class PhotoContext {

    private final Photo photo;
    private final Notification notification;

    public PhotoContext(Photo photo, Notification notification) {
        this.photo = photo;
        this.notification = notification;
    }

    public Photo getPhoto() {
        return photo;
    }

    public Notification getNotification() {
        return notification;
    }
}
