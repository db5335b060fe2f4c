/*
 * Binds a list of Suggestion items into RecyclerView rows that show an image loaded by Picasso, a
 * title and a pin button. Button taps go back to the host activity along with the suggestion at
 * the tapped row.
 */
package startwidget.library.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import startwidget.library.DrawableRes;
import startwidget.library.IdRes;
import startwidget.library.LayoutRes;
import startwidget.library.StartWidgetSettingsActivity;
import startwidget.library.StringRes;
import startwidget.library.api.Suggestion;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    /**
     * Weak, so the adapter alone does not keep the activity reachable.
     */
    private WeakReference<StartWidgetSettingsActivity> activityRef;
    private List<Suggestion> suggestions = new ArrayList<>();

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not shown.
     */
    SuggestionAdapter(WeakReference<StartWidgetSettingsActivity> activityRef, List<Suggestion> suggestions) {
        this.suggestions.clear();
        this.suggestions.addAll(suggestions);
        this.activityRef = activityRef;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        Suggestion suggestion = suggestions.get(position);
        Picasso.get().load(suggestion.getImage()).into(holder.imageView);
        holder.titleView.setText(suggestion.getTitleWithoutExclamation());
        // Background and text are both set on every bind because holders are reused: pinned rows
        // get the done background and no text, the others the add background and the pin string.
        holder.actionButton.setBackgroundResource(suggestion.isPinned() ? DrawableRes.button_done : DrawableRes.button_add);
        holder.actionButton.setText(suggestion.isPinned() ? "" : holder.itemView.getContext().getString(StringRes.pin));
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.suggestion_item, parent, false);
        return new SuggestionViewHolder(v);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private Button actionButton;

        SuggestionViewHolder(View v) {
            super(v);
            imageView = v.findViewById(IdRes.suggestion_image);
            titleView = v.findViewById(IdRes.suggestion_title);
            actionButton = v.findViewById(IdRes.suggestion_button);
            actionButton.setOnClickListener(this::onActionClick);
        }

        /**
         * Looks up the suggestion by the holder's position at click time rather than at bind time,
         * so it follows the row's current place.
         */
        private void onActionClick(View v) {
            activityRef.get().onSuggestionButtonClick(suggestions.get(getAdapterPosition()));
        }
    }
}
