package com.alnolia.soldano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import eventserver.EventServer;

/** Runs the stand-in event server with its sample data around each test. */
public class EventServerRule extends ExternalResource {
    private EventServer server;

    @Override
    protected void before() throws Throwable {
        server = new EventServer(Paths.get("stubs/server/events.txt")).start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Volley answers on its own threads: runs the main looper until the reply has been handled. */
    public static void waitFor(BooleanSupplier handled) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (handled.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no reply from the event server");
    }
}
