package com.talderex.artery.scope.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the parcelable models. It holds no fields of its own, so it writes and reads nothing.
 */
public class JData implements Parcelable {

    public JData() {
    }

    /**
     * Reads nothing, so a subclass's fields start at the parcel's current position.
     */
    public JData(Parcel in) {
    }

    @Override
    public int describeContents() {
        // 0: the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
