/*
 * Loads drawable resources by id through ResourceLoader and applies them to views, either directly
 * or combined into pressed, focused and enabled state lists, and supplies placeholders for URL
 * image loading. A single lazily created instance holds the application context that every
 * getDrawable call uses. The public loaders catch and log exceptions, so a lookup failure leaves
 * the view as it was.
 */
package com.qihoo.gamecenter.sdk.support.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.image.loader.ImageLoader;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

public class DrawableLoader {
    private static DrawableLoader instance = null;

    /**
     * Holds the application context rather than the caller's, so the shared instance does not keep
     * an Activity alive.
     */
    private static Context appContext;

    public static DrawableLoader getInstance(Context context) {

        // A null context returns null even when an instance already exists. The first non-null
        // context fixes appContext, and later contexts are ignored.
        if (context == null) return null;
        if (instance == null) {
            instance = new DrawableLoader();
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    private DrawableLoader() {
    }


    public void loadImageView(ImageView imageView, int src) {

        try {
            Drawable drawable = getDrawable(src);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {

            Log2.error("LoadResource", e.toString());
        }
    }

    public void loadBackground(View view, int src) {
        try {
            Drawable drawable = getDrawable(src);
            setBackground(view, drawable);
        } catch (Exception e) {

            Log2.error("LoadResource", e.toString());
        }
    }

    public Drawable getDrawable(int src) {
        // Resource id 0 maps to null, so passing 0 for a state leaves that state without a
        // drawable.
        if(src==0) return null;
        return ResourceLoader.loadDrawable(appContext, "", src);
    }

    public void loadStateBackground(View view, int normal, int pressed, int unenable) {

        try {
            Drawable drawable = getDrawable(normal);
            Drawable pdrawable = getDrawable(pressed);
            Drawable udrawable = getDrawable(unenable);

            // pressed or focused shows the pressed drawable, any other enabled state the normal one
            StateListDrawable bg = new StateListDrawable();

            // StateListDrawable picks the first entry whose states all match. The two specific
            // enabled entries must therefore come before the bare enabled one, and the empty set,
            // which matches anything, must stay last as the fallback. For example, a disabled,
            // unfocused view matches only the empty set and shows udrawable, while a disabled but
            // focused view hits the focused entry and shows pdrawable.
            bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pdrawable);
            bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pdrawable);
            bg.addState(new int[]{android.R.attr.state_enabled}, drawable);
            bg.addState(new int[]{android.R.attr.state_focused}, pdrawable);
            bg.addState(new int[]{}, udrawable);
            setBackground(view, bg);
        } catch (Exception e) {

            Log2.error("LoadResource", e.toString());
        }
    }

    /**
     * Uses the same state order as loadStateBackground but takes ready drawables, so there is no
     * resource lookup and no id-0 mapping.
     */
    public void setStateBackground(View view, Drawable drawable, Drawable pdrawable, Drawable udrawable) {

        try {


            StateListDrawable bg = new StateListDrawable();

            bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pdrawable);
            bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pdrawable);
            bg.addState(new int[]{android.R.attr.state_enabled}, drawable);
            bg.addState(new int[]{android.R.attr.state_focused}, pdrawable);
            bg.addState(new int[]{}, udrawable);
            setBackground(view, bg);
        } catch (Exception e) {

            Log2.error("LoadResource", e.toString());
        }
    }

    /**
     * Every background path in this class ends here.
     */
    public void setBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    public void loadStateImage(ImageView img, int normal, int pressed, int unenable) {
        try {


            Drawable drawable = getDrawable(normal);
            Drawable pdrawable = getDrawable(pressed);
            Drawable udrawable = getDrawable(unenable);

            StateListDrawable bg = new StateListDrawable();

            bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pdrawable);
            bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pdrawable);
            bg.addState(new int[]{android.R.attr.state_enabled}, drawable);
            bg.addState(new int[]{android.R.attr.state_focused}, pdrawable);
            bg.addState(new int[]{}, udrawable);
            // Set as the image content rather than the background, so the ImageView's own state
            // drives which drawable shows.
            img.setImageDrawable(bg);
        } catch (Exception e) {

            Log2.error("LoadResource", "", e);
        }
    }

    public void loadUrlImage(ImageView imageView, String src, int resIdLoading, int resIdFail, int resIdDefault) {
        try {
            if (imageView != null) {
                // The three resource ids become the loading, failure and default placeholders in
                // that order, and id 0 gives null for that slot. A null imageView is skipped
                // without logging.
                ImageLoader.displayImage(src, imageView, ImageLoader.createOptions(getDrawable(resIdLoading), getDrawable(resIdFail), getDrawable(resIdDefault)));
            }
        } catch (Exception e) {

            Log2.error("LoadResource", "", e);
        }
    }

}
