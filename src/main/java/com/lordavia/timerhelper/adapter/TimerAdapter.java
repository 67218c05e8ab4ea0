/*
 * Builds one list row per TimerRecord and drives each row's countdown display and its start/stop
 * icon, saving state changes through MainActivity.timerStore and scheduling or cancelling alarms
 * through TimeUtil and AlarmHelper. Row views are inflated once per position and kept in
 * viewCache, so getView's state setup runs only the first time a position is shown, and later
 * calls only rebind the click listener. Countdown objects come from MainActivity.countDownMap,
 * keyed by clock id. The shared flags MainActivity.listReady and alarmRunning decide whether
 * alarms are rescheduled and whether the notification service is started.
 */
package com.lordavia.timerhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.lordavia.timerhelper.R;
import com.lordavia.timerhelper.activity.MainActivity;
import com.lordavia.timerhelper.model.TimerRecord;
import com.lordavia.timerhelper.service.NotificationService;
import com.lordavia.timerhelper.util.AlarmHelper;
import com.lordavia.timerhelper.util.TimeUtil;
import com.lordavia.timerhelper.view.RoundProgressBar;

import java.util.HashMap;
import java.util.List;

import io.github.erehmi.countdown.a_2;
import io.github.erehmi.countdown.b_2;

public class TimerAdapter extends ArrayAdapter<TimerRecord> {

    private List<TimerRecord> items;

    private Context context;

    /**
     * Intent for NotificationService, reused for every start; startTimer adds the "time" extra.
     */
    private Intent serviceIntent;

    private static final int[] colors = new int[]{0xffcccccc, 0xffffffff};

    //used to cache every item's views
    private HashMap<Integer, View> viewCache = new HashMap<>();

    public TimerAdapter(Context context, List<TimerRecord> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        serviceIntent = new Intent(context, NotificationService.class);
    }

    /**
     * Expects MainActivity.countDownMap to hold an entry for clockId; a missing entry throws
     * NullPointerException.
     */
    public void stopCountdown(int clockId) {
        a_2 countDown = MainActivity.countDownMap.get(clockId);
        countDown.b();
    }

    /**
     * Puts a row back to its idle look: start icon, clock-time views hidden and continueMillis
     * zeroed and saved; the countdown entry, when present, is handed the row view.
     */
    public void resetView(int clockId, TimerRecord record, View convertView) {
        ImageView timerIcon = convertView.findViewById(R.id.timer_img);
        timerIcon.setImageResource(R.drawable.start_icon);

        a_2 cd = MainActivity.countDownMap.get(clockId);
        if (cd != null) {
            cd.a(convertView);
        }

        record.setContinueMillis(0);
        MainActivity.timerStore.update(record);

        ImageView afterAlarmIcon = convertView.findViewById(R.id.after_alarm_icon);
        afterAlarmIcon.setVisibility(View.GONE);
        TextView afterTimeText = convertView.findViewById(R.id.tv_after_time);
        afterTimeText.setVisibility(View.GONE);

        TextView currentTimeText = convertView.findViewById(R.id.tv_currentTime);
        currentTimeText.setVisibility(View.GONE);
    }

