package com.calrenor.hexin.plat.android;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import cn.com.allalia.netlib.Reply;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import tradeserver.TradeServer;

/** What the start and the tests share: the configured server port, and letting replies arrive. */
final class AppStart {

    static int configuredPort() throws Exception {
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/appconfig.properties")) {
            config.load(in);
        }
        return new URL(config.getProperty("allalia_base_url")).getPort();
    }

    /** Launches the app as the launcher does and lets the start requests come back. */
    static Hexin launch() throws InterruptedException {
        Hexin hexin = Robolectric.buildActivity(Hexin.class).setup().get();
        settle();
        return hexin;
    }

    /** Runs the main looper until the condition holds; fails when it does not within 15 seconds. */
    static void waitFor(BooleanSupplier condition) {
        Reply.waitFor(condition);
    }

    /** Runs the main looper while replies from the background threads keep coming, for up to a few seconds. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The server replacement, started on the configured port around each test. */
    static final class Server extends ExternalResource {
        private TradeServer server;

        TradeServer get() {
            return server;
        }

        @Override
        protected void before() throws Exception {
            server = TradeServer.start(configuredPort());
        }

        @Override
        protected void after() {
            server.stop();
        }
    }
}
