/*
 * Shows a default drawable at once, then resolves and decodes the real image on a worker thread
 * and posts the result back to the main looper. The view's tag records the last path asked for, so
 * a bitmap that arrives after the view was given another path is dropped. A path naming an
 * existing file is decoded from disk. Otherwise it is fetched over HTTP, with relative paths
 * joined to the base URL from PrefsUtil. Any failure leaves the default drawable showing.
 */
package com.solbevio.code.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.solbevio.btlib.util.ThreadUtil;
import com.solbevio.code.util.PrefsUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts a picture into an ImageView: the given resource at once, then the image behind path (a
 * local file, a full URL, or a path on the cloud) once it has loaded.
 */
public class ImageBusiness {
    /**
     * Used only to read the base URL from PrefsUtil.
     */
    private final Context context;

    public ImageBusiness(Context context) {
        this.context = context;
    }

    /** A role's head picture. */
    public void setIcon(ImageView view, String path, int defaultRes) {
        load(view, path, defaultRes);
    }

    /** A product's logo. */
    public void setProduct(ImageView view, String path, int defaultRes) {
        load(view, path, defaultRes);
    }

    private void load(final ImageView view, final String path, int defaultRes) {
        // Set before any loading, so a reused view never keeps an old picture and the default
        // stays if loading fails.
        view.setImageResource(defaultRes);
        // The tag is set even for an empty path, so a pending load for an earlier path no longer
        // matches and is discarded.
        view.setTag(path);
        // Null, empty or blank paths stop here with just the default shown.
        if (path == null || path.trim().isEmpty()) {
            return;
        }
        // Read on the calling thread, before the work moves to the background.
        final String base = PrefsUtil.getInstance(context).getBaseUrl();
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadUtil.executeThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, base);
                // A null bitmap posts nothing; the default drawable stays.
                if (bitmap != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // A later call may have asked for another picture meanwhile.
                            if (path.equals(view.getTag())) view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private static Bitmap decode(String path, String base) {
        try {
            // A path that names a real file is decoded locally and never fetched.
            if (new File(path).isFile()) {
                return BitmapFactory.decodeFile(path);
            }
            // Paths starting with "http" are used as they are. Otherwise the path is joined to
            // base with exactly one slash: "img/a.png" and "/img/a.png" both become base +
            // "/img/a.png".
            String url = path.startsWith("http") ? path : base + (path.startsWith("/") ? "" : "/") + path;
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            // Any status other than 200 gives no bitmap.
            if (con.getResponseCode() != 200) {
                return null;
            }
            InputStream in = con.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
