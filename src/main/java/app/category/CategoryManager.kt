/*
 * Holds the app's wallpaper categories: a fixed home category, a built-in list and optional extra
 * categories, grouped into numbered pages for display. initialize must run first; it stores the
 * page size and home category and pages the built-in list. Extra categories come from a serialized
 * file in app storage and from a remote load. They are kept in a pending list until
 * mergePendingExtras rebuilds the pages as built-ins followed by extras.
 * syncExtraCategoriesWithStorage only sets the pending list, so the pages do not change until a
 * merge is run.
 */
package app.category

import android.content.Context
import android.util.Log
import android.util.SparseArray
import app.api.ApiConstants
import com.jallevia.app.silax.R
import com.jallevia.app.xwallpaper.model.cat.CategoryExtra
import com.jallevia.app.xwallpaper.model.cat.ExtraCatData
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import vn.norvavan.support.loader.DataLoader
import vn.norvavan.support.loader.image.ImageLoader
import vn.norvavan.support.util.Converter
import vn.norvavan.support.util.Util

object CategoryManager {

    /**
     * lateinit, so getHomeCategory throws if called before initialize has assigned it.
     */
    private lateinit var homeCategory: Category
    /**
     * Enabled extras from the latest set or restore call; callers can read it but only this object
     * writes it, and it can be null.
     */
    var extraCategories: List<CategoryExtra>? = null
    private set

    // result of paginate
    val pages: SparseArray<List<Category>> = SparseArray()
    /**
     * Returns the same SparseArray instance as pages, not a copy, so it sees every later
     * repagination.
     */
    val categoryMap: SparseArray<List<Category>> get() = pages

    private var pendingExtraCategories: List<CategoryExtra>? = null
    
    /**
     * Stays 0 until initialize runs. With a value of 0 or 1, paginate closes a page after every
     * item, so each category gets its own page.
     */
    private var pageSize: Int = 0

    /**
     * Builds a new list with a fixed order on each call, and the titles come from the given
     * context's string resources. Both initialize and mergePendingExtras call it, so built-ins
     * always come before extras.
     */
    private fun createBuiltInCategories(context: Context): List<Category> {
        val builtInCats: MutableList<Category> = ArrayList()
        builtInCats.add(Category(Category.CREATOR.featuredId(), context.getString(R.string.featured), R.drawable.ic_featured_black_24dp))
        builtInCats.add(Category(Category.CREATOR.animalsId(), context.getString(R.string.animals), R.drawable.ic_pets_black_24dp))
        builtInCats.add(Category(Category.CREATOR.backgroundsId(), context.getString(R.string.backgrounds), R.drawable.ic_image_black_24dp))
        builtInCats.add(Category(Category.CREATOR.buildingsId(), context.getString(R.string.buildings), R.drawable.ic_buildings_black_24dp))
        builtInCats.add(Category(Category.CREATOR.businessId(), context.getString(R.string.business), R.drawable.ic_business_center_black_24dp))
        builtInCats.add(Category(Category.CREATOR.computerId(), context.getString(R.string.computer), R.drawable.ic_computer_black_24dp))
        builtInCats.add(Category(Category.CREATOR.educationId(), context.getString(R.string.education), R.drawable.ic_school_black_24dp))
        builtInCats.add(Category(Category.CREATOR.fashionId(), context.getString(R.string.fashion), R.drawable.ic_style_black_24dp))
        builtInCats.add(Category(Category.CREATOR.feelingsId(), context.getString(R.string.feelings), R.drawable.ic_tag_faces_black_24dp))
        builtInCats.add(Category(Category.CREATOR.foodId(), context.getString(R.string.food), R.drawable.ic_food_black_24dp))
        builtInCats.add(Category(Category.CREATOR.healthId(), context.getString(R.string.health), R.drawable.ic_health_black_24dp))
        builtInCats.add(Category(Category.CREATOR.musicId(), context.getString(R.string.music), R.drawable.ic_music_note_black_24dp))
        builtInCats.add(Category(Category.CREATOR.natureId(), context.getString(R.string.nature), R.drawable.ic_nature_black_24dp))
        builtInCats.add(Category(Category.CREATOR.peopleId(), context.getString(R.string.people), R.drawable.ic_people_black_24dp))
        builtInCats.add(Category(Category.CREATOR.placesId(), context.getString(R.string.places), R.drawable.ic_place_black_24dp))
        builtInCats.add(Category(Category.CREATOR.religionId(), context.getString(R.string.religion), R.drawable.ic_religion_black_24dp))
        builtInCats.add(Category(Category.CREATOR.scienceId(), context.getString(R.string.science), R.drawable.ic_wb_incandescent_black_24dp))
        builtInCats.add(Category(Category.CREATOR.sportsId(), context.getString(R.string.sports), R.drawable.ic_pool_black_24dp))
        builtInCats.add(Category(Category.CREATOR.transportationId(), context.getString(R.string.transportation), R.drawable.ic_train_black_24dp))
        builtInCats.add(Category(Category.CREATOR.travelId(), context.getString(R.string.travel), R.drawable.ic_airplanemode_active_black_24dp))
        builtInCats.add(Category(Category.CREATOR.solidColorId(), context.getString(R.string.solid_color), R.drawable.ic_color_black_24dp))
        return builtInCats

    }

