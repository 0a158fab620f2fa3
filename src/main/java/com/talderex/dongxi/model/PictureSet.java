/*
 * Holds one picture in up to five Image sizes and picks which to show from the current network
 * type, a user preference and the device. getSuitablePicture also updates the shared last-network
 * state in OneTimeStateController and shows a toast on certain switches between Wi-Fi and mobile.
 * The Parcelable methods copy the five sizes in one fixed order.
 */
package com.talderex.dongxi.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.OneTimeStateController;
import com.talderex.dongxi.controller.OneTimeStateController.LastNetworkState;
import com.talderex.dongxi.utility.DeviceUtils;
import com.talderex.dongxi.utility.NetworkUtils;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.google.gson.annotations.Expose;

public class PictureSet implements Parcelable {
    @Expose
    public Image small;
    @Expose
    public Image medium;
    @Expose
    public Image large;
    @Expose
    public Image slarge;
    @Expose
    public Image xlarge;

    public PictureSet() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Order must match PictureSet(Parcel).
        dest.writeParcelable(small, 0);
        dest.writeParcelable(medium, 0);
        dest.writeParcelable(large, 0);
        dest.writeParcelable(slarge, 0);
        dest.writeParcelable(xlarge, 0);
    }

    public static Parcelable.Creator<PictureSet> CREATOR = new Parcelable.Creator<PictureSet>() {
        public PictureSet createFromParcel(Parcel source) {
            return new PictureSet(source);
        }

        public PictureSet[] newArray(int size) {
            return new PictureSet[size];
        }
    };

    private PictureSet(Parcel in) {
        small = in.readParcelable(Image.class.getClassLoader());
        medium = in.readParcelable(Image.class.getClassLoader());
        large = in.readParcelable(Image.class.getClassLoader());
        slarge = in.readParcelable(Image.class.getClassLoader());
        xlarge = in.readParcelable(Image.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "PictureSet{" +
                "small=" + small +
                ", medium=" + medium +
                ", large=" + large +
                ", slarge=" + slarge +
                ", xlarge=" + xlarge +
                '}';
    }

    /**
     * isSquared picks slarge over large wherever both are possible; the result is null when the
     * chosen size is absent.
     */
    public Image getSuitablePicture(Context context, boolean isSquared) {
        Image ret;

        OneTimeStateController oneTimeStateController = DongxiApplication.getInstance().getOneTimeStateController();
        int networkType = NetworkUtils.getNetworkType(context);

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            // Prompts only on a real switch: when the state is initial, wifi is recorded without a
            // toast.
            if (oneTimeStateController.getLastNetworkState() != LastNetworkState.wifi) {
                if (oneTimeStateController.getLastNetworkState() != LastNetworkState.initial) {
                    Toast.makeText(context, R.string.switched_to_wifi_high_quality_prompt, Toast.LENGTH_SHORT).show();
                }

                oneTimeStateController.setLastNetworkState(LastNetworkState.wifi);
            }

            // Devices matched by the DeviceUtils check get the largest image.
            if (DeviceUtils.isXiaomiPad(context, DeviceUtils.getPackageChannel(context))) {
                ret = getXlarge(isSquared);
            } else {
                ret = isSquared ? slarge : large;
            }
        } else {
            // Any network type other than Wi-Fi lands here.
            boolean isLowQualityEnabled = PreferenceUtils.getIsLowQualityPictureEnabled();
            if (isLowQualityEnabled) {
                // With the low-quality preference on, the prompt shows once per move to mobile,
                // and then medium is used.
                if (oneTimeStateController.getLastNetworkState() != LastNetworkState.mobile) {
                    oneTimeStateController.setLastNetworkState(LastNetworkState.mobile);
                    Toast.makeText(context, R.string.switched_to_3g_low_quality_prompt, Toast.LENGTH_SHORT).show();
                }
                ret = medium;
            } else {
                // Recorded as mobile without a prompt, so a later return to Wi-Fi still shows the
                // high-quality prompt.
                oneTimeStateController.setLastNetworkState(LastNetworkState.mobile);
                ret = isSquared ? slarge : large;
            }
        }

        return ret;
    }

    public Image getSuitablePicture(Context context) {
        return getSuitablePicture(context, false);
    }

    /**
     * Squared requests still take slarge; otherwise xlarge is used, falling back to large when
     * xlarge is null.
     */
    private Image getXlarge(boolean isSquared) {
        return isSquared ? slarge : (xlarge == null ? large : xlarge);
    }
}
