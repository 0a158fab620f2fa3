/*
 * Carries a fragment index plus optional data, and which fields are filled depends on the
 * constructor used: the index alone, the index with an error string, or the index with a Create
 * and a loaded URL. Fields that the chosen constructor does not set stay null. Setters can change
 * any field after construction.
 */
package com.talderex.dongxi.event;

import com.talderex.dongxi.model.Create;

public class PublishFragmentChangedEvent {

    private int fragmentIndex;
    /**
     * Read and written through getErrorCode and setErrorCode; the two-argument constructor stores
     * its code argument here.
     */
    private String errorInputContent;
    private Create create;
    private String loadedUrl;

    public PublishFragmentChangedEvent(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public PublishFragmentChangedEvent(int fragmentIndex, String code) {
        this.fragmentIndex = fragmentIndex;
        this.errorInputContent = code;
    }

    public PublishFragmentChangedEvent(int fragmentIndex, Create create, String loadedUrl) {
        this.fragmentIndex = fragmentIndex;
        this.create = create;
        this.loadedUrl = loadedUrl;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public String getErrorCode() {
        return errorInputContent;
    }

    public void setErrorCode(String code) {
        this.errorInputContent = code;
    }

    public Create getCreate() {
        return create;
    }

    public void setCreate(Create create) {
        this.create = create;
    }

    public String  getLoadedUrl() {
        return loadedUrl;
    }

    public void  setLoadedUrl(String url) {
        this.loadedUrl = url;
    }
}
