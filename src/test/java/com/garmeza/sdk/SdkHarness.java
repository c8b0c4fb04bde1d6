package com.garmeza.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.stub.RewardsServiceStub;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests and the example share: the rewards service stub on this machine, a host
 * activity, and waiting for the SDK's network work while Robolectric's main looper runs.
 */
public class SdkHarness {

    public static final String APP_KEY = "demo-app-key";

    /** How often the SDK told the game that one of its screens closed. */
    public static int barClosed = 0;

    /** Starts the stub on a free loopback port and points the SDK at it. */
    public static RewardsServiceStub startStub() throws Exception {
        RewardsServiceStub stub = new RewardsServiceStub(Paths.get("stubs"));
        GarmezaApi.BASE_API_URL = stub.start(0);
        return stub;
    }

    /** How many of the requests that the stub answered start with prefix. */
    public static long count(RewardsServiceStub stub, String prefix) {
        return stub.getRequests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    public static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper, its clock going on with real time, until done holds, for at most 20 seconds. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates and shows the activity that the given one started last, as Android would. */
    public static Activity openStartedActivity(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Inits the SDK for the host activity and waits for the outcome. */
    public static boolean init(Activity host, String appKey) {
        final Boolean[] outcome = new Boolean[1];
        GarmezaEngine.getInstance().init(host, appKey, new IInitializationCallback() {
            @Override
            public void onInitSuccess() {
                outcome[0] = true;
            }

            @Override
            public void onInitFailure() {
                outcome[0] = false;
            }
        }, () -> barClosed++);
        await("init", () -> outcome[0] != null);
        return outcome[0];
    }
}
