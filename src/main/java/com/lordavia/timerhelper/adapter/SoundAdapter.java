/*
 * List adapter for a ringtone picker: each row shows a name from items and a checked or unchecked
 * image chosen from checkedPositions. The constructor marks selectedIndex as checked.
 * checkedPositions is public, so callers can change the marks directly, and rows take the new look
 * the next time getView draws them.
 */
package com.lordavia.timerhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.timerhelper.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundAdapter extends BaseAdapter {

    /**
     * 声音List
     */
    private List<String> items;


    /**
     * Shared across calls; it holds the holder of whichever row getView handled last.
     */
    private SoundViewHolder holder;

    /**
     * 记录列表中被勾上选项的状态
     */
    public Map<Integer, Boolean> checkedPositions = new HashMap<>();

    /**
     * Each new adapter starts with this set, so the constructor always records selectedIndex in
     * the map.
     */
    private boolean firstRun = true;

    private Context context;

    public SoundAdapter(Context context, List<String> items, int selectedIndex) {
        this.context = context;

        if(firstRun) {
            firstRun = false;
            checkedPositions.put(selectedIndex, true);
        }

        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; the holder goes into the tag so recycled views skip the
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_sound_item, null);
            holder = new SoundViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (SoundViewHolder) convertView.getTag();
        }

        // Any entry present, even false, draws the checked image; only a missing key shows
        // unchecked.
        holder.checkBox.setBackgroundResource(checkedPositions.get(position) == null ? R.drawable.unchecked : R.drawable.checked);

        holder.ringName.setText(items.get(position));
        return convertView;
    }



    public static class SoundViewHolder {
        public TextView ringName;
        public ImageView checkBox;

        public SoundViewHolder(View convertView) {
            ringName = convertView.findViewById(R.id.select_imagebtn_ring_tv);
            checkBox = convertView.findViewById(R.id.select_imagebtn_btn);
        }
    }
}
