/*
 * Lets tests block on an asynchronous reply by its message code; json then parses that reply's obj
 * as a JSON string.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A main-looper Handler that keeps the messages it gets; await idles the looper until one arrives.
 */
class Replies extends Handler {

    private final List<Message> got = new ArrayList<>();

    Replies() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // A copy is kept because the looper recycles the original once handleMessage returns.
        got.add(Message.obtain(msg));
    }

    Message await(int what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : got) {
                if (m.what == what) {
                    // Returning right after the removal avoids a ConcurrentModificationException,
                    // and the same code can be awaited again later; no match within 15 seconds
                    // fails the test.
                    got.remove(m);
                    return m;
                }
            }
        }
        throw new AssertionError("no message " + what);
    }

    JSONObject json(int what) throws Exception {
        return new JSONObject((String) await(what).obj);
    }
}
