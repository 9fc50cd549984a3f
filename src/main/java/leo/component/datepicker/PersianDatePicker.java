/*
 * Shows a dialog with three list columns for year, month and day, limited to the span between
 * fromDate and toDate, plus a text line with the chosen date and its weekday. A click on the year
 * or month column stores the value in year or month. validate then narrows the month and day lists
 * to what the bounds and month length allow and clamps the stored values. setFocus highlights the
 * stored values and setChosenDate refreshes the text. The confirm button gets its handler from
 * setOnChooseListener, and getDate returns whatever is currently stored.
 */
package leo.component.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelio.mobileapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import leo.utils.calendar.Roozh;
import leo.utils.string.StringUtils;

public class PersianDatePicker extends Dialog {

    /**
     * Indexed by month minus one, so month 1 is element 0.
     */
    private final static String[] PERSIAN_MONTHS = {
            "فروردین",
            "اردیبهشت",
            "خرداد",
            "تیر",
            "مرداد",
            "شهریور",
            "مهر",
            "آبان",
            "آذر",
            "دی",
            "بهمن",
            "اسفند"
    };
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; Calendar numbers Sunday as 1, so element 0 is the
     * Sunday entry.
     */
    private final static String[] PERSIAN_DAY_OF_WEEK = {
            "یکشنبه",
            "دوشنبه",
            "سه شنبه",
            "چهارشنبه",
            "پنجشنبه",
            "جمعه",
            "شنبه",
    };
    /**
     * Shown for any part of the date not chosen yet, and for the weekday until all three parts are
     * set.
     */
    private final static String DEFAULT_STRING = "---";
    Context context;
    ListView lstYear;
    ListView lstMonth;
    ListView lstDay;
    TextView txtChosenDate;
    Button btnConfirm;
    Button btnToday;
    /**
     * Current selection; each stays null until its column is clicked or the today button is used.
     */
    Integer year;
    Integer month;
    Integer day;
    /**
     * validate replaces these together with the adapters on the list views, so the fields match
     * what each list shows.
     */
    PersianDatePickerSubListAdapter yearAdapter;
    PersianDatePickerSubListAdapter monthAdapter;
    PersianDatePickerSubListAdapter dayAdapter;
    /**
     * Inclusive bounds of the selectable range.
     */
    private PersianDate fromDate;
    private PersianDate toDate;

    /**
     * Both bounds are today, so the year column has one entry. After a year is picked, validate
     * limits month and day to today's.
     */
    public PersianDatePicker(Context context) {
        super(context);
        this.context = context;
        this.fromDate = new PersianDate();
        this.toDate = new PersianDate();
        initiateComponentData();
    }

    /**
     * A null bound falls back to today. The order check runs only when both bounds were passed,
     * and it compares them by getWeigth.
     */
    public PersianDatePicker(Context context, PersianDate fromDate, PersianDate toDate) {
        super(context);
        this.context = context;
        this.fromDate = fromDate != null ? fromDate : new PersianDate();
        this.toDate = toDate != null ? toDate : new PersianDate();
        if (fromDate != null && toDate != null && fromDate.getWeigth() > toDate.getWeigth()) {
            throw new RuntimeException("fromDate can not be after toDate");
        }
        initiateComponentData();
    }

