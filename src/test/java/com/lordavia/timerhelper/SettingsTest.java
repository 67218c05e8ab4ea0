/*
 * Robolectric tests for SettingActivity, reached the way a user reaches it: the settings button on
 * the main screen. They check that switches and the silence-minutes popup write prefs and update
 * their labels, that the saved sound title is shown, and that each link starts the expected page
 * or store intent. openSettings first takes the splash start, so the next started activity is the
 * settings screen.
 */
package com.lordavia.timerhelper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lordavia.timerhelper.activity.MainActivity;
import com.lordavia.timerhelper.activity.SettingActivity;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private SettingActivity openSettings() throws Exception {
        MainActivity main = launch();
        // Takes the splash start, which would otherwise be mistaken for the settings intent.
        nextActivity();
        main.findViewById(R.id.setting).performClick();
        // Builds the settings screen from the intent the main screen actually started.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void switchesAndSilenceMinutesAreSavedAndSoundNameShown() throws Exception {
        defaultAlarmSound();
        prefs.edit().putString("sound_title", "Birds.mp3").apply();
        SettingActivity settings = openSettings();
        // The saved title "Birds.mp3" shows without its extension.
        assertEquals("Birds", text(settings, R.id.tv_alarm_sound));
        assertEquals("1 minute", text(settings, R.id.show_auto_minute));
        assertEquals(1, MainActivity.activeCount);
        settings.findViewById(R.id.switch_screen_on).performClick();
        settings.findViewById(R.id.switch_shake).performClick();
        // Both switches default to 1, and one click writes 0.
        assertEquals(0, prefs.getInt("screen_on", 1));
        assertEquals(0, prefs.getInt("shake", 1));

        int[] minutes = {1, 3, 5, 10};
        String[] labels = {"1 minute", "3 minutes", "5 minutes", "10 minutes"};
        for (int i = 0; i < minutes.length; i++) {
            // Clicks alternate between the label and the auto_silence row; both open the same
            // popup and write the same show_minute pref.
            settings.findViewById(i % 2 == 0 ? R.id.show_auto_minute : R.id.auto_silence).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            ListView choices = (ListView) popup.getContentView();
            // Choosing item i stores minutes[i], closes the popup and shows the singular or plural
            // label.
            choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
            assertFalse(popup.isShowing());
            assertEquals(minutes[i], prefs.getInt("show_minute", 0));
            assertEquals(labels[i], text(settings, R.id.show_auto_minute));
        }
    }

    @Test
    public void linksOpenWebAndStorePagesAndBackCloses() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_user_agreement).performClick();
        // The user agreement page is a WebViewActivity whose WebView is the content view's first
        // child.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.appvendor.example/useragreement/", shadowOf(web).getLastLoadedUrl());
        settings.findViewById(R.id.tv_privacy_policy).performClick();
        // The privacy policy page gets its address as the intent's url extra.
        assertEquals("https://www.appvendor.example/privacypolicy/", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout2).getVisibility());
        int[] links = {R.id.tv_rate, R.id.tv_down_pro, R.id.tv_more_apps};
        String[] pages = {"market://details?id=com.lordavia.timerhelper", "market://details?id=com.lordavia.pro.timerhelper",
                "market://search?q=pub:M.T%20Player"};
        // The rate, pro-version and more-apps rows each start an ACTION_VIEW intent carrying the
        // matching store URI.
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(pages[i], store.getDataString());
        }
        settings.findViewById(R.id.iv_setting_back).performClick();
        // The back arrow finishes the settings screen.
        assertTrue(settings.isFinishing());
    }
}
