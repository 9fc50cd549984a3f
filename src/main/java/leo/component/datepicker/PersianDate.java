/*
 * Holds a Persian calendar date as separate year, month and day values, filled from a
 * java.util.Date, from the current time or from explicit numbers. The Date-based and no-argument
 * constructors read Gregorian fields from Calendar and pass them to Roozh.GregorianToPersian.
 * getGregorianFormat runs the reverse Roozh call before formatting. getWeigth turns the date into
 * one integer that the picker uses for range checks.
 */
package leo.component.datepicker;

import java.util.Calendar;
import java.util.Date;

import leo.utils.calendar.Roozh;
import leo.utils.string.StringUtils;

public class PersianDate {

    /**
     * Boxed so a part can be unset, but getWeigth unboxes month and day and needs all three set.
     */
    Integer year;
    Integer month;
    Integer day;

    public PersianDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Roozh r = new Roozh();
        // Calendar.MONTH is zero-based, hence the +1 before Roozh gets a 1-based month.
        r.GregorianToPersian(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        setYear(r.getYear());
        setMonth(r.getMonth());
        setDay(r.getDay());
    }

    public PersianDate() {
        Calendar calendar = Calendar.getInstance();
        Roozh r = new Roozh();
        r.GregorianToPersian(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        setYear(r.getYear());
        setMonth(r.getMonth());
        setDay(r.getDay());
    }

    /**
     * Stores the values as given, with no range check; nulls are accepted here.
     */
    public PersianDate(Integer year, Integer month, Integer day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getGregorianFormat() {
        return getGregorianFormat("/");
    }

    public String getGregorianFormat(String splitter) {
        Roozh r = new Roozh();
        r.PersianToGregorian(getYear(), getMonth(), getDay());
        return r.getYear() + splitter + StringUtils.padLeft("" + r.getMonth(), 2, "0") + splitter +
                StringUtils.padLeft("" + r.getDay(), 2, "0");
    }

    public String getJalaliFormat() {
        return getYear() + "/" + StringUtils.padLeft("" + getMonth(), 2, "0") +
                "/" + StringUtils.padLeft("" + getDay(), 2, "0");
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getWeigth() {
        // Month and day are zero-padded to two digits so the number orders like the date: 1402/3/7
        // becomes 14020307, and 1402/11/1 becomes 14021101, which is larger.
        String w = year + "" + (month < 10 ? ("0" + month) : month) + "" + (day < 10 ? ("0" + day) : day);
        return Integer.valueOf(w);
    }

}
