/*
 * Serializable holder for one feed entry, keeping its title, description and publication date as
 * plain strings, with the description trimmed when it is set.
 */
package net.zalralio.horoscope.reader;

import java.io.Serializable;

public class RssItem implements Serializable {

    private static final long serialVersionUID = 4001657725282804331L;

    private String name;
    private String description;
    private String pubDate;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        // Keeps only the text before the first "<a", so "Good day.<a>more</a>" is stored as "Good
        // day."; a null argument throws NullPointerException.
        int pos = description.indexOf("<a");
        if (pos >= 0)
            this.description = description.substring(0, pos);
        else if (pos < 0)
            this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
}
