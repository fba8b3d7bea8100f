/*
 * Loads pages of wallpaper data for the main view, either from a remote API or from JPEG files in
 * a folder under the public Downloads directory, and hands each result to the view's onDataLoaded.
 * Callers pick the source through startLoading or loadWallpapers/loadPage. Both cancel the running
 * task first, so only one WallpaperLoadTask is held at a time. The task reads a file cache keyed
 * by the request URL before it downloads. It writes the raw response back to the cache only when
 * the parsed result has data.
 */
package app.wallpaper

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import app.api.ApiConstants
import app.api.ApiParams
import app.base.BasePresenter
import app.cache.WallpaperCache
import app.category.Category
import app.filter.Filter
import app.filter.FilterSettings
import app.fragment.ContextProvider
import app.main.IMainView
import com.jallevia.app.silax.R
import com.jallevia.app.xwallpaper.model.wallpaper.DownloadedWallpaper
import com.jallevia.app.xwallpaper.model.wallpaper.WallpaperData
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import vn.norvavan.support.builder.UrlBuilder
import vn.norvavan.support.loader.DataLoader

class WallpaperPresenter : BasePresenter() {
    /**
     * The single in-flight load, replaced on each new request and cleared by cancelTask.
     */
    private var task: AsyncTask<Void, Void, WallpaperData>? = null

    override fun attachView(view: ContextProvider<*>) {
        super.setView(view)
    }

    override fun getView(): ContextProvider<*> = super.getView() as IMainView<*>

    val mainView: IMainView<*>
        get() = getView() as IMainView<*>

    fun cancelTask() {
        // Passing true interrupts the worker thread, and AsyncTask then skips onPostExecute, so a
        // cancelled load never reaches the view.
        task?.cancel(true)
        task = null
    }

    fun startLoading(context: Context, extras: Bundle?) {
        cancelTask()
        // Passing pageSize as the page is what makes the task list local downloads instead of
        // fetching, so the empty link is never requested.
        task = WallpaperLoadTask("", WallpaperLoadTask.pageSize, mainView)
            .apply { executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }
    }

    fun loadPage(context: Context, page: Int, extras: Bundle?) {
        loadWallpapers(context, page, extras)
    }

    fun loadWallpapers(context: Context, page: Int, extras: Bundle?) {
        cancelTask()
        val category = extras?.getString(ApiConstants.ApiKeys.bundleKeyCategory)
        // Category values carrying the category prefix go to a dedicated URL; every other value,
        // including none, goes through the paged query in buildUrl.
        val link = if (category != null && category.startsWith(ApiConstants.ApiKeys.categoryPrefix)) {
            // category links only have a single page
            if (page > 1) {
                // Reporting null with no task started tells the view there is nothing beyond the
                // first page.
                mainView?.onDataLoaded(null, false)
                return
            }

            buildCategoryUrl(category)
        } else {
            buildUrl(context, page, extras)
        }

        // This constructor uses the default page 0, which never equals pageSize, so the task
        // always takes the network path.
        task = WallpaperLoadTask(link, mainView)
            .apply { executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }
    }

    fun buildCategoryUrl(catId: String): String {
        // Strips every occurrence of the prefix, and Locale.US keeps the formatted id free of
        // locale-specific digits or separators.
        val categoryId = catId.replace(ApiConstants.ApiKeys.categoryPrefix, "")
        return String.format(Locale.US, ApiConstants.ApiKeys.categoryUrlFormat, categoryId)
    }

