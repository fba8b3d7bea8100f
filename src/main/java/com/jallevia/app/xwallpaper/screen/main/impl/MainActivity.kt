/*
 * Drives the main wallpaper screen: a bottom bar of category tabs, a slide-up panel holding the
 * other category pages, and a search field with a state button, all feeding one
 * WallpaperGridFragment. Opening the panel first fades the bottom bar background and shrinks the
 * home tab (showPanelAnimated), then fills and slides in the rows (showCategoryPanel). Closing
 * reverses this in hidePanel followed by hidePanelAnimated. The fields animating, animator,
 * mapIndex and selectedCategory are shared by all these paths. Picking a category or submitting a
 * query rewrites the fragment's arguments and reloads it through showCategoryFragment.
 */
package com.jallevia.app.xwallpaper.screen.main.impl

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import app.category.Category
import app.category.CategoryManager
import app.contract.ContractActivity
import app.presenter.ContractPresenter
import app.fragment.BaseHost
import app.util.UiUtils
import app.util.ViewIds
import app.wallpaper.WallpaperGridFragment
import app.wallpaper.WallpaperPresenter
import com.jallevia.app.silax.R
import com.jallevia.app.xwallpaper.model.cat.CategoryExtra
import com.jallevia.app.xwallpaper.screen.contract.CommonActivity
import com.jallevia.app.xwallpaper.screen.setting.SettingActivity
import com.jallevia.app.xwallpaper.view.StateButton
import vn.norvavan.support.loader.image.ImageLoader
import vn.norvavan.support.util.Converter
import vn.norvavan.support.util.Util

class MainActivity : ContractActivity() {

    /**
     * Single animator reused by the panel fade and slide steps; hidePanel cancels whatever it
     * holds before starting its own slide.
     */
    private var animator: ValueAnimator? = null
    /**
     * Page of CategoryManager.categoryMap shown in the bottom bar; fillCategoryLayout raises
     * values of zero or below to 1.
     */
    private var mapIndex = 0
    /**
     * Set by closeSearch so the next focus callback from the search field is consumed without
     * closing the search again.
     */
    private var ignoreFocusChange = false
    /**
     * Set for the whole open or close sequence, including the gaps between chained animations, so
     * taps, toggles and back presses are ignored until it clears.
     */
    private var animating = false
    /**
     * Category whose wallpapers are shown; null means the home category is used wherever a
     * fallback is needed.
     */
    private var selectedCategory: Category? = null

    /**
     * Lookup cache for findCachedView; it also keeps the search button reachable while that button
     * is detached from the header.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Runs in this order: extra categories first, then the page index, then the category lookup,
     * because findCategoryInPage searches the page held in mapIndex and may need the restored
     * extras.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        val extraCats = savedInstanceState?.getParcelableArrayList<CategoryExtra>(
            KEY_EXTRA_CATS,
        )
        // Extras are written only when a category was selected, so a bundle without a selection
        // has no list here.
        if (Util.isListValid(extraCats)) {
            CategoryManager.restoreExtraCategories(this, extraCats)
        }
        mapIndex = savedInstanceState?.getInt(KEY_MAP_INDEX) ?: 0
        val catId: String? = savedInstanceState?.getString(KEY_SELECTED_CAT_ID)
        if (catId != null) {
            // Only fills selectedCategory when it is still null, so a category already chosen is
            // not overwritten by the saved id.
            restoreCategory(catId)
        }
    }

    /**
     * Looks up the saved id only within the page in mapIndex; a miss leaves selectedCategory null,
     * and later code then falls back to the home category.
     */
    fun restoreCategory(savedCatId: String) {
        if (selectedCategory == null) {
            selectedCategory = CategoryManager.findCategoryInPage(mapIndex, savedCatId)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * Builds the search field and state button before filling the bottom bar, then starts the home
     * tab in the unhighlighted color.
     */
    override fun onContentSet() {
        super.onContentSet()
        initSearchView()
        initStateButton()

        // The panel background is built from colorPrimaryTrans together with PANEL_ALPHA through
        // ColorUtils.setAlphaComponent.
        val panel = findCachedView(ViewIds.categoryPanel) as LinearLayout?
        panel?.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                ContextCompat.getColor(this, R.color.colorPrimaryTrans),
                PANEL_ALPHA,
            ),
        )
        val cats = CategoryManager.categoryMap[1]
        // Width 0 with a weight equal to the number of page 1 categories, so the bar and the panel
        // share the row in proportion to that count; the same params object is given to both
        // views.
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, cats.size.toFloat())
        val menu = findCachedView(ViewIds.categoryLayout) as LinearLayout?
        menu?.layoutParams = layoutParams
        (findCachedView(ViewIds.categoryPanel) as LinearLayout?)?.layoutParams = layoutParams

