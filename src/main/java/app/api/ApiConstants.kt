package app.api

/**
 * Keys and addresses shared by the screens, the presenter and the category sync: one value per
 * meaning, whatever name a caller reaches it by.
 */
object ApiConstants {

    object ApiKeys {
        /** Bundle key of the selected category id. */
        const val bundleKeyCategory = "category_id"
        /** Bundle key of the selected category name. */
        const val bundleKeyCategoryName = "category_name"
        /** Bundle key of the search query. */
        const val bundleKeyQuery = "query"
        /** Ids of the remote (extra) categories start with this. */
        const val categoryPrefix = "extra_"
        /** One page of an extra category, by its id without the prefix. */
        const val categoryUrlFormat = "http://localhost:8765/category/%s.json"
        /** Folder under Downloads that holds the saved wallpapers. */
        const val downloadDirName = "Wallpapers"
    }

    object keys {
        /** Intent extra carrying the wallpaper that DetailActivity shows. */
        const val wallpaperKey = "wallpaper"
        /** A wallpaper parsed from the API keeps myImageSource 0. */
        const val remoteSourceType = 0
        /** A wallpaper opened from a saved file. */
        const val localSourceType = 1

        fun catIdKey() = ApiKeys.bundleKeyCategory
        fun catNameKey() = ApiKeys.bundleKeyCategoryName
        fun queryKey() = ApiKeys.bundleKeyQuery
        fun targetTypeKey() = "target_type"
        /** Private file holding the last remote category list. */
        fun catFileName() = "extra_categories.dat"
        fun extraCatUrl() = "http://localhost:8765/categories.json"
    }

    fun getCategoryKey() = keys.catIdKey()
    fun getCategoryTitleKey() = keys.catNameKey()
    fun getKeywordKey() = keys.queryKey()
    fun getWallpaperExtra() = keys.wallpaperKey
    fun getImageSource() = keys.localSourceType
}
