/*
 * Shows wallpapers in a grid: two columns for ordinary results and three for solid-colour
 * swatches. It also handles taps, ad rows and setting a solid colour as the device wallpaper.
 * After the activity is created, loadInitial calls applyArgumentsAndLoad, which either fills the
 * colour swatches directly or calls loadWallpapers to ask the presenter for a page. Results arrive
 * in onDataLoaded, which passes them to fillWallpapers, and toViewItems turns models into rows
 * with ad and load-more rows mixed in. The presenter task is cancelled in onDestroyView and all
 * ads are destroyed in onDestroy.
 */
package app.wallpaper

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.api.ApiConstants
import app.api.AppDefaults
import app.featured.FeaturedProvider
import app.fragment.EndlessListFragment
import app.item.AdItem
import app.item.ColorItem
import app.item.LoadMoreItem
import app.item.LoadingItem
import app.item.PlaceholderItem
import app.main.IMainView
import app.category.Category
import app.util.UiUtils
import app.viewholder.BaseViewHolder
import app.viewholder.ClickableViewHolder
import app.viewholder.ColorViewHolder
import app.viewholder.WallpaperViewHolder
import com.jallevia.app.silax.R
import com.jallevia.app.xwallpaper.model.IModel
import com.jallevia.app.xwallpaper.model.IViewItem
import com.jallevia.app.xwallpaper.model.wallpaper.WallPaperItem
import com.jallevia.app.xwallpaper.model.wallpaper.WallpaperData
import com.jallevia.app.xwallpaper.screen.detail.DetailActivity
import com.jallevia.app.xwallpaper.screen.main.impl.MainActivity
import com.jallevia.app.xwallpaper.view.MyGridLayoutManager
import vn.norvavan.support.loader.ALoader

open class WallpaperGridFragment : EndlessListFragment<WallpaperPresenter?>(), IMainView<WallpaperPresenter?> {
    override fun onDestroyView() {
        super.onDestroyView()
        if (presenter != null) {
            presenter!!.cancelTask()
        }
    }

    open fun loadInitial() {
        applyArgumentsAndLoad(false)
    }

    override fun getPageSize(): Int {
        return AppDefaults.getPageSize()
    }

    open fun loadWallpapers() {
        // Page 1 replaces the list with a single placeholder row while the request runs; later
        // pages keep what is already shown. The arguments are copied into a new Bundle, so the
        // presenter receives its own bundle rather than the fragment's arguments object.
        val page = getNextPage(300)
        if (page == 1) {
            setItems(mutableListOf<IViewItem<*>?>(PlaceholderItem()))
        }
        val bundle = Bundle()
        if (getArguments() != null) {
            bundle.putAll(this.getArguments())
        }
        presenter?.loadPage(requireContext(), page, bundle)
    }

    override fun shouldLoadMore(): Boolean {
        return false
    }

