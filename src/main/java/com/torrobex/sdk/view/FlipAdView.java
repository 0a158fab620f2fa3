/*
 * Shows one flip-page ad on a black LinearLayout. show accepts a single call: with no profile it
 * builds a fixed-size board holding a default cover image. Otherwise it creates a player through
 * the controller registry for the profile's format and attaches it to the board. In both cases a
 * stretched mask image goes on top, with board size and margins taken from DimensionConfig. Player
 * events go to AdManager with the stored index, the placement and a session id taken from the show
 * time, and the lifecycle methods reach the player only after a profile was shown.
 */
package com.torrobex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrobex.sdk.download.StorageInfo;
import com.torrobex.sdk.layout.DimensionConfig;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenInfo.AspectRatio;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.tracking.EventType;
import com.torrobex.sdk.ad.banner.AdController;
import com.torrobex.sdk.ad.banner.AdControllerListener;
import com.torrobex.sdk.ad.banner.AdControllerListener.EventListener;
import com.torrobex.sdk.ui.view.banner.AdControllerRegistry;

public class FlipAdView extends LinearLayout {
	
	protected Activity activity;
	protected ADProfile profile;
	protected String sessionId = null;
	protected String placement = null;
	protected String userId = null;
	protected Handler handler = null;
	protected ResourceLoader assets = null;
	protected DimensionConfig layoutSpec = null;
	protected AspectRatio aspectRatio = AspectRatio.RATIO_178;	
	protected AdController player = null;

	private int slotIndex = 0;
	private boolean busy = false;
	
	public FlipAdView(Context context) {
		super(context);
		this.profile = null;
		this.activity = (Activity) context;
		
		init();
	}
	
	/**
	 * Called from the constructor, so the handler, loaders, user id and aspect ratio are ready
	 * before any show call.
	 */
	protected void init() {
		
		handler = new Handler();
		layoutSpec = DimensionConfig.getInstance(activity);
		assets = ResourceLoader.getInstance(activity);
		
		userId = StorageInfo.getInstance(activity).getUserId();
		aspectRatio = layoutSpec.getAspectRatio();
		
		this.setBackgroundColor(0xFF000000);
	}
	
	/**
	 * The mask fills the board and is centred; because it is added last, it draws over the cover
	 * or player.
	 */
	private void addMask(RelativeLayout view) {
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ImageView bgMask = new ImageView(activity);
		
		bgMask.setImageDrawable(assets.getDrawable("bg_mask.9.png"));
		bgMask.setScaleType(ImageView.ScaleType.FIT_XY);		
		bgMask.setLayoutParams(p);
		
		view.addView(bgMask);
	}
	
	private void addPlayer(RelativeLayout view) {
    	// When the registry has no controller for the format, player stays null, no events are
    	// tracked and the lifecycle calls do nothing.
    	AdControllerListener implAdController = AdControllerRegistry.find(profile.getFormat());
    	if (implAdController != null) {
    		player = implAdController.create(activity, AdFormat.VIEW, profile, new EventListener(){
    
    			@Override
    			public void onStart() {
    				trackEvent(EventType.IMPRESSION);
    			}
    
    			@Override
    			public void onStop() {
    			}
    			
    			@Override
    			public void onClick() {
    				trackEvent(EventType.CLICK);
    			}
    
    			@Override
    			public void onShow() {
    			}
    
    			@Override
    			public void onHide() {
    			}
    			
    			@Override
    			public void onDismiss() {
    			}
    			
    			@Override
    			public void onReplay() {
    				trackEvent(EventType.REPLAY);
    			}
    			
    			@Override
    			public void onMute() {
    				trackEvent(EventType.MUTE);
    			}
    			
    			@Override
    			public void onUnmute() {
    				trackEvent(EventType.UNMUTE);
    			}
    			
    		});
    		
    		// slotIndex was set by show before this call, so the player receives the index passed
    		// to show.
    		player.setIndex(slotIndex);
    		player.setPlacement(placement);
    		player.attachTo(view);
    	}
		
	}
	
