/*
 * Shows one of several small dialogs inside a shared content layout, chosen by the byte extra
 * "popupactivitytype" read in onCreate. Type 0, which is also the default, shows an analytics
 * on/off toggle. Type 3 shows a paused dialog whose buttons broadcast "paused_resume" or
 * "paused_exit" and close the activity. Type 4 reuses the paused layout to explain a denied
 * microphone permission and can open the app's system settings. Any other value leaves the content
 * area empty.
 */
package com.rennenia.voiceliedetector.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;

import app.config.AppUtils;

import com.rennenia.voiceliedetector.R;

public class PopUpActivity extends Activity {
    /**
     * Assigned in onCreate before showPopupByType, so every show method can append its inflated
     * layout here.
     */
    RelativeLayout contentLayout;

    /**
     * Set once from the launching intent; read both to pick the dialog and in onBackPressed.
     */
    private byte popupType;

    private void showPausedPopup() {
        LinearLayout pausedLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_paused, null);
        pausedLayout.findViewById(R.id.alert_paused_resume_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ScanActivity's ScreenReceiver maps this action to startScan, resuming the scan.
                sendBroadcast(new Intent("paused_resume"));
                finish();
            }
        });
        pausedLayout.findViewById(R.id.alert_paused_exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ScanActivity's ScreenReceiver maps this action to goToMain.
                sendBroadcast(new Intent("paused_exit"));
                finish();
            }
        });
        contentLayout.addView(pausedLayout);
    }

    private void showMicDeniedPopup() {
        // Reuses the paused layout and relabels its message and both buttons, so the two dialogs
        // share view ids.
        LinearLayout denyLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_paused, null);
        TextView messageView = denyLayout.findViewById(R.id.alert_paused_message);
        messageView.setText(R.string.mic_request);

        // The paused layout's resume button becomes the open-settings button here.
        Button settingsButton = denyLayout.findViewById(R.id.alert_paused_resume_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's system settings so the microphone permission can be granted there
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.fromParts("package", PopUpActivity.this.getPackageName(), null));
                startActivity(intent);
                finish();
            }

        });
        settingsButton.setText(R.string.mic_request_settings);

        // The paused layout's exit button becomes a plain cancel that only closes the dialog.
        Button cancelButton = denyLayout.findViewById(R.id.alert_paused_exit_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setText(R.string.mic_request_cancel);
        contentLayout.addView(denyLayout);
    }

    private void showPopupByType() {
        // Values other than 0, 3 and 4 match no case and show nothing.
        switch (popupType) {
            case 0:
                showSettingsPopup();
                break;
            case 3:
                showPausedPopup();
                break;
            case 4:
                showMicDeniedPopup();
                break;
        }
    }

    private void showSettingsPopup() {
        LinearLayout settingsLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_settings, null);
        AppCompatTextView titleView = settingsLayout.findViewById(R.id.analytics_title);
        AppCompatTextView descView = settingsLayout.findViewById(R.id.analytics_description);

        titleView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        descView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        ToggleButton toggleButton = settingsLayout.findViewById(R.id.analitics_toggle);
        // Starts from the stored analytics setting, using true as the default when nothing is
        // stored.
        toggleButton.setChecked(AppUtils.isAnalyticsEnabled(this, true));
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle change is saved at once; the settings dialog has no button that
                // closes it.
                AppUtils.setAnalyticsEnabled(PopUpActivity.this, isChecked);
            }
        });
        contentLayout.addView(settingsLayout);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed only for type 2, a type that showPopupByType never renders.
        if (popupType != 2) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_popup);
        super.onCreate(savedInstanceState);
        contentLayout = findViewById(R.id.popup_activity_content);

        Intent intent = getIntent();
        // A missing extra defaults to 0, which shows the analytics settings dialog.
        popupType = intent.getByteExtra("popupactivitytype", (byte) 0);
        showPopupByType();
    }

}