    protected override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager? {
        // Spans are given for a two-column grid. View types 102, 400 and 600 take span 2. Type 103
        // takes 2 at even positions and 1 at odd ones, so positions 4 and 5 get 2 and 1. Every
        // other type takes 1.
        val layoutManager: GridLayoutManager = MyGridLayoutManager(context, 2)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewItemType = getAdapter().getItemViewType(position)
                if (viewItemType == 102) {
                    return 2
                }
                if (viewItemType == 103) {
                    return if (position % 2 == 0) 2 else 1
                }
                if (viewItemType == 400 || viewItemType == 600) {
                    return 2
                }
                return 1
            }
        })
        return layoutManager
    }

    /**
     * Refresh reruns the initial load, which passes false to applyArgumentsAndLoad, so the adapter
     * is not cleared first.
     */
    override fun onRefresh() {
        super.onRefresh()
        this.loadInitial()
    }

    override fun refresh() {
        this.onRefresh()
    }

    override fun onItemClick(view: View?, viewHolder: BaseViewHolder?) {
        super.onItemClick(view, viewHolder)
        // Wallpaper rows open the detail screen with their model passed as a Parcelable; the cast
        // throws if the model is not Parcelable. Clickable rows trigger the next page. Colour rows
        // ask for confirmation before setting that colour.
        if (viewHolder is WallpaperViewHolder) {
            val detailIntent = Intent(getContext(), DetailActivity::class.java)
            val viewItem = viewHolder.getItem() as WallPaperItem
            detailIntent.putExtra(ApiConstants.getWallpaperExtra(), viewItem.getModel() as Parcelable)
            startActivity(detailIntent)
        } else if (viewHolder is ClickableViewHolder) {
            this.loadMore()
        } else if (viewHolder is ColorViewHolder) {
            val colorItem = viewHolder.getItem() as ColorItem
            this.showDialog(this.getString(R.string.msg_confirm_solid_color_wallpaper),  { dialog, which -> this.setWallpaperColor(colorItem.getColor()) })
        }
    }

    fun scrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    fun setWallpaperColor(color: Int) {
        // The work runs in load and the toast in onLoaded. Both re-check for an activity, since
        // the fragment may be detached between the two steps.
        ALoader.getInstance().startZeroTask(object : ALoader.OnZeroCallback<Any?, Any?> {
            override fun load(vararg args: Any?): Boolean {
                val activity = getActivity()
                if (activity == null) {
                    return false
                }
                val bitmap: Bitmap? = UiUtils.createSolidBitmap(activity, color)
                return UiUtils.setAsWallpaper(activity.getApplicationContext(), bitmap)
            }

            override fun onLoaded(result: Any?) {
                // The Boolean from load picks the message. False, which includes the case where
                // load found no activity, shows the not-ready text.
                val success = result as Boolean
                if (!isAdded()) {
                    return
                }
                val activity = getActivity()
                if (activity == null) {
                    return
                }
                Toast.makeText(activity.getApplicationContext(), if (success) getString(R.string.msg_set_wallpaper_success) else getString(R.string.msg_set_wallpaper_not_ready), Toast.LENGTH_SHORT).show()
            }
        })
    }

    public override fun onDataLoaded(wallpaperData: WallpaperData?, refresh: Boolean) {
        // RecyclerView throws if its adapter contents change while it is computing layout. In that
        // case filling is posted to run after the current pass.
        if (recyclerView!!.isComputingLayout()) {
            Log.e("yyy", "Computing layout out... delay...")
            recyclerView!!.post(Runnable { fillWallpapers(wallpaperData, refresh) })
        } else {
            fillWallpapers(wallpaperData, refresh)
        }
    }

    /**
     * Loading more reuses the initial path, whose loadWallpapers requests the page chosen by
     * getNextPage.
     */
    override fun setLoadingMore() {
        super.setLoadingMore()
        this.loadInitial()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.loadInitial()
    }

    override fun onScrollStateChange(newState: Int) {
        super.onScrollStateChange(newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The visible ad rows load their ads whenever scrolling stops.
            this.loadVisibleAds()
        }
    }

    /**
     * Ads are destroyed through the context here in onDestroy, while the presenter task was
     * already cancelled in onDestroyView.
     */
    public override fun onDestroy() {
        super.onDestroy()
        AdManager.INSTANCE.destroyAllAds(context)
    }

    private fun loadVisibleAds() {
        if (recyclerView != null) {
            AdManager.INSTANCE.loadAdsIn(recyclerView!!)
        }
    }

    /**
     * Downloaded data takes precedence. When present, it replaces the list outright, with a single
     * message row if it is empty. Otherwise rows of view type 103 are removed first. New hit rows
     * are then appended while loading more, or replace the list on a first load.
     */
    fun fillWallpapers(wallpaperData: WallpaperData?, refresh: Boolean) {
        Log.e("yyy", "fillWallpapers called")
        if (wallpaperData != null && wallpaperData.getDownloaded() != null) {
            val downloadedItems = toViewItems(wallpaperData.getDownloaded())
            if (downloadedItems.isEmpty()) {
                downloadedItems.add(LoadingItem(R.string.msg_no_downloaded_wallpaper))
            }
            this.setItems(downloadedItems)
        } else {
            getAdapter().removeItems(getAdapter()!!.getItemsByViewType(103))
            val viewItems = toViewItems(if (wallpaperData == null) null else wallpaperData.getHits())
            if (this.isLoadingMore()) {
                this.addItems(viewItems)
            } else {
                // Only a first load with no rows gets a message. Keyword plus category gives the
                // keyword-in-category text, keyword alone gives the keyword text, and anything
                // else gives the generic no-data text. An empty keyword or category counts as
                // absent.
                if (viewItems.isEmpty()) {
                    val keywordForLoading = getArguments()?.getString(ApiConstants.getKeywordKey(), null)
                    val categoryId = getArguments()?.getString(ApiConstants.getCategoryKey(), null)
                    viewItems.add(if (!keywordForLoading.isNullOrEmpty())
                        (if (!categoryId.isNullOrEmpty()) LoadingItem(
                            this@WallpaperGridFragment.getString(
                                R.string.msg_no_data_for_keyword_in_cat_, keywordForLoading
                            )
                        ) else LoadingItem(this@WallpaperGridFragment.getString(R.string.msg_no_data_for_keyword_, keywordForLoading)))
                    else
                        LoadingItem(R.string.msg_no_data)
                    )
                }
                this.setItems(viewItems)
            }
        }
    }

    /**
     * Null models are skipped but still advance the counter. Traced through, the first ad follows
     * the eleventh model and each later ad follows ten more. Ads alternate between AdItem(610) and
     * the default AdItem. A load-more row is added when the source list, nulls included, holds at
     * least a full page; with a page size of 20, for example, 20 entries add it and 19 do not.
     */
    fun toViewItems(list: MutableList<out IModel?>?): MutableList<IViewItem<*>?> {
        val viewItems: MutableList<IViewItem<*>?> = ArrayList<IViewItem<*>?>()
        var index = 0
        var adKind = 0
        if (list != null) {
            for (model in list) {
                if (model != null) {
                    viewItems.add(model.toViewItem())
                    // Insert an ad after every ten items, alternating between the two ad kinds
                    if (index == 10) {
                        viewItems.add(if (adKind == 0) AdItem(610) else AdItem())
                        adKind = if (adKind == 0) 1 else 0
                        index = 0
                    }
                }
                index++
            }
        }
        if ((if (list == null) 0 else list.size) >= AppDefaults.getPageSize()) {
            viewItems.add(LoadMoreItem())
        }
        return viewItems
    }

    open fun applyArgumentsAndLoad(isReload: Boolean) {
        // requireArguments throws when the fragment has no arguments, so arguments must be set
        // before loading. When hosted in MainActivity, the category title and id are passed back
        // so it can restore its category state.
        val arg = requireArguments()
        val category = arg.getString(ApiConstants.getCategoryKey())
        if (this.getActivity() is MainActivity && getArguments() != null) {
            (this.getActivity() as MainActivity?)!!.restoreCategoryState(
                requireArguments().getString(ApiConstants.getCategoryTitleKey()),
                category
            )
        }
        // The solid colour category shows its swatches in 3 columns with no network load. Other
        // categories switch back to 2 columns and clear old items only on reload.
        if (Category.CREATOR.solidColorId() == category) {
            (recyclerView!!.getLayoutManager() as GridLayoutManager).setSpanCount(3)
            this.setItems(FeaturedProvider.get().getItems())
        } else {
            if (isReload) {
                // Clearing happens only on reload, before the span count changes, so old rows are
                // not laid out in the new column count.
                getAdapter().clearItems()
            }
            (recyclerView!!.getLayoutManager() as GridLayoutManager).setSpanCount(2)
            this.loadWallpapers()
        }
    }
}
