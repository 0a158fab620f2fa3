/*
 * Holds pixel sizes for UI elements named by SizeKey and fits them to the device display.
 * getInstance builds one shared instance from the first Activity's display metrics and runs init.
 * init turns the metrics into landscape form and picks a scale divisor from the width-to-height
 * ratio. It then loads a table of reference sizes with setDefaultSizes and rescales them with
 * scaleSizes. Callers read results with getSize, which indexes the sizes array by SizeKey ordinal;
 * the geometry fields, the ratio and the scaling helpers come from LayoutBase.
 */
package com.torrobex.sdk.layout;

import android.app.Activity;
import android.util.DisplayMetrics;
import com.torrobex.sdk.download.DeviceInfo;

public class ScreenLayout extends LayoutBase{
	/**
	 * The shared instance is created lazily inside getInstance, and no code here ever resets it to
	 * null.
	 */
	private static ScreenLayout instance = null;

	/**
	 * Only the first call's activity is used: later calls return the cached instance and ignore
	 * their argument, so a display change after creation is not picked up unless init is called
	 * again. The synchronized keyword keeps two threads from each building an instance.
	 */
	public static synchronized ScreenLayout getInstance(Activity activity) {
		if(instance == null){
			DisplayMetrics dm = new DisplayMetrics();
			// Fills dm with the default display's metrics; its density and pixel width and height
			// are what init receives below.
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			instance = new ScreenLayout();

			// Because the method is synchronized, other callers wait until init has filled the
			// table before they can get the instance.
			instance.init(dm.density, dm.widthPixels, dm.heightPixels);
		}
		return instance;
	}

	/**
	 * Each constant names one stored size, and its ordinal is its index into sizes. A new constant
	 * gets an array slot automatically but reads 0 until it is given a value in the base table and
	 * in all three ratio branches of setDefaultSizes, and is scaled in scaleSizes.
	 */
	public enum SizeKey{
		SCREEN_WIDTH,
		SCREEN_HEIGHT,

		REPLAY_WIDTH,
		REPLAY_HEIGHT,

		CONTENT_WIDTH,
		CONTENT_HEIGHT,

		G_COUNTDOWN_SIDE_MARGIN,
		G_COUNTDOWN_BOTTOM_MARGIN,
		G_COUNTDOWN_TEXT_SIZE,
		G_COUNTDOWN_TEXT_WIDTH,

		G_ENGAGE_WIDTH,
		G_ENGAGE_HEIGHT,

		G_AUDIO_SIDE_MARGIN,
		G_AUDIO_WAVE_HEIGHT,
		G_AUDIO_MIN_HEIGHT,
		G_AUDIO_MAX_HEIGHT,
		G_AUDIO_SHDOW_SIZE,
		G_AUDIO_LONG_BAR_WIDTH,
		G_AUDIO_TUTORIAL_SIZE,

		S2_ROTATE_P_AUDIO_TOP_MARGIN,
		S2_ROTATE_P_AUDIO_SIDE_MARGIN,
		S2_ROTATE_P_DONE_WIDTH,
		S2_ROTATE_P_DONE_HEIGHT,
		S2_ROTATE_P_ENGAGE_WIDTH,
		S2_ROTATE_P_ENGAGE_HEIGHT,
		S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN,

		G_CLOSE_SIZE,

		APP_IMAGE_INFO_AREA_WIDTH,
		APP_IMAGE_INFO_AREA_HEIGHT,
		APP_IMAGE_MASK_HEIGHT,
		APP_IMAGE_SIDE_MARGIN,
		APP_IMAGE_INFO_LEFT_MARGIN,

		APP_IMAGE_APP_ICON_WIDTH,
		APP_IMAGE_APP_ICON_HEIGHT,
		APP_IMAGE_INFO_ICON_LEFT_MARGIN,

