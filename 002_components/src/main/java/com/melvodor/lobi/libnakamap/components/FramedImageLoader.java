package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.sdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image in a frame: the frame drawable around the image view, into which loadImage loads an
 * image URL off the UI thread.
 */
public class FramedImageLoader extends FrameLayout {

    private static final String TAG = "FramedImageLoader";

    /** Images load on their own threads, so a slow image host holds up no API call. */
    private static final ExecutorService sLoader = Executors.newFixedThreadPool(2);

    private static final int TIMEOUT_MILLIS = 15000;

    private final ImageView mImage;

    private String mUrl;

    public FramedImageLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFrame(R.drawable.lobi_frame_default);
        final int padding = (int) (2 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageLoaderView() {
        return mImage;
    }

    public void setFrame(int resId) {
        setBackgroundResource(resId);
    }

    public void loadImage(String url) {
        loadImage(url, 0);
    }

    /**
     * Shows the image at the URL, scaled down to the width when it is wider (0: as it is). Until
     * it has loaded, and when the URL is empty or fails, the frame shows empty.
     */
    public void loadImage(final String url, final int width) {
        if (url != null && url.equals(mUrl) && mImage.getDrawable() != null) {
            return;
        }
        mUrl = url;
        mImage.setImageDrawable(null);
        if (url == null || url.length() == 0) {
            return;
        }
        sLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, width);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A row reused for another URL meanwhile keeps its new image.
                        if (url.equals(mUrl)) {
                            mImage.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url, int width) {
        try {
            final URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            final InputStream in = connection.getInputStream();
            try {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
                    return bitmap;
                }
                return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot load " + url + ": " + e);
            return null;
        }
    }
}
