/*
 * Opens StartWidgetSettingsActivity for a widget id. It checks that the suggestion grid, install
 * button, colour dialogs, seek bars and switches save to Prefs and update both the preview on
 * screen and the placed widget or posted notification. A colour dialog is found by its fragment
 * tag, and its swatches by searching the dialog's view tree for the first GridLayout. Seek bars
 * are moved by setting the progress and then calling the listener's stop-tracking callback by
 * hand. The last test opens the search screen and checks the notification it posts and the intent
 * that notification sends.
 */
package startwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import b.b.a.a_2;
import startwidget.library.helper.Prefs;
import startwidget.library.ui.SuggestionWidgetProvider;

public class SettingsTest extends AppTest {
    /**
     * These fields are built for each test instance, after Robolectric has set up the application
     * for that test.
     */
    final Application context = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    private StartWidgetSettingsActivity open(int widgetId) {
        Intent intent = new Intent(context, StartWidgetSettingsActivity.class).putExtra("WIDGET_ID", widgetId);
        return Robolectric.buildActivity(StartWidgetSettingsActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(StartWidgetSettingsActivity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.suggestion_list);
        // Waits for the adapter and for five laid-out children, one per suggestion expected from
        // the server.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 5);
        return grid;
    }

    /** Chooses the colour of the given swatch in the dialog the colour row opens. */
    private static void chooseColour(StartWidgetSettingsActivity activity, int layout, String tag, int swatch) {
        activity.findViewById(layout).performClick();
        // idle() runs the posted fragment transaction, so the dialog can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a_2 dialog = (a_2) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ViewGroup swatches = grid((ViewGroup) dialog.getDialog().getWindow().getDecorView());
        // Swatch 0 is expected to start out selected.
        assertTrue(swatches.getChildAt(0).isSelected());
        swatches.getChildAt(swatch).performClick();
    }

    private static ViewGroup grid(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Searches depth-first and returns the first GridLayout found, or null if the tree has
            // none.
            ViewGroup found = child instanceof GridLayout ? (ViewGroup) child : child instanceof ViewGroup ? grid((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void drag(StartWidgetSettingsActivity activity, int seekBarId, int progress) {
        SeekBar seekBar = activity.findViewById(seekBarId);
        seekBar.setProgress(progress);
        // setProgress alone does not deliver onStopTrackingTouch, so the test calls it by hand to
        // reach the save path.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void theGridIsFilledFromTheServerAndPinningChangesTheCombinedWidgetsList() throws Exception {
        StartWidgetSettingsActivity activity = open(9);
        RecyclerView grid = grid(activity);
        // The activity's suggestions field is read directly; its five entries match the five grid
        // children.
        assertEquals(5, activity.suggestions.size());
        assertEquals("Wikipedia", ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.suggestion_title)).getText().toString());
        Button pin = grid.getChildAt(0).findViewById(R.id.suggestion_button);
        // The button's height minus its top and bottom padding must be at least the text size, so
        // the word is not clipped.
        assertTrue("the Pin text fits", pin.getHeight() - pin.getPaddingTop() - pin.getPaddingBottom() >= pin.getTextSize());

        // Pinning the second suggestion makes it the widget's default group, and its button loses
        // its text.
        grid.getChildAt(1).findViewById(R.id.suggestion_button).performClick();
        assertEquals("Wolfram Alpha", Prefs.getDefaultSuggestionGroup(context, 9).getSuggestions().get(0).getTitle());
        Button pinned = grid(activity).getChildAt(1).findViewById(R.id.suggestion_button);
        assertEquals("", pinned.getText().toString());

        // A second tap unpins it: the stored group is emptied and the text is back to "Pin".
        pinned.performClick();
        assertEquals(0, Prefs.getDefaultSuggestionGroup(context, 9).getSuggestions().size());
        assertEquals("Pin", ((Button) grid(activity).getChildAt(1).findViewById(R.id.suggestion_button)).getText().toString());
    }

    @Test
    public void theInstallButtonAsksForTheBarAndShowsDoneOncePlaced() throws Exception {
        StartWidgetSettingsActivity activity = open(9);
        activity.findViewById(R.id.install_button).performClick();
        assertEquals("Touch and hold the home screen, choose Widgets and add the search bar", ShadowToast.getTextOfLatestToast());

        // Once a placed widget has a default etag, a reopened screen shows the install button as
        // done, with no text.
        int id = widgets.createWidget(SuggestionWidgetProvider.class, R.layout.widget_single);
        Prefs.setDefaultSuggestionEtag(context, "sIWwpPM", id);
        Button install = open(9).findViewById(R.id.install_button);
        assertEquals("", install.getText().toString());
        assertEquals(R.drawable.button_done, shadowOf(install.getBackground()).getCreatedFromResId());
        // With no text on the button, the done placeholder carries the word: white on its green shape.
        BufferedImage done = ImageIO.read(context.getResources().openRawResource(R.drawable.button_done));
        assertTrue(IntStream.range(0, done.getWidth()).anyMatch(x -> done.getRGB(x, done.getHeight() / 2) == 0xFFFFFFFF));
    }

    @Test
    public void theWidgetsColourRadiusTransparencyAndMicAreSavedAndShown() throws Exception {
        int id = widgets.createWidget(SuggestionWidgetProvider.class, R.layout.widget_single);
        StartWidgetSettingsActivity activity = open(id);

        chooseColour(activity, R.id.widget_color_layout, "widget", 2);
        // Swatch 2 saves 0xFF1E63C8, which is applied with SRC_ATOP to both the preview and the
        // placed widget's view.
        assertEquals(0xFF1E63C8, Prefs.getWidgetColor(context));
        PorterDuffColorFilter blue = new PorterDuffColorFilter(0xFF1E63C8, PorterDuff.Mode.SRC_ATOP);
        assertEquals(blue, ((ImageView) activity.findViewById(R.id.widget_background)).getColorFilter());
        assertEquals(blue, ((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_background)).getColorFilter());

        drag(activity, R.id.widget_radius_seekbar, 50);
        // Progress 50 saves 12, so the stored radius is not the raw progress; transparency at 100
        // is stored as 100.
        assertEquals(12, Prefs.getWidgetRadius(context));
        drag(activity, R.id.widget_transparency_seekbar, 100);
        assertEquals(100, Prefs.getWidgetTransparency(context));
        ((SwitchCompat) activity.findViewById(R.id.widget_mic_switch)).setChecked(false);
        // Turning the mic off hides the preview's mic but keeps its space (INVISIBLE).
        assertFalse(Prefs.isWidgetMicEnabled(context));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.widget_mic).getVisibility());
    }

