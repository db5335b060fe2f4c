/*
 * Extends the platform SearchView by looking up its internal framework children through
 * "android:id/..." identifiers once inflation finishes. The submit button becomes a settings
 * button, and an offline icon and a dropdown icon are added. The magnifier and dropdown icons set
 * the query "!" to start a site search. Text changes, submits and suggestion clicks are forwarded
 * to a SearchQueryListener. That listener must be set before the user types, because the callbacks
 * use it without a null check. setWidgetId supplies the widget id used to open settings and to
 * read icon prefs.
 */
package startwidget.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.annotation.Keep;

import com.squareup.picasso.Picasso;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.StartWidgetSettingsActivity;
import startwidget.library.StringRes;
import startwidget.library.api.Suggestion;
import startwidget.library.helper.IconCache;
import startwidget.library.helper.Prefs;
import startwidget.library.helper.ViewUtils;

/**
 * Custom version of the {@link SearchView} that displays search icon in the text-box (which can change to a site-specific icon),
 * a settings icon in place of the submit button, an offline icon when the device is not in an online state, a dropdown icon
 * that triggers the site search, and a callback for when the query in the search box gets updated
 */
@Keep
@SuppressWarnings("unused")
public class CustomSearchView extends SearchView implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    /**
     * This query starts a site search. It is set by the icons and also when a lone space is typed.
     */
    private static final String    SITE_SEARCH_QUERY         = "!";
    /**
     * This is the empty query set by triggerZeroSuggest.
     */
    private static final String    ZERO_SUGGEST_SEARCH_QUERY = "";

    /**
     * The widget id stays 0 until setWidgetId is called. It is passed to the settings activity and
     * used as the key for the Prefs and cached-icon lookups.
     */
    int                   widgetId;

    private ImageView              offlineIcon;
    private AutoCompleteTextView   autoCompleteTextView;
    private ImageView              searchViewIcon;
    private ImageView              submitViewIcon;
    private ImageView              dropDownIcon;
    private SearchQueryListener    suggestionListener;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Searches each direct child's subtree in order and returns the first match, or null when
     * nothing matches. It never falls back to the superclass lookup.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findViewInternal(int id) {
        if (id == IdRes.search_view) {
            // The root id resolves to this view without searching the children, which lets the
            // dropdown anchor set below point here.
            return (T) this;
        }
        int childCount = getChildCount();
        int i = 0;
        while (i < childCount) {
            View view = getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
            i++;
        }
        return null;
    }

    private void setUpDropDownIcon() {
        // The framework id is resolved at runtime because it is not public. Index 1 places the new
        // icon directly after the frame's first child.
        LinearLayout container = findViewById(getContext().getResources().getIdentifier("android:id/search_edit_frame", null, null));
        dropDownIcon = new ImageView(getContext());
        dropDownIcon.setImageResource(DrawableRes.ic_dropdown);
        container.addView(dropDownIcon, 1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dropDownIcon.getLayoutParams();
        // A negative margin pulls the icon 15px toward the preceding child.
        layoutParams.leftMargin = -15;
        layoutParams.gravity = Gravity.START;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        dropDownIcon.setLayoutParams(layoutParams);
    }

    private void setUpOfflineIcon() {
        LinearLayout container = findViewById(getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        offlineIcon = new ImageView(getContext());
        offlineIcon.setImageResource(DrawableRes.ic_offline);
        container.addView(offlineIcon, 1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) offlineIcon.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        offlineIcon.setLayoutParams(layoutParams);
    }

    private void setupSettingsButton() {
        // The built-in submit button is reused, so it shows the settings icon and its click opens
        // settings instead of submitting.
        submitViewIcon = findViewById(getContext().getResources().getIdentifier("android:id/search_go_btn", null, null));
        submitViewIcon.setPadding(0, 0, 0, 0);
        submitViewIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_settings));
        submitViewIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomSearchView.this.showSettings();
            }
        });
        submitViewIcon.setColorFilter(Color.DKGRAY);
        findViewById(getContext().getResources().getIdentifier("android:id/submit_area", null, null)).setBackgroundColor(Color.WHITE);
        // The submit button must be enabled to be visible. onQueryTextChange later keeps it
        // enabled only while the query is empty.
        setSubmitButtonEnabled(true);
    }

    private void showSettings() {
        StartWidgetSettingsActivity.start(getContext(), widgetId);
    }

    /** Anchors the suggestion dropdown of the search text field to this view. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewTraversal(int id) {
        // Only the search text lookup is intercepted, so the dropdown anchor is reapplied every
        // time anything fetches that view.
        if (id == getContext().getResources().getIdentifier("android:id/search_src_text", null, null)) {
            AutoCompleteTextView searchTextView = findViewInternal(id);
            searchTextView.setDropDownAnchor(IdRes.search_view);
            return (T) searchTextView;
        }
        return findViewInternal(id);
    }

    @Override
    protected void onFinishInflate() {
        // The setup calls below look up framework children, so they have to run after the
        // superclass has finished inflating.
        super.onFinishInflate();
        setupSettingsButton();
        setUpOfflineIcon();
        // The dropdown icon must be created here, before its click listener is attached further
        // down.
        setUpDropDownIcon();
        // This view registers itself as the query and suggestion listener. Setting another
        // listener on it would replace this forwarding.
        setOnQueryTextListener(this);
        setOnSuggestionListener(this);
        this.autoCompleteTextView = findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        // A threshold of 0 asks for the suggestion dropdown without any typed characters.
        this.autoCompleteTextView.setThreshold(0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.autoCompleteTextView.setGravity(Gravity.BOTTOM);
        }
        this.searchViewIcon = findViewById(getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null));
        this.searchViewIcon.setImageResource(DrawableRes.ic_search);
        this.searchViewIcon.setClickable(true);
        this.searchViewIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomSearchView.this.triggerSiteSearch();
            }
        });
        this.dropDownIcon.setClickable(true);
        this.dropDownIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomSearchView.this.triggerSiteSearch();
            }
        });
        // Requesting focus from touch puts input focus straight in the text field.
        this.autoCompleteTextView.requestFocusFromTouch();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A single space turns into a site search. The resulting text change comes back here as
        // "!" and is forwarded like any other query.
        if (newText.equals(" ")) {
            triggerSiteSearch();
        } else {
            this.suggestionListener.onQueryTextChange(newText);
            // The settings button shows only while the query is empty.
            setSubmitButtonEnabled("".equals(newText));
        }
        // Returning false keeps SearchView's default handling of text changes.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.suggestionListener.onQueryTextSubmit(query);
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // This assumes the adapter's cursor is a SuggestionCursor. The first suggestion of the
        // clicked row's group is the one reported.
        SuggestionCursor suggestionCursor = (SuggestionCursor) getSuggestionsAdapter().getCursor();
        suggestionCursor.moveToPosition(position);
        Suggestion suggestion = suggestionCursor.getGroup().getSuggestions().get(0);
        this.suggestionListener.onSuggestionSelected(suggestion, true);
        // Returning true marks the click as handled, so SearchView skips its default action.
        return true;
    }

    public void setOfflineMode() {
        // The null check covers calls made before onFinishInflate has created the icon.
        if (this.offlineIcon != null) {
            this.offlineIcon.setVisibility(View.VISIBLE);
        }
        setQueryHint(getContext().getString(StringRes.hint_offline));
    }

    public void setOnlineMode() {
        if (this.offlineIcon != null) {
            this.offlineIcon.setVisibility(View.GONE);
        }
        setQueryHint(getContext().getString(StringRes.hint_search));
    }

    /**
     * A non-null URL is loaded directly. With null, the widget's default icon URL from Prefs is
     * used instead. If that URL is empty, nothing changes. When the network is unavailable, the
     * cached icon is loaded rather than fetched.
     */
    public void setSearchIcon(String url) {
        if (url != null) {
            // A transparent filter colour lets a site icon show in its own colours. The null path
            // leaves the existing tint in place.
            this.searchViewIcon.setColorFilter(0);
        } else {
            url = Prefs.getDefaultSearchIconUrl(this.searchViewIcon.getContext(), this.widgetId);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!IconCache.isNetworkAvailable(this.searchViewIcon.getContext())) {
                ViewUtils.loadCachedIcon(this.searchViewIcon.getContext(), this.widgetId, this.searchViewIcon);
                return;
            }
        }
        // The current drawable serves as the placeholder, so the old icon stays visible until the
        // new one arrives.
        Picasso.get().load(url).fit().centerCrop().noFade().placeholder(this.searchViewIcon.getDrawable()).into(this.searchViewIcon);
    }

    public void setSuggestionListener(SearchQueryListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void triggerSiteSearch() {
        setQuery(SITE_SEARCH_QUERY, false);
    }

    public void triggerZeroSuggest() {
        setQuery(ZERO_SUGGEST_SEARCH_QUERY, false);
    }
}
