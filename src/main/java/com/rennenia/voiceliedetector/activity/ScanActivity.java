/*
 * Runs the scan screen: the start button records from the microphone into a live waveform, and
 * stopping leads, sometimes after an interstitial ad, to a randomly chosen verdict. startScan
 * checks the RECORD_AUDIO permission and lazily creates an AudioRecord by probing rates and
 * formats. It then launches RecordingTask, which reads PCM into audioBuffer on a background thread
 * and hands it to WaveformView until the scanning flag clears. The scanning and calculating flags
 * are shared between UI callbacks and that task, and they decide what the button, back and pause
 * do. A receiver registered from onStart to onStop reacts to PopUpActivity's paused dialog, and a
 * denied permission opens that activity's microphone dialog.
 */
package com.rennenia.voiceliedetector.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.config.AnalyticsTracker;
import app.config.AppUtils;

import com.rennenia.applib.activity.BaseActivity2;
import com.rennenia.voiceliedetector.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class ScanActivity extends BaseActivity2 {

    /**
     * Overlay for the calculating and problem dialogs; showResult hides it again.
     */
    private RelativeLayout popupLayout;
    private RelativeLayout popupContent;
    private View loaderView;
    /**
     * Set in startScan and cleared by the button, back or pause; RecordingTask polls it from its
     * background thread, so clearing it ends the task.
     */
    private boolean scanning;
    private TextView resultText;
    private TextView commentText;
    private TextView recordingText;
    private ImageView resultImage;
    private Button startButton;
    private Animation resultAnim;
    private Animation loaderAnim;

    /**
     * Counts verdicts shown by this activity instance and is logged in onStop.
     */
    private long scanCount;

    /**
     * Reset to 1 in initViews and incremented on each stop, so the ad check fires when it reads 3,
     * 6, 9: the third, sixth and ninth stop.
     */
    private int adCounter = 1;
    /**
     * True while the delayed verdict is pending; it blocks both back navigation and the pause
     * dialog in onPause.
     */
    private boolean calculating = false;

    private void goToMain() {
        // Clears soundPending so that onPause and onStop skip stopSound while leaving for
        // MainActivity.
        soundPending = false;
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private void showResult() {
        popupLayout.setVisibility(View.GONE);

        scanCount++;

        // The verdict is chosen at random
        if (Math.random() >= 0.5) {
            resultText.setText(R.string.scan_message_true);
            resultImage.setImageResource(R.drawable.true_bg);
        } else {
            resultText.setText(R.string.scan_message_false);
            resultImage.setImageResource(R.drawable.false_bg);
        }
        resultText.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.VISIBLE);

        resultImage.startAnimation(resultAnim);

        commentText.setVisibility(View.INVISIBLE);
        startButton.setText(R.string.button_scan_start);
    }


    /**
     * Converts screen height to dp and picks a banner height, then converts back to pixels. For
     * example, 1920 px at density 3 is 640 dp, which falls between 400 and 720, so 50 dp gives 150
     * px.
     */
    private int computeAdHeight(){
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int screenHeight = Math.round(dm.heightPixels / dm.density);

        int dp;

        if(screenHeight > 720) {
            dp = 90;
        }else{
            if (screenHeight < 400) {
                dp = 32;
            } else {
                dp = 50;
            }
        }

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, dm));
    }

    @Override
    protected void loadBannerAd() {
        // Any exception here, such as a null advert view, is ignored so that super.loadBannerAd
        // still runs.
        try{
            if(!isPurchased()) {
                findViewById(R.id.advert).getLayoutParams().height = computeAdHeight();
            }
        }catch(Exception e){

        }

        super.loadBannerAd();

    }

    private void initViews() {
        initVisualizer();
        adCounter = 1;
        popupLayout = findViewById(R.id.popup_activity_content);
        popupContent = findViewById(R.id.popup_content);
        startButton = findViewById(R.id.button_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the loader is visible; otherwise one click starts a
                // scan and the next click stops it and heads to the result.
                if (loaderView.getVisibility() != View.VISIBLE) {
                    if (scanning) {
                        scanning = false;
                        showAdThenScan();
                    } else {
                        startScan();
                    }
                }
            }
        });
        resultAnim = AnimationUtils.loadAnimation(ScanActivity.this, R.anim.result_anim);
        // Loads the same animation resource as resultAnim, but as a separate instance so the two
        // can be cancelled and reset independently.
        loaderAnim = AnimationUtils.loadAnimation(ScanActivity.this, R.anim.result_anim);
        resultText = findViewById(R.id.result_result);
        commentText = findViewById(R.id.result_comment);
        recordingText = findViewById(R.id.text_recording);
        resultImage = findViewById(R.id.result_image);
        loaderView = findViewById(R.id.loader_view);
    }

    private void showAdThenScan() {
        // Every third scan tries an interstitial; when it is shown, the result follows once it closes or fails
        if (adCounter == 0 || adCounter % 3 != 0 || isPurchased() || !requestAd(true, new AdListener() {

            @Override
            public void onAdClosed() {

                onAdFailedToLoad(new LoadAdError(-101, "","",null,null));

            }

            @Override
            public void onAdFailedToLoad(final LoadAdError loadAdError) {
                showResult();
            }
        }, 10000)) {
            popupLayout.setVisibility(View.VISIBLE);
            // About 90% of the time a calculating dialog shows for 1000 to 4999 ms before the
            // verdict; for example, random 0.5 gives 3000 ms. The remaining 10% shows a problem
            // dialog instead.
            if (Math.random() > 0.1) {
                calculating = true;
                final long delay = (long) (1000 + (Math.random() * 4000));
                LinearLayout calculatingLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_calculating, null);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResult();
                        calculating = false;
                    }
                }, delay);
                popupContent.removeAllViews();
                popupContent.addView(calculatingLayout);

            } else {
                LinearLayout calcProblemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_calc_problem, null);
                calcProblemLayout.findViewById(R.id.problem_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only hides the overlay, so no verdict is shown and scanCount is not
                        // incremented on this path.
                        popupLayout.setVisibility(View.GONE);
                    }
                });
                popupContent.removeAllViews();
                popupContent.addView(calcProblemLayout);
            }
        }
        // Incremented on every stop, whichever branch ran.
        adCounter++;
    }

    private WaveformView waveformView;
    private AudioRecord audioRecord;
    int SAMPLE_RATES[] = {8000, 11025, 22050, 44100};

    /**
     * Tries each rate in SAMPLE_RATES order, 16-bit before 8-bit and mono before stereo, and
     * returns the first recorder that reaches STATE_INITIALIZED. Recorders that fail are released,
     * and exceptions move the loop on to the next combination. Returns null if no combination
     * works.
     */
    public AudioRecord createAudioRecord() {
        for (int rate : SAMPLE_RATES) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            recorder.release();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }

    private void initVisualizer() {
        RelativeLayout visualizerContainer = findViewById(R.id.visualiser_presentation);
        waveformView = new WaveformView(this);

        waveformView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        visualizerContainer.addView(waveformView);
    }

    /**
     * Draws the latest audio block as a polyline, scaled to the view's height around its vertical
     * middle.
     */
    class WaveformView extends View {
        private float[] points;
        private Paint paint;
        private Rect bounds = new Rect();
        private short samples[];
        /**
         * Never below 1000, so quiet input stays small instead of being stretched to full height.
         */
        private int maxAmplitude;
        private int midY = 0;

        public WaveformView(Context context) {
            super(context);

            initPaint();
        }

        private void initPaint() {
            samples = null;
            paint = new Paint();
            paint.setStrokeWidth(1f);
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(0, 128, 255));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (points == null) {
                return;
            }
            canvas.drawLines(points, paint);
        }

        /**
         * Called from RecordingTask's background thread; it computes the line points there and
         * posts the redraw to the UI thread.
         */
        public void setSamples(short[] input) {

            samples = downsample(input);
            bounds.set(0, 0, getWidth(), getHeight());

            midY = bounds.height() / 2;

            // The scale becomes max(1000, largest absolute sample). For example, with a peak of
            // 4000 and midY 300, a sample of 2000 maps to y = 300 + 2000*300/4000 = 450.
            maxAmplitude = 1000;

            for (short a : samples) {
                if (a > maxAmplitude) {
                    maxAmplitude = a;
                } else if (a < -maxAmplitude) {
                    maxAmplitude = -a;
                }
            }

            // The array is reused unless it is too small; 128 samples need 512 floats, four per
            // segment.
            if (points == null || points.length < samples.length * 4) {
                points = new float[samples.length * 4];
            }

            for (int i = 0; i < samples.length - 1; i++) {
                // Integer arithmetic spreads x evenly, so segment i spans i/(n-1) to (i+1)/(n-1)
                // of the width, with n = 128.
                points[i * 4] = bounds.width() * i / (samples.length - 1);
                points[i * 4 + 1] = midY + ((samples[i] * midY) / maxAmplitude);
                points[i * 4 + 2] = bounds.width() * (i + 1) / (samples.length - 1);
                points[i * 4 + 3] = midY + ((samples[i + 1] * midY) / maxAmplitude);
            }

            // invalidate must run on the UI thread, so it is posted through the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    /**
     * Averages each run of 16 consecutive samples into one, so the first 2048 input values become
     * 128 outputs. The input must hold at least 2048 shorts. For example, a block summing to 1600
     * gives 100, and the cast truncates toward zero.
     */
    public short[] downsample(short[] input) {
        short[] output = new short[128];
        for (int i = 0; i < 128; i++) {  //downsample by 16
            output[i] = 0;
            int sum = 0;
            for (int j = 0; j < 16; j++) {
                sum += input[i * 16 + j];
            }
            output[i] = (short) ((float) sum / (float) 16);
        }
        return output;
    }

    /**
     * 2048 equals 128 × 16, exactly what downsample consumes per read.
     */
    private int bufferSize = 2048;
    private short[] audioBuffer = new short[bufferSize];

    /**
     * Runs only once permission is held. Otherwise the request below is issued, and
     * onRequestPermissionsResult calls startScan again when permission is granted. audioRecord can
     * still be null here; the task then just waits and shows the recording indicator.
     */
    private void startScan() {
        if (checkMicPermission()) {

            if (audioRecord == null) {
                audioRecord = createAudioRecord();
            }
            scanning = true;
            startButton.setText(R.string.button_scan_stop);
            resultText.setVisibility(View.INVISIBLE);
            commentText.setVisibility(View.VISIBLE);

            commentText.setText(R.string.text_notspeak);
            resultImage.setImageResource(R.drawable.true_bg);
            resultAnim.cancel();
            resultAnim.reset();
            resultImage.clearAnimation();
            resultImage.setVisibility(View.INVISIBLE);

            new RecordingTask(this).execute();
        }
    }

    private boolean checkMicPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            // The request code 2345 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2345);
            return false;
        }
        return true;
    }

    @Override
    protected void dismissLoader() {
        if (loaderView != null) {
            loaderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isPurchased() {
        // Counts as purchased when the user is premium or the stored "hms_adblock" flag is set.
        return AppUtils.isPremium(this) || AppUtils.getPreferences(this).getBoolean("hms_adblock", false);
    }

    @Override
    protected void showLoader() {
        if (loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initViews();
        // Listens for the two actions broadcast by PopUpActivity's paused dialog.
        intentFilter = new IntentFilter();
        intentFilter.addAction("paused_exit");
        intentFilter.addAction("paused_resume");
        screenReceiver = new ScreenReceiver();
    }

    /**
     * Static, holding the activity only weakly, so a running scan does not keep a destroyed
     * activity alive; every step re-fetches the activity and checks it for null.
     */
    private static class RecordingTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<ScanActivity> activityRef;

        RecordingTask(ScanActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private ScanActivity getActivity() {
            return activityRef.get();
        }

        @Override
        protected void onPreExecute() {

            if (getActivity() != null) {
                // Starts recording only when scanning and a recorder exists; otherwise it shows
                // the animated recording indicator instead.
                if (getActivity().scanning && getActivity().audioRecord != null) {
                    getActivity().audioRecord.startRecording();
                } else {
                    getActivity().recordingText.setVisibility(View.VISIBLE);
                    getActivity().recordingText.setAnimation(getActivity().loaderAnim);
                    getActivity().loaderAnim.start();
                }
            }
            super.onPreExecute();
        }

        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(Void... voids) {

            // Each blocking read overwrites the shared audioBuffer and then redraws it. Without a
            // recorder, the task polls the flag every 100 ms. Either loop ends once scanning is
            // false or the activity is gone.
            if (getActivity() != null && getActivity().audioRecord != null) {
                while (getActivity() != null && getActivity().scanning) {
                    getActivity().audioRecord.read(getActivity().audioBuffer, 0, getActivity().bufferSize);
                    getActivity().waveformView.setSamples(getActivity().audioBuffer);
                }
            } else {
                while (getActivity() != null && getActivity().scanning) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (getActivity() != null) {
                getActivity().startButton.setText(R.string.button_scan_start);
                getActivity().commentText.setVisibility(View.VISIBLE);
                getActivity().commentText.setText(R.string.text_speak);

                // The recorder is only stopped, not released, so the next scan reuses it; it is
                // released in onPause once the activity is finishing.
                if (getActivity().audioRecord != null) {
                    getActivity().audioRecord.stop();
                } else {
                    getActivity().loaderAnim.cancel();
                    getActivity().loaderAnim.reset();
                    getActivity().recordingText.clearAnimation();
                    getActivity().recordingText.setVisibility(View.INVISIBLE);
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        // While scanning, back stops the scan and opens the paused dialog (type 3); when idle and
        // not calculating, it returns to main; otherwise it is ignored.
        if (loaderView.getVisibility() != View.VISIBLE) {
            if (scanning) {
                scanning = false;
                startActivity(new Intent(this, PopUpActivity.class).putExtra("popupactivitytype", (byte) 3));
            } else if (!calculating) {
                goToMain();
            }
        }
    }


    private IntentFilter intentFilter;
    private ScreenReceiver screenReceiver;

    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // "paused_exit" returns to main and "paused_resume" starts a fresh scan.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("paused_exit")) {
                    goToMain();
                } else if (intent.getAction().equals("paused_resume")) {
                    startScan();
                }
            }

        }
    }

    @Override
    protected void onStop() {
        // Paired with the registration in onStart, so the pause broadcasts are received only
        // between onStart and onStop.
        unregisterReceiver(screenReceiver);
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(this);
        if (analyticsTracker != null)
            analyticsTracker.logEvent("ui_action", "Scanning", "user_scan_count", scanCount);
        super.onStop();
    }

    @Override
    protected void onStart() {
        registerReceiver(screenReceiver, intentFilter);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-scan stops it and opens the paused dialog, whose buttons come back here
        // through ScreenReceiver.
        if (scanning && !calculating) {
            scanning = false;
            startActivity(new Intent(this, PopUpActivity.class).putExtra("popupactivitytype", (byte) 3));
        }
        // The recorder is released only when the activity is finishing, so an ordinary pause keeps
        // it for the next scan.
        if (isFinishing() && audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 2345: {
                // An empty result array, as when the request is interrupted, is treated like a
                // denial and opens the microphone dialog (type 4).
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startScan();
                } else {
                    startActivity(new Intent(this, PopUpActivity.class).putExtra("popupactivitytype", (byte) 4));
                }
                return;
            }
        }
    }

    @Override
    protected AdRequest buildAdRequest() {
        return super.buildAdRequest();
    }

    @Override
    protected AdRequest createInterstitialRequest() {
        return super.createInterstitialRequest();
    }

    @Override
    protected boolean canShowAds() {
        // Always true; ads are still skipped for purchased users through the isPurchased checks.
        return true;
    }
}
