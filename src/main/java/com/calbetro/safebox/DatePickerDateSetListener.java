/*
 * Writes the day picked in the dialog back into the date field. It shows the date as formatted
 * text and keeps the exact midnight-GMT milliseconds in the field's tag for the next time the
 * picker opens.
 */
package com.calbetro.safebox;

import android.text.InputFilter;
import android.widget.DatePicker;
import android.widget.EditText;

import com.calbetro.safebox.utils.AppSettings;
import com.calbetro.utils.VibrationHelper;

import java.util.GregorianCalendar;
import java.util.TimeZone;

final class DatePickerDateSetListener
    implements android.app.DatePickerDialog.OnDateSetListener
{

    final DatePickerClickListener parent;
    private final InputFilter filters[];
    private final EditText text;

    DatePickerDateSetListener(DatePickerClickListener parent, EditText text, InputFilter filters[])
    {
        super();
        this.parent = parent;
        this.text = text;
        this.filters = filters;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        VibrationHelper.vibrateShort(parent.activity.getApplicationContext());
        GregorianCalendar gregoriancalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // The picker's monthOfYear is 0-based, as Calendar expects; the time of day is midnight GMT.
        gregoriancalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        // Clears the milliseconds the calendar took from the current time, so the same day always
        // gives the same stored value.
        gregoriancalendar.set(java.util.Calendar.MILLISECOND, 0);
        // The field's filters would block setText, since ItemValueInputFilter drops any inserted
        // text. They are removed for the write and then put back, so typing stays blocked.
        text.setFilters(new InputFilter[0]);
        text.setText(AppSettings.formatDate(gregoriancalendar.getTime()));
        text.setFilters(filters);
        // DatePickerClickListener reads this value back to open the picker on the stored day.
        text.setTag(String.valueOf(gregoriancalendar.getTimeInMillis()));
    }
}
