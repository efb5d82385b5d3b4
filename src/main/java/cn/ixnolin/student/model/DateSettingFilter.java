/*
 * Decides which weekdays and hours a teacher can be booked, from two string arrays, week and time,
 * that dayIsActive and the start and end hour getters read.
 */
package cn.ixnolin.student.model;

/**
 * 教练上课时间过滤
 */
public class DateSettingFilter {

    /**
     * 一：二：三：四：五：六：日：
     */
    private String[] week;

    private String[] time;

    /**
     * 判定该日是否可以预定
     * @param dayOfWeek  day of week
     * @return 是否可以预定该日
     */
    public boolean dayIsActive(int dayOfWeek) {
        // A null or empty week list means no restriction, so every day is active. The input is
        // shifted down by one before matching: for dayOfWeek 3, only an entry "2" makes the day
        // active. A non-numeric entry makes Integer.valueOf throw NumberFormatException.
        boolean show = true;
        dayOfWeek = dayOfWeek - 1;
        if (week != null && week.length > 0) {
            show = false;
            for (int i = 0; i < week.length; i++) {
                if (Integer.valueOf(week[i]) == dayOfWeek) {
                    show = true;
                    break;
                }
            }
        }
        return show;
    }

    /**
     * Reads time[0] as the start hour and returns 7 when time is null or does not hold exactly two
     * entries; getEndHour applies the same rule to time[1].
     */
    public int getStartHour() {
        int hour = 7;
        if (time != null && time.length == 2) {
            hour = Integer.valueOf(time[0]);
        }
        return hour;
    }

    public int getEndHour() {
        int hour = 7;
        if (time != null && time.length == 2) {
            hour = Integer.valueOf(time[1]);
        }
        return hour;
    }

    public String[] getWeek() {
        return week;
    }

    public void setWeek(String[] week) {
        this.week = week;
    }

    public String[] getTime() {
        return time;
    }

    public void setTime(String[] time) {
        this.time = time;
    }

}
