package app.category

import android.os.Parcel
import android.os.Parcelable
import com.jallevia.app.xwallpaper.model.cat.CategoryExtra
import java.io.Serializable

/**
 * One category of the bar: its id is what the wallpaper API gets as category (home sends none,
 * featured sends the featured flag), name is the label, drawableId the icon (0 for extras).
 */
open class Category(val id: String, val name: String, val drawableId: Int) : Parcelable, Serializable {

    /** Extra categories come from the remote list and load their own URL. */
    val isExtraCat: Boolean
        get() = this is CategoryExtra

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(drawableId)
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        /** Home: empty, so the API gets no category and the home tab, not a bar entry, is lit. */
        val defaultId = ""
        /** Featured: sent as the featured flag, not as a category. */
        val featuredId = "featured"

        override fun createFromParcel(parcel: Parcel): Category =
            Category(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt())

        override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)

        fun homeId() = defaultId
        fun featuredId() = featuredId
        fun animalsId() = "animals"
        fun backgroundsId() = "backgrounds"
        fun buildingsId() = "buildings"
        fun businessId() = "business"
        fun computerId() = "computer"
        fun educationId() = "education"
        fun fashionId() = "fashion"
        fun feelingsId() = "feelings"
        fun foodId() = "food"
        fun healthId() = "health"
        fun musicId() = "music"
        fun natureId() = "nature"
        fun peopleId() = "people"
        fun placesId() = "places"
        fun religionId() = "religion"
        fun scienceId() = "science"
        fun sportsId() = "sports"
        fun transportationId() = "transportation"
        fun travelId() = "travel"

        /** Solid colour: its grid is the local colour swatches, no network and no search. */
        fun solidColorId() = "solid_color"
        fun noSearchCategoryId() = solidColorId()
    }
}