        fillCategoryLayout()
        setTextTint(findCachedView(ViewIds.homeTab) as TextView?, R.color.unhighlight)
    }

    /**
     * Gaining focus always enters search mode. Losing focus with text keeps the query shown but
     * leaves edit mode, and losing it with an empty field closes search without reloading.
     */
    private fun onSearchFocusChange(v: View, hasFocus: Boolean) {
        Log.d("ContractActivity", "onFocusChange() called with: v = [$v], hasFocus = [$hasFocus]")

        // Consumes exactly one callback after closeSearch, so the focus loss caused by its
        // clearFocus does not loop back into closing again.
        if (ignoreFocusChange) {
            ignoreFocusChange = false
            if (hasFocus) {
                enterSearchMode()
            }
            return
        }

        if (hasFocus) {
            enterSearchMode()
        } else {
            val searchView = findCachedView(ViewIds.searchView) as SearchView?
            val queryText: CharSequence? = searchView?.query
            val hasQuery = queryText != null && queryText.isNotEmpty()
            if (hasQuery) {
                exitSearch()
            } else {
                closeSearch(false)
                // closeSearch has just set the flag, but focus is already gone, so no loss event
                // will come to consume it; clearing it here keeps the next real focus gain from
                // being swallowed.
                ignoreFocusChange = false
            }
        }
    }

    /**
     * Removes the search button from the header while typing and switches the state button to its
     * close state.
     */
    fun enterSearchMode() {
        detachSearchButton()
        val stateButton = findCachedView(ViewIds.stateButton) as StateButton?
        stateButton?.setStateById(STATE_CLOSE, false)
    }

    /**
     * Leaves edit mode but keeps the close state, so the state button can still clear the
     * submitted query later.
     */
    fun exitSearch() {
        attachSearchButton()
        val stateButton = findCachedView(ViewIds.stateButton) as StateButton?
        stateButton?.setStateById(STATE_CLOSE, false)
        hideKeyboard()
    }

    /**
     * Resets the field and focus in a fixed order: the flag first, then the root takes focus, then
     * the field clears it. With selectHomeCategory the grid reloads the selected or home category
     * with no query.
     */
    fun closeSearch(selectHomeCategory: Boolean) {
        ignoreFocusChange = true
        attachSearchButton()
        val stateButton = findCachedView(ViewIds.stateButton) as StateButton?
        stateButton?.setStateById(STATE_MENU, false)
        val searchView = findCachedView(ViewIds.searchView) as SearchView?
        searchView?.setQuery(null, false)
        rootContainer?.requestFocus()
        searchView?.clearFocus()
        if (selectHomeCategory) {
            val cat = selectedCategory ?: CategoryManager.getHomeCategory()
            showCategoryFragment(mapIndex, cat, null)
        }
    }

    /**
     * Re-adds the cached button at header position 2 only when it has no parent, since adding a
     * view that already has a parent throws.
     */
    fun attachSearchButton() {
        val btnSearch = findCachedView(ViewIds.searchButton) as ImageButton?
        if (btnSearch?.parent == null) {
            headerLayout?.addView(findCachedView(ViewIds.searchButton) as ImageButton?, 2)
        }
    }

    fun detachSearchButton() {
        headerLayout?.removeView(findCachedView(ViewIds.searchButton) as ImageButton?)
    }

    /**
     * Returns true when the tap was handled; the menu state opens settings and the close state
     * ends search and reloads the grid, while any other state is left to the caller.
     */
    private fun handleStateButtonClick(view: View): Boolean {
        val currentStateId = (findCachedView(ViewIds.stateButton) as StateButton?)?.getCurrentState()?.state
        return when (currentStateId) {
            STATE_MENU -> {
                startActivityOnce(Intent(this, SettingActivity::class.java))
                true
            }

            STATE_CLOSE -> {
                closeSearch(true)
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * An empty category panel means it is closed, because hidePanel removes every row when it
     * finishes.
     */
    private fun onCategoryToggleClick(v: View) {
        if (isAnimating()) {
            return
        }

        val categoryMenu = findCachedView(ViewIds.categoryPanel) as LinearLayout?
        val categoryLayoutHidden = (categoryMenu?.childCount ?: 0) <= 0

        if (categoryLayoutHidden) {
            showPanelAnimated()
        } else {
            hidePanel(null)
        }
    }

    /**
     * Tapping home while home is already selected only calls scrollGridToTop; otherwise home
     * becomes selected, is highlighted in the bar and on its tab, and is loaded.
     */
    private fun onHomeTabClick(v: View) {
        if (CategoryManager.getHomeCategory() == selectedCategory) {
            scrollGridToTop()
        } else {
            selectedCategory = CategoryManager.getHomeCategory()
            highlightCategory(Category.CREATOR.homeId())
            setTextTint(
                findCachedView(ViewIds.homeTab) as TextView,
                R.color.highlight,
            )
            selectCategory(mapIndex, CategoryManager.getHomeCategory())
        }
    }

    /**
     * Opens CommonActivity with its target type; ignored while the panel is moving.
     */
    private fun openCommonScreen(v: View) {
        if (isAnimating()) {
            return
        }

        val intent = Intent(this, CommonActivity::class.java)
        intent.putExtra(app.api.ApiConstants.keys.targetTypeKey(), CommonActivity.targetType())
        startActivityOnce(intent)
    }

    /**
     * Closes search without a reload before loading, so the fragment gets exactly one load and the
     * query argument is dropped.
     */
    fun selectCategory(groupIndex: Int, category: Category) {
        updateSearchVisibility(category)
        closeSearch(false)
        showCategoryFragment(groupIndex, category, null)
    }

    /**
     * Extra categories and the no-search category hide the field; INVISIBLE keeps its space in the
     * header so the layout does not shift.
     */
    fun updateSearchVisibility(category: Category?) {
        if (category == null) {
            return
        }
        if (Category.CREATOR.noSearchCategoryId() == category.id ||
            category.isExtraCat
        ) {
            hideSearchView()
        } else {
            showSearchView()
        }
    }

    /**
     * Scrolls the current grid to the top, and only does so when the fragment is added.
     */
    fun scrollGridToTop() {
        val gridFragment = getFragment() as WallpaperGridFragment?
        if (gridFragment != null && gridFragment.isAdded) {
            gridFragment.scrollToTop()
        }
    }

    /**
     * Rewrites the live fragment's arguments instead of replacing the fragment. A null query
     * removes the query key, so switching category drops any earlier search. Nothing happens when
     * the fragment is absent, not added or has no arguments. catMapIndex is not read.
     */
    fun showCategoryFragment(catMapIndex: Int, category: Category, query: String?) {
        val fragment = getFragment() as WallpaperGridFragment?
        if (fragment != null && fragment.isAdded) {
            val args = fragment.arguments ?: return
            args.putString(app.api.ApiConstants.keys.catIdKey(), category.id)
            args.putString(app.api.ApiConstants.keys.catNameKey(), category.name)
            query?.let {
                args.putString(app.api.ApiConstants.keys.queryKey(), query)
            } ?: args.remove(app.api.ApiConstants.keys.queryKey())
            fragment.applyArgumentsAndLoad(true)
        }
    }

    /**
     * A tap from the panel makes the tapped page the bar's page, rebuilds the bar, and loads the
     * category only after the panel has closed; it is ignored while the panel is moving. A tap in
     * the bar loads at once. Tapping the selected category again only calls scrollGridToTop.
     */
    private fun onCategoryClicked(catMapIndex: Int, category: Category, isCategoryLayout: Boolean, view: View) {
        if (isCategoryLayout && isAnimating()) {
            return
        }
        mapIndex = catMapIndex
        if (category == selectedCategory) {
            scrollGridToTop()
        } else {
            selectedCategory = category
            if (isCategoryLayout) {
                fillCategoryLayout()
                highlightCategory(category.id)
                hidePanel(category)
            } else {
                highlightCategory(category.id)
                selectCategory(catMapIndex, category)
            }
            setTextTint(findCachedView(ViewIds.homeTab) as TextView?, R.color.unhighlight)
        }
    }

    /**
     * Same flow as onCategoryClicked, for categories shown with inflated views and remote
     * thumbnails.
     */
    private fun onExtraCategoryClicked(
        catMapIndex: Int,
        category: CategoryExtra,
        isCategoryLayout: Boolean,
        view: View,
    ) {
        if (isCategoryLayout && isAnimating()) {
            return
        }
        mapIndex = catMapIndex
        if (category == selectedCategory) {
            scrollGridToTop()
        } else {
            selectedCategory = category
            if (isCategoryLayout) {
                fillCategoryLayout()
                highlightCategory(category.id)
                hidePanel(category)
            } else {
                highlightCategory(category.id)
                selectCategory(catMapIndex, category)
            }
            setTextTint(findCachedView(ViewIds.homeTab) as TextView?, R.color.unhighlight)
        }
    }

    /**
     * First step of opening the panel: over 279 ms the animated value runs from 1 to 0, shrinking
     * the home tab weight and fading the bar background toward PANEL_ALPHA. The rows are added
     * only when this ends.
     */
    fun showPanelAnimated() {
        if (isAnimating()) {
            return
        }

        animating = true

        animator = ValueAnimator.ofFloat(1f, 0f)
        animator?.interpolator = AccelerateDecelerateInterpolator()
        animator?.duration = 279
        // The background is cast straight to ColorDrawable, so the bottom layout must use a plain
        // color background.
        val bottomLayout = findCachedView(ViewIds.bottomLayout) as LinearLayout?
        val colorDrawable = bottomLayout?.background as ColorDrawable
        val originColor = colorDrawable.color
        val alpha = Color.alpha(originColor)
        animator?.addUpdateListener { updatedAnimation ->
            onFadeInUpdate(alpha, PANEL_ALPHA, originColor, updatedAnimation)
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                showCategoryPanel()
            }

            // A cancelled fade closes the panel path instead of leaving the bar half faded.
            override fun onAnimationCancel(animation: Animator) {
                hidePanel(null)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animator?.start()
    }

    /**
     * Second step of closing: over 179 ms the value runs from 0 to 1, growing the home tab back
     * and fading the bar toward the alpha of colorPrimaryTrans. A non-null category is then
     * selected on the current page.
     */
    fun hidePanelAnimated(category: Category?) {
        animator = ValueAnimator.ofFloat(0f, 1f)
        animating = true

        animator?.duration = 179
        val bottomLayout = findCachedView(ViewIds.bottomLayout) as LinearLayout?
        val colorDrawable = bottomLayout?.background as ColorDrawable
        val originColor = colorDrawable.color
        val alpha = Color.alpha(originColor)
        val toAlpha = Color.alpha(ContextCompat.getColor(this, R.color.colorPrimaryTrans))
        animator?.addUpdateListener { updatedAnimation ->
            onFadeOutUpdate(alpha, toAlpha, originColor, updatedAnimation)
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // The category is loaded only after the fade finishes, so the grid reload does not
            // overlap the animation.
            override fun onAnimationEnd(animation: Animator) {
                setAnimating(false)
                category?.also {
                    selectCategory(getMapIndex(), category)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                setAnimating(false)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animator?.start()
    }

    /**
     * fraction falls from 1 to 0. With a start alpha of 128, PANEL_ALPHA of 239 and fraction 0.5,
     * newAlpha is 128 + 111 × 0.5 = 183.5, stored as 183; at fraction 0 it reaches 239 and the
     * home tab weight reaches 0.
     */
    private fun onFadeInUpdate(alpha: Int, toAlpha: Int, originColor: Int, updatedAnimation: ValueAnimator) {
        val fraction = updatedAnimation.animatedValue as Float

        val title = findCachedView(ViewIds.homeTab) as TextView?
        val params = title?.layoutParams as LinearLayout.LayoutParams
        params.weight = fraction
        (findCachedView(ViewIds.homeTab) as TextView?)?.layoutParams = params
        val newAlpha = (alpha + (toAlpha - alpha) * (1.0f - fraction)).toInt()
        (findCachedView(ViewIds.bottomLayout) as LinearLayout?)?.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                originColor,
                newAlpha,
            ),
        )
    }

    /**
     * fraction rises from 0 to 1. Starting at 239 with a target of 128 and fraction 0.5, newAlpha
     * is 239 - 111 × 0.5 = 183.5, stored as 183; at fraction 1 it equals the target and the home
     * tab weight is 1.
     */
    private fun onFadeOutUpdate(alpha: Int, toAlpha: Int, originColor: Int, updatedAnimation: ValueAnimator) {
        val fraction = updatedAnimation.animatedValue as Float

        val title = findCachedView(ViewIds.homeTab) as TextView?
        val params = title?.layoutParams as LinearLayout.LayoutParams
        params.weight = fraction
        (findCachedView(ViewIds.homeTab) as TextView?)?.layoutParams = params
        val newAlpha = (alpha - (alpha - toAlpha) * fraction).toInt()
        (findCachedView(ViewIds.bottomLayout) as LinearLayout?)?.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                originColor,
                newAlpha,
            ),
        )
    }

    /**
     * Moves the panel by the value hidePanel animates, from its current offset down to its height.
     */
    private fun onPanelAnimationUpdate(animation: ValueAnimator) {
        val categoryPanel = findCachedView(ViewIds.categoryPanel) as LinearLayout?
        categoryPanel?.translationY = animation.animatedValue as Float
    }

    fun showCategoryPanel() {
        // When pending extras are merged, the bar switches to page 1, so page 1 gets no row in the
        // panel.
        val mergedPending = CategoryManager.mergePendingExtras(this)
        if (mergedPending) {
            mapIndex = 1
            fillCategoryLayout()
            selectedCategory?.let { highlightCategory(it.id) }
        }
        val mapSize = CategoryManager.categoryMap.size()

        // Every page except the one already shown in the bottom bar gets a row
        for (i in 1..mapSize) {
            // With three pages and mapIndex 1, pages 2 and 3 each add a row and a divider, giving
            // four children.
            if (i != mapIndex) {
                val cats = CategoryManager.categoryMap[i]
                (findCachedView(ViewIds.categoryPanel) as LinearLayout?)?.addView(createCategoryRow(i, cats))
                (findCachedView(ViewIds.categoryPanel) as LinearLayout?)?.addView(createDivider())
            }
        }

        val rowHeight = resources.getDimensionPixelOffset(R.dimen.bottom_category_height)
        // Sized for every page, including the one skipped: three pages at 48 px each start the
        // panel 144 px below its resting place.
        val panelHeight = mapSize * rowHeight
        (findCachedView(ViewIds.categoryPanel) as LinearLayout?)?.let { categoryMenu ->
            if (categoryMenu.translationY == 0f) {
                // Only a panel resting at 0 is pushed down first; a panel still offset from an
                // earlier slide starts from where it is.
                categoryMenu.translationY = panelHeight.toFloat()
            }
            categoryMenu.animate()
                .translationY(0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(279)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        setAnimating(false)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                .start()
        }
    }

    /**
     * One-pixel full-width separator in a fixed color, placed after each panel row.
     */
    fun createDivider(): View {
        val divider = View(this)
        divider.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        divider.setBackgroundColor(0x39FFFFFF)

        return divider
    }

    /**
     * Inflated against the panel for its layout params but not attached; the caller adds it.
     */
    fun createCategoryRow(catMapIndex: Int, categories: List<Category>): View {
        val row = (
            layoutInflater.inflate(
                R.layout.layout_category_row,
                findCachedView(ViewIds.categoryPanel) as LinearLayout?,
                false,
            ) as ViewGroup
            )
        val catSize = categories.size
        for (i in 0 until catSize) {
            val category = categories[i]
            // Extra categories get an inflated view with a thumbnail; the rest get a plain
            // TextView.
            val categoryView = if (category is CategoryExtra) {
                createExtraCategoryView(catMapIndex, category, true, row)
            } else {
                createCategoryView(catMapIndex, category, true)
            }
            row.addView(categoryView)
        }

        return row
    }

    /**
     * Weight 1 and width 0 split the row evenly. The tag carries the category id, which
     * highlightCategory compares against.
     */
    fun createCategoryView(catMapIndex: Int, category: Category, isCategoryLayout: Boolean): TextView {
        val iconSize = Converter.dpToPx(this, 7.9f)
        val categoryView = TextView(this)
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        categoryView.layoutParams = params
        categoryView.text = category.name
        categoryView.setCompoundDrawablesWithIntrinsicBounds(0, category.drawableId, 0, 0)
        categoryView.setPadding(0, iconSize.toInt(), 0, 0)
        categoryView.gravity = Gravity.CENTER
        categoryView.textSize = 10.9f
        categoryView.setSingleLine()
        categoryView.maxLines = 1
        categoryView.tag = category.id
        setTextTint(categoryView, R.color.unhighlight)

        categoryView.setOnClickListener { view ->
            onCategoryClicked(catMapIndex, category, isCategoryLayout, view)
        }
        UiUtils.applyStyle(this, categoryView)
        return categoryView
    }

    /**
     * Slides the panel down by its height over 250 ms. Whether the slide ends or is cancelled, the
     * rows are removed and hidePanelAnimated restores the bar, so the empty panel always marks it
     * as closed.
     */
    fun hidePanel(category: Category?) {
        val categoryMenu = findCachedView(ViewIds.categoryPanel) as LinearLayout?
        categoryMenu?.layoutTransition?.removeTransitionListener(transitionListener)
        if (isAnimating()) {
            return
        }
        animating = true
        // Stops any running fade before the slide reuses the shared field.
        animator?.cancel()
        val fromY = (findCachedView(
            ViewIds.categoryPanel,
        ) as LinearLayout?)?.translationY ?: 0f
        val toY = ((
            findCachedView(
                ViewIds.categoryPanel,
            ) as LinearLayout?
            )?.height ?: 0).toFloat()
        animator = ValueAnimator.ofFloat(fromY, toY)
        animator?.interpolator = AccelerateDecelerateInterpolator()
        animator?.duration = 250
        animator?.addUpdateListener(::onPanelAnimationUpdate)
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                setAnimating(false)
                (findCachedView(ViewIds.categoryPanel) as LinearLayout?)?.removeAllViews()
                hidePanelAnimated(category)
            }

            override fun onAnimationCancel(animation: Animator) {
                setAnimating(false)
                (findCachedView(ViewIds.categoryPanel) as LinearLayout?)?.removeAllViews()
                hidePanelAnimated(category)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animator?.start()
    }

    /**
     * mapIndex is always saved; the category id and the extra categories are saved only when a
     * category is selected, and the extras only when the list is valid.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(
            KEY_MAP_INDEX,
            mapIndex,
        )
        selectedCategory?.let {
            outState.putString(
                KEY_SELECTED_CAT_ID,
                it.id,
            )
            CategoryManager.let {
                if (Util.isListValid(CategoryManager.extraCategories)) {
                    outState.putParcelableArrayList(
                        KEY_EXTRA_CATS,
                        CategoryManager.extraCategories as ArrayList<out Parcelable>,
                    )
                }
            }
        }
    }

    /**
     * After the framework restores the search field's text, the state button is set to match
     * whether that text is still there.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        val queryText: CharSequence? = (findCachedView(ViewIds.searchView) as SearchView?)?.query
        val hasQuery = queryText != null && queryText.isNotEmpty()
        if (hasQuery) {
            (findCachedView(ViewIds.stateButton) as StateButton?)?.setState(
                1,
                false,
            )
        } else {
            (findCachedView(ViewIds.stateButton) as StateButton?)?.setState(0, false)
        }
    }

    /**
     * Row entry motion is wired once here, so every row showCategoryPanel adds slides in without
     * its own code.
     */
    override fun bindListeners() {
        super.bindListeners()
        (findCachedView(ViewIds.categoryButton) as ImageButton?)?.setOnClickListener { view ->
            onCategoryToggleClick(
                view,
            )
        }
        (findCachedView(ViewIds.homeTab) as TextView?)?.setOnClickListener { view ->
            onHomeTabClick(view)
        }
        (findCachedView(ViewIds.searchButton) as ImageButton?)?.setOnClickListener { view ->
            openCommonScreen(
                view,
            )
        }
        (findCachedView(ViewIds.categoryPanel) as LinearLayout?)?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                // Slide each new row up, later rows taking a little longer
                val offset = Converter.dpToPx(this@MainActivity, 79f)
                // Each child starts 79 dp low. Its duration grows with the panel's child count:
                // when the count reads 3 the slide takes 200 + 3 × 39 = 317 ms, so later rows
                // arrive slightly later.
                child!!.translationY = offset
                val count = (
                    findCachedView(
                        ViewIds.categoryPanel,
                    ) as LinearLayout?
                    )!!.childCount
                child.animate()
                    .translationY(0f)
                    .setDuration((200 + count * 39).toLong())
                    .start()
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
            }
        })
    }

    /**
     * Marks only the matching tag in the bottom bar and resets all others to the unhighlighted
     * color; an empty bar is left alone. Indices with no child return null and are skipped.
     */
    fun highlightCategory(catId: String) {
        val menuViewCount = (findCachedView(ViewIds.categoryLayout) as LinearLayout?)?.childCount ?: 0
        if (menuViewCount <= 0) {
            return
        }

        var i = 0
        while (i <= menuViewCount) {
            val categoryView = (findCachedView(ViewIds.categoryLayout) as LinearLayout?)?.getChildAt(i)
            if (categoryView != null) {
                // Tags are category ids set by createCategoryView or createExtraCategoryView.
                val viewCatId = categoryView.tag as String
                val isHighlight = catId == viewCatId
                tintView(categoryView, if (isHighlight) R.color.highlight else R.color.unhighlight)
            }
            i++
        }
    }

    /**
     * Rebuilds the bar from scratch for the page in mapIndex. An invalid or empty page falls back
     * to page 1 and stores that in mapIndex.
     */
    fun fillCategoryLayout() {
        val menu = findCachedView(ViewIds.categoryLayout) as LinearLayout? ?: return
        menu.removeAllViews()

        if (mapIndex <= 0) {
            mapIndex = 1
        }
        var cats = CategoryManager.categoryMap[mapIndex]
        Log.e("kkk", "fillCategoryLayout. mapIndex: $mapIndex")
        Log.e("kkk", "fillCategoryLayout. cats size: " + cats?.size)
        Log.e("kkk", "fillCategoryLayout. map size: " + CategoryManager.categoryMap.size())
        if (!Util.isListValid(cats)) {
            Log.e("kkk", "fillCategoryLayout. restore home cats")
            mapIndex = 1
            cats = CategoryManager.categoryMap[mapIndex]
            Log.e("kkk", "fillCategoryLayout. new cats size: " + cats?.size)
        }

        cats?.forEach { category: Category ->
            val categoryView = if (category is CategoryExtra) {
                createExtraCategoryView(mapIndex, category, false, menu)
            } else {
                createCategoryView(mapIndex, category, false)
            }
            menu.addView(categoryView)
        }
    }

    /**
     * Plain category views are TextViews; anything else is treated as an inflated extra view.
     */
    fun tintView(view: View?, textColorId: Int) {
        if (view is TextView) {
            setTextTint(
                view,
                textColorId,
            )
        } else {
            tintCategoryView(view, textColorId)
        }
    }

    /**
     * Returns without touching the text color when the view has no top drawable, so the icon and
     * the label are always recolored together. Compound drawables come in the order left, top,
     * right, bottom.
     */
    fun setTextTint(textView: TextView?, colorId: Int) {
        if (textView == null) {
            return
        }
        val drawables = textView.compoundDrawables
        if (drawables.isEmpty() || drawables[1] == null) {
            return
        }
        // Tints the top compound drawable together with the text
        val drawable = drawables[1]
        // The top drawable goes through DrawableCompat.wrap, then mutate(), then setTint with the resolved
        // color, before the text is recolored.
        val color = ContextCompat.getColor(this, colorId)
        val tintedDrawable = DrawableCompat.wrap(
            drawable,
        ).mutate()
        DrawableCompat.setTint(
            tintedDrawable,
            color,
        )
        textView.setTextColor(color)
    }

    /**
     * Recolors the inflated name and thumbnail; the thumbnail's tag records the applied color
     * resource id as a string.
     */
    fun tintCategoryView(view: View?, textColorId: Int) {
        if (view == null) {
            return
        }
        val textColor = ContextCompat.getColor(this, textColorId)
        val textView = view.findViewById<TextView>(R.id.tv_name)
        textView?.setTextColor(textColor)

        val imageView = view.findViewById<ImageView>(R.id.iv_thumb)
        imageView?.tag = textColorId.toString()
        imageView?.setColorFilter(textColor)
    }

    /**
     * The thumbnail is requested from ImageLoader at 24 dp square and starts unhighlighted. The
     * view tag holds the id used by highlightCategory.
     */
    fun createExtraCategoryView(
        catMapIndex: Int,
        category: CategoryExtra,
        isCategoryLayout: Boolean,
        parent: ViewGroup,
    ): View {
        val categoryView = layoutInflater.inflate(R.layout.layout_extra_cat, parent, false)

        val textView = categoryView.findViewById<TextView>(R.id.tv_name)
        textView?.text = category.name

        val imageView = categoryView.findViewById<ImageView>(R.id.iv_thumb)
        val iconSize = Converter.dpToPx(this, 24f).toInt()
        ImageLoader.getInstance().startFor(imageView).setLink(category.thumb).specificSize(iconSize, iconSize).ok()

        val textColor = ContextCompat.getColor(this, R.color.unhighlight)
        textView?.setTextColor(textColor)
        imageView?.setColorFilter(textColor)

        categoryView.setOnClickListener { view ->
            onExtraCategoryClicked(catMapIndex, category, isCategoryLayout, view)
        }
        categoryView.tag = category.id
        return categoryView
    }

    /**
     * Only hits are cached; a miss is looked up again on each call. A cached view is returned even
     * after removal from the window, which detachSearchButton relies on.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * INVISIBLE instead of GONE keeps the header layout unchanged.
     */
    fun hideSearchView() {
        (findCachedView(ViewIds.searchView) as SearchView?)?.visibility = View.INVISIBLE
    }

    fun showSearchView() {
        (findCachedView(ViewIds.searchView) as SearchView?)?.visibility = View.VISIBLE
    }

    /**
     * Input is capped at 50 characters and the field stays expanded. The root takes focus and the
     * field clears it before the focus listener is set, so no search mode starts on launch.
     */
    fun initSearchView() {
        val searchTextView = (findCachedView(ViewIds.searchView) as SearchView?)
            ?.findViewById<TextView>(
                vn.norvavan.support.R.id.search_src_text,
            )
        if (searchTextView != null) {
            searchTextView.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(50)))
            searchTextView.setHintTextColor(0x80FFFFFF.toInt())
            searchTextView.setTextColor(0xFFFFFFFF.toInt())
        }

        val searchView = findCachedView(ViewIds.searchView) as SearchView?
        searchView?.setQueryHint(getString(R.string.search_wallpapers_hint))
        (findCachedView(ViewIds.searchView) as SearchView?)?.setIconifiedByDefault(false)

        rootContainer?.requestFocus()
        (findCachedView(ViewIds.searchView) as SearchView?)?.clearFocus()
        (findCachedView(ViewIds.searchView) as SearchView?)?.setOnQueryTextFocusChangeListener { v, hasFocus ->
            onSearchFocusChange(v, hasFocus)
        }
        (findCachedView(ViewIds.searchView) as SearchView?)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Leaves edit mode first, then loads the query into the current or home category.
            override fun onQueryTextSubmit(query: String): Boolean {
                exitSearch()
                return submitSearchQuery(query)
            }

            // Typing does nothing until submit.
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        selectedCategory?.let { category ->
            updateSearchVisibility(category)
        }
    }

    /**
     * Always returns true, so SearchView treats the submit as handled.
     */
    fun submitSearchQuery(keyword: String): Boolean {
        val category = selectedCategory ?: CategoryManager.getHomeCategory()
        showCategoryFragment(mapIndex, category, keyword)
        return true
    }

    fun initStateButton() {
        val stateBtn = findCachedView(ViewIds.stateButton) as StateButton?
        // Icons are given as drawable resource ids in string form
        stateBtn?.addState(
            STATE_MENU,
            "2131165321",
        )
        stateBtn?.addState(STATE_CLOSE, "2131165324")
        stateBtn?.setState(0, false)
        stateBtn?.setOnStateButtonClickListener { view ->
            handleStateButtonClick(
                view,
            )
        }
    }

    /**
     * Busy if the flag is set, the shared animator is running, or the panel's LayoutTransition is
     * running.
     */
    fun isAnimating(): Boolean {
        return animating || (animator != null && animator!!.isRunning) || ((
            findCachedView(
                ViewIds.categoryPanel,
            ) as LinearLayout?
            )?.layoutTransition?.isRunning ?: false)
    }

    /**
     * An empty bundle is passed when nothing is selected.
     */
    override fun createFragment(): BaseHost<*> {
        val args = Bundle()
        selectedCategory?.let {
            args.putString(app.api.ApiConstants.keys.catIdKey(), it.id)
            args.putString(app.api.ApiConstants.keys.catNameKey(), it.name)
        }

        val fragment = WallpaperGridFragment()
        fragment.arguments = args
        return fragment
    }

    override fun createPresenter(host: BaseHost<*>): ContractPresenter? {
        return WallpaperPresenter()
    }

    fun setAnimating(isAnimating: Boolean) {
        animating = isAnimating
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Clears the busy flag when a panel layout transition ends; hidePanel detaches it.
     */
    private val transitionListener = object : LayoutTransition.TransitionListener {
        override fun startTransition(transition: LayoutTransition, container: ViewGroup?, view: View, transitionType: Int) {
        }

        override fun endTransition(transition: LayoutTransition, container: ViewGroup?, view: View?, transitionType: Int) {
            setAnimating(false)
        }
    }

    /**
     * A null or empty id highlights the home tab instead of a bar entry.
     */
    fun restoreCategoryState(catName: String?, catId: String?) {
        if (catId != null && catId.isNotEmpty()) {
            highlightCategory(catId)
        } else {
            setTextTint(findCachedView(ViewIds.homeTab) as TextView?, R.color.highlight)
        }
    }

    /**
     * Back closes an open panel instead of leaving the screen, and is ignored while anything is
     * animating.
     */
    override fun onBackPressed() {
        if (isAnimating()) {
            return
        }

        val categoryPanel = findCachedView(ViewIds.categoryPanel) as LinearLayout?
        val panelClosed = (categoryPanel?.childCount ?: 0) <= 0
        if (!panelClosed) {
            hidePanel(null)
        } else {

            super.onBackPressed()
        }
    }

    fun getMapIndex(): Int {
        return mapIndex
    }

    /**
     * STATE_MENU works out to 1 and PANEL_ALPHA to 239; the state ids are the ones registered with
     * the state button in initStateButton.
     */
    companion object {
        private const val KEY_MAP_INDEX = "map_index"
        private const val KEY_SELECTED_CAT_ID = "selected_cat_id"
        private const val KEY_EXTRA_CATS = "extra_cats"
        private const val STATE_MENU = -1 + 2
        private const val STATE_CLOSE = 10
        private const val PANEL_ALPHA = 255 - 16
    }
}
