package com.zenlanor.cma.clauncher.theme;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

// tests run against the stand-in server on the port the app's resources name
abstract class WithServer {
    final AndroidHost host = new AndroidHost();
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = AndroidHost.startServer();
    }

    @After
    public void stopServer() {
        // Stops at once, so the next test's startServer can bind the same port again.
        server.stop(0);
    }
}
