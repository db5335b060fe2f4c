/*
 * Sends usage statistics as GET requests through OkHttp and keeps the first-run time, the last day
 * and month reported active, and flags for one-time events in SharedPreferences. Every public send
 * passes through sendActive, which reports install once and active at most once per day and once
 * per month. Then sendStats builds the URL with StatsUrlBuilder and enqueues it. Markers are
 * written only on a 200 reply, so a failed send is retried on a later call.
 */
package startwidget.library.api;

import android.content.SharedPreferences;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import startwidget.library.helper.UserAgent;

import java.io.IOException;
import java.util.Calendar;

public class StatsReporter {

    /**
     * Zero means unknown; without SharedPreferences it stays zero and no elapsed time is sent.
     */
    private long firstRunMillis = 0;
    private OkHttpClient httpClient;
    private SharedPreferences prefs;
    private String source;
    private String tag;
    private String userAgent;
    private final String version;

    public StatsReporter(OkHttpClient httpClient, String product, String version, SharedPreferences prefs) {
        this.httpClient = httpClient;
        this.version = version;
        this.userAgent = UserAgent.userAgent(product, version);
        this.prefs = prefs;
        loadFirstRun();
    }

    /**
     * Sends only when the number stored under prefKey is below value, and stores value on success;
     * with a stored day of 19675 and a current day of 19676 it sends once, then nothing more that
     * day.
     */
    private void recordPeriodic(String event, final String prefKey, final int value) {
        if (prefs.getInt(prefKey, 0) < value) {
            sendStats(event, null, new StatsCallback() {
                @Override
                public void onSuccess() {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(prefKey, value);
                    editor.apply();
                }

                @Override
                public void onError(int code, Throwable ex) {
                    // Nothing to do.
                }
            });
        }
    }

    /**
     * Whole days since the epoch in UTC: 1,700,000,000,000 ms is 1,700,000,000 s, and dividing by
     * 86400 gives 19675.
     */
    private int currentDay() {
        return (int)(System.currentTimeMillis() / 1000 / 86400);
    }

    /**
     * Year times 100 plus the 1-based month in the default time zone, so the number still grows
     * from December to January.
     */
    private int currentMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 100 + (calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * On the very first run the current time is stored, so later runs measure elapsed time from
     * it.
     */
    private void loadFirstRun() {
        if (prefs != null) {
            firstRunMillis = prefs.getLong("stats_first_run_millis", 0);
            if (firstRunMillis == 0) {
                firstRunMillis = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("stats_first_run_millis", firstRunMillis);
                editor.apply();
            }
        }
    }

    /**
     * Null fields, such as an unset tag or UTM preference, are left out of the URL. The call is
     * enqueued, so this returns at once, and callback, which may be null, runs later on an OkHttp
     * thread.
     */
    private void sendStats(final String type, final String value, final StatsCallback callback) {

            StatsUrlBuilder builder = new StatsUrlBuilder()
                    .type(type)
                    .value(value)
                    .tag(tag)
                    .source(source)
                    .version(version);

            if (firstRunMillis != 0) {
                builder.elapsedSeconds((int)((System.currentTimeMillis() - firstRunMillis) / 1000));
            }

            if (prefs != null) {
                builder.utmSource(prefs.getString("stats_utm_source", null));
                builder.utmMedium(prefs.getString("stats_utm_medium", null));
                builder.utmCampaign(prefs.getString("stats_utm_campaign", null));
                builder.utmContent(prefs.getString("stats_utm_content", null));
                builder.utmCustom(prefs.getString("stats_utm_custom", null));
            }

            Request request = new Request.Builder()
                    .url(builder.build())
                    .addHeader("User-Agent", userAgent != null ? userAgent : "not set")
                    .addHeader("Accept-Language", UserAgent.getLanguageTag())
                    .build();

            Call call = httpClient.newCall(request);

            call.enqueue(new StatsResponseHandler(callback));


    }

    public void sendActive() {
        if (prefs != null) {
            // Passing "install" makes sendOnce skip its own sendActive call, which would otherwise
            // recurse back here.
            sendOnce("install", null,null);
            recordPeriodic("active", "stats_last_active_day", currentDay());
            recordPeriodic("active_monthly", "stats_last_active_month", currentMonth());
        }
    }

    public void sendEvent(String type, String value, StatsCallback callback) {

        sendActive();
        sendStats(type, value, callback);

    }

    /**
     * Flags type under "stats_once_" only after a 200 reply, so a failure is retried next time.
     * Every type except "install" first runs the active reports.
     */
    public void sendOnce(final String type, final String value, final StatsCallback callback) {

        if (prefs == null) {
            throw new IllegalStateException("No SharedPreferences for persistence supplied.");
        }

        if (!"install".equals(type)) {
            sendActive();
        }

        boolean isDone = prefs.getBoolean("stats_once_" + type, false);

        if (isDone) {
            return;
        }

        sendStats(type, value, new StatsCallback() {

            @Override
            public void onError(int code, Throwable ex) {
                if (callback != null) {
                    callback.onError(code, ex);
                }
            }

            @Override
            public void onSuccess() {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("stats_once_" + type, true);
                editor.apply();

                if (callback != null) {
                    callback.onSuccess();
                }
            }

        });
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    private class StatsResponseHandler implements Callback {

        private final StatsCallback callback;

        StatsResponseHandler(StatsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call call, Response response) {

            // Closed first, with or without a callback, so that its connection is freed. The status
            // code can still be read after that.
            response.close();

            if (callback == null) {
                return ;
            }

            int code = response.code();

            // Only 200 counts as success; any other status, including other 2xx codes, goes to
            // onError without an exception.
            if (code == 200) {
                callback.onSuccess();
            } else {
                callback.onError(code, null);
            }
        }

        /**
         * Network failures have no HTTP status, so they are reported as 500 together with the
         * IOException.
         */
        @Override
        public void onFailure(Call call, IOException ex) {
            if (callback != null) {
                callback.onError(500, ex);
            }
        }
    }

}
