package com.talrerel.osmose.android

import com.talrerel.osmose.android.activities.MainActivity
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.maisonsdumonde.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsTheDefaultScreenInItsContainer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.main_container))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is ScreenshotatorFragment)
    }
}
