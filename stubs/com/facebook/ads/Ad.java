/* Stand-in for Facebook Audience Network's Ad (not served here): any ad of the network. */
package com.facebook.ads;

public interface Ad {
    String getId();
}
