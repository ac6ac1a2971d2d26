package com.obvaro;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import giftsend.GiftSendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the GiftSend stand-in, started once and named by
 * giftsend.host before the app's NetWorkHelper loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        System.setProperty("giftsend.host", GiftSendServer.start());
    }

    @Before
    public void resetServer() {
        GiftSendServer.reset();
    }

    /** Runs the main looper until the condition holds, as Volley delivers there; fails after 10 s. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
