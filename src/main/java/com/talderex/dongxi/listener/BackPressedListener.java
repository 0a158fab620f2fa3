/*
 * Lets a component say whether it takes a back press, and then handle it.
 */
package com.talderex.dongxi.listener;

public interface BackPressedListener {
	boolean isBackPressable();

	void onBackPressed();
}
