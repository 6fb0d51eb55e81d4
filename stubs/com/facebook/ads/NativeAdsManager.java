// Stand-in for the Facebook Audience Network SDK class NativeAdsManager: loads a batch of native
// ads. Nothing is fetched: loadAds answers "loaded" on the main thread (posted, since callers set
// the listener after loadAds), and each nextNativeAd then is a new blank, loaded NativeAd.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private Listener listener;
    private boolean loaded;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public NativeAd nextNativeAd() {
        if (!loaded) {
            return null;
        }
        return new NativeAd(context, placementId);
    }
}
