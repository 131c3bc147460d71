/*
 * Sets a placeholder on the ImageView at once, then fetches the bytes through HttpClient.fetch on
 * an AsyncTask's background thread and decodes them into a Bitmap. The result is applied in
 * onPostExecute on the main thread, where any fetch error or undecodable data leads to the fail
 * drawable.
 */
package com.qihoo.gamecenter.sdk.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * Shows images fetched from urls on ImageViews.
 */
public class ImageLoader {

    /**
     * Bundle of the three drawables, built only through createOptions because the constructor is
     * private. A null drawable clears the view's image.
     */
    public static class Options {
        private final Drawable loading;
        private final Drawable fail;
        private final Drawable empty;

        private Options(Drawable loading, Drawable fail, Drawable empty) {
            this.loading = loading;
            this.fail = fail;
            this.empty = empty;
        }
    }

    public static Options createOptions(Drawable loading, Drawable fail, Drawable empty) {
        return new Options(loading, fail, empty);
    }

    /** Shows empty for an empty url, else loading until the fetched image, or fail when the fetch fails. */
    public static void displayImage(final String url, final ImageView imageView, final Options options) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(options.empty);
            return;
        }
        imageView.setImageDrawable(options.loading);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    byte[] image = HttpClient.fetch(url, null, null);
                    // decodeByteArray returns null for bytes that are not an image, which also
                    // ends in the fail drawable.
                    return BitmapFactory.decodeByteArray(image, 0, image.length);
                } catch (Exception e) {
                    Log2.error("ImageLoader", "fetch ", url, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(options.fail);
                }
            }
        }.execute();
    }
}
