/*
 * Carries two int status flags across a Binder call. The service writes them into a Parcel, and
 * the client rebuilds the object through CREATOR, which reads them back in the same order.
 */
package com.nd.pad.icr.network.adhoc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the ad-hoc network service, handed over INetSdkService.getDeviceInfo: 1 when the SDK
 * runs / is connected, 0 otherwise.
 */
public class CDeviceInfo implements Parcelable {
    public int statusSdk;
    public int statusConnected;

    public CDeviceInfo() {
    }

    /**
     * Reads statusSdk before statusConnected, mirroring writeToParcel; swapping either order would
     * put each value into the other field.
     */
    protected CDeviceInfo(Parcel in) {
        statusSdk = in.readInt();
        statusConnected = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusSdk);
        dest.writeInt(statusConnected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CDeviceInfo> CREATOR = new Creator<CDeviceInfo>() {
        @Override
        public CDeviceInfo createFromParcel(Parcel in) {
            return new CDeviceInfo(in);
        }

        @Override
        public CDeviceInfo[] newArray(int size) {
            return new CDeviceInfo[size];
        }
    };
}
