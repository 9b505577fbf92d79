/*
 * Shows an exit screen that may embed a rectangle banner ad, with click handlers that hand off to
 * Utils or PromptHander helpers; most of them also close this screen first.
 */
package engine.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.pnd.adshandler.R;

import engine.app.adshandler.AHandler;
import engine.app.adshandler.PromptHander;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

public class ExitAdsActivity extends AppCompatActivity {

    public static boolean isThinkCodersBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);
        LinearLayout llThinkCodersAds = findViewById(R.id.exit_ads_layout);
        LinearLayout ll_thinkcoders = findViewById(R.id.exit_ads);

        // The null check runs first so equals is never called on null; any value other than
        // exactly "true" hides the ad area.
        if (Slave.EXIT_SHOW_NATIVE_AD_ON_EXIT_PROMPT!=null && Slave.EXIT_SHOW_NATIVE_AD_ON_EXIT_PROMPT.equals("true")) {
            // Purchasers and offline devices get GONE, leaving no empty ad space.
            if (!Slave.hasPurchased(this) && Utils.isNetworkConnected(this)) {
                llThinkCodersAds.setVisibility(View.VISIBLE);
                // The banner goes into the inner layout, while the outer one controls visibility.
                ll_thinkcoders.addView(AHandler.getInstance().getBannerRectangle(this));
            } else {
                llThinkCodersAds.setVisibility(View.GONE);
            }
        } else {
            llThinkCodersAds.setVisibility(View.GONE);
        }
    }

    public void sendFeedbackExit(View view) {
        // Finishing first means returning from the feedback flow does not reopen this prompt.
        finish();
        Utils mUtility = new Utils();
        mUtility.sendFeedback(ExitAdsActivity.this);
    }

    public void shareAppExit(View view) {
        finish();
        Utils mUtility = new Utils();
        mUtility.shareUrl(ExitAdsActivity.this);
    }

    public void rateUSExit(View view) {
        // Unlike the other actions, this one leaves the exit screen open.
        PromptHander promptHander = new PromptHander();
        promptHander.rateUsDialog(true, ExitAdsActivity.this);
    }

    public void moreAppsExit(View view) {
        finish();
        Utils mUtility = new Utils();
        mUtility.moreApps(ExitAdsActivity.this);
    }

    public void appExitExit(View view) {
        // Closes this activity and those below it in the task with the same affinity, unlike
        // closeExitPromptExit, which closes only this screen.
        finishAffinity();
    }

    public void closeExitPromptExit(View view) {
        finish();
    }

}
