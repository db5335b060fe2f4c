package startwidget.library.api;

import androidx.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Describes the typed input. When a bang was recognised, bang and url are set.
 */
@Keep
public class Input {

    @com.google.gson.annotations.SerializedName("bang")
    @com.google.gson.annotations.Expose
    private String bang;

    @com.google.gson.annotations.SerializedName("etag")
    @com.google.gson.annotations.Expose
    private String etag;

    @com.google.gson.annotations.SerializedName("image")
    @com.google.gson.annotations.Expose
    private String image;

    @com.google.gson.annotations.SerializedName("title")
    @com.google.gson.annotations.Expose
    private String title;

    @com.google.gson.annotations.SerializedName("url")
    @com.google.gson.annotations.Expose
    private String url;

    public String getBang() {
        return bang;
    }

    /**
     * Strips every "bang " from q and puts the URL-encoded rest into the {{q}} slot. Example: bang
     * "!w", q "!w cats", url "…?s={{q}}" gives "…?s=cats".
     */
    public String getBangUrl(String q) {

        try {
            String query = q.replace(bang + " ", "");
            return url.replace("{{q}}", URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            // Every Java runtime must support UTF-8, so this branch is unreachable.
            throw new AssertionError("UTF-8 not supported");
        }

    }

    public String getEtag() {
        return etag;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
