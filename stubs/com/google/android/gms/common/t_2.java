/*
 * Stand-in for Play services common's certificate lookup request (obfuscated name t_2): the
 * package whose signing certificate is looked up.
 */
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class t_2 implements Parcelable {
    public static final Creator<t_2> CREATOR = new Creator<t_2>() {
        @Override
        public t_2 createFromParcel(Parcel in) {
            return new t_2(in.readString());
        }

        @Override
        public t_2[] newArray(int size) {
            return new t_2[size];
        }
    };

    public final String callingPackage;

    public t_2(String callingPackage) {
        this.callingPackage = callingPackage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callingPackage);
    }
}
