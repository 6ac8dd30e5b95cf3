// Stands in for Google Mobile Ads' banner view. Here it is a plain empty View that layouts can
// hold: b() takes the request and shows nothing; pause, resume and destroy have nothing to do.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad for this request: the request is kept and nothing is shown. */
    public void b(AdRequest request) {
        this.request = request;
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops the request loaded last. */
    public void destroy() {
        request = null;
    }
}
