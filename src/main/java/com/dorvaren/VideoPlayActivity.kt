/*
 * Plays one video full screen and posts viewing activity to a remote API. The video's URL, name,
 * id, thumbnail and favourite flags come from the launching intent. onCreate reads the intent
 * extras first, then init wires up the player, whose callbacks drive the rest: preparing hides the
 * placeholder and posts a view, the like button toggles a favourite, and the share and download
 * buttons check connectivity and storage permission before a DownloadTask fetches the file.
 * Immersive mode is handled by a Handler that posts delayed runnables to hide the action bar and
 * then the system bars. A report dialog validates a form before posting it, and an interstitial ad
 * loads when a shared counter reaches 3.
 */
package com.dorvaren

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.halilibo.bvpkotlin.BetterVideoPlayer
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorvaren.objects.Res
import com.dorvaren.utils.AsyncResponseHandlerOk
import com.dorvaren.utils.DownloadTask
import com.dorvaren.utils.HttpClient
import com.dorvaren.utils.SharedModel
import com.dorvaren.utils.Utils

import java.io.File

import okhttp3.FormBody

class VideoPlayActivity : BaseActivity() {

    /**
     * Set to false by hide and to true by show, so it records which of the two ran last.
     */
    private var mVisible: Boolean = false
    /**
     * Filled from the isFromfav extra; when true, init forces the favourite state on whatever
     * favourite_video says.
     */
    private var isFromfav = false
    private var favourite_video = false
    /**
     * Assigned in init from the layout; the private setter stops other classes from replacing it,
     * though they can still read it.
     */
    lateinit var mBetterVideoPlayer: BetterVideoPlayer
        private set
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread; hide, show and delayedHide cancel each other's pending posts through
     * it.
     */
    private val mHideHandler = Handler()
    /**
     * Empty strings mean the extra was absent; init and the player callbacks test imgUrl and
     * videoId with isNotEmpty before using them.
     */
    private var imgUrl = ""
    private var videoUrl = ""
    private var videoName = ""
    private var videoId = ""
    internal lateinit var imageLoader: ImageLoader
    /**
     * Second stage of hiding, posted by hide after UI_ANIMATION_DELAY ms. It sets the low-profile,
     * fullscreen and hide-navigation flags on the player view, and IMMERSIVE_STICKY makes the bars
     * reappear only briefly after a swipe.
     */
    private val mHidePart2Runnable = Runnable {
        mBetterVideoPlayer.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }
    /**
     * Second stage of show, posted 300 ms after the system bars are restored.
     */
    private val mShowPart2Runnable = Runnable { supportActionBar?.show() }
    /**
     * Kept in a field so delayedHide can remove a pending instance before posting it again.
     */
    private val mHideRunnable = Runnable { hide() }
    /**
     * Created in showInterstitialAd and destroyed in onDestroy; null before that.
     */
    private var interstitialAd: InterstitialAd? = null
    private val TAG = VideoPlayActivity::class.java.simpleName

    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI.
     */
    private val mDelayHideTouchListener = object : View.OnTouchListener {
        // Returns false so the touch still reaches the view's own handling; each touch only pushes
        // the auto-hide back by AUTO_HIDE_DELAY_MILLIS, which is 3000 ms.
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS)
            }
            return false
        }
    }

    /**
     * initIntentParams must run before init, because init reads the videoUrl, videoName, imgUrl
     * and favourite fields that it fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)
        initIntentParams()
        init()
    }

    /**
     * Builds the screen in this order: image loader, player source and toolbar, callbacks,
     * placeholder, favourite state, then the ad counter. The placeholder branch decides whether a
     * loading dialog stays up until onPrepared.
     */
    private fun init() {
        // The !! turns a null loader from Utils into an exception here rather than at first use.
        imageLoader = Utils.initImageLoader(getActivity())!!
        mBetterVideoPlayer = findViewById(com.tiktokvideo.R.id.bvp)
        // videoUrl is parsed as it is; with no url extra it stays empty and the player gets an
        // empty Uri.
        val uri = Uri.parse(videoUrl)
        mBetterVideoPlayer.setSource(uri)
        mBetterVideoPlayer.toolbar.title = "$videoName"
        mBetterVideoPlayer.toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        mBetterVideoPlayer.toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@VideoPlayActivity.onBackPressed()
            }
        })
        val imgMore = findViewById<ImageView>(R.id.imgMore)
        imgMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@VideoPlayActivity.showReportDialog()
            }
        })
        // Controls hide by themselves once playback begins.
        mBetterVideoPlayer.setHideControlsOnPlay(true)
        mBetterVideoPlayer.setCallback(object : com.halilibo.bvpkotlin.VideoCallback {
            override fun onStarted(player: BetterVideoPlayer) {
            }

            override fun onPaused(player: BetterVideoPlayer) {
            }

            override fun onPreparing(player: BetterVideoPlayer) {
            }

            // Runs once the source is ready: it closes the loading dialog opened in init, removes
            // the thumbnail and posts a view when a video id was passed.
            override fun onPrepared(player: BetterVideoPlayer) {
                dismissDialog()
                val imgPlaceHolder = findViewById<ImageView>(R.id.imgPlaceHolder)
                imgPlaceHolder.visibility = View.GONE
                if (videoId.isNotEmpty()) {
                    addVideoView(videoId, "view", false, false)
                }
            }

            override fun onError(player: BetterVideoPlayer, e: Exception) {
            }

            override fun onBuffering(percent: Int) {
            }

            override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {
            }

            // Reaching the end of the video closes the screen.
            override fun onCompletion(player: BetterVideoPlayer) {
                finish()
            }
        })
        mBetterVideoPlayer.setEventListener(object : BetterVideoPlayer.EventListener {
            // Flips the player's fav flag and posts the new state. The flag flips locally even
            // with no videoId or a failed request. Example: with fav true, this posts
            // favourite_video 0 and sets fav to false.
            override fun onLikeVideoClicked() {
                val isFev = mBetterVideoPlayer.fav
                if (isFev) {
                    if (videoId.isNotEmpty()) {
                        addVideoView(videoId, "", true, false)
                    }
                    mBetterVideoPlayer.fav = false
                } else {
                    if (videoId.isNotEmpty()) {
                        addVideoView(videoId, "", true, true)
                    }
                    mBetterVideoPlayer.fav = true
                }

            }

            override fun onShareVideoClicked(imgDownload: ImageButton) {
                // Kept in the field so onRequestPermissionsResult can start the same download once
                // the permission answer arrives later.
                this@VideoPlayActivity.imgDownload = imgDownload
                if (Utils.isInternetConnected(getActivity())) {
                    val allPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (!Utils.hasPermissions(getActivity(), *allPermissions)) {
                        // Runtime requests exist only from API 23; below that the permission is
                        // granted at install, so the download goes ahead directly. Request code
                        // 100 marks a share.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(allPermissions, 100)
                        } else {
                            downloadFile(true, imgDownload)
                        }
                    } else {
                        downloadFile(true, imgDownload)
                    }
                } else {
                    Toast.makeText(getActivity(), "Oops!! There is no internet connection. Please enable internet connection and try again.", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onDownloadVideoClicked(imgDownload: ImageButton) {
                // Same flow as sharing, except request code 112 marks a plain download and
                // downloadFile gets false.
                this@VideoPlayActivity.imgDownload = imgDownload
                if (Utils.isInternetConnected(getActivity())) {
                    val allPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (!Utils.hasPermissions(getActivity(), *allPermissions)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(allPermissions, 112)
                        } else {
                            downloadFile(false, imgDownload)
                        }
                    } else {
                        downloadFile(false, imgDownload)
                    }
                } else {
                    Toast.makeText(getActivity(), "Oops!! There is no internet connection. Please enable internet connection and try again.", Toast.LENGTH_SHORT).show()
                }

            }
        })
        // With a thumbnail, it is shown and a loading dialog covers the wait until onPrepared.
        // Without one, the placeholder is hidden and given the app icon, and no dialog opens.
        if (imgUrl.isNotEmpty()) {
            imageLoader.displayImage(Utils.nullSafe(imgUrl), findViewById<ImageView>(R.id.imgPlaceHolder))
            val imgPlaceHolder = findViewById<ImageView>(R.id.imgPlaceHolder)
            imgPlaceHolder.visibility = View.VISIBLE
            showDialog("")
        } else {
            val imgPlaceHolder = findViewById<ImageView>(R.id.imgPlaceHolder)
            imgPlaceHolder.visibility = View.GONE
            findViewById<ImageView>(R.id.imgPlaceHolder).setImageResource(R.mipmap.icon)
        }
        // favourite_video sets the starting state, and isFromfav then overrides it to true.
        mBetterVideoPlayer.setFav(favourite_video)
        if (isFromfav)
            mBetterVideoPlayer.setFav(true)
        // Runs on every creation, but may only advance the counter without loading an ad.
        showInterstitialAd()

    }

    /**
     * The first hide is posted 100 ms after creation finishes. It goes through delayedHide so it
     * replaces any earlier pending hide.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delayedHide(100)
    }

    /**
     * The first stage hides the action bar at once and cancels any pending action-bar show so that
     * it cannot undo this. The system bars follow UI_ANIMATION_DELAY (300) ms later.
     */
    private fun hide() {

        // Hide UI first
        supportActionBar?.hide()
        mVisible = false

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable)
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Reverse of hide: restores the layout flags without hiding the bars, cancels a pending
     * system-bar hide and shows the action bar 300 ms later.
     */
    @SuppressLint("InlinedApi")
    private fun show() {
        // Show the system bar
        mBetterVideoPlayer.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        mVisible = true

        mHideHandler.removeCallbacks(mHidePart2Runnable)
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    /**
     * Copies each known extra into its field only when the key is present, so absent keys keep
     * their defaults. An exception at any key is printed and leaves that field and all later ones
     * unchanged.
     */
    private fun initIntentParams() {
        try {
            if (intent.extras != null) {
                if (intent.extras!!.containsKey("videoName")) {
                    videoName = intent.getStringExtra("videoName")
                }
                if (intent.extras!!.containsKey("url")) {
                    videoUrl = intent.getStringExtra("url")
                }
                if (intent.extras!!.containsKey("videoId")) {
                    videoId = intent.getStringExtra("videoId")
                }
                if (intent.extras!!.containsKey("isFromfav")) {
                    isFromfav = intent.getBooleanExtra("isFromfav", false)
                }
                if (intent.extras!!.containsKey("favourite_video")) {
                    favourite_video = intent.getBooleanExtra("favourite_video", false)
                }
                if (intent.extras!!.containsKey("imgUrl")) {
                    imgUrl = intent.getStringExtra("imgUrl")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The action bar follows orientation: hidden in landscape and shown in portrait. Any other
     * orientation value leaves it as it is.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (supportActionBar != null)
                supportActionBar!!.hide()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (supportActionBar != null)
                supportActionBar!!.show()
        }
    }

    /**
     * Reapplies immersive mode each time the screen comes back, since the system bars may have
     * been restored while it was away.
     */
    override fun onResume() {
        hide()
        super.onResume()
    }

    /**
     * Playback pauses whenever the activity leaves the foreground, and onResume does not restart
     * it.
     */
    override fun onPause() {
        mBetterVideoPlayer.pause()
        super.onPause()
    }

    /**
     * Frees the player and the ad after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialogHandler.removeCallbacks(null)
        if (mBetterVideoPlayer != null)
            mBetterVideoPlayer.release()
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
    }



    internal var dialogHandler: Handler = Handler()

    /**
     * Handles addVideoView responses by parsing the JSON body into Res. Status 1 marks the
     * activity result OK; any other status shows the server's msg. Failure and finish both close
     * the loading dialog.
     */
    inner class ResponseHandler(context: Activity) : AsyncResponseHandlerOk(context) {
        override fun onFailure(e: Throwable, content: String) {
            Log.e("onFailure", content)
            this@VideoPlayActivity.dismissDialog()
        }

        override fun onFinish() {
            try {
                this@VideoPlayActivity.dismissDialog()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        override fun onSuccess(response: String?) {
            try {
                Log.e("sendLink-->>", response)
                // Null or empty bodies are ignored, and a body that fails to parse is only
                // printed.
                if (response != null && response.isNotEmpty()) {
                    val res = Gson().fromJson<Res>(response, object : TypeToken<Res>() {

                    }.type)
                    if (res.status == 1) {
                        this@VideoPlayActivity.setResult(Activity.RESULT_OK)
                    } else {
                        this@VideoPlayActivity.showToast(res.msg, Toast.LENGTH_SHORT)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * With forFavourite true this posts to the favourite endpoint with the device id and
     * favourite_video "1" or "0"; otherwise it posts to the status endpoint with type ("view",
     * "download" or "share"). Failures while building or sending are only printed.
     */
    fun addVideoView(videoId: String, type: String, forFavourite: Boolean, like: Boolean) {
        try {
            // Both endpoints get video_id; favourite requests add the device's ANDROID_ID and
            // status requests add the type. Example: a view posts video_id=42&type=view.
            val params = FormBody.Builder()
            params.addEncoded("video_id", videoId)
            if (forFavourite) {
                params.addEncoded("device_id",
                        android.provider.Settings.Secure.getString(contentResolver,
                                android.provider.Settings.Secure.ANDROID_ID))
            } else {
                params.addEncoded("type", type)
            }
            // Logged before favourite_video is appended, so a favourite log shows only video_id
            // and device_id.
            printParam("sendLink", params)

            if (forFavourite) {
                if (like) {
                    params.addEncoded("favourite_video", "1")
                } else {
                    params.addEncoded("favourite_video", "0")
                }
                // The !! throws if HttpClient returns no call; the catch below then prints it and
                // nothing is sent.
                HttpClient.newRequestPost(getActivity(), params.build(),
                        "https://www.videostatus.example/video-status/api/favourite-video")!!.enqueue(ResponseHandler(getActivity()))
            } else {
                HttpClient.newRequestPost(getActivity(), params.build(),
                        "https://www.videostatus.example/video-status/api/add-video-status")!!.enqueue(ResponseHandler(getActivity()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Joins the fields as name=value pairs separated by &, then drops the trailing &. For example,
     * video_id=42 and type=view log as video_id=42&type=view. Each access calls body.build(), so
     * every pair is read from a new FormBody built from the builder's current fields.
     */
    fun printParam(name: String, body: FormBody.Builder) {
        var strPram = ""
        for (i in 0 until body.build().size()) {
            strPram += body.build().name(i) + "=" + body.build().value(i) + "&"
        }
        // This guard keeps substring from running on an empty string, where length - 1 would be
        // -1.
        if (strPram.isNotEmpty()) {
            strPram = strPram.substring(0, strPram.length - 1)
        }
        Log.e("sendLink-->>", strPram)
    }

    /**
     * Resumes the action that asked for storage: 100 downloads for sharing and 112 downloads only.
     * A denial, or an empty result array as after an interrupted request, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(true, imgDownload)
            }
        } else if (requestCode == 112) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(false, imgDownload)
            }
        }
    }

    /**
     * Set by the share and download listeners before any permission request; reading it earlier
     * throws because it is lateinit.
     */
    private lateinit var imgDownload: ImageButton

    /**
     * The loading dialog is shown at once, and the download starts 1000 ms later, unless the
     * screen has been destroyed by then.
     */
    private fun downloadFile(forShare: Boolean, imgDownload: ImageButton) {
        showDialog("")
        // The task receives the tapped button and the same videoUrl the player streams.
        val task = DownloadTask(getActivity(), imgDownload, videoUrl)
        task.setEventListener(object : DownloadTask.EventListener {
            // On failure, playback resumes, since onDownloadStart paused it, and the dialog
            // closes.
            override fun onFailed() {
                if (this@VideoPlayActivity.mBetterVideoPlayer != null)
                    mBetterVideoPlayer.start()
                dismissDialog()
            }

            // For a share, the file goes to the chooser, and the share is posted once the chooser
            // returns. A plain download resumes playback and posts a download status at once.
            override fun onDownloadCompeleted(file: File) {
                dismissDialog()
                if (forShare) {

                    shareVideo(file)
                } else {
                    if (this@VideoPlayActivity.mBetterVideoPlayer != null)
                        mBetterVideoPlayer.start()
                    showToast("Downloading compeleted")
                    addVideoView(videoId, "download", false, false)
                }

            }

            // Playback pauses while the file is fetched.
            override fun onDownloadStart() {
                if (this@VideoPlayActivity.mBetterVideoPlayer != null)
                    mBetterVideoPlayer.pause()
            }

        })
        Handler().postDelayed(Runnable { if (!isDestroyed) task.startDownload() }, 1000)
    }

    /**
     * Handles the report-video response by showing the server's msg whatever the status. onFinish
     * closes both the report dialog and the loading dialog.
     */
    internal inner class addReportVideoHandler(context: Activity, val dialog: Dialog) : AsyncResponseHandlerOk(context) {

        override fun onFailure(e: Throwable, content: String) {
            Log.e("onFailure", content)
            this@VideoPlayActivity.dismissDialog()
        }

        override fun onFinish() {
            try {
                dialog.dismiss()
                this@VideoPlayActivity.dismissDialog()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        override fun onSuccess(response: String?) {
            try {
                Log.e("sendLink-->>", response)
                if (response != null && response.isNotEmpty()) {
                    val res = Gson().fromJson<Res>(response, object : TypeToken<Res>() {

                    }.type)
                    if (res.status == 1) {
                        this@VideoPlayActivity.showToast(res.msg, Toast.LENGTH_SHORT)
                    } else {
                        this@VideoPlayActivity.showToast(res.msg, Toast.LENGTH_SHORT)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Wraps the downloaded file in a FileProvider content URI rather than a file path, and opens a
     * chooser with request code 500 so that onActivityResult can post the share.
     */
    fun shareVideo(v: File) {

        val share = Intent(Intent.ACTION_SEND)
        val uri = FileProvider.getUriForFile(getActivity(), "com.tiktokvideo.provider", v)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.type = "video/*"
        startActivityForResult(Intent.createChooser(share, "Share video"), 500)
    }

    /**
     * Any return from the share chooser posts a share status, whether or not a target was picked,
     * because resultCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 500) {
            addVideoView(videoId, "share", false, false)
        }
    }

    /**
     * Builds the ad and its listener every time, but loads the ad only when
     * SharedModel.watchedTime equals 3, resetting it to 0; otherwise it increments the counter.
     * Starting from 0, the first three openings count up to 3 and the fourth loads an ad.
     */
    private fun showInterstitialAd() {
        interstitialAd = InterstitialAd(this, getActivity().getString(R
                .string.ad_facebook_interstitialAd))
        interstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(TAG, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                Log.e(TAG, "Interstitial ad dismissed.")
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)
            }

            // Showing the ad waits for showAdWithDelay instead of happening at load.
            override fun onAdLoaded(ad: Ad) {
                showAdWithDelay()
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) {
                Log.d(TAG, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        })
        if (SharedModel.watchedTime == 3) {
            interstitialAd!!.loadAd()
            SharedModel.watchedTime = 0
        } else
            SharedModel.watchedTime++

    }

    /**
     * Posts the show 5000 ms later, then checks again that the ad is still loaded and not
     * invalidated, since its state may change in that time.
     */
    private fun showAdWithDelay() {
        Handler().postDelayed({
            if (interstitialAd != null && interstitialAd!!.isAdLoaded && !interstitialAd!!.isAdInvalidated) {
                interstitialAd!!.show()
            }
        }, 5000)
    }

    /**
     * Pauses playback and opens the report form. The chosen reason lives in a local var shared by
     * both listeners and starts as other. Cancel resumes playback, while a submit leaves it
     * paused.
     */
    fun showReportDialog() {
        mBetterVideoPlayer.pause()
        val dialog = Dialog(getActivity())
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_holdpayment)
        val btnSubmit = dialog.findViewById<View>(R.id.btnSubmit) as Button
        val btnCancel = dialog.findViewById<View>(R.id.btnCancel) as Button
        val editName = dialog.findViewById<View>(R.id.editName) as EditText
        val editEmail = dialog.findViewById<View>(R.id.editEmail) as EditText
        val editMoreinfo = dialog.findViewById<View>(R.id.editMoreInfo) as EditText

        val rbCopyright = dialog.findViewById<View>(R.id.rbCopyright) as RadioButton
        val rbSexual = dialog.findViewById<View>(R.id.rbSexual) as RadioButton
        val rbOther = dialog.findViewById<View>(R.id.rbOther) as RadioButton
        val rgType = dialog.findViewById<View>(R.id.rgType) as RadioGroup

        var type = "other"

        // Maps each radio id to the type string sent to the server.
        rgType.setOnCheckedChangeListener { group, checkedId ->
            if(checkedId == R.id.rbCopyright){
                type = "copyright"
            }else  if(checkedId == R.id.rbSexual){
                type = "sexual"
            }else if(checkedId == R.id.rbOther){
                type = "other"
            }
        }

        // validate the input and send the report
        btnSubmit.setOnClickListener(View.OnClickListener {
            // Takes the current selection before validation.
            val type = type
            val name = editName.text.toString().trim()
            val email = editEmail.text.toString().trim()
            val moreinfo = editMoreinfo.text.toString().trim()
            // Only a fully valid form is sent, and the dialog stays open until the response
            // handler's onFinish closes it.
            if (validate(type, name, email, moreinfo)) {
                addReportVideo(videoId, type, name, email, moreinfo, dialog)

            }
        })
        // if button is clicked, close the custom dialog
        btnCancel.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            mBetterVideoPlayer.start()
        })
        dialog.show()
    }

    /**
     * The user-typed name, email and tellus go through add, which percent-encodes them; video_id
     * and type use addEncoded and are sent as given.
     */
    fun addReportVideo(video_id: String, type: String, name: String, email: String, tellus: String, dialog: Dialog) {
        try {
            showDialog("")
            val params = FormBody.Builder()
            params.addEncoded("video_id", video_id)
            params.addEncoded("type", type)
            params.add("name", name)
            params.add("email", email)
            params.add("tellus", tellus)
            printParam("addReportVideo", params)
            HttpClient.newRequestPost(getActivity(), params.build(),
                    "https://www.videostatus.example/video-status/api/report-video")!!.enqueue(addReportVideoHandler(getActivity(), dialog))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Checks run in order and stop at the first failure with a single toast. For example, an empty
     * name with a bad email reports only the name. The email must be non-empty and pass
     * Utils.validateEmail.
     */
    private fun validate(type: String, name: String, email: String, tellus: String): Boolean {
        if (type.isEmpty()) {
            showToast("Select report type", Toast.LENGTH_SHORT)
            return false
        }
        if (name.isEmpty()) {
            showToast("Enter Your Name", Toast.LENGTH_SHORT)
            return false
        }

        if (email.isEmpty()) {
            showToast("Enter email address", Toast.LENGTH_SHORT)
            return false
        }
        if (!Utils.validateEmail(email)) {
            showToast("Invalid email address", Toast.LENGTH_SHORT)
            return false
        }

        if (tellus.isEmpty()) {
            showToast("Please Enter More Info", Toast.LENGTH_SHORT)
            return false
        }
        return true
    }

    companion object {
        /**
         * Whether or not the system UI should be auto-hidden after
         * [.AUTO_HIDE_DELAY_MILLIS] milliseconds.
         */
        private var AUTO_HIDE = true

        /**
         * If [.AUTO_HIDE] is set, the number of milliseconds to wait after
         * user interaction before hiding the system UI.
         */
        private var AUTO_HIDE_DELAY_MILLIS = 3000

        /**
         * Delay in milliseconds between action bar updates and the change
         * of the status and navigation bar.
         */
        private var UI_ANIMATION_DELAY = 300
    }
}
