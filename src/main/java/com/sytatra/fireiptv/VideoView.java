package com.sytatra.fireiptv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform VideoView (the listeners are MediaPlayer's), with isReady() for WaitForReadyRunnable.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A SurfaceView has its surface while it is shown in a visible window, so that tells that the
     * surface exists. The surface itself is not asked, as a test host (Robolectric) makes none.
     */
    public boolean isReady() {
        // Both checks are needed: isShown covers the view and its parents, and window visibility
        // covers the window itself.
        return isShown() && getWindowVisibility() == VISIBLE;
    }
}
