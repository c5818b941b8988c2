// Stand-in for the com.zxing capture and encoding helpers around zxing core (the camera is a device):
// own code written from the app's calls, not the maker's.
package com.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame drawn over the camera preview; a plain view here.
 */
public class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
