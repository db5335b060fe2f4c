/*
 * Shows the suggestions grid beside a preview of the widget styled from the stored widget Prefs,
 * plus an install button. onViewCreated binds views from the host activity, fills the grid from
 * the activity's suggestions, paints the preview, reveals the content area and hides the
 * no-results view. The install button hands its clicks to the activity and shows the done look
 * when a placed widget instance is tagged.
 */
package startwidget.library.settings;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.StartWidgetSettingsActivity;
import startwidget.library.helper.Prefs;
import startwidget.library.helper.ViewUtils;
import startwidget.library.ui.SuggestionWidgetProvider;

public class SuggestionsFragment extends Fragment {

    private Button installButton;

    /**
     * Does nothing when detached or when the activity has no suggestions. It can be called again,
     * and each call builds a new adapter over the current list. Screens at most 480 px wide get 3
     * columns and all others get 4; for example 480 gives 3 and 720 gives 4.
     */
    public void setupSuggestionList() {
        StartWidgetSettingsActivity activity = (StartWidgetSettingsActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (activity.suggestions != null) {
            suggestionList = getActivity().findViewById(IdRes.suggestion_list);
            int spanCount = getContext().getResources().getDisplayMetrics().widthPixels <= 480 ? 3 : 4;
            SuggestionAdapter adapter = new SuggestionAdapter(new WeakReference<>(activity), activity.suggestions);
            suggestionList.setAdapter(adapter);
            suggestionList.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        }
    }

    /**
     * Set only by setupSuggestionList, and only when suggestions exist.
     */
    private RecyclerView suggestionList;
    private ImageView iconView, checkView, previewView;
    private TextView labelView;
    /**
     * Holds -2 until setPageIndex stores another value.
     */
    private int pageIndex = -2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_suggestions, container, false);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up on the activity, not on the view passed in. Nothing is wired when
        // getActivity() returns null.
        if (getActivity() != null) {
            View content = getActivity().findViewById(IdRes.content);
            View noResults = getActivity().findViewById(IdRes.no_results);
            iconView = getActivity().findViewById(IdRes.widget_background);
            checkView = getActivity().findViewById(IdRes.widget_mic);
            labelView = getActivity().findViewById(IdRes.widget_label);
            previewView = getActivity().findViewById(IdRes.widget_icon);
            installButton = getActivity().findViewById(IdRes.install_button);
            // The grid and the preview are filled before the content is made visible.
            setupSuggestionList();
            applyPreviewColors();

            content.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);

            installButton.setOnClickListener(this::onInstallClicked);

            // Only a placed, tagged widget switches the button to the done look with empty text;
            // otherwise the layout's own look stays.
            if (isWidgetPlaced(getContext())) {
                installButton.setBackgroundResource(DrawableRes.button_done);
                installButton.setText("");
            }
        }
    }

    /**
     * Paints the widget preview: the shape comes from the stored radius, tinted with the stored
     * color and faded by the stored transparency. The mic, icon and label share one tint: an
     * rgbSum of 721 or more gives gray, and 720 or less gives white.
     */
    private void applyPreviewColors() {
        int color = Prefs.getWidgetColor(getContext());

        // grey on very bright backgrounds, white otherwise
        int inverse = ViewUtils.rgbSum(color) > 720 ? Color.GRAY : Color.WHITE;

        checkView.setVisibility(Prefs.isWidgetMicEnabled(getContext()) ? View.VISIBLE : View.INVISIBLE);
        checkView.setColorFilter(inverse);
        previewView.setColorFilter(inverse);
        labelView.setTextColor(inverse);
        iconView.setImageResource(ViewUtils.getIconResourceForId(Prefs.getWidgetRadius(getContext())));
        iconView.setColorFilter(color);
        iconView.setAlpha(Prefs.getWidgetTransparency(getContext()));
    }

    /**
     * True only if at least one placed SuggestionWidgetProvider instance has hasSuggestionEtag
     * true. No widget manager, or no placed instances, gives false.
     */
    private boolean isWidgetPlaced(Context context) {
        AppWidgetManager appWidgetManager =
                (AppWidgetManager) context.getSystemService(Context.APPWIDGET_SERVICE);
        if (appWidgetManager == null) {
            return false;
        }

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, SuggestionWidgetProvider.class));
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return false;
        }

        for (int id : appWidgetIds) {
            if (Prefs.hasSuggestionEtag(context, id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Passes the install button itself to the activity's handler; the host must be a
     * StartWidgetSettingsActivity.
     */
    private void onInstallClicked(View view) {
        StartWidgetSettingsActivity activity = (StartWidgetSettingsActivity) getActivity();
        activity.installBarButtonClick(installButton);
    }
}
