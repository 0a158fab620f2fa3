package com.talderex.dongxi.model;

import com.google.gson.annotations.Expose;

/**
 * The product link the server found in the text a user pasted for publishing.
 */
public class PublishUrl {

    @Expose
    public String url;

    @Override
    public String toString() {
        // Gives the bare url, or "null" when the server sent none.
        return url;
    }
}
