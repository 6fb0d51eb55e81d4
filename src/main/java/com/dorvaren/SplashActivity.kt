/*
 * Shows a splash screen that loads a native ad while a timer runs, then opens MainActivity and
 * finishes. onCreate locks the orientation, bumps a stored launch counter, and then either starts
 * the ad load and a 2-second start timer or, when offline, shows a dialog that sends the user to
 * Wi-Fi settings. Coming back from settings starts checkConnection, which polls once a second,
 * counts down from count, and either starts the app or finishes. Ad callbacks fill the inflated ad
 * layout and also schedule the start, and onDestroy restores orientation, releases the ad and
 * cancels pending runnables.
 */
package com.dorvaren

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.common.view.CTextView
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorvaren.utils.Constant
import com.dorvaren.utils.Debug
import com.dorvaren.utils.Utils

import java.util.ArrayList

/**
 * Registers itself as the NativeAdListener, so the ad callbacks below run on this activity and can
 * reach its handler and views.
 */
class SplashActivity : BaseActivity(), NativeAdListener {

    protected val TAG = SplashActivity::class.java.simpleName
    /**
     * A Handler created on the main thread, so every posted runnable here runs on the UI thread
     * and can touch views directly.
     */
    internal var handler = Handler()
    internal lateinit var imageLoader: ImageLoader

    /**
     * Holds the orientation requested before onCreate changed it, so onDestroy can put it back.
     */
    private var originalScreenOrientationFlag: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (activity != null) {
            originalScreenOrientationFlag = activity.requestedOrientation
            // NOSENSOR ignores rotation while the splash shows; onDestroy restores the saved
            // value.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }

        AudienceNetworkAds.initialize(activity)

        Utils.getHashKey(activity)
        Debug.e("getDeviceId", Utils.getDeviceId(activity))
        // Launch counter: reads the stored count (0 if missing), pre-increments and writes it
        // back, so the first launch stores 1, the next 2.
        var countTime = Utils.getPref(activity, Constant.ENTER_TIME, 0)
        Utils.setPref(activity, Constant.ENTER_TIME, ++countTime )

        // Online: the ad load and a 2-second start run at once, so the app opens even if the ad
        // never answers. Offline: the settings dialog is posted instead and nothing is scheduled.
        if (Utils.isInternetConnected(activity)) {
            loadAd()
            startApplication(2000)
        } else {
            handler.post(mPostInternetConDialog)
        }

    }

    /**
     * Inflates the ad unit into its container first, so that adView is non-null by the time
     * onAdLoaded checks it, then starts an async load whose result comes back through the listener
     * methods.
     */
    private fun loadAd() {
        val nativeAdContainer = findViewById<View>(R.id.native_ad_container) as LinearLayout

        adView = LayoutInflater.from(activity).inflate(R.layout.native_ad_unit, nativeAdContainer, false) as LinearLayout
        nativeAdContainer.addView(adView)
        adChoicesContainer = findViewById<View>(R.id.ad_choices_container) as LinearLayout

        nativeAd = NativeAd(activity, getString(R.string.ad_facebook_nativeAd))
        nativeAd!!.setAdListener(this)


        // Initiate a request to load an ad.
        nativeAd!!.loadAd()
    }

