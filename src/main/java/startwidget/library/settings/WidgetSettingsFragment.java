/*
 * Lets the user style the widget (color, corner radius, transparency and mic icon) with a live
 * preview. onActivityCreated binds views from the host activity, paints the preview from Prefs and
 * wires each control. The bars and the switch only write Prefs and update the preview, and the
 * color row opens a dialog. Placed widgets receive the saved state through
 * SearchBarNotifier.updateWidgets, called from refreshAll and onPause.
 */
package startwidget.library.settings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import b.b.a.a_2;
import b.b.a.b_2;

import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.ResourceIds;
import startwidget.library.StartWidgetSettingsActivity;
import startwidget.library.helper.Prefs;
import startwidget.library.helper.ViewUtils;
import startwidget.library.notification.SearchBarNotifier;

public class WidgetSettingsFragment extends Fragment {

    public static final String TAG = WidgetSettingsFragment.class.getSimpleName();

    /**
     * Most recent color dialog; null until the color row is first clicked, and dismissed in
     * onPause on API 21 and 22.
     */
    private a_2 widgetDialog;
    /**
     * Bound in onActivityCreated and null before it, so applyPreviewColors and refreshAll need
     * that method to have run with an activity attached.
     */
    private ImageView previewIcon, checkIcon, cornerIcon, iconView, colorSwatch;
    private TextView labelView;
    private SeekBar shapeSeekBar, alphaSeekBar;
    private SwitchCompat labelSwitch;
    private LinearLayoutCompat optionsLayout;

    /**
     * Read by applyPreviewColors for the cached corner icon, so setWidgetId must be called before
     * onActivityCreated runs. Until then it is 0.
     */
    private int widgetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutRes.fragment_widget_settings, container, false);
    }

    /**
     * Nothing is bound when detached. The host must be a StartWidgetSettingsActivity or the cast
     * throws. The preview is painted before the controls are given their stored values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            AppCompatActivity activity = (StartWidgetSettingsActivity) getActivity();

            previewIcon = activity.findViewById(IdRes.widget_background);
            cornerIcon = activity.findViewById(IdRes.widget_corner_icon);
            checkIcon = activity.findViewById(IdRes.widget_mic);
            labelView = activity.findViewById(IdRes.widget_label);

            shapeSeekBar = activity.findViewById(IdRes.widget_radius_seekbar);
            optionsLayout = activity.findViewById(IdRes.widget_color_layout);
            colorSwatch = activity.findViewById(IdRes.widget_color_swatch);
            iconView = activity.findViewById(IdRes.widget_icon);
            alphaSeekBar = activity.findViewById(IdRes.widget_transparency_seekbar);
            labelSwitch = activity.findViewById(IdRes.widget_mic_switch);

            applyPreviewColors();
            setupShapeSeekBar();
            setupColorPicker();
            setupAlphaSeekBar();
            setupLabelSwitch();
        }
    }

    /**
     * Colors the swatch with the stored widget color; its drawable must be a GradientDrawable.
     * Each click builds a new dialog from the host activity, the string "widget" and the stored
     * color, replacing the one held in widgetDialog.
     */
    private void setupColorPicker() {
        GradientDrawable background = (GradientDrawable) colorSwatch.getDrawable();
        background.setColor(Prefs.getWidgetColor(getContext()));
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    widgetDialog = new a_2.b_2((StartWidgetSettingsActivity) getActivity())
                            .c(b_2.CIRCLE)
                            .b(ResourceIds.picker_colors)
                            .e("widget")
                            .d(Prefs.getWidgetColor(getContext()))
                            .f();
                }
            }
        });
    }

    /**
     * Repaints the preview from Prefs. The corner icon comes from the cache for widgetId, and the
     * background shape comes from the stored radius, tinted with the stored color and faded by the
     * stored transparency. For the tint, an rgbSum of 800 gives gray and 400 gives white.
     */
    public void applyPreviewColors() {
        int color = Prefs.getWidgetColor(getContext());
        // grey on very bright backgrounds, white otherwise
        int inverse = ViewUtils.rgbSum(color) > 720 ? Color.GRAY : Color.WHITE;

        ViewUtils.loadCachedIcon(getContext(), widgetId, cornerIcon);

        checkIcon.setVisibility(Prefs.isWidgetMicEnabled(getContext()) ? View.VISIBLE : View.INVISIBLE);
        checkIcon.setColorFilter(inverse);
        iconView.setColorFilter(inverse);
        labelView.setTextColor(inverse);
        previewIcon.setImageResource(ViewUtils.getIconResourceForId(Prefs.getWidgetRadius(getContext())));
        previewIcon.setColorFilter(color);
        previewIcon.setAlpha(Prefs.getWidgetTransparency(getContext()));
    }

    /**
     * Stored radius and bar progress use different scales, converted with scaleFrom24Percent and
     * scaleTo24Percent, which are not the pair the notification screen uses. During a drag only
     * the preview shape follows the bar.
     */
    private void setupShapeSeekBar() {
        shapeSeekBar.setProgress(ViewUtils.scaleFrom24Percent(Prefs.getWidgetRadius(getContext())));
        shapeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                previewIcon.setImageResource(ViewUtils.getIconResourceForId(ViewUtils.scaleTo24Percent(seekBar.getProgress())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends. Placed widgets pick up the change on refreshAll
                // or onPause, not here.
                Prefs.setWidgetRadius(getContext(), ViewUtils.scaleTo24Percent(seekBar.getProgress()));
            }
        });
    }

    /**
     * Progress is the stored transparency as is, with no scaling. The preview fades on every
     * change, while the value is saved only when the drag ends. setProgress runs before the
     * listener is attached, so loading does not fire it.
     */
    private void setupAlphaSeekBar() {
        alphaSeekBar.setProgress(Prefs.getWidgetTransparency(getContext()));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                previewIcon.setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Prefs.setWidgetTransparency(getContext(), seekBar.getProgress());
            }
        });
    }

    /**
     * Checked from Prefs before the listener is attached, so loading does not write back. A toggle
     * saves the flag and updates only the preview mic.
     */
    private void setupLabelSwitch() {
        labelSwitch.setChecked(Prefs.isWidgetMicEnabled(getContext()));
        labelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Prefs.setWidgetMicEnabled(getContext(), b);
                checkIcon.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public void setWidgetId(int id) {
        this.widgetId = id;
    }

    /**
     * Asks a new SearchBarNotifier to update placed widgets through the system AppWidgetManager;
     * does nothing when detached.
     */
    private void refreshWidget() {
        if (getActivity() != null) {
            AppWidgetManager appWidgetManager = (AppWidgetManager) getActivity().getSystemService(Context.APPWIDGET_SERVICE);
            new SearchBarNotifier().updateWidgets(getActivity(), appWidgetManager);
        }
    }

    /**
     * Repaints the preview and the swatch from Prefs, then pushes the state to placed widgets;
     * needs the views bound.
     */
    public void refreshAll() {
        applyPreviewColors();
        ((GradientDrawable) colorSwatch.getDrawable()).setColor(Prefs.getWidgetColor(getContext()));
        refreshWidget();
    }

    /**
     * Pushes the saved state to placed widgets on every pause. Only on API 21 and 22 is an open
     * color dialog also dismissed.
     */
    @Override
    public void onPause() {
        super.onPause();
        refreshWidget();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (widgetDialog != null) {
                widgetDialog.dismiss();
            }
        }
    }
}
