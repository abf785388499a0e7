/*
 * Holds one sign from a feed item together with its index from 0 for Aries to 11 for Pisces. The
 * index selects the sign's drawable, its ZodiacData entry for date range and element, and its
 * entry in the localized name array. Dates pass through StringUtils formatting, and the unparsed
 * string is returned when parsing fails.
 */
package net.zalralio.horoscope.model;

import android.content.Context;
import android.content.res.Resources;

import java.text.ParseException;

import net.zalralio.horoscope.api.R;
import net.zalralio.horoscope.util.StringUtils;

public class ZodiacSign {
	private String name;
	private String description;
	private String pubdate;
	private int position;
	
	/**
	 * pos must be 0 to 11; getImage, getFrom, getTo and getElement index by it and throw outside
	 * that range.
	 */
	public ZodiacSign(String name, String description, String pubdate,int pos) {
		this.name = name;
		this.description = description;
		this.pubdate = pubdate;
		this.position = pos;
	}
	
	public static String getLocalName(Context c, int id) {
		Resources res = c.getResources();
		String[] names = res.getStringArray(R.array.app_zodiac_names);
		// id follows the order of the app_zodiac_names resource array.
		return names[id];
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getImage() {
		return getLocalImage(position);
	}
	
	public String getFullDate() {
		// For position 0 this joins the formatted forms of "3/21/11" and "4/19/11" with " - ".
		return getFrom()+" - "+getTo();
	}
	
	public String getFrom() {
		ZodiacData zd = getZodiacDate();
		return parseDate(zd.getFrom());
	}
	
	public String getTo() {
		ZodiacData zd = getZodiacDate();
		return parseDate(zd.getTo());
	}
	
	private ZodiacData getZodiacDate() {
		return ZodiacData.values()[position];
	}

	/**
	 * On ParseException the input comes back unchanged, so callers always get text.
	 */
	private String parseDate(String res) {
		try {
			res = StringUtils.formatDate(res);
		} catch (ParseException e) {}
		return res;
	}
	
	/**
	 * Same order as the ZodiacData constants, so one position picks the same sign in both.
	 */
	private static final Integer[] zodiacImages = new Integer[]{R.drawable.zaries,R.drawable.ztaurus,
		R.drawable.zgemini,R.drawable.zcancer,
		R.drawable.zleo,R.drawable.zvirgo,
		R.drawable.zlibra,R.drawable.zscorpio,
		R.drawable.zsagittarius,R.drawable.zcapricorn,
		R.drawable.zaquarius,R.drawable.zpisces};
	
	public static int getLocalImage(int id) {
		return zodiacImages[id];
	}

	public String getPubdate() {
		// Tries the full format first, then the short date format, and finally the raw string.
		String res;
		try {
			res = StringUtils.formatDateFull(pubdate);
		} catch (ParseException e) {
			res = parseDate(pubdate);
		}
		return res;
	}
	
	public int getElement() {
		ZodiacData zd = ZodiacData.values()[position];
		return zd.getElement();
	}
	
	/**
	 * Start and end as month/day/two-digit-year strings plus an element code from the table below,
	 * in the order the position index uses.
	 */
	private enum ZodiacData {
		/*
		 * Element: 0 Earth, sign of the Taurus, sign of the Virgo and sign of the Capricorn
		 * Element: 1 Air, sign of the Gemini, sign of the Libra and sign of the Aquarius
		 * Element: 2 Fire, sign of the Aries, sign of the Leo and sign of the Sagittarius
		 * Element: 3 Water, sign of the Cancer, sign of the Scorpio and sign of the Pisces
		 */
		Aries("3/21/11","4/19/11",2),Taurus("4/20/11","5/20/11",0),Gemini("5/21/11","6/20/11",1),
		Cancer("6/21/11","7/22/11",3),Leo("7/23/11","8/22/11",2),Virgo("8/23/11","9/22/11",0),
		Libra("9/23/11","10/22/11",1),Scorpio("10/23/11","11/21/11",3),Sagittarius("11/22/11","12/21/11",2),
		Capricorn("12/22/11","1/19/11",0),Aquarius("1/20/11","2/18/11",1),Pisces("2/19/11","3/20/11",3);
		
		
		private String from;
		private String to;
		private int element;
		
		private ZodiacData(String from, String to,int element) {
			setFrom(from);
			setTo(to);
			setElement(element);
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public int getElement() {
			return element;
		}

		public void setElement(int element) {
			this.element = element;
		}
	}
}
