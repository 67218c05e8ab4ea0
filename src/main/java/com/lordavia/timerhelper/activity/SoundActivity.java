/*
 * Lists alarm sounds so the user can preview and pick one, and saves the pick to the shared
 * "CountDown" preferences. Row 0 is silence, row 1 is the system default alarm, and rows from 2
 * onward follow the RingtoneManager alarm cursor, so a row maps to cursor index position - 2.
 * Tapping a row checks it, resolves its file and plays it through the single player field, and
 * tapping the playing row again stops it. The finish button saves sound_title, alarm_path and
 * ring, while a file picked through the more button is saved directly with ring -1. The list fills
 * only once storage read permission is granted, either at once or in onRequestPermissionsResult.
 */
package com.lordavia.timerhelper.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lordavia.core.base.BaseActivity;
import com.lordavia.timerhelper.R;
import com.lordavia.timerhelper.adapter.SoundAdapter;
import com.lordavia.timerhelper.util.MediaPathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *  选择闹铃的界面
 */
public class SoundActivity extends BaseActivity {

	private RingtoneManager ringtoneManager;
	/**
	 * The adapter holds this same list, so loadRingtones adds to it and then only has to notify
	 * the adapter.
	 */
	private List<String> soundTitles;

	/**
	 * Every path that stops or replaces the player releases it and sets this field to null, so at
	 * most one player is alive.
	 */
	private MediaPlayer player;
	private ListView listView;
	private SoundAdapter adapter;
	private SoundHandler handler;
	private SharedPreferences prefs;

	private File selectedFile;   // 当前选中的文件

	private ImageView moreButton;
	private ImageView finishButton;
	private ImageView cancelButton;

