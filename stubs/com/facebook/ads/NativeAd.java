// Stand-in for the Facebook Audience Network SDK class NativeAd: a native ad the app lays out
// itself. Nothing is fetched: loadAd answers "loaded" on the main thread with a blank ad (empty
// texts, no call to action).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;
    private View.OnTouchListener touchListener;
    private View adView;
    private final List<View> clickableViews = new ArrayList<>();
    private boolean loaded;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    /** Used by NativeAdsManager: its ads come already loaded. */
    void markLoaded() {
        loaded = true;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickable) {
        adView = view;
        clickableViews.clear();
        if (clickable != null) {
            clickableViews.addAll(clickable);
        }
    }

    public void unregisterView() {
        adView = null;
        clickableViews.clear();
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getSponsoredTranslation() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        unregisterView();
    }
}
