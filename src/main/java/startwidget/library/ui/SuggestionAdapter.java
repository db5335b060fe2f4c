/*
 * Adapts a cursor of suggestion groups into list rows. newView inflates a row and tags it with a
 * SuggestionRowHolder. bindView takes the group from a SuggestionCursor, and the holder fills one
 * of three lazily inflated sections: title only, title with description, or a strip of up to four
 * items. Visibility is toggled so a recycled row shows only the section for its current group.
 * Taps reach the SearchQueryListener, while the refinement button stores the chosen suggestion in
 * Prefs for appWidgetId and rebinds. A change of cursor object scrolls the list back to its first
 * row.
 */
package startwidget.library.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.util.List;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.api.Suggestion;
import startwidget.library.api.SuggestionGroup;
import startwidget.library.helper.IconCache;
import startwidget.library.helper.Prefs;

public class SuggestionAdapter extends CursorAdapter {

    /**
     * Receives the tapped suggestion with false from a single row's action button and true from a
     * group item.
     */
    private final SearchQueryListener clickHandler;

    /**
     * These drawables are loaded once in the constructor and shared by every row this adapter
     * binds.
     */
    private final Drawable searchIcon;
    private final Drawable placeholderIcon;
    private final Drawable favoritesIcon;
    private final Drawable queryIcon;
    private final Drawable navigationIcon;
    private final Drawable refinedIcon;
    private final Drawable refinementIcon;

    /**
     * Passed to Prefs.setDefaultSearchBang when a refinement is chosen. It stays null until
     * setPreferenceListener is called.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private int appWidgetId;
    /**
     * Identity hash of the last cursor bound, used to spot when a new cursor replaces the old one.
     */
    private long lastIdentity = 0;

