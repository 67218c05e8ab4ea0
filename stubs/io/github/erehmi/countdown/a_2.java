/*
 * Stand-in for the countdown library (io.github.erehmi.countdown), which no registry serves under
 * these names: counts down per view on android.os.CountDownTimer. The names are kept as the app
 * spells them.
 */
package io.github.erehmi.countdown;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private final Map<View, CountDownTimer> timers = new HashMap<>();

    /** A new instance with no countdowns. */
    public static a_2 a() {
        return new a_2();
    }

    /** The clock that end times are given on. */
    public static long c() {
        return SystemClock.elapsedRealtime();
    }

    /** Starts, or restarts, the countdown of v until endAt on c()'s clock. */
    public void a(final View v, long endAt, long intervalMs, final b_2.b_3 l) {
        a(v);
        CountDownTimer timer = new CountDownTimer(endAt - c(), intervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                l.a(v, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timers.remove(v);
                l.a(v);
            }
        };
        timers.put(v, timer);
        timer.start();
    }

    /** Cancels the countdown of v. */
    public void a(View v) {
        CountDownTimer timer = timers.remove(v);
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Cancels every countdown of this instance. */
    public void b() {
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }
}
