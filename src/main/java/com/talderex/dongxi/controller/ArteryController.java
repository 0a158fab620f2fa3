package com.talderex.dongxi.controller;

import android.content.Context;

import com.talderex.push.PushClient;

/**
 * Turns the app's push messages on and off through the push SDK; the messages reach
 * receiver.MessageReceiver.
 */
public class ArteryController extends AbstractController {

    public ArteryController(Context context) {
        super(context);
    }

    public void registerArtery() {
        PushClient.getInstance(getContext()).start();
    }

    /**
     * Stops the push client; no messages reach MessageReceiver until registerArtery runs again.
     */
    public void UnregisterArtery() {
        PushClient.getInstance(getContext()).stop();
    }
}
