/*
 * Holds a fixed, in-memory table of eclipses that is built once when the class loads, and answers
 * date lookups, list requests and "next eclipse" queries against it. Each eclipse is stored in a
 * static TreeMap under a key made from the calendar year and day of year, so lookups ignore the
 * time of day. An Eclipse carries a type, a body (moon or sun), a Calendar and an array of indices
 * into a string-array resource of places. The two enums map themselves onto string resource ids
 * through the static arrays, and display text is built from Android resources through a Context
 * passed in on each call.
 */
package net.zalralio.moon.model.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import net.zalralio.moon.R;
import net.zalralio.moon.model.helpers.AbstractHelper;
import net.zalralio.moon.providers.Event;
import net.zalralio.moon.util.DateUtils;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;

public class EclipseUtils extends AbstractHelper{
	private static String TAG = LogHelper.makeLogTag(EclipseUtils.class);
	
	/**
	 * Indexed by EclipseAstro ordinal in getEclipseImage, so the order must stay Moon then Sun.
	 */
	private static Integer[] eclipseImages = new Integer[]{
		R.drawable.ic_eclipse_moon,
		R.drawable.ic_eclipse_sun
	};

	/**
	 * Indexed by the private number each EclipseAstro constant carries (Moon 0, Sun 1).
	 */
	private static Integer[] eclipseObjectNames = new Integer[]{
		R.string.eclipse_label_moon,
		R.string.eclipse_label_sun
	};

	/**
	 * Indexed by EclipseType's number: Total 0, Anular 1, Partial 2, Penumbral 3. A new type needs
	 * an entry here at the same position.
	 */
	private static Integer[] eclipseTypeNames = new Integer[]{
		R.string.eclipse_label_total,
		R.string.eclipse_label_annular,
		R.string.eclipse_label_partial,
		R.string.eclipse_label_penumbral
	};
	
	
	/**
	 * Keys are "_" followed by the year and the unpadded day of year, e.g. 28 September 2015 (day
	 * 271) gives "_2015271". Because the TreeMap orders these as strings, values do not come back
	 * in date order: "_201831" (31 January 2018) sorts after "_2018196".
	 */
	private static TreeMap<String, Eclipse> eclipses = new TreeMap<String, Eclipse>();
	
	// Must run after the map above is initialized
	static{
		create();
		Log.d(TAG, "All eclipsed created");
	}
	
	/**
	 * True when an eclipse was stored for the same year and day of year as the given date; hours
	 * and minutes play no part.
	 */
	public static boolean include(Calendar date){
		String key = "_" + date.get(Calendar.YEAR) + date.get(Calendar.DAY_OF_YEAR);
		Log.d(TAG, "Searching Eclipse key:" + key);
		return eclipses.containsKey(key);
	}
	
	/**
	 * Returns null when no eclipse is stored for that day.
	 */
	public static Eclipse getEclipse(Calendar date){
		String key = "_" + date.get(Calendar.YEAR) + date.get(Calendar.DAY_OF_YEAR);
		return eclipses.get(key);
	}
	
	/**
	 * Builds the key from the given date, not from the eclipse's own date. A second eclipse on the
	 * same day replaces the first.
	 */
	public static void addEclipse(Calendar date, Eclipse e){
		String key = "_" + date.get(Calendar.YEAR) + date.get(Calendar.DAY_OF_YEAR);
		eclipses.put(key, e);
		Log.d(TAG, "Add Eclipse key:" + key);
	}
	
	/**
	 * Returns a view over a fresh copy, so callers cannot change the map through it. The limit
	 * must not be negative or subList throws. With the 24 stored entries and limit 10, the first
	 * 10 in key order come back.
	 */
	public static List<Eclipse> getEclipses(int limit){
		ArrayList<Eclipse> v = getEclipses();
		return v.subList(0, Math.min(limit, v.size()));
	}
	
	/**
	 * Copies the values so the caller may sort or change the list without touching the map.
	 */
	public static ArrayList<Eclipse> getEclipses(){
		return new ArrayList<Eclipse>(eclipses.values());
	}
	
	public enum EclipseAstro{
		Moon(0),
		Sun(1);
		
		/**
		 * Index into eclipseObjectNames, set once by the constructor.
		 */
		private int name = 0;
		
		/**
		 * Returns a string resource id, not text; resolve it with a Context.
		 */
		public int getName(){
			return eclipseObjectNames[this.name];
		}
		
		private EclipseAstro(int n){
			this.name = n;
		}
	}
	
	public enum EclipseType{
		Total(0),
		Anular(1),
		Partial(2),
		Penumbral(3);
		
		private EclipseType(int n){
			this.name = n;
		}
		
		/**
		 * Shared index for eclipseTypeNames and, through getDesc, for the description string
		 * array.
		 */
		private int name = 0;
		
