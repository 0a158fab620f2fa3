/*
 * Builds a card-shaped ad container inside a host RelativeLayout and leaves its contents to
 * subclasses. render records the requested width and border mode, creates cardLayout with a height
 * from layoutCard and computeHeight, applies padding and the stored background colour, adds the
 * card to the container and then hands it to onLayoutReady. bordered, borderSize and cardWidth are
 * shared across these steps: updateWidth writes bordered and cardWidth, computeHeight writes
 * borderSize, and applyPadding, addShadows and getImageHeight read them, so the order inside
 * render matters. addShadows frames the view with id 100 using four edge strips whose layout rules
 * point at each other's ids.
 */
package com.torrobex.sdk.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.equalizer.EqualizerView;
import com.torrobex.sdk.download.TouchFeedback;
import com.torrobex.sdk.layout.DimensionConfig.ConfigKey;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.playback.AdVideoPlayer;

import java.util.ArrayList;

public class CardAdView extends AdController {
	protected static final int defaultBorderColor = Color.parseColor("#999999");
	final String backgroundColorHex = "#E7E7E7";
	protected AdVideoPlayer imageLoader = null;
	protected RelativeLayout rootLayout = null;
	protected RelativeLayout cardLayout = null;
	protected View shadowTop = null;
	protected View shadowBottom = null;
	protected View shadowLeft = null;
	protected View shadowRight = null;
	protected ImageView iconView = null;
	protected ArrayList<View> childViews = null;
	protected RelativeLayout contentLayout = null;
	protected TextureView videoTexture = null;
	protected Surface videoSurface = null;
	protected ImageView imageView = null;
	protected EqualizerView bannerDrawer = null;
	protected ImageView iconImage = null;
	protected TextView titleView = null;
	protected LinearLayout ctaContainer = null;
	protected TextView descriptionView = null;
	protected TextView ctaView = null;
	protected StreamHelper.TransientProperties transientProps = null;
	protected int borderSize = 0;
	protected int contentHeight = 0;
	protected int cardWidth = 0;
	protected int spacing = 0;
	/**
	 * Starts from backgroundColorHex; setBackgroundColor replaces it, and render applies whatever
	 * value is stored at that moment.
	 */
	protected int backgroundColor = Color.parseColor(backgroundColorHex);
	protected boolean bordered = true;

	public CardAdView(Activity context, AdFormat format, ADProfile profile, AdControllerListener.EventListener listener) {
		super(context, format, profile, listener);
		this.imageLoader = AdManager.getInstance((Context) context).getVideoPlayer();
		// Default card width; applyPadding adds side padding only while cardWidth still equals
		// this same CARD_BD_W dimension.
		this.cardWidth = displayUtil.getDimension(ConfigKey.CARD_BD_W);
	}

	public void setTransientProperties(StreamHelper.TransientProperties transientProps) {
		this.transientProps = transientProps;
	}

	@Override
	public void render(RelativeLayout container, int width, boolean bordered) {
		super.render(container);
		// Has to run before layoutCard and applyPadding, since both branch on the bordered flag it
		// sets.
		this.updateWidth(width, bordered);

		this.rootLayout = container;
		this.cardLayout = new RelativeLayout(context);
		// Needs cardLayout to exist, as it sets its layout params; computeHeight, called from
		// here, is also where borderSize gets filled in.
		this.layoutCard();
		this.applyPadding();

		cardLayout.setBackgroundColor(this.backgroundColor);

		this.rootLayout.addView(cardLayout);
		this.onLayoutReady(cardLayout);
	}

	protected void layoutCard() {
		this.contentHeight = this.getDefaultHeight();

		RelativeLayout.LayoutParams clParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			this.computeHeight());

