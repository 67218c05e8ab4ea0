/*
 * Stand-in for the maker's picker library (com.lordavia.pickerview), which no registry serves: a
 * dialog to pick a duration (hours, minutes, seconds) and a message.
 */
package com.lordavia.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lordavia.pickerview.util.PickerFormats;

import java.util.Calendar;
import java.util.Date;

public class DurationPickerView extends Dialog {

    public enum Type { HOURS_MINS_SECOND }

    public interface OnTimeSelectListener {
        /** The chosen time as PickerFormats.timeFormat writes it. */
        void onDateSet(String time);

        /** The message typed, or null when the field is empty. */
        void onPickerConfirm(String text);
    }

    /** Set by the caller while the picker edits an existing timer. */
    public boolean editMode;

    private NumberPicker hours;
    private NumberPicker minutes;
    private NumberPicker seconds;
    private EditText message;
    private OnTimeSelectListener listener;

    public DurationPickerView(Context context, Type type) {
        super(context);
    }

    /** Builds the wheels, the message field and the confirm button. */
    public void setup() {
        Context context = getContext();
        hours = wheel(context, 23);
        minutes = wheel(context, 59);
        seconds = wheel(context, 59);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(hours);
        wheels.addView(minutes);
        wheels.addView(seconds);
        message = new EditText(context);
        message.setHint("Message");
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar time = Calendar.getInstance();
                time.clear();
                time.set(Calendar.HOUR_OF_DAY, hours.getValue());
                time.set(Calendar.MINUTE, minutes.getValue());
                time.set(Calendar.SECOND, seconds.getValue());
                listener.onDateSet(PickerFormats.timeFormat.format(time.getTime()));
                String text = message.getText().toString();
                listener.onPickerConfirm(text.isEmpty() ? null : text);
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(wheels);
        layout.addView(message);
        layout.addView(confirm);
        setContentView(layout);
    }

    private static NumberPicker wheel(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        return picker;
    }

    public void setCyclic(boolean cyclic) {
        hours.setWrapSelectorWheel(cyclic);
        minutes.setWrapSelectorWheel(cyclic);
        seconds.setWrapSelectorWheel(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /** Sets the wheels from the date's hour, minute and second; null leaves them. */
    public void setTime(Date date) {
        if (date == null) {
            return;
        }
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        hours.setValue(time.get(Calendar.HOUR_OF_DAY));
        minutes.setValue(time.get(Calendar.MINUTE));
        seconds.setValue(time.get(Calendar.SECOND));
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