    /**
     * Opens MainActivity and finishes the splash. It may be posted up to three times (onCreate,
     * onAdLoaded, onError); the first run removes the remaining posts of itself, so MainActivity
     * starts only once.
     */
    internal var startApp: Runnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            Debug.e(TAG, "startApp")
            val intent = Intent(activity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Posts startApp after sleepTime milliseconds; repeated calls add more pending posts rather
     * than replacing one.
     */
    private fun startApplication(sleepTime: Long) {
        handler.postDelayed(startApp, sleepTime)
    }

    /**
     * Retry budget for checkConnection. Each failed poll shows the value, then decrements it: the
     * message shows 30, 29, ... 1, and the 31st failed poll sees 0 and finishes, about 30 seconds
     * in all.
     */
    internal var count = 30
    /**
     * Offline dialog. The positive button opens Wi-Fi settings with REQ_CODE_SETTING so
     * onActivityResult can start polling on return; the negative button closes the splash.
     */
    internal var mPostInternetConDialog: Runnable = object : Runnable {
        override fun run() {
            MaterialDialog.Builder(activity)
                    .title(activity.resources.getString(R.string.connection_title))
                    .content(activity.resources.getString(R.string.connection_not_available))
                    .positiveText(activity.resources.getString(R.string.btn_enable))
                    .negativeText(activity.resources.getString(R.string.btn_cancel))
                    .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                        try {
                            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                            startActivityForResult(intent, Constant.REQ_CODE_SETTING)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                    .onNegative(MaterialDialog.SingleButtonCallback { dialog, which -> finish() })
                    .build()
                    .show()
        }
    }


    /**
     * Location dialog. The positive button opens location settings and finishes the splash; the
     * negative button does nothing beyond closing the dialog.
     */
    internal var postLocationDialog: Runnable = object : Runnable {
        override fun run() {
            MaterialDialog.Builder(activity)
                    .title(activity.resources.getString(R.string.location_title))
                    .content(activity.resources.getString(R.string.location_msg))
                    .positiveText(activity.resources.getString(R.string.btn_settings))
                    .negativeText(activity.resources.getString(R.string.btn_cancel))
                    .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                        try {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(intent)
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                    .onNegative(MaterialDialog.SingleButtonCallback { dialog, which -> })
                    .build()
                    .show()
        }
    }


    /**
     * Polling loop started from onActivityResult. When connected, it shows the connected text,
     * stops its own reposts and schedules the start after 1 second. When not connected, it reposts
     * itself every second until count runs out.
     */
    internal var checkConnection: Runnable = object : Runnable {
        override fun run() {
            Debug.e(TAG, "checkConnection")
            if (Utils.isInternetConnected(activity)) {
                (findViewById<View>(R.id.splashMsg) as CTextView).text = getString(R.string.connected)
                handler.removeCallbacks(this)
                if (Utils.isInternetConnected(activity)) {
                    startApplication(1000)
                } else {
                    handler.post(mPostInternetConDialog)
                }
            } else {
                if (count != 0) {
                    (findViewById<View>(R.id.splashMsg) as CTextView).text = java.lang.String.format(getString(R.string.retrying), "" + count--)
                    // Reposting this same runnable is what makes the loop; onDestroy removes it so
                    // it cannot run after the activity is gone.
                    handler.postDelayed(this, 1000)
                } else {
                    (findViewById<View>(R.id.splashMsg) as CTextView).setText(R.string.finishing)
                    finish()
                }
            }
        }
    }

    /**
     * Update prompt. The positive button opens the store listing and then finishes; the negative
     * button just finishes.
     */
    fun versionUpgradeDialog() {
        MaterialDialog.Builder(activity).title("Update").content(R.string.update_text).positiveText("Update").negativeText(R.string.btn_cancel).onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
            try {
                val appPackageName = packageName // getPackageName() from Context or Activity object
                try {
                    // The market URI opens the store app; if no app handles it,
                    // ActivityNotFoundException switches to the web store page.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: android.content.ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
                }

                finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).onNegative(MaterialDialog.SingleButtonCallback { dialog, which -> finish() }).build().show()
    }

    /**
     * Only the Wi-Fi settings return is handled. Whatever the user did there, the message view is
     * made visible and the connection poll begins.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Constant.REQ_CODE_SETTING) {
            (findViewById<View>(R.id.splashMsg) as CTextView).visibility = View.VISIBLE
            handler.post(checkConnection)
        }
    }

    /**
     * Teardown runs inside one try, so an exception from the ad SDK is printed and does not crash
     * the destroy path.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            if (activity != null) {
                activity.requestedOrientation = originalScreenOrientationFlag
            }


            // Dropping the view references lets the layout be freed along with the activity.
            adChoicesContainer = null
            adView = null
            adChoicesView = null
            nativeAdStatus = null

            // Unregister detaches the ad from adView before destroy releases it; nativeAd stays
            // null when offline because loadAd never ran.
            if (nativeAd != null) {
                nativeAd!!.unregisterView()
                nativeAd!!.destroy()
            }

            // Cancels any pending start or poll so neither opens MainActivity or touches views
            // after destroy.
            handler.removeCallbacks(startApp)
            handler.removeCallbacks(checkConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private var adChoicesContainer: LinearLayout? = null
    /**
     * Created once on the first loaded ad and reused, so the AdChoices icon is not added twice.
     */
    private var adChoicesView: AdChoicesView? = null
    /**
     * Only written through safe calls, so the status lines are skipped while it is null.
     */
    private var nativeAdStatus: TextView? = null
    private var adView: LinearLayout? = null
    private var nativeAd: NativeAd? = null
    /**
     * A failed ad still schedules the start after 1 second, so the splash never waits on the ad.
     */
    override fun onError(ad: Ad, error: AdError) {
        startApplication(1000)
        nativeAdStatus?.text = "Ad failed to load: " + error.errorMessage
    }

    override fun onAdLoaded(ad: Ad) {
        // Scheduled before any checks, so even an ignored or mismatched ad still moves the app on.
        startApplication(1000)
            if (nativeAd != null) {
                // Ignores callbacks for any ad other than the one this activity requested.
                if (nativeAd !== ad) {
                    return
                }
                if (adView == null) {
                    return
                }
                // Unregister last ad
                nativeAd!!.unregisterView()
                nativeAdStatus?.text = ""

                // Add adChoices icon
                if (adChoicesView == null) {
                    if (adChoicesContainer != null) {
                        adChoicesView = AdChoicesView(activity, nativeAd, true)
                        // Index 0 puts the AdChoices icon first in its container.
                        adChoicesContainer!!.addView(adChoicesView, 0)
                    }
                }

                inflateAd(nativeAd!!, adView!!, activity)

                // Test touch listener
                nativeAd!!.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                            when (view.id) {
                                R.id.native_ad_call_to_action -> Log.d(TAG, "Call to action button clicked")
                                R.id.native_ad_media -> Log.d(TAG, "Main image clicked")
                                else -> Log.d(TAG, "Other ad component clicked")
                            }

                        }
                        return false
                    }
                })
            }

    }

    /**
     * Binds one loaded ad into the inflated layout: finds each component by id, fills the texts,
     * registers the icon, media and call-to-action views as clickable, and tags every component
     * with its role.
     */
    fun inflateAd(nativeAd: NativeAd, adView: View, context: Context) {
        // Setup the ad view for tracking
        val adIconView = adView.findViewById<View>(R.id.native_ad_icon) as AdIconView
        val nativeAdTitle = adView.findViewById<View>(R.id.native_ad_title) as TextView
        val nativeAdBody = adView.findViewById<View>(R.id.native_ad_body) as TextView
        val nativeAdMedia = adView.findViewById<View>(R.id.native_ad_media) as MediaView

        val sponsoredLabel = adView.findViewById<View>(R.id.native_ad_sponsored_label) as TextView
        // The media listener only logs playback and fullscreen events; it changes no state.
        nativeAdMedia.setListener(object : MediaViewListener {
            override fun onVolumeChange(mediaView: MediaView, volume: Float) {
                Log.i(SplashActivity::class.java.toString(), "MediaViewEvent: Volume $volume")
            }

            override fun onPause(mediaView: MediaView) {
                Log.i(SplashActivity::class.java.toString(), "MediaViewEvent: Paused")
            }

            override fun onPlay(mediaView: MediaView) {
                Log.i(SplashActivity::class.java.toString(), "MediaViewEvent: Play")
            }

            override fun onFullscreenBackground(mediaView: MediaView) {
                Log.i(SplashActivity::class.java.toString(), "MediaViewEvent: FullscreenBackground")
            }

            override fun onFullscreenForeground(mediaView: MediaView) {
                Log.i(SplashActivity::class.java.toString(), "MediaViewEvent: FullscreenForeground")
            }

            override fun onExitFullscreen(mediaView: MediaView) {
                Log.i(SplashActivity::class.java.toString(), "MediaViewEvent: ExitFullscreen")
            }

            override fun onEnterFullscreen(mediaView: MediaView) {
                Log.i(SplashActivity::class.java.toString(), "MediaViewEvent: EnterFullscreen")
            }

            override fun onComplete(mediaView: MediaView) {
                Log.i(SplashActivity::class.java.toString(), "MediaViewEvent: Completed")
            }
        })
        val nativeAdSocialContext = adView.findViewById<View>(R.id.native_ad_social_context) as TextView
        val nativeAdCallToAction = adView.findViewById<View>(R.id.native_ad_call_to_action) as Button

        // Set the text
        nativeAdSocialContext.text = nativeAd.adSocialContext
        nativeAdCallToAction.text = nativeAd.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews = ArrayList<View>()
        clickableViews.add(adIconView)
        clickableViews.add(nativeAdMedia)
        clickableViews.add(nativeAdCallToAction)

        // Register the icon, media and CTA views to listen for clicks.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, adIconView as MediaView, clickableViews)

        // Optional: tag views
        NativeAdBase.NativeComponentTag.tagView(adIconView, NativeAdBase.NativeComponentTag.AD_ICON)
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE)
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY)
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT)
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION)
    }

    /**
     * Shows a short toast on every click; navigation is left to the SDK.
     */
    override fun onAdClicked(ad: Ad) {
        Toast.makeText(activity, "Ad Clicked", Toast.LENGTH_SHORT).show()
    }

    override fun onLoggingImpression(ad: Ad) {
        Log.d(TAG, "onLoggingImpression")
    }

    /**
     * Logs only when the downloaded media belongs to the ad this activity holds.
     */
    override fun onMediaDownloaded(ad: Ad) {
        if (nativeAd === ad) {
            Log.d(TAG, "onMediaDownloaded")
        }
    }

}