    @Test
    public void theNotificationsLookAndSwitchAreSavedAndPostedAgain() throws Exception {
        StartWidgetSettingsActivity activity = open(9);

        chooseColour(activity, R.id.notification_color_layout, "notification", 1);
        // Swatch 1 saves 0xFF212121, the label turns white, and notification 1 is posted.
        assertEquals(0xFF212121, Prefs.getNotificationColor(context));
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.notification_label)).getCurrentTextColor());
        assertNotNull(shadowOf(notifications).getNotification(1));

        drag(activity, R.id.notification_radius_seekbar, 40);
        // Progress 40 also saves 12.
        assertEquals(12, Prefs.getNotificationRadius(context));
        // The preview shows the shape that is saved and posted.
        assertEquals(R.drawable.ic_pinterest, shadowOf(((ImageView) activity.findViewById(R.id.notification_shape)).getDrawable()).getCreatedFromResId());
        ((SwitchCompat) activity.findViewById(R.id.notification_mic_switch)).setChecked(false);
        assertFalse(Prefs.isNotificationMicEnabled(context));
        // The posted RemoteViews are inflated to show the mic removed from the layout (GONE), not
        // just hidden as in the widget preview.
        View posted = shadowOf(notifications).getNotification(1).contentView.apply(context, null);
        assertEquals(View.GONE, posted.findViewById(R.id.notification_mic).getVisibility());

        ((SwitchCompat) activity.findViewById(R.id.notification_enable_switch)).setChecked(false);
        // Turning notifications off leaves none posted and disables the radius bar.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertFalse(activity.findViewById(R.id.notification_radius_seekbar).isEnabled());
    }

    @Test
    public void theSearchScreenPostsTheNotificationThatOpensIt() throws Exception {
        Robolectric.buildActivity(StartWidgetSearchActivity.class, new Intent(context, StartWidgetSearchActivity.class)).setup();
        Notification notification = shadowOf(notifications).getNotification(1);
        // Sending the content intent starts the search screen with source NOTIFICATION and widget
        // id -1.
        notification.contentIntent.send();
        Intent search = shadowOf(context).getNextStartedActivity();
        assertEquals("NOTIFICATION", search.getStringExtra("SEARCH_SOURCE"));
        assertEquals(-1, search.getIntExtra("WIDGET_ID", 0));
    }
}
