package com.cybetec.occft.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cybetec.occft.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	/** Screen size in pixels, set by init(). */
	public static int WIDTH;
	public static int HEIGHT;
	/** Two decimals, e.g. 3.5 -> "3.50". */
	public static DecimalFormat df = new DecimalFormat("0.00");
	/** Token of the signed-in user, set at login. */
	public static String token = "";

	public static void init() {
		DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}

	/**
	 * True when a network is connected.
	 */
	public static boolean checkNetUsable() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Serializes an object into a Base64 string (read back with dataRead).
	 */
	public static String getStringByObject(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Reads back an object written by getStringByObject; null when the string can't be read.
	 */
	public static Object dataRead(String data) {
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** "MM-dd" of a time in ms. */
	public static String getDateOnlyDay(long time) {
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
	}

	/** "yyyy-MM-dd" of a time in ms. */
	public static String getDateOnlyDat(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Relative time of "yyyy-MM-dd HH:mm:ss": 刚刚, n分钟前, n小时前, n天前, then the date.
	 */
	public static String getStandardDate(String time) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
		long diff = System.currentTimeMillis() - date.getTime();
		long minute = 60 * 1000L;
		long hour = 60 * minute;
		long day = 24 * hour;
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			return diff / minute + "分钟前";
		} else if (diff < day) {
			return diff / hour + "小时前";
		} else if (diff < 30 * day) {
			return diff / day + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * Full-width characters to half-width, so TextView lines break evenly.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** True for null, "" or only blanks. */
	public static boolean isEmptyAndSpace(String str) {
		return str == null || myTrim(str).length() == 0;
	}

	/**
	 * Trims blanks at both ends, full-width and no-break spaces included.
	 */
	public static String myTrim(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("^[\\s\\u3000\\u00a0]+|[\\s\\u3000\\u00a0]+$", "");
	}

	/**
	 * Plain text of an HTML fragment: tags and entities removed, blanks collapsed.
	 */
	public static String getTextFromHtml(String html) {
		if (html == null) {
			return "";
		}
		String text = delHTMLTag(html);
		text = text.replaceAll("&nbsp;", " ").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&amp;", "&");
		return myTrim(text.replaceAll("[\\s\\u3000]+", " "));
	}

	/**
	 * Removes script and style blocks and every HTML tag.
	 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?is)<script[^>]*?>.*?</script>", "").replaceAll("(?is)<style[^>]*?>.*?</style>", "").replaceAll("<[^>]+>", "");
	}

	/**
	 * Fades a list row in as it is shown.
	 */
	public static void startAni(int position, View view) {
		Animation animation = new AlphaAnimation(0.2f, 1.0f);
		animation.setDuration(300);
		view.startAnimation(animation);
	}
}