    private void initiateComponentData() {
        // The layout must be set before findViewById can find the columns and buttons.
        setContentView(R.layout.leo_date_picker);
        lstYear = findViewById(R.id.lstYear);
        lstMonth = findViewById(R.id.lstMonth);
        lstDay = findViewById(R.id.lstDay);
        txtChosenDate = findViewById(R.id.txtChosenDate);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnToday = findViewById(R.id.btnToday);

        //setup today button
        PersianDate pd = new PersianDate();
        // Hides the today button when today lies outside the range by weight; e.g. today 14020307
        // against bounds 14010101 to 14011229 hides it.
        if (pd.getWeigth().compareTo(fromDate.getWeigth()) < 0 || pd.getWeigth().compareTo(toDate.getWeigth()) > 0) {
            btnToday.setVisibility(View.GONE);
        }

        // One entry per year from the lower bound's year to the upper bound's year, inclusive.
        List<DataHolder> yearList = new ArrayList<>();
        for (int i = fromDate.getYear(); i <= toDate.getYear(); i++) {
            yearList.add(new DataHolder("" + i, null, i));
        }
        yearAdapter = new PersianDatePickerSubListAdapter(yearList, context);
        lstYear.setAdapter(yearAdapter);

        // The month and day columns start with every value, 1 to 12 and 1 to 31, until a click
        // makes validate narrow them.
        monthAdapter = new PersianDatePickerSubListAdapter(getMonthList(1, 12), context);
        lstMonth.setAdapter(monthAdapter);

        dayAdapter = new PersianDatePickerSubListAdapter(getDayList(1, 31), context);
        lstDay.setAdapter(dayAdapter);

        lstYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // validate runs first because it may swap adapters and clamp month and day;
                // setFocus then marks the clamped values on the current adapters.
                year = ((DataHolder) yearAdapter.getItem(i)).getIndex();
                validate();
                setFocus();
                setChosenDate();
            }
        });
        lstMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                month = ((DataHolder) lstMonth.getAdapter().getItem(i)).getIndex();
                validate();
                setFocus();
                setChosenDate();
            }
        });
        lstDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The day column already holds only allowed days, so a day click skips validate
                // and only highlights and refreshes the text.
                day = ((DataHolder) lstDay.getAdapter().getItem(i)).getIndex();
                dayAdapter.setSelectedItem(day);
                setChosenDate();
            }
        });
        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Today's date replaces all three parts, and validate narrows the lists to match
                // it.
                PersianDate pd = new PersianDate();
                year = pd.getYear();
                month = pd.getMonth();
                day = pd.getDay();
                validate();
                setFocus();
                setChosenDate();
            }
        });

        // Shows the placeholder text before anything is chosen.
        setChosenDate();

    }

    /**
     * Null parts are skipped, leaving that adapter's earlier highlight in place.
     */
    private void setFocus() {
        if (year != null) {
            yearAdapter.setSelectedItem(year);
        }
        if (month != null) {
            monthAdapter.setSelectedItem(month);
        }
        if (day != null) {
            dayAdapter.setSelectedItem(day);
        }
    }

    /**
     * Starts from the full ranges, raises the lowest month when year equals the lower bound's
     * year, and lowers the highest month when year equals the upper bound's year. With bounds
     * 1400/05/10 and 1402/03/20, year 1400 gives months 5 to 12, 1401 gives 1 to 12 and 1402 gives
     * 1 to 3.
     */
    private void validate() {
        int maxMonth = 12;
        int minMonth = 1;

        int maxDay = 31;
        int minDay = 1;
        if (year != null) {
            if (year.compareTo(toDate.getYear()) == 0) {
                maxMonth = toDate.getMonth();
            }
            if (year.compareTo(fromDate.getYear()) == 0) {
                minMonth = fromDate.getMonth();
            }
        }

        //chek for monthes
        if (((DataHolder) monthAdapter.getItem(0)).getIndex().compareTo(minMonth) != 0 || ((DataHolder) monthAdapter.getItem(monthAdapter.getCount() - 1)).getIndex().compareTo(maxMonth) != 0) {
            monthAdapter = new PersianDatePickerSubListAdapter(getMonthList(minMonth, maxMonth), context);
            lstMonth.setAdapter(monthAdapter);
        }
        // Runs before month is clamped below; setFocus afterwards highlights the clamped value.
        monthAdapter.setSelectedItem(month);
        //months are correct
        //now we should check days

        if (month != null) {
            // Clamps month into the allowed range; in the example above, month 11 becomes 3 once
            // year 1402 is chosen.
            if (month > maxMonth) {
                month = maxMonth;
            } else if (month < minMonth) {
                month = minMonth;
            }
            if (year != null) {
                // Day bounds tighten only in the bound's own year and month; in the example, 1402
                // with month 3 allows days up to 20.
                if (year.compareTo(toDate.getYear()) == 0 && month.compareTo(toDate.getMonth()) == 0) {
                    maxDay = toDate.getDay();
                }
                if (year.compareTo(fromDate.getYear()) == 0 && month.compareTo(fromDate.getMonth()) == 0) {
                    minDay = fromDate.getDay();
                }
            }

            //now we have correct month and day
            if (month <= 6) {
                if (((DataHolder) dayAdapter.getItem(0)).getIndex().compareTo(minDay) != 0 ||
                        ((DataHolder) dayAdapter.getItem(dayAdapter.getCount() - 1)).getIndex().compareTo(maxDay) != 0) {
                    dayAdapter = new PersianDatePickerSubListAdapter(getDayList(minDay, maxDay), context);
                    lstDay.setAdapter(dayAdapter);
                }
            } else if (month > 6 && month <= 11) {
                // Months 7 to 11 cap at 30 but keep a lower ceiling already set by the upper
                // bound.
                if (maxDay >= 30) {
                    maxDay = 30;
                }
                if (((DataHolder) dayAdapter.getItem(0)).getIndex().compareTo(minDay) != 0 ||
                        ((DataHolder) dayAdapter.getItem(dayAdapter.getCount() - 1)).getIndex().compareTo(maxDay) != 0) {
                    dayAdapter = new PersianDatePickerSubListAdapter(getDayList(minDay, maxDay), context);
                    lstDay.setAdapter(dayAdapter);
                }
            } else if (month == 12) {
                // Month 12 has 30 days in a Persian leap year, otherwise 29: day 30 of a
                // non-leap year converts back as day 1 of month 1.
                if (year != null) {
                    Roozh temp = new Roozh();
                    temp.PersianToGregorian(year, 12, 30);
                    temp.GregorianToPersian(temp.getYear(), temp.getMonth(), temp.getDay());
                    if (temp.getMonth() == 12) {
                        if (maxDay >= 30) {
                            maxDay = 30;
                        }
                        if (((DataHolder) dayAdapter.getItem(0)).getIndex().compareTo(minDay) != 0 ||
                                ((DataHolder) dayAdapter.getItem(dayAdapter.getCount() - 1)).getIndex().compareTo(maxDay) != 0) {
                            dayAdapter = new PersianDatePickerSubListAdapter(getDayList(minDay, maxDay), context);
                            lstDay.setAdapter(dayAdapter);
                        }
                    } else {
                        if (maxDay >= 29) {
                            maxDay = 29;
                        }
                        if (((DataHolder) dayAdapter.getItem(0)).getIndex().compareTo(minDay) != 0 ||
                                ((DataHolder) dayAdapter.getItem(dayAdapter.getCount() - 1)).getIndex().compareTo(maxDay) != 0) {
                            dayAdapter = new PersianDatePickerSubListAdapter(getDayList(minDay, maxDay), context);
                            lstDay.setAdapter(dayAdapter);
                        }
                    }
                } else {
                    // Without a year the leap test cannot run, so month 12 falls back to 29 days.
                    maxDay = 29;
                    if (((DataHolder) dayAdapter.getItem(0)).getIndex().compareTo(minDay) != 0 ||
                            ((DataHolder) dayAdapter.getItem(dayAdapter.getCount() - 1)).getIndex().compareTo(maxDay) != 0) {
                        dayAdapter = new PersianDatePickerSubListAdapter(getDayList(minDay, maxDay), context);
                        lstDay.setAdapter(dayAdapter);
                    }
                }
            }

            // Clamps the day into the new range, so day 31 becomes 30 when month changes from 1 to
            // 8.
            if (day != null) {
                if (day > maxDay) {
                    day = maxDay;
                } else if (day < minDay) {
                    day = minDay;
                }
            }
        }

    }

    /**
     * Inclusive at both ends; gives an empty list when min exceeds max.
     */
    private List<DataHolder> getDayList(Integer min, Integer max) {
        List<DataHolder> dayList = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            dayList.add(new DataHolder("" + i, null, i));
        }
        return dayList;
    }

    /**
     * Labels come from the zero-based array while entries carry the 1-based month as index, so
     * getMonthList(5, 7) gives three entries indexed 5, 6 and 7.
     */
    private List<DataHolder> getMonthList(Integer min, Integer max) {
        List<DataHolder> monthList = new ArrayList<>();
        for (int i = min - 1; i <= max - 1; i++) {
            monthList.add(new DataHolder(PERSIAN_MONTHS[i], null, i + 1));
        }
        return monthList;
    }

    /**
     * These two constructors skip initiateComponentData, so no layout is set and the views,
     * adapters and bounds stay null.
     */
    public PersianDatePicker(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PersianDatePicker(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Builds "weekday ، day month year" and passes it through StringUtils.convertNumberToPersian
     * before display.
     */
    private void setChosenDate() {

        String strYear;
        if (year != null) {
            strYear = "" + year;
        } else {
            strYear = DEFAULT_STRING;
        }

        String strMonth;
        if (month != null) {
            strMonth = "" + PERSIAN_MONTHS[month - 1];
        } else {
            strMonth = DEFAULT_STRING;
        }

        String strDay;
        if (day != null) {
            strDay = "" + day;
        } else {
            strDay = DEFAULT_STRING;
        }

        txtChosenDate.setText(StringUtils.convertNumberToPersian(getDayOfWeek() + " ، " + strDay + " " + strMonth + " " + strYear));
    }

    /**
     * Any part not chosen yet is null in the returned date.
     */
    public PersianDate getDate() {
        return new PersianDate(year, month, day);
    }

    /**
     * Sets the only click handler this class gives the confirm button; it needs the views set up
     * by the first two constructors.
     */
    public void setOnChooseListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }

    /**
     * Converts the selection to Gregorian with Roozh and reads the weekday from Calendar, whose
     * month is zero-based, hence the minus one.
     */
    private String getDayOfWeek() {
        String s = DEFAULT_STRING;
        if (year != null && month != null && day != null) {
            Roozh r = new Roozh();
            r.PersianToGregorian(year, month, day);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, r.getYear());
            c.set(Calendar.MONTH, r.getMonth() - 1);
            c.set(Calendar.DAY_OF_MONTH, r.getDay());
            s = PERSIAN_DAY_OF_WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return s;
    }
}