	// 正在播放的条目位置，-1为没有播放
	private int playingPosition = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound);

		prefs = getSharedPreferences("CountDown", MODE_PRIVATE);
		handler = new SoundHandler(this);
		init();

		listView = findViewById(R.id.ring_lv);
		soundTitles = new ArrayList<>();
		ringtoneManager = new RingtoneManager(this);
		// The saved ring value, or 1 when it is absent, is handed to the adapter.
		adapter = new SoundAdapter(this, soundTitles, prefs.getInt("ring", 1));
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(itemClickListener);


		cancelButton = findViewById(R.id.img_cancel);
		cancelButton.setOnClickListener(clickListener);
		finishButton = findViewById(R.id.img_finish);
		finishButton.setOnClickListener(clickListener);
		moreButton = findViewById(R.id.more_sound);
		moreButton.setOnClickListener(clickListener);

		// When permission is missing this only asks for it, and the list stays empty until
		// onRequestPermissionsResult loads it.
		if(requestStoragePermission(REQUEST_CODE_FOR_PERMISSION_STORAGE)) {
			loadRingtones();
		}
	}

	private void init() {
	}
	//为MediaPlayer添加监听事件
	public void setCompletionListener(final ImageView imageView){
		if(player != null){
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp){
					// Natural end of playback clears the playing row and redraws the list, so no
					// row still shows as playing.
					playingPosition = -1;
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	// 定义监听器
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final ImageView imageView = view.findViewById(R.id.row_icon);
			SoundAdapter.SoundViewHolder holder = new SoundAdapter.SoundViewHolder(parent);
			holder.checkBox.setClickable(false);
			// Clearing the map and then putting one entry keeps at most one row checked in the
			// adapter.
			adapter.checkedPositions.clear();
			adapter.checkedPositions.put(position, true);
			adapter.notifyDataSetChanged();

			RingtoneManager manager = new RingtoneManager(SoundActivity.this);
			Uri uri = null;
			if (position == 0) {//显示无铃声
				// A player still preparing is released too, so it cannot start later, and no row
				// stays marked as playing.
				if(player != null){
					if(player.isPlaying()){
						player.stop();
					}
					player.release();
					player = null;
				}
				playingPosition = -1;
			}else if (position == 1) { //选中默认铃声
				// Row 1 uses the system's current alarm setting rather than a cursor entry.
				uri = RingtoneManager.getActualDefaultRingtoneUri(SoundActivity.this, RingtoneManager.TYPE_ALARM);
			} else { //其他铃声
				try {
					// A fresh manager is queried on each tap. getCursor must run before
					// getRingtoneUri, and any failure leaves uri null. For example, row 2 maps to
					// cursor index 0.
					manager.setType(RingtoneManager.TYPE_ALARM);
					manager.getCursor();
					uri = manager.getRingtoneUri(position - 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//根据不同的URI获取不同的路径
			if(uri == null) {
				// A null uri comes from row 0 or from a failed lookup, and leaves nothing to play
				// or save. So does a uri whose file path cannot be found.
				selectedFile = null;
			}  else {
				String path = MediaPathUtil.getDataPathFromUri(SoundActivity.this, uri);
				if(!TextUtils.isEmpty(path)) {
					selectedFile = new File(path);
				} else {
					selectedFile = null;
				}
			}

			selectedView = view;

			//再次单击正在播放的条目时停止播放
			if(playingPosition == position){
				if(player != null){
					player.stop();
					player.release();
					player = null;
				}
				playingPosition = -1;
				adapter.notifyDataSetChanged();
				return;
			}

			if(selectedFile == null){
				return;
			}
			// The player is built here on the main thread, where every other use of it runs, so no
			// two threads stop, release or replace it at once, and onPause releases what a tap
			// started. prepareAsync returns at once and playback starts in onPrepared.
			// playingPosition is set before preparation finishes.
			new Runnable() {
				public void run() {
					if (player != null) {
						player.stop();
						player.release();
						player = null;
					}

					player = new MediaPlayer();
					playingPosition = position;
					try {
						// Closing the stream right after setDataSource is allowed, since
						// MediaPlayer does not need the descriptor after that call returns.
						FileInputStream fis = new FileInputStream(selectedFile);

						// 音源   数据  数据文件描述符
						player.setDataSource(fis.getFD());
						fis.close();
						player.prepareAsync();

						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){//异步准备好后播放
							public void onPrepared(MediaPlayer mp) {
								player.start();
								// Attaches the completion listener to the player that has just
								// started.
								SoundActivity.this.runOnUiThread(new Runnable () {
									public void run () {
										setCompletionListener(imageView);
									}
								});
							}
						});
					} catch (IOException e) {
						// The IOException is passed through the handler as what = 1, which shows
						// the toast.
						Message msg = Message.obtain();
						msg.what = 1;
						handler.sendMessage(msg);
						e.printStackTrace();
					}

				}

			}.run();
		}

	};

	//点击事件监听器
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.img_cancel:
					// Cancel stops any preview and leaves without writing anything.
					if(player != null) {
						player.stop();
						player.release();
						player = null;
					}
					onBackPressed();
					break;
				case R.id.img_finish:
					if(player != null) {
						player.stop();
						player.release();
						player = null;
					}

					SharedPreferences.Editor editor = prefs.edit();
					// With no row checked, the saved choice is kept. With no file selected, the
					// "silent" title and an empty path are saved. "ring" is the checked row.
					if (listView.getCheckedItemPosition() != ListView.INVALID_POSITION) {
						editor.putString("sound_title", (selectedFile==null)?getString(R.string.silent):selectedFile.getName());
						editor.putString("alarm_path", (selectedFile==null)?"":selectedFile.getPath());
						// An empty adapter saves 0. Otherwise the checked row is saved; for
						// example, 3 is the second ringtone in the cursor.
						editor.putInt("ring", (adapter.getCount() == 0) ? 0 : listView.getCheckedItemPosition());
					}
					editor.apply();

					onBackPressed();
					break;
				case R.id.more_sound:
					intent = new Intent();
					intent.setType("audio/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// Request code 1 is the one matched in onActivityResult.
					startActivityForResult(intent, 1);
					break;
				default:
					break;
			}
		}
	};

	private static final int REQUEST_CODE_FOR_PERMISSION_STORAGE = 100;
	/**
	 * Returns true only when loading can start now. A false return means the request dialog was
	 * shown and loading is left to the callback.
	 */
	protected boolean requestStoragePermission(int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Log.v("SoundActivity","Permission is granted");
				return true;
			} else {
				Log.v("SoundActivity","Permission is revoked");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
				return false;
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			Log.v("SoundActivity","Permission is granted");
			return true;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_FOR_PERMISSION_STORAGE:
				// The break sits inside the grant branch, so a denial falls through to default,
				// which also just breaks. Either way, nothing is loaded on denial.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//resume tasks needing this permission
					loadRingtones();
					break;
				}
			default:
				break;
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed activity alive. Messages
	 * that arrive after it is collected are dropped.
	 */
	private static class SoundHandler extends Handler {
		private WeakReference<SoundActivity> mWeakReference;

		SoundHandler(SoundActivity activity) {
			mWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mWeakReference == null || mWeakReference.get() == null) {
				return;
			}

			SoundActivity activity = mWeakReference.get();
			switch (msg.what) {
				case 1:
					Toast.makeText(activity, R.string.play_error, Toast.LENGTH_SHORT).show();
					break;
			}

		}
	}

	private View selectedView;
	//处理选择音频文件的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked file's path is saved with ring -1, which matches no list row. If no path can be
		// resolved, a toast shows and nothing is saved. The screen closes in both cases.
		if(resultCode == RESULT_OK && requestCode == 1) {
			Uri uri = data.getData();
			String title = MediaPathUtil.getTitleFromUri(SoundActivity.this, uri);
			String dataPath = MediaPathUtil.getDataPathFromUri(SoundActivity.this, uri);
			if(!TextUtils.isEmpty(dataPath)) {
				File file = new File(dataPath);
				String path = file.getPath();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("sound_title", title);
				editor.putString("alarm_path", path);
				editor.putInt("ring", -1);
				editor.apply();
			}  else {
				Toast.makeText(this, "Get Uri Path failed!", Toast.LENGTH_LONG).show();
			}

			onBackPressed();
		}
	}

	public void loadRingtones(){
		// Row 0 is always added. With no default alarm path the list keeps that single row, and
		// the adapter is not notified.
		soundTitles.add(getString(R.string.no_ringtone));
		String defaultPath = MediaPathUtil.getDefaultRingtonePath(this);
		if(TextUtils.isEmpty(defaultPath)) {
			return;
		}
		soundTitles.add(getString(R.string.default_ringtone)+"("+(new File(defaultPath)).getName()+")");
		ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
		Cursor cursor = ringtoneManager.getCursor();
		// get all Ringtone data
		if (cursor.moveToFirst()) {
			do {
				// Column 1 of a RingtoneManager cursor holds the title.
				soundTitles.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}

		// 通知数据源有改变
		adapter.notifyDataSetChanged();
	}

	public void openSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");// 标记为回到应用时打开启动页
		startActivity(intent);
	}

	@Override
	protected void onAppForeground() {
		super.onAppForeground();
		// Each return to the foreground while this screen is shown opens the splash screen.
		openSplash();
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops any preview, including one still preparing, and clears the
		// playing mark so the list redraws without it.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			playingPosition = -1;
			adapter.notifyDataSetChanged();
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
