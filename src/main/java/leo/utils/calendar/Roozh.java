/*
 * Converts dates between the Gregorian and Jalali calendars through a shared day count.
 * gregorianToDayNumber and dayNumberToGregorian map a Gregorian date to that count and back, and
 * jalaliCalendar gives, for a Jalali year, the Gregorian year and the March day the year starts
 * on. GregorianToPersian counts days from that start, and PersianToGregorian adds a month-and-day
 * offset to it. Each conversion ends in set, so an instance keeps only its last result, read
 * through the getters.
 */
package leo.utils.calendar;

/**
 * Jalali (Persian) and Gregorian conversion, both ways. Arguments are year, month (1-12), day;
 * the getters return the last result. Uses the day-number method with the Jalali leap-year breaks.
 */
public class Roozh {

    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /**
     * The three fields are overwritten together by set at the end of each conversion; before any
     * conversion they read 0.
     */
    private int year;
    private int month;
    private int day;

    public void GregorianToPersian(int year, int month, int day) {
        int dayNumber = gregorianToDayNumber(year, month, day);
        int gy = dayNumberToGregorian(dayNumber)[0];
        int jy = gy - 621;
        int[] cal = jalaliCalendar(jy);
        // k counts days from the year's first day, March cal[2] of gy, to the given date; it is
        // negative when the date falls before that day and so belongs to the previous Jalali year.
        int k = dayNumber - gregorianToDayNumber(gy, 3, cal[2]);
        if (k >= 0) {
            // Days 0 to 185 fill the first six months of 31 days: k = 40 gives month 1 + 40/31 = 2
            // and day 40 % 31 + 1 = 10.
            if (k <= 185) {
                set(jy, 1 + k / 31, k % 31 + 1);
                return;
            }
            // Past day 185 the count restarts at month 7 with 30-day months: k = 200 becomes 14,
            // giving month 7 and day 15.
            k -= 186;
        } else {
            jy -= 1;
            // A date before the year's start is counted into the second half of the previous year:
            // k = -10 becomes 169 (170 when cal[0] is 1), giving month 7 + 169/30 = 12 and day 169
            // % 30 + 1 = 20.
            k += 179;
            if (cal[0] == 1)
                k += 1;
        }
        set(jy, 7 + k / 30, k % 30 + 1);
    }

    public void PersianToGregorian(int year, int month, int day) {
        int[] cal = jalaliCalendar(year);
        // The offset gives 31 days to each of months 1 to 6 and 30 to each later month: month 8
        // gives 7*31 - 1*1 = 216, which is 186 + 30.
        int dayNumber = gregorianToDayNumber(cal[1], 3, cal[2]) + (month - 1) * 31
                - (month / 7) * (month - 7) + day - 1;
        int[] g = dayNumberToGregorian(dayNumber);
        set(g[0], g[1], g[2]);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    private void set(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Returns {years since the last leap year (0 = leap), Gregorian year, March day of Nowruz}.
     */
    private static int[] jalaliCalendar(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        // The loop stops at the first break above jy, adding leap counts for each full span it
        // passes; afterwards jp is the last break not above jy and jump is the length of the span
        // that follows it.
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm)
                break;
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4)
            leapJ += 1;
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6)
            n = n - jump + (jump + 4) / 33 * 33;
        // Java's remainder keeps the sign of the dividend, so when (n + 1) % 33 is 0 this gives
        // -1, which the next step turns into 4.
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1)
            leap = 4;
        return new int[]{leap, gy, march};
    }

    private static int gregorianToDayNumber(int gy, int gm, int gd) {
        // (gm - 8) / 6 truncates to -1 for January and February and to 0 for the other months, and
        // (gm + 9) % 12 maps March to 0, so each year is counted from March with February last.
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    private static int[] dayNumberToGregorian(int dayNumber) {
        int j = 4 * dayNumber + 139361631;
        j = j + (4 * dayNumber + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = j % 1461 / 4 * 5 + 308;
        int gd = i % 153 / 5 + 1;
        int gm = i / 153 % 12 + 1;
        // (8 - gm) / 6 is 1 for months 1 and 2 and 0 otherwise, which undoes the March-based year
        // of gregorianToDayNumber.
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}
