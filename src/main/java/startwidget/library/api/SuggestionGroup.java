/*
 * A list of suggestions with a group type, as made by SuggestionResult.getSuggestionsAsGroups,
 * which gives every group the same type.
 */
package startwidget.library.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@Keep
public class SuggestionGroup {

  public static final String FAVORITES = "FAVORITES";
  public static final String SEARCH = "SEARCH";

  @SerializedName("group_type")
  @Expose private String groupType;
  @SerializedName("suggestions")
  @Expose private List<Suggestion> suggestions = Collections.emptyList();

  public SuggestionGroup(String groupType, List<Suggestion> suggestions) {
    this.groupType = groupType;
    this.suggestions = suggestions;
  }

  public String getGroupType() {
    return groupType;
  }

  public List<Suggestion> getSuggestions() {
    return suggestions;
  }

  /**
   * True only for an untyped group holding exactly one suggestion.
   */
  public boolean isSingleSuggestion() {
    return groupType == null && suggestions.size() == 1;
  }

}
