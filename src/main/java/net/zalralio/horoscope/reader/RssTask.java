/*
 * Fetches the feed on a new background thread and calls the listener on that same thread, with
 * success and the items or with error when the list comes back empty.
 */
package net.zalralio.horoscope.reader;

import java.util.List;

public class RssTask extends Thread {

    private RssTaskListener listener;

    public RssTask(RssTaskListener listener) {
        this.listener = listener;
    }

    public void run() {
        List<RssItem> items = RssReader.getLatestRssFeed();
        if (!items.isEmpty())
            listener.success(items);
        else
            listener.error();
    }

    /**
     * A Thread can start only once; calling execute again throws IllegalThreadStateException.
     */
    public void execute() {
        start();
    }

    public interface RssTaskListener {

        void success(List<RssItem> items);

        void error();

    }

}