		public int getName(){
			return eclipseTypeNames[this.name];
		}

		/**
		 * Returns the raw index that getTypeDescription uses to pick from
		 * eclipse_description_type_array, so that array must list types in the same order.
		 */
		public int getDesc(){
			return this.name;
		}
		
	}
	
	
	/**
	 * An Event built from a type, a body, a Calendar and place indices. The Calendar is kept as
	 * passed, and in create() the same object also builds the map key.
	 */
	public static class Eclipse implements Event{
		private EclipseType type;
		private EclipseAstro object;
		private Calendar date;
		/**
		 * Indices into the eclipse_description_where_array resource, one per place.
		 */
		private Integer[] where;
		
		public Eclipse(EclipseType t, EclipseAstro o, Calendar d, Integer[] w){
			setType(t);
			setObject(o);
			setDate(d);
			setWhere(w);
		}

		public EclipseType getType() {
			return type;
		}

		public void setType(EclipseType type) {
			this.type = type;
		}

		public EclipseAstro getObject() {
			return object;
		}

		public void setObject(EclipseAstro object) {
			this.object = object;
		}

		public Calendar getDate() {
			return date;
		}

		public void setDate(Calendar date) {
			this.date = date;
		}

		public Integer[] getWhere() {
			return where;
		}

		public void setWhere(Integer[] where) {
			this.where = where;
		}
		
		public String getTypeDescription(Context c){
			String[] strings = c.getResources().getStringArray(R.array.eclipse_description_type_array);
			return strings[this.getType().getDesc()];
		}
		
		/**
		 * Loads the place string array and passes it, with the stored indices and a ", "
		 * separator, to StringUtils.append.
		 */
		public String getWhereDescription(Context c){
			String[] strings = c.getResources().getStringArray(R.array.eclipse_description_where_array);
			return StringUtils.append(strings, this.getWhere(), ", ");
		}
		
		/**
		 * Uses the enum ordinal rather than the private number; both are 0 for Moon and 1 for Sun.
		 */
		public int getEclipseImage(){
			return eclipseImages[this.object.ordinal()];
		}

		@Override
		public String getName(Context c) {
			// Formats the date and appends the localized type label after " - ".
			return StringUtils.formatDate(getDate()) + " - " + c.getString(this.getType().getName());
		}
		
		@Override
		public String getDescription(Context c) {
			return getWhereDescription(c);
		}

		@Override
		public String getFullDescription(Context context) {
			// Concatenates three parts with no separator: the name, a "when" sentence, and the
			// type-and-places sentence. A negative day difference chooses the past-tense template,
			// and the absolute value fills it, so 3 days either way prints 3.
			long now = System.currentTimeMillis();
			long diff = DateUtils.daysBetween(now, this.getTimestamp());
			String desc = this.getName(context);
			String desc1 = String
					.format(diff < 0? context.getString(R.string.eclipse_when_past):context.getString(R.string.eclipse_when),Math.abs(diff));
			String desc2 = this.getTypeDescription(context) + String.format(context.getString(R.string.eclipse_happens_in),this.getWhereDescription(context));
			return desc + desc1 + desc2;
		}

		@Override
		public int getImageId() {
			return this.getEclipseImage();
		}

		@Override
		public int getNameId() {
			return R.string.eclipse_label;
		}

		@Override
		public long getTimestamp() {
			// Includes the time of day the Calendar held, which in create() is the clock time when
			// the class loaded.
			return this.getDate().getTimeInMillis();
		}

		@Override
		public String getEventType() {
			return "TYPE_ECLIPSE";
		}
		
	}
	
