/*
 * Lets the user pick a date and a time of day for an order or a delivery, within rules passed in
 * as JSON, and returns the choice as a "StartDate" extra. onCreate bounds the calendar and builds
 * one allowed flag per weekday. For each chosen day, checkTheDate calls calculateDaySeekBar, which
 * sets the day's start and end minutes and maps the seek bar onto that window. ifDayIsToday then
 * sets the earliest allowed minute, so it must run after checkTheDate. The seek bar shows the
 * picked time, and the proceed button turns the date plus seek bar offset into the result.
 */
package com.torremex.www.naturallooks.ordering;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the calendar's date and month listener in onCreate, so the weekday and time
 * checks rerun on each tap.
 */
public class DateTimeActivity extends AppCompatActivity implements OnDateSelectedListener, OnMonthChangedListener {
    private Toolbar toolbar;
    private String TAG = "DateTimeActivity";
    private MaterialMenuDrawable materialMenu;
    /**
     * Parsed from the "myJson" extra; its minimum period is raised by 5 in onCreate, and every
     * later use sees that raised value.
     */
    private OrderSetupItems setupModel;
    private MaterialCalendarView mcv;
    private LinearLayout TimeLayout;
    private RelativeLayout NotAvailableLayout;
    private TextView StartText, EndText, SelectedText;
    private Button proceedButton;
    private SeekBar seekBar;
    private boolean isDelivery;

    /**
     * One flag per weekday, set in onCreate from the rule definitions; all stay false unless a
     * definition with that dayId allows it.
     */
    private boolean Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday;
    /**
     * The current day's window as "HH:mm", set by calculateDaySeekBar; end may be forced to
     * "23:59" there.
     */
    private String start, end;

    /**
     * Minutes since midnight; the seek bar range is endTimeInMinutes - startTimeInMinutes, and
     * earliestTimeInMinutes is a floor inside that range set by ifDayIsToday.
     */
    int earliestTimeInMinutes = 0;
    int endTimeInMinutes = 0;
    int startTimeInMinutes = 0;
    /**
     * Whole days of the minimum period, counted from the raised minute value, e.g. 2875 + 5 = 2880
     * gives 2 days.
     */
    private int MinimumPeriodToOrderInDays = 0;
    final long ONE_MINUTE_IN_MILLIS = 60000L;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gson gson = new Gson();
        // Without a parsable setup or a delivery rule model, the else branch closes the screen
        // before any view is built.
        setupModel = gson.fromJson(getIntent().getStringExtra("myJson"), OrderSetupItems.class);
        // Chooses between the delivery and the order fields of each rule definition; it defaults
        // to delivery when the extra is absent.
        isDelivery = getIntent().getBooleanExtra("isDelivery", true);

