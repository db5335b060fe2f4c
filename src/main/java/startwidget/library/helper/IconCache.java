/*
 * Downloads a widget's default-search icon and keeps it as a WEBP file under the app's files/icons
 * directory, recording its path and save time per widget through Prefs. cacheIcon hands an
 * IconTarget to Picasso. When the bitmap arrives, IconTarget starts an IconSaveTask on a new
 * thread, which writes the file, stores the new path and timestamp, then deletes the previously
 * recorded file. pendingTargets is shared by cacheIcon and both target callbacks, and holds a
 * target only until its load ends. isIconExpired reads the stored timestamp to decide when a
 * refresh is due.
 */
package startwidget.library.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

// The following class is used to cache the default search's corresponding icon
public class IconCache {
    /**
     * Picasso holds targets only weakly, so each target stays here until Picasso calls it back.
     * Both happen on the main thread.
     */
    private static final Set<Target> pendingTargets = new HashSet<>();

    /**
     * Both network policies make Picasso skip its disk cache for reading and for writing, so each
     * call fetches the icon afresh, and the file written by IconSaveTask is the copy that
     * persists. The target joins pendingTargets before into() so that it cannot be collected while
     * the load is under way.
     */
    public static void cacheIcon(Context context, int widgetId, String iconLink) {
        File iconDir = new File(context.getFilesDir(), (File.separator + "icons"));
        iconDir.mkdirs();

        Target iconTarget = new IconTarget(iconDir, widgetId, context);
        pendingTargets.add(iconTarget);
        Picasso.get().load(iconLink).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(iconTarget);
    }

    public static void deleteCachedIcon(Context context, int widgetId) {
        String previousIconPath = Prefs.getDefaultSearchIconPath(context, widgetId);
        if (TextUtils.isEmpty(previousIconPath)) return;

        File cacheImage = new File(previousIconPath);

        if (cacheImage.exists()) cacheImage.delete();
    }

    public static boolean isIconExpired(Context context, int widgetId) {
        long previousTimestamp = Prefs.getDefaultSearchIconUrlTimestamp(context, widgetId);
        // A day is 24*60*60*1000 = 86,400,000 ms. The stored default of -1 makes a widget that
        // never saved an icon count as expired.
        return previousTimestamp + (24 * 60 * 60 * 1000) < System.currentTimeMillis();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True when any active network is reported, without checking that it is connected.
        return (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null);
    }

    static class IconTarget implements Target {
        final File cacheDir;
        final int widgetId;
        final Context context;

        IconTarget(File cacheDir, int widgetId, Context context) {
            this.cacheDir = cacheDir;
            this.widgetId = widgetId;
            this.context = context;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            pendingTargets.remove(this);
            // The file is written on a separate thread rather than inside this callback, which
            // Picasso delivers on the main thread.
            Thread persistImageThread = new Thread(new IconSaveTask(this, bitmap));
            persistImageThread.start();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            pendingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        static class IconSaveTask implements Runnable {
            final IconTarget target;
            final Bitmap bitmap;

            IconSaveTask(IconTarget target, Bitmap bitmap) {
                this.target = target;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // The timestamp in the name gives each save a new file, such as
                // icon_5_<millis>.webp for widget 5, so the file currently recorded is never
                // overwritten while it may be read.
                File iconCacheFile = new File(target.cacheDir, ("/icon_" + target.widgetId + "_" + System.currentTimeMillis() + ".webp"));
                FileOutputStream icon_fos = null;

                try {
                    icon_fos = new FileOutputStream(iconCacheFile);
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, icon_fos);
                } catch(IOException e) { /* Do Nothing */ }
                finally {
                    try {
                        if (icon_fos != null) {
                            icon_fos.close();

                            // The old path must be read before the new one is stored, since
                            // reversing these steps would delete the file just written. Prefs
                            // change only when the stream was opened.
                            String previousIconPath = Prefs.getDefaultSearchIconPath(target.context, target.widgetId);

                            Prefs.setDefaultSearchIconUrlTimestamp(target.context, System.currentTimeMillis(), target.widgetId);
                            Prefs.setDefaultSearchIconPath(target.context, iconCacheFile.getAbsolutePath(), target.widgetId);

                            if (previousIconPath != null) {
                                File cacheImage = new File(previousIconPath);

                                if (cacheImage.exists()) cacheImage.delete();
                            }
                        }
                    } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }
    }
}
