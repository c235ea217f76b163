package com.ixsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.activity.MainActivity_clear;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.views.PullToRefreshListView.PullToRefreshListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import shopstub.ShopServer;

/**
 * Runs the app under Robolectric against the backend stand-in: replies of xUtils arrive on the main looper,
 * so the helpers here let the looper run (and the clock go on) while they wait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    /**
     * Started once and shared by all tests in this JVM, so state a test changes on it outlives
     * that test unless the test restores it.
     */
    private static ShopServer server;
    private static int phones = 0;

    protected Application app;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = ShopServer.start(0);
        }
        // Set before every test, which also undoes a FailingBackend that was not closed.
        System.setProperty("ixsafen.server", "http://127.0.0.1:" + server.getPort() + "/");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // shared storage mounted, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShopServer.setLatestVersion(1, "1.0");
    }

    /** a phone number no test has used yet */
    protected static String newPhone() {
        // nanoTime % 1000000 * 100 is at most 99999900. For example, 123456 with counter 0 gives
        // 13912345600. The last two digits carry the counter, so numbers stay distinct within a
        // run while fewer than 100 are made.
        return String.valueOf(13900000000L + System.nanoTime() % 1000000 * 100 + (phones++));
    }

    /** lets the main looper run, 50 ms of app time a step, until the condition holds (at most ~30 s) */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 steps of 50 ms give about 30 s of app time.
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads and the HTTP server time to answer before
            // the looper runs their callbacks.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("condition not met in time");
    }

    /** lets the looper run for about the given app time, for replies that change nothing visible */
    protected static void settle(int millis) throws Exception {
        // Runs millis / 50 steps, so 200 gives 4 steps and anything under 50 does nothing.
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** waits for the app to start an activity, checks its class and starts it */
    protected <T extends Activity> T next(Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call removes the intent it returns, so a started activity is seen only
                // once.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** signs a new user in on the login screen with phone and SMS code, as a person would; returns the phone */
    protected String signIn() throws Exception {
        String phone = newPhone();
        signIn(Robolectric.buildActivity(LoginOrRegistActivity.class).setup().get(), phone);
        return phone;
    }

    protected MainActivity_clear signIn(final Activity login, String phone) throws Exception {
        // Cleared so that the second wait below can only pass once signing in has stored a key
        // again.
        MyPreferenceManager.setPrivateKey(login, "");
        ((TextView) login.findViewById(R.id.edit_login_number)).setText(phone);
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(login, R.id.btn_login_login).equals("登录");
            }
        });
        // The code must exist on the server and the key must be stored before the code is typed
        // in.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShopServer.lastSmsCode(phone) != null
                        && !MyPreferenceManager.getPrivateKey(login).equals("");
            }
        });
        ((TextView) login.findViewById(R.id.edit_login_code)).setText(ShopServer.lastSmsCode(phone));
        login.findViewById(R.id.btn_login_login).performClick();
        MainActivity_clear main = next(MainActivity_clear.class);
        assertNotNull(main.findViewById(R.id.viewgroup));
        return main;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** scrolls the list to its end, pulls it up past the height of its loading row and lets go */
    protected static void pullUp(Activity screen, int listId) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        // count - 2 is the last data row, since count - 1 is the footer. Settling lets the list
        // lay out so it reads as being at its end.
        list.setSelection(list.getCount() - 2);
        settle(200);
        View view = screen.findViewById(listId);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts 10 px above the bottom and moves 50 px up per step, 500 px in all. The pull
        // starts on the first move, and the remaining 450 px give 225 px of footer, past its 100
        // px at xhdpi.
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 500, 0));
    }

    /** a request to the stand-in as the app makes it, with or without the user token; returns the reply */
    protected String post(boolean token, String path, String... params) throws Exception {
        String url = "http://api.shop.example/Service/" + path;
        HttpURLConnection c = (HttpURLConnection) new URL(token ? ApiUtils.getUserTokenUrl(app, url)
                : ApiUtils.getApiUtils(url)).openConnection();
        // Params come as name and value pairs, and an odd count throws. Only the values are
        // URL-encoded.
        StringBuilder body = new StringBuilder("region_id=138");
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read() returns -1 at the end of the stream, which stops the loop.
        for (int n; (n = in.read(b)) > 0; ) {
            reply.write(b, 0, n);
        }
        in.close();
        return reply.toString("UTF-8");
    }

    /** a call to the stand-in as the app makes it for the signed-in user; returns the reply's data */
    protected JSONObject call(String path, String... params) throws Exception {
        String url = ApiUtils.getUserTokenUrl(app, "http://api.example/Service/" + path);
        StringBuilder body = new StringBuilder("user_id=" + MyPreferenceManager.getUserId(app));
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // The \A delimiter reads the whole stream as one token. An empty reply throws
        // NoSuchElementException.
        String reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Throws unless the reply has an object under "data".
        return new JSONObject(reply).getJSONObject("data");
    }


    /**
     * A backend failing as a real one can, for the requests made while it is open (the app's server
     * setting points at it): it answers each with this status and data object, or with data null
     * answers none and breaks them off at close, a network error.
     */
    protected static class FailingBackend implements Closeable {
        /**
         * Remembered at creation and put back on close, so create and close it within one test,
         * after startServer().
         */
        private final String server = System.getProperty("ixsafen.server");
        /**
         * Filled from the server's threads while the test reads it.
         */
        private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
        private final HttpServer http;

        FailingBackend(String data) throws IOException {
            this(1, data);
        }

        FailingBackend(final int status, final String data) throws IOException {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    paths.add(exchange.getRequestURI().getPath());
                    // With data null the exchange is never answered, so the request hangs until
                    // stop() breaks the connection.
                    if (data != null) {
                        // data goes in as raw JSON. For example, status 1 with "{}" gives
                        // {"status":1,"msg":"","data":{}}.
                        byte[] body = ("{\"status\":" + status + ",\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
                        exchange.sendResponseHeaders(200, body.length);
                        exchange.getResponseBody().write(body);
                        exchange.close();
                    }
                }
            });
            http.start();
            // From here on the app's requests come to this server.
            System.setProperty("ixsafen.server", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        }

        /** how many requests to this route ("Goods/categoryGoods") came in */
        int count(String route) {
            // Counted on a copy, since iterating the synchronized list itself would need a lock.
            return Collections.frequency(new ArrayList<>(paths), "/Service/" + route);
        }

        @Override
        public void close() {
            // Restored before stopping, so no new request is aimed at a closed port.
            System.setProperty("ixsafen.server", server);
            http.stop(0);
        }
    }
}