    fun buildUrl(context: Context, page: Int, extras: Bundle?): String {
        val params = hashMapOf<String, String>().also { map ->
            with (ApiParams.ApiParamKeys) {
                map[keyApiKey] = context.getString(R.string.pxb_api_key)
                map[keyMode] = modeValue
                map[keyPage] = "$page"
                map[keyLimit] = "$limitValue"
                map[keyDevice] = deviceValue
            }

            // A null or empty query adds no query key, so the request lists without a search term.
            extras?.getString(ApiConstants.ApiKeys.bundleKeyQuery, null)
                ?.takeIf { it.isNotEmpty() }
                ?.let { query -> map[ApiParams.ApiParamKeys.keyQuery] = query }

            FilterSettings.INSTANCE.getSelectedFilter()?.let { filter ->
                if (filter.orientation == Filter.getOrientationVertical()) {
                    map[ApiParams.ApiParamKeys.keyRatio] = ApiParams.ApiParamKeys.ratioPortrait
                } else if (filter.orientation == Filter.getOrientationHorizontal()) {
                    map[ApiParams.ApiParamKeys.keyRatio] = ApiParams.ApiParamKeys.ratioLandscape
                }

                // Zero or negative minimum sizes mean no size constraint and are not sent.
                if (filter.minWidth > 0) {
                    map[ApiParams.ApiParamKeys.keyWidth] = "${filter.minWidth}"
                }

                if (filter.minHeight > 0) {
                    map[ApiParams.ApiParamKeys.keyHeight] = "${filter.minHeight}"
                }
            }

            // The safe key is always sent, with either value, so the server never falls back to
            // its own default.
            if (FilterSettings.INSTANCE.isSafeSearch) {
                map[ApiParams.ApiParamKeys.keySafe] = ApiParams.ApiParamKeys.safeOn
            } else {
                map[ApiParams.ApiParamKeys.keySafe] = ApiParams.ApiParamKeys.safeOff
            }

            extras?.getString(ApiConstants.ApiKeys.bundleKeyCategory)
                ?.takeIf { it.isNotEmpty() }
                ?.let { cat ->
                    with(Category.defaultId) {
                        // The default category adds nothing, the featured id becomes
                        // featured=true, and any other id is passed as the category key.
                        if (cat != this) {
                            if (cat == Category.featuredId) {
                                map[ApiParams.ApiParamKeys.keyFeatured] = "true"
                            } else {
                                map[ApiParams.ApiParamKeys.keyCategory] = cat
                            }
                        }
                    }
                }
        }

        return UrlBuilder().build(context, R.string.api_base, R.string.api_get_data, params)
    }

    class WallpaperLoadTask : AsyncTask<Void, Void, WallpaperData> {
        private val link: String
        private val page: Int
        /**
         * Held weakly so a running task does not keep a destroyed view alive; loads for a view
         * that is gone produce nothing.
         */
        private var viewRef: WeakReference<IMainView<*>>? = null

        constructor(link: String, page: Int) : super() {
            this.link = link
            this.page = page
        }

        constructor(link: String, page: Int, view: IMainView<*>) : this(link, page) {
            viewRef = WeakReference(view)
        }

        constructor(link: String, view: IMainView<*>) : this(link, DEFAULT_PAGE) {
            viewRef = WeakReference(view)
        }

        protected override fun doInBackground(vararg params: Void?): WallpaperData? {
            // the page limit marks a request for the locally downloaded wallpapers
            if (page == pageSize) {
                return loadDownloaded()
            }

            // Without a live view there is no Context for the cache, so the load ends with null.
            val context = viewRef?.get()?.context ?: return null
            val cachedData = WallpaperCache.load(context, link, WallpaperData::class.java)

            if (cachedData != null) {
                return cachedData
            }

            // keeps the raw response so it can be cached
            var stringData: String? = null
            // The pre-processor returns its input unchanged and only records the raw string for
            // the cache write below.
            val loadedData = DataLoader.Builder<WallpaperData>()
                .setLink(link)
                .setObjectType(WallpaperData::class.java)
                .setDataPreProcessor { input ->
                    stringData = input
                    input
                }
                .ok()

            Log.e("Xxx", "got wp data: " + loadedData)

            // Empty or failed responses are not cached, so the next request with the same link
            // tries the network again.
            if (loadedData != null && loadedData.hasData()) {
                WallpaperCache.save(context, link, stringData)
            }

            return loadedData
        }

        private fun loadDownloaded(): WallpaperData? {
            // The folder is created when missing, so an empty but existing folder is left after
            // the first call.
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?: return null
            val downloadDir = File(dir.absolutePath + File.separator + ApiConstants.ApiKeys.downloadDirName)

            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }

            // Only regular files ending in .jpg are listed; subfolders and other types are
            // ignored.
            val files: Array<File>? = downloadDir.listFiles { file: File ->
                file.isFile && file.absolutePath.endsWith(".jpg")
            }

            var wallpapers: WallpaperData? = null

            // No matching files, or an unreadable folder, gives null rather than an empty list.
            if (files != null && files.isNotEmpty()) {
                wallpapers = WallpaperData().apply {
                    val list = arrayListOf<DownloadedWallpaper>()

                    files.forEach { file ->
                        DownloadedWallpaper().apply {
                            path = file.absolutePath
                            downloadedTime = file.lastModified()
                            size = file.length()
                        }.also { list.add(it) }
                    }

                    downloaded = list
                }
            }

            return wallpapers
        }

        override fun onPostExecute(data: WallpaperData?) {
            viewRef?.get()?.onDataLoaded(data, false)
        }

        companion object {
            private const val DEFAULT_PAGE = 0
            private const val PAGE_LIMIT = 10

            val pageSize: Int
                get() = PAGE_LIMIT
        }
    }
}
