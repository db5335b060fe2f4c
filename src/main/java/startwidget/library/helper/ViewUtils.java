/*
 * Helpers for drawing the widget: mapping icon ids to drawables, dp and percentage conversions,
 * colour brightness, and showing the cached default-search icon that IconCache saves.
 */
package startwidget.library.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.Objects;

import startwidget.library.R;

public class ViewUtils {
    public static int getIconResourceForId(int iconId) {
        switch(iconId) {
            case 1: return R.drawable.ic_facebook;
            case 2: return R.drawable.ic_youtube;
            case 3: return R.drawable.ic_yahoo;
            case 4: return R.drawable.ic_wikipedia;
            case 5: return R.drawable.ic_aliexpress;
            case 6: return R.drawable.ic_baidu;
            case 7: return R.drawable.ic_ebay;
            case 8: return R.drawable.ic_bing;
            case 9: return R.drawable.ic_duckduckgo;
            case 10: return R.drawable.ic_gmail;
            case 11: return R.drawable.ic_instagram;
            case 12: return R.drawable.ic_pinterest;
            case 13: return R.drawable.ic_twitter;
            case 14: return R.drawable.ic_vimeo;
            case 15: return R.drawable.ic_whatsapp;
            case 16: return R.drawable.ic_reddit;
            case 17: return R.drawable.ic_messenger;
            case 18: return R.drawable.ic_ask;
            case 19: return R.drawable.ic_quora;
            case 20: return R.drawable.ic_amazon;
            case 21: return R.drawable.ic_snapchat;
            case 22: return R.drawable.ic_flickr;
            case 23: return R.drawable.ic_twitch;
            case 24: return R.drawable.ic_italki;
            case 25: return R.drawable.ic_linkedin;
            case 26: return R.drawable.ic_initial;
            case 27: return R.drawable.ic_imdb;
            case 28: return R.drawable.ic_etsy;
            case 29: return R.drawable.ic_deviantart;
            case 30: return R.drawable.ic_bilibili;
            // Any id outside 1 to 30, including 0 and negatives, maps to this default drawable.
            default: return R.drawable.ic_google;
        }
    }

    public static int dpToPx(int dp, Context context) {
        // densityDpi over DENSITY_DEFAULT (160) is the scale factor, so at 480 dpi, 8 dp becomes 8
        // × 3 = 24 px. density is a float, so the division keeps fractions before Math.round.
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return Math.round(dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int scaleTo24Percent(int input) {
        // The product and the division are int arithmetic, so the result is truncated before
        // Math.round sees it: 10 gives 240 / 100 = 2, and 100 gives 24.
        return Math.round( input * 24 / 100);
    }

    public static int scaleTo30Percent(int input) {
        return Math.round( input * 30 / 100);
    }

    public static int scaleFrom24Percent(int input) {
        // The inverse runs in the same int arithmetic: 24 gives 2400 / 24 = 100, while 10 gives
        // 1000 / 24 = 41.
        return Math.round( input * 100 / 24);
    }

    public static int scaleFrom30Percent(int input) {
        return Math.round( input * 100 / 30);
    }

    public static int rgbSum(int color) {
        // Adds the red, green and blue bytes and ignores alpha, for a range of 0 to 765, e.g.
        // 0xFFFFFFFF gives 765 and 0xFF000000 gives 0.
        return ((color >> 16) & 0xFF) + ((color >> 8) & 0xFF) + ((color >> 0) & 0xFF);
    }

    public static int scaleColorBrightness(int color, float scale) {
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * scale);
        int green = Math.round(Color.green(color) * scale);
        int blue = Math.round(Color.blue(color) * scale);
        // Alpha is kept unchanged, and each channel is rounded and capped at 255, so red 200
        // scaled by 1.5 gives 300, which becomes 255.
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    public static void loadCachedIcon(Context context, int widgetId, ImageView imageView) {
        String iconPath = Prefs.getDefaultSearchIconPath(context, widgetId);

        if (!TextUtils.isEmpty(iconPath)) {
            try {
                // decodeFile answers null for a missing or undecodable file; requireNonNull sends
                // that to the fallback below.
                imageView.setImageBitmap(Objects.requireNonNull(BitmapFactory.decodeFile(iconPath)));
            } catch (Exception e) {
                // Zeroing the timestamp makes isIconExpired report the icon as expired, and
                // clearing the path stops later calls from retrying the same broken file.
                Prefs.setDefaultSearchIconUrlTimestamp(context, 0, widgetId);
                Prefs.setDefaultSearchIconPath(context, null, widgetId);
                imageView.setImageResource(R.drawable.ic_default_search);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_default_search);
        }
    }
}
