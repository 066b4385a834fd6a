/*
 * Every call fetches the same named private preferences file again and reads or writes one key.
 * Writes use apply, so memory changes at once and the disk write follows in the background.
 */
package util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's saved settings: one preferences file on AppContext.context, read and written by key.
 */
object PreferenceStore {
    private val preferences: SharedPreferences
        get() = AppContext.context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
}
