/*
 * Stand-in for the maker's core library (com.lordavia.core), which no registry serves: the base of
 * the app's screens, with hooks for the start of the process and the app's return from the
 * background.
 */
package com.lordavia.core.base;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /** The process's Application; a new one means a new process. */
    private static Application application;
    private static int startedCount;
    private static boolean startedBefore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (application != getApplication()) {
            application = getApplication();
            startedCount = 0;
            startedBefore = false;
            onStartupCheck();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (startedCount++ == 0 && startedBefore) {
            onAppForeground();
            onAppResumed();
        }
        startedBefore = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
    }

    /** Called once a process, from the first screen's onCreate. */
    protected void onStartupCheck() {
    }

    /** Called when the app comes back from the background. */
    protected void onAppForeground() {
    }

    /** Called when the app comes back from the background, after onAppForeground. */
    protected void onAppResumed() {
    }
}
