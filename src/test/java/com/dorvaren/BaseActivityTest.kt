/*
 * Robolectric tests of BaseActivity behaviour shared by every screen, each against a StubApiServer
 * started before and stopped after every test. One drives the logout dialog through both answers
 * with several screens open, one of them already destroyed; the other advances the main looper's
 * clock to check the double-back exit window.
 */
package com.dorvaren

import android.content.Context
import android.os.Looper
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dorvaren.utils.ExitStrategy
import com.dorvaren.utils.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubapi.StubApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    private lateinit var server: StubApiServer
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() { server = Host.start() }
    @After fun tearDown() = server.stop()

    private fun <T : BaseActivity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()
    /**
     * Opens the dialog on screen, checks by title that it is the logout one, presses the given
     * button, then calls Host.idle before the caller asserts.
     */
    private fun answer(screen: BaseActivity, action: DialogAction) {
        screen.confirmLogout()
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(app.getString(R.string.logout_title), d.titleView.text.toString())
        d.getActionButton(action).performClick()
        Host.idle()
    }

    // No keeps the login and every screen; Yes clears the login and closes every open screen, and reaches no destroyed one.
    @Test fun confirmLogout() {
        app.getSharedPreferences("dorvaren_prefs", Context.MODE_PRIVATE).edit().putString("login", "user").commit()
        assertTrue(Utils.isUserLoggedIn(app))
        val main = open(MainActivity::class.java)
        val fav = open(FavouriteActivity::class.java)
        // Created and destroyed at once; Yes must not mark it finishing, which the last assertion
        // checks.
        val gone = Robolectric.buildActivity(FavouriteActivity::class.java).setup().destroy().get()
        answer(fav, DialogAction.NEGATIVE)
        assertTrue(Utils.isUserLoggedIn(app))
        assertFalse(main.isFinishing || fav.isFinishing)
        answer(fav, DialogAction.POSITIVE)
        assertFalse(Utils.isUserLoggedIn(app))
        assertTrue(main.isFinishing && fav.isFinishing)
        assertFalse(gone.isFinishing)
    }

    // The ExitStrategy window: back shows exit_msg; a second back after 2 s does not leave, within 2 s it does.
    @Test fun backTwiceToExit() {
        // A zero-length window clears any left by an earlier test, since ExitStrategy is one
        // process-wide object.
        ExitStrategy.startExitDelay(0)
        val looper = shadowOf(Looper.getMainLooper())
        val main = open(MainActivity::class.java)
        main.onBackPressed()
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // 2001 ms outlasts the 2 s window the first press opened, so the next press does not
        // leave.
        looper.idleFor(Duration.ofMillis(2001))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // 1999 ms is still inside the window the second press opened, so the third press finishes
        // the screen.
        looper.idleFor(Duration.ofMillis(1999))
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
