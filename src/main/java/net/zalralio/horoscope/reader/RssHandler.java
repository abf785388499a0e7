/*
 * Parses an RSS feed with SAX, using itself as the event handler. getLatestArticles opens the URL
 * and starts the parse, the element callbacks collect text into RssItem objects, and finished
 * items are appended to the returned list. The parse state lives in fields, so getLatestArticles
 * is synchronized and resets that state before each parse.
 */
package net.zalralio.horoscope.reader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import net.zalralio.horoscope.util.LogUtils;

/**
 * Reads one RSS 2.0 feed: each item's title, description and pubDate become an RssItem, in feed
 * order.
 */
public class RssHandler extends DefaultHandler {

    private final String url;
    private List<RssItem> items;
    private RssItem item;
    private StringBuilder text;

    public RssHandler(String url) {
        this.url = url;
    }

    /**
     * Fetches and parses the feed; any failure gives an empty list.
     */
    public synchronized List<RssItem> getLatestArticles() {
        items = new ArrayList<RssItem>();
        item = null;
        try {
            // Any exception from the URL, the connection or the XML lands in the catch below, and
            // items already parsed are dropped; the stream is closed on both paths.
            InputStream in = new URL(url).openStream();
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(in, this);
            } finally {
                in.close();
            }
            return items;
        } catch (Exception e) {
            LogUtils.sError("RSS read error: " + e);
            return new ArrayList<RssItem>();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("item".equals(qName))
            item = new RssItem();
        // Every start tag empties the buffer, so an end tag sees only the text that follows the
        // last start tag.
        text = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Elements outside an item, such as the channel's own title, are skipped.
        if (item == null)
            return;
        String value = text.toString().trim();
        if ("title".equals(qName))
            item.setName(value);
        else if ("description".equals(qName))
            item.setDescription(value);
        else if ("pubDate".equals(qName))
            item.setPubDate(value);
        else if ("item".equals(qName)) {
            items.add(item);
            item = null;
        }
    }
}
