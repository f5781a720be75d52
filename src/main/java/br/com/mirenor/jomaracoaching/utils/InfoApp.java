/*
 * Static helpers with no shared state: today's date and the current time as fixed-format strings,
 * the installed version code, a blocking form POST through OkHttp, and posting a notification.
 * postToUrl builds a new client on each call with 30-second read and write timeouts. It folds
 * every failure into an empty string, so callers must read "" as a failed request. Because the
 * call blocks until the reply arrives, it has to run off the main thread.
 */
package br.com.mirenor.jomaracoaching.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class InfoApp {

    private static final long READ_TIMEOUT = 30000; //30 seconds
    private static final long WRITE_TIMEOUT = 30000; //30 seconds

    public static String convertDataTodayToString() {
        // Locale.US keeps Western digits whatever the device language. The pattern gives a
        // four-digit year followed by a zero-padded month and day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String convertTimeNowToString() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public static int getVersionCodeOfApp(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("JomaraCoaching", "versao do app", e);
            // 0 stands for an unknown version when the package lookup fails.
            return 0;
        }
    }

    /**
     * Posts the form and returns the reply's text, or "" when the request fails.
     */
    public static String postToUrl(String url, RequestBody body) {
        OkHttpClient http = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            // execute blocks until the reply arrives. A timeout, a connection error or a failure
            // while reading the body falls into the catch and returns "".
            okhttp3.Response response = http.newCall(request).execute();
            // The status code is not checked, so the text of an error page is returned like any
            // other reply.
            return response.body().string();
        } catch (Exception e) {
            Log.e("JomaraCoaching", "post " + url, e);
            return "";
        }
    }

    /**
     * Shows a notification that opens the given activity when tapped.
     */
    public static void showNotification(Context context, Class<?> activity, String ticker, String title, String message, int icon) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent per target
        // activity and updates it instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, activity), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 0, so each new notification replaces the one still shown.
        manager.notify(0, builder.build());
    }
}
