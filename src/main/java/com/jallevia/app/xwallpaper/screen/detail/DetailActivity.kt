/*
 * Shows one wallpaper full screen, loads its image, lets the user tune blur, dim and greyscale
 * effects, and sets, saves or shares the result. The wallpaper arrives as a parcelable intent
 * extra in onContentSet, and bindWallpaper starts the image loader. Its onSuccess callback stores
 * originalBitmap, reveals the info views and starts the first BlurTask. Effect changes from
 * ImageOptionsDialog go through onEffectParamsChanged, which runs one blur at a time using
 * blurInProgress and blurPending, and each result lands in effectBitmap, which currentBitmap
 * prefers. The apply button runs ApplyEffectTask on currentBitmap. showWaveThenRun and
 * startWaveAnimation share one Handler, so each cancels whatever the other had queued.
 */
package com.jallevia.app.xwallpaper.screen.detail

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import app.api.ApiConstants
import dialog.ImageOptionsDialog
import app.filter.FilterSettings.INSTANCE as FilterSettings
import io.ImageSaver
import app.ui.BaseActivity
import app.util.UiUtils
import app.util.ViewIds

import com.jallevia.app.silax.R
import com.jallevia.app.xwallpaper.model.wallpaper.Wallpaper

import java.io.File
import java.lang.ref.WeakReference

import me.itangqi.waveloadingview.WaveLoadingView

import vn.norvavan.support.loader.ALoader
import vn.norvavan.support.loader.image.ImageLoader
import vn.norvavan.support.util.Formatter
import vn.norvavan.support.util.Util
import vn.norvavan.support.view.TouchImageView

/**
 * Serves as the loader callback for the full-resolution image, the listener for effect changes
 * from the options dialog, and the dismiss listener that restores the option layout hidden by
 * showApplyDialog.
 */
