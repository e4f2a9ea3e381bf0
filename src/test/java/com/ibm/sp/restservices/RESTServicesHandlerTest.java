/*
 * Starts a test-mode server over plain HTTP and checks that two unauthenticated-looking GET
 * resources answer 200, with the request carrying TestServer's TEST-RUN-AS header.
 */
package com.ibm.sp.restservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class RESTServicesHandlerTest {

    @Test
    void testModeServesTheDemoAndHelloResources() throws Exception {
        TestServer server = TestServer.start();
        try {
            HttpResponse<String> hello = TestServer.get("/demo/helloworld");
            assertEquals(200, hello.statusCode());
            assertTrue(hello.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
            // The exact string also fixes the JSON field name and its order, not just the greeting
            // text.
            assertEquals("{\"greeting\":\"Hello World!\"}", hello.body());

            HttpResponse<String> deployments = TestServer.get("/deployments/hello");
            assertEquals(200, deployments.statusCode());
            // The body is passed as the assertion message so that a failure shows what the service
            // actually returned.
            assertTrue(deployments.body().contains("Deployment Service RestAPI is up"), deployments.body());
        } finally {
            server.stop();
        }
    }
}
