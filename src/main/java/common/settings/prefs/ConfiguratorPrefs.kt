/*
 * Reads and writes boolean settings in a private SharedPreferences file named configurator. Writes
 * go through apply(), so they are saved asynchronously, and a key that was never set reads as
 * false.
 */
package common.settings.prefs

import android.content.Context

/** The configurator's settings, kept in their own SharedPreferences. */
object ConfiguratorPrefs {
    private fun prefs(context: Context) = context.getSharedPreferences("configurator", Context.MODE_PRIVATE)

    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun getBoolean(context: Context, key: String) = prefs(context).getBoolean(key, false)
}