	public synchronized boolean isBusy() {
		return busy;
	}
	
	public synchronized boolean show(ADProfile cpi, 
			int costPerClick,
			String placement) {

		boolean rtn = true;
		
		// busy is set on the first call and this class never clears it, so every later call
		// returns false without changing the layout.
		if (busy) {
			rtn = false;
		} else {
			
			busy = true;
			// The costPerClick argument is stored as the slot index used for the player and for
			// event tracking.
			slotIndex = costPerClick;
			
			// A null profile leaves profile, placement and sessionId unset, so trackEvent and the
			// lifecycle methods do nothing.
			if (cpi == null) {
				
				LayoutParams drawBoard = new LayoutParams(
						layoutSpec.get(DimensionConfig.ConfigKey.FLIP_BD_W),
						layoutSpec.get(DimensionConfig.ConfigKey.FLIP_BD_H));
				// Chained assignment gives both vertical margins FLIP_VERTICAL_MG; the next
				// statement gives both side margins FLIP_SIDE_MG.
				drawBoard.topMargin = 
					drawBoard.bottomMargin = 
						layoutSpec.get(DimensionConfig.ConfigKey.FLIP_VERTICAL_MG);
				
				drawBoard.leftMargin = 
					drawBoard.rightMargin = 
						layoutSpec.get(DimensionConfig.ConfigKey.FLIP_SIDE_MG);

				RelativeLayout bgBox = new RelativeLayout(activity);
				bgBox.setLayoutParams(drawBoard);
				
				LayoutParams lp = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				
				ImageView defaultCover = new ImageView(activity);
				defaultCover.setLayoutParams(lp);
				defaultCover.setBackgroundDrawable(
						assets.getDrawable("apple_daily_cover.jpg"));
				
				bgBox.addView(defaultCover);
				addMask(bgBox);
				
				addView(bgBox);
				
			} else {
				
				this.profile = cpi;
				this.placement = placement;
				// The session id is the show time in milliseconds as a string, and it is sent with
				// every tracked event.
				sessionId =String.valueOf(System.currentTimeMillis());

				LayoutParams drawBoard = new LayoutParams(
						layoutSpec.get(DimensionConfig.ConfigKey.FLIP_BD_W),
						layoutSpec.get(DimensionConfig.ConfigKey.FLIP_BD_H));
				drawBoard.topMargin = 
					drawBoard.bottomMargin = 
						layoutSpec.get(DimensionConfig.ConfigKey.FLIP_VERTICAL_MG);
				
				drawBoard.leftMargin = 
					drawBoard.rightMargin = 
						layoutSpec.get(DimensionConfig.ConfigKey.FLIP_SIDE_MG);

				RelativeLayout bgBox = new RelativeLayout(activity);
				bgBox.setLayoutParams(drawBoard);
				
				// The player is added first and the mask second, so the mask sits above the
				// player.
				addPlayer(bgBox);
				addMask(bgBox);
				
				addView(bgBox);
			}
			
		    invalidate();
		}
		
	    return rtn;
	}
	
	private void trackEvent(EventType event) {
		if (profile != null) {
			AdManager.getInstance(activity).trackEvent(
					profile.getId(),
					slotIndex,
					placement,
					sessionId,
					"*",
					event,
					profile.getEventTrackers("*", event));
		}
	}
	
	public void pause() {
		// Acts only when show received a profile and a player was created; otherwise the call does
		// nothing.
		if (activity != null && profile != null) {
			if (player != null) {
				player.play();
			}
		}	
	}
		
	public void resume() {
		if (activity != null && profile != null) {
			if (player != null) {
				player.pause();
			}
		}	
	}
	
	public void stop() {
		if (activity != null && profile != null) {
			if (player != null) {
				player.suspend();
			}
		}
	}
	
	public void release() {
		if (activity != null && profile != null) {
			if (player != null) {
				player.reset();
			}
		}
	}
	
}
