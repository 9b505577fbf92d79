// Stand-in for the maker's ad engine's AHandler: shows no ads; opens the plan list and the exit prompt.
package engine.app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Space;

import engine.app.inapp.BillingListActivity;
import engine.app.listener.OnCacheFullAdLoaded;
import engine.app.ui.ExitAdsActivity;

/**
 * Each view getter returns an empty Space; the full-ad, launch, exit and splash calls do nothing,
 * so the splash listener is never called, and the exit prompt ignores cls, key and value.
 */
public class AHandler {
    private static final AHandler instance = new AHandler();

    public static AHandler getInstance() {
        return instance;
    }

    public View getBannerHeader(Activity activity) {
        return new Space(activity);
    }

    public View getNativeMedium(Activity activity) {
        return new Space(activity);
    }

    public View getBannerRectangle(Activity activity) {
        return new Space(activity);
    }

    public void showFullAds(Activity activity, boolean isForce) {
    }

    public void v2CallonAppLaunch(Activity activity) {
    }

    public void v2ManageAppExit(Activity activity) {
    }

    public void v2CallOnSplash(Activity activity, OnCacheFullAdLoaded listener) {
    }

    public void showRemoveAdsPrompt(Context context) {
        context.startActivity(new Intent(context, BillingListActivity.class));
    }

    public void showAboutUs(Activity activity) throws PackageManager.NameNotFoundException {
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void v2CallOnExitPrompt(Activity activity, Class<?> cls, String key, String value) {
        activity.startActivity(new Intent(activity, ExitAdsActivity.class));
    }
}
