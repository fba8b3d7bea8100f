/*
 * Settings screen that lets the user pick a wallpaper filter, define a custom one, toggle safe
 * search, clear the image cache, and open about or feedback. onContentSet wires the click
 * handlers, fills the filter summary and the safe-search label, and stores views through
 * findCachedView's map. Tapping the filter header toggles an expandable list: loadFilters fills
 * filterContainer with rows, and choosing a row writes the selection to FilterSettings, refreshes
 * the summary and collapses the list. FilterSettings is the shared state, saved in onDestroy,
 * where a safe-search change since the activity was created is also pushed to WallpaperCache.
 */
package com.jallevia.app.xwallpaper.screen.setting

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.jallevia.app.silax.R

import app.filter.Filter
import app.filter.FilterSettings.INSTANCE as FilterSettings
import app.ui.BaseActivity
import app.util.ViewIds
import app.cache.WallpaperCache

import vn.norvavan.support.loader.ALoader
import vn.norvavan.support.loader.image.ImageLoader
import vn.norvavan.support.util.Converter
import vn.norvavan.support.util.Formatter

class SettingActivity : BaseActivity() {

    /**
     * Summary views for the selected filter; they stay null if the layout lacks them, so every
     * write goes through a safe call.
     */
    private var filterNameText: TextView? = null
    private var filterValueText: TextView? = null
    private var filterThumbText: TextView? = null
    /**
     * Holds the filter rows; its child count tells whether the list is open (at least one row) or
     * closed (none).
     */
    var filterContainer: ViewGroup? = null
        private set
    /**
     * Caches views by id so repeated lookups skip findViewById; only non-null results are stored.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Safe-search state when the activity was created, compared in onDestroy to decide whether
     * cached wallpapers must be refreshed.
     */
    private val initialSafeSearch = FilterSettings.isSafeSearch()


    override fun getLayoutResId(): Int = R.layout.activity_setting

    override fun onContentSet() {
        findCachedView(ViewIds.backButton)?.let { v ->
            v.setOnClickListener { onBackClick(this, it) }
        }
        findCachedView(ViewIds.feedbackView)?.let { v ->
            v.setOnClickListener { onFeedbackClick(this, it) }
        }
        findCachedView(ViewIds.aboutView)?.let { v ->
            v.setOnClickListener { onAboutClick(this, it) }
        }
        findCachedView(ViewIds.filterHeader)?.let { v ->
            v.setOnClickListener { onFilterContainerClick(this, it) }
        }
        findCachedView(ViewIds.clearCacheView)?.let { v ->
            v.setOnClickListener { onClearCacheClick(this, it) }
        }

        findCachedView(ViewIds.contentLayout)
        // The cast succeeds only if the view with this id is a LinearLayout or null.
        filterContainer = findCachedView(ViewIds.filterContainer) as LinearLayout?
        filterNameText = findCachedView(ViewIds.filterNameText) as TextView?
        filterValueText = findCachedView(ViewIds.filterValueText) as TextView?
        filterThumbText = findCachedView(ViewIds.filterThumbText) as TextView?

        updateFilterSummary()

        updateToggleText()

        findCachedView(ViewIds.safeSearchRow)?.let { v ->
            v.setOnClickListener { onToggleClick(this, it) }
        }
    }

    /**
     * Rebuilds the list from scratch, so opening it twice never duplicates rows.
     */
    fun loadFilters() {
        filterContainer?.removeAllViews()

        filterContainer?.visibility = View.VISIBLE

        for (filter in FilterSettings.getBuiltInFilters()) {
            // The custom row is always added, even when it is the current selection, so its fields
            // stay editable.
            if (filter.id == Filter.getIdCustom()) {
                // custom filter row - use custom layout but save filter with custom values
                filterContainer?.addView(createCustomFilterRow(filter))
            } else {
                // The selected built-in filter is skipped because the summary above already shows
                // it.
                if (filter.id == FilterSettings.getSelectedFilterId()) {
                    continue
                }
                filterContainer?.addView(createFilterRow(filter))
            }
        }
    }