		APP_IMAGE_APP_COMMENT_TITLE_SIZE,
		APP_IMAGE_APP_INFO_TEXT_WIDTH,
		APP_IMAGE_APP_COMMENT_TEXT_SIZE,
		APP_IMAGE_APP_NAME_TEXT_SIZE,
		APP_IMAGE_APP_DESC_TEXT_SIZE,

		APP_IMAGE_INSTALL_WIDTH,
		APP_IMAGE_INSTALL_HEIGHT,
		APP_VIDEO_INSTALL_WIDTH,
		APP_VIDEO_INSTALL_HEIGHT,
		APP_VIDEO_INSTALL_MARGIN,

		MARQUEE_PADDING,
		MARQUEE_PADDING_RIGHT,
		MARQUEE_TEXT_SIZE,
		MARQUEE_TAG_WIDTH,
		MARQUEE_TAG_HEIGHT,
		MARQUEE_TAG_MARGIN_LEFT,
		MARQUEE_TAG_MARGIN_TOP
	}

	/**
	 * Private, so instances come only from getInstance. The 1280x720 values are overwritten when
	 * init runs.
	 */
	private ScreenLayout(){
		screenWidth = 1280;
		screenHeight = 720;

		// The array is sized from the enum, so every ordinal has a slot. Java zero-fills it, so
		// any key read before setDefaultSizes returns 0.
		sizes = new int[SizeKey.values().length];
	}

