/*
 * Looks up per-launcher icon sizes from an integer array resource named after the current home
 * app's package, and converts them from dp to pixels.
 */
package startwidget.library.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class LauncherUtils {
    public static int[] getLauncherIconSizes(Context context) {
        // For a home package a.b.c the resource is launcher_a_b_c_icon; when no home app resolves,
        // the name becomes launcher_unknown_icon.
        String resourceName = "launcher_" + getHomePackageName(context).replace('.', '_') + "_icon";
        int resourceID = context.getResources().getIdentifier(resourceName, "array", context.getPackageName());
        if (resourceID == 0) {
            // Four zeros when the launcher has no matching resource.
            return new int[]{0, 0, 0, 0};
        } else {

            int[] sizes = context.getResources().getIntArray(resourceID);

            float density = context.getResources().getDisplayMetrics().density;
            for (int i = 0; i < sizes.length; i++) {
                // Adding 0.5 before the int cast rounds to nearest, e.g. 41 dp at density 2.75
                // gives 112.75 + 0.5, which becomes 113 px.
                sizes[i] = (int) (sizes[i] * density + 0.5f);
            }

            return sizes;
        }
    }

    public static String getHomePackageName(Context context) {
        // Search Home Package Name
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getApplicationContext().getPackageManager().resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName;
        } else {
            return "unknown";
        }
    }
}
