// Stand-in for the vendor ad SDK's interstitial handle (its core is not in the project): there is no ad to show,
// so the listener hears that loading failed.
package com.torrobex.sdk;

public class SplashAD {
    public interface SplashAdListener {
        void onLoaded();

        void onLoadFailed();

        void onClosed();
    }

    public void setListener(SplashAdListener listener) {
        listener.onLoadFailed();
    }

    public void show(int enterAnim, int exitAnim) {
    }
}
