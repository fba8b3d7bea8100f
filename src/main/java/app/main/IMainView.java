package app.main;

import app.fragment.ContextProvider;
import app.presenter.ContractPresenter;

import com.jallevia.app.xwallpaper.model.wallpaper.WallpaperData;

/**
 * A wallpaper list the presenter fills; data is null when nothing (more) could be loaded.
 */
public interface IMainView<T extends ContractPresenter> extends ContextProvider<T> {
    void onDataLoaded(WallpaperData data, boolean refresh);
}
