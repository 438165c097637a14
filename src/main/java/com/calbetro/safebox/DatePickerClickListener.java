/*
 * Opens a date picker for a date field in the card editor. The starting day comes from the field's
 * tag, where DatePickerDateSetListener stores the chosen day as a millisecond string. The field
 * and its input filters are handed on so the chosen date can be written back.
 */
package com.calbetro.safebox;

import android.app.DatePickerDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calbetro.utils.VibrationHelper;

import java.util.GregorianCalendar;
import java.util.TimeZone;

final class DatePickerClickListener
    implements android.view.View.OnClickListener
{

    final SafeboxCardEditActivity activity;
    /**
     * Kept only to pass on; the date-set listener puts these back after it has written the
     * formatted date.
     */
    private final InputFilter filters[];
    private final EditText text;

    DatePickerClickListener(SafeboxCardEditActivity activity, EditText text, InputFilter filters[])
    {
        super();
        this.activity = activity;
        this.text = text;
        this.filters = filters;
    }

    @Override
    public final void onClick(View view)
    {
        VibrationHelper.vibrateShort(activity.getApplicationContext());
        // The dialog gets the date parts of this GMT calendar, the day the stored midnight GMT
        // stands for. The month is 0-based, as the picker expects.
        GregorianCalendar gregoriancalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // With no tag or an empty one, the calendar keeps the current time, so the picker opens on
        // today's date in GMT. A tag that is not a number throws NumberFormatException here.
        if(text.getTag() != null && !TextUtils.isEmpty(text.getTag().toString()))
        {
            gregoriancalendar.setTimeInMillis(Long.valueOf(text.getTag().toString()).longValue());
        }
        (new DatePickerDialog(activity, new DatePickerDateSetListener(this, text, filters), gregoriancalendar.get(java.util.Calendar.YEAR), gregoriancalendar.get(java.util.Calendar.MONTH), gregoriancalendar.get(java.util.Calendar.DAY_OF_MONTH))).show();
    }
}
