/*
 * Robolectric tests for SoundActivity, where the alarm sound is chosen and previewed. The tests
 * register a small media provider under the "media" authority and create a file for each of its
 * titles, so the activity's lookups return real paths. The list comes from that provider only
 * after storage permission is granted. Choices are played through the players list and written to
 * the sound_title, alarm_path and ring prefs when the screen is finished.
 */
package com.lordavia.timerhelper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.lordavia.timerhelper.activity.SettingActivity;
import com.lordavia.timerhelper.activity.SoundActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundTest extends AppTestBase {

    /**
     * Used both to grant the permission and to match the permission the screen asks for.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The host's media store: two alarm sounds, each with a title and a file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A title's row id is its index plus one: Birds is 1 and Chime is 2.
         */
        private static final String[] TITLES = {"Birds", "Chime"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns only the columns asked for, in the caller's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only paths containing "internal" return rows; any other query gets an empty cursor.
            for (int id = 1; id <= TITLES.length && uri.getPath().contains("internal"); id++) {
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(id))) {
                    List<Object> row = new ArrayList<>();
                    for (String column : projection) {
                        // _id gets the row id and _data gets the file's path in the app's files
                        // dir. Any other column, such as a title column, gets the title.
                        row.add(column.equals("_id") ? id : column.equals("_data")
                                ? new File(getContext().getFilesDir(), TITLES[id - 1] + ".ogg").getPath()
                                : TITLES[id - 1]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Returning true lets the provider serve queries. The write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void hostSounds() throws Exception {
        defaultAlarmSound();
        for (String title : MediaStoreProvider.TITLES) {
            // Creates the files that the _data column points at, so the saved paths exist.
            new File(app.getFilesDir(), title + ".ogg").createNewFile();
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static List<String> rows(Activity sound) {
        ListView list = sound.findViewById(R.id.ring_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the row labels as strings.
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void chosenSoundIsPreviewedAndSavedOnFinish() throws Exception {
        // With storage permission granted up front, the list loads without a permission prompt.
        shadowOf(app).grantPermissions(STORAGE);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.tv_alarm_sound).performClick();
        ActivityController<SoundActivity> controller = Robolectric.buildActivity(SoundActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SoundActivity sound = controller.get();
        idle(0);
        // The two fixed entries come before the provider's titles, so position 3 is Chime.
        assertEquals(Arrays.asList("No ringtone", "Default ringtone(bell.ogg)", "Birds", "Chime"), rows(sound));
        ListView list = sound.findViewById(R.id.ring_lv);
        list.performItemClick(list.getChildAt(3), 3, 0);
        // Playback starts some time after the click. The loop polls for up to 100 × 10 ms while
        // letting queued work run.
        for (int i = 0; i < 100 && (players.isEmpty() || !players.get(0).isPlaying()); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(players.get(0).isPlaying());
        ImageView check = list.getChildAt(3).findViewById(R.id.select_imagebtn_btn);
        assertEquals(R.drawable.checked, shadowOf(check.getBackground()).getCreatedFromResId());
        // Clicking the row that is playing stops it.
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertFalse(players.get(0).isPlaying());
        list.performItemClick(list.getChildAt(3), 3, 0);
        // Pausing the screen must stop the preview started by the third click.
        controller.pause();
        Thread.sleep(200);
        idle(100);
        assertFalse(players.get(players.size() - 1).isPlaying());
        controller.resume();

        sound.findViewById(R.id.img_finish).performClick();
        // The title is saved with the file's extension, and ring holds the list position chosen,
        // here 3.
        assertEquals("Chime.ogg", prefs.getString("sound_title", null));
        assertEquals(new File(app.getFilesDir(), "Chime.ogg").getPath(), prefs.getString("alarm_path", null));
        assertEquals(3, prefs.getInt("ring", 0));
        assertTrue(sound.isFinishing());
        // A fresh screen finished with nothing chosen leaves the saved sound as it was.
        Robolectric.setupActivity(SoundActivity.class).findViewById(R.id.img_finish).performClick();
        assertEquals("Chime.ogg", prefs.getString("sound_title", null));
        assertEquals(3, prefs.getInt("ring", 0));
    }

    @Test
    public void refusedPermissionLeavesListEmptyUntilGrantedAndCancelSavesNothing() {
        SoundActivity sound = Robolectric.setupActivity(SoundActivity.class);
        assertEquals(STORAGE[0], shadowOf(sound).getLastRequestedPermission().requestedPermissions[0]);
        // 100 is the request code the screen's permission request is answered with. A denial
        // leaves the list empty.
        sound.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(rows(sound).isEmpty());
        // A later grant loads the same four rows.
        sound.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, rows(sound).size());
        sound.findViewById(R.id.img_cancel).performClick();
        assertTrue(sound.isFinishing());
        // Cancel finishes the screen without writing sound_title.
        assertFalse(prefs.contains("sound_title"));
    }

    @Test
    public void morePicksAudioFileAndSavesItOrSaysLookupFailed() {
        shadowOf(app).grantPermissions(STORAGE);
        SoundActivity sound = Robolectric.setupActivity(SoundActivity.class);
        sound.findViewById(R.id.more_sound).performClick();
        Intent pick = shadowOf(sound).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        // Content id 1 resolves through the provider to Birds and its file path.
        shadowOf(sound).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/audio/media/1")));
        assertEquals("Birds", prefs.getString("sound_title", null));
        assertEquals(new File(app.getFilesDir(), "Birds.ogg").getPath(), prefs.getString("alarm_path", null));
        // A ring value of −1 marks a sound picked from a file rather than from the list.
        assertEquals(-1, prefs.getInt("ring", 0));
        assertTrue(sound.isFinishing());

        SoundActivity again = Robolectric.setupActivity(SoundActivity.class);
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/audio/media/9")));
        // Id 9 has no row, so the path lookup fails and a toast says so.
        assertEquals("Get Uri Path failed!", ShadowToast.getTextOfLatestToast());
    }
}
