package com.talrerel.osmose.android

import android.content.Intent
import android.os.Looper
import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.maisonsdumonde.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as its launcher does, on the named screen (null: the default one). */
fun startScreen(name: String?, fullscreen: Boolean = false): ActivityController<MainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra(MainActivity.EXTRA_SCREEN, name)
        .putExtra(MainActivity.EXTRA_FULLSCREEN, fullscreen)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

@Suppress("UNCHECKED_CAST")
fun <T> ActivityController<MainActivity>.screen(): T = get().supportFragmentManager.findFragmentById(R.id.main_container) as T

fun idle() = shadowOf(Looper.getMainLooper()).idle()
