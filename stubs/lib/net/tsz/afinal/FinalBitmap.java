// Stand-in for afinal (net.tsz.afinal) FinalBitmap: loads an image over HTTP on a background thread into an ImageView.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // latest url asked for each view, so a recycled row keeps only its own image
    private static final Map<ImageView, String> WANTED = new WeakHashMap<>();

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void display(View view, String url) {
        display(view, url, null, null);
    }

    public void display(final View view, final String url, Bitmap loading, final Bitmap fail) {
        if (!(view instanceof ImageView)) return;
        final ImageView imageView = (ImageView) view;
        WANTED.put(imageView, url);
        if (loading != null) imageView.setImageBitmap(loading);
        // This stub starts a new thread for each call and caches nothing; afinal loads through a
        // thread pool and keeps memory and disk caches.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                } catch (Exception ignored) {
                }
                final Bitmap result = bitmap != null ? bitmap : fail;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url != null && url.equals(WANTED.get(imageView))) imageView.setImageBitmap(result);
                    }
                });
            }
        }).start();
    }
}