	/**
	 * Keeps only eclipses strictly after the current time and sorts them by timestamp, since map
	 * order follows the key string, not the date. If none lie ahead, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public static Eclipse getNext(){
		List<Eclipse> eclipses = getEclipses();
		List<Eclipse> moreRecent = new ArrayList<Eclipse>();
		long now = System.currentTimeMillis();
		Iterator<Eclipse> it = eclipses.iterator();
		Eclipse e;
		while(it.hasNext()){
			e = it.next();
			if(e.getTimestamp() > now) moreRecent.add(e);
		}
		Collections.sort(moreRecent, new Comparator<Eclipse>(){
			@Override
			public int compare(Eclipse lhs, Eclipse rhs) {
				return Long.valueOf(lhs.getTimestamp()).compareTo(Long.valueOf(rhs.getTimestamp()));
			}
		});
		return moreRecent.get(0);		
	}
	
	/**
	 * Each entry needs its own Calendar because the Eclipse keeps the instance, so reusing one
	 * would move every stored date. Months in set are zero-based, so set(2015,8,28) is 28
	 * September 2015, and the hour stays the one from getInstance.
	 */
	private static void create(){
		Calendar.getInstance();
		Calendar time;
		
		time = Calendar.getInstance();
		time.set(2015,8,28);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Moon, time, new Integer[]{12,7,29,0,17,27,20,4,13,1,2}));

		time = Calendar.getInstance();
		time.set(2016,2,8);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Sun, time, new Integer[]{13,20,22,23}));

		time = Calendar.getInstance();
		time.set(2016,2,9);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Sun, time, new Integer[]{10,11,15,34}));
		
		time = Calendar.getInstance();
		time.set(2016,2,23);
		addEclipse(time,new Eclipse(EclipseType.Penumbral, EclipseAstro.Moon, time, new Integer[]{1,4,8,13,14,29,38}));
		
		time = Calendar.getInstance();
		time.set(2016,8,1);
		addEclipse(time,new Eclipse(EclipseType.Anular, EclipseAstro.Sun, time, new Integer[]{8,10,11,13,16,21,22}));
		
		time = Calendar.getInstance();
		time.set(2016,8,16);
		addEclipse(time,new Eclipse(EclipseType.Penumbral, EclipseAstro.Moon, time, new Integer[]{0,2,10,12,26,34}));
		
		time = Calendar.getInstance();
		time.set(2017,1,10);
		addEclipse(time,new Eclipse(EclipseType.Penumbral, EclipseAstro.Moon, time, new Integer[]{1,4,13,20,21,26}));
		
		time = Calendar.getInstance();
		time.set(2017,1,11);
		addEclipse(time,new Eclipse(EclipseType.Penumbral, EclipseAstro.Moon, time, new Integer[]{6,10,11,13,15,22}));
		
		time = Calendar.getInstance();
		time.set(2017,1,26);
		addEclipse(time,new Eclipse(EclipseType.Anular, EclipseAstro.Sun, time, new Integer[]{2,4,17,20,22,26,33,36}));
		
		time = Calendar.getInstance();
		time.set(2017,7,7);
		addEclipse(time,new Eclipse(EclipseType.Partial, EclipseAstro.Moon, time, new Integer[]{2,11,15,22,25}));
		
		time = Calendar.getInstance();
		time.set(2017,7,21);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Sun, time, new Integer[]{36,3,0,17,26,20,4,2}));
		
		time = Calendar.getInstance();
		time.set(2018,0,31);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Moon, time, new Integer[]{12,3,0,26,20,4,13,2,1}));
		
		time = Calendar.getInstance();
		time.set(2018,1,15);
		addEclipse(time,new Eclipse(EclipseType.Partial, EclipseAstro.Sun, time, new Integer[]{26,20,4,1}));
		
		time = Calendar.getInstance();
		time.set(2018,6,13);
		addEclipse(time,new Eclipse(EclipseType.Partial, EclipseAstro.Sun, time, new Integer[]{30,20,13}));
		
		time = Calendar.getInstance();
		time.set(2018,6,27);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Moon, time, new Integer[]{16,22,5,0,25,20,4,13,1}));
		
		time = Calendar.getInstance();
		time.set(2018,7,11);
		addEclipse(time,new Eclipse(EclipseType.Partial, EclipseAstro.Sun, time, new Integer[]{12,34,19,4,2}));
		
		time = Calendar.getInstance();
		time.set(2019,0,5);
		addEclipse(time,new Eclipse(EclipseType.Partial, EclipseAstro.Sun, time, new Integer[]{7,20}));
		
		time = Calendar.getInstance();
		time.set(2019,0,6);
		addEclipse(time,new Eclipse(EclipseType.Partial, EclipseAstro.Sun, time, new Integer[]{7,20}));
		
		time = Calendar.getInstance();
		time.set(2019,0,20);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Moon, time, new Integer[]{12,2,14,18,27,20,4,13}));
		
		time = Calendar.getInstance();
		time.set(2019,0,21);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Moon, time, new Integer[]{12,2,14,18,27,20,4,13,2}));
		
		time = Calendar.getInstance();
		time.set(2019,6,2);
		addEclipse(time,new Eclipse(EclipseType.Total, EclipseAstro.Sun, time, new Integer[]{25,26,20}));
		
		time = Calendar.getInstance();
		time.set(2019,6,16);
		addEclipse(time,new Eclipse(EclipseType.Partial, EclipseAstro.Moon, time, new Integer[]{16,3,5,14,18,25,27,20,4,13,1}));
				
		time = Calendar.getInstance();
		time.set(2019,6,17);
		addEclipse(time,new Eclipse(EclipseType.Partial, EclipseAstro.Moon, time, new Integer[]{16,3,5,14,18,25,27,20,4,13,1}));
				
		time = Calendar.getInstance();
		time.set(2019,11,26);
		addEclipse(time,new Eclipse(EclipseType.Anular, EclipseAstro.Sun, time, new Integer[]{9,3,5,6,20,4}));
				
	}
	
}
