/*
 * Told whether one stats request succeeded, or its status and exception.
 */
package startwidget.library.api;

public interface StatsCallback {

  void onSuccess();

  void onError(int code, Throwable ex);

}
