/*
 * Binds each notification setting to one control and writes it through AppManager on every change,
 * so there is no save step and leaving loses nothing. The switches and the vibration group are set
 * from the stored values before their listeners are attached, so showing the stored values does
 * not write them back. The tone row opens an overlay list with a new RingtoneAdapter. The adapter
 * calls closeNotificationSoundChooser with the chosen name, while the close button and Back close
 * the overlay with the name AppManager already holds.
 */
package com.obvalin;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvalin.adapter.RingtoneAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Keys;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * Notification settings, the ones MyFirebaseMessagingService reads: notifications on or off,
 * repeating the sound until the notification is handled, the tone (chosen from the device's
 * tones through RingtoneAdapter) and the vibration level (0: one long vibration, 1: the system's
 * pattern). Each change is saved at once.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, RingtoneAdapter.RingtoneSelected {

    /**
     * Click targets are kept as constant fields for the switch in onClick.
     */
    private final int iBack = R.id.rlBack, iTone = R.id.llNotificationTone, iCloseToneChooser = R.id.rlCloseToneChooser;
    private TextView tvNotificationTone;
    private View llToneChooser;
    private RecyclerView rvRingtones;

    @Override
    protected void init(int layoutResourceId) {
        super.init(R.layout.activity_settings);
        final AppManager appManager = getAppManager();
        SwitchCompat swNotifications = findViewById(R.id.swNotifications);
        swNotifications.setChecked(appManager.getSetting(this, Keys.Setting.NOTIFICATIONS));
        swNotifications.setOnCheckedChangeListener((button, isChecked) ->
                appManager.saveSetting(this, Keys.Setting.NOTIFICATIONS, isChecked));
        SwitchCompat swRepeat = findViewById(R.id.swRepeatNotifications);
        swRepeat.setChecked(appManager.getSetting(this, Keys.Setting.REPEAT_NOTIFICATIONS));
        swRepeat.setOnCheckedChangeListener((button, isChecked) ->
                appManager.saveSetting(this, Keys.Setting.REPEAT_NOTIFICATIONS, isChecked));
        RadioGroup rgVibration = findViewById(R.id.rgVibration);
        // Any stored level other than 0 shows as the system pattern, matching the 0 or 1 written
        // below.
        rgVibration.check(appManager.getNotificationVibration(this) == 0 ? R.id.rbVibrationLong : R.id.rbVibrationDefault);
        rgVibration.setOnCheckedChangeListener((group, checkedId) ->
                appManager.setNotificationVibration(this, checkedId == R.id.rbVibrationLong ? 0 : 1));
        tvNotificationTone = findViewById(R.id.tvNotificationTone);
        tvNotificationTone.setText(appManager.getNotificationToneName(this));
        llToneChooser = findViewById(R.id.llToneChooser);
        rvRingtones = findViewById(R.id.rvRingtones);
        rvRingtones.setLayoutManager(new LinearLayoutManager(this));
        Utils.setOnClickListener(this, findViewById(iBack), findViewById(iTone), findViewById(iCloseToneChooser));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iBack:
                Transition.exit(this);
                break;
            case iTone:
                getAppManager().logFirebaseEvent("setting_notifications_tone");
                // A new adapter is set each time the chooser opens, rather than once in init.
                rvRingtones.setAdapter(new RingtoneAdapter(this));
                llToneChooser.setVisibility(View.VISIBLE);
                break;
            case iCloseToneChooser:
                // Closing without a choice shows the stored tone name, which has not changed.
                closeNotificationSoundChooser(getAppManager().getNotificationToneName(this));
                break;
        }
    }

    /**
     * Closes the tone chooser, showing the tone now saved.
     */
    @Override
    public void closeNotificationSoundChooser(String toneName) {
        tvNotificationTone.setText(toneName);
        llToneChooser.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open chooser; only a second Back leaves the screen.
        if (llToneChooser.getVisibility() == View.VISIBLE) {
            closeNotificationSoundChooser(getAppManager().getNotificationToneName(this));
        } else {
            Transition.exit(this);
        }
    }
}
