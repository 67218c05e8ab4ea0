/*
 * Shows the settings screen and keeps its choices in the "CountDown" preferences. On creation it
 * reads screen_on, show_minute and shake into the two switches and the minute label, then attaches
 * onCheckedChanged, which writes each toggle back at once. The minute label and the auto_silence
 * row open a MinutePickerDialog, and the index it returns maps to a stored minute count. Two ad
 * slots are filled from named strategies, and both ads are destroyed in onDestroy.
 * MainActivity.activeCount is a static copy of the screen_on value that is set on creation and on
 * every toggle.
 */
package com.lordavia.timerhelper.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.ad.AdFactory;
import com.lordavia.ad.AdStrategyManager;
import com.lordavia.ad.BaseAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.base.BaseActivity;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.timerhelper.R;
import com.lordavia.timerhelper.util.MediaPathUtil;
import com.lordavia.timerhelper.view.MinutePickerDialog;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import java.io.File;

/**
 *  设置页面
 */

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Found in onCreate but filled in onResume, so the sound chosen in SoundActivity shows as soon
	 * as this screen returns.
	 */
	private TextView tv_alarm_sound;
    private TextView autoMinuteView; //自动减少分钟
    /**
     * The same "CountDown" file SoundActivity writes, so the sound_title it saves is read back
     * here.
     */
    private SharedPreferences prefs;
    private LinearLayout mLayout;
	/**
	 * Kept only so onDestroy can destroy it. It stays null when its strategy is missing or hidden.
	 */
	private BaseAd exitAd;
	private BaseAd floatAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		// Runs right after setContentView because it looks up the ad_float container in the
		// inflated layout.
		showFloatAd();
		prefs = getSharedPreferences("CountDown", MODE_PRIVATE);
		mLayout = findViewById(R.id.activity_setting);
		autoMinuteView = findViewById(R.id.show_auto_minute);
		SwitchCompat screen_on = findViewById(R.id.switch_screen_on);
		SwitchCompat shake = findViewById(R.id.switch_shake);

		// Missing keys read as 1, so screen-on, a one-minute step and shake all start on until the
		// user changes them.
		MainActivity.activeCount = prefs.getInt("screen_on", 1);
        int showMinute = prefs.getInt("show_minute", 1);
        int isShake = prefs.getInt("shake", 1); // 默认开启震动

        // 设置自动减少分钟显示
        if(showMinute == 1){ //1分钟
            autoMinuteView.setText(showMinute + getString(R.string.select_show_minute));
        }else { // 显示多分钟
            autoMinuteView.setText(showMinute + getString(R.string.select_show_minutes));
        }

		if (MainActivity.activeCount == 1) {
			screen_on.setChecked(true);
		} else {
			screen_on.setChecked(false);
		}
        if(isShake == 1){
            shake.setChecked(true);
        }else{
            shake.setChecked(false);
        }
		tv_alarm_sound = findViewById(R.id.tv_alarm_sound);

		// The listeners are attached after setChecked, so restoring the saved state does not fire
		// onCheckedChanged and rewrite the preferences.
		screen_on.setOnCheckedChangeListener(this);
		shake.setOnCheckedChangeListener(this);

		LinearLayout layout = findViewById(R.id.layout);
		LinearLayout layout2 = findViewById(R.id.layout2);

		// 判断哪些该显示，哪些该隐藏
		boolean canShowChina = MarketHelper.getInstance().canShowChina();
		boolean hideDeveloper = MarketHelper.getInstance().isHideDeveloper();

		// There are three outcomes. Both flags true shows both rows. canShowChina false hides both
		// rows whatever hideDeveloper is. canShowChina true with hideDeveloper false shows only
		// layout2.
		if (canShowChina && hideDeveloper) {

			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);

		} else if (!canShowChina) {
			layout.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);

		} else if (!hideDeveloper) {
			layout.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
		}

		showExitAd();
	}

	/**
	 * Unlike showExitAd, a missing or hidden strategy leaves the container at the visibility the
	 * layout declares.
	 */
	private void showFloatAd() {
		ViewGroup container = findViewById(R.id.ad_float);
		AdStrategy adStrategy = AdStrategyManager.getInstance().getStrategy("float_button");
		if(adStrategy==null)
			return;
		boolean canShowFloatAd = adStrategy.isShow();
		if (canShowFloatAd) {
			container.setVisibility(View.VISIBLE);
			BaseAd ad = AdFactory.create(adStrategy);
			ad.show(container);
			floatAd = ad;
		}
	}

	/**
	 * 显示退出菜单中的广告
	 */
	private void showExitAd(){
		// A missing or hidden strategy hides the container, so no empty ad area is left on screen.
		ViewGroup container = findViewById(R.id.ad_container);
		AdStrategy adStrategy = AdStrategyManager.getInstance().getStrategy("exit_menu");
		if(adStrategy==null||!adStrategy.isShow()){
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);
		BaseAd ad = AdFactory.create(adStrategy);
		ad.show(container);
		exitAd = ad;
	}

    /**
     * 选择显示自动减少的时间
     */
    private void showMinuteDialog() {
        final MinutePickerDialog dialog = new MinutePickerDialog(this);
        dialog.showAt(mLayout);
        dialog.setOnMinuteSelectedListener(new MinutePickerDialog.OnMinuteSelectedListener() {
            @Override
            public void onMinuteSelected(int which, String minuteString) {
                SharedPreferences.Editor editor = prefs.edit();
                autoMinuteView.setText(minuteString);
                // The label already shows the dialog's string. The index maps 0→1, 1→3, 2→5 and
                // 3→10 minutes. Any other index stores nothing, but the label still changes and
                // the dialog still closes.
                switch (which){
                    case 0:{
                        editor.putInt("show_minute", 1);
                        break;
                    }
                    case 1:{
                        editor.putInt("show_minute", 3);
                        break;
                    }
                    case 2:{
                        editor.putInt("show_minute", 5);
                        break;
                    }
                    case 3:{
                        editor.putInt("show_minute", 10);
                        break;
                    }
                    default:break;
                }
                editor.apply();
                dialog.dismiss();
            }
        });
    }

    // 点击事件
	public void click(View v) {
		// The intent is built for every click but only started for the two sound rows.
		Intent it = new Intent(this, SoundActivity.class);
		switch (v.getId()) {
		
		case R.id.iv_setting_back:
			onBackPressed();
			break;
		case R.id.tv_user_agreement:

			WebViewActivity.openUserAgreement(this, "https://www.appvendor.example/useragreement/", "");
			break;

		case R.id.tv_privacy_policy:
			WebViewActivity.openPrivacyPolicy(this, "https://www.appvendor.example/privacypolicy/", "");
			break;

		case R.id.tv_rate:
			RateHelper.rate(this);
			break;
		case R.id.tv_down_pro:
			MarketHelper.getInstance().openAppInMarket(this,"com.lordavia.pro.timerhelper");
			break;
		case R.id.tv_more_apps:
			MarketHelper.getInstance().openDeveloperApps(this,"M.T Player");
			break;
		// The minute label and the auto_silence row open the same picker.
		case R.id.show_auto_minute:
			showMinuteDialog();
			break;
        case R.id.auto_silence:
            showMinuteDialog();
            break;
		case R.id.tv_alarm_sound:
		case R.id.tv_sound:
			startActivity(it);
			break;

		default:
			break;
		}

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

	/**
	 * Writes each toggle straight to the preferences as 1 for on and 0 for off. The screen_on
	 * switch also sets the static MainActivity.activeCount to the same value. A button with any
	 * other id still commits an empty edit.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		switch (buttonView.getId()) {
		case R.id.switch_screen_on:
			MainActivity.activeCount = isChecked ? 1 : 0;
			if (isChecked) {
				editor.putInt("screen_on", 1);
			} else {
				editor.putInt("screen_on", 0);
			}
			break;
		case R.id.switch_shake:
			if (isChecked) {
				editor.putInt("shake", 1);
			} else {
				editor.putInt("shake", 0);
			}
			break;
		}
		editor.apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label shows the saved sound_title and falls back to the default alarm file's name;
		// both pass through MediaPathUtil.removeExtension. With no default path the label is
		// cleared, even if a title was saved.
		String defaultPath = MediaPathUtil.getDefaultRingtonePath(this);
		if (!TextUtils.isEmpty(defaultPath)) {
			String name = prefs.getString("sound_title", new File(defaultPath).getName());
			name = MediaPathUtil.removeExtension(name);
			tv_alarm_sound.setText(name);
		} else {
			tv_alarm_sound.setText("");
		}
	}

	@Override
    protected void onDestroy() {
		// Either ad may be null when its strategy was missing or hidden; both are destroyed before
		// super.onDestroy.
		if(exitAd!=null){
			exitAd.destroy();
		}
		if(floatAd!=null){
			floatAd.destroy();
		}
        super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
