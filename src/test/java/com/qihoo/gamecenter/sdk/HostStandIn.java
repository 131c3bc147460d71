/*
 * Drives SDK code end to end in Robolectric tests. The constructor starts a local HttpServer on a
 * free port, points "sdk.server" at it so HttpClient sends every request there, and routes
 * AsyncTask work to a paused executor. Tests register answers per path with on, start SDK work,
 * call finish to run it, and call stop in teardown. Each answer gets the decoded query and form
 * parameters, and its return value decides between a 200 and a 404.
 */
package com.qihoo.gamecenter.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for the game that loads the SDK and for the SDK's servers: a game Activity with its ids in
 * the meta-data, and a server on 127.0.0.1, reached through the "sdk.server" setting, whose paths answer
 * from each request's parameters. finish() runs the SDK's background tasks and the main looper to the end.
 */
public class HostStandIn {
    public static final String APP_ID = "app-7";
    public static final String APP_KEY = "key-7";
    public static final String SIGN_KEY = "sign-7";

    /** An answer: a String, bytes, or null for a 404. */
    public interface Answer {
        Object answer(Map<String, String> params) throws Exception;
    }

    private final HttpServer server;
    private final PausedExecutorService background = new PausedExecutorService();

    public HostStandIn() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // AsyncTask background steps now wait in this executor until finish, so a test can check
        // what is shown before the answer arrives.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public static Activity gameActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putString("gamecenter_app_id", APP_ID);
        metaData.putString("gamecenter_app_key", APP_KEY);
        metaData.putString("gamecenter_sign_key", SIGN_KEY);
        // Sets the meta-data on the package info Robolectric serves, which AppInfo.getMetaData
        // reads through getApplicationInfo.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        return activity;
    }

    public void on(String path, final Answer answer) {
        // HttpServer matches contexts by path prefix. A path with no context gets a 404, which
        // HttpClient turns into an IOException.
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Object body;
                try {
                    body = answer.answer(params(exchange));
                } catch (Exception e) {
                    // An answer that throws, for example on a failed decrypt or a missing
                    // parameter, is treated like null.
                    body = null;
                }
                if (body == null) {
                    // A length of -1 sends no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                }
                exchange.close();
            }
        });
    }

    public void finish() {
        // Loops because a result delivered on the main looper can start new AsyncTasks. It stops
        // once a round leaves nothing queued.
        do {
            background.runAll();
            ShadowLooper.idleMainLooper();
        } while (background.hasQueuedTasks());
    }

    public void stop() {
        server.stop(0);
        // Clears the setting so later requests no longer go to the stopped server.
        System.clearProperty("sdk.server");
    }

    /** The query's and the form's parameters, decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            form.write(b);
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Query and form are merged with "&". Pieces without "=" are skipped and a later name
        // overwrites an earlier one, so query "a=1" and body "b=x%26y" give {a=1, b=x&y}.
        for (String pair : ((query != null ? query : "") + "&" + form.toString("UTF-8")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
