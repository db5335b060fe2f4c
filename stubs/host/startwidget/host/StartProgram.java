// Stand-in (stubs/), named in README.md: a replacement for what cannot be had here.
package startwidget.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import startwidget.library.R;
import startwidget.library.StartWidgetApplication;
import startwidget.library.ui.SuggestionCursor;
import startwidget.library.ui.SuggestionWidgetProvider;

/**
 * Stand-in (stubs/) for the Android host, which can't be had here: Robolectric starts the program
 * as Android would, with the stand-in server behind every request. The Application comes from the
 * manifest, then the launcher screen opens, then the search screen as a tap on a placed search
 * bar opens it. It prints the texts each screen shows and saves a PNG of each under target/.
 * README: mvn -B test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        System.setProperty(StartWidgetApplication.BASE_URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Android keeps the latest connectivity broadcast sticky, so a screen that registers for it
        // hears the current state at once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity settings = show(launch, "settings", 20);

        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SuggestionWidgetProvider.class, R.layout.widget_single);
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_settings_button).performClick();
        Activity search = show(shadowOf(app).getNextStartedActivity(), "search", 40);
        SuggestionCursor rows = (SuggestionCursor) ((SearchView) search.findViewById(R.id.searchView)).getSuggestionsAdapter().getCursor();
        while (rows.moveToNext()) {
            System.out.println("  suggestion row: " + rows.getGroup().getGroupType() + " "
                    + rows.getGroup().getSuggestions().stream().map(s -> s.getTitle()).reduce((a, b) -> a + ", " + b).orElse(""));
        }
        settings.finish();
        server.stop();
    }

    /** Opens the screen, lets it load for a while, prints its texts and saves target/NAME.png. */
    private static Activity show(Intent intent, String name, int steps) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + name + " (" + type.getSimpleName() + "):");
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getAbsolutePath());
        return activity;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(hint) " + text.getHint();
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
