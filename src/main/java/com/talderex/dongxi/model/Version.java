package com.talderex.dongxi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The newest app version the server offers.
 */
public class Version {

    /**
     * Filled from "version_code"; it stays 0 when the reply lacks it.
     */
    @Expose
    @SerializedName("version_code")
    public int versionCode;
}
