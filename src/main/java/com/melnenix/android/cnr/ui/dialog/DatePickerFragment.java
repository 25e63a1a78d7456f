/*
 * Builds a date-choosing dialog limited to the range from 1 January 2000 to the moment the dialog
 * is created, and hands the chosen date to a listener supplied from outside. onCreateDialog works
 * out the two bounds, then picks one of two builders according to the running API level. Both
 * builders open the picker on defaultDate, and when none was set they store the current date in
 * that field first. setListener and setDefaultDate must be called before the dialog is built,
 * because both values are read only at that moment.
 */
package com.melnenix.android.cnr.ui.dialog;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    /**
     * Date the picker opens on; stays null until a caller sets it or a builder fills it with the
     * current date.
     */
    private Calendar defaultDate;
    private DatePickerDialog.OnDateSetListener listener;
    private int maxFutureDays = 0;
    
    @Override
    public Dialog onCreateDialog (final Bundle savedInstanceState) {
        // Starts from the current instant and forces only day, month and year, so the lower bound
        // keeps today's time of day on 1 January 2000.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        startDate.set(Calendar.MONTH, Calendar.JANUARY);
        startDate.set(Calendar.YEAR, 2000);

        // Upper bound is the moment of creation, so no later date can be picked.
        final Calendar endDate = Calendar.getInstance();

        return getDatePickerDialog(startDate, endDate);

    }

    private Dialog getDatePickerDialog(Calendar startDate, Calendar endDate) {
        // API 12 and above get a picker whose own min and max limits enforce the range; older
        // releases get a subclass that clamps each change by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return getDatePickerDialog_API12(startDate, endDate);
        } else {
            return getDatePickerDialog_OLD(startDate, endDate);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private Dialog getDatePickerDialog_API12(Calendar startDate, Calendar endDate) {
        if (defaultDate == null) {
            defaultDate = Calendar.getInstance();
        }
        int defaultYear = defaultDate.get(Calendar.YEAR);
        int defaultMonth = defaultDate.get(Calendar.MONTH);
        int defaultDay = defaultDate.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, as is the month argument of DatePickerDialog, so the
        // values pass through unchanged.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, defaultYear, defaultMonth, defaultDay);
        dialog.setTitle("Choisissez une date");

        DatePicker picker = dialog.getDatePicker();
        // Hide the day spinner through reflection so only month and year are shown
        Field f[] = picker.getClass().getDeclaredFields();
        // Scans the picker's declared fields for the day-spinner names; where neither name exists
        // on the running platform, the loop does nothing and the day stays visible.
        for (Field field : f) {
            if (field.getName().equals("mDaySpinner") || field.getName().equals("mDaySpinnerInput")) {
                field.setAccessible(true);
                try {
                    picker = (DatePicker) field.get(dialog);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                Object dayPicker = new Object();
                try {
                    dayPicker = field.get(picker);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ((View) dayPicker).setVisibility(View.GONE);
            }
        }
        // Applying the bounds to the picker itself keeps the user from scrolling outside the
        // range.
        picker.setMinDate(startDate.getTimeInMillis());
        picker.setMaxDate(endDate.getTimeInMillis());
        dialog.setTitle("Choisissez une date");
        return dialog;
    }

    private Dialog getDatePickerDialog_OLD(final Calendar minDate, final Calendar maxDate) {
        if (defaultDate == null) {
            defaultDate = Calendar.getInstance();
        }
        int defaultYear = defaultDate.get(Calendar.YEAR);
        int defaultMonth = defaultDate.get(Calendar.MONTH);
        int defaultDay = defaultDate.get(Calendar.DAY_OF_MONTH);
        // Anonymous subclass enforces the range in onDateChanged, since this path does not set
        // limits on the picker.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, defaultYear, defaultMonth, defaultDay) {
            
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                // Takes the time of day from the moment of the change and sets only the picked
                // date, and the before and after checks compare these full instants with the
                // bounds.
                Calendar currentDate = Calendar.getInstance();
                currentDate.set(Calendar.YEAR, year);
                currentDate.set(Calendar.MONTH, month);
                currentDate.set(Calendar.DATE, day);
                // Out-of-range picks snap to the nearest bound; for example, a change to December
                // 1999 is replaced by 1 January 2000.
                if (currentDate.before(minDate)) {
                    updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
                } else if (currentDate.after(maxDate)) {
                    updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
                } else {
                    super.onDateChanged(view, year, month, day);
                }
                // Title uses the values passed in, even when the picker was just snapped back to a
                // bound.
                updateTitle(year, month, day);
            }

            private void updateTitle(int year, int month, int day) {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, day);
                // Pattern MMM yyyy shows the short month name and four-digit year in the default
                // locale, so the day never appears in the title.
                String title = getFormat().format(mCalendar.getTime());
                this.setTitle(title); 
            }
            
            public SimpleDateFormat getFormat(){
                return new SimpleDateFormat("MMM yyyy");
            }
        };
        dialog.setTitle("Choisissez une date");
        return dialog;
    }

    public Calendar getDefaultDate() {
        return defaultDate;
    }

    public void setDefaultDate(Calendar defaultDate) {
        this.defaultDate = defaultDate;
    }

    public DatePickerDialog.OnDateSetListener getListener() {
        return listener;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public int getMaxFutureDays() {
        return maxFutureDays;
    }

    public void setMaxFutureDays(int maxFutureDays) {
        this.maxFutureDays = maxFutureDays;
    }

}
