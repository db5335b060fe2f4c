/*
 * Builds the suggestion request URL from query, reporting, language and safe-search fields set
 * through chained setters. Only non-null fields are appended, in a fixed order. When a secret is
 * set, the finished query string gets a short signature computed from that string and the secret.
 */
package startwidget.library.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SuggestUrlBuilder {

    private String tag;
    private String secret;
    private String query;
    private String queryExtra;
    private String originalQuery;
    private String safeSearch;
    private String language;
    private String region;
    private String source;

    private void appendParam(StringBuilder sb, String key, String value) {

        if (value != null) {
            sb.append(sb.length() > 0 ? "&" : "");
            sb.append(key);
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException(ex);
            }
        }

    }

    /**
     * Hashes value followed by the secret with SHA-1, Base64-encodes the 20-byte digest in
     * URL-safe form and keeps the first 8 characters.
     */
    private String sign(String value) {

        byte[] bytes;

        try {
            bytes = (value + secret).getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Should never happen.
            throw new RuntimeException(ex);
        }

        byte[] digest;

        try {
            digest = MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException ex) {
            // Should never happen.
            throw new RuntimeException(ex);
        }

        return Base64.encodeToString(digest, Base64.URL_SAFE).substring(0, 8);
    }

    public String build() {

        StringBuilder sb = new StringBuilder();

        // Header fields
        appendParam(sb, "fmt", "rch2");

        // Reporting fields
        appendParam(sb, "rtag", tag);

        // Query fields
        appendParam(sb, "q", query);
        appendParam(sb, "qsa", queryExtra);
        appendParam(sb, "oq", originalQuery);

        // Language fields
        appendParam(sb, "hl", language);
        appendParam(sb, "gl", region);
        appendParam(sb, "ss", safeSearch);

        // Source field
        appendParam(sb, "rsrc", source);

        // Signing field
        if (secret != null) {
            // The signature covers exactly the text built so far, including the always-present fmt
            // pair, so any parameter appended after this line would fall outside it.
            appendParam(sb, "sig", sign(sb.toString()));
        }

        return "https://m.widget-api.example/suggest?" + sb.toString();
    }

    /**
     * "auto" clears both language and region. Otherwise the code is split on "-", so "en-US" gives
     * hl=en and gl=us, while "pt" sets only the language. code must not be null.
     */
    public SuggestUrlBuilder setLocale(String code) {

        String[] components;

        if ("auto".equals(code)) {
            language = null;
            region = null;
        } else {
            components = code.split("-");
            language = components[0].toLowerCase();
            if (components.length > 1) {
                region = components[1].toLowerCase();
            }
        }

        return this;
    }

    public SuggestUrlBuilder originalQuery(String originalQuery) {
        this.originalQuery = originalQuery;
        return this;
    }

    public SuggestUrlBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public SuggestUrlBuilder secret(String secret) {
        this.secret = secret;
        return this;
    }

    public SuggestUrlBuilder query(String query) {
        this.query = query;
        return this;
    }

    public SuggestUrlBuilder queryExtra(String queryExtra) {
        this.queryExtra = queryExtra;
        return this;
    }

    /**
     * Stored as "1" or "0"; while this is never called the field stays null and ss is left out of
     * the URL.
     */
    public SuggestUrlBuilder safeSearch(boolean safeSearch) {
        this.safeSearch = safeSearch ? "1" : "0";
        return this;
    }

    public SuggestUrlBuilder source(String source) {
        this.source = source;
        return this;
    }

}
