// Stand-in for the Facebook Audience Network SDK interface Ad: the common type of every ad
// object handed to the listeners (callers only compare it by identity).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
