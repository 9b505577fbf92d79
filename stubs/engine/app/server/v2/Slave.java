// Stand-in for the maker's engine's Slave: purchase flags (all false unless a test sets one) and server flags.
package engine.app.server.v2;

import android.content.Context;

public class Slave {
    public static boolean IS_WEEKLY, IS_MONTHLY, IS_QUARTERLY, IS_HALFYEARLY, IS_YEARLY, IS_PRO;
    public static String EXIT_SHOW_NATIVE_AD_ON_EXIT_PROMPT;

    public static boolean hasPurchased(Context context) {
        return IS_WEEKLY || IS_MONTHLY || IS_QUARTERLY || IS_HALFYEARLY || IS_YEARLY || IS_PRO;
    }
}
