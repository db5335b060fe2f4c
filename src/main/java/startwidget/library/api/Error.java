package startwidget.library.api;

import androidx.annotation.Keep;

/**
 * Parsed from a response's error object. SuggestionClient treats any non-null one as failure.
 */
@Keep
public class Error {

    @com.google.gson.annotations.SerializedName("code")
    @com.google.gson.annotations.Expose
    private Integer code;
    @com.google.gson.annotations.SerializedName("message")
    @com.google.gson.annotations.Expose
    private String message;
    @com.google.gson.annotations.SerializedName("request_id")
    @com.google.gson.annotations.Expose
    private String requestId;

}
