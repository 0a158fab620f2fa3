/*
 * Supplies the sizes and images an equalizer view is built and drawn from; a subclass answers each
 * abstract getter from the resource loader and the config object its constructor stored.
 */
package com.torrobex.sdk.equalizer;

import android.graphics.drawable.Drawable;

import com.torrobex.sdk.layout.DimensionConfig;
import com.torrobex.sdk.layout.LayoutConfig;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.ScreenLayout;
import com.torrobex.sdk.model.AdFormat;

public abstract class EqualizerStyle {
    protected ResourceLoader resources = null;
    /**
     * Each constructor stores resources and ad plus one of dimensions, styleConfig or
     * layoutConfig, leaving the other two null, so a subclass reads only the one its constructor
     * filled.
     */
    protected DimensionConfig dimensions = null;
    protected ScreenLayout styleConfig = null;
    protected LayoutConfig layoutConfig = null;
    protected AdFormat ad = null;

    public EqualizerStyle(AdFormat ad, ResourceLoader resources, DimensionConfig dimensions) {
        super();
        this.resources = resources;
        this.dimensions = dimensions;
        this.ad = ad;
    }

    public EqualizerStyle(AdFormat ad, ResourceLoader resources, ScreenLayout styleConfig) {
        super();
        this.resources = resources;
        this.styleConfig = styleConfig;
        this.ad = ad;
    }

    public EqualizerStyle(AdFormat ad, ResourceLoader resources, LayoutConfig layoutConfig) {
        super();
        this.resources = resources;
        this.layoutConfig = layoutConfig;
        this.ad = ad;
    }

    public abstract int getWaveHeight();

    public abstract int getWaveMarginLeft();

    public abstract int getWaveMarginTop();

    /**
     * EqualizerView takes its random range as max height minus min height minus shadow size, so
     * max must exceed min plus shadow or Random.nextInt throws.
     */
    public abstract int getLongBarMinHeight();

    public abstract int getLongBarMaxHeight();

    public abstract int getLongBarWidth();

    public abstract int getLongBarShadowSize();

    public abstract int getLongBarInnerMargin();

    /**
     * EqualizerView casts all four drawables to BitmapDrawable, so another Drawable type fails
     * with a ClassCastException.
     */
    public abstract Drawable getShadowTopDrawable();

    public abstract Drawable getShadowBottomDrawable();

    public abstract Drawable getOnDrawable();

    public abstract Drawable getOffDrawable();
}
