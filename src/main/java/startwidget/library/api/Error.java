/*
 * Holds the error object a suggestion response can carry, read by Gson into a code, a message and
 * a request id.
 */
package startwidget.library.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Error {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("request_id")
    @Expose
    private String requestId;

}
