package startwidget.library.api;

import androidx.annotation.Keep;

/**
 * Parsed from a response's error object. SuggestionClient treats any non-null one as failure.
 */
@Keep
public class Error {

    @b.a.b.x.c_2("code")
    @b.a.b.x.a_2
    private Integer code;
    @b.a.b.x.c_2("message")
    @b.a.b.x.a_2
    private String message;
    @b.a.b.x.c_2("request_id")
    @b.a.b.x.a_2
    private String requestId;

}
