/*
 * Supplies the remote collection views with a SuggestionRemoteViewsFactory built from the
 * application context and the binding intent.
 */
package startwidget.library.ui;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class SuggestionCombinedWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new SuggestionRemoteViewsFactory(getApplicationContext(), intent);
    }
}
