/*
 * Immutable, Serializable description of one board category, so it can travel in an Intent extra
 * or a Bundle.
 */
package net.zalralio.moon.providers;

import java.io.Serializable;

/**
 * A board category: its name and description strings, and its image in storage and bundled.
 */
public class Category implements Serializable {

    /**
     * All fields are public and final, so callers read them directly and nothing can change them
     * after construction.
     */
    public final int nameId;
    public final int descriptionId;
    public final String imageUrl;
    public final int imageId;

    public Category(int nameId, int descriptionId, String imageUrl, int imageId) {
        this.nameId = nameId;
        this.descriptionId = descriptionId;
        this.imageUrl = imageUrl;
        this.imageId = imageId;
    }
}
