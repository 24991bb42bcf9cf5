package com.rennenia.voiceliedetector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennenia.applib.activity.BaseActivity;
import com.rennenia.voiceliedetector.R;
import com.rennenia.voiceliedetector.callback.MainScreenHandler;
import com.rennenia.voiceliedetector.callback.ScreenHandler;

/**
 * The launcher screen: the library's splash, side menu and banner around a start button that
 * opens the scan.
 */
public class MainActivity extends BaseActivity {

    private ScreenHandler screenHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Banner, billing, promo on back, A4U update, recommendations, splash, splash ad, side
        // menu and premium analytics; runtime features 1|2|4|8 until a config says otherwise.
        initActivity(savedInstanceState, 4069, 1, 15);
        setContentView(R.layout.activity_main);
        screenHandler = new MainScreenHandler();
        screenHandler.attach(this);
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ScanActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        screenHandler.onStart();
    }

    @Override
    protected void onStop() {
        screenHandler.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        screenHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        screenHandler.onBack();
    }

    /**
     * The library's back handling, which the screen handler asks for.
     */
    public void handleBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void handleMenuClick(int position) {
        if (position == 1000) {
            startActivity(new Intent(this, PopUpActivity.class).putExtra("popupactivitytype", (byte) 0));
            closeDrawer();
        } else {
            super.handleMenuClick(position);
        }
    }
}
