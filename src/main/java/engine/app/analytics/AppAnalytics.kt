/*
 * Logs Firebase Analytics events from any Context, naming each event with the
 * EngineAnalyticsConstant prefix plus the action.
 */
package engine.app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Passes a null key and label, so both fall back to the action.
 */
fun Context.logGAEvents(string: String?){
    logGAEvents(string,null,null)
}

fun Context.logGAEvents(
    firebaseAnalyticsAction: String?,
    firebaseAnalyticsKey: String?,
    firebaseAnalyticsLabel: String?
) {
    // A null action logs nothing. For action "scan" with no key or label, the event is prefix_scan
    // with the parameter scan="scan".
    if (firebaseAnalyticsAction!=null){
        val firebaseAnalyticsEvent = EngineAnalyticsConstant.fireBasePrefix + "_" + firebaseAnalyticsAction
        var firebaseAnalyticsKey1=firebaseAnalyticsAction
        if (firebaseAnalyticsKey !=null){
             firebaseAnalyticsKey1=firebaseAnalyticsKey
        }
        var firebaseAnalyticsLabel1=firebaseAnalyticsKey1
        if (firebaseAnalyticsLabel !=null){
            firebaseAnalyticsLabel1=firebaseAnalyticsLabel
        }
        var bundle = Bundle()
        bundle.putString(firebaseAnalyticsKey1, firebaseAnalyticsLabel1)
        val firebaseAnalytics=FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent(firebaseAnalyticsEvent, bundle)
    }
}
