/*
 * Holds the single answer of an asynchronous call so tests can block on it. set stores the result
 * and error code and releases the latch. await waits in 10 ms slices and drains the main looper
 * between them, so callbacks posted to the UI thread can run; after about ten seconds it fails
 * with "no answer". Ui and Bool adapt the library's callback types so they fill a Box.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: holds the one answer of a call; await() runs the main looper until it comes.
 */
public class Box<T> {
    /**
     * Counted down once. A second set overwrites the fields, but the latch stays released.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    public volatile T result;
    public volatile RceErrorCode error;

    public void set(T result, RceErrorCode error) {
        this.result = result;
        this.error = error;
        done.countDown();
    }

    public Box<T> await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", System.currentTimeMillis() < end);
        }
        // One more drain after the answer so work posted along with it has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** A SimpleResultCallback filling the box. */
    public static class Ui<T> extends SimpleResultCallback<T> {
        public final Box<T> box = new Box<>();

        @Override
        public void onSuccessOnUiThread(T result) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            box.set(result, null);
        }

        @Override
        public void onFailOnUiThread(RceErrorCode errorCode) {
            box.set(null, errorCode);
        }
    }

    public static class Bool extends BooleanResultCallback {
        public final Box<Boolean> box = new Box<>();

        @Override
        public void onTrueOnUiThread() {
            box.set(true, null);
        }

        @Override
        public void onFalseOnUiThread(RceErrorCode errorCode) {
            box.set(false, errorCode);
        }
    }
}
