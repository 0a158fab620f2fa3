/*
 * Draws a row of page dots and highlights one. setup builds the dot views at the configured size
 * and spacing. refresh gives the selected index the white image and every other dot the gray one.
 * setup must run before refresh or either setter, since it creates the dots array.
 */
package com.torrobex.sdk.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrobex.sdk.layout.DimensionConfig;
import com.torrobex.sdk.layout.ResourceLoader;

public class PageIndicator extends LinearLayout {

	private ImageView[] dots;
	private int selectedIndex = 0;
	private int dotMargin = 0;
	private int dotSize = 0;
	private ResourceLoader assets = null;
	
	public PageIndicator(Context context) {
		super(context);
	}
	
	public void resetSelection(int offset) {
		selectedIndex = 0;
		refresh();
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		refresh();
	}
	
	public void setup(int dotsCount, 
			ResourceLoader assets, 
			DimensionConfig layoutSpec) {

		this.assets = assets;
		this.dotMargin = 
				layoutSpec.get(DimensionConfig.ConfigKey.MO_PAGE_IDX_ICON_MG);
		this.dotSize =
			layoutSpec.get(DimensionConfig.ConfigKey.MO_PAGE_IDX_ICON_SZ);    
		 
		removeAllViews();
		
		dots = new ImageView[dotsCount];
		for (int i = 0; i < dotsCount; i++) {
			dots[i] = new ImageView(getContext());
			// addView gives the child default LinearLayout params, so getLayoutParams below is
			// non-null and the cast holds.
			addView(dots[i]);

			((LinearLayout.LayoutParams) dots[i].getLayoutParams()).width =
				dotSize;
			((LinearLayout.LayoutParams) dots[i].getLayoutParams()).height =
				dotSize;
			
			// Only the last dot has no right margin, so n dots leave n-1 gaps.
			if (i < dotsCount - 1) {
				((LinearLayout.LayoutParams) dots[i].getLayoutParams()).rightMargin =
					dotMargin;
			} else {
				((LinearLayout.LayoutParams) dots[i].getLayoutParams()).rightMargin =
					0;
			}
		}
	}

	public void refresh() {    
		for (int i = 0; i < dots.length; i++) {
	           
			// An index outside 0 to length-1 leaves every dot gray.
			if (i == selectedIndex) {
	        	dots[i].setImageDrawable(assets.getDrawable("page_index_white.png"));
			} else {
	        	dots[i].setImageDrawable(assets.getDrawable("page_index_gray.png"));
			}
		}
	}
    
}
