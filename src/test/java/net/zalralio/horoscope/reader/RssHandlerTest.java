/*
 * Tests the RSS reader against feeds written to temporary files and passed as file: URIs. It
 * checks that items come back in feed order with their title, description and publication date,
 * and that a truncated or absent feed yields an empty list rather than an error.
 */
package net.zalralio.horoscope.reader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RssHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call writes a new file, which is deleted with the folder after the test; the bytes are
     * UTF-8, the XML default when no encoding is declared.
     */
    private List<RssItem> read(String feed) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), feed.getBytes(StandardCharsets.UTF_8));
        return new RssHandler(file.toURI().toString()).getLatestArticles();
    }

    @Test
    public void parsesEachItemInFeedOrder() throws Exception {
        List<RssItem> items = read("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>"
                + "<item><title>Aries</title><description>Go out.&lt;a href=\"x\"&gt;more&lt;/a&gt;</description>"
                + "<pubDate>Tue, 03 Jun 2008 23:30:00 GMT</pubDate></item>"
                + "<item><title>Taurus</title><description><![CDATA[Stay in.]]></description>"
                + "<pubDate>Wed, 04 Jun 2008 23:30:00 GMT</pubDate></item></channel></rss>");

        assertEquals(2, items.size());
        assertEquals("Aries", items.get(0).getName());
        // The escaped link decodes to markup after the text, and the expected value shows that the
        // handler cuts it away and keeps only the text before it.
        assertEquals("Go out.", items.get(0).getDescription());
        assertEquals("Tue, 03 Jun 2008 23:30:00 GMT", items.get(0).getPubDate());
        assertEquals("Taurus", items.get(1).getName());
        // CDATA content comes back as plain text without its markers.
        assertEquals("Stay in.", items.get(1).getDescription());
    }

    @Test
    public void aBrokenOrMissingFeedGivesAnEmptyList() throws Exception {
        // The first item's title is complete before the document breaks off, yet nothing is
        // returned, so a parse error also drops items that were already read.
        assertTrue(read("<rss version=\"2.0\"><channel><item><title>Aries</title>").isEmpty());
        // A file that does not exist gives the same empty list, not an exception.
        assertTrue(new RssHandler(new File(folder.getRoot(), "none.rss").toURI().toString()).getLatestArticles().isEmpty());
    }
}
