/*
 * Holds the last observed network kind in memory, starting at initial; nothing is saved, so each
 * new instance starts over.
 */
package com.talderex.dongxi.controller;

import android.content.Context;

/**
 * 
 * 用来保存一些临时状态的 controller
 *
 */
public class OneTimeStateController extends AbstractController{
    
    
    /**
     * initial means no network kind has been recorded yet.
     */
    public enum LastNetworkState {
        initial,
        wifi,
        mobile
    };
    
    private LastNetworkState lastNetworkState = LastNetworkState.initial;

    public OneTimeStateController(Context context) {
        super(context);
    }


    public LastNetworkState getLastNetworkState() {
        return lastNetworkState;
    }

    public void setLastNetworkState(LastNetworkState value) {
        this.lastNetworkState = value;
    }

}
