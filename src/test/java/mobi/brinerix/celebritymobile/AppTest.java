package mobi.brinerix.celebritymobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import chatapi.ChatApiServer;
import mobi.brinerix.celebritymobile.activities.MainActivity;

/**
 * Runs the app under Robolectric against the chat API stand-in on the port that R.string.HOST
 * names, started before the application starts and anew after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChatApiServer.start(18089, Paths.get("stubs/server/data"));
    }

    /** Each test ends its background work and begins with the stand-in as its data files hold it. */
    @After
    public void restartServer() throws Exception {
        drainTasks();
        server.stop(0);
        startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Puts in the stand-in's place a server that answers every request with the body once the gate
     * opens (or after 3 s); the flag tells whether it has begun to answer.
     */
    public static AtomicBoolean serveInstead(String body, CountDownLatch gate) throws IOException {
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18089), 0);
        AtomicBoolean answered = new AtomicBoolean();
        server.createContext("/", exchange -> {
            try {
                gate.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answered.set(true);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return answered;
    }

    /** Runs the main looper until the condition holds, while the app's tasks work in the background. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GlobalAppSharedPreferences", Context.MODE_PRIVATE);
    }

    public static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The launcher's tab fragment of that class. */
    public static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The rows of a list tab once it has loaded, the footer left out. */
    public static List<Object> rows(ListFragment fragment) {
        ListView list = fragment.getListView();
        idleUntil(() -> list.getAdapter() != null);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    /** Waits until the AsyncTasks started before it have run, with their onPostExecute. */
    public static void drainTasks() {
        // A task that a posted message starts, as a dialog button's click does, is queued first.
        shadowOf(Looper.getMainLooper()).idle();
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
        idleUntil(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Waits until the AsyncTasks started before it have done their background work only. */
    public static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                done.countDown();
                return null;
            }
        }.execute();
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
    }
}
