/*
 * Lets the user style the notification (background color, corner radius, mic icon and on/off) and
 * shows a live preview of it. onActivityCreated binds every view from the host activity, paints
 * the preview from Prefs, then wires each control. The switches and the radius bar write to Prefs
 * and then repost the notification through SearchBarNotifier, while the color row opens a dialog
 * instead of writing Prefs itself. refreshAll re-reads the stored color into the preview and
 * swatch and reposts, and onPause reposts again so the notification matches the saved state.
 */
package startwidget.library.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import b.b.a.a_2;
import b.b.a.b_2;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.ResourceIds;
import startwidget.library.StartWidgetSettingsActivity;
import startwidget.library.StringIds;
import startwidget.library.helper.Prefs;
import startwidget.library.helper.ViewUtils;
import startwidget.library.notification.SearchBarNotifier;

public class NotificationSettingsFragment extends Fragment {

    /**
     * Most recent dialog opened from the color row; stays null until the row is first clicked.
     */
    private a_2 notificationDialog;
    RelativeLayout root;
    /**
     * Bound in onActivityCreated from the activity's layout and null before that, so
     * updatePreview, refreshAll and setControlsEnabled need that method to have run with an
     * activity attached.
     */
    private ImageView previewIcon, checkIcon, cornerIcon, iconTwo, iconThree, iconFour, iconOne, colorSwatch, shapeIcon;
    private TextView labelView;
    private SeekBar seekBar;
    private SwitchCompat enableSwitch;
    private SwitchCompat labelSwitch;
    private LinearLayoutCompat optionsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutRes.fragment_notification_settings, container, false);
    }

    /**
     * When getActivity() is null nothing is bound or wired. The preview is painted before the
     * setup methods, so it reflects Prefs even if no control is touched.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // The host must be a StartWidgetSettingsActivity, or this cast throws
            // ClassCastException.
            AppCompatActivity activity = (StartWidgetSettingsActivity) getActivity();

            root = activity.findViewById(IdRes.notification_root);
            previewIcon = activity.findViewById(IdRes.notification_app_icon);
            cornerIcon = activity.findViewById(IdRes.notification_corner_icon);
            checkIcon = activity.findViewById(IdRes.notification_mic);
            labelView = activity.findViewById(IdRes.notification_label);
            shapeIcon = activity.findViewById(IdRes.notification_shape);

            seekBar = activity.findViewById(IdRes.notification_radius_seekbar);

            colorSwatch = activity.findViewById(IdRes.notification_color_swatch);
            optionsLayout = activity.findViewById(IdRes.notification_color_layout);

            enableSwitch = activity.findViewById(IdRes.notification_enable_switch);
            labelSwitch = activity.findViewById(IdRes.notification_mic_switch);

            iconOne = activity.findViewById(IdRes.notification_icon_one);
            iconTwo = activity.findViewById(IdRes.notification_icon_two);
            iconThree = activity.findViewById(IdRes.notification_icon_three);
            iconFour = activity.findViewById(IdRes.notification_icon_four);

            updatePreview();
            setupSeekBar();
            setupColorPicker();
            setupLabelSwitch();
            setupEnableSwitch();
        }
    }

    /**
     * Re-reads Prefs into the preview and the color swatch, then reposts the notification; needs
     * the views bound by onActivityCreated.
     */
    public void refreshAll() {
        updatePreview();
        ((GradientDrawable) colorSwatch.getDrawable()).setColor(Prefs.getNotificationColor(getContext()));
        refreshNotification();
    }

    /**
     * Picks a foreground tint from the stored background color: by default the color scaled to 60%
     * brightness, replaced by a fixed text color at either extreme. With ViewUtils.rgbSum giving
     * 100 the tint is text_on_dark, with 800 it is text_on_light, and with 400 the scaled color is
     * kept. The same tint colors the label and the first, mic and corner icons.
     */
    public void updatePreview() {
        int color = Prefs.getNotificationColor(getContext());
        int inverse = ViewUtils.scaleColorBrightness(color, 0.6f);
        int rgbSum = ViewUtils.rgbSum(color);
        if (rgbSum < 154) {
            inverse = ContextCompat.getColor(getContext(), StringIds.text_on_dark);
            shapeIcon.setEnabled(true);
        } else if (rgbSum > 720) {
            inverse = ContextCompat.getColor(getContext(), StringIds.text_on_light);
            shapeIcon.setEnabled(false);
            labelView.setPadding(ViewUtils.dpToPx(55, getContext()), 0, 0, 0);
        } else {
            shapeIcon.setEnabled(true);
        }
        root.setBackgroundColor(color);
        labelView.setTextColor(inverse);
        iconOne.setColorFilter(inverse);
        // Image and background both use the drawable that getIconResourceForId maps the stored
        // radius to, so the two always match.
        shapeIcon.setImageResource(ViewUtils.getIconResourceForId(Prefs.getNotificationRadius(getContext())));
        shapeIcon.setBackgroundResource(ViewUtils.getIconResourceForId(Prefs.getNotificationRadius(getContext())));
        // Passes -1 as the id, where the widget settings screen passes its own widget id.
        ViewUtils.loadCachedIcon(getContext(), -1, previewIcon);
        checkIcon.setColorFilter(inverse);
        checkIcon.setImageResource(DrawableRes.mic_icon);
        cornerIcon.setColorFilter(inverse);
        cornerIcon.setImageResource(DrawableRes.corner_icon);
        // INVISIBLE rather than GONE keeps the mic's space in the layout, so toggling it does not
        // shift the other preview views.
        if (Prefs.isNotificationMicEnabled(getContext())) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Colors the swatch with the stored color at setup; the swatch drawable must be a
     * GradientDrawable or the cast fails. Each click builds a new dialog from the host activity,
     * the string "notification" and the current stored color, replacing any earlier one in
     * notificationDialog; it does nothing when detached.
     */
    private void setupColorPicker() {
        GradientDrawable background = (GradientDrawable) colorSwatch.getDrawable();
        background.setColor(Prefs.getNotificationColor(getContext()));
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Kept in a field so onPause can dismiss it.
                    notificationDialog = new a_2.b_2((StartWidgetSettingsActivity) getActivity())
                            .c(b_2.CIRCLE)
                            .b(ResourceIds.picker_colors)
                            .e("notification")
                            .d(Prefs.getNotificationColor(getContext()))
                            .f();
                }
            }
        });
    }

    /**
     * The bar and Prefs use different scales: the stored radius becomes progress through
     * scaleFrom30Percent, and progress goes back through scaleTo30Percent. While dragging only the
     * shape preview changes; the radius is saved and the notification reposted once, when the
     * touch ends.
     */
    private void setupSeekBar() {
        seekBar.setProgress(ViewUtils.scaleFrom30Percent(Prefs.getNotificationRadius(getContext())));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                shapeIcon.setImageResource(ViewUtils.getIconResourceForId(ViewUtils.scaleTo30Percent(seekBar.getProgress())));
                shapeIcon.setBackgroundResource(ViewUtils.getIconResourceForId(ViewUtils.scaleTo30Percent(seekBar.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Prefs.setNotificationRadius(getContext(), ViewUtils.scaleTo30Percent(seekBar.getProgress()));
                refreshNotification();
            }
        });
    }

    /**
     * Builds a new SearchBarNotifier each time and has it update the notification through the
     * system NotificationManager; does nothing when the fragment has no activity.
     */
    private void refreshNotification() {
        if (getActivity() != null) {
            SearchBarNotifier notifier = new SearchBarNotifier();
            notifier.updateNotification(getContext(), (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
        }
    }

    /**
     * setChecked runs before the listener is attached, so loading the stored value neither writes
     * Prefs nor reposts. Afterwards each toggle saves the flag, shows or hides the preview mic and
     * reposts.
     */
    private void setupLabelSwitch() {
        labelSwitch.setChecked(Prefs.isNotificationMicEnabled(getContext()));
        labelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Prefs.setNotificationMicEnabled(getContext(), b);
                checkIcon.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                refreshNotification();
            }
        });
    }

    /**
     * Same order as the mic switch: the stored flag sets the switch and greys the controls before
     * the listener exists. A toggle saves, reposts, then enables or disables the other controls.
     */
    private void setupEnableSwitch() {
        enableSwitch.setChecked(Prefs.isNotificationEnabled(getContext()));
        setControlsEnabled(Prefs.isNotificationEnabled(getContext()));
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Prefs.setNotificationEnabled(getContext(), b);
                refreshNotification();
                setControlsEnabled(b);
            }
        });
    }

    /**
     * The enable switch and the preview views are left alone, so the feature can always be turned
     * back on. The swatch drawable is dimmed to alpha 100 of 255 when disabled and restored to 255
     * when enabled.
     */
    private void setControlsEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
        optionsLayout.setEnabled(enabled);
        colorSwatch.setEnabled(enabled);
        labelSwitch.setEnabled(enabled);
        iconTwo.setEnabled(enabled);
        iconThree.setEnabled(enabled);
        ((GradientDrawable) colorSwatch.getDrawable()).setAlpha(enabled ? 255 : 100);
        iconFour.setEnabled(enabled);
    }

    /**
     * Reposts the notification each time the screen pauses. Only on API 21 and 22 (LOLLIPOP to
     * LOLLIPOP_MR1) is an open color dialog also dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();
        refreshNotification();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (notificationDialog != null) {
                notificationDialog.dismiss();
            }
        }
    }
}
