/* Stand-in for Facebook Audience Network's AdError (not served here): why a load failed. */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