        if (setupModel != null && setupModel.getDeliveryRuleModel() != null)
        {

            // initUI must run before setEvents, which attaches listeners to views that initUI
            // looks up.
            initUI();
            setEvents();

            mcv.setOnDateChangedListener(this);
            mcv.setOnMonthChangedListener(this);

            Calendar cal = Calendar.getInstance();

            // The minimum period is in minutes, as the divisions by 60 and 24 show. Example: 115
            // becomes 120, which is 0 days.
            setupModel.setMinimumPeriodToOrder(setupModel.getMinimumPeriodToOrder() + 5);
            MinimumPeriodToOrderInDays = setupModel.getMinimumPeriodToOrder() / 60 / 24;

            Calendar minDay = Calendar.getInstance();
            Calendar maxDay = Calendar.getInstance();

            minDay.add(Calendar.DAY_OF_MONTH, MinimumPeriodToOrderInDays);//Add Minimum Period to Order(in days) to make the first selected day
            // The last selectable day lies MaximumDayToOrder days past the first selectable day.
            maxDay.add(Calendar.DAY_OF_MONTH, MinimumPeriodToOrderInDays + setupModel.getDeliveryRuleModel().getMaximumDayToOrder());

            // Hours left over after whole days. Example: 120 minutes gives 2, and if it is now
            // 22:xx, 2 + 22 = 24 pushes the day count to 1.
            int PeriodToOrderInHours = (setupModel.getMinimumPeriodToOrder() / 60) % 24;

            if (PeriodToOrderInHours + cal.get(Calendar.HOUR_OF_DAY) >= 24) {
                // minDay and maxDay are already computed, so this increment only changes the day
                // that ifDayIsToday compares against.
                MinimumPeriodToOrderInDays += 1;
            }


            Date TimeMin = minDay.getTime();
            Date TimeMax = maxDay.getTime();

            // Bounds the calendar to the window computed above, with weeks starting on Friday.
            mcv.state().edit()
                    .setFirstDayOfWeek(Calendar.FRIDAY)
                    .setMinimumDate(TimeMin)
                    .setMaximumDate(TimeMax)
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit();

            mcv.setSelected(true);
            // Preselects the first allowed day, so the time controls are filled in before any tap.
            mcv.setSelectedDate(TimeMin);

            Calendar c = Calendar.getInstance();
            c.setTime(TimeMin);


            // dayId 1 to 7 lines up with Calendar.SUNDAY to Calendar.SATURDAY, which checkTheDate
            // relies on. Delivery reads getCanDeliver, and ordering reads getCanOrder. A day with
            // no allowing definition stays false.
            if (setupModel != null)
                if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel() != null) {
                    if (isDelivery) {
                        for (int j = 0; j < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size(); j++) {
                            if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 1 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanDeliver())
                                Sunday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 2 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanDeliver())
                                Monday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 3 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanDeliver())
                                Tuesday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 4 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanDeliver())
                                Wednesday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 5 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanDeliver())
                                Thursday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 6 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanDeliver())
                                Friday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 7 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanDeliver())
                                Saturday = true;
                        }
                    } else {
                        for (int j = 0; j < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size(); j++) {
                            if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 1 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanOrder())
                                Sunday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 2 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanOrder())
                                Monday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 3 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanOrder())
                                Tuesday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 4 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanOrder())
                                Wednesday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 5 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanOrder())
                                Thursday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 6 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanOrder())
                                Friday = true;
                            else if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == 7 && setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getCanOrder())
                                Saturday = true;
                        }
                    }
                }


            // Sets the window for the preselected day first, because ifDayIsToday compares against
            // the end minute that this call sets.
            checkTheDate(c.get(Calendar.DAY_OF_WEEK));

            ifDayIsToday(mcv.getMinimumDate());

        } else
            finish();
    }

    private void setEvents() {
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress counts minutes past the day's start, so this is the chosen minute of
                // the day.
                int time = startTimeInMinutes + seekBar.getProgress();

                // A hidden window means the day or time is not available, so only a toast is shown
                // and nothing is returned.
                if (NotAvailableLayout.getVisibility() == View.VISIBLE)
                    UtilityHelper.showToast(DateTimeActivity.this, getResources().getString(R.string.SelectDateTime_st));
                else {
                    Intent returnIntent = new Intent();
                    // Builds "HH:mm" with a zero-padded hour and minute. Example: 545 gives hours
                    // 9 and min 5, which becomes "9:05" and then "09:05".
                    CalendarDay date = mcv.getSelectedDate();
                    int min = time % 60;
                    int hours = time / 60;
                    boolean padHour = false;
                    String timeText = hours + ":00";

                    if (hours < 10)
                        padHour = true;

                    if (min != 0) {
                        timeText = hours + ":" + min;

                        if (min < 10)
                            timeText = hours + ":0" + min;
                    }

                    if (padHour)
                        timeText = "0" + timeText;

                    // At the very end of the window the raw end text is sent, so a forced end
                    // gives "23:59". Month and day are not padded, and the month index is shifted
                    // by one. Example: month index 2, day 7 gives "-3-7T09:05".
                    if (time == endTimeInMinutes)
                        returnIntent.putExtra("StartDate", date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay() + "T" + (end.substring(0, 5)));
                    else
                        returnIntent.putExtra("StartDate", date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay() + "T" + timeText);
                    // The caller receives RESULT_OK with the extra, while the toolbar back arrow
                    // returns RESULT_CANCELED with none.
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the seek bar position as a 12-hour label; the stored progress is not
                // changed by this formatting.
                int time = startTimeInMinutes + progress;
                int min = time % 60;
                String minText = "0" + min;

                if (min < 10)
                    minText = "0" + min;
                else
                    minText = min + "";

                String timeOfDay = "AM";
                String timeOfDayArabic = "ص";

                // Example: 750 minutes becomes 30 PM minutes, which shows "12:30 PM" because any
                // value under 60 is shown with hour 12. 1110 becomes 390, which shows "6:30 PM".
                if (time >= 12 * 60) {
                    time -= (12 * 60);
                    timeOfDay = " PM";
                    timeOfDayArabic = "م ";
                } else {
                    timeOfDay = " AM";
                    timeOfDayArabic = "ص ";
                }

                if (time < 60) {
                    // For Arabic, the digits are converted by replaceArabicNumbers and the Arabic
                    // day-half marker is used instead of AM or PM.
                    if (GlobalConstants.UserLanguage.equals("ar"))
                        SelectedText.setText(UtilityHelper.replaceArabicNumbers("12" + ":" + minText + timeOfDayArabic));
                    else
                        SelectedText.setText("12" + ":" + minText + timeOfDay);
                } else {
                    if (GlobalConstants.UserLanguage.equals("ar"))
                        SelectedText.setText(UtilityHelper.replaceArabicNumbers(time / 60 + ":" + minText + timeOfDayArabic));
                    else
                        SelectedText.setText(time / 60 + ":" + minText + timeOfDay);
                }

                // Keeps the thumb at or after the earliest allowed minute. setProgress calls this
                // listener again with the floor value, which then passes the check.
                if (progress < earliestTimeInMinutes - startTimeInMinutes)
                    seekBar.setProgress(earliestTimeInMinutes - startTimeInMinutes);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initUI() {
        setContentView(R.layout.activity_date_time);
        toolbar = findViewById(R.id.toolbar);
        mcv = findViewById(R.id.calendarView);
        StartText = findViewById(R.id.StartText);
        EndText = findViewById(R.id.EndText);
        SelectedText = findViewById(R.id.SelectedText);
        seekBar = findViewById(R.id.seekBar);

        // Tints both the track and the thumb with the accent color.
        seekBar.getProgressDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.SRC_IN);

        proceedButton = findViewById(R.id.proceedButton);
        NotAvailableLayout = findViewById(R.id.NotAvailableLayout);
        TimeLayout = findViewById(R.id.TimeLayout);

        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // A null language leaves the drawable's default direction; only "ar" and "en" set it.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        getSupportActionBar().setTitle(getResources().getString(R.string.SelectDateTime_st));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    // This function is created to check ( if is the selected day is today) and then get the current time about today
    private void ifDayIsToday(CalendarDay day)
    {
        // Decides the earliest minute of the chosen day and whether any time is left, using the
        // window that calculateDaySeekBar last set.
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        int m = now.get(Calendar.MINUTE);

        // if the selected day is today, the earliest time is now plus the minimum period to order
        if (day.equals(CalendarDay.from(now)))
            earliestTimeInMinutes = (h * 60) + m + setupModel.getMinimumPeriodToOrder();
        else {
            earliestTimeInMinutes = 0;

            // The day that sits MinimumPeriodToOrderInDays after today is the one where the period
            // may run into the middle of the day.
            Calendar periodDay = Calendar.getInstance();
            periodDay.add(Calendar.DAY_OF_MONTH, MinimumPeriodToOrderInDays);
            if (day.equals(CalendarDay.from(periodDay))) {
                long curTime = now.getTimeInMillis();
                final long movingMin = 60000;
                // Period minutes are turned into milliseconds to find the exact moment the period
                // ends, counted from now.
                long timeMinutesInMillis = setupModel.getMinimumPeriodToOrder() * movingMin;
                Date periodEndDate=new Date(curTime + (timeMinutesInMillis));

                Calendar periodEnd = Calendar.getInstance();
                periodEnd.setTime(periodEndDate);

                // When the period does not reach into a later day, earliestTimeInMinutes stays 0 and
                // the whole window is open.
                if(CalendarDay.from(periodEnd).isAfter(CalendarDay.from(now)))
                    earliestTimeInMinutes = (periodEnd.get(Calendar.HOUR_OF_DAY) * 60) + periodEnd.get(Calendar.MINUTE);
            }
        }

        // Also hides the controls when the earliest minute passes the end. Otherwise the thumb is
        // placed there, and a negative offset is clamped to 0 by SeekBar.
        if (earliestTimeInMinutes > endTimeInMinutes) {
            TimeLayout.setVisibility(View.GONE);
            NotAvailableLayout.setVisibility(View.VISIBLE);
        } else
            seekBar.setProgress(earliestTimeInMinutes - startTimeInMinutes);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        try {
            // The Calendar takes the user's language as its locale; a null language throws a
            // NullPointerException, which the catch below absorbs.
            Calendar c = Calendar.getInstance(new Locale(GlobalConstants.UserLanguage));
            date.copyTo(c);
            // Same order as onCreate: the window is set first, then the earliest minute.
            checkTheDate(c.get(Calendar.DAY_OF_WEEK));
            ifDayIsToday(date);
        } catch (NullPointerException e) {

        }
    }

    private void checkTheDate(int day) {
        // At most one branch matches the Calendar weekday constant. An allowed day shows the time
        // controls and reloads the window, while a blocked day shows the not-available view and
        // keeps the old minutes.
        if (day == Calendar.SATURDAY) {
            if (Saturday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);

                calculateDaySeekBar(7);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (day == Calendar.SUNDAY) {
            if (Sunday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(1);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (day == Calendar.MONDAY) {
            if (Monday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(2);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (day == Calendar.TUESDAY) {
            if (Tuesday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(3);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (day == Calendar.WEDNESDAY) {
            if (Wednesday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(4);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (day == Calendar.THURSDAY) {
            if (Thursday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(5);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

        if (day == Calendar.FRIDAY) {
            if (Friday) {
                TimeLayout.setVisibility(View.VISIBLE);
                NotAvailableLayout.setVisibility(View.GONE);
                calculateDaySeekBar(6);
            } else {
                TimeLayout.setVisibility(View.GONE);
                NotAvailableLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Takes the first definition whose dayId matches. pos stays 0 if none does, but checkTheDate
     * calls this only for flags that a matching definition set.
     */
    private void calculateDaySeekBar(int dayId) {
                int pos = 0;

                for (int j = 0; j < setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().size(); j++) {
                    if (setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(j).getDayId() == dayId) {
                        pos = j;
                        break;
                    }
                }

                if (isDelivery)
                    start = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(pos).getDeliveryFromTime();
                else
                    start = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(pos).getOrderFromTime();
                // Times must start with a two-digit hour, colon and minutes, e.g. "09:00:00"
                // becomes "09:00", because the parsing below reads fixed positions.
                start = start.substring(0, 5);

                if (isDelivery)
                    end = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(pos).getDeliveryToTime();
                else
                    end = setupModel.getDeliveryRuleModel().getDeliveryRuleDefinitionsModel().get(pos).getOrderToTime();
                end = end.substring(0, 5);


                startTimeInMinutes = Integer.parseInt(start.substring(0, 2));
                startTimeInMinutes = startTimeInMinutes * 60;
                // Example: "09:30" gives 9 * 60 + 30 = 570.
                startTimeInMinutes = (startTimeInMinutes + Integer.parseInt(start.substring(3, 5)));


                endTimeInMinutes = Integer.parseInt(end.substring(0, 2));
                endTimeInMinutes = (endTimeInMinutes * 60) + Integer.parseInt(end.substring(3, 5));

                //Validate the end time
                if (endTimeInMinutes < startTimeInMinutes) {
                    endTimeInMinutes = 23 * 60 + 59; //Set the assigned end time as 23:59
                    end = "23:59";
                }


                // The start label keeps its 24-hour digits with a day-half suffix, while the end
                // label below subtracts 12 from afternoon hours, e.g. "23:59" becomes "11:59 PM".
                if (Integer.parseInt(start.substring(0, 2)) >= 12) {
                    if (GlobalConstants.UserLanguage.equals("ar"))
                        StartText.setText(UtilityHelper.replaceArabicNumbers(start.substring(0, 5)) + "م");
                    else
                        StartText.setText(start.substring(0, 5) + " PM");
                } else {
                    if (GlobalConstants.UserLanguage.equals("ar"))
                        StartText.setText(UtilityHelper.replaceArabicNumbers(start.substring(0, 5)) + "ص");
                    else
                        StartText.setText(start.substring(0, 5) + " AM");
                }

                if (Integer.parseInt(end.substring(0, 2)) >= 12) {
                    if (GlobalConstants.UserLanguage.equals("ar"))
                        EndText.setText(UtilityHelper.replaceArabicNumbers((Integer.parseInt(end.substring(0, 2)) - 12) + end.substring(2, 5)) + "م");
                    else
                        EndText.setText((Integer.parseInt(end.substring(0, 2)) - 12) + end.substring(2, 5) + " PM");
                } else {
                    if (GlobalConstants.UserLanguage.equals("ar"))
                        EndText.setText(UtilityHelper.replaceArabicNumbers(Integer.parseInt(end.substring(0, 2)) + end.substring(2, 5)) + "ص");
                    else
                        EndText.setText(Integer.parseInt(end.substring(0, 2)) + end.substring(2, 5) + " AM");
                }

                // Progress 0 to max then covers each minute of the window. Example: 540 to 1260
                // gives max 720.
                seekBar.setMax(endTimeInMinutes - startTimeInMinutes);
    }

    /**
     * Month paging needs no work, because only a date tap changes the time window.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

    }
}
