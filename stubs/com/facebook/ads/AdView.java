// Stand-in for the Facebook Audience Network SDK class AdView: a banner view. Ad services are
// not rebuilt, so the banner stays blank and loadAd fetches nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    // A banner of BANNER_HEIGHT_50 is 50 dp high, not as high as its parent lets it be.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(50 * getResources().getDisplayMetrics().density));
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
