/* Stand-in for Facebook Audience Network's AdChoicesView (not served here): the AdChoices mark of an ad. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
        // Plain text in this stub; the real view shows the AdChoices icon.
        setText("AdChoices");
    }
}
