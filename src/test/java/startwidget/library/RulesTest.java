/*
 * Checks several model and helper rules: how suggestions split into groups, how bang URLs and
 * titles are built, how the suggest URL is signed, which launch sources count, and how a blank
 * suggest answer is reported. Most tests build the model objects directly or from JSON. The last
 * test sends the app's suggestion client to a local server that answers every request with a
 * single space.
 */
package startwidget.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import startwidget.library.api.Error;
import startwidget.library.api.Input;
import startwidget.library.api.Suggestion;
import startwidget.library.api.SuggestUrlBuilder;
import startwidget.library.api.SuggestionListener;
import startwidget.library.api.SuggestionResult;
import startwidget.library.helper.LaunchSource;

public class RulesTest extends AppTest {

    private static SuggestionResult result(String json) {
        // The JSON holds no link from a suggestion back to its result, so the loop sets it by hand
        // for the checks below.
        SuggestionResult result = new Gson().fromJson(json, SuggestionResult.class);
        for (Suggestion suggestion : result.getSuggestions()) {
            suggestion.setSuggestionResult(result);
        }
        return result;
    }

    @Test
    public void suggestionsSplitIntoGroupsOfAGivenSizeUpToAMaximum() {
        List<Suggestion> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            seven.add(new Suggestion("e" + i, "QUERY", "t" + i, null, null, null, null));
        }
        SuggestionResult result = new SuggestionResult();
        result.setSuggestions(seven);
        // With groups of 3: a maximum of 2 groups drops the seventh suggestion (3, 3), and a
        // maximum of 3 keeps it as a last group of one (3, 3, 1).
        assertEquals(List.of(3, 3), result.getSuggestionsAsGroups(null, 3, 2).stream().map(g -> g.getSuggestions().size()).collect(Collectors.toList()));
        assertEquals(List.of(3, 3, 1), result.getSuggestionsAsGroups(null, 3, 3).stream().map(g -> g.getSuggestions().size()).collect(Collectors.toList()));
        // A group of one counts as a single suggestion when the group type is null, but not when
        // it is FAVORITES.
        assertTrue(result.getSuggestionsAsGroups(null, 1, 20).get(0).isSingleSuggestion());
        assertFalse(result.getSuggestionsAsGroups("FAVORITES", 1, 20).get(0).isSingleSuggestion());
    }

    @Test
    public void bangUrlsAndTitlesFollowTheTypedText() {
        SuggestionResult result = result("{\"q\":\"new yo\",\"input\":{\"bang\":\"!w\",\"url\":\"https://w.example/?s={{q}}\"},"
                + "\"results\":[{\"type\":\"QUERY\",\"title\":\"new york\",\"q\":\"!w cats & dogs\"}]}");
        Suggestion suggestion = result.getSuggestions().get(0);
        // {{q}} is filled with the text after the "!w " bang, form-encoded: each space becomes +
        // and & becomes %26.
        assertEquals("https://w.example/?s=cats+%26+dogs", suggestion.getBangUrl());
        assertTrue(suggestion.isBangQuery());
        // The typed "new yo" is a prefix of the title "new york". Without the query the title is
        // "york", and the highlight bolds only the untyped tail "rk".
        assertEquals("york", suggestion.getTitleWithoutQuery());
        assertEquals("new yo<b>rk</b>", suggestion.getHighlightedTitle());
        assertFalse(suggestion.isZeroSuggestion());
        // A result with nothing set counts as zero-suggest.
        assertTrue(new SuggestionResult().isZeroSuggestion());
    }

    @Test
    public void aSignedSuggestUrlCarriesTheSignatureButNotTheSecret() throws Exception {
        Uri url = Uri.parse(new SuggestUrlBuilder().query("cats").tag("t").secret("s3cret").setLocale("en-US").build());
        // The part that gets signed, in the builder's fixed parameter order; the locale en-US
        // becomes hl=en and gl=us.
        String signed = "fmt=rch2&rtag=t&q=cats&hl=en&gl=us";
        // Expected sig: SHA-1 over the signed string with the secret appended, URL-safe Base64,
        // first 8 characters.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest((signed + "s3cret").getBytes("UTF-8")), Base64.URL_SAFE).substring(0, 8);
        assertEquals(expected, url.getQueryParameter("sig"));
        assertTrue(url.getEncodedQuery().startsWith(signed + "&sig="));
        // The secret is only hashed and never appears in the URL.
        assertFalse(url.toString().contains("s3cret"));
        // A builder with no secret adds no sig parameter.
        assertFalse(new SuggestUrlBuilder().query("cats").build().contains("sig="));
    }

    @Test
    public void onlyKnownLaunchSourcesAreTracked() {
        assertTrue(LaunchSource.isTrackable("WIDGET"));
        assertTrue(LaunchSource.isTrackable("NOTIFICATION"));
        assertFalse(LaunchSource.isTrackable("UNKNOWN"));
        assertFalse(LaunchSource.isTrackable(null));
    }

    @Test
    public void aBlankSuggestAnswerIsReportedAsAnError() throws Throwable {
        boolean[] failed = {false};
        // A one-space body is expected to reach onError with both the error and the throwable
        // null; onSuccess must not set the flag.
        whileAnswering(" ", () -> {
            StartWidgetApp.getSuggestionClient().search("cats", null, null, new SuggestionListener() {
                @Override
                public void onError(Error error, Throwable ex) {
                    failed[0] = error == null && ex == null;
                }

                @Override
                public void onSuccess(SuggestionResult result) {
                }
            });
            // await has to run inside the step, before whileAnswering stops its server and
            // restores the base URL.
            await(() -> failed[0]);
        });
    }
}
