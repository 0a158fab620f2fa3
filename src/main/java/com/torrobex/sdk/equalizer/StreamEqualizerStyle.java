/*
 * Implements EqualizerStyle for stream-audio layouts. It reads every size from the DimensionConfig
 * under a STREAM_AUDIO key and loads every image by a fixed PNG name through the ResourceLoader.
 * Its only constructor takes a DimensionConfig, so styleConfig and layoutConfig stay null here.
 * Each getter queries or loads again on every call, so EqualizerView reloads the off or on image
 * each time it switches bar images.
 */
package com.torrobex.sdk.equalizer;

import android.graphics.drawable.Drawable;

import com.torrobex.sdk.layout.DimensionConfig;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.model.AdFormat;

public class StreamEqualizerStyle extends EqualizerStyle {
    /**
     * Only the dimensions variant of the base constructor is used, so every size getter below
     * depends on the DimensionConfig passed here.
     */
    public StreamEqualizerStyle(AdFormat ad, ResourceLoader resources, DimensionConfig dimensions) {
        super(ad, resources, dimensions);
    }

    @Override
    public int getWaveHeight() {
        return dimensions.getValue(DimensionConfig.ConfigKey.STREAM_AUDIO_WAVE_HEIGHT);
    }

    @Override
    public int getWaveMarginLeft() {
        return dimensions.getValue(DimensionConfig.ConfigKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
    }

    @Override
    public int getWaveMarginTop() {
        return dimensions.getValue(DimensionConfig.ConfigKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
    }

    @Override
    public int getLongBarMinHeight() {
        return dimensions.getValue(DimensionConfig.ConfigKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
    }

    @Override
    public int getLongBarMaxHeight() {
        // Becomes each bar's view height, and sets the random level range together with the
        // minimum height and the shadow size.
        return dimensions.getValue(DimensionConfig.ConfigKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
    }

    @Override
    public int getLongBarWidth() {
        return dimensions.getValue(DimensionConfig.ConfigKey.STREAM_AUDIO_LONG_BAR_WIDTH);
    }

    @Override
    public int getLongBarShadowSize() {
        return dimensions.getValue(DimensionConfig.ConfigKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
    }

    @Override
    public int getLongBarInnerMargin() {
        // Used as a negative left margin, so consecutive bars overlap by this amount.
        return dimensions.getValue(DimensionConfig.ConfigKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
    }

    @Override
    public Drawable getShadowTopDrawable() {
        // Must load as a BitmapDrawable, because EqualizerView casts each image to extract its
        // bitmap.
        return resources.loadDrawable("stream_eq_shadow_top.png");
    }

    @Override
    public Drawable getShadowBottomDrawable() {
        return resources.loadDrawable("stream_eq_shadow_bottom.png");
    }

    @Override
    public Drawable getOnDrawable() {
        // Loaded again whenever EqualizerView switches bars to the on image; the off image below
        // also loads when a bar is first bound to this style.
        return resources.loadDrawable("stream_eq_on.png");
    }

    @Override
    public Drawable getOffDrawable() {
        return resources.loadDrawable("stream_eq_off.png");
    }
}