	/**
	 * Writes reference sizes for a landscape screen 720 pixels high. The 1280-wide table is
	 * written first. If the inherited aspectRatio matches one of three ratios, a branch then
	 * overwrites the keys with values for a 1202, 1152 or 1080 wide screen. Any other aspectRatio
	 * keeps the 1280 table. These widths are the same numbers init divides the real width by.
	 */
	private void setDefaultSizes(){
		setSize(SizeKey.SCREEN_WIDTH, 1280);
		setSize(SizeKey.SCREEN_HEIGHT, 720);

		setSize(SizeKey.CONTENT_WIDTH, 1200);
		setSize(SizeKey.CONTENT_HEIGHT, 674);

		//replay
		setSize(SizeKey.REPLAY_WIDTH, 260);
		setSize(SizeKey.REPLAY_HEIGHT, 120);

		//General
		setSize(SizeKey.G_AUDIO_SIDE_MARGIN, 15);
		setSize(SizeKey.G_COUNTDOWN_SIDE_MARGIN, 19);
		setSize(SizeKey.G_COUNTDOWN_BOTTOM_MARGIN, 17);
		setSize(SizeKey.G_COUNTDOWN_TEXT_SIZE, 26);
		setSize(SizeKey.G_COUNTDOWN_TEXT_WIDTH, 80);
		setSize(SizeKey.G_ENGAGE_WIDTH, 300);
		setSize(SizeKey.G_ENGAGE_HEIGHT, 140);

		setSize(SizeKey.G_AUDIO_WAVE_HEIGHT, 38);
		setSize(SizeKey.G_AUDIO_MIN_HEIGHT, 8);
		setSize(SizeKey.G_AUDIO_MAX_HEIGHT, 32);
		setSize(SizeKey.G_AUDIO_SHDOW_SIZE, 4);
		setSize(SizeKey.G_AUDIO_LONG_BAR_WIDTH, 16);
		setSize(SizeKey.G_AUDIO_TUTORIAL_SIZE, 160);

		//S2 Rotate Portrait Style
		setSize(SizeKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 20);
		setSize(SizeKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 10);
		setSize(SizeKey.S2_ROTATE_P_DONE_WIDTH, 140);
		setSize(SizeKey.S2_ROTATE_P_DONE_HEIGHT, 80);
		setSize(SizeKey.S2_ROTATE_P_ENGAGE_WIDTH, 300);
		setSize(SizeKey.S2_ROTATE_P_ENGAGE_HEIGHT, 140);
		setSize(SizeKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 35);

		setSize(SizeKey.G_CLOSE_SIZE, 100);

		//AppImage S1
		setSize(SizeKey.APP_IMAGE_INFO_AREA_WIDTH, 720);
		setSize(SizeKey.APP_IMAGE_INFO_AREA_HEIGHT, 140);
		setSize(SizeKey.APP_IMAGE_MASK_HEIGHT, 180);

		setSize(SizeKey.APP_IMAGE_SIDE_MARGIN, 30);
		setSize(SizeKey.APP_IMAGE_INFO_LEFT_MARGIN, 10);
		setSize(SizeKey.APP_IMAGE_APP_ICON_WIDTH, 100);
		setSize(SizeKey.APP_IMAGE_APP_ICON_HEIGHT, 100);
		setSize(SizeKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 20);

		setSize(SizeKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 30);
		setSize(SizeKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 570);
		setSize(SizeKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 30);
		setSize(SizeKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 32);
		setSize(SizeKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 30);

		setSize(SizeKey.APP_IMAGE_INSTALL_WIDTH, 360);
		setSize(SizeKey.APP_IMAGE_INSTALL_HEIGHT, 110);
		setSize(SizeKey.APP_VIDEO_INSTALL_WIDTH, 360);
		setSize(SizeKey.APP_VIDEO_INSTALL_HEIGHT, 110);
		setSize(SizeKey.APP_VIDEO_INSTALL_MARGIN, 20);

		setSize(SizeKey.MARQUEE_PADDING, 15);
		setSize(SizeKey.MARQUEE_PADDING_RIGHT, 50);
		setSize(SizeKey.MARQUEE_TEXT_SIZE, 25);
		setSize(SizeKey.MARQUEE_TAG_WIDTH, 160);
		setSize(SizeKey.MARQUEE_TAG_HEIGHT, 46);
		setSize(SizeKey.MARQUEE_TAG_MARGIN_LEFT, 25);
		setSize(SizeKey.MARQUEE_TAG_MARGIN_TOP, 12);

		// Each of the three branches sets every key again, so no value from the 1280 table
		// survives into a matched branch. A key added to the base table has to be added to all
		// three branches as well. SCREEN_HEIGHT stays 720 in every table.
		if(aspectRatio == AspectRatio.RATIO_167){
			setSize(SizeKey.SCREEN_WIDTH, 1202);
			setSize(SizeKey.SCREEN_HEIGHT, 720);

			//replay
			setSize(SizeKey.REPLAY_WIDTH, 251);
			setSize(SizeKey.REPLAY_HEIGHT, 116);

			// In each branch CONTENT_WIDTH is the reference width minus 40 (1202 - 40 = 1162). In
			// the base table it is the width minus 80 (1280 - 80 = 1200).
			setSize(SizeKey.CONTENT_WIDTH, 1162);
			setSize(SizeKey.CONTENT_HEIGHT, 652);

			//General
			setSize(SizeKey.G_AUDIO_SIDE_MARGIN, 14);
			setSize(SizeKey.G_COUNTDOWN_SIDE_MARGIN, 18);
			setSize(SizeKey.G_COUNTDOWN_BOTTOM_MARGIN, 16);
			setSize(SizeKey.G_COUNTDOWN_TEXT_SIZE, 25);
			setSize(SizeKey.G_COUNTDOWN_TEXT_WIDTH, 77);
			setSize(SizeKey.G_ENGAGE_WIDTH, 290);
			setSize(SizeKey.G_ENGAGE_HEIGHT, 135);

			setSize(SizeKey.G_AUDIO_WAVE_HEIGHT, 36);
			setSize(SizeKey.G_AUDIO_MIN_HEIGHT, 7);
			setSize(SizeKey.G_AUDIO_MAX_HEIGHT, 30);
			setSize(SizeKey.G_AUDIO_SHDOW_SIZE, 3);
			setSize(SizeKey.G_AUDIO_LONG_BAR_WIDTH, 15);
			setSize(SizeKey.G_AUDIO_TUTORIAL_SIZE, 154);

			//S2 Rotate Portrait Style
			setSize(SizeKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 19);
			setSize(SizeKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
			setSize(SizeKey.S2_ROTATE_P_DONE_WIDTH, 135);
			setSize(SizeKey.S2_ROTATE_P_DONE_HEIGHT, 77);
			setSize(SizeKey.S2_ROTATE_P_ENGAGE_WIDTH, 290);
			setSize(SizeKey.S2_ROTATE_P_ENGAGE_HEIGHT, 135);
			setSize(SizeKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 33);

			setSize(SizeKey.G_CLOSE_SIZE, 97);

			setSize(SizeKey.APP_IMAGE_INFO_AREA_WIDTH, 697);
			setSize(SizeKey.APP_IMAGE_INFO_AREA_HEIGHT, 135);
			setSize(SizeKey.APP_IMAGE_MASK_HEIGHT, 174);
			setSize(SizeKey.APP_IMAGE_SIDE_MARGIN, 29);
			setSize(SizeKey.APP_IMAGE_INFO_LEFT_MARGIN, 9);
			setSize(SizeKey.APP_IMAGE_APP_ICON_WIDTH, 96);
			setSize(SizeKey.APP_IMAGE_APP_ICON_HEIGHT, 96);
			setSize(SizeKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 19);

			setSize(SizeKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 29);
			setSize(SizeKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 551);
			setSize(SizeKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 29);
			setSize(SizeKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 30);
			setSize(SizeKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 29);

			setSize(SizeKey.APP_IMAGE_INSTALL_WIDTH, 348);
			setSize(SizeKey.APP_IMAGE_INSTALL_HEIGHT, 106);
			setSize(SizeKey.APP_VIDEO_INSTALL_WIDTH, 348);
			setSize(SizeKey.APP_VIDEO_INSTALL_HEIGHT, 106);
			setSize(SizeKey.APP_VIDEO_INSTALL_MARGIN, 19);

			setSize(SizeKey.MARQUEE_PADDING, 14);
			setSize(SizeKey.MARQUEE_PADDING_RIGHT, 48);
			setSize(SizeKey.MARQUEE_TEXT_SIZE, 24);
			setSize(SizeKey.MARQUEE_TAG_WIDTH, 154);
			setSize(SizeKey.MARQUEE_TAG_HEIGHT, 44);
			setSize(SizeKey.MARQUEE_TAG_MARGIN_LEFT, 24);
			setSize(SizeKey.MARQUEE_TAG_MARGIN_TOP, 11);
		}
		else if(aspectRatio == AspectRatio.RATIO_16){
			setSize(SizeKey.SCREEN_WIDTH, 1152);
			setSize(SizeKey.SCREEN_HEIGHT, 720);

			//replay
			setSize(SizeKey.REPLAY_WIDTH, 240);
			setSize(SizeKey.REPLAY_HEIGHT, 111);

			setSize(SizeKey.CONTENT_WIDTH, 1112);
			setSize(SizeKey.CONTENT_HEIGHT, 624);

			//General
			setSize(SizeKey.G_AUDIO_SIDE_MARGIN, 13);
			setSize(SizeKey.G_COUNTDOWN_SIDE_MARGIN, 17);
			setSize(SizeKey.G_COUNTDOWN_BOTTOM_MARGIN, 15);
			setSize(SizeKey.G_COUNTDOWN_TEXT_SIZE, 24);
			setSize(SizeKey.G_COUNTDOWN_TEXT_WIDTH, 74);

			setSize(SizeKey.G_ENGAGE_WIDTH, 278);
			setSize(SizeKey.G_ENGAGE_HEIGHT, 129);

			setSize(SizeKey.G_AUDIO_WAVE_HEIGHT, 35);
			setSize(SizeKey.G_AUDIO_MIN_HEIGHT, 7);
			setSize(SizeKey.G_AUDIO_MAX_HEIGHT, 29);
			setSize(SizeKey.G_AUDIO_SHDOW_SIZE, 3);
			setSize(SizeKey.G_AUDIO_LONG_BAR_WIDTH, 14);
			setSize(SizeKey.G_AUDIO_TUTORIAL_SIZE, 148);

			//S2 Rotate Portrait Style
			setSize(SizeKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 18);
			setSize(SizeKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 9);
			setSize(SizeKey.S2_ROTATE_P_DONE_WIDTH, 129);
			setSize(SizeKey.S2_ROTATE_P_DONE_HEIGHT, 74);
			setSize(SizeKey.S2_ROTATE_P_ENGAGE_WIDTH, 278);
			setSize(SizeKey.S2_ROTATE_P_ENGAGE_HEIGHT, 129);
			setSize(SizeKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 32);

			setSize(SizeKey.G_CLOSE_SIZE, 93);

			setSize(SizeKey.APP_IMAGE_INFO_AREA_WIDTH, 667);
			setSize(SizeKey.APP_IMAGE_INFO_AREA_HEIGHT, 129);
			setSize(SizeKey.APP_IMAGE_MASK_HEIGHT, 166);
			setSize(SizeKey.APP_IMAGE_SIDE_MARGIN, 27);
			setSize(SizeKey.APP_IMAGE_INFO_LEFT_MARGIN, 9);
			setSize(SizeKey.APP_IMAGE_APP_ICON_WIDTH, 92);
			setSize(SizeKey.APP_IMAGE_APP_ICON_HEIGHT, 92);
			setSize(SizeKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 18);

			setSize(SizeKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 27);
			setSize(SizeKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 528);
			setSize(SizeKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 27);
			setSize(SizeKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 29);
			setSize(SizeKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 27);

			setSize(SizeKey.APP_IMAGE_INSTALL_WIDTH, 333);
			setSize(SizeKey.APP_IMAGE_INSTALL_HEIGHT, 101);
			setSize(SizeKey.APP_VIDEO_INSTALL_WIDTH, 333);
			setSize(SizeKey.APP_VIDEO_INSTALL_HEIGHT, 101);
			setSize(SizeKey.APP_VIDEO_INSTALL_MARGIN, 18);

			setSize(SizeKey.MARQUEE_PADDING, 13);
			setSize(SizeKey.MARQUEE_PADDING_RIGHT, 46);
			setSize(SizeKey.MARQUEE_TEXT_SIZE, 23);
			setSize(SizeKey.MARQUEE_TAG_WIDTH, 148);
			setSize(SizeKey.MARQUEE_TAG_HEIGHT, 42);
			setSize(SizeKey.MARQUEE_TAG_MARGIN_LEFT, 23);
			setSize(SizeKey.MARQUEE_TAG_MARGIN_TOP, 11);
		}
		else if(aspectRatio == AspectRatio.RATIO_15){
			setSize(SizeKey.SCREEN_WIDTH, 1080);
			setSize(SizeKey.SCREEN_HEIGHT, 720);

			//replay
			setSize(SizeKey.REPLAY_WIDTH, 225);
			setSize(SizeKey.REPLAY_HEIGHT, 104);

			setSize(SizeKey.CONTENT_WIDTH, 1040);
			setSize(SizeKey.CONTENT_HEIGHT, 585);

			//General
			setSize(SizeKey.G_AUDIO_SIDE_MARGIN, 13);
			setSize(SizeKey.G_COUNTDOWN_SIDE_MARGIN, 16);
			setSize(SizeKey.G_COUNTDOWN_BOTTOM_MARGIN, 14);
			setSize(SizeKey.G_COUNTDOWN_TEXT_SIZE, 22);
			setSize(SizeKey.G_COUNTDOWN_TEXT_WIDTH, 69);
			setSize(SizeKey.G_ENGAGE_WIDTH, 260);
			setSize(SizeKey.G_ENGAGE_HEIGHT, 121);

			setSize(SizeKey.G_AUDIO_WAVE_HEIGHT, 32);
			setSize(SizeKey.G_AUDIO_MIN_HEIGHT, 6);
			setSize(SizeKey.G_AUDIO_MAX_HEIGHT, 27);
			setSize(SizeKey.G_AUDIO_SHDOW_SIZE, 3);
			setSize(SizeKey.G_AUDIO_LONG_BAR_WIDTH, 13);
			setSize(SizeKey.G_AUDIO_TUTORIAL_SIZE, 138);

			//S2 Rotate Portrait Style
			setSize(SizeKey.S2_ROTATE_P_AUDIO_TOP_MARGIN, 17);
			setSize(SizeKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN, 8);
			setSize(SizeKey.S2_ROTATE_P_DONE_WIDTH, 121);
			setSize(SizeKey.S2_ROTATE_P_DONE_HEIGHT, 69);
			setSize(SizeKey.S2_ROTATE_P_ENGAGE_WIDTH, 260);
			setSize(SizeKey.S2_ROTATE_P_ENGAGE_HEIGHT, 121);
			setSize(SizeKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN, 30);

			setSize(SizeKey.G_CLOSE_SIZE, 87);

			setSize(SizeKey.APP_IMAGE_INFO_AREA_WIDTH, 624);
			setSize(SizeKey.APP_IMAGE_INFO_AREA_HEIGHT, 121);
			setSize(SizeKey.APP_IMAGE_MASK_HEIGHT, 156);
			setSize(SizeKey.APP_IMAGE_SIDE_MARGIN, 26);
			setSize(SizeKey.APP_IMAGE_INFO_LEFT_MARGIN, 8);
			setSize(SizeKey.APP_IMAGE_APP_ICON_WIDTH, 86);
			setSize(SizeKey.APP_IMAGE_APP_ICON_HEIGHT, 86);
			setSize(SizeKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN, 17);

			setSize(SizeKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE, 26);
			setSize(SizeKey.APP_IMAGE_APP_INFO_TEXT_WIDTH, 494);
			setSize(SizeKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE, 26);
			setSize(SizeKey.APP_IMAGE_APP_NAME_TEXT_SIZE, 27);
			setSize(SizeKey.APP_IMAGE_APP_DESC_TEXT_SIZE, 26);

			setSize(SizeKey.APP_IMAGE_INSTALL_WIDTH, 312);
			setSize(SizeKey.APP_IMAGE_INSTALL_HEIGHT, 95);
			setSize(SizeKey.APP_VIDEO_INSTALL_WIDTH, 312);
			setSize(SizeKey.APP_VIDEO_INSTALL_HEIGHT, 95);
			setSize(SizeKey.APP_VIDEO_INSTALL_MARGIN, 17);

			setSize(SizeKey.MARQUEE_PADDING, 13);
			setSize(SizeKey.MARQUEE_PADDING_RIGHT, 43);
			setSize(SizeKey.MARQUEE_TEXT_SIZE, 21);
			setSize(SizeKey.MARQUEE_TAG_WIDTH, 138);
			setSize(SizeKey.MARQUEE_TAG_HEIGHT, 39);
			setSize(SizeKey.MARQUEE_TAG_MARGIN_LEFT, 21);
			setSize(SizeKey.MARQUEE_TAG_MARGIN_TOP, 10);
		}
	}

	/**
	 * Replaces the two screen keys with the real landscape pixel dimensions, then sends every
	 * other key through scaleSize, or scaleFontSize for text sizes. Widths of text areas, such as
	 * G_COUNTDOWN_TEXT_WIDTH and APP_IMAGE_APP_INFO_TEXT_WIDTH, go through scaleSize like other
	 * lengths. A key left out of this list keeps its unscaled reference value.
	 */
	private void scaleSizes(){
		// Screen keys are set, not scaled. After init, getSize(SCREEN_WIDTH) returns the device's
		// longer side, for example 2400 on a 1080x2400 display, not the 1202 from the table.
		setSize(SizeKey.SCREEN_WIDTH, screenWidth);
		setSize(SizeKey.SCREEN_HEIGHT, screenHeight);

		scaleSize(SizeKey.CONTENT_WIDTH);
		scaleSize(SizeKey.CONTENT_HEIGHT);

		// General
		scaleSize(SizeKey.G_AUDIO_SIDE_MARGIN);
		scaleSize(SizeKey.G_COUNTDOWN_SIDE_MARGIN);
		scaleSize(SizeKey.G_COUNTDOWN_BOTTOM_MARGIN);

		// Text sizes use the font helper rather than scaleSize. Keep this choice when moving or
		// adding a text-size key.
		scaleFontSize(SizeKey.G_COUNTDOWN_TEXT_SIZE);
		scaleSize(SizeKey.G_COUNTDOWN_TEXT_WIDTH);
		scaleSize(SizeKey.G_ENGAGE_WIDTH);
		scaleSize(SizeKey.G_ENGAGE_HEIGHT);

		scaleSize(SizeKey.G_AUDIO_WAVE_HEIGHT);
		scaleSize(SizeKey.G_AUDIO_MIN_HEIGHT);
		scaleSize(SizeKey.G_AUDIO_MAX_HEIGHT);
		scaleSize(SizeKey.G_AUDIO_SHDOW_SIZE);
		scaleSize(SizeKey.G_AUDIO_LONG_BAR_WIDTH);
		scaleSize(SizeKey.G_AUDIO_TUTORIAL_SIZE);

		// S2 Rotate Portrait Style
		scaleSize(SizeKey.S2_ROTATE_P_AUDIO_TOP_MARGIN);
		scaleSize(SizeKey.S2_ROTATE_P_AUDIO_SIDE_MARGIN);
		scaleSize(SizeKey.S2_ROTATE_P_DONE_WIDTH);
		scaleSize(SizeKey.S2_ROTATE_P_DONE_HEIGHT);
		scaleSize(SizeKey.S2_ROTATE_P_ENGAGE_WIDTH);
		scaleSize(SizeKey.S2_ROTATE_P_ENGAGE_HEIGHT);
		scaleSize(SizeKey.S2_ROTATE_P_COUNTDOWN_LEFT_MARGIN);

		scaleSize(SizeKey.G_CLOSE_SIZE);

		// AppImage S1
		scaleSize(SizeKey.APP_IMAGE_INFO_AREA_WIDTH);
		scaleSize(SizeKey.APP_IMAGE_INFO_AREA_HEIGHT);
		scaleSize(SizeKey.APP_IMAGE_MASK_HEIGHT);

		scaleSize(SizeKey.APP_IMAGE_SIDE_MARGIN);
		scaleSize(SizeKey.APP_IMAGE_INFO_LEFT_MARGIN);
		scaleSize(SizeKey.APP_IMAGE_APP_ICON_WIDTH);
		scaleSize(SizeKey.APP_IMAGE_APP_ICON_HEIGHT);
		scaleSize(SizeKey.APP_IMAGE_INFO_ICON_LEFT_MARGIN);

		scaleFontSize(SizeKey.APP_IMAGE_APP_COMMENT_TITLE_SIZE);

		scaleSize(SizeKey.APP_IMAGE_APP_INFO_TEXT_WIDTH);
		scaleFontSize(SizeKey.APP_IMAGE_APP_COMMENT_TEXT_SIZE);
		scaleFontSize(SizeKey.APP_IMAGE_APP_NAME_TEXT_SIZE);
		scaleFontSize(SizeKey.APP_IMAGE_APP_DESC_TEXT_SIZE);

		scaleSize(SizeKey.APP_IMAGE_INSTALL_WIDTH);
		scaleSize(SizeKey.APP_IMAGE_INSTALL_HEIGHT);

		scaleSize(SizeKey.APP_VIDEO_INSTALL_WIDTH);
		scaleSize(SizeKey.APP_VIDEO_INSTALL_HEIGHT);

		scaleSize(SizeKey.APP_VIDEO_INSTALL_MARGIN);

		scaleSize(SizeKey.REPLAY_WIDTH);
		scaleSize(SizeKey.REPLAY_HEIGHT);

		scaleSize(SizeKey.MARQUEE_PADDING);
		scaleSize(SizeKey.MARQUEE_PADDING_RIGHT);
		scaleFontSize(SizeKey.MARQUEE_TEXT_SIZE);
		scaleSize(SizeKey.MARQUEE_TAG_WIDTH);
		scaleSize(SizeKey.MARQUEE_TAG_HEIGHT);
		scaleSize(SizeKey.MARQUEE_TAG_MARGIN_LEFT);
		scaleSize(SizeKey.MARQUEE_TAG_MARGIN_TOP);
	}

	/**
	 * This method is public, so calling it again on the shared instance recomputes every size from
	 * new metrics. Steps run in a fixed order: store density and dimensions, force landscape,
	 * choose scale, load reference sizes, then scale them.
	 */
	public void init(float density, int width, int height) {
		this.density = density;
		screenWidth = width;
		screenHeight = height;

		// always keep the landscape orientation: width is the longer side
		if(screenWidth < screenHeight){
			screenHeight = width;
			screenWidth = height;
		}

		this.scale = (double)screenWidth/(double)1280;


		this.deviceInfo = DeviceInfo.get();

		// computeRatio receives the landscape dimensions. The thresholds pick the divisor that
		// matches a reference width in setDefaultSizes. Example for a 1920-wide screen: a ratio of
		// 1.78 gives 1920/1202 ≈ 1.597, a ratio of 1.6 gives 1920/1152 ≈ 1.667, and 1.5 gives
		// 1920/1080 ≈ 1.778.
		double ratio = this.computeRatio(screenWidth, screenHeight);
		// The float literals are widened to double before the comparison. Checks run from the
		// largest threshold down, so the first match wins.
		if(ratio >= 1.67f){
			scale = (double)screenWidth/(double)1202;
		}
		else if(ratio >= 1.6f){
			scale = (double)screenWidth/(double)1152;
		}
		else{
			scale = (double)screenWidth/(double)1080;
		}

		// Order matters. setDefaultSizes writes every key, so calling it after scaleSizes would
		// throw away the scaled values and leave raw reference sizes.
		setDefaultSizes();
		scaleSizes();
	}

	/**
	 * Returns the value left by the last init: a scaled size for most keys, or the real landscape
	 * pixel dimension for SCREEN_WIDTH and SCREEN_HEIGHT.
	 */
	public int getSize(SizeKey key){
		return readSize(key);
	}

	/**
	 * The array length comes from SizeKey.values(), so any SizeKey ordinal is in range.
	 */
	private int readSize(SizeKey key){
		return sizes[key.ordinal()];
	}

	/**
	 * Writes straight into the slot. A later setSize on the same key replaces the earlier value,
	 * which is how the ratio branches override the base table.
	 */
	private void setSize(SizeKey key, int value){
		sizes[key.ordinal()] = value;
	}

	/**
	 * Passes only the ordinal. The inherited scaleOrdinal does the scaling of that entry.
	 */
	private void scaleSize(SizeKey key){
		this.scaleOrdinal(key.ordinal());
	}

	/**
	 * Font keys go to the inherited scaleFontOrdinal, a separate path from scaleOrdinal, so text
	 * sizes and lengths are scaled by different helpers.
	 */
	private void scaleFontSize(SizeKey key){
		this.scaleFontOrdinal(key.ordinal());
	}
}
