/*
 * Keeps a process-wide list of horoscope feed items and refreshes it on a schedule. init builds
 * one instance, loads the cached list from the store and schedules an RssTask at a fixed rate of
 * the given minutes, with the first run at once. A successful fetch replaces the list and writes
 * it back to the cache, while errors are only logged. getZodiac turns the item at a position into
 * a ZodiacSign. All state is static, so the scheduler thread and static callers share it until
 * finish stops the scheduler and drops the instance.
 */
package net.zalralio.horoscope.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.zalralio.horoscope.db.ZalralioSDStore;
import net.zalralio.horoscope.model.ZodiacSign;
import net.zalralio.horoscope.reader.RssItem;
import net.zalralio.horoscope.reader.RssTask;
import net.zalralio.horoscope.util.LogUtils;

/**
 * Receives RssTask results; the single instance writes the static fields that the static readers
 * use.
 */
public class Horoscope implements RssTask.RssTaskListener {
	private static final String FILE_NAME = "horoscopes.dat";
	private static final int _MIN = 5;
	
	public static final String es_url = "http://en.horoscopofree.com/rss/horoscopofree-es.rss";
	public static final String pt_url = "http://en.horoscopofree.com/rss/horoscopofree-pt.rss";
	public static final String fr_url = "http://en.horoscopofree.com/rss/horoscopofree-fr.rss";
	public static final String it_url = "http://en.horoscopofree.com/rss/horoscopofree-it.rss";
	public static final String zh_url = "http://en.horoscopofree.com/rss/horoscopofree-zh.rss";
	public static final String de_url = "http://en.horoscopofree.com/rss/horoscopofree-de.rss";
	public static final String en_url = "http://en.horoscopofree.com/rss/horoscopofree-en.rss";
	
	private static ZalralioSDStore<List<RssItem>> cache;
	private static boolean started;
	private static ScheduledExecutorService scheduler;
	/**
	 * Period between fetches, in minutes, fixed when the instance is built.
	 */
	private static int sleep;
	
	private static List<RssItem> items = new ArrayList<RssItem>();
	private static Horoscope instance;
	
	private Horoscope(String cacheDir, int sleepMin) {
		scheduler = Executors.newScheduledThreadPool(1);
		cache = new ZalralioSDStore<List<RssItem>>(FILE_NAME,cacheDir,true);
		// Loading happens synchronously; a missing or unreadable cache gives the empty default, so
		// isReady stays false until the first successful fetch.
		setItems(cache.retrieve(new ArrayList<RssItem>()));
		sleep = sleepMin;
		started = false;
	}
	
	private synchronized void start() {
		// The started flag keeps repeated init calls from scheduling a second periodic task; if
		// the executor rejects the task, started stays false and the exception is only logged.
		if (!started)
			try {
				scheduler.scheduleAtFixedRate(
					new Runnable() {
						public void run() {
							executeTask();
						}
					}, 
				0, sleep , TimeUnit.MINUTES);
				started = true;
			} catch (RejectedExecutionException e) {
				LogUtils.sDebug(e.getMessage());
			}
	}

	private void stop() {
		// A shut-down executor cannot take new tasks, which is why finish also clears the instance
		// so that a later init builds a new one.
		scheduler.shutdownNow();
		started = false;
	}
	
	private void executeTask() {
		// Each tick builds a new RssTask with this object as its listener.
		new RssTask(this).execute();
	}
	
	public static boolean isReady() {
		return !getItems().isEmpty();
	}
	
	public static ZodiacSign getZodiac(int pos) {
		// Positions above 11 return null, and an index that is negative or past the list end is
		// caught and also gives null; for example pos 3 with a two-item list gives null.
		if (pos <= 11)
			try {
				RssItem item = getItems().get(pos);
				return new ZodiacSign(item.getName(), item.getDescription(), item.getPubDate(),pos);
			} catch (Exception e) { 
				return null;
			}
		else
			return null;
	}
	
	@Override
	public void success(List<RssItem> list) {
		LogUtils.sDebug("Success Reading Horoscopes...");
		// The new list replaces the old one whole, and is then persisted so the next construction
		// starts from it.
		setItems(list);
		saveCache();
	}
	
	private static List<RssItem> getItems() {
		synchronized(items) {
			// Callers get the shared list itself, not a copy.
			return items;
		}
	}

	private void setItems(List<RssItem> items) {
		synchronized(Horoscope.items) {
			Horoscope.items = items;
		}
	}

	private void saveCache() {
		cache.store(getItems());
	}
	
	@Override
	public void error() {
		LogUtils.sDebug("Error Reading Horoscopes...");
	}

	public static void init(String cacheDir, int minute) {
		// The cacheDir and minute arguments matter only when the instance is first created; later
		// calls keep the original store and period.
		if (instance == null)
			instance = new Horoscope(cacheDir,minute);
		
		instance.start();
		LogUtils.sDebug("Horoscope Inited!");
	}

	public static void finish() {
		// Without an earlier init this only clears and logs.
		if (instance != null)
			instance.stop();
		
		instance = null;
		LogUtils.sDebug("Horoscope Finished!");
	}
}
