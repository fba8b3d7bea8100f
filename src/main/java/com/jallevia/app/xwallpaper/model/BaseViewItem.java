/*
 * Generic IViewItem wrapper pairing a model with a view type, where an explicit type overrides a
 * per-class default.
 */
package com.jallevia.app.xwallpaper.model;

import android.os.Parcel;

public class BaseViewItem<T extends IModel> implements IViewItem<T> {

    private int defaultViewType;

    private T mModel;
    private int mViewType;

    public BaseViewItem() {
    }

    public BaseViewItem(T model) {
        this.mModel = model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDefaultViewType() {
        return this.defaultViewType;
    }

    @Override
    public T getModel() {
        return this.mModel;
    }

    @Override
    public int getViewType() {
        int viewType = this.mViewType;
        // Values of zero or below count as unset: a WallPaperItem with no type set returns 300,
        // after setViewType(7) returns 7, and after setViewType(-1) returns 300 again.
        return viewType <= 0 ? getDefaultViewType() : viewType;
    }

    public void setDefaultViewType(int defaultViewType) {
        this.defaultViewType = defaultViewType;
    }

    @Override
    public void setModel(T value) {
        this.mModel = value;
    }

    @Override
    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }
}
