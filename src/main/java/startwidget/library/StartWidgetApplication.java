/*
 * Builds one OkHttpClient at process start, whose interceptor can send every request to another
 * base address. The same client goes both to Picasso for image downloads and to StartWidgetApp,
 * along with the default shared preferences.
 */
package startwidget.library;

import android.app.Application;
import android.preference.PreferenceManager;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The program's start: initializes StartWidgetApp once, and gives Picasso the same HTTP client.
 */
public class StartWidgetApplication extends Application {
    /**
     * When this system property holds a base URL such as http://127.0.0.1:8080, every request goes
     * to it instead of the host it names, path and query kept.
     */
    public static final String BASE_URL_PROPERTY = "startwidget.baseUrl";

    @Override
    public void onCreate() {
        super.onCreate();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The property is read on each request, so setting or clearing it takes effect
                    // at the next call. When it is unset or not a URL, parse returns null and the
                    // request goes out unchanged.
                    HttpUrl base = HttpUrl.parse(System.getProperty(BASE_URL_PROPERTY, ""));
                    if (base != null) {
                        request = request.newBuilder().url(request.url().newBuilder()
                                .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
                    }
                    return chain.proceed(request);
                })
                .build();

        // Picasso takes a singleton only once and only before its default instance is first used,
        // so this must stay ahead of any image load.
        Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(client)).build());

        StartWidgetApp.initialize(this, "StartWidget", "1.0", "fyiwdgt", null, "store",
                PreferenceManager.getDefaultSharedPreferences(this), client, null);
    }
}
