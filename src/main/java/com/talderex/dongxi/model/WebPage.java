package com.talderex.dongxi.model;

import com.google.gson.annotations.Expose;

/**
 * A web page the app shows in its browser and shares by id.
 */
public class WebPage {

    /**
     * The id the page is fetched by through ApiUtils.getWebPage.
     */
    @Expose
    public int id;

    @Expose
    public String title;

    @Expose
    public String url;
}
