package com.ibm.sp.restservices;

import hoststub.HostNatives;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Runs a test class against one test-mode server, with the host's sample data reloaded before each test. */
public abstract class TestModeTest {
    /**
     * Shared by all tests of a subclass: started once before the first and stopped after the last.
     */
    private static TestServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @BeforeEach
    void reloadHostData() throws Exception {
        // Reloaded so sample data changed by one test does not carry into the next.
        HostNatives.load(new File("stubs/host-data.json"));
    }
}
