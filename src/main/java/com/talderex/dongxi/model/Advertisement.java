package com.talderex.dongxi.model;

import android.graphics.Bitmap;

import java.util.Date;

/**
 *    Used to store all the data needed in the splash page.
 *
 *    ex:
 *    splashBitmap: The image shown on the splash page.
 *    startDate, endDate: The time when splash page will be on show.
 *
 */
public class Advertisement {

    /**
     * Fields are public and set directly; the constructor below fills only some of them.
     */
    public int id;
    public Date startDate;
    public Date endDate;
    public String splashBitmapUrl;
    public Bitmap splashBitmap;
    public String title;
    public Bitmap actionBarBackgroundBitmap;
    public String actionBarIconUrl;
    public Bitmap actionBarIconBitmap;
    public Bitmap actionBarBackgroundUrl;


    /**
     * The actionBarBitmap argument is stored as actionBarIconBitmap; title and both URL fields
     * stay null.
     */
    public Advertisement(int id, Date startDate, Date endDate, Bitmap splashBitmap, Bitmap actionBarBitmap,
            Bitmap actionBarBackgroundBitmap) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.splashBitmap = splashBitmap;
        this.actionBarIconBitmap = actionBarBitmap;
        this.actionBarBackgroundBitmap = actionBarBackgroundBitmap;
    }

    public Advertisement() {
    }
}
