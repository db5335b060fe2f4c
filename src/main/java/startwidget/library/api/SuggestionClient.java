package startwidget.library.api;

import b.a.b.g_2;
import b.a.b.p;

import e.b0;
import e.d0;
import e.e0;
import e.e_2;
import e.f_2;
import e.z;

import java.io.IOException;

import startwidget.library.helper.UserAgent;

/**
 * Sends suggest requests and hands parsed results to a listener.
 */
public class SuggestionClient {

    private boolean allowEmptyQuery;
    private b.a.b.f_2 gson;
    private z httpClient;
    private boolean disabled = false;
    private String locale;
    private boolean safeSearchOff;
    private String secret;
    private String source;
    private String tag;
    private String userAgent;

    public SuggestionClient(z httpClient, String product, String version) {
        this.gson = new g_2().c().b();
        this.httpClient = httpClient;
        this.userAgent = UserAgent.userAgent(product, version);
    }

    public void setAllowEmptyQuery(boolean allow) {
        allowEmptyQuery = allow;
    }

    public void fetchPromoBangs(SuggestionListener listener) {
        search("!promobangs", null, null, listener);
    }

    public void search(String query, String originalQuery, String queryExtra, SuggestionListener listener) {

        // Answers at once with an empty result, whose q is "" and so counts as a zero suggestion.
        // No request is sent.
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

        // Only the off state is sent. Otherwise "ss" is left out.
        if (safeSearchOff) {
            builder.safeSearch(false);
        }

        if (locale != null) {
            builder.setLocale(locale);
        }

        b0 request = new b0.a_2()
                .h(builder.build())
                .a("User-Agent", userAgent != null ? userAgent : "not set")
                .a("Accept-Language", UserAgent.getLanguageTag())
                .b();

        e_2 call = httpClient.a(request);

        call.n(new SuggestionResponseHandler(listener, query));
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

    private class SuggestionResponseHandler implements f_2 {

        private final SuggestionListener listener;
        private final String query;

        SuggestionResponseHandler(SuggestionListener listener, String query) {
            this.listener = listener;
            this.query = query;
        }

        @Override
        public void a(e_2 call, d0 response) {

            // With no body, the listener gets onError with both arguments null.
            e0 body = response.n();

            if (body == null) {
                listener.onError(null, null);
                return ;
            }

            SuggestionResult result;

            try {
                result = gson.h(body.n(), SuggestionResult.class);
            } catch (p ex) {
                listener.onError(null, ex);
                return;
            } finally {
                // Closes the body whether or not parsing succeeded.
                body.close();
            }

            // Server reported an error.
            if (result.getError() != null) {
                listener.onError(result.getError(), null);
                return ;
            }

            // Outdated suggestion.
            if (!result.getQ().equals(query)) {
                // The response is for a different query than this request's, so it is dropped
                // without calling the listener.
                return ;
            }

            for (Suggestion suggestion : result.getSuggestions()) {
                // Links each suggestion to its result, which the Suggestion text helpers need.
                suggestion.setSuggestionResult(result);
            }

            listener.onSuccess(result);
        }

        @Override
        public void b(e_2 call, IOException ex) {
            listener.onError(null, ex);
        }

    }

}
