// Stand-in for com.wdullaer.materialdatetimepicker.time.TimePickerDialog: a DialogFragment that
// shows Android's own time picker and hands the picked time (seconds 0) to the listener, with
// this dialog as the first argument.
package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    /**
     * Fields only: a dialog the system recreates loses this time and listener, while the library
     * keeps its time in the saved instance state.
     */
    private OnTimeSetListener listener;
    private int hour;
    private int minute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (listener != null) {
                    listener.onTimeSet(TimePickerDialog.this, hourOfDay, minute, 0);
                }
            }
        }, hour, minute, is24HourMode);
    }
}
