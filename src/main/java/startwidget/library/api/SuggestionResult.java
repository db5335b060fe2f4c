/*
 * Top-level suggestion response read by Gson: the echoed query, an optional input and error, and
 * the suggestions, which getSuggestionsAsGroups splits into fixed-size groups.
 */
package startwidget.library.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Keep
public class SuggestionResult {

    @SerializedName("error")
    @Expose private Error error;
    @SerializedName("input")
    @Expose private Input input;
    @SerializedName("q")
    @Expose private String q = "";
    @SerializedName("results")
    @Expose private List<Suggestion> suggestions = Collections.emptyList();

    public Error getError() {
        return error;
    }

    public Input getInput() {
        return input;
    }

    public String getQ() {
        return q;
    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

    /**
     * Fills groups of groupSize in order, stops after maxGroups full groups, and adds any leftover
     * partial group at the end. With 7 suggestions and a size of 3, maxGroups 3 gives groups of 3,
     * 3 and 1, while maxGroups 2 gives 3 and 3 and drops the last suggestion. A groupSize of 0
     * never counts down to zero, so all suggestions land in one group.
     */
    public List<SuggestionGroup> getSuggestionsAsGroups(String groupType, int groupSize, int maxGroups) {

        List<SuggestionGroup> groups = new LinkedList<>();
        List<Suggestion> list = new LinkedList<>();
        Iterator<Suggestion> iterator = suggestions.iterator();
        int columnIteration = groupSize;

        while (iterator.hasNext()) {
            list.add(iterator.next());
            columnIteration--;
            if (columnIteration == 0) {
                groups.add(new SuggestionGroup(groupType, list));
                columnIteration = groupSize;
                list = new ArrayList<>();
                if (groups.size() == maxGroups) {
                    break;
                }
            }
        }

        if (list.size() > 0) {
            groups.add(new SuggestionGroup(groupType, list));
        }

        return groups;
    }

    public boolean isZeroSuggestion() {
        return "".equals(q);
    }

    public void setSuggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

}
