/*
 * Describes the input echoed back in a suggestion response, read by Gson, including an optional
 * bang prefix and a URL template for building a bang search link.
 */
package startwidget.library.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@Keep
public class Input {

    @SerializedName("bang")
    @Expose
    private String bang;

    @SerializedName("etag")
    @Expose
    private String etag;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("url")
    @Expose
    private String url;

    public String getBang() {
        return bang;
    }

    /**
     * Removes every occurrence of bang plus a space from q, URL-encodes the rest and puts it in
     * place of each {{q}} in url; for bang "!w" and q "!w red car" the inserted text is "red+car".
     * q must not be null.
     */
    public String getBangUrl(String q) {

        try {
            String query = q.replace(bang + " ", "");
            return url.replace("{{q}}", URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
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
