/*
 * Collects the fields of one stats request through chained setters and turns them into a stats
 * URL. Its query string lists, in a fixed order, only the fields that are not null, each
 * URL-encoded as UTF-8.
 */
package startwidget.library.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StatsUrlBuilder {

    private Integer elapsedSeconds;
    private String source;
    private String tag;
    private String type;
    private String value;
    private String utmCampaign;
    private String utmContent;
    private String utmCustom;
    private String utmMedium;
    private String utmSource;
    private String version;

    /**
     * Skips null values and puts the separator before every pair but the first, so type "open" and
     * value "a b" with nothing else set give "t=open&val=a+b".
     */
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
     * Each call builds a fresh string from the current fields, so it can be called more than once.
     * With no field set, the query string is empty and the URL ends in "?".
     */
    public String build() {

        StringBuilder sb = new StringBuilder();

        appendParam(sb, "t", type);
        appendParam(sb, "val", value);

        // Reporting fields
        appendParam(sb, "rtag", tag);
        appendParam(sb, "rsrc", source);
        appendParam(sb, "jsv", version);

        // The elapsed time is an Integer so that null can mean not set; zero is still sent, as
        // "te=0".
        if (elapsedSeconds != null) {
            appendParam(sb, "te", elapsedSeconds.toString());
        }

        appendParam(sb, "utm_source", utmSource);
        appendParam(sb, "utm_medium", utmMedium);
        appendParam(sb, "utm_campaign", utmCampaign);
        appendParam(sb, "utm_content", utmContent);
        appendParam(sb, "utm_custom", utmCustom);

        return "https://m.widget-api.example/stats?" + sb.toString();
    }

    public StatsUrlBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public StatsUrlBuilder source(String source) {
        this.source = source;
        return this;
    }

    /**
     * Like every setter here, it returns this so that calls chain.
     */
    public StatsUrlBuilder elapsedSeconds(Integer elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
        return this;
    }

    public StatsUrlBuilder type(String type) {
        this.type = type;
        return this;
    }

    public StatsUrlBuilder utmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
        return this;
    }

    public StatsUrlBuilder utmContent(String utmContent) {
        this.utmContent = utmContent;
        return this;
    }

    public StatsUrlBuilder utmCustom(String utmCustom) {
        this.utmCustom = utmCustom;
        return this;
    }

    public StatsUrlBuilder utmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
        return this;
    }

    public StatsUrlBuilder utmSource(String utmSource) {
        this.utmSource = utmSource;
        return this;
    }

    public StatsUrlBuilder value(String value) {
        this.value = value;
        return this;
    }

    public StatsUrlBuilder version(String version) {
        this.version = version;
        return this;
    }

}
