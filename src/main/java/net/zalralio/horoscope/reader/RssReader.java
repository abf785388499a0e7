/*
 * Gives out the latest horoscope feed entries through one shared handler. The handler's feed
 * address is picked from the device language once, when the class first loads, and
 * getLatestRssFeed just passes the call on to that handler.
 */
package net.zalralio.horoscope.reader;

import java.util.List;
import java.util.Locale;

public class RssReader {

    private static RssHandler rssHandler;

    static {
        // Runs once per class load, so a later change of device language does not switch feeds
        // while the process lives.
        rssHandler = new RssHandler(getRSSUrl());
    }

    private static String getRSSUrl() {
        String res;
        String lang = Locale.getDefault().getLanguage();
        // Only the language code is compared, not the country: es, fr, it, pt and zh get their own
        // feeds, and anything else, such as "de", gets the English one.
        if (lang.equals("es"))
            res = "http://en.horoscopofree.com/rss/horoscopofree-es.rss";
        else if (lang.equals("fr"))
            res = "http://en.horoscopofree.com/rss/horoscopofree-fr.rss";
        else if (lang.equals("it"))
            res = "http://en.horoscopofree.com/rss/horoscopofree-it.rss";
        else if (lang.equals("pt"))
            res = "http://en.horoscopofree.com/rss/horoscopofree-pt.rss";
        else if (lang.equals("zh"))
            res = "http://en.horoscopofree.com/rss/horoscopofree-zh.rss";
        else
            res = "http://en.horoscopofree.com/rss/horoscopofree-en.rss";
        return res;
    }

    public static List<RssItem> getLatestRssFeed() {
        return rssHandler.getLatestArticles();
    }
}
