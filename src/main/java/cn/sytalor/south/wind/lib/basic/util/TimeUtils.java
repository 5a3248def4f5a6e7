package cn.sytalor.south.wind.lib.basic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time conversions, in the phone's time zone.
 */
public class TimeUtils {

    /**
     * Milliseconds of a date-time written as "yyyy-MM-dd HH:mm:ss".
     */
    public static long getTimeMills(String dateTime) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime).getTime();
    }

    /**
     * The time shown above chat messages: "HH:mm" for today, "昨天 HH:mm" for yesterday,
     * "MM-dd HH:mm" earlier this year and "yyyy-MM-dd HH:mm" before that.
     */
    public static String getChatTime(long timeMills) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMills);
        String pattern;
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) - 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMills));
    }
}
