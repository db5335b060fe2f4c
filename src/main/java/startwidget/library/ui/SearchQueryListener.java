package startwidget.library.ui;

import startwidget.library.api.Suggestion;

/**
 * Receives search input events; fromHistory marks a suggestion taken from history.
 */
public interface SearchQueryListener {

    void onQueryTextSubmit(String query);

    void onQueryTextChange(String query);

    void onSuggestionSelected(Suggestion suggestion, boolean fromHistory);
}