    public SuggestionAdapter(Context context, Cursor c, int flags, SearchQueryListener clickHandler, int appWidgetId) {
        super(context, c, flags);
        this.searchIcon = ContextCompat.getDrawable(context, DrawableRes.SEARCH);
        this.placeholderIcon = ContextCompat.getDrawable(context, DrawableRes.PLACEHOLDER);
        this.favoritesIcon = ContextCompat.getDrawable(context, DrawableRes.FAVORITES);
        this.queryIcon = ContextCompat.getDrawable(context, DrawableRes.QUERY);
        this.navigationIcon = ContextCompat.getDrawable(context, DrawableRes.NAVIGATION);
        // mutate gives this drawable its own state, so the gray filter on the next line does not
        // tint other drawables loaded from the same resource.
        this.refinedIcon = ContextCompat.getDrawable(context, DrawableRes.REFINED).mutate();
        refinedIcon.setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.SRC_ATOP);
        this.refinementIcon = ContextCompat.getDrawable(context, DrawableRes.FAVORITES);
        this.clickHandler = clickHandler;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SuggestionRowHolder holder = (SuggestionRowHolder) view.getTag();
        // Rows from any other cursor type are left as they were.
        if (cursor instanceof SuggestionCursor) {
            SuggestionCursor suggestionCursor = (SuggestionCursor) cursor;
            // The first row bound from a new cursor object resets the scroll to the top. Later
            // rows from the same cursor keep the position.
            long identityHash = System.identityHashCode(suggestionCursor);
            if (identityHash != lastIdentity) {
                holder.resetSelection();
                lastIdentity = identityHash;
            }
            holder.bind(context, suggestionCursor.getGroup());
        }
    }

    /**
     * The click listeners read this field when tapped, so a change applies to later taps and to
     * the next bind's bang lookup.
     */
    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public void setPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        this.preferenceListener = preferenceListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent is cast to ListView, so the adapter must be attached to a ListView.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(LayoutRes.ROW, parent, false);
        root.setTag(new SuggestionRowHolder(root, (ListView) parent));
        return root;
    }

    /**
     * Holds one row's views. The three section holders are created on first need and added to the
     * same container, so a recycled row can carry several sections with only one visible.
     */
    private class SuggestionRowHolder {
        ViewGroup container;
        private TitleSuggestionHolder titleHolder;
        private RichSuggestionHolder richHolder;
        private GroupHolder groupHolder;
        private ImageViewLoader thumbnail;
        private ImageView actionButton;
        private SuggestionGroup group;
        private ListView listView;

        SuggestionRowHolder(ViewGroup container, ListView listView) {
            this.thumbnail = new ImageViewLoader(container.findViewById(IdRes.ROW_THUMBNAIL), placeholderIcon);
            this.actionButton = container.findViewById(IdRes.ROW_ACTION_BUTTON);
            this.listView = listView;
            this.container = container;
        }

        private void bindThumbnail(SuggestionGroup group) {
            // For a multi-suggestion group the thumbnail is hidden by showSections, so only the
            // FAVORITES and SEARCH types set an image.
            if (group.isSingleSuggestion()) {
                Suggestion suggestion = group.getSuggestions().get(0);
                if (suggestion.getImage() != null) {
                    thumbnail.load(suggestion.getImage());
                } else {
                    thumbnail.setImage(searchIcon);
                }
            } else if (group.getGroupType().equals("FAVORITES")) {
                thumbnail.setImage(favoritesIcon);
            } else if (group.getGroupType().equals("SEARCH")) {
                thumbnail.setImage(searchIcon);
            }
        }

        private void bindActionButton(SuggestionGroup group) {
            if (group.isSingleSuggestion()) {
                final Suggestion suggestion = group.getSuggestions().get(0);
                // A non-refineable suggestion hides the button, but its listener and image are
                // still set below.
                if (suggestion.isRefineable()) {
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
                // This reads the holder's current group at tap time, not the suggestion captured
                // during this bind.
                View.OnClickListener navigateListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onSuggestionSelected(SuggestionRowHolder.this.group.getSuggestions().get(0), false);
                    }
                };
                // Stores the tapped suggestion's etag, title, icon URL, URL and bang as this
                // widget's defaults and resets the icon timestamp to 0. It then caches the icon
                // and rebinds, so rows repaint their refined or refinement icon.
                View.OnClickListener cycleListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Prefs.setDefaultSuggestionEtag(v.getContext(), suggestion.getEtag(), appWidgetId);
                        Prefs.setDefaultSuggestionTitle(v.getContext(), suggestion.getTitle(), appWidgetId);
                        Prefs.setDefaultSearchIconUrl(v.getContext(), suggestion.getImage(), appWidgetId);
                        Prefs.setDefaultSearchUrl(v.getContext(), suggestion.getUrl(), appWidgetId);
                        Prefs.setDefaultSearchBang(v.getContext(), appWidgetId, suggestion.getQuery(), preferenceListener);
                        Prefs.setDefaultSearchIconUrlTimestamp(v.getContext(), 0L, appWidgetId);
                        IconCache.cacheIcon(v.getContext(), appWidgetId, suggestion.getImage());
                        notifyDataSetChanged();
                    }
                };
                // The type strings decide the listener: QUERY and NAVIGATION navigate, and
                // REFINEMENT stores the default. Any other type sets neither a listener nor an
                // image here.
                if (suggestion.getType().equals("QUERY")) {
                    actionButton.setOnClickListener(navigateListener);
                    actionButton.setImageDrawable(queryIcon);
                } else if (suggestion.getType().equals("NAVIGATION")) {
                    actionButton.setOnClickListener(navigateListener);
                    actionButton.setImageDrawable(navigationIcon);
                } else if (suggestion.getType().equals("REFINEMENT")) {
                    actionButton.setOnClickListener(cycleListener);
                    String defaultBang = Prefs.getDefaultSearchBang(actionButton.getContext(), appWidgetId);
                    // The gray refined icon marks the suggestion whose trimmed query equals the
                    // stored bang. For example, a stored "!w" and a query " !w " match.
                    actionButton.setImageDrawable((defaultBang.equals(suggestion.getQuery().trim()))
                            ? refinedIcon
                            : refinementIcon);
                }
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }

        void resetSelection() {
            listView.setSelection(0);
        }

        void bind(Context context, SuggestionGroup group) {
            this.group = group;
            bindThumbnail(group);
            bindActionButton(group);
            if (group.isSingleSuggestion()) {
                Suggestion suggestion = group.getSuggestions().get(0);
                String title = suggestion.getTitle();
                String description = suggestion.getDescription();
                // The rich section needs both a title and a description. A suggestion missing
                // either, for example a title with an empty description, takes the title-only
                // section.
                if (title == null || title.isEmpty() || description == null || description.isEmpty()) {
                    if (titleHolder == null) {
                        titleHolder = new TitleSuggestionHolder(context, container);
                    }
                    titleHolder.bind(context, suggestion);
                    showSections(true, false, false);
                } else {
                    if (richHolder == null) {
                        richHolder = new RichSuggestionHolder(context, container);
                    }
                    richHolder.bind(context, suggestion);
                    showSections(false, true, false);
                }
            } else {
                if (groupHolder == null) {
                    groupHolder = new GroupHolder(context, container);
                }
                groupHolder.bind(context, group);
                showSections(false, false, true);
            }
        }

        /**
         * Only sections already created are toggled. The thumbnail is hidden for group rows, since
         * each item in the strip has its own image.
         */
        void showSections(boolean title, boolean rich, boolean group) {
            if (titleHolder != null) {
                titleHolder.setVisible(title ? View.VISIBLE : View.GONE);
            }
            if (richHolder != null) {
                richHolder.setVisible(rich ? View.VISIBLE : View.GONE);
            }
            if (groupHolder != null) {
                groupHolder.setVisible(group ? View.VISIBLE : View.GONE);
            }
            thumbnail.setImageVisibility(group ? View.GONE : View.VISIBLE);
        }
    }

    private class TitleSuggestionHolder {
        private View container;
        private TextView titleView;

        /**
         * Inflates the section into the row and adds it there, once per row holder.
         */
        TitleSuggestionHolder(Context context, ViewGroup container) {
            this.container = LayoutInflater.from(context).inflate(LayoutRes.TITLE_SUGGESTION, container, false);
            container.addView(this.container);
            this.titleView = this.container.findViewById(IdRes.SUGGESTION_TITLE);
        }

        private void bindTitle(Context context, String title) {
            // HtmlImageGetter is given Picasso and the title view for the images Html.fromHtml
            // meets in the markup.
            Html.ImageGetter imageGetter = new HtmlImageGetter(Picasso.get(), titleView, context);
            Spanned textSpan = Html.fromHtml(title, imageGetter, null);
            titleView.setText(textSpan);
        }

        void bind(Context context, Suggestion suggestion) {
            String title = suggestion.getTitle();
            // Falls back to the URL when the title is null or empty, which happens when this
            // section was chosen because the title was missing.
            if (title == null || title.isEmpty()) {
                title = suggestion.getUrl();
            } else {
                title = suggestion.getTitle();
            }
            bindTitle(context, title);
        }

        void setVisible(int visibility) {
            container.setVisibility(visibility);
        }
    }

    private class RichSuggestionHolder {
        private View container;
        private TextView titleView;
        private TextView descriptionView;

        RichSuggestionHolder(Context context, ViewGroup container) {
            this.container = LayoutInflater.from(context).inflate(LayoutRes.RICH_SUGGESTION, container, false);
            container.addView(this.container);
            this.titleView = this.container.findViewById(IdRes.RICH_TITLE);
            this.descriptionView = this.container.findViewById(IdRes.RICH_DESCRIPTION);
        }

        /**
         * Each text view gets its own image getter, so images from either markup land in the view
         * that shows them.
         */
        private void bindText(Context context, String title, String description) {
            Html.ImageGetter titleImageGetter = new HtmlImageGetter(Picasso.get(), titleView, context);
            Html.ImageGetter descriptionImageGetter = new HtmlImageGetter(Picasso.get(), descriptionView, context);
            Spanned titleSpan = Html.fromHtml(title, titleImageGetter, null);
            Spanned descriptionSpan = Html.fromHtml(description, descriptionImageGetter, null);
            titleView.setText(titleSpan);
            descriptionView.setText(descriptionSpan);
        }

        void bind(Context context, Suggestion suggestion) {
            bindText(context, suggestion.getTitle(), suggestion.getDescription());
        }

        void setVisible(int visibility) {
            container.setVisibility(visibility);
        }
    }

    private class GroupHolder {
        private SuggestionItemHolder[] items;
        ViewGroup container;

        /**
         * Always builds exactly four item slots. bind then decides how many are shown.
         */
        GroupHolder(Context context, ViewGroup parent) {
            this.container = (ViewGroup) LayoutInflater.from(context).inflate(LayoutRes.GROUP, parent, false);
            parent.addView(this.container);
            items = new SuggestionItemHolder[4];
            for (int i = 0; i < items.length; i++) {
                // Inflated with no root, so addView gives each item default layout params. These
                // are what the layout listener later resizes.
                View root = LayoutInflater.from(context).inflate(LayoutRes.GROUP_ITEM, null);
                container.addView(root);
                items[i] = new SuggestionItemHolder(root);
                final SuggestionItemHolder holder = items[i];
                // The tap reads the holder's suggestion at click time, so it follows the latest
                // bind.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onSuggestionSelected(holder.getSuggestion(), true);
                    }
                });
            }

            ViewTreeObserver treeObserver = container.getViewTreeObserver();
            treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Each slot gets a quarter of the container width by integer division: 1003 px
                    // gives 250 per slot. Hidden slots are resized too, and the listener runs on
                    // every global layout pass.
                    int widthPerView = container.getWidth() / 4;
                    for (SuggestionItemHolder item : items) {
                        ViewGroup.LayoutParams layoutParams = item.itemView.getLayoutParams();
                        layoutParams.width = widthPerView;
                        item.itemView.setLayoutParams(layoutParams);
                    }
                }
            });
        }

        /**
         * Shows the first min(count, 4) slots: a group of 2 shows slots 0 and 1 and hides 2 and 3.
         * Suggestions past the fourth are not shown.
         */
        void bind(Context context, SuggestionGroup group) {
            int count = group.getSuggestions().size();
            List<Suggestion> suggestions = group.getSuggestions();
            for (int i = 0; i < items.length; i++) {
                SuggestionItemHolder itemHolder = items[i];
                if (i < count) {
                    itemHolder.bind(context, suggestions.get(i));
                    itemHolder.setVisible(View.VISIBLE);
                } else {
                    itemHolder.setVisible(View.GONE);
                }
            }
            container.invalidate();
        }

        void setVisible(int visibility) {
            container.setVisibility(visibility);
        }
    }

    private class SuggestionItemHolder {
        View itemView;
        private ImageViewLoader imageLoader;
        private TextView titleView;
        /**
         * Kept so the slot's click listener can report which suggestion was tapped.
         */
        private Suggestion suggestion;

        SuggestionItemHolder(View itemView) {
            this.itemView = itemView;
            this.imageLoader = new ImageViewLoader(itemView.findViewById(IdRes.ITEM_IMAGE), placeholderIcon);
            this.titleView = itemView.findViewById(IdRes.ITEM_TITLE);
        }

        public Suggestion getSuggestion() {
            return suggestion;
        }

        void bind(Context context, Suggestion suggestion) {
            this.suggestion = suggestion;
            imageLoader.load(suggestion.getImage());
            // Titles here are parsed with no image getter, so any image tags in them are not
            // loaded.
            Spanned textSpan = Html.fromHtml(suggestion.getTitle());
            titleView.setText(textSpan);
        }

        void setVisible(int visibility) {
            itemView.setVisibility(visibility);
        }
    }
}
