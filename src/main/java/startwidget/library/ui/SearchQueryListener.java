package startwidget.library.ui;

import startwidget.library.api.Suggestion;

/**
 * Receives search input events. onSuggestionSelected gets isEnter true when a row or tile is
 * tapped, as if enter were pressed, and false from a row's action button.
 */
public interface SearchQueryListener {

    void onQueryTextSubmit(String query);

    void onQueryTextChange(String query);

    void onSuggestionSelected(Suggestion suggestion, boolean isEnter);
}
