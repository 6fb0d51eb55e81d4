/*
 * Checks that the app's two response-handler paths still finish when the API answers 500 or cannot
 * be reached. setUp starts the stub server, which supplies media and the device id, but points the
 * API address at a local HttpServer. That server records each request's method and last path
 * segment, then answers 500 with no body. Stopping it partway through turns the next requests into
 * connection failures. The tests watch ProgressDialogs through ShadowDialog, together with the
 * recorded requests.
 */
package com.dorvaren

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubapi.StubApiServer
import java.net.InetSocketAddress
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ResponseHandlerTest {
    private lateinit var server: StubApiServer
    /**
     * Binding to port 0 lets the system pick a free port, which is read back when the address
     * property is built.
     */
    private lateinit var failing: HttpServer
    /**
     * Synchronized because the handler runs on the HttpServer's threads while the test thread
     * reads the list.
     */
    private val requests = Collections.synchronizedList(ArrayList<String>())

    // The API at a server that answers 500 to everything.
    @Before fun setUp() {
        server = Host.start()
        failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        failing.createContext("/") { ex ->
            requests.add(ex.requestMethod + " " + ex.requestURI.path.substringAfterLast('/'))
            // A length of -1 sends the headers with no response body.
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
        failing.start()
        System.setProperty("dorvaren.api.url", "http://127.0.0.1:${failing.address.port}/video-status/api/")
    }

    @After fun tearDown() {
        failing.stop(0)
        server.stop()
    }

    private fun progressDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>()

    // RetrofitResponseHandler: an error status or no server still ends in onFinish (dialog closed, video request follows).
    @Test fun retrofitHandlerFinishesOnErrors() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The category request fails with 500, yet the video request still follows. Both progress
        // dialogs end up closed.
        Host.waitFor("the video request") { requests.size == 2 && progressDialogs().none { it.isShowing } }
        assertEquals(listOf("GET category", "POST video-by-category"), requests)
        assertEquals(2, progressDialogs().size)

        // With the port closed, the second activity's requests fail to connect instead of
        // receiving 500.
        failing.stop(0)
        // Clears the list of shown dialogs, so the second count covers only the second activity.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Host.waitFor("both failures") { progressDialogs().size == 2 && progressDialogs().none { it.isShowing } }
    }

    // AsyncResponseHandlerOk: a report against an error status or no server closes the form and the progress dialog.
    @Test fun asyncHandlerFinishesOnErrors() {
        report()
        assertEquals(listOf("POST report-video"), requests)
        failing.stop(0)
        report()
    }

    private fun report() {
        // The stub server supplies the clip, so the player can open it even though the API address
        // points elsewhere.
        val url = server.baseUrl() + "files/clip.mp4"
        val player = Robolectric.buildActivity(VideoPlayActivity::class.java, Intent().putExtra("url", url)).setup().get()
        Host.idle()
        player.findViewById<ImageView>(R.id.imgMore).performClick()
        val form = ShadowDialog.getLatestDialog() as Dialog
        form.findViewById<EditText>(R.id.editName).setText("Ann")
        form.findViewById<EditText>(R.id.editEmail).setText("ann@example.com")
        form.findViewById<EditText>(R.id.editMoreInfo).setText("spam")
        form.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        val progress = ShadowDialog.getLatestDialog()
        // While the report request is out, the progress dialog is on top and the form stays open
        // behind it.
        assertTrue(progress is ProgressDialog && progress.isShowing && form.isShowing)
        // Both dialogs must close when the request ends, whether it got a 500 or a refused
        // connection.
        Host.waitFor("the report to end") { !progress.isShowing && !form.isShowing }
    }
}
