// Stand-in for the ikovac time picker with seconds (not served here): a dialog that sets hours, minutes and seconds.
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    /**
     * is24HourView is ignored, so the hour wheel always shows 0 to 23, unlike the library's
     * 12-hour mode.
     */
    public MyTimePickerDialog(Context context, final OnTimeSetListener callback, int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        final TimePicker picker = new TimePicker(context, hourOfDay, minute, seconds);
        setView(picker);
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute(), picker.getCurrentSeconds());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Batal", (DialogInterface.OnClickListener) null);
    }
}
