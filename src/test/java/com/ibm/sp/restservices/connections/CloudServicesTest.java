/*
 * Exercises the connection resources against the sample host data, which holds two connections:
 * S3CONN on SERVER1 and AZCONN on SERVER2. Reads check lookups by server and by name, that the
 * password is left out, and 404 for unknown names. Writes check the exact commands routed to the
 * host, in call order. The last test checks that bad bodies give 400 and that an unknown server
 * gives 422 with the host's result code.
 */
package com.ibm.sp.restservices.connections;

import static com.ibm.sp.restservices.TestServer.commands;
import static com.ibm.sp.restservices.TestServer.get;
import static com.ibm.sp.restservices.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.TestModeTest;

import hoststub.HostNatives;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

class CloudServicesTest extends TestModeTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void connectionsAreListedAndFoundWithoutTheirPassword() throws Exception {
        JsonNode all = MAPPER.readTree(get("/connections").body());
        // The sample data holds two connections across both servers.
        assertEquals(2, all.size());
        JsonNode azure = MAPPER.readTree(get("/connections/azconn").body());
        // cloudType comes back as a number, 3 for AZCONN, and the server name comes back in upper
        // case.
        assertEquals(3, azure.get("cloudType").asInt());
        assertEquals("SERVER2", azure.get("server").asText());
        // The password is left out of the JSON entirely, not sent as null.
        assertFalse(azure.has("password"));
        assertEquals(404, get("/connections/nosuch").statusCode());

        JsonNode onServer1 = MAPPER.readTree(get("/servers/server1/connections").body());
        // Only the connection defined on SERVER1 is listed, along with the device classes that use
        // it.
        assertEquals(1, onServer1.size());
        assertEquals("CLOUDDC", onServer1.get(0).get("deviceClasses").get(0).get("name").asText());
        // Server and connection names match regardless of case: "Server2" and "AZCONN" find
        // azconn.
        assertEquals(200, get("/servers/Server2/connections/AZCONN").statusCode());
        // A connection exists only under its own server, so azconn is not found under server1.
        assertEquals(404, get("/servers/server1/connections/azconn").statusCode());
    }

    @Test
    void defineUpdateAndDeleteSendTheirCommands() throws Exception {
        HttpResponse<String> defined = send("POST", "/servers/server1/connections",
                "{\"name\":\"newconn\",\"cloudType\":4,\"cloudURL\":\"https://s3.example.test\",\"identity\":\"id1\",\"password\":\"secret\"}");
        assertEquals(200, defined.statusCode());
        // The Location header is built from the uppercased server and connection names.
        assertEquals("http://localhost:8080/protect/servers/SERVER1/connections/NEWCONN", defined.headers().firstValue("Location").get());
        assertEquals(200, send("PUT", "/servers/server2/connections/azconn", "{\"description\":\"new desc\"}").statusCode());
        assertEquals(204, send("DELETE", "/servers/server1/connections/s3conn", null).statusCode());
        // cloudType 4 is sent as CLOUDTYPE=S3. Commands for SERVER2 carry a "SERVER2:" prefix
        // while those for SERVER1, the host's own server, carry none, and a description with a
        // space is quoted.
        assertEquals(List.of("DEFINE CONNECTION NEWCONN CLOUDTYPE=S3 CLOUDURL=https://s3.example.test IDENTITY=id1 PASSWORD=secret",
                "SERVER2:UPDATE CONNECTION AZCONN DESCRIPTION=\"new desc\"",
                "DELETE CONNECTION S3CONN"), commands());
    }

    @Test
    void badBodiesAnswer400AndUnknownServers422() throws Exception {
        // An unknown field such as region rejects the whole body with 400 before anything is sent.
        assertEquals(400, send("POST", "/servers/server1/connections", "{\"name\":\"c\",\"region\":\"x\"}").statusCode());
        // A truncated JSON body also answers 400.
        assertEquals(400, send("PUT", "/servers/server1/connections/c", "[").statusCode());
        // server3 is not in the host data, so the host's unknown-server code comes back as
        // resultCode in a 422 body.
        HttpResponse<String> unknown = send("DELETE", "/servers/server3/connections/azconn", null);
        assertEquals(422, unknown.statusCode());
        assertEquals(HostNatives.RC_UNKNOWN_SERVER, MAPPER.readTree(unknown.body()).get("resultCode").asInt());
        // A define on an unknown server fails the same way, with 422.
        assertEquals(422, send("POST", "/servers/server3/connections", "{\"name\":\"c\",\"cloudType\":1}").statusCode());
    }
}
