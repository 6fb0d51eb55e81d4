// Stand-in for the Facebook Audience Network SDK class AdChoicesView: the AdChoices badge shown
// beside a native ad. Blank here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }
}
