/*
 * Fetches search suggestions. search builds a URL with SuggestUrlBuilder from the configured
 * settings, enqueues a GET on OkHttp and hands the reply to a handler. The handler parses the JSON
 * with a Gson that reads only @Expose fields, drops replies for another query and links each
 * suggestion back to its result. Short-circuited searches answer synchronously on the caller's
 * thread; the others answer on an OkHttp callback thread.
 */
package startwidget.library.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.IOException;

import startwidget.library.helper.UserAgent;

public class SuggestionClient {

    private boolean allowEmptyQuery;
    private Gson gson;
    private OkHttpClient httpClient;
    private boolean disabled = false;
    private String locale;
    private boolean safeSearchOff;
    private String secret;
    private String source;
    private String tag;
    private String userAgent;

    public SuggestionClient(OkHttpClient httpClient, String product, String version) {
        this.gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        this.httpClient = httpClient;
        this.userAgent = UserAgent.userAgent(product, version);
    }

    public void setAllowEmptyQuery(boolean allow) {
        allowEmptyQuery = allow;
    }

    /**
     * Runs the fixed "!promobangs" query with no original query or extra text, through the same
     * empty-query and disabled checks.
     */
    public void fetchPromoBangs(SuggestionListener listener) {
        search("!promobangs", null, null, listener);
    }

    /**
     * query must not be null. An empty query, unless setAllowEmptyQuery(true) was called, gets an
     * empty SuggestionResult and no request is sent.
     */
    public void search(String query, String originalQuery, String queryExtra, SuggestionListener listener) {

        if ((query.isEmpty() && !allowEmptyQuery) || disabled) {
            listener.onSuccess(new SuggestionResult());
            return;
        }

        SuggestUrlBuilder builder = new SuggestUrlBuilder()
                .query(query)
                .queryExtra(queryExtra)
                .originalQuery(originalQuery)
                .tag(tag)
                .secret(secret)
                .source(source);

        // Safe search is only ever sent as off; otherwise ss is left out of the URL.
        if (safeSearchOff) {
            builder.safeSearch(false);
        }

        if (locale != null) {
            builder.setLocale(locale);
        }

        Request request = new Request.Builder()
                .url(builder.build())
                .addHeader("User-Agent", userAgent != null ? userAgent : "not set")
                .addHeader("Accept-Language", UserAgent.getLanguageTag())
                .build();

        Call call = httpClient.newCall(request);

        call.enqueue(new SuggestionResponseHandler(listener, query));
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSource(String source) {
        this.source = source;
    }

    private class SuggestionResponseHandler implements Callback {

        private final SuggestionListener listener;
        private final String query;

        SuggestionResponseHandler(SuggestionListener listener, String query) {
            this.listener = listener;
            this.query = query;
        }

        @Override
        public void onResponse(Call call, Response response) {

            // With no body, or an empty or blank one, the listener gets onError with both
            // arguments null.
            ResponseBody body = response.body();

            if (body == null) {
                listener.onError(null, null);
                return ;
            }

            SuggestionResult result;

            // A body that Gson cannot parse ends in onError with the exception; the finally block
            // closes the body on every path, including success.
            try {
                result = gson.fromJson(body.charStream(), SuggestionResult.class);
            } catch (JsonParseException ex) {
                listener.onError(null, ex);
                return;
            } finally {
                body.close();
            }

            if (result == null) {
                listener.onError(null, null);
                return ;
            }

            // Server reported an error.
            if (result.getError() != null) {
                listener.onError(result.getError(), null);
                return ;
            }

            // Outdated suggestion.
            if (!result.getQ().equals(query)) {
                // Neither listener callback runs here. A reply counts as current only when its q
                // equals, case-sensitively, the query this handler was created with.
                return ;
            }

            // Gson skips this unexposed back-reference, so it is set here; Suggestion methods such
            // as getHighlightedTitle read the result through it.
            for (Suggestion suggestion : result.getSuggestions()) {
                suggestion.setSuggestionResult(result);
            }

            listener.onSuccess(result);
        }

        @Override
        public void onFailure(Call call, IOException ex) {
            // Network failures reach the listener with a null Error and the IOException.
            listener.onError(null, ex);
        }

    }

}
