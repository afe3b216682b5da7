// Stand-in for the ad SDK: the callback of ImgLoadUtilsBridge.
package com.kc.openset.util;

import android.graphics.drawable.Drawable;

public interface LoadDrawableListener {
    void onSuccess(Drawable drawable);

    void onFail();
}
