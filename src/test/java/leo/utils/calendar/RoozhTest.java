/*
 * Checks Roozh's conversions between Gregorian and Jalali dates in both directions. Two helpers
 * build a fresh Roozh per call and print its year, month and day unpadded. The cases cover the
 * start of a Jalali year, month ends, Jalali leap years ending on Esfand 30 against common years
 * ending on Esfand 29, and the Gregorian leap day.
 */
package leo.utils.calendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RoozhTest {

    private static String persian(int y, int m, int d) {
        Roozh r = new Roozh();
        r.GregorianToPersian(y, m, d);
        return r.getYear() + "/" + r.getMonth() + "/" + r.getDay();
    }

    private static String gregorian(int y, int m, int d) {
        Roozh r = new Roozh();
        r.PersianToGregorian(y, m, d);
        return r.getYear() + "-" + r.getMonth() + "-" + r.getDay();
    }

    @Test
    public void convertsBothWays() {
        assertEquals("1399/1/1", persian(2020, 3, 20));
        assertEquals("2020-3-20", gregorian(1399, 1, 1));
        assertEquals("1300/1/1", persian(1921, 3, 21));
        assertEquals("1402/7/1", persian(2023, 9, 23));
        assertEquals("2023-9-22", gregorian(1402, 6, 31));
    }

    @Test
    public void leapYearEndsOnEsfandThirty() {
        assertEquals("2025-3-20", gregorian(1403, 12, 30));
        assertEquals("1403/12/30", persian(2025, 3, 20));
        assertEquals("1404/1/1", persian(2025, 3, 21));
        // 1408 is a Jalali leap year although its Gregorian year 2029 is not.
        assertEquals("1408/12/30", persian(2030, 3, 20));
        // 1402 is not: Esfand 29 is followed by Farvardin 1.
        assertEquals("1402/12/29", persian(2024, 3, 19));
        assertEquals("1403/1/1", persian(2024, 3, 20));
    }

    @Test
    public void gregorianLeapDayAndMonthEnds() {
        assertEquals("1402/12/10", persian(2024, 2, 29));
        // 1403 began on 2024-3-20, asserted above, so its Shahrivar 31 lands on 9-21, a day
        // earlier than 1402's 6/31 on 2023-9-22.
        assertEquals("1403/6/31", persian(2024, 9, 21));
        assertEquals("1403/7/1", persian(2024, 9, 22));
        assertEquals("2024-12-20", gregorian(1403, 9, 30));
    }
}
