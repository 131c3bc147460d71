/*
 * Returns the drawable for resId from the context's resources; the name argument plays no part in
 * the lookup.
 */
package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads the SDK's drawables from the resources.
 */
public class ResourceLoader {

    public static Drawable loadDrawable(Context context, String name, int resId) {
        return context.getResources().getDrawable(resId);
    }
}