    /**
     * Shows a row as running and feeds its countdown; the record's clock id must have an entry in
     * MainActivity.countDownMap, or the call below throws NullPointerException. The notification
     * service is started with the begin time only while MainActivity.alarmRunning is false.
     */
    public void startTimer(final int clockId, final TimerRecord record, final View convertView, long milliseconds) {
        //启动通知服务
        if (!MainActivity.alarmRunning) {
            serviceIntent.putExtra("time", record.getBeginTime());
            context.startService(serviceIntent);
        }
        a_2 countDown = MainActivity.countDownMap.get(record.getClockId());
        final ImageView img = convertView.findViewById(R.id.timer_img);
        img.setImageResource(R.drawable.stop_icon);

        ImageView afterAlarmIcon = convertView.findViewById(R.id.after_alarm_icon);
        afterAlarmIcon.setVisibility(View.VISIBLE);

        TextView afterTimeText = convertView.findViewById(R.id.tv_after_time);
        afterTimeText.setVisibility(View.VISIBLE);
        // Finish time shown is now plus the remaining time; 90000 ms left shows a clock time 90
        // seconds ahead.
        afterTimeText.setText(TimeUtil.formatClockTime(context, milliseconds + System.currentTimeMillis()));

        TextView currentTimeText = convertView.findViewById(R.id.tv_currentTime);
        currentTimeText.setVisibility(View.VISIBLE);

        // Passes the row, milliseconds added to a_2.c(), an interval of 1000 ms and the two
        // callbacks below.
        countDown.a(convertView, milliseconds + a_2.c(), 1000L, new b_2.b_3() {
            @Override
            public void a(View view, long returnMillis) {
                // returnMillis / 1000 gives whole seconds for the text; progress is the remaining
                // share of the full duration in percent, so 30000 ms left of a 60000 ms timer
                // gives 50.
                TextView showTime = view.findViewById(R.id.tv_show_time);
                showTime.setText(TimeUtil.formatLocalizedDuration(context,returnMillis / 1000));
                RoundProgressBar rpb = view.findViewById(R.id.circle_seekbar);
                rpb.setProgress((int) (returnMillis * 100 / TimeUtil.parseDurationToMillis(context, record.getBeginTime())));
            }

            @Override
            public void a(View view) {
                // Returns the row to its idle look (begin time text, empty progress, start icon,
                // hidden clock views) without touching the stored record.
                TextView showTime = view.findViewById(R.id.tv_show_time);
                showTime.setText(record.getBeginTime());

                RoundProgressBar rpb = view.findViewById(R.id.circle_seekbar);
                rpb.setProgress(0);

                img.setImageResource(R.drawable.start_icon);

                ImageView afterAlarmIcon = view.findViewById(R.id.after_alarm_icon);
                afterAlarmIcon.setVisibility(View.GONE);
                TextView afterTimeText = view.findViewById(R.id.tv_after_time);
                afterTimeText.setVisibility(View.GONE);
                TextView currentTimeText = view.findViewById(R.id.tv_currentTime);
                currentTimeText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        TimerViewHolder holder;
        View view;

        // Each position is inflated once and cached, and convertView is not used, so the state
        // setup below runs only on the first call for that position.
        if (viewCache.get(position) == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_timer_item, parent, false);
            holder = new TimerViewHolder(view);
            viewCache.put(position, view);
            view.setTag(holder);

            final TimerRecord record = items.get(position);

            // 计时状态：0 空闲，1 计时中，2 暂停，3 稍后提醒，4 结束
            //record's state was ready, means total timer stop
            //change timerIcon to start-icon
            if (record.getTimerState() == 0)
                holder.timerIcon.setImageResource(R.drawable.start_icon);
            else if (record.getTimerState() == 2)
                holder.timerIcon.setImageResource(R.drawable.pause_icon);
            else if(record.getTimerState() == 3 || record.getTimerState() == 4)
                holder.timerIcon.setImageResource(R.drawable.start_later_icon);
            else
                holder.timerIcon.setImageResource(R.drawable.stop_icon);

            //set description
            holder.remarkText.setText(record.getMsg());

            //initial
            holder.progressBar.setProgress(0);
            holder.timeText.setText(record.getBeginTime());

            // Compares the current time with afterMillis after both pass through clock-time
            // formatting and parsing; when that time is still ahead, the snooze views are shown
            // for states 3 and 4 and hidden for the others, and otherwise they are left as they
            // are.
            long afterMillis = record.getAfterMillis();

            String currentTime = TimeUtil.formatClockTime(context, System.currentTimeMillis());
            long currentMillis = TimeUtil.parseDurationToMillis(context, currentTime);
            long afterTimeMillis = TimeUtil.parseDurationToMillis(context, TimeUtil.formatTimeWithOffset(context, afterMillis));
            if (currentMillis < afterTimeMillis) {
                if(record.getTimerState() == 3 || record.getTimerState() == 4){
                    holder.alarmIcon.setVisibility(View.VISIBLE);
                    holder.afterTimeText.setVisibility(View.VISIBLE);
                    holder.clockView.setVisibility(View.VISIBLE);
                    String afterTime = TimeUtil.formatTimeWithOffset(context, afterMillis);
                    holder.afterTimeText.setText(afterTime);
                } else {
                    holder.alarmIcon.setVisibility(View.GONE);
                    holder.afterTimeText.setVisibility(View.GONE);
                    holder.clockView.setVisibility(View.GONE);
                }
            }

            // Remaining = full duration − time since startMillis + continueMillis; a 10-minute
            // timer started 4 minutes ago with continueMillis 0 leaves 360000 ms.
            long timerRemain = TimeUtil.parseDurationToMillis(context, record.getBeginTime())
                    - (System.currentTimeMillis() - record.getStartMillis()) + record.getContinueMillis();


            // An expired timer that is neither paused (2), snoozed (3) nor finished (4) is reset to
            // idle and saved, but only while MainActivity.listReady is set.
            if (MainActivity.listReady && timerRemain <= 0 && record.getTimerState() != 2 && record.getTimerState() != 3 && record.getTimerState() != 4) {
                holder.timerIcon.setImageResource(R.drawable.start_icon);
                record.setTimerState(0);
                record.setContinueMillis(0);
                MainActivity.timerStore.update(record);
            }

            // The branch below uses the state read from timerStore for this clock, not the list
            // item's state.
            TimerRecord original = MainActivity.timerStore.findByClockId(record.getClockId());
            if (original.getTimerState() == 1) {
                // Running: shows the start time and remaining time, calls stopCountdown,
                // reschedules the alarm for the remaining duration only while listReady is set,
                // then restarts the row from timerRemain.
                holder.currentTimeText.setVisibility(View.VISIBLE);
                String timeString = context.getString(R.string.start_time) + ":" + TimeUtil.formatClockTime(context, record.getStartMillis());
                holder.currentTimeText.setText(timeString);

                holder.timeText.setText(TimeUtil.formatLocalizedDuration(context,timerRemain / 1000));
                stopCountdown(record.getClockId());

                if (MainActivity.listReady) {
                    TimeUtil.scheduleAlarm(context, TimeUtil.formatLocalizedDuration(context, timerRemain / 1000), record.getClockId(), record.getMsg());
                }

                startTimer(record.getClockId(), record, view, timerRemain);

            } else if (original.getTimerState() == 2) {
                // Paused: progress is the stop time as a percentage of the begin time, so 150000
                // ms of 600000 ms gives 25.
                holder.timeText.setText(record.getStopTime());
                int progress = (int) (TimeUtil.parseDurationToMillis(context, record.getStopTime()) * 100 / TimeUtil.parseDurationToMillis(context, record.getBeginTime()));
                holder.progressBar.setProgress(progress);
            } else {
                holder.timeText.setText(record.getBeginTime());
                holder.progressBar.setProgress(0);
            }

            // 列表就绪后只重新安排一次闹钟
            // The flag clears after the last row, so every row of the first list is checked.
            if (position == items.size() - 1) {
                MainActivity.listReady = false;
            }

        } else {
            // Cached view: its holder comes from the tag set when the view was built.
            view = viewCache.get(position);
            holder = (TimerViewHolder) view.getTag();
        }

        final TimerViewHolder finalHolder = holder;
        final View finalView = view;

        // Rebound on every call; at click time the record is fetched again from items by position
        // and its state from timerStore.
        holder.timerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TimerRecord interactiveRecord = items.get(position);

                TimerRecord original = MainActivity.timerStore.findByClockId(interactiveRecord.getClockId());

                // State 4 ignores taps, and state 3 matches neither branch below, so only states
                // 0, 1 and 2 react.
                if (original.getTimerState() == 4) {
                    return;
                }

                if (original.getTimerState() == 0) {

                    // Start: shows the start time, runs the row for the full duration parsed from
                    // the begin time, schedules the alarm, then saves startMillis and state 1.
                    finalHolder.currentTimeText.setText(context.getString(R.string.start_time) + ":" + TimeUtil.formatClockTime(context, System.currentTimeMillis()));

                    long timerDefine = TimeUtil.parseDurationToMillis(context, interactiveRecord.getBeginTime());

                    startTimer(interactiveRecord.getClockId(), interactiveRecord, finalView, timerDefine);

                    TimeUtil.scheduleAlarm(context, interactiveRecord.getBeginTime(), interactiveRecord.getClockId(), interactiveRecord.getMsg());
                    interactiveRecord.setStartMillis(System.currentTimeMillis());

                    interactiveRecord.setTimerState(1);

                    MainActivity.timerStore.update(interactiveRecord);

                    if (!MainActivity.alarmRunning)
                        //启动通知服务
                        context.startService(serviceIntent);
                } else if (original.getTimerState() == 1
                        || original.getTimerState() == 2) {

                    // Stop, whether running or paused: resetView already saves continueMillis 0,
                    // then the clock's alarm is cancelled, the row shows the begin time and state
                    // 0 is saved.
                    resetView(interactiveRecord.getClockId(), interactiveRecord, finalView);

                    AlarmHelper.cancelAlarm(context, "com.example.alarm.clock", interactiveRecord.getClockId());

                    finalHolder.timeText.setText(interactiveRecord.getBeginTime());
                    finalHolder.progressBar.setProgress(0);

                    interactiveRecord.setTimerState(0);

                    MainActivity.timerStore.update(interactiveRecord);
                }
            }
        });

        return view;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    public class TimerViewHolder {

        private TextView timeText;
        private TextView remarkText;
        private ImageView timerIcon;
        private RoundProgressBar progressBar;
        private ImageView alarmIcon;
        private TextView afterTimeText;
        private TextView currentTimeText;

        private TextClock clockView;

        public TimerViewHolder(View convertView) {
            timeText = convertView.findViewById(R.id.tv_show_time);
            remarkText = convertView.findViewById(R.id.tv_show_remark);
            timerIcon = convertView.findViewById(R.id.timer_img);
            progressBar = convertView.findViewById(R.id.circle_seekbar);

            alarmIcon = convertView.findViewById(R.id.after_alarm_icon);
            afterTimeText = convertView.findViewById(R.id.tv_after_time);
            currentTimeText = convertView.findViewById(R.id.tv_currentTime);
            clockView = convertView.findViewById(R.id.tc_clock);
        }

    }

}
