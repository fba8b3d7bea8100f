/*
 * Stand-in for Play services common's certificate lookup response (obfuscated name v_2): whether
 * the certificate is trusted and, if not, why.
 */
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class v_2 implements Parcelable {
    public static final Creator<v_2> CREATOR = new Creator<v_2>() {
        @Override
        public v_2 createFromParcel(Parcel in) {
            return new v_2(in.readInt() != 0, in.readString());
        }

        @Override
        public v_2[] newArray(int size) {
            return new v_2[size];
        }
    };

    public final boolean result;
    public final String errorMessage;

    public v_2(boolean result, String errorMessage) {
        this.result = result;
        this.errorMessage = errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result ? 1 : 0);
        dest.writeString(errorMessage);
    }
}
