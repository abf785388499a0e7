/*
 * Serializable holder for an information page: name and description string resources, an image URL
 * and drawable, and an ordered list of Items.
 */
package net.zalralio.moon.providers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.zalralio.moon.R;

public class Information implements Serializable {

    public int nameId;
    public int description;
    public List<Item> descriptions;
    public String imageUrl;
    public int imageId;

    /**
     * Leaves descriptions null, so add throws NullPointerException and getItems returns null until
     * descriptions is set.
     */
    public Information() {
    }

    public Information(int nameId, int description, String imageUrl, int imageId) {
        this.nameId = nameId;
        this.description = description;
        this.descriptions = new ArrayList<Item>();
        this.imageUrl = imageUrl;
        this.imageId = imageId;
    }

    public void add(Item item) {
        descriptions.add(item);
    }

    /**
     * The shorter overloads default large to false and tint to R.color.bpTransparent; none adds
     * the Item, so pass it to add.
     */
    public Item NewItem(int image, int tint, int description, boolean large) {
        return new Item(image, tint, description, large);
    }

    public Item NewItem(int image, int tint, int description) {
        return new Item(image, tint, description, false);
    }

    public Item NewItem(int image, int description, boolean large) {
        return new Item(image, R.color.bpTransparent, description, large);
    }

    public Item NewItem(int image, int description) {
        return new Item(image, R.color.bpTransparent, description, false);
    }


    public List<Item> getItems() { return descriptions;}

    /**
     * As an inner class, each Item holds a reference to its Information, so serializing an Item
     * also serializes that Information.
     */
    public class Item implements Serializable {
        public int description;
        public int image;
        public int tint;
        public boolean large;

        public Item(int image, int tint, int description, boolean large) {
            this.description = description;
            this.image = image;
            this.tint = tint;
            this.large = large;
        }
    }
}
