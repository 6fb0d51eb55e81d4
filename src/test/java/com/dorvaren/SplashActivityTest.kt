/*
 * Runs SplashActivity's start paths under Robolectric. The online path shows a native ad and hands
 * off to MainActivity after a delay. The offline path shows a dialog, makes a round trip to Wi-Fi
 * settings and counts down retries. The upgrade dialog is tested on its own. Going offline is done
 * by setting the shadow ConnectivityManager's active network to null, and idleFor moves the clock
 * so that each delayed step can be checked at an exact time. Dialogs are read as the latest
 * MaterialDialog and driven through their action buttons.
 */
package com.dorvaren

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.common.view.CTextView
import com.dorvaren.utils.Constant
import com.dorvaren.utils.Utils
import com.facebook.ads.AdChoicesView
import com.facebook.ads.NativeAdBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubapi.StubApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private lateinit var server: StubApiServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the service from the application again.
     */
    private val cm get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before fun setUp() { server = Host.start() }
    @After fun tearDown() = server.stop()

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The cast fails if the latest dialog is not a MaterialDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    private fun click(action: DialogAction) = dialog().getActionButton(action).performClick()
    private fun msg(a: Activity) = a.findViewById<CTextView>(R.id.splashMsg).text.toString()
    /**
     * Fills the "retrying" string with the count. For example, retrying(30) is the first message
     * of the countdown.
     */
    private fun retrying(n: Int) = app.getString(R.string.retrying).format("$n")

    // Offline start, Enable pressed and back from Wi-Fi settings: polling has begun.
    private fun offlineReturned(): SplashActivity {
        // The active network is cleared before the splash is built, so the activity's connectivity
        // check fails from the start.
        shadowOf(cm).setActiveNetworkInfo(null)
        val s = splash()
        Host.idle()
        assertEquals(app.getString(R.string.connection_title), dialog().titleView.text.toString())
        click(DialogAction.POSITIVE)
        // Enable starts Wi-Fi settings for a result, using REQ_CODE_SETTING as the request code.
        val settings = shadowOf(s).nextStartedActivityForResult
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.action)
        assertEquals(Constant.REQ_CODE_SETTING, settings.requestCode)
        assertEquals(settings.intent, shadowOf(s).nextStartedActivity)
        // Returning RESULT_CANCELED stands for coming back from settings while still offline. That
        // starts the countdown polling.
        shadowOf(s).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        Host.idle()
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.splashMsg).visibility)
        assertEquals(retrying(30), msg(s))
        return s
    }

    // The launch counter: each start adds one; ad, device id log, MainActivity after the ad answers.
    @Test fun onlineStart() {
        val s = splash()
        // Preferences are new for each test, so the first start takes the counter from 0 to 1.
        assertEquals(1, Utils.getPref(app, Constant.ENTER_TIME, 0))
        // The logged device id is the one Host wrote to Settings.Secure.
        assertTrue(ShadowLog.getLogsForTag("getDeviceId").any { it.msg == Host.DEVICE })
        Host.idle()
        val container = s.findViewById<LinearLayout>(R.id.native_ad_container)
        assertEquals(1, container.childCount)
        assertTrue(s.findViewById<LinearLayout>(R.id.ad_choices_container).getChildAt(0) is AdChoicesView)
        assertEquals(NativeAdBase.NativeComponentTag.AD_ICON, container.findViewById<View>(R.id.native_ad_icon).tag)
        // The call-to-action button is INVISIBLE rather than GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, container.findViewById<Button>(R.id.native_ad_call_to_action).visibility)
        // After 900 ms nothing has been started. At 1000 ms MainActivity is started and the splash
        // finishes.
        idleFor(900)
        assertNull(shadowOf(s).nextStartedActivity)
        assertFalse(s.isFinishing)
        idleFor(100)
        assertEquals(MainActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        assertTrue(s.isFinishing)
        // A second splash in the same test raises the counter to 2.
        splash()
        assertEquals(2, Utils.getPref(app, Constant.ENTER_TIME, 0))
    }

    // Offline, Enable, back from settings still offline, then connected: MainActivity opens.
    @Test fun offlineEnableThenConnected() {
        // Saves the working network so it can be restored later to simulate reconnecting.
        val net = cm.activeNetworkInfo
        val s = offlineReturned()
        // Each second of polling lowers the count by one, from 30 to 29.
        idleFor(1000)
        assertEquals(retrying(29), msg(s))
        shadowOf(cm).setActiveNetworkInfo(net)
        idleFor(1000)
        // The first tick after the network returns shows "connected". The next second opens
        // MainActivity.
        assertEquals(app.getString(R.string.connected), msg(s))
        assertFalse(s.isFinishing)
        idleFor(1000)
        assertEquals(MainActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        assertTrue(s.isFinishing)
    }

    // The retry countdown runs 30 down to 1, then "finishing" and the splash closes.
    @Test fun retryCountdownRunsOut() {
        val s = offlineReturned()
        for (n in 29 downTo 1) {
            idleFor(1000)
            assertEquals(retrying(n), msg(s))
        }
        assertFalse(s.isFinishing)
        // One second after the count reaches 1, the message becomes "finishing" and the splash
        // closes without starting anything.
        idleFor(1000)
        assertEquals(app.getString(R.string.finishing), msg(s))
        assertTrue(s.isFinishing)
        assertNull(shadowOf(s).nextStartedActivity)
    }

    // Cancel on the no-connection dialog closes the app.
    @Test fun offlineCancelFinishes() {
        shadowOf(cm).setActiveNetworkInfo(null)
        val s = splash()
        Host.idle()
        // Cancel, the negative button, closes the splash without a next activity.
        click(DialogAction.NEGATIVE)
        assertTrue(s.isFinishing)
        assertNull(shadowOf(s).nextStartedActivity)
    }

    // Update opens market:, or the web address when nothing handles market:; Cancel closes.
    @Test fun versionUpgradeDialog() {
        val id = app.packageName
        val market = splash()
        // The dialog is called directly rather than reached through a version check.
        market.versionUpgradeDialog()
        click(DialogAction.POSITIVE)
        // Robolectric does not check for a resolving activity by default, so the market intent is
        // recorded as started.
        assertEquals(Uri.parse("market://details?id=$id"), shadowOf(market).nextStartedActivity.data)
        assertTrue(market.isFinishing)

        val webUri = Uri.parse("http://play.google.com/store/apps/details?id=$id")
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Registers a resolver for the web URI only, so the market URI still has no handler.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, webUri), browser)
        val web = splash()
        // With checkActivities(true), starting an intent that nothing resolves throws. The market
        // start fails and the activity opens the web URI instead. Only that one intent is
        // recorded.
        shadowOf(app).checkActivities(true)
        web.versionUpgradeDialog()
        click(DialogAction.POSITIVE)
        assertEquals(webUri, shadowOf(web).nextStartedActivity.data)
        assertNull(shadowOf(web).nextStartedActivity)
        assertTrue(web.isFinishing)

        val cancel = splash()
        cancel.versionUpgradeDialog()
        click(DialogAction.NEGATIVE)
        assertTrue(cancel.isFinishing)
        assertNull(shadowOf(cancel).nextStartedActivity)
    }
}
