/*
 * Exposes the app's scanner settings as typed properties backed by the default SharedPreferences.
 * Each getter reads its key with a fixed default, so a value that was never written behaves as
 * that default. Each setter puts the new value through one editor created at construction and
 * commits it at once. Because the editor is shared, a commit also writes anything else already put
 * on it. The key strings in the companion object name the stored entries, so renaming one leaves
 * the old value unreachable.
 */
package com.galrifen.qrscanner.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class AppPreference(private val context: Context) {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Made once and reused by every setter; commit() writes synchronously on the calling thread.
     */
    private val editor: SharedPreferences.Editor = preferences.edit()

    /**
     * Beep, vibrate and history default to true; the other flags default to false.
     */
    var enableBeep: Boolean
        get() = preferences.getBoolean(SETTINGS_KEY_BEEP, true)
        set(flag) {
            editor.putBoolean(SETTINGS_KEY_BEEP, flag)
            editor.commit()
        }

    var enableVibrate: Boolean
        get() = preferences.getBoolean(SETTINGS_KEY_VIBRATE, true)
        set(flag) {
            editor.putBoolean(SETTINGS_KEY_VIBRATE, flag)
            editor.commit()
        }

    var enableClipboard: Boolean
        get() = preferences.getBoolean(SETTINGS_KEY_COPY_TO_CLIPBOARD, false)
        set(flag) {
            editor.putBoolean(SETTINGS_KEY_COPY_TO_CLIPBOARD, flag)
            editor.commit()

        }
    var enableAuto: Boolean
        get() = preferences.getBoolean(SETTINGS_KEY_AUTO_OPEN_WEB, false)
        set(flag) {
            editor.putBoolean(SETTINGS_KEY_AUTO_OPEN_WEB, flag)
            editor.commit()
        }

    var enableBatchScan: Boolean
        get() = preferences.getBoolean(SETTINGS_KEY_BULK_MODE, false)
        set(flag) {
            editor.putBoolean(SETTINGS_KEY_BULK_MODE, flag)
            editor.commit()
        }

    var enableHistory: Boolean
        get() = preferences.getBoolean(SETTINGS_KEY_HISTORY, true)
        set(flag) {
            editor.putBoolean(SETTINGS_KEY_HISTORY, flag)
            editor.commit()
        }

    var enableFlash: Boolean
        get() = preferences.getBoolean(SETTINGS_KEY_FLASHLIGHT, false)
        set(flag) {
            editor.putBoolean(SETTINGS_KEY_FLASHLIGHT, flag)
            editor.commit()
        }

    /**
     * Reads false until a setter stores true.
     */
    var onBoardAccept: Boolean
        get() = preferences.getBoolean(SETTINGS_KEY_ONBOARD, false)
        set(flag) {
            editor.putBoolean(SETTINGS_KEY_ONBOARD, flag)
            editor.commit()
        }

    /**
     * Both Int properties read 0 when never written.
     */
    var onTimeCountry: Int
        get() = preferences.getInt(SETTINGS_KEY_ONTIME_COUNTRY, 0)
        set(value) {
            editor.putInt(SETTINGS_KEY_ONTIME_COUNTRY, value)
            editor.commit()
        }
    var position: Int
        get() = preferences.getInt(KEY_POSITION, 0)
        set(value) {
            editor.putInt(KEY_POSITION, value)
            editor.commit()
        }

    companion object {
        private const val SETTINGS_KEY_BEEP = "beep"
        private const val SETTINGS_KEY_FLASHLIGHT = "flashlight"
        private const val SETTINGS_KEY_HISTORY = "addToHistory"
        private const val SETTINGS_KEY_VIBRATE = "vibrate"
        private const val SETTINGS_KEY_COPY_TO_CLIPBOARD = "copyClipboard"
        private const val SETTINGS_KEY_AUTO_OPEN_WEB = "openAuto"
        /**
         * Batch scanning is stored under the key "duplicate", not under a name matching the
         * property.
         */
        private const val SETTINGS_KEY_BULK_MODE = "duplicate"
        private const val SETTINGS_KEY_ONBOARD = "onBoard"
        private const val SETTINGS_KEY_ONTIME_COUNTRY = "onTimeCount"


        private const val KEY_POSITION = "KEY_POSITION"
    }
}
