// Stand-in for the maker's engine's GCMPreferences: keeps the first-run flag in SharedPreferences.
package engine.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class GCMPreferences {
    private final SharedPreferences prefs;

    public GCMPreferences(Context context) {
        prefs = context.getSharedPreferences("gcm_prefs", Context.MODE_PRIVATE);
    }

    public boolean isFirsttime() {
        return prefs.getBoolean("first_time", true);
    }

    public void setFirstTime(boolean firstTime) {
        prefs.edit().putBoolean("first_time", firstTime).apply();
    }
}
