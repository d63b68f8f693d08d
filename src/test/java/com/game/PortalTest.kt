/*
 * Base class for Robolectric tests that run the app against the local PortalServer. Before each
 * test it routes HTTP through that server as a proxy, resets the server's state and clears the
 * "app" preferences that SpsConstance reads. Helpers start MainActivity, spin the main looper
 * until a condition holds, grant the last requested permission and wait for a given toast.
 */
package com.game

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import com.game.base.BaseApplication
import com.game.box.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import portal.PortalServer

/** Starts the portal stand-in and points the app at it the way the start command does. */
@RunWith(RobolectricTestRunner::class)
abstract class PortalTest {
    @Before
    fun startPortal() {
        // The HTTP proxy system properties send the app's plain HTTP requests to the server on the
        // port that start() returns.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", PortalServer.start().toString())
        PortalServer.reset()
        // commit() is synchronous, so no stored user or setting from an earlier test is still
        // there when the test body runs.
        BaseApplication.application.getSharedPreferences("app", Context.MODE_PRIVATE).edit().clear().commit()
    }

    private val mains = mutableListOf<ActivityController<MainActivity>>()

    /** MainActivity checks for updates 5 s after it starts; it is destroyed after the test, so that popup can't show in a later one. */
    fun startMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup().also { mains += it }

    /**
     * Destroying every started MainActivity stops its delayed work from reaching later tests.
     */
    @After
    fun destroyMains() = mains.forEach { it.destroy() }

    /**
     * Polls for up to 10 s, idling the main looper each round so that posted LiveData values and
     * callbacks can run. When time is up it fails with "timed out". The final idle runs any work
     * posted by the check that passed.
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Answers the activity's last permission request with a single PERMISSION_GRANTED result.
     */
    fun Activity.grantRequestedPermission() = shadowOf(this).lastRequestedPermission.let {
        onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    /**
     * Reads the text of the latest toast's android.R.id.message view and waits until it equals the
     * given text.
     */
    fun toasted(text: String) = waitUntil {
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text
    }
}
