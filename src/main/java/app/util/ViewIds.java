/*
 * Lets screens look up their views by a role name instead of a raw R.id, grouped by the layout
 * each id belongs to. Each constant only holds an R.id value. It resolves to a view only inside
 * the layout named in its group comment. The class has no state or logic.
 */
package app.util;

import com.jallevia.app.silax.R;

/**
 * The views the screens look up by role: each constant is the R.id of that view in the screen's
 * layout (activity_main, activity_silax_contract, activity_detail, activity_setting).
 */
public final class ViewIds {
    /**
     * Private and empty so the class is never instantiated; everything it offers is a static
     * constant.
     */
    private ViewIds() {
    }

    // ContractActivity header (activity_silax_contract)
    public static final int btnClose = R.id.ib_close;
    /**
     * tvTitle is the header title of activity_silax_contract, distinct from titleText
     * (tv_detail_title) in the detail screen, so the two are not interchangeable.
     */
    public static final int tvTitle = R.id.tv_header_title;

    // MainActivity (activity_main)
    public static final int stateButton = R.id.btn_state;
    /**
     * The search field and the search button have separate ids, so each must be looked up and
     * wired on its own.
     */
    public static final int searchView = R.id.sv_search;
    public static final int searchButton = R.id.ib_search;
    public static final int categoryPanel = R.id.lo_category_panel;
    public static final int bottomLayout = R.id.lo_bottom;
    public static final int homeTab = R.id.tv_home_tab;
    public static final int categoryLayout = R.id.lo_category;
    public static final int categoryButton = R.id.ib_category;

    // DetailActivity (activity_detail)
    public static final int imageContainer = R.id.lo_image_container;
    public static final int imageView = R.id.iv_wallpaper;
    public static final int optionsToggleButton = R.id.ib_options_toggle;
    public static final int optionLayout = R.id.lo_option;
    public static final int applyOptionButton = R.id.ib_apply_option;
    public static final int overlayLayout = R.id.lo_overlay;
    public static final int optionsLayout = R.id.lo_options;
    public static final int sizeText = R.id.tv_size;
    public static final int fileSizeText = R.id.tv_file_size;
    /**
     * saveButton, shareButton and infoButton hold tv_ ids, so the view type a lookup returns comes
     * from the layout entry, not from the constant's name.
     */
    public static final int saveButton = R.id.tv_save;
    public static final int shareButton = R.id.tv_share;
    public static final int infoButton = R.id.tv_info;
    public static final int scrollBlurCheckBox = R.id.chk_scroll_blur;
    public static final int flagsLayout = R.id.lo_flags;
    public static final int homeScreenCheckBox = R.id.chk_home_screen;
    public static final int lockScreenCheckBox = R.id.chk_lock_screen;
    /**
     * applyButton points at a layout id rather than a button id; cast the looked-up view by what
     * activity_detail declares for lo_apply.
     */
    public static final int applyButton = R.id.lo_apply;
    public static final int waveView = R.id.wave_view;
    public static final int titleText = R.id.tv_detail_title;
    public static final int infoContainer = R.id.lo_info;
    public static final int closeInfoButton = R.id.ib_close_info;
    public static final int infoText = R.id.tv_info_text;

    // SettingActivity (activity_setting)
    public static final int backButton = R.id.ib_back;
    /**
     * These ids resolve only while activity_setting is the content view; findViewById with them
     * against another screen's layout returns null.
     */
    public static final int contentLayout = R.id.lo_setting_content;
    public static final int filterHeader = R.id.lo_filter_header;
    public static final int filterThumbText = R.id.tv_selected_filter_thumb;
    public static final int filterNameText = R.id.tv_selected_filter_name;
    public static final int filterValueText = R.id.tv_selected_filter_value;
    public static final int filterContainer = R.id.lo_filter_container;
    public static final int safeSearchRow = R.id.lo_safe_search;
    public static final int safeSearchStateText = R.id.tv_safe_search_state;
    public static final int clearCacheView = R.id.tv_clear_cache;
    public static final int feedbackView = R.id.tv_feedback;
    public static final int aboutView = R.id.tv_about;
}
