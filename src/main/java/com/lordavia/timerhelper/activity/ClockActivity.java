/*
 * Full-screen alarm screen for one timer: onCreate loads the record named by the intent's "id"
 * extra, shows its begin time and message, and starts playAlarm unless the record is in state 3.
 * playAlarm loops the ringtone, optionally vibrates, and starts a watchdog thread that ends the
 * ringing after the configured minutes. The watchdog, the close and snooze buttons and onDestroy
 * share the alarmStopped flag and release the player while holding the activity's monitor, so
 * whichever runs first releases it and the others find it null. Close marks the record idle and
 * cancels its alarm. Snooze schedules another alarm and stores state 3. Every click then opens
 * MainActivity.
 */
package com.lordavia.timerhelper.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.core.base.BaseActivity;
import com.lordavia.timerhelper.R;
import com.lordavia.timerhelper.database.TimerDatabase;
import com.lordavia.timerhelper.dao.TimerDao;
import com.lordavia.timerhelper.model.TimerRecord;
import com.lordavia.timerhelper.util.AlarmHelper;
import com.lordavia.timerhelper.util.MediaPathUtil;
import com.lordavia.timerhelper.util.ScreenWakeHelper;
import com.lordavia.timerhelper.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ClockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the buttons, by onDestroy or by the watchdog when its count reaches timeoutSeconds;
     * volatile so the watchdog thread sees a write made on the main thread.
     */
    private volatile boolean alarmStopped;

    /**
     * Default ringtone found in onCreate; its path is the fallback when no "alarm_path" preference
     * is stored.
     */
    private File alarmFile;

    /**
     * 该对象用于打開和播放铃声
     */
    private MediaPlayer player;
    /**
     * 震动对象
     */
    private Vibrator vibrator;

    /**
     * 是否震动
     */
    private int shakeMode;

    /**
     * 倒计时显示时间
     */
    private long timeoutSeconds;

    /**
     * Clock id from the intent's "id" extra, 0 when the extra is absent; every record lookup and
     * alarm call on this screen uses it.
     */
    private int timerId;

    /**
     * Record message, shown in the dialog and passed on when snoozing.
     */
    private String remark;

    /**
     * Dim-screen lock that also wakes the device; it stays null when no PowerManager is available,
     * which onResume and onPause check for.
     */
    private PowerManager.WakeLock wakeLock;

    private TimerDao timerRepository;

    /**
     * The "CountDown" preferences, read for the ringtone path, the vibration flag and the ring
     * length.
     */
    private SharedPreferences prefs;

    /**
     * 播放闹钟的方法
     */
    private void playAlarm(final int shakeMode, final int timerId) {
        //取得铃声路径
        String fileNamePath = prefs.getString("alarm_path", alarmFile.getPath());

        if (shakeMode == 1) {
            //实例化震动对象
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Alternating off/on durations in milliseconds; repeat index 0 loops the whole pattern
            // until cancel is called.
            long[] pattern = {100, 10, 100, 600};
            vibrator.vibrate(pattern, 0);
        }
        // Ring time, stored below as the record's afterMillis.
        long afterMillis = System.currentTimeMillis();
        //创建播放器
        player = new MediaPlayer();
        TimerRecord record = timerRepository.findByClockId(timerId);
        TimeUtil.scheduleAlarm(this, "5min ", timerId, record.getMsg());

        record.setAfterMillis(afterMillis);
        timerRepository.update(record);

        // Watchdog: each loop sleeps about one second and counts it, so with show_minute 1
        // (timeoutSeconds 60) the ringing ends by itself after about 60 seconds unless something
        // else sets alarmStopped first.
        Thread th = new Thread(new Runnable() {
            long counts = 0;

            @Override
            public void run() {//开始闹钟
                while (!alarmStopped) {
                    counts++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts one sleep short; the loop keeps going until
                        // alarmStopped is set.
                        e.printStackTrace();
                    }
                    // Exact match: with timeoutSeconds 0 or less, counts (starting at 1) never
                    // equals it and only an outside stop ends the loop.
                    if (counts == timeoutSeconds) {
                        alarmStopped = true;
                    }
                }
                // Always true once the loop exits; the player may already be null if a button or
                // onDestroy released it first.
                if (alarmStopped) {
                    // The buttons and onDestroy stop the player under the same lock.
                    synchronized (ClockActivity.this) {
                        if (player != null) {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                            player.release();
                            player = null;
                        }
                    }
                    if (shakeMode == 1) {//判断是否震动
                        // vibrator is assigned only when shakeMode is 1, so the same test guards
                        // the cancel.
                        vibrator.cancel();
                    }
                    // Finishes from the watchdog thread; onDestroy then repeats the release steps
                    // and finds player already null.
                    finish();
                }
            }
        });
        th.start();
        try {
            // The data source is taken from the file descriptor, so the stream can be closed once
            // it is set; preparation runs asynchronously and the prepared listener starts looping
            // playback.
            FileInputStream fis = new FileInputStream(new File(fileNamePath));
            player.setDataSource(fis.getFD());
            fis.close();
            player.setLooping(true);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
        } catch (IOException e) {
            // A missing or unreadable ringtone file is only logged; vibration and the watchdog
            // still run.
            e.printStackTrace();
        }
    }

    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        // Each resume reported by BaseActivity opens SplashActivity with the resume action.
        openSplash();
    }

    /**
     * 再来一次Splash
     */
    public void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

    @Override
    public synchronized void onClick(View v) {
        // Close and snooze first stop the ringing under the same monitor as the watchdog and
        // onDestroy; the cancel button skips this step and both cases below.
        if (v.getId() == R.id.close_alarm || v.getId() == R.id.alarm_later) {
            // Ends the watchdog loop within about a second; that thread then finds player null,
            // cancels vibration and finishes the activity.
            alarmStopped = true;
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
            if (shakeMode == 1 && vibrator != null) {
                vibrator.cancel();
            }
        }

        switch (v.getId()) {
            //关闭闹钟按钮逻辑，取消该闹钟
            case R.id.close_alarm:
                // Close: state 0 marks the timer idle, continueMillis is zeroed, and the pending
                // alarm for this clock is cancelled.
                TimerRecord record = timerRepository.findByClockId(timerId);
                record.setTimerState(0);
                record.setContinueMillis(0);

                timerRepository.update(record);

                AlarmHelper.cancelAlarm(ClockActivity.this, "com.example.alarm.clock", timerId);

                break;
            //稍后提醒按钮逻辑，设置一个五分钟以后的闹钟，和普通响铃一样
            case R.id.alarm_later:
                // Snooze: schedules another alarm labelled "5min ", then stores state 3 with the
                // current time as afterMillis; onCreate reads state 3 to hide snooze and skip
                // ringing.
                TimeUtil.scheduleAlarm(this, "5min ", timerId, remark);

                long currentMillis = System.currentTimeMillis();

                TimerRecord rec = timerRepository.findByClockId(timerId);
                rec.setTimerState(3);
                rec.setContinueMillis(0);
                rec.setAfterMillis(currentMillis);

                timerRepository.update(rec);

                break;
        }

        // Every click, the cancel button included, ends by returning to MainActivity with a fade.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        ScreenWakeHelper.keepScreenOn(this);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // Created here, but acquired only in onResume and released in onPause.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "timerhelper:SimpleTimer");
        }

        prefs = getSharedPreferences("CountDown", MODE_PRIVATE);

        String sysAlarm = MediaPathUtil.getDefaultRingtonePath(this);
        // With no default ringtone path the screen finishes at once, and the return skips the rest
        // of setup, so playAlarm never runs.
        if (TextUtils.isEmpty(sysAlarm)) {
            Toast.makeText(this, "Get alarm path failed!", Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            alarmFile = new File(sysAlarm);
        }

        TextView timeOut = findViewById(R.id.dialog_title);
        TextView showMsgTv = findViewById(R.id.dialog_message);
        Button offBt = findViewById(R.id.close_alarm);
        Button laterBt = findViewById(R.id.alarm_later);
        Button cancelBt = findViewById(R.id.cancel);

        shakeMode = prefs.getInt("shake", 1);//是否震动
        int timeout = prefs.getInt("show_minute", 1);//时间长度（分钟）
        // Ring length in minutes, default 1, becomes the watchdog's loop count; 3 minutes gives
        // 180.
        timeoutSeconds = timeout * 60;

        timerRepository = new TimerDao(TimerDatabase.getInstance(this));

        offBt.setOnClickListener(this);
        laterBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);

        timerId = getIntent().getIntExtra("id", 0);

        TimerRecord remarkRecord = timerRepository.findByClockId(timerId);

        remark = remarkRecord.getMsg();

        // 状态 3：稍后提醒
        if(remarkRecord.getTimerState() == 3){
            // A record already in state 3 shows the cancel button in place of snooze.
            cancelBt.setVisibility(View.VISIBLE);
            laterBt.setVisibility(View.GONE);
        } else {
            cancelBt.setVisibility(View.GONE);
            laterBt.setVisibility(View.VISIBLE);
        }

        String beginTime = timerRepository.findByClockId(timerId).getBeginTime();
        // Title joins the default message string and the record's begin time with a hyphen.
        timeOut.setText(getString(R.string.default_msg) + "-" + beginTime);

        showMsgTv.setText(remark);

        // A state-3 record gets no ringtone, vibration or watchdog; only the buttons act.
        if (remarkRecord.getTimerState() == 3) {
            return;
        }

        playAlarm(shakeMode, timerId);
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // Stops the watchdog loop and releases the player under the same monitor as the buttons
        // and watchdog; each step tolerates the player or vibrator being absent.
        alarmStopped = true;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        if (shakeMode == 1 && vibrator != null) {
            vibrator.cancel();
        }
        ScreenWakeHelper.releaseScreenOn(this);
    }

    // 防止闹钟锁出现后按返回键直接退出而没取消闹钟的情况
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press event is consumed; repeats from a held key fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the acquire in onResume, so the lock is held only while this screen is in
        // front.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

}
