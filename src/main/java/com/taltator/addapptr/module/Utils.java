/*
 * Static helpers for reading streams, fetching images and choosing banner sizes for the screen.
 * The view loaders download on a new thread through loadBitmap and post the result to the main
 * looper, so the ImageView is only touched on the UI thread. The size helpers work in dp: a width
 * from the screen configuration is compared with BannerSize widths to find every size that fits,
 * or the widest PlacementSize that fits.
 */
package com.taltator.addapptr.module;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.PlacementSize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Utils {

    /**
     * Reads in 256-char chunks until read returns -1, decoding with the platform default charset,
     * and closes the reader, and with it the given stream, after end of stream.
     */
    public static String stringFromStream(InputStream input) throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(input));
        final StringBuilder result = new StringBuilder();
        final char[] charBuffer = new char[256];
        while( true ) {
            int readCount = in.read( charBuffer, 0, charBuffer.length);
            if ( readCount == -1) {
                break;
            }
            // Only readCount chars are appended, because the rest of the buffer can still hold
            // data from an earlier read.
            result.append( charBuffer, 0, readCount);
        }
        in.close();
        return result.toString();
    }

    /**
     * Blocks on network I/O in the calling thread, so it must not run on Android's main thread.
     * Returns null on any failure: a malformed URL, a connection error, or data BitmapFactory
     * cannot decode.
     */
    public static Bitmap loadBitmap(String url){
        Bitmap bitmap = null;
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (Exception inputException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(Utils.class, "Decoding bitmap failed!");
            }
        }

        return bitmap;
    }

    public static void loadBitmapForView(final String bitmapUrl, final ImageView view){
        // The null view is caught before any thread is started, so nothing is downloaded for it.
        if(view == null){
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(Utils.class, "Error loading bitmap for view - view is null!");
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = Utils.loadBitmap(bitmapUrl);

                if (null != bitmap) {
                    // Views may only be changed on the UI thread, so the decoded bitmap is handed
                    // to the main looper instead of being set here.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
                else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(Utils.class, "Error loading bitmap for view - bitmap is null!");
                    }
                }
            }
        }).start();
    }

    public static void loadScaledBitmapForView(final String bitmapUrl, final ImageView view, final int minSizeInPixels){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Utils.loadBitmap(bitmapUrl);

                if (null != bitmap) {
                    // Upscales only when a side is below the minimum, making the shorter side
                    // equal to it while keeping the aspect ratio: 100x200 with min 150 gives ratio
                    // 1.5 and 150x300, and 300x100 gives 450x150. Square images take the else
                    // branch.
                    if(bitmap.getWidth() < minSizeInPixels || bitmap.getHeight() < minSizeInPixels) {
                        if(bitmap.getWidth() < bitmap.getHeight()) {
                            float ratio = minSizeInPixels / (float) bitmap.getWidth();
                            bitmap = Bitmap.createScaledBitmap(bitmap, minSizeInPixels, (int)(bitmap.getHeight() * ratio), true);
                        }
                        else {
                            float ratio = minSizeInPixels / (float) bitmap.getHeight();
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * ratio), minSizeInPixels, true);
                        }
                    }

                    final Bitmap finalBitmap = bitmap;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(finalBitmap);
                        }
                    });
                }
                else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(Utils.class, "Error loading scaled bitmap for view - bitmap is null!");
                    }
                }
            }
        }).start();
    }

    /**
     * Multiplies dp by the display density and truncates to int: 50 dp at density 2.0 gives 100
     * px, and 3 dp at 1.5 gives 4.5, cut to 4.
     */
    public static int convertDpToPixel(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static boolean isTablet(final Context context) {
        final Configuration config = context.getResources().getConfiguration();
        final int largestScreenWidth = Math.max(config.screenHeightDp, config.screenWidthDp);
        // Counts as a tablet only if the longer screen side reaches the width of Banner768x90 and
        // the configuration's size class is large or bigger.
        final boolean largeScreenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return (largestScreenWidth >= BannerSize.Banner768x90.getWidth() && largeScreenSize);
    }

    public static int screenWidthPortrait(final Context context) {
        final Configuration config = context.getResources().getConfiguration();
        // The shorter side is the portrait width whatever the current orientation; landscape below
        // takes the longer side.
        return Math.min(config.screenHeightDp, config.screenWidthDp);
    }

    public static int screenWidthLandscape(final Context context) {
        final Configuration config = context.getResources().getConfiguration();
        return Math.max(config.screenHeightDp, config.screenWidthDp);
    }

    public static Set<BannerSize> fittingBannerSizes(int screenWidthDp) {
        final Set<BannerSize> result = new HashSet<>();
        for (BannerSize size : BannerSize.values()) {
            // A size that exactly equals the screen width still fits. The result is a HashSet, so
            // it has no order.
            if (screenWidthDp < size.getWidth()) {
                continue;
            }

            result.add(size);
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(Utils.class, "Found following banner sizes: " + result + " for screen width: " + screenWidthDp);
        }

        return result;
    }

    public static PlacementSize maxPlacementSize(int screenWidthDp) {
        final List<PlacementSize> list = new ArrayList<>();
        for (PlacementSize size : PlacementSize.values()) {
            // Sizes with no banner or a non-positive width are skipped, which also keeps the
            // comparator from meeting a null banner.
            if (size.getBannerSize() == null || size.getBannerSize().getWidth() <= 0) {
                continue;
            }

            list.add(size);
        }

        // Widest sizes first
        Collections.sort(list, new Comparator<PlacementSize>() {
            @Override
            public int compare(PlacementSize a, PlacementSize b) {
                // Descending by width; widths here are all positive, so the subtraction cannot
                // overflow. The sort is stable, so equal widths keep enum order.
                return b.getBannerSize().getWidth() - a.getBannerSize().getWidth();
            }
        });

        for (PlacementSize size : list) {
            // In descending order the first size that fits is the widest one that fits.
            if (screenWidthDp >= size.getBannerSize().getWidth()) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(Utils.class, "Found max banner placement size: " + size + " for screen width: " + screenWidthDp);
                }

                return size;
            }
        }

        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(Utils.class, "Failed to find any matching banner placement size for width: " + screenWidthDp + ", falling back to 320x53");
        }

        // Reached when the screen is narrower than every candidate or none has a usable banner.
        return PlacementSize.Banner320x53;
    }

}
