/*
 * Holds the paging values start, count and total, and parcels them as a single three-int array.
 */
package com.talderex.artery.scope.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JList extends JData implements Parcelable {

	/**
	 * 开始的下标
	 */
	public int start;
	/**
	 * 显示条数
	 */
	public int count;
	/**
	 * 总条数
	 */
	public int total;

	public JList() {

	}

	@Override
	public String toString() {
		return ", " + "start=" + start + ", count=" + count + ", total=" + total;
	}

	public JList(Parcel in) {
		int[] ints = new int[3];
		// readIntArray requires the parcel's array length to equal 3 and fills the array in
		// writeToParcel's order: start, count, total.
		in.readIntArray(ints);
		start = ints[0];
		count = ints[1];
		total = ints[2];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(new int[] { start, count, total });
	}

	public static final Parcelable.Creator<JList> CREATOR = new Creator<JList>() {

		@Override
		public JList createFromParcel(Parcel source) {
			return new JList(source);
		}

		@Override
		public JList[] newArray(int size) {
			return new JList[size];
		}

	};

}