class DetailActivity : BaseActivity(), ImageLoader.ImageLoaderCallback,
    ImageOptionsDialog.ImageOptionsListener, DialogInterface.OnDismissListener {

    companion object {
        /**
         * Result codes returned by ApplyEffectTask.doInBackground and mapped to toasts in
         * onApplyResult; any value other than 0 or -1 shows the failure message.
         */
        private const val RESULT_SUCCESS = 0
        private const val RESULT_NOT_READY = -1
        private const val RESULT_FAILED = -2
        /**
         * Values pushed into the wave view by showWaveThenRun; startWaveAnimation later resets
         * progress and then amplitude to 0.
         */
        private const val PROGRESS_FULL = 79
        private const val AMPLITUDE_FULL = 79
        /**
         * Request code matched in onRequestPermissionsResult to resume saving after the storage
         * permission prompt.
         */
        private const val REQUEST_STORAGE_PERMISSION = 1
    }

    /**
     * Set from the intent in onContentSet; readable outside the class but written only inside it.
     */
    var wallpaper: Wallpaper? = null
        private set
    /**
     * Full-resolution bitmap delivered by the image loader in onSuccess. Every BlurTask reads it
     * as its source, and together with applyTask it decides isReadyToApply.
     */
    var originalBitmap: Bitmap? = null
    /**
     * Non-null while a set-as-wallpaper run is in flight. It is cleared in onApplyResult and
     * blocks a second apply from both the apply button and the options toggle.
     */
    private var applyTask: ApplyEffectTask? = null
    /**
     * Cached EXIF map, filled by setupInfoViews for local images or lazily by showInfo, and reused
     * on later info taps.
     */
    private var imageInfo: Map<String, String>? = null
    /**
     * Dimensions read from EXIF in readExifInfo; they stay 0 when the tags are missing or the file
     * cannot be found.
     */
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * The blurred result once a blur has succeeded, otherwise the unprocessed original.
     * ApplyEffectTask captures this value when it is constructed.
     */
    val currentBitmap get() = effectBitmap ?: originalBitmap

    private var effectBitmap: Bitmap? = null
    /**
     * Set last in onDestroy; BlurTask checks it so a blur that finishes after destruction does not
     * touch views.
     */
    private var destroyed = false
    /**
     * blurInProgress marks a running BlurTask. blurPending records that parameters changed in the
     * meantime, so onBlurFinished starts exactly one more blur.
     */
    private var blurPending = false
    private var blurInProgress = false
    /**
     * Views hidden while the info panel is open and shown again when it closes. Entries are null
     * when a view is absent, and both loops skip them.
     */
    private val infoViews = ArrayList<View?>()
    /**
     * Single main-thread handler shared by the wave helpers and the delayed overlay reveal;
     * removeCallbacksAndMessages(null) anywhere cancels all of them.
     */
    private val handler = Handler()
    /**
     * Effect parameters start from the stored filter settings and are replaced by
     * onEffectParamsChanged; BlurTask reads them when it runs, not when it is created.
     */
    private var blurRadius = FilterSettings.blurRadius
    private var dim = FilterSettings.dim
    private var greyscale = FilterSettings.greyscale

    /**
     * Blurs originalBitmap off the main thread. It holds the activity weakly, so a pending task
     * does not keep a finished activity alive. The vararg input is ignored, since startBlur passes
     * none.
     */
    class BlurTask constructor(activity: DetailActivity) : AsyncTask<Bitmap?, Void?, Bitmap?>() {
        private val activityRef: WeakReference<DetailActivity> = WeakReference(activity)

        override fun doInBackground(vararg params: Bitmap?): Bitmap? {
            val detailActivity: DetailActivity? = activityRef.get()
            if (detailActivity != null) {
                val srcBitmap = detailActivity.originalBitmap
                // A missing source bitmap, or any Throwable from applyBlur, yields null, which
                // onBlurFinished reports with the failed-effect toast.
                return if (srcBitmap == null) {
                    null
                } else {
                    try {
                        UiUtils.applyBlur(
                            detailActivity.applicationContext,
                            srcBitmap,
                            detailActivity.blurRadius,
                            detailActivity.dim,
                            detailActivity.greyscale)
                    } catch (e: Throwable) {
                        null
                    }
                }
            }
            // Reached only when the activity has been collected; onPostExecute then finds no
            // activity and does nothing.
            return null
        }

        override fun onPostExecute(result: Bitmap?) {
            val detailActivity: DetailActivity? = activityRef.get()
            if (detailActivity != null) {
                // Results arriving after finish or onDestroy are dropped, so blurInProgress is not
                // reset and no toast or view update happens.
                if (detailActivity.isFinishing || detailActivity.destroyed) {
                    Log.e("xxx", "Blur done but activity is destroyed.")
                } else {
                    detailActivity.onBlurFinished(result)
                }
            }
        }
    }

    /**
     * Applies the final effect to the current bitmap and sets it as the wallpaper off the main
     * thread. The bitmap is captured at construction, so blurs that finish during the run do not
     * change what is applied.
     */
    private class ApplyEffectTask(detailActivity: DetailActivity): AsyncTask<Void, Void, Int>() {
        private val activityRef: WeakReference<DetailActivity> = WeakReference(detailActivity)
        private val bitmap: Bitmap? = detailActivity.currentBitmap

        /**
         * Delivers the result only if the activity still exists; onApplyResult is where applyTask
         * is cleared.
         */
        private fun handleResult(result: Int) {
            activityRef.get()?.let {
                it.onApplyResult(result)
            }
        }

        /**
         * Runs on the main thread before doInBackground and swaps the title to the applying
         * message.
         */
        override fun onPreExecute() {
            activityRef.get()?.showApplyingText()
        }

        override fun doInBackground(vararg params: Void?): Int {
            // No bitmap yet yields RESULT_NOT_READY, which onApplyResult shows as "not ready".
            if (bitmap == null) {
                return RESULT_NOT_READY
            }

            // If the activity has been collected, the result is RESULT_FAILED.
            return activityRef.get()?.let {
                // The image view and the scroll blur flag, read at this moment rather than at
                // construction, go to applyEffect with the captured bitmap. setAsWallpaper's
                // boolean then picks success or failure.
                val targetBitmap = UiUtils.applyEffect(it, bitmap,
                    it.findViewById<TouchImageView>(ViewIds.imageView), FilterSettings.isScrollBlur)
                if (UiUtils.setAsWallpaper(it, targetBitmap)) {
                    RESULT_SUCCESS
                } else {
                    RESULT_FAILED
                }
            }?: RESULT_FAILED
        }

        override fun onPostExecute(result: Int) {
            handleResult(result)
        }
    }

    override fun getLayoutResId() = R.layout.activity_detail

    /**
     * Paired with showApplyDialog, which makes this layout invisible while the options dialog is
     * shown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        var gridOptionLayout: FrameLayout? = findViewById(ViewIds.optionLayout)
        if (gridOptionLayout != null) {
            gridOptionLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Runs after the content view is set. It hides the apply option button until
     * animateApplyButton reveals it after loading, wires the controls, then reads the wallpaper
     * from the intent and starts loading it.
     */
    override fun onContentSet() {
        super.onContentSet()
        var button: ImageButton? = findViewById(ViewIds.applyOptionButton)
        if (button != null) {
            button.visibility = View.GONE
        }

        bindViews()

        // From Lollipop on, the image container is stretched to the full screen height from
        // getScreenSize, and a null size gives height 0. The cast expects the container's parent
        // to be a RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val size = UiUtils.getScreenSize(this)
            var view: View = findViewById<View>(ViewIds.imageContainer)!!
            var params: RelativeLayout.LayoutParams = view.layoutParams as RelativeLayout.LayoutParams
            params.height = size?.y?: 0
            view.layoutParams = params
        }

        // A missing extra leaves wallpaper null, and bindWallpaper then returns without loading
        // anything.
        wallpaper = intent?.getParcelableExtra(ApiConstants.keys.wallpaperKey)
        bindWallpaper(wallpaper)
    }

    /**
     * Saves the wallpaper's imageURL to the gallery through ALoader: load runs as the task, and
     * onLoaded reports back on the UI side. It enables the save button again, which its click
     * handler had disabled.
     */
    fun saveImage() {
        wallpaper?: return

        ALoader.getInstance().startZeroTask(object : ALoader.OnZeroCallback<Void, Int> {
            override fun load(vararg params: Void?): Int {
                // Runs as the loader task; the returned code selects the toast in onLoaded.
                return ImageSaver.saveToGallery(wallpaper?.imageURL)
            }

            override fun onLoaded(result: Int?) {
                // Skips all UI work if the activity is finishing; the save button then stays
                // disabled.
                if (isFinishing) {
                    return
                }

                var textView = findViewById<TextView>(ViewIds.saveButton)
                if (textView != null) {
                    textView.isEnabled = true
                }

                // The success message stays on screen longer. Any code other than saved or
                // already saved shows the unknown error.
                var duration = Toast.LENGTH_SHORT
                var msg = when (result) {
                    ImageSaver.SAVED -> {
                        duration = Toast.LENGTH_LONG
                        R.string.msg_image_saved_successful
                    }
                    ImageSaver.ALREADY_SAVED -> R.string.msg_image_ambiguous
                    else -> R.string.msg_err_unknown
                }

                Toast.makeText(this@DetailActivity, getString(msg), duration).show()
            }
        })
    }

    /**
     * Builds an ACTION_SEND chooser for the image, exposing the file through this app's
     * FileProvider authority.
     */
    fun shareWallpaper() {
        // A local image is shared from its own path. Otherwise the file is located in the loader
        // cache by the MD5 of imageURL, so sharing works only after that image has been cached.
        // A null or empty path shows the failure toast.
        val path: String? =
            if (wallpaper?.myImageSource == (ApiConstants.keys.localSourceType)) {
                wallpaper?.imageURL
            } else {
                ImageLoader.getInstance().findCachePath(Util.encodeMD5(wallpaper?.imageURL))
            }
        if (path?.isNotEmpty() == true) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            // getUriForFile only accepts files under a path configured for that provider
            // authority.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.jallevia.app.silax.provider", File(path)))
            startActivity(Intent.createChooser(shareIntent, ""))
        } else {
            Toast.makeText(this, getString(R.string.msg_share_image_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Wires the options toggle, the scroll blur checkbox and, on Android N and later, the home and
     * lock screen target checkboxes. Each checkbox writes its change to FilterSettings at once.
     */
    private fun bindViews() {
        var button: ImageButton? = findViewById(ViewIds.optionsToggleButton)
        if (button != null) {
            button.setOnClickListener {
                // Toggling is ignored until the image has loaded and while an apply is running.
                if (!isReadyToApply()) {
                    return@setOnClickListener
                }

                var optionsLayout: LinearLayout? = findViewById(ViewIds.optionsLayout)
                // A missing options layout counts as visible, so the toggle then takes the hide
                // path.
                if ((optionsLayout?.visibility ?: View.VISIBLE) == View.VISIBLE) {
                    hideLayerAndShowOverlay()
                } else {
                    showLayerHideOverlay()
                }
            }
        }

        var checkbox: CheckBox? = findViewById(ViewIds.scrollBlurCheckBox)
        if (checkbox != null) {
            // The checkbox mirrors the stored scroll blur flag, which ApplyEffectTask reads when
            // it applies the effect.
            checkbox.isChecked = FilterSettings.isScrollBlur
        }
        if (checkbox != null) {
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                FilterSettings.setScrollBlur(isChecked)
            }
        }

        var flagsLayout: LinearLayout? = findViewById(ViewIds.flagsLayout)
        // Separate home and lock screen targets are offered only from API 24; below that the flags
        // row is hidden and the stored flags are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (flagsLayout != null) {
                flagsLayout.visibility = View.GONE
            }
        } else {
            if (flagsLayout != null) {
                flagsLayout.visibility = View.VISIBLE
            }

            var homeScreenCheckBox = findViewById<CheckBox>(ViewIds.homeScreenCheckBox)
            if (homeScreenCheckBox != null) {
                homeScreenCheckBox.isChecked = FilterSettings.hasHomeScreenFlags()
            }
            if (homeScreenCheckBox != null) {
                homeScreenCheckBox.setOnCheckedChangeListener { _, isChecked ->
                    FilterSettings.setHomeScreenFlags(isChecked)
                    // If no flag is left after this change, the box is forced
                    // back on. Setting isChecked here fires the listener again with true.
                    if (!FilterSettings.hasAnyFlags()) {
                        homeScreenCheckBox.isChecked = true
                        FilterSettings.setHomeScreenFlags(true)
                    }
                }
            }

            var lockScreenCheckBox = findViewById<CheckBox>(ViewIds.lockScreenCheckBox)
            if (lockScreenCheckBox != null) {
                lockScreenCheckBox.isChecked = FilterSettings.hasLockScreenFlags()
            }
            if (lockScreenCheckBox != null) {
                lockScreenCheckBox.setOnCheckedChangeListener { compoundButton, isChecked ->
                    FilterSettings.setLockScreenFlags(isChecked)
                    // Same guard as the home box: clearing the last flag re-checks this box, so at
                    // least one target stays selected.
                    if (!FilterSettings.hasAnyFlags()) {
                        var checkBox = findViewById<CheckBox>(ViewIds.lockScreenCheckBox)
                        checkBox?.isChecked = true
                        FilterSettings.setLockScreenFlags(true)
                    }
                }
            }
        }
    }

    /**
     * True once onSuccess has stored the bitmap and while no ApplyEffectTask is pending.
     */
    fun isReadyToApply() = originalBitmap != null && applyTask == null

    /**
     * Before the layout is set, lets the window draw under the status and navigation bars so the
     * image can fill the whole screen.
     */
    override fun beforeInit() {
        super.beforeInit()

        var decorView: View? = window?.decorView
        decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * Correct the info view's visibility corresponding to image source.
     */
    private fun updateInfoVisibility() {
        // Source types other than remote and local change nothing here; only remote images get the
        // save button.
        var wallpaperSourceType = wallpaper?.myImageSource
        if (wallpaperSourceType == ApiConstants.keys.remoteSourceType) {
            findViewById<TextView>(ViewIds.saveButton)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.shareButton)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.infoButton)?.visibility = View.VISIBLE
        } else if (wallpaperSourceType == ApiConstants.keys.localSourceType) {
            findViewById<TextView>(ViewIds.shareButton)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.infoButton)?.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the size text from the wallpaper's declared dimensions and file size, adds those
     * fields to infoViews, then starts the loader according to source type. Only the
     * full-resolution load sets this activity as callback, so onSuccess and onFailed fire for that
     * load alone.
     */
    fun bindWallpaper(wallpaper: Wallpaper?) {
        wallpaper?: return

        val sizeField = findViewById<TextView>(ViewIds.sizeText)
        sizeField?.text = "${wallpaper.imageWidth}\nx\n${wallpaper.imageHeight}"

        var fileSizeField = findViewById<TextView>(ViewIds.fileSizeText)
        fileSizeField?.text = UiUtils.formatSize(wallpaper.imageSize)

        infoViews.add(sizeField)
        infoViews.add(fileSizeField)

        // Full loads request the screen size times this factor; for example, a factor of 1.5 on a
        // 1080x1920 screen asks for 1620x2880. The remote preview instead asks for half the
        // screen, 540x960 on that device.
        val scaleFactor = UiUtils.getScaleFactor(this)
        Log.e("Xxx", "Scale factor: $scaleFactor")

        when (wallpaper.myImageSource) {
            ApiConstants.keys.remoteSourceType -> {
                // Show the smaller preview first, then load the full image.
                ImageLoader.getInstance()
                    .startFor(findViewById<TouchImageView>(ViewIds.imageView))
                    .setLink(wallpaper.webformatURL)
                    .specificSize(resources.displayMetrics.widthPixels / 2,
                        resources.displayMetrics.heightPixels / 2)
                    .ok()

                // The full load is deferred behind the wave animation. A later showWaveThenRun or
                // startWaveAnimation call before the delay ends cancels it.
                showWaveThenRun {
                    ImageLoader.getInstance()
                        .startFor(findViewById<TouchImageView>(ViewIds.imageView))
                        .setLink(wallpaper.imageURL)
                        .specificSize((scaleFactor * resources.displayMetrics.widthPixels).toInt(),
                            (scaleFactor * resources.displayMetrics.heightPixels).toInt())
                        .setCallback(this)
                        .ok()
                }
            }
            // Local files skip the preview and fade in directly from the path stored in imageURL.
            ApiConstants.keys.localSourceType -> {
                showWaveThenRun {
                    ImageLoader.getInstance()
                        .startFor(findViewById<TouchImageView>(ViewIds.imageView))
                        .fromLocal(wallpaper.imageURL)
                        .specificSize((scaleFactor * resources.displayMetrics.widthPixels).toInt(),
                            (scaleFactor * resources.displayMetrics.heightPixels).toInt())
                        .setAnimType(ImageLoader.ANIM_FADE_IN)
                        .setCallback(this)
                        .ok()
                }
            }
        }
    }

    /**
     * Pops the apply option button in from zero scale with an overshoot once the image is ready;
     * onContentSet hid it at start.
     */
    fun animateApplyButton() {
        var applyButton = findViewById<ImageButton>(ViewIds.applyOptionButton)
        if (applyButton == null) {
            return
        }

        applyButton.scaleX = 0f
        applyButton.scaleY = 0f
        applyButton.visibility = View.VISIBLE
        applyButton.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(379)
            .setInterpolator(OvershootInterpolator())
            .start()
    }

    /**
     * Called after the image loads. It shows the buttons for the source type and adds them to
     * infoViews so showInfo can hide them. For local images it reads EXIF at once and replaces the
     * size text with the EXIF dimensions, which read 0 when the tags or the file are absent.
     */
    fun setupInfoViews() {
        if (wallpaper == null) {
            return
        }

        updateInfoVisibility()

        val sourceType = wallpaper?.myImageSource
        // Remote images return here, so their EXIF is read later, when showInfo is tapped, from
        // the loader's cached file.
        if (sourceType == (ApiConstants.keys.remoteSourceType)) {
            infoViews.add(findViewById<TextView>(ViewIds.saveButton))
            infoViews.add(findViewById<TextView>(ViewIds.infoButton))
            infoViews.add(findViewById<TextView>(ViewIds.shareButton))
            return
        }

        if (sourceType == ApiConstants.keys.localSourceType) {
            infoViews.add(findViewById<TextView>(ViewIds.infoButton))
            infoViews.add(findViewById<TextView>(ViewIds.shareButton))

            imageInfo = readExifInfo()

            var textView = findViewById<TextView>(ViewIds.sizeText)
            textView?.text = "$imageWidth\nx\n$imageHeight"
        }
    }

    override fun initData() {
        super.initData()

        var applyButton = findViewById<LinearLayout>(ViewIds.applyButton)
        if (applyButton != null) {
            applyButton.setOnClickListener {
                // Ignores taps before the image has loaded and while an apply is still tracked in
                // applyTask.
                if (applyTask != null || originalBitmap == null) {
                    return@setOnClickListener
                }

                showWaveThenRun {
                    // The task is created after the wave delay, so it captures currentBitmap as it
                    // is at that moment.
                    applyTask = ApplyEffectTask(this)
                    applyTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        }

        var saveButton = findViewById<TextView>(ViewIds.saveButton)
        if (saveButton != null) {
            saveButton.setOnClickListener {
                var textView = findViewById<TextView>(ViewIds.saveButton)
                if (textView != null) {
                    // Stays disabled until saveImage's callback or a permission denial enables it
                    // again, so saves do not overlap.
                    textView.isEnabled = false
                }

                checkPermissionAndSave()
            }
        }

        var infoButton = findViewById<TextView>(ViewIds.infoButton)
        if (infoButton != null) {
            infoButton.setOnClickListener {
                showInfo()
            }
        }

        var closeInfoButton = findViewById<ImageButton>(ViewIds.closeInfoButton)
        if (closeInfoButton != null) {
            closeInfoButton.setOnClickListener {
                hideInfo()
            }
        }

        var shareButton = findViewById<TextView>(ViewIds.shareButton)
        if (shareButton != null) {
            shareButton.setOnClickListener {
                shareWallpaper()
            }
        }

        var applyOptionButton = findViewById<ImageButton>(ViewIds.applyOptionButton)
        if (applyOptionButton != null) {
            applyOptionButton.setOnClickListener {
                showApplyDialog()
            }
        }
    }

    /**
     * Hides the options panel at once and shows the overlay half a second later through the shared
     * handler.
     */
    private fun hideLayerAndShowOverlay() {
        var optionsLayout: LinearLayout? = findViewById(ViewIds.optionsLayout)
        optionsLayout?.visibility = View.GONE
        handler.postDelayed({
            var overlay: LinearLayout? = findViewById(ViewIds.overlayLayout)
            overlay?.visibility = View.VISIBLE
        }, 500)
    }

    private fun showLayerHideOverlay() {
        var optionsLayout: LinearLayout? = findViewById(ViewIds.optionsLayout)
        optionsLayout?.visibility = View.VISIBLE

        var overlay: LinearLayout? = findViewById(ViewIds.overlayLayout)
        overlay?.visibility = View.GONE
    }

    /**
     * Success of the full-resolution load: after the wave settles, this stores the bitmap,
     * restores the title and sets up the info views. It then starts the first blur with the stored
     * effect settings and reveals the apply button.
     */
    override fun onSuccess(bitmap: Bitmap?) {
        startWaveAnimation {
            this.originalBitmap = bitmap

            var textView = findViewById<TextView>(ViewIds.titleText)
            if (textView != null) {
                textView.text = getString(R.string.set_wallpaper)
            }

            setupInfoViews()

            startBlur()
            animateApplyButton()
        }
    }

    /**
     * Only the title changes; originalBitmap stays null, so apply and the options toggle remain
     * disabled.
     */
    override fun onFailed(faultCode: Int) {
        startWaveAnimation {
            findViewById<TextView>(ViewIds.titleText)?.let {
                it.text = getString(R.string.loading_high_res_failed)
            }
        }
    }

    /**
     * Builds an ordered map from label to value out of the image file's EXIF tags, using the local
     * path or, for remote images, the loader cache file. Returns null when there is no wallpaper
     * or no file. Entries are added only for tags present with usable values, so the map can be
     * empty. As a side effect it sets imageWidth and imageHeight.
     */
    fun readExifInfo(): Map<String, String>? {
        wallpaper ?: return null
        val path =
            if (wallpaper?.myImageSource == (ApiConstants.keys.localSourceType)) {
                wallpaper?.imageURL
            } else {
                ImageLoader.getInstance().findCachePath(Util.encodeMD5(wallpaper?.imageURL))
            }
        if (path == null) {
            return null
        }

        val file = File(path)
        if (!file.exists()) {
            return null
        }

        var exif: ExifInterface = ExifInterface(path)

        val keyValueMap = LinkedHashMap<String, String>()

        imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
        imageHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
        // Megapixels: 4000x3000 gives 12.0. The pixel, resolution and size rows appear only when
        // both dimensions are present, because either one at 0 makes the product 0.
        var pixels = imageWidth * imageHeight / 1000000f
        if (pixels > 0) {
            // String.format uses the default locale, so the decimal separator follows the device
            // language.
            keyValueMap[getString(R.string.pixel)] = "${String.format("%.1f", pixels)}MP"
            keyValueMap[getString(R.string.resolution)] = "${imageWidth}x$imageHeight"
            keyValueMap[getString(R.string.size)] = UiUtils.formatSize(wallpaper?.imageSize ?: 0L)
        }

        // gpsDateTime is epoch milliseconds or null; a missing stamp maps to 0 and is skipped.
        val millis: Long = exif.gpsDateTime ?: 0L
        if (millis > 0) {
            keyValueMap[getString(R.string.gps_date)] = Formatter.formatDate(millis, "yyyy/MM/dd")
        }

        // latLong holds latitude then longitude in degrees, or is null without GPS tags.
        var latLon: DoubleArray? = exif.latLong
        if (latLon != null) {
            keyValueMap[getString(R.string.lat_lon)] = "[${latLon[0]}][${latLon[1]}]"
        }

        var make = exif.getAttribute(ExifInterface.TAG_MAKE)
        if (make != null) {
            keyValueMap[getString(R.string.make)] = make
        }

        var model = exif.getAttribute(ExifInterface.TAG_MODEL)
        if (model != null) {
            keyValueMap[getString(R.string.model)] = model
        }

        var aperture = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0.0)
        // 0.0 is the default for a missing tag, so only a positive f-number is listed, for example
        // 2.8 shown as f/2.8.
        if (aperture != 0.0 && aperture > 0) {
            keyValueMap[getString(R.string.aperture)] = "f/$aperture"
        }

        // The APEX shutter speed value is shown as stored, not converted to seconds.
        var shutterSpeed = exif.getAttributeDouble(ExifInterface.TAG_SHUTTER_SPEED_VALUE, 0.0)
        if (shutterSpeed != 0.0 && shutterSpeed > 0) {
            keyValueMap.put(getString(R.string.shutter), shutterSpeed.toString())
        }

        exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)?.let {
            keyValueMap[getString(R.string.focal_length)] =  it
        }

        exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)?.let {
            keyValueMap[getString(R.string.iso)] = UiUtils.formatExifValue(it)
        }

        exif.getAttribute(ExifInterface.TAG_FLASH)?.let {
            keyValueMap[getString(R.string.flash)] = UiUtils.formatExifValue(it)
        }

        var exposureTime = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0.0)
        if (exposureTime != 0.0 && exposureTime > 0) {
            var exposeValue: String? = null
            // Sub-second times become a reciprocal, so 0.004 shows as 1/250. Longer times are
            // truncated to whole seconds, so 2.5 shows as 2.
            if (exposureTime < 1) {
                exposeValue = "1/${(1 / exposureTime).toLong()}"
            } else {
                exposeValue = exposureTime.toLong().toString()
            }

            keyValueMap[getString(R.string.exposure_time)] = exposeValue
        }

        return keyValueMap
    }

    /**
     * Joins entries as key: value lines in map order, each ending with a newline; an empty map
     * gives an empty string.
     */
    fun formatInfoText(info: Map<String, String>): String {
        val text = StringBuilder()
        for (entry in info.entries) {
            text.append(entry.key).append(": ").append(entry.value).append("\n")
        }
        return text.toString()
    }

    /**
     * Show image information to user.
     */
    fun showInfo() {
        // Reads EXIF lazily, which matters for remote images because setupInfoViews does not fill
        // the map for them. A failed read is tried again on each tap, since null is not cached.
        if (imageInfo == null) {
            imageInfo = readExifInfo()
        }

        if (imageInfo == null) {
            Toast.makeText(this, getString(R.string.msg_retrieve_info_failed), Toast.LENGTH_SHORT).show()
            return
        }

        var textView = findViewById<TextView>(ViewIds.infoText)
        if (textView != null) {
            textView.text = formatInfoText(imageInfo!!)
        }

        // Hides the buttons and size fields collected in infoViews while the info panel is open;
        // hideInfo reverses this.
        for (view in infoViews) {
            view?: continue
            view.visibility = View.GONE
        }

        val container: LinearLayout? = findViewById(ViewIds.infoContainer)
        if (container != null) {
            container.visibility = View.VISIBLE
        }
    }

    /**
     * Runtime permission prompts exist only from Marshmallow. On older versions, or when
     * permission is already granted, saving starts directly.
     */
    fun checkPermissionAndSave() {
        val writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (writePermission != PackageManager.PERMISSION_GRANTED &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE_PERMISSION)
        } else {
            saveImage()
        }
    }

    /**
     * Hide image's info.
     */
    fun hideInfo() {
        val container: LinearLayout? = findViewById(ViewIds.infoContainer)
        if (container != null) {
            container.visibility = View.GONE
        }

        for (view in infoViews) {
            view?: continue
            view.visibility = View.VISIBLE
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_STORAGE_PERMISSION -> {
                // The actual permission state is re-checked instead of grantResults. On denial
                // the save button is enabled again.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                    saveImage()
                } else {
                    findViewById<TextView>(ViewIds.saveButton)?.isEnabled = true
                }
            }
        }
    }

    /**
     * Back first collapses an open options panel; only when the panel is already gone does the
     * activity handle back normally.
     */
    override fun onBackPressed() {
        var optionsLayout: LinearLayout? = findViewById(ViewIds.optionsLayout)
        if ((optionsLayout?.visibility ?: View.VISIBLE) == View.VISIBLE) {
            hideLayerAndShowOverlay()
            return
        }

        super.onBackPressed()
    }

    /**
     * Raises the wave to PROGRESS_FULL and AMPLITUDE_FULL, then runs the action one second later.
     * Callbacks still queued on the shared handler are removed first, including a pending overlay
     * reveal or an earlier wave action.
     */
    fun showWaveThenRun(runnable: () -> Unit) {
        var waveView = findViewById<WaveLoadingView>(ViewIds.waveView)
        waveView?.let {
            it.setAmplitudeRatio(AMPLITUDE_FULL)
        }
        waveView?.let {
            it.setProgressValue(PROGRESS_FULL)
        }

        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            runnable()
        }, 1000)
    }

    /**
     * Counterpart of showWaveThenRun: it drains the wave to 0, clears queued callbacks, and after
     * one second runs the action and flattens the amplitude.
     */
    fun startWaveAnimation(runnable: () -> Unit) {
        var waveView = findViewById<WaveLoadingView>(ViewIds.waveView)
        waveView?.let {
            it.setProgressValue(0)
        }

        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            runnable()

            waveView?.let {
                it.setAmplitudeRatio(0)
            }
        }, 1000)
    }

    /**
     * Main-thread end of a BlurTask. A null result keeps the previous image on screen but clears
     * effectBitmap, so currentBitmap falls back to the original. Parameters that produced a bitmap
     * are persisted, and a pending change then starts one more blur.
     */
    fun onBlurFinished(effectBitmap: Bitmap?) {
        this.effectBitmap = effectBitmap
        this.blurInProgress = false

        if (effectBitmap != null) {
            var imageView = findViewById<TouchImageView>(ViewIds.imageView)
            imageView?.setImageBitmap(effectBitmap)
            FilterSettings.saveEffects(this, blurRadius, dim, greyscale)
        } else {
            Toast.makeText(applicationContext, getString(R.string.msg_apply_effect_failed), Toast.LENGTH_SHORT).show()
        }

        if (blurPending) {
            startBlur()
        }
    }

    /**
     * Resets the pending flag before starting, so changes that arrive during this run request
     * exactly one more blur.
     */
    private fun startBlur() {
        blurInProgress = true
        blurPending = false

        BlurTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun showApplyingText() {
        var titleView = findViewById<TextView>(ViewIds.titleText)
        if (titleView != null) {
            titleView.text = getString(R.string.applying_new_wallpaper)
        }
    }

    /**
     * Reports the apply outcome after the wave drains. applyTask is cleared inside the delayed
     * block, so apply stays blocked until the animation finishes.
     */
    fun onApplyResult(result: Int) {
        startWaveAnimation {
            var msg: Int
            when (result) {
                RESULT_SUCCESS -> {
                    msg = R.string.msg_set_wallpaper_success
                }
                RESULT_NOT_READY -> {
                    msg = R.string.msg_set_wallpaper_not_ready
                }
                else -> {
                    msg = R.string.msg_set_wallpaper_failed
                }
            }

            Toast.makeText(applicationContext, getString(msg), Toast.LENGTH_SHORT).show()

            var titleView = findViewById<TextView>(ViewIds.titleText)
            if (titleView != null) {
                titleView.text = getString(R.string.set_wallpaper)
            }

            this.applyTask = null
        }
    }

    /**
     * Shows the image options dialog.
     */
    fun showApplyDialog() {
        // Opens the effect options dialog with this activity as listener and makes the option
        // layout invisible until onDismiss shows it again.
        val dialog = ImageOptionsDialog()
        dialog.setListener(this)
        dialog.show(supportFragmentManager, "javaClass")
        var gridOptionLayout: FrameLayout? = findViewById(ViewIds.optionLayout)
        if (gridOptionLayout != null) {
            gridOptionLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Ignores calls that repeat the current values exactly. Plain float equality is used, so any
     * difference at all starts or queues a blur.
     */
    override fun onEffectParamsChanged(blurRadius: Float, dim: Float, greyscale: Float) {
        Log.i("Xxx", "On params changed: $blurRadius, $dim, $greyscale. Progressing: $blurInProgress")

        if (this.blurRadius == blurRadius &&
            this.dim == dim &&
            this.greyscale == greyscale) {
            Log.e("Xxx", "On params changed: ignored. Not changed")
            return
        }

        this.blurRadius = blurRadius
        this.dim = dim
        this.greyscale = greyscale

        // While a blur runs, any number of parameter changes collapse into one follow-up blur. It
        // reads blurRadius, dim and greyscale when it starts, so it always uses the latest values.
        if (blurInProgress) {
            blurPending = true
        } else {
            startBlur()
        }
    }

    /**
     * Cancels the image load bound to the image view and all handler callbacks, then saves the
     * filter settings. destroyed is set last, and from then on BlurTask results are dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        ImageLoader.getInstance().cancel(findViewById<TouchImageView>(ViewIds.imageView))
        handler.removeCallbacksAndMessages(null)
        FilterSettings.save(this)
        destroyed = true
    }
}
