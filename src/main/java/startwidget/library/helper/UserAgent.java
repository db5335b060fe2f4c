/*
 * Builds an ASCII-only User-Agent string and a language tag from the device build and locale.
 */
package startwidget.library.helper;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class UserAgent {
    public static String userAgent(String appName, String versionName){
        String androidVersionRelease = stripNonAscii(Build.VERSION.RELEASE);
        String model = stripNonAscii(Build.MODEL);
        String displayId = stripNonAscii(Build.DISPLAY);
        appName = stripNonAscii(appName);
        versionName = stripNonAscii(versionName);

        // Gives a string shaped like App/1.2 (Android 13; Model Build/ID).
        return String.format(
                "%s/%s (Android %s; %s Build/%s)",
                appName, versionName,
                androidVersionRelease, model, displayId
        );
    }

    public static String getLanguageTag(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 this is the whole comma-separated locale list, e.g. en-US,fr-FR; earlier
            // versions give only the language code, e.g. en.
            return LocaleList.getDefault().toLanguageTags();
        } else{
            return Locale.getDefault().getLanguage();
        }
    }

    public static String stripNonAscii(String input){
        // Removes every char above 0x7F and turns null into an empty string, so the format never
        // prints null.
        return input != null ? input.replaceAll("[^\\x00-\\x7F]", "") : "";
    }
}