    fun createFilterRow(filter: Filter): View {
        // Inflated with the container as parent for layout params but not attached; loadFilters
        // adds it.
        val row = layoutInflater.inflate(R.layout.layout_filter_row, filterContainer, false)

        val nameText = row.findViewById<TextView>(R.id.tv_filter_name)
        nameText?.text = filter.getLabel(this)

        val valueText = row.findViewById<TextView>(R.id.tv_filter_value)
        // Shows orientation and minimum size through the filter_value_ format string, the same
        // text updateFilterSummary uses.
        valueText?.text = getString(R.string.filter_value_, filter.getOrientationLabel(this), filter.minWidth, filter.minHeight)

        // Set thumb text
        val thumbText = row.findViewById<TextView>(R.id.tv_thumb)
        thumbText?.text = filter.getShortLabel(this)

        row.setOnClickListener { applyFilter(filter, this, it) }

        return row
    }

    fun createCustomFilterRow(filter: Filter): View {
        val row = layoutInflater.inflate(R.layout.layout_custom_filter_row, filterContainer, false)

        val nameText = row.findViewById<TextView>(R.id.tv_filter_name)
        nameText?.text = filter.getLabel(this)

        val valueText = row.findViewById<TextView>(R.id.tv_filter_value)
        valueText?.text = getString(
            R.string.filter_value_,
            filter.getOrientationLabel(this),
            filter.minWidth,
            filter.minHeight
        )

        // load existing custom filter if set earlier
        val existing = FilterSettings.getFilterById(Filter.getIdCustom())
        val chkVert = row.findViewById<View>(R.id.chk_box_vert) as CheckBox
        val chkHori = row.findViewById<View>(R.id.chk_box_hori) as CheckBox
        val etW = row.findViewById<View>(R.id.et_min_width) as EditText
        val etH = row.findViewById<View>(R.id.et_min_height) as EditText

        if(existing != null) {
            // Orientation "any" checks both boxes, so reopening the row mirrors how
            // applyCustomFilter reads them back.
            chkVert.isChecked = existing.orientation == Filter.getOrientationAny() || existing.orientation == Filter.getOrientationVertical()
            chkHori.isChecked = existing.orientation == Filter.getOrientationAny() || existing.orientation == Filter.getOrientationHorizontal()
            etW.setText(existing.minWidth.toString())
            etH.setText(existing.minHeight.toString())
        }

        // Tapping the row, not a separate button, saves whatever the checkboxes and fields hold at
        // that moment.
        row.setOnClickListener { applyCustomFilter(chkVert, chkHori, etW, etH, filter, this, it) }

        return row
    }

    /**
     * Update filter summary display
     */
    fun updateFilterSummary() {
        // With no selected filter the method returns and the previous summary text stays.
        val selected = FilterSettings.getSelectedFilter() ?: return
        filterThumbText?.text = selected.getShortLabel(this)
        filterNameText?.text = selected.getLabel(this)
        filterValueText?.text = getString(R.string.filter_value_, selected.getOrientationLabel(this), selected.minWidth, selected.minHeight)
    }

    fun updateToggleText() {
        val toggleText = findCachedView(ViewIds.safeSearchStateText) as TextView?
        toggleText?.text = if (FilterSettings.isSafeSearch()) getString(R.string.on) else getString(R.string.off)
    }

