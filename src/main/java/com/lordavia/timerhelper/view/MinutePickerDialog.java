/*
 * Builds a centered popup list with one row for each entry in MINUTES, labeled with the number
 * plus a singular or plural unit string. A tap reports the row's position and label to the
 * listener, and the caller decides when to dismiss. setOnMinuteSelectedListener must be called
 * before the user can tap a row.
 */
package com.lordavia.timerhelper.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lordavia.timerhelper.R;

/**
 * A popup listing 1, 3, 5 and 10 minutes; choosing a row hands its index and label on.
 */
public class MinutePickerDialog {

    public interface OnMinuteSelectedListener {
        void onMinuteSelected(int which, String minuteString);
    }

    /**
     * Row order is fixed, so the position passed to onMinuteSelected indexes this array: position
     * 2 means 5 minutes.
     */
    private static final int[] MINUTES = {1, 3, 5, 10};

    private final PopupWindow popup;
    private OnMinuteSelectedListener listener;

    public MinutePickerDialog(Context context) {
        final String[] labels = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            // Only 1 uses the singular string, so the labels read 1 plus select_show_minute, then
            // 3, 5 and 10 plus select_show_minutes.
            labels[i] = MINUTES[i] + context.getString(MINUTES[i] == 1 ? R.string.select_show_minute : R.string.select_show_minutes);
        }
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // labels is final so this inner class can read it; the listener is read at tap
                // time, not when the popup is built.
                listener.onMinuteSelected(position, labels[position]);
            }
        });
        // The last argument makes the popup focusable, so it takes key input such as back while it
        // is shown.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void showAt(View anchor) {
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void setOnMinuteSelectedListener(OnMinuteSelectedListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        popup.dismiss();
    }
}
