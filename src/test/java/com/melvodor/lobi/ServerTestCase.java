package com.melvodor.lobi;

import android.content.Intent;
import android.os.Looper;

import com.melvodor.lobi.ads.ApiRequest;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK set up against a fresh stand-in server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("lobi.server", server.url());
        LobiCore.setup(RuntimeEnvironment.getApplication(), "client-id");
    }

    /** Lets the test's requests end within the test, then stops the server. */
    @After
    public void stopServer() throws Exception {
        settle();
        server.stop();
    }

    /** Lets the requests sent end and their answers show. */
    protected static void settle() throws Exception {
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) ApiRequest.executor;
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
            }
        });
    }

    /** Runs the main looper until the condition holds (work posted from request threads). */
    public static void waitFor(Condition condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, once one is. */
    protected static Intent started() throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** An API callback that keeps the result it gets. */
    public static class Result implements LobiCoreAPI.APICallback {
        public int code = -1;
        public JSONObject json;
        public int calls;
        private final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public synchronized void onResult(int code, JSONObject json) {
            this.code = code;
            this.json = json;
            calls++;
            latch.countDown();
        }

        public Result await() throws Exception {
            waitFor(new Condition() {
                @Override
                public boolean holds() throws Exception {
                    return latch.await(0, TimeUnit.MILLISECONDS);
                }
            });
            return this;
        }
    }

    /** Signs up a user on the server and stores it as the current one. */
    protected Result signup(String name) throws Exception {
        final Result result = new Result();
        LobiCoreAPI.signupWithBaseName(name, result);
        return result.await();
    }
}
