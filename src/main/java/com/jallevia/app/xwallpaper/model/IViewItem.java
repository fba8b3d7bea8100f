/*
 * Parcelable item pairing a replaceable model with a settable view type.
 */
package com.jallevia.app.xwallpaper.model;

import android.os.Parcelable;

public interface IViewItem<T extends IModel> extends Parcelable {

    T getModel();

    int getViewType();

    void setModel(T model);

    void setViewType(int viewType);
}
