/*
 * Supplies the rows of the combined widget's suggestion list. On each data-set change it reads the
 * widget's group from Prefs, or the default suggestions when none is stored. It then fetches each
 * suggestion's image through Picasso, cropped to a circle, into a map keyed by image URL.
 * getViewAt builds a row with the title, the cached bitmap or the placeholder, and a fill-in
 * intent carrying the suggestion's URL, with at most 10 rows shown.
 */
package startwidget.library.ui;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.api.Suggestion;
import startwidget.library.api.SuggestionGroup;
import startwidget.library.helper.Prefs;

class SuggestionRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private SuggestionGroup group;
    /**
     * Keyed by image URL, so suggestions sharing an image share one bitmap. Later loads of a URL
     * replace the earlier entry.
     */
    private Map<String, Bitmap> bitmaps = new HashMap<>();
    private int widgetId;

    public SuggestionRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to widget id 0 when the intent has no id extra.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    @Override
    public void onCreate() {
        // no-op: onDataSetChanged reads the group
    }

    @Override
    public void onDataSetChanged() {
        // The group is read on each data change, so a pin or unpin reaches a factory the home
        // screen keeps.
        this.group = Prefs.getDefaultSuggestionGroup(context, widgetId);
        if (this.group == null) {
            // fall back to default group
            this.group = Prefs.getDefaultSuggestions(context);
        }
        for (Suggestion suggestion : this.group.getSuggestions()) {
            try {
                // Picasso's get() loads synchronously, which onDataSetChanged allows because the
                // framework calls it off the main thread.
                bitmaps.put(suggestion.getImage(), Picasso.get().load(suggestion.getImage()).transform(new CropCircleTransform()).get());
            } catch (Exception e) {
                // images that fail to load fall back to the placeholder
            }
        }
    }

    @Override
    public void onDestroy() {
        // no-op
    }

    @Override
    public int getCount() {
        int count = 0;
        if (group != null) {
            count = group.getSuggestions().size();
        }
        // Caps the list at 10 rows: a group of 14 suggestions shows only the first 10.
        if (count > 10) {
            count = 10;
        }
        return count;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Relies on the position staying below getCount, which never exceeds the group's size.
        Suggestion current = group.getSuggestions().get(position);
        RemoteViews root = new RemoteViews(context.getPackageName(), LayoutRes.REMOTE_ITEM);
        root.setTextViewText(IdRes.REMOTE_TITLE, current.getTitle());
        if (bitmaps.containsKey(current.getImage())) {
            root.setImageViewBitmap(IdRes.REMOTE_THUMBNAIL, bitmaps.get(current.getImage()));
        } else {
            root.setImageViewResource(IdRes.REMOTE_THUMBNAIL, DrawableRes.PLACEHOLDER);
        }
        Bundle extras = new Bundle();
        // This extra is merged into the builder's broadcast template, so the provider receives the
        // tapped suggestion's URL.
        extras.putString("startwidget.library.combined.EXTRA_ITEM", current.getUrl());
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // The thumbnail and the title both carry the fill-in, so a tap on either sends the same
        // URL.
        root.setOnClickFillInIntent(IdRes.REMOTE_THUMBNAIL, fillInIntent);
        root.setOnClickFillInIntent(IdRes.REMOTE_TITLE, fillInIntent);
        return root;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Answering null lets the home screen show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so with stable ids claimed an id follows a row's place,
        // not its suggestion.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