    fun clearImageCache() {
        ALoader.getInstance()
            .startZeroTask(
                object : ALoader.OnZeroCallback<Any, Boolean> {
                    override fun load(vararg params: Any?): Boolean {
                        // Passes the current time as the cutoff for checkOldCache.
                        ImageLoader.getInstance().checkOldCache(System.currentTimeMillis())
                        return true
                    }

                    override fun onLoaded(result: Boolean?) {
                        // Skips the toast when the activity is closing by the time the task
                        // finishes.
                        if (isFinishing) return
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.msg_cache_cleared),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
    }

    fun clearFilterViews() {
        filterContainer?.removeAllViews()
        filterContainer?.visibility = View.GONE
    }

    private fun onToggleClick(activity: SettingActivity, view: View) {
        // Flips the flag in FilterSettings only; it is persisted in onDestroy.
        FilterSettings.setSafeSearch(!FilterSettings.isSafeSearch())
        activity.updateToggleText()
    }

    private fun onClearCacheClick(activity: SettingActivity, view: View) {
        // The cache is cleared only from the dialog's listener, after the user responds to the
        // confirmation.
        activity.showDialog(
            activity.getString(R.string.msg_confirm_clear_cache),
                DialogInterface.OnClickListener { di, which -> onClearConfirmed(activity, di, which) }
        )
    }

    private fun onClearConfirmed(activity: SettingActivity, dialog: DialogInterface, which: Int) {
        activity.clearImageCache()
    }

    private fun onFilterContainerClick(activity: SettingActivity, view: View) {
        // A null container counts as empty, so loadFilters runs and its safe calls do nothing.
        if((activity.filterContainer?.childCount ?: 0) < 1) {
            activity.loadFilters()
        } else {
            activity.clearFilterViews()
        }
    }

    private fun onAboutClick(activity: SettingActivity, view: View) {
        activity.startActivityOnce(Intent(activity, AboutActivity::class.java))
    }

    private fun onFeedbackClick(activity: SettingActivity, view: View) {
        activity.sendFeedback()
    }

    private fun onBackClick(activity: SettingActivity, view: View) {
        activity.finish()
    }

    private fun applyFilter(filter: Filter, activity: SettingActivity, view: View) {
        // Selection is stored by id; updateFilterSummary then reads it back through
        // getSelectedFilter.
        FilterSettings.setSelectedFilterId(filter.id)

        activity.updateFilterSummary()

        activity.clearFilterViews()
    }

    private fun applyCustomFilter(chkVert: CheckBox, chkHori: CheckBox, etW: EditText, etH: EditText, filter: Filter, activity: SettingActivity, view: View) {
        // determine orientation from checkboxes
        var orientation = Filter.getOrientationAny()
        val vertical = chkVert.isChecked
        val horizontal = chkHori.isChecked
        // Only one box checked picks that orientation; both or neither keep "any", e.g. vertical
        // checked and horizontal unchecked gives vertical.
        if(vertical && !horizontal) orientation = Filter.getOrientationVertical()
        else if(!vertical && horizontal) orientation = Filter.getOrientationHorizontal()
        // else any (both or none)

        val minW = Formatter.parseInt(etW.text.toString(), 0)
        // Both fields go through Formatter.parseInt with 0 given as the default.
        val minH = Formatter.parseInt(etH.text.toString(), 0)

        // select Custom filter and save values
        FilterSettings.setSelectedFilterId(filter.id)
        // The selected id is written before the values are saved, and the summary is refreshed
        // afterwards, so it shows the new custom values.
        FilterSettings.saveCustomFilter(activity.applicationContext, orientation, minW, minH)

        // update UI
        activity.updateFilterSummary()
        activity.clearFilterViews()
    }

    fun findCachedView(viewId: Int): View? {
        // A cached null and a missing key both lead to a fresh findViewById, so views not found
        // yet are looked up again on the next call.
        var v = viewCache[viewId]
        if(v == null) {
            v = findViewById(viewId)
            if(v != null) {
                viewCache[viewId] = v
            }
        }

        return v
    }

    override fun onDestroy() {
        super.onDestroy()

        // Saves before the comparison below, so FilterSettings is persisted whenever the activity
        // is destroyed.
        FilterSettings.save(this)

        if(initialSafeSearch != FilterSettings.isSafeSearch()) {
            // Runs only when safe search differs from the value captured at creation; toggling it
            // twice leaves cached wallpapers alone.
            WallpaperCache.notifyChanged(true)
        }
    }

    override fun initData() {
        super.initData()

        // The listener is registered only if filterContainer is already set when initData runs;
        // otherwise the safe call skips it.
        filterContainer?.setOnHierarchyChangeListener(object: ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                // Each new row starts 99 dp above its slot and slides down into place.
                val offsetPx = Converter.dpToPx(this@SettingActivity, 99f)

                child!!.translationY = -offsetPx
                // Read after the child is added, so it includes the new row; durations grow with
                // position, e.g. the first row takes 500 + 39×1 = 539 ms and the third takes 617
                // ms, giving a staggered cascade.
                val total = filterContainer!!.childCount
                child.animate().translationY(0f).setDuration(500 + 39L * total).start()
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
                // no-op
            }
        })
    }
}
