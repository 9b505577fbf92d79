// Stand-in for the maker's engine's Utils: network check, share, feedback, more apps and the splash terms line.
package engine.app.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

/**
 * Network state is false when no active network exists; share, feedback and more-apps each start
 * an intent from the given context, and showPrivacyPolicy only toggles the layout's visibility.
 */
public class Utils {
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static CharSequence appName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public void shareUrl(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, appName(context)));
    }

    public void sendFeedback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName(context)));
    }

    public void moreApps(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(appName(context).toString()))));
    }

    public void showPrivacyPolicy(Activity activity, View layout, boolean firstTime) {
        layout.setVisibility(firstTime ? View.VISIBLE : View.GONE);
    }
}