    /**
     * Clears all pages first, so any earlier grouping, including merged extras, is lost unless it
     * is in the list passed in.
     */
    fun paginate(builtInCats: List<Category>) {
        pages.clear()

        var page: MutableList<Category> = ArrayList()
        for (x in builtInCats) {
            page.add(x)
            // A page is closed once it reaches pageSize. For example, 21 categories with pageSize
            // 8 give pages 1 (8 items), 2 (8 items) and 3 (5 items).
            if (page.size >= pageSize) {
                pages.put(pages.size() + 1, page)
                page = ArrayList()
            }
        }
        // Stores the last, partly filled page. The check skips it when it is empty, such as for an
        // empty input or an exact multiple of pageSize.
        if (page.size > 0) {
            pages.put(pages.size() + 1, page)
        }
    }

    fun getHomeCategory(): Category = homeCategory

    /**
     * Returns null when the page number has no entry, and otherwise returns the first category on
     * that page whose id matches. Other pages are not searched.
     */
    fun findCategoryInPage(page: Int, catId: String): Category? {
        val cats: List<Category> = pages[page] ?: return null
        
        for (x in cats) {
            if (catId == x.id) {
                return x
            }
        }
        return null
    }

    fun initialize(context: Context, pageSize: Int) {
        this.pageSize = pageSize
        this.homeCategory = Category(Category.CREATOR.homeId(), context.getString(R.string.home), R.drawable.ic_home_black_24dp)
        paginate(createBuiltInCategories(context))
    }

    /**
     * Sets both the pending and the public list, but does not repaginate; mergePendingExtras must
     * run for the pages to include these extras.
     */
    fun setExtraCategories(list: List<CategoryExtra>) {
        pendingExtraCategories = list
        extraCategories = list

    }

    /**
     * Accepts null and merges at once, logging whether the merge changed the pages.
     */
    fun restoreExtraCategories(context: Context, extras: List<CategoryExtra>?) {
        pendingExtraCategories = extras
        extraCategories = extras
        Log.e("kkk", "restoreExtraCategoryCat. updated?" + mergePendingExtras(context))
    }

    fun mergePendingExtras(context: Context): Boolean {
        // Returns false and leaves the pages as they are when the pending list fails
        // Util.isListValid.
        if (!Util.isListValid(pendingExtraCategories)) return false
        val builtInCats: List<Category> = createBuiltInCategories(context)
        val cats: MutableList<Category> = ArrayList()
        cats.addAll(builtInCats)
        if (pendingExtraCategories != null) for (x in pendingExtraCategories!!) {
            cats.add(x)
        }
        paginate(cats)
        // Clearing the pending list means a second call returns false until new extras are set.
        pendingExtraCategories = null
        return true
    }

    fun syncExtraCategoriesWithStorage(context: Context) {
        var input: ObjectInputStream? = null
        var fileInputStream: FileInputStream? = null
        try {
            // If the file is missing or unreadable, the catch below logs the error and the remote
            // load still goes ahead.
            fileInputStream = context.openFileInput(ApiConstants.keys.catFileName())
            input = ObjectInputStream(fileInputStream)
            val data = input.readObject() as ExtraCatData
            if (Util.isListValid(data.categories)) {
                val list: MutableList<CategoryExtra> = ArrayList()
                val thumbSizePx = Converter.dpToPx(context, 24f).toInt()
                for (x in data.categories) {
                    // Only enabled extras are kept. The cached thumbnail of each one is deleted
                    // and reloaded, skipping the memory cache, at a square size of 24dp converted
                    // to pixels.
                    if (x.enabled) {
                        list.add(x)
                        ImageLoader.getInstance().delete(x.thumb)
                        ImageLoader.getInstance().loadOnly().specificSize(thumbSizePx, thumbSizePx).ignoreMemCache(true)
                                .setLink(x.thumb).ok()
                    }
                }
                setExtraCategories(list)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
                fileInputStream?.close()
            } catch (e: Exception) {
            }
        }
        // Runs whether or not the cached read worked; a null result or a list that fails the check
        // leaves the cached extras in place.
        val remoteData = DataLoader.loadData(ApiConstants.keys.extraCatUrl(), ExtraCatData::class.java) as ExtraCatData?
        if (remoteData != null && Util.isListValid(remoteData.categories)) {
            var out: ObjectOutputStream? = null
            try {
                val fileOutputStream = context.openFileOutput(ApiConstants.keys.catFileName(), Context.MODE_PRIVATE)
                out = ObjectOutputStream(fileOutputStream)
                // Writes the whole remote object, including disabled entries, over the cached
                // file, which the next sync reads again.
                out.writeObject(remoteData)
                out.flush()
                val list: MutableList<CategoryExtra> = ArrayList()
                for (x in remoteData.categories) {
                    if (x.enabled) list.add(x)
                }
                // This replaces the cached extras with the remote enabled ones. The pages are
                // still unchanged until mergePendingExtras runs.
                setExtraCategories(list)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    out?.close()
                } catch (e: Exception) {
                }
            }
        }
    }
}
