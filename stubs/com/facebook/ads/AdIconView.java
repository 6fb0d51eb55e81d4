// Stand-in for the Facebook Audience Network SDK class AdIconView: the MediaView that shows a
// native ad's icon. Layouts hold it; blank here.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdIconView extends MediaView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
