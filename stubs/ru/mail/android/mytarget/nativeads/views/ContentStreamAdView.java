/* Stand-in for myTarget's ContentStreamAdView (not served here): its content-stream ad view. */
package ru.mail.android.mytarget.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class ContentStreamAdView extends FrameLayout {
    public ContentStreamAdView(Context context) {
        super(context);
    }
}
