/*
 * Parses the server's ISO-style timestamps and turns them into display strings: dates, clock
 * times, weekday names and relative ages. Every parse goes through parse, which returns null on
 * empty or unparsable text. Each caller maps that null to its own fallback, either 0 or an empty
 * string. A new SimpleDateFormat is built on each call, so no formatter is shared between threads.
 */
package cn.ixnolin.student.util;

import android.content.Context;

import cn.ixnolin.student.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。服务器的时间是 yyyy-MM-dd'T'HH:mm:ss.SSSZZ 形式的字符串，如 2016-03-02T09:00:00.000+0800
 */
public class DateUtils {

    /**
     * 服务器时间格式
     */
    public static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ";

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 按 pattern 解析，为空或解析失败返回 null
     */
    public static Date parse(String pattern, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 服务器时间转成毫秒，解析失败返回 0
     */
    public static long toMillis(String time) {
        Date date = parse(ISO_PATTERN, time);
        // 0 is also the epoch, so callers cannot tell a failed parse from that instant.
        return date == null ? 0 : date.getTime();
    }

    /**
     * 星期几，如 "周一"
     */
    public static String getWeek(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return toDayOfWeekStr(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Calendar.DAY_OF_WEEK（1 为周日）转成 "周日" … "周六"
     */
    public static String toDayOfWeekStr(int dayOfWeek) {
        // Calendar gives 1 for Sunday through 7 for Saturday, and subtracting 1 gives the array
        // index: 2 (Monday) becomes index 1, 周一.
        return WEEK_DAYS[(dayOfWeek - 1) % 7];
    }

    public static String toYyyyMMdd(String time) {
        return reformat(time, "yyyy-MM-dd");
    }

    public static String toYyyyMMdd_HHmm(String time) {
        return reformat(time, "yyyy-MM-dd HH:mm");
    }

    public static String toYyyyMMdd_HHmmss(String time) {
        return reformat(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 服务器时间加上若干小时后的钟点，如 "09:00"
     */
    public static String addHourStr(String time, int hours) {
        Date date = parse(ISO_PATTERN, time);
        if (date == null) {
            return "";
        }
        // The hour offset is multiplied as a long so large values do not overflow int. The clock
        // is printed in the device's default time zone: 2016-03-02T09:00:00.000+0800 plus 2 hours
        // gives "11:00" on a device set to UTC+8.
        return format("HH:mm", date.getTime() + hours * 3600000L);
    }

    /**
     * 距今多久：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期
     */
    public static CharSequence toTimeAgo(Context context, String time) {
        Date date = parse(ISO_PATTERN, time);
        if (date == null) {
            return "";
        }
        // Integer division truncates, so 59 seconds gives 0 minutes (just now) and 90 minutes
        // gives 1 hour. 30 days or more falls through to the date. A time in the future gives a
        // negative count and also shows as just now.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000L;
        if (minutes < 1) {
            return context.getString(R.string.time_ago_just_now);
        } else if (minutes < 60) {
            return context.getString(R.string.time_ago_minutes, minutes);
        } else if (minutes < 60 * 24) {
            return context.getString(R.string.time_ago_hours, minutes / 60);
        } else if (minutes < 60 * 24 * 30) {
            return context.getString(R.string.time_ago_days, minutes / (60 * 24));
        }
        return format("yyyy-MM-dd", date);
    }

    private static String reformat(String time, String pattern) {
        Date date = parse(ISO_PATTERN, time);
        return date == null ? "" : format(pattern, date);
    }
}
