/*
 * Model contract: id, name and description getters plus conversion to a view item.
 */
package com.jallevia.app.xwallpaper.model;

public interface IModel {
    String getDesc();

    String getId();

    String getName();

    IViewItem<?> toViewItem();
}
