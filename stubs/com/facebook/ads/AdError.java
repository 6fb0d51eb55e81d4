// Stand-in for the Facebook Audience Network SDK class AdError: the failure passed to
// onError/onAdError. Only the message is read.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