		this.cardLayout.setLayoutParams(clParams);
	}

	/**
	 * Also sets borderSize as a side effect. With bordered, contentHeight 300, CARD_T_BTM_PD 10
	 * and CARD_BORDER_SZ 4 the result is 300 + 20 + 8 = 328; unbordered it is just 300.
	 */
	protected int computeHeight() {
		this.borderSize = this.bordered ? displayUtil.getDimension(ConfigKey.CARD_BORDER_SZ) : 0;
		int cardPadSize = this.bordered ? displayUtil.getDimension(ConfigKey.CARD_T_BTM_PD) : 0;
		return this.contentHeight + 2*cardPadSize + 2*this.borderSize;
	}

	/**
	 * Top and bottom padding exist only in bordered mode. Side padding needs bordered and a
	 * cardWidth equal to the default CARD_BD_W; a custom or screen-derived width gets 0 on both
	 * sides.
	 */
	protected void applyPadding() {
		int top = this.bordered ? displayUtil.getDimension(ConfigKey.CARD_T_BTM_PD) : 0;
		int edge = displayUtil.getDimension(ConfigKey.CARD_L_R_PD);
		int bottom = this.bordered ? getBottomPadding() : 0;
		int side = this.bordered ?
					(cardWidth == displayUtil.getDimension(ConfigKey.CARD_BD_W) ? edge : 0)
					: 0;
		cardLayout.setPadding(side, top, side, bottom);
	}

	protected int getBottomPadding() {
		return displayUtil.getDimension(ConfigKey.CARD_T_BTM_PD);
	}

	/**
	 * Does nothing when unbordered and uses borderSize from computeHeight, so it belongs after
	 * layoutCard.
	 */
	protected void addShadows(ViewGroup root) {
		if (!this.bordered) {
			return;
		}

		int bottomAnchor;
		// When a view with id 5000 exists under root, the side and bottom strips reach down to it
		// instead of stopping at view 100.
		if (null != root.findViewById(5000)) {
			bottomAnchor = 5000;
		} else {
			bottomAnchor = 100;
		}
		
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(this.borderSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lParams.addRule(RelativeLayout.LEFT_OF, 100);
		lParams.addRule(RelativeLayout.ALIGN_TOP, 100);
		lParams.addRule(RelativeLayout.ALIGN_BOTTOM, bottomAnchor);
		shadowLeft = new View(context);
		shadowLeft.setId(3000);
		shadowLeft.setLayoutParams(lParams);
		shadowLeft.setBackgroundDrawable(resourceLoader.loadDrawable("shadow_left.9.png"));


		// The top strip sits above the left strip and starts at its left edge, so it also covers
		// the top-left corner, ending at view 100's right edge.
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.borderSize);
		tParams.addRule(RelativeLayout.ABOVE, 3000);
		tParams.addRule(RelativeLayout.ALIGN_LEFT, 3000);
		tParams.addRule(RelativeLayout.ALIGN_RIGHT, 100);
		shadowTop = new View(context);
		shadowTop.setId(1000);
		shadowTop.setLayoutParams(tParams);
		shadowTop.setBackgroundDrawable(resourceLoader.loadDrawable("shadow_top.9.png"));

		// Aligning with the top strip (id 1000) makes the right strip start a border's height
		// above view 100, covering the top-right corner.
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(this.borderSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.RIGHT_OF, 100);
		rParams.addRule(RelativeLayout.ALIGN_TOP, 1000);
		rParams.addRule(RelativeLayout.ALIGN_BOTTOM, bottomAnchor);
		shadowRight = new View(context);
		shadowRight.setId(4000);
		shadowRight.setLayoutParams(rParams);
		shadowRight.setBackgroundDrawable(resourceLoader.loadDrawable("shadow_right.9.png"));

		// Spans from the top strip's left edge to the right strip's right edge, closing both lower
		// corners.
		RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.borderSize);
		bParams.addRule(RelativeLayout.BELOW, bottomAnchor);
		bParams.addRule(RelativeLayout.ALIGN_LEFT, 1000);
		bParams.addRule(RelativeLayout.ALIGN_RIGHT, 4000);
		shadowBottom = new View(context);
		shadowBottom.setId(2000);
		shadowBottom.setLayoutParams(bParams);
		shadowBottom.setBackgroundDrawable(resourceLoader.loadDrawable("shadow_bottom.9.png"));

		TouchFeedback.addViews(root, new View[]{shadowLeft, shadowTop, shadowRight, shadowBottom});
	}

	public int getDefaultHeight() {
		return 300;
	}

	protected void onLayoutReady(RelativeLayout cardLayout) {
	}

	/**
	 * Only IMAGE and VIDEO creatives carry a width and height; any other media type yields 0.
	 */
	protected int getImageHeight(ADProfile.SlotId slot) {
		ADProfile.Creative creative = profile.getCreative(slot);
		int originalWidth;
		int originalHeight;
		if (creative.getMediaType() == ADProfile.Creative.MediaType.IMAGE) {
			ADProfile.ImageCreative imgCrtv = (ADProfile.ImageCreative) creative;
			originalWidth = imgCrtv.getWidth();
			originalHeight = imgCrtv.getHeight();
		} else if (creative.getMediaType() == ADProfile.Creative.MediaType.VIDEO) {
			ADProfile.VideoCreative vdoCrtv = (ADProfile.VideoCreative) creative;
			originalWidth = vdoCrtv.getWidth();
			originalHeight = vdoCrtv.getHeight();
		} else {
			return 0;
		}
		// Scales the creative to cardWidth keeping aspect ratio: 600x300 at card width 400 gives
		// 200. An unknown (zero) width gives 0, as for other media types.
		if (originalWidth <= 0) {
			return 0;
		}
		return (int) ((float) (originalHeight * this.cardWidth) / originalWidth);
	}

	@Override
	public void setBackgroundColor(int c) {
		this.backgroundColor = c;
		if (this.cardLayout != null) {
			cardLayout.setBackgroundColor(this.backgroundColor);
		}
	}

	@Override
	public void setBackground(Drawable drawable) {
		if (this.cardLayout != null) {
			cardLayout.setBackground(drawable);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		if (this.cardLayout != null) {
			cardLayout.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void setBackgroundResource(int resId) {
		if (this.cardLayout != null) {
			cardLayout.setBackgroundResource(resId);
		}
	}

	/**
	 * borderSize here still holds the value from the previous computeHeight, 0 on the first
	 * render. Bordered on a 1080 screen with borderSize 0: width 600 with cardWidth 1000 gives
	 * cardWidth 600, and width 1200 is clipped to 1080. Unbordered, cardWidth becomes the screen
	 * width minus twice borderSize.
	 */
	private void updateWidth(int width, boolean bordered) {
		this.bordered = bordered;
		// take care if the width is larger than screen width
		if (!this.bordered || width >= displayUtil.getScreenWidth()) {
			width = displayUtil.getScreenWidth() - 2*this.borderSize;
		}

		if (width == this.cardWidth) {
			return;
		}

		// -1 asks for the default CARD_BD_W; it is reached only in bordered mode, because
		// unbordered widths were already replaced above.
		if (width == -1) {
			width = displayUtil.getDimension(ConfigKey.CARD_BD_W);
		} else if (width + 2*this.borderSize >= displayUtil.getScreenWidth()){
			width = displayUtil.getScreenWidth() - 2*this.borderSize;
		}

		if (this.cardWidth != width) {
			this.cardWidth = !this.bordered ? displayUtil.getScreenWidth() - 2*this.borderSize : width;
		}
	}
}
