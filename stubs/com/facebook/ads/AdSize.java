// Stand-in for the Facebook Audience Network SDK class AdSize: the banner size constant the
// home screen asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
