/*
 * Stand-in for Play services common's certificate query (obfuscated name x_2): the calling
 * package and whether test keys are allowed, sent to IGoogleCertificatesApi.checkCertificate.
 */
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class x_2 implements Parcelable {
    public static final Creator<x_2> CREATOR = new Creator<x_2>() {
        @Override
        public x_2 createFromParcel(Parcel in) {
            return new x_2(in.readString(), in.readInt() != 0);
        }

        @Override
        public x_2[] newArray(int size) {
            return new x_2[size];
        }
    };

    public final String callingPackage;
    public final boolean allowTestKeys;

    public x_2(String callingPackage, boolean allowTestKeys) {
        this.callingPackage = callingPackage;
        this.allowTestKeys = allowTestKeys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callingPackage);
        dest.writeInt(allowTestKeys ? 1 : 0);
    }
}
