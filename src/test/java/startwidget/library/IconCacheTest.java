/*
 * Exercises IconCache and ViewUtils.loadCachedIcon, each for one widget id. An icon is downloaded
 * through the image loader into a file, and the file's path and a timestamp are kept in Prefs.
 * Expiry is decided from that timestamp, and a new download replaces the old file. When no usable
 * file exists, the view shows the default drawable. The download finishes in the background, so
 * the test uses await until the stored path appears.
 */
package startwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

import startwidget.library.helper.IconCache;
import startwidget.library.helper.Prefs;
import startwidget.library.helper.ViewUtils;

public class IconCacheTest extends AppTest {

    @Test
    public void theIconIsDownloadedStoredAndReplacedOnceADayOld() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been stored for widget 3 yet, so its icon counts as expired.
        assertTrue(IconCache.isIconExpired(context, 3));

        IconCache.cacheIcon(context, 3, "https://i.portal.example/fav128/one.png");
        // Picasso holds its target weakly; a collection before the download is delivered must not lose it.
        for (int i = 0; i < 5; i++) {
            System.gc();
            Thread.sleep(50);
        }
        await(() -> Prefs.getDefaultSearchIconPath(context, 3) != null);
        File first = new File(Prefs.getDefaultSearchIconPath(context, 3));
        assertTrue(first.exists());
        assertFalse(IconCache.isIconExpired(context, 3));

        // Backdating by 25 hours (25*60*60*1000 = 90,000,000 ms, which fits in an int) puts the
        // timestamp past the one-day limit.
        Prefs.setDefaultSearchIconUrlTimestamp(context, System.currentTimeMillis() - 25 * 60 * 60 * 1000, 3);
        assertTrue(IconCache.isIconExpired(context, 3));
        IconCache.cacheIcon(context, 3, "https://i.portal.example/fav128/two.png");
        // Caching a second icon is expected to delete the first file and store a new path whose
        // file exists.
        await(() -> !first.exists());
        assertTrue(new File(Prefs.getDefaultSearchIconPath(context, 3)).exists());
    }

    @Test
    public void withoutAStoredIconTheDefaultShows() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        ViewUtils.loadCachedIcon(context, 4, view);
        // With no path stored for widget 4, the view is given the default search drawable.
        assertEquals(R.drawable.ic_default_search, shadowOf(view.getDrawable()).getCreatedFromResId());

        // A stored path whose file is gone shows the default too, and is cleared so that a new icon is fetched.
        // As on a device, decoding a missing file answers null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The timestamp is fresh, so the expiry asserted below comes from the missing file, not
        // from age.
        Prefs.setDefaultSearchIconPath(context, new File(context.getFilesDir(), "gone.webp").getAbsolutePath(), 4);
        Prefs.setDefaultSearchIconUrlTimestamp(context, System.currentTimeMillis(), 4);
        ViewUtils.loadCachedIcon(context, 4, view);
        assertEquals(R.drawable.ic_default_search, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertNull(Prefs.getDefaultSearchIconPath(context, 4));
        assertTrue(IconCache.isIconExpired(context, 4));
    }
}
