/*
 * Gets a search result, or a server Error and/or an exception.
 */
package startwidget.library.api;

public interface SuggestionListener {

  void onError(Error error, Throwable ex);

  void onSuccess(SuggestionResult result);

}
