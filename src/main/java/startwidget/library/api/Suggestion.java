/*
 * One suggestion from a response, read by Gson from its exposed fields. It also has two fields
 * Gson skips: the owning SuggestionResult, attached after parsing, and a transient pinned flag.
 * Several methods trim or highlight the title using the owning result's q, and equality depends on
 * etag alone.
 */
package startwidget.library.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Keep
public class Suggestion {

  public static final String QUERY = "QUERY";
  public static final String REFINEMENT = "REFINEMENT";
  public static final String NAVIGATION = "NAVIGATION";

  @SerializedName("description")
  @Expose private String description;
  @SerializedName("etag")
  @Expose
  private String etag;
  @SerializedName("image")
  @Expose private String image;
  @SerializedName("q")
  @Expose
  private String query;
  @SerializedName("title")
  @Expose private String title;
  @SerializedName("type")
  @Expose private String type;
  @SerializedName("url")
  @Expose private String url;

  private SuggestionResult suggestionResult;

  /**
   * Being transient, it is never serialized; the constructor sets it true for suggestions built in
   * code.
   */
  private transient boolean isPinned;

  public Suggestion(String etag, String type, String title, String image, String query, String url, SuggestionResult suggestionResult) {
    this.etag = etag;
    this.type = type;
    this.title = title;
    this.image = image;
    this.query = query;
    this.url = url;
    this.suggestionResult = suggestionResult;
    isPinned = true;
  }

  /**
   * Two suggestions are equal when their etags are equal, including when both are null; hashCode
   * uses the same field.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    Suggestion that = (Suggestion) obj;
    return Objects.equals(etag, that.etag);
  }

  public String getBangUrl() {
    return suggestionResult.getInput().getBangUrl(query);
  }

  public String getDescription() {
    return description;
  }

  public String getEtag() {
    return etag;
  }

  /**
   * Navigation titles come back unchanged. Otherwise, when title starts with the lowercased query
   * and is longer, the rest is bolded: query "Ca" and title "cat food" give "ca<b>t food</b>". The
   * prefix test is case-sensitive on title, and suggestionResult must be set.
   */
  public String getHighlightedTitle() {
    if (NAVIGATION.equalsIgnoreCase(type)) {
      return title;
    }
    String query = suggestionResult.getQ();
    if (title.startsWith(query.toLowerCase()) && title.length() > query.length()) {
      return title.substring(0, query.length()) + "<b>" + title.substring(query.length(), title.length()) + "</b>";
    }
    return title;
  }

  public String getImage() {
    return image;
  }

  /**
   * Falls back to the title when no separate query was sent.
   */
  public String getQuery() {
    return query == null ? title : query;
  }

  public SuggestionResult getSuggestionResult() {
    return suggestionResult;
  }

  public String getTitle() {
    return title;
  }

  public String getTitleWithoutExclamation() {
    return title.startsWith("!") ? title.substring(1) : title;
  }

  /**
   * When title starts with the query and a space, both are dropped: query "red" and title "red
   * car" give "car". Otherwise, if the query contains a space and title starts with it, the title
   * is cut after the query's last space: "red ca" and "red car" give "car".
   */
  public String getTitleWithoutQuery() {

    if (NAVIGATION.equalsIgnoreCase(type)) {
      return title;
    }

    String query = suggestionResult.getQ();

    if (title.startsWith(query.toLowerCase() + " ")) {
      return title.substring(query.length() + 1);
    }

    int position = query.lastIndexOf(" ");

    if (position > -1 && title.startsWith(query.toLowerCase())) {
      return title.substring(position + 1);
    }

    return title;
  }

  public String getType() {
    return type;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public int hashCode() {
    return Objects.hash(etag);
  }

  /**
   * Each step is null-checked, so this is false before a result is attached, or when there is no
   * input or no bang.
   */
  public boolean isBangQuery() {
    return suggestionResult != null && suggestionResult.getInput() != null && suggestionResult.getInput().getBang() != null;
  }

  public boolean isPinned() {
    return isPinned;
  }

  public boolean isRefineable() {
    return query != null;
  }

  public boolean isZeroSuggestion() {
    return suggestionResult.isZeroSuggestion();
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setPinned(boolean isPinned) {
    this.isPinned = isPinned;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public void setSuggestionResult(SuggestionResult suggestionResult) {
    this.suggestionResult = suggestionResult;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUrl(String url) {
    this.url = url;
  }

}
