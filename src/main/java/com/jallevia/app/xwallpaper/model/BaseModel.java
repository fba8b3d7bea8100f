/*
 * Shared IModel base holding description, id and name; id starts as an empty string, the other two
 * as null.
 */
package com.jallevia.app.xwallpaper.model;

public abstract class BaseModel implements IModel {

    private String mDesc;
    private String mId = "";
    private String mName;

    @Override
    public String getDesc() {
        return this.mDesc;
    }

    @Override
    public String getId() {
        return this.mId;
    }

    @Override
    public String getName() {
        return this.mName;
    }
}
