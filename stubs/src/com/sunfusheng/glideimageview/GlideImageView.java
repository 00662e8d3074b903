/*
 * A small working replacement of the GlideImageView image-loading view: it shows the placeholder
 * first, then loads the picture on a background thread (http(s) through HttpURLConnection,
 * file:// from disk) and shows it if the view still wants that address.
 */
package com.sunfusheng.glideimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlideImageView extends ImageView {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);

    private String url;

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads a network address, showing placeholderResId until it arrives. */
    public void a(String url, int placeholderResId) {
        load(url, placeholderResId);
    }

    /** Loads an address given as a URI (the callers pass "file://" + path). */
    public void b(String uri, int placeholderResId) {
        load(uri, placeholderResId);
    }

    private void load(final String address, int placeholderResId) {
        url = address;
        setImageResource(placeholderResId);
        if (TextUtils.isEmpty(address)) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(address);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (address.equals(url)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Each call downloads or reads the picture again and decodes it at full size, unlike Glide,
     * which keeps memory and disk caches and scales the image to the view.
     */
    private static Bitmap decode(String address) {
        try {
            if (address.startsWith("file://")) {
                return BitmapFactory.decodeFile(Uri.parse(address).getPath());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
