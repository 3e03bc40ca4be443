/*
 * Downloads a bitmap on a background thread and shows it in an ImageView on the main thread. The
 * view's tag is used to drop any result that a later request for the same view has replaced.
 * Failures are logged and leave the view as it was.
 */
package com.velnetor.tools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from its URL off the main thread and shows it in the view.
 */
public class ImageLoadUtil {
    private static ImageLoadUtil instance;

    public static synchronized ImageLoadUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoadUtil();
        }
        return instance;
    }

    public void loadImage(final ImageView imageView, final String url) {
        // A recycled row may ask for another picture before this one arrives: the last URL wins.
        imageView.setTag(url);
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                ThreadUtil.getInstance().runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is checked on the main thread just before display. If loadImage was
                        // called again for this view with another URL, the tag no longer matches
                        // and this bitmap is dropped.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                // decodeStream yields null for data it cannot decode, and the caller treats that
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("ImageLoadUtil", "load failed: " + url);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
