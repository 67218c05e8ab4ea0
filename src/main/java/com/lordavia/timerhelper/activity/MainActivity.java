/*
 * Main screen of a countdown timer app. It lists timer records from a TimerDao and lets the user
 * add, edit, start, pause, cancel and delete them, driving a per-row countdown and alarm for each.
 * onCreate reads preferences, builds the store and views, seeds five default timers on first use,
 * then puts one a_2 entry per clock id into the static countDownMap. start() looks up that entry
 * without a null check, so a record needs an entry before it can be started. Row taps open an
 * options dialog whose buttons move a record between states 0, 1 and 2 and save each change, while
 * states 3 and 4 open ClockActivity. The list is rebuilt from the store after picker confirms,
 * deletes and onRestart, and the lifecycle methods handle the wake lock, the banner ad and whether
 * NotificationService runs.
 */
package com.lordavia.timerhelper.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdWidget;
import com.lordavia.ad.AdWidgetFactory;
import com.lordavia.ad.provider.AdProvider;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.base.BaseActivity;
import com.lordavia.core.config.AppConfig;
import com.lordavia.core.util.AppHelper;
import com.lordavia.pickerview.DurationPickerView;
import com.lordavia.pickerview.util.PickerFormats;
import com.lordavia.timerhelper.R;
import com.lordavia.timerhelper.adapter.TimerAdapter;
import com.lordavia.timerhelper.dao.TimerDao;
import com.lordavia.timerhelper.database.TimerDatabase;
import com.lordavia.timerhelper.model.TimerRecord;
import com.lordavia.timerhelper.service.NotificationService;
import com.lordavia.timerhelper.util.ActivityHelper;
import com.lordavia.timerhelper.util.AlarmHelper;
import com.lordavia.timerhelper.util.TimeUtil;
import com.lordavia.timerhelper.view.RoundProgressBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.github.erehmi.countdown.a_2;
import io.github.erehmi.countdown.b_2;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DurationPickerView.OnTimeSelectListener {
    /**
     * Preferences file "CountDown", assigned in onCreate before initViews. saveTaskMsg and
     * onPickerConfirm read it, so neither may run before onCreate has set it.
     */
    private static SharedPreferences apprefs;

    /**
     * When set, the next onCreate clears it and finishes at once without building the screen;
     * onDestroy then sees tasks as null and returns early.
     */
    public static boolean exit;
    /**
     * Static store shared beyond this activity; it is created in initViews, and every later load,
     * insert, update and delete here goes through it.
     */
    public static TimerDao timerStore;
    //判了是否是有alarm正在运行
    public static boolean alarmRunning;
    //判断列表是否初始化完成
    public static boolean listReady;

    //声明一个map集合用来存放id和对应的countdow映射
    public static Map<Integer, a_2> countDownMap = new HashMap<>();
    /**
     * Gets a non-selectable footer row in initViews; its adapter is replaced, not updated, each
     * time the records are reloaded.
     */
    private ListView listView;
    /**
     * Shared by add and edit. Its editMode flag tells onPickerConfirm whether to update the record
     * whose id is held in the id field or to insert a new one.
     */
    private DurationPickerView pvTime;

    /**
     * Last duration text from the picker's onDateSet; onPickerConfirm stores it as the new
     * record's begin time.
     */
    private String selectTime;
    /**
     * Message text for the next saved record; onPickerConfirm keeps the previous value when it
     * receives null.
     */
    private String msg;
    /**
     * Loaded from the "screen_on" preference, default 1; onPause releases the wake lock only when
     * this is 0.
     */
    public static int activeCount;
    private int delPosition;
    /**
     * Clock id of the last tapped row, set in onItemClick; in edit mode onPickerConfirm overwrites
     * the record with this id.
     */
    private int id;
    /**
     * Current records as loaded from the store; after a reload the adapter is rebuilt around this
     * list, and onDestroy treats null as "screen never built".
     */
    private List<TimerRecord> tasks;
    private TimerAdapter timerAdapter;
    private Intent serviceIntent;
    /**
     * Bright-screen wake lock, created non-reference-counted in onCreate, acquired on every
     * onResume.
     */
    private PowerManager.WakeLock mWakeLock;
    private Context mContext;
    /**
     * Set only when the "main_banner" strategy is shown, so the lifecycle methods null-check it
     * before destroy, pause or resume.
     */
    private AdWidget bannerAd;

    /**
     * Float Ad show
     */
    private void initFloatAd() {
        // Shows the container and attaches a widget built from the "float_button" strategy only
        // when that strategy exists and reports isShow(); otherwise the container's visibility is
        // left as is.
        ViewGroup floatAdContainer = findViewById(R.id.ad_float);
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("float_button");
        if (adStrategy!=null && adStrategy.isShow()) {
            floatAdContainer.setVisibility(View.VISIBLE);
            AdWidgetFactory.create(adStrategy).attach(floatAdContainer);
        } else {
            return;
        }
    }

    /**
     * Order matters: the store must exist before saveTaskMsg seeds it, and loadAll must follow the
     * seeding so the first launch already lists the five defaults.
     */
    private void initViews() {
        //通知服务的Intent
        serviceIntent = new Intent(this, NotificationService.class);
        //拿到控件
        ImageView addTimerImg = findViewById(R.id.add_new_timer);
        // Settings, share and ad icons all route to onClick, which branches on the view id.
        ImageView settingImg = findViewById(R.id.setting);
        ImageView shareImg = findViewById(R.id.share);
        ImageView adImg = findViewById(R.id.ad);
        listView = findViewById(R.id.listview_timer_task);
        // The footer is added with isSelectable false, so tapping it does not reach onItemClick.
        View footView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        listView.addFooterView(footView, null, false);
        //新建时间选择View
        pvTime = new DurationPickerView(this, DurationPickerView.Type.HOURS_MINS_SECOND);
        // The picker is set up once here and reused for both adding and editing; onDateSet and
        // onPickerConfirm receive its results.
        pvTime.setup();
        pvTime.setCyclic(true);
        pvTime.setCancelable(true);
        //设置选择器完成回调接口
        pvTime.setOnTimeSelectListener(this);
        addTimerImg.setOnClickListener(this);
        settingImg.setOnClickListener(this);
        adImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        //设置LIstItem的监听
        listView.setOnItemClickListener(this);
        // Created here rather than in onCreate, so saveTaskMsg, countDown and the click handlers
        // all depend on initViews having run first.
        timerStore = new TimerDao(TimerDatabase.getInstance(this));
        listReady = true;
        saveTaskMsg();
        tasks = timerStore.loadAll();
        timerAdapter = new TimerAdapter(MainActivity.this, tasks);
        listView.setAdapter(timerAdapter);
        // If the config is not loaded, both share and ad icons are hidden. Otherwise share follows
        // isShareEnabled, and the ad icon needs ads enabled plus either share or promotion
        // enabled; for example ads on, share off, promotion on shows it.
        if(AppConfig.getInstance().isConfigLoaded()) {
            if(AppConfig.getInstance().isShareEnabled()) {
                shareImg.setVisibility(View.VISIBLE);
            } else {
                shareImg.setVisibility(View.GONE);
            }
            if(AppConfig.getInstance().isAdEnabled() && (AppConfig.getInstance().isShareEnabled() || AppConfig.getInstance().isPromotionEnabled())) {
                adImg.setVisibility(View.VISIBLE);
            } else {
                adImg.setVisibility(View.GONE);
            }
        } else {
            shareImg.setVisibility(View.GONE);
            adImg.setVisibility(View.GONE);
        }
    }

    /**
     * Seeds clock ids 0 to 4 only while "isFirstUsed" is still true, then clears the flag. New
     * timers start from the "clock_id" preference, default 5, so the ids do not collide with the
     * seeded ones.
     */
    private void saveTaskMsg() {
        SharedPreferences.Editor editor = apprefs.edit();
        if (apprefs.getBoolean("isFirstUsed", true)) {
            timerStore.insert(new TimerRecord(0, 0, "15min ", "", getString(R.string.default_msg_apply_mask)
                    , 0, 0, 0, 0));
            timerStore.insert(new TimerRecord(1, 0, "30min ", "", getString(R.string.default_msg_nap)
                    , 0, 0, 0, 0));
            timerStore.insert(new TimerRecord(2, 0, "40min ", "", getString(R.string.default_msg_exercise)
                    , 0, 0, 0, 0));
            timerStore.insert(new TimerRecord(3, 0, "1hour ", "", getString(R.string.default_msg_read)
                    , 0, 0, 0, 0));
            timerStore.insert(new TimerRecord(4, 0, "2hour ", "", getString(R.string.default_msg_cook)
                    , 0, 0, 0, 0));
            editor.putBoolean("isFirstUsed", false);
        }
        editor.apply();
    }

    /**
     * Puts a fresh a_2.a() result into countDownMap for each loaded record's clock id. Ids added
     * later get theirs in onPickerConfirm, and delete removes them.
     */
    private void countDown() {
        for (int position = 0; position < tasks.size(); position++) {
            countDownMap.put(tasks.get(position).getClockId(), a_2.a());
        }
    }

    /**
     * 初始化横幅广告
     */
    private void initBannerAd() {
        // Same strategy check as the float ad, but on failure the container is explicitly hidden
        // and bannerAd stays null.
        ViewGroup adContainer = findViewById(R.id.ad_container);
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("main_banner");
        if (adStrategy!=null && adStrategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            bannerAd = AdWidgetFactory.create(adStrategy);
            bannerAd.setOption(AppConfig.getInstance().getBannerOption());
            bannerAd.attach(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    //单击停止按钮
    public void stop(final int clockID, final TimerRecord task
            , final View view) {
        // The map entry may be gone, for example after delete removed it, so it is only used when
        // present.
        a_2 countDown = countDownMap.get(clockID);
        if (countDown != null) {
            countDown.a(view);
        }
        // Zeroing continueMillis and saving makes a stopped timer forget its accumulated paused
        // time; the pause handler saves and restores the value around this call.
        task.setContinueMillis(0);
        timerStore.update(task);
        view.findViewById(R.id.after_alarm_icon).setVisibility(View.GONE);
        view.findViewById(R.id.tv_after_time).setVisibility(View.GONE);
        view.findViewById(R.id.tv_currentTime).setVisibility(View.GONE);
    }

    //单击开始按钮
    public void start(int clockID, final TimerRecord task, final View view, long duration) {
        //判断闹钟有没有打开，没有打开就把正在运行的任务传递过去
        if (!alarmRunning) {
            // The running record's begin time goes to NotificationService as the "time" extra only
            // while alarmRunning is false; otherwise the service is not started from here.
            serviceIntent.putExtra("time", task.getBeginTime());
            startService(serviceIntent);
        }
        final ImageView startOrStop = view.findViewById(R.id.timer_img);
        view.findViewById(R.id.after_alarm_icon).setVisibility(View.VISIBLE);
        TextView tv = view.findViewById(R.id.tv_after_time);
        tv.setVisibility(View.VISIBLE);
        // Shows the wall-clock finish time: for example a 15-minute duration started at 10:00
        // shows 10:15, formatted by TimeUtil.formatClockTime.
        tv.setText(TimeUtil.formatClockTime(mContext, duration + System.currentTimeMillis()));
        view.findViewById(R.id.tv_currentTime).setVisibility(View.VISIBLE);
        startOrStop.setImageResource(R.drawable.stop_icon);
        // No null check: every clock id must already have an entry from countDown or
        // onPickerConfirm, or this throws.
        countDownMap.get(task.getClockId()).a(view
            , duration + a_2.c(), 1000L, new b_2.b_3() {

                // Resets the row to its idle look: begin time text, empty progress ring, start
                // icon and the three time views hidden.
                @Override public void a(View view) {
                    final TextView show_time = view.findViewById(R.id.tv_show_time);
                    show_time.setText(task.getBeginTime());
                    ((RoundProgressBar) view.findViewById(R.id.circle_seekbar)).setProgress(0);
                    startOrStop.setImageResource(R.drawable.start_icon);
                    view.findViewById(R.id.after_alarm_icon).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_after_time).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_currentTime).setVisibility(View.GONE);
                }

                // Shows l as seconds and sets the ring to l as a percentage of the record's full
                // duration; for example l 450000 of total 900000 gives 450000*100/900000 = 50.
                @Override public void a(View v, long l) {
                    long total = TimeUtil.parseDurationToMillis(mContext, task.getBeginTime());
                    final TextView show_time = v.findViewById(R.id.tv_show_time);
                    show_time.setText(TimeUtil.formatLocalizedDuration(mContext, l / 1000));
                    int per = (int) (l * 100 / total);
                    RoundProgressBar rpb = v.findViewById(R.id.circle_seekbar);
                    rpb.setProgress(per);
                }
            });
    }

    /*
    * 删除任务
    * */
    public void delete(final TimerRecord task, final View view) {
        // Nothing is removed until the user confirms; cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(getString(R.string.dialog_text_delete));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // The record is deleted first; running (1) or paused (2) timers then also have
                // their countdown stopped and their alarm cancelled under the same action string
                // used by pause and cancel.
                timerStore.deleteByClockId(task.getClockId());
                if (task.getTimerState() == 1 || task.getTimerState() == 2) {
                    stop(task.getClockId(), task, view);
                    AlarmHelper.cancelAlarm(mContext, "com.example.alarm.clock", task.getClockId());
                }
                // Removing the entry keeps countDownMap in step with the stored ids before the
                // list is reloaded and the adapter rebuilt.
                countDownMap.remove(task.getClockId());
                tasks = timerStore.loadAll();
                timerAdapter = new TimerAdapter(MainActivity.this, tasks);
                listView.setAdapter(timerAdapter);
                timerAdapter.notifyDataSetChanged();
                dialog.cancel();
                Toast.makeText(mContext
                    , String.format(getString(R.string.delete_succeed)
                        , getString(R.string.default_msg)), Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void onDateSet(String time) {//设置选择器监听
        // Only the raw text is kept for onPickerConfirm; the parse result is discarded and a
        // ParseException is just printed.
        selectTime = time;
        try {
            PickerFormats.timeFormat.parse(selectTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPickerConfirm(String text) {
        if (text != null) {
            msg = text;
        }
        // Edit mode replaces the record at the tapped id with a fresh one: state 0, no stop time
        // and zeroed counters, keeping only the new time and message. The flag is then cleared so
        // the next confirm adds a record.
        if (pvTime.editMode) {
            TimerRecord task = new TimerRecord(id, 0, selectTime, "", msg, 0, 0, 0, 0);
            timerStore.update(task);

            tasks = timerStore.loadAll();
            timerAdapter = new TimerAdapter(MainActivity.this, tasks);
            listView.setAdapter(timerAdapter);
            timerAdapter.notifyDataSetChanged();
            pvTime.editMode = false;
        } else {
            SharedPreferences.Editor editor = MainActivity.apprefs.edit();
            // The local id shadows the field. It comes from the "clock_id" preference and, once
            // used, is incremented and saved, so after the first added timer gets 5 the stored
            // value becomes 6.
            int id = MainActivity.apprefs.getInt("clock_id", 5);
            TimerRecord task = new TimerRecord(id, 0, selectTime, "", msg, 0, 0, 0, 0);
            timerStore.insert(task);

            tasks = timerStore.loadAll();
            timerAdapter = new TimerAdapter(MainActivity.this, tasks);
            listView.setAdapter(timerAdapter);
            timerAdapter.notifyDataSetChanged();
            // Scrolls to the last row, where the new record is assumed to appear; an empty list
            // falls back to row 0.
            int index = (tasks.size() == 0) ? 0 : (tasks.size() - 1);
            listView.setSelection(index);
            // The new id gets its countdown entry here so start() can find it without a restart.
            countDownMap.put(id, a_2.a());
            id++;
            editor.putInt("clock_id", id);
            editor.apply();
        }
    }
    @Override
    protected void onStartupCheck() {
        // After the base check, the splash screen is always launched with the
        // "MVT_ACTION_RESUME_SPLASH_SHOW" action.
        super.onStartupCheck();
        openSplash();
    }

    public void cancelCountDown() {
        // Walks adapter positions 0 to map size minus 1 and calls b() on the entry for each row's
        // clock id; it relies on the map and the adapter covering the same ids.
        for (int i = 0; i < countDownMap.size(); i++) {
            int clockID = timerAdapter.getItem(i).getClockId();
            countDownMap.get(clockID).b();
        }
    }

    public void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Add opens the picker with editMode left false, so confirming inserts a new record.
            case R.id.add_new_timer:
                pvTime.show();
                break;
            case R.id.setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.share:
                // Share passes this activity to ActivityHelper; the ad icon instead asks AdManager
                // to open its page.
                ActivityHelper.getInstance().bindActivity(this);
                break;
            case R.id.ad:
                AdManager.getInstance().openAdPage(this);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here skips setContentView and initViews, which is why onDestroy checks tasks
        // for null.
        if (exit) {
            exit = false;
            finish();
        } else {
            setContentView(R.layout.activity_main);
            initFloatAd();
            AppHelper.onActivityCreated(this);
            // The application context is kept for TimeUtil calls and toasts made from callbacks.
            mContext = this.getApplicationContext();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "timerhelper:MyTag");
            // With reference counting off, the acquire in every onResume and the single
            // conditional release in onPause do not need to balance.
            mWakeLock.setReferenceCounted(false);
            // Preferences must be loaded before initViews, whose saveTaskMsg reads and writes
            // them.
            apprefs = getSharedPreferences("CountDown", MODE_PRIVATE);
            activeCount = apprefs.getInt("screen_on", 1);
            initViews();
            // countDown needs tasks from initViews, so it must follow it.
            countDown();
            initBannerAd();
            String action = null;
            // A "splashAdUrl" extra is opened through the default ad provider; nothing happens
            // when there are no extras, no such extra or no provider.
            if(getIntent().getExtras() != null) {
                action = getIntent().getStringExtra("splashAdUrl");
                if(action != null) {
                    AdProvider splashAd = AdManager.getInstance().getAdProvider(null);
                    if(splashAd != null) {
                        splashAd.openLink(this, action);
                    }
                }
            }
        }
    }

    /**
     * The banner is destroyed before the early return, since it can exist only when onCreate ran
     * fully.
     */
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
        //onCreate中提前结束时列表没有初始化
        if (tasks == null) {
            return;
        }
        //退出应用环境就把所有的任务取消
        cancelCountDown();
        //在销毁的时候拿到所有的状态，判断哪一个启动了就去开启Service
        List<Integer> states = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            states.add(timerAdapter.getItem(i).getTimerState());
        }
        // States 1–4 all count as active. If any row is active the notification service is
        // started, otherwise it is stopped; serviceIntent was built in initViews.
        if (!states.contains(1) && !states.contains(2) && !states.contains(3) && !states.contains(4)) {
            stopService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    //点击每一项的按钮
    public void onItemClick(AdapterView<?> parent, final View ll, int position, long id) {
        // States 3 and 4 open ClockActivity with the clock id; a state-4 record is first set to 3
        // with zero continueMillis and saved.
        final TimerRecord task = timerAdapter.getItem(position);
        if (task.getTimerState() == 3 || task.getTimerState() == 4) {//点击了闹钟的item
            Intent intent = new Intent(this, ClockActivity.class);
            intent.putExtra("id", task.getClockId());
            if (task.getTimerState() == 4) {
                task.setTimerState(3);
                task.setContinueMillis(0);
                timerStore.update(task);
            }
            startActivity(intent);
        } else {//点击了普通的item
            final int clockID;
            //任务状态：0为默认，1为运行中，2为暂停，只有默认状态下可以编辑
            final TextView show_time = ll.findViewById(R.id.tv_show_time);
            final RoundProgressBar circle_seekbar = ll.findViewById(R.id.circle_seekbar);
            clockID = task.getClockId();
            int state = task.getTimerState();
            //设置全局变量，点击第几个
            this.id = clockID;
            delPosition = position;
            final String msg = task.getMsg();
            // A paused record resumes from its saved stop time, the remaining time shown when it
            // was paused; any other state starts from the full begin time.
            final String timer = state == 2 ? task.getStopTime() : task.getBeginTime();
            //新建一个对话框，上面是开始、暂停、取消。中间是选项
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View view = inflater.inflate(R.layout.timer_options_dialog, null);
            final TextView start = view.findViewById(R.id.start_timer);
            final TextView pause = view.findViewById(R.id.pause_timer);
            final TextView cancel = view.findViewById(R.id.cancel_timer);
            final TextView delete = view.findViewById(R.id.delete_timer);
            final TextView edit = view.findViewById(R.id.edit_timer);
            builder.setView(view);
            // Dialog buttons by state: 0 shows "start", edit and delete; 2 shows "goOn", cancel
            // and delete; 1 shows pause, cancel and delete. Delete is never hidden.
            if (task.getTimerState() == 0) {
                start.setText(getString(R.string.start));
                start.setVisibility(View.VISIBLE);
                pause.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                circle_seekbar.setProgress(0);
            } else if (task.getTimerState() == 2) {
                start.setText(getString(R.string.goOn));
                start.setVisibility(View.VISIBLE);
                pause.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
            } else if (task.getTimerState() == 1) {
                start.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
            }
            final AlertDialog dialog = builder.create();
            dialog.show();
            start.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView currentTime = ll.findViewById(R.id.tv_currentTime);
                    // The same text, begin time or saved stop time, drives both the on-screen
                    // countdown and the scheduled alarm, so they should end together.
                    final long duration = TimeUtil.parseDurationToMillis(mContext, timer);
                    start(clockID, task, ll, duration);
                    TimeUtil.scheduleAlarm(MainActivity.this, timer, clockID, msg);
                    // A fresh start records its start time. A resume adds the paused span, so
                    // pausing at 100000 and resuming at 160000 adds 60000 to continueMillis.
                    // Either way the state becomes 1 and is saved.
                    if (task.getTimerState() == 0) {
                        currentTime.setText(getString(R.string.start_time) + TimeUtil
                            .formatClockTime(mContext, System.currentTimeMillis()));
                        task.setStartMillis(System.currentTimeMillis());
                    }
                    if (task.getTimerState() == 2) {
                        task.setContinueMillis(
                            task.getContinueMillis() + System.currentTimeMillis() - task
                                .getPauseMillis());
                    }
                    task.setTimerState(1);
                    timerStore.update(task);
                    dialog.dismiss();
                }
            });
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // stop() zeroes continueMillis; the paused spans added so far are kept.
                    long continueMillis = task.getContinueMillis();
                    stop(clockID, task, ll);
                    // The alarm is cancelled so it cannot fire while paused; the start handler
                    // schedules a new one from the saved stop time.
                    AlarmHelper.cancelAlarm(MainActivity.this, "com.example.alarm.clock", clockID);
                    ImageView startOrStop = ll.findViewById(R.id.timer_img);
                    startOrStop.setImageResource(R.drawable.pause_icon);
                    task.setContinueMillis(continueMillis);
                    task.setPauseMillis(System.currentTimeMillis());
                    task.setTimerState(2);
                    // The text on screen at pause time becomes the stop time, which the start
                    // handler later parses as the remaining duration.
                    String stopTime = show_time.getText().toString();
                    task.setStopTime(stopTime);
                    timerStore.update(task);
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel stops the countdown, clears the alarm, resets the row to its begin
                    // time and zero progress, and saves state 0.
                    stop(clockID, task, ll);
                    AlarmHelper.cancelAlarm(MainActivity.this, "com.example.alarm.clock", clockID);
                    dialog.dismiss();
                    show_time.setText(task.getBeginTime());
                    circle_seekbar.setProgress(0);
                    TextView tv = ll.findViewById(R.id.tv_show_time);
                    tv.setText(task.getBeginTime());
                    RoundProgressBar rpb =
                        ll.findViewById(R.id.circle_seekbar);
                    rpb.setProgress(0);
                    task.setTimerState(0);
                    timerStore.update(task);
                    ImageView startOrStop = ll.findViewById(R.id.timer_img);
                    startOrStop.setImageResource(R.drawable.start_icon);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(task, ll);
                    dialog.dismiss();
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //设置编辑标志为true代表现在时编辑状态
                    pvTime.editMode = true;
                    pvTime.setCyclic(true);
                    pvTime.setCancelable(true);
                    // The begin time is turned into seconds, formatted and parsed back into a Date
                    // for the picker; if parsing fails the picker gets null.
                    long duration = TimeUtil.parseDurationToMillis(mContext, task.getBeginTime()) / 1000;
                    String clockText = TimeUtil.formatDuration(duration);
                    Date date = null;
                    try {
                        date = PickerFormats.timeFormat.parse(clockText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //还原文本框中的信息和时间
                    pvTime.setTime(date);
                    // The message and editMode set here tell onPickerConfirm to overwrite this
                    // record, whose id onItemClick already stored.
                    pvTime.setMessage(msg);
                    //调用显示时间和信息的方法
                    pvTime.show();
                    dialog.dismiss();
                }
            });
        }
    }


    /*
    * 监听back键：默认会杀死应用，现在不了
    * */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open picker first; otherwise AppHelper handles it. Both cases consume
            // the key.
            if (pvTime.isShowing()) {
                pvTime.dismiss();
                return true;
            } else {
                AppHelper.handleBackPressed(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onPause() {
        super.onPause();
        // The wake lock is released only when activeCount is 0; it is not reference-counted, so one
        // release lets it go however often onResume acquired it.
        if (activeCount == 0) {
            mWakeLock.release();
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override protected void onRestart() {
        super.onRestart();
        // Rebuilds the list from the store so it shows whatever was saved while the activity was
        // stopped, then scrolls to the last row.
        tasks = timerStore.loadAll();
        timerAdapter = new TimerAdapter(MainActivity.this, tasks);
        listView.setAdapter(timerAdapter);
        timerAdapter.notifyDataSetChanged();
        int index = tasks.size() == 0 ? 0 : tasks.size() - 1;
        listView.setSelection(index);
    }

    @Override protected void onResume() {
        super.onResume();
        // Acquired on every resume; the matching release in onPause depends on activeCount.
        mWakeLock.acquire();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        // An empty adapter is not refreshed; otherwise the rows are redrawn so their state matches
        // on return.
        if (!timerAdapter.isEmpty()) {
            timerAdapter.notifyDataSetChanged();
        }
    }
}
