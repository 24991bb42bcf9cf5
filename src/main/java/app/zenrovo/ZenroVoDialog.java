/*
 * Shows one promoted app's icon and a close button in a full-screen, transparent dialog. The icon
 * fades in, and both views are made visible once the fade ends. Tapping the icon opens the app's
 * link, records a click, starts install verification for its package and closes the dialog. A
 * display event is logged as soon as the dialog is constructed, before it is shown.
 */
package app.zenrovo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.config.AnalyticsTracker;

import app.lib.core.R;

import com.rennenia.applib.a4u.A4UInstallVerifier;

/**
 * Dialog for showing FrontApps4You configuration. It manages fade-in
 * animation.
 *
 */
public class ZenroVoDialog extends Dialog {
    ZenroVoAd ad;
    View closeButton;
    ImageView adImage;
    AnalyticsTracker analytics;
    Handler handler;

    public ZenroVoDialog(Context context, ZenroVoAd ad) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // A fully transparent background, so only the layout's own content is drawn over the
        // screen.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.applib_dialog_frontapps4u);
        this.ad = ad;

        analytics = AnalyticsTracker.getInstance(getContext());

        closeButton = findViewById(R.id.applib_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adImage = findViewById(R.id.applib_fa4u_ad_image);
        // A null icon simply leaves the image empty.
        adImage.setImageBitmap(ad.getIcon());

        adImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the ad's url through whichever app handles ACTION_VIEW for it, then logs
                // the click and checks the install before closing.
                Intent market = new Intent(Intent.ACTION_VIEW);
                market.setData(Uri.parse(ZenroVoDialog.this.ad.getUrl()));
                getContext().startActivity(market);
                analytics.logEvent("FrontApps4You", "click_app", "" + ZenroVoDialog.this.ad.getPackageName(), 1L);
                A4UInstallVerifier.verifyInstall(getContext(), ZenroVoDialog.this.ad.getPackageName(), "METHOD_FA4U");
                dismiss();
            }
        });
        // Fades the icon from invisible to opaque over 600 ms; fillAfter keeps the final opacity
        // after the animation ends.
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(600);
        alpha.setFillAfter(true);
        // Created on the constructing thread, so posted runnables run on that thread's looper.
        handler = new Handler();
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The visibility change is posted rather than applied directly inside the
                // animation callback.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        closeButton.setVisibility(View.VISIBLE);
                        adImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        adImage.startAnimation(alpha);

        // Counted at construction, so a dialog that is built but never shown still records a
        // display.
        analytics.logEvent("FrontApps4You", "display", "" + ad.getPackageName(), 1L);
    }
}
