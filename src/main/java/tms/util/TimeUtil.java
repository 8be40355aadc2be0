package tms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wall-clock time in the device's time zone.
 */
public class TimeUtil {
	/** Now in milliseconds since the epoch. */
	public static long getNowTime() {
		return System.currentTimeMillis();
	}

	/** Now formatted with pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
	public static String getNowTime(String pattern) {
		return formatFromLong(getNowTime(), pattern);
	}

	public static String formatFromLong(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/** The milliseconds of a time written with pattern, or 0 when it does not parse. */
	public static long formatFromStr(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
