/*
 * String keys for database children; each of the four child names is also returned unchanged by a
 * getter, so callers can use a method instead of the field, and the alerts name has no getter.
 */
package net.zalralio.moon.util;

/**
 * Names of the channels (database children) the app reads and registers for.
 */
public class Constants {

    public static final String MESSAGES_CHILD = "messages";
    public static final String PHOTOS_CHILD = "photos";
    public static final String PHOTO_COMMENTS_CHILD = "photo_comments";
    public static final String POSTS_CHILD = "posts";
    public static final String NOTIFICATION_ALERT_NAME = "alerts";

    public static String getMessagesChildReference() {
        return MESSAGES_CHILD;
    }

    public static String getPhotoChildReference() {
        return PHOTOS_CHILD;
    }

    public static String getPhotoCommentsChildReference() {
        return PHOTO_COMMENTS_CHILD;
    }

    public static String getPostsChildReference() {
        return POSTS_CHILD;
    }
}
