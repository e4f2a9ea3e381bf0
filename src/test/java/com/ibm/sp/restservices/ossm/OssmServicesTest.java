/*
 * Drives the agent, container and snapshot endpoints under /ossmAgents over HTTP and checks both
 * the JSON bodies and the status codes. Each test creates its own agents with POST /ossmAgents.
 * The IDs and counts it asserts hold only if each test starts with no agents registered: one test
 * expects the first ID to be 1 and another expects an empty list. json sends a request and parses
 * the body with one shared ObjectMapper. register posts a fixed agent for a given pool and returns
 * the ID the server assigned.
 */
package com.ibm.sp.restservices.ossm;

import static com.ibm.sp.restservices.TestServer.get;
import static com.ibm.sp.restservices.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.TestModeTest;

import org.junit.jupiter.api.Test;

class OssmServicesTest extends TestModeTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A body that is not JSON makes readTree throw and fails the test, so the error cases below
     * call send or get and look only at the status code.
     */
    private static JsonNode json(String method, String path, String body) throws Exception {
        return MAPPER.readTree(send(method, path, body).body());
    }

    /**
     * Posts an agent named agent on NODE1 for the given pool and returns the assigned agentID.
     * After one earlier registration in the same test it returns 2.
     */
    private static int register(int pool) throws Exception {
        return json("POST", "/ossmAgents", "{\"agentName\":\"agent\",\"nodeName\":\"NODE1\",\"targetPoolId\":" + pool + "}").get("agentID").asInt();
    }

    @Test
    void agentsRegisterHeartbeatAndUnregister() throws Exception {
        JsonNode agent = json("POST", "/ossmAgents", "{\"agentName\":\"a1\",\"nodeName\":\"NODE1\",\"targetPoolId\":2}");
        // The request names only the agent, node and pool, so poolAccess, poolEncrypt and
        // maxSessions come from the server's settings for pool 2 and its session limit.
        assertEquals(1, agent.get("agentID").asInt());
        assertEquals(1, agent.get("poolAccess").asInt());
        assertEquals(1, agent.get("poolEncrypt").asInt());
        assertEquals(10, agent.get("maxSessions").asInt());
        assertEquals(2, register(1));
        assertEquals(2, json("GET", "/ossmAgents", null).size());

        // Whitespace is stripped so that only the field names, values and their order are
        // compared, not the JSON formatting.
        assertEquals("{\"compressed\":1,\"encrypted\":0,\"access\":0}", get("/ossmAgents/1/heartbeat?poolId=1").body().replaceAll("\\s", ""));
        // An unknown pool answers 500, while an unknown agent on the next line answers 404.
        assertEquals(500, get("/ossmAgents/1/heartbeat?poolId=9").statusCode());
        assertEquals(404, get("/ossmAgents/9/heartbeat?poolId=1").statusCode());

        // The second delete of the same agent answers 404, and so does any later heartbeat for it.
        assertEquals(200, send("DELETE", "/ossmAgents/1", null).statusCode());
        assertEquals(404, send("DELETE", "/ossmAgents/1", null).statusCode());
        assertEquals(404, get("/ossmAgents/1/heartbeat?poolId=1").statusCode());
    }

    @Test
    void registrationFailsWithBadJsonOrAnUnknownPool() throws Exception {
        // Malformed JSON and a pool that does not exist both answer 500, and the count that
        // follows shows that neither left an agent registered.
        assertEquals(500, send("POST", "/ossmAgents", "{bad").statusCode());
        assertEquals(500, send("POST", "/ossmAgents", "{\"agentName\":\"a\",\"targetPoolId\":9}").statusCode());
        assertEquals(0, json("GET", "/ossmAgents", null).size());
    }

    @Test
    void containersAreHandedOutUpdatedAndReleased() throws Exception {
        int agent = register(1);
        int other = register(1);
        // Asks for containers of pool 1 and type 1 with at least 9500000 bytes free. Exactly one,
        // container 102, qualifies and is assigned to this agent.
        JsonNode handed = json("POST", "/ossmAgents/" + agent + "/containers?poolID=1&estSize=9500000&type=1", null);
        assertEquals(1, handed.size());
        assertEquals(102, handed.get(0).get("cntrID").asInt());
        // Once 102 is assigned it is not handed out again, so the second agent gets an empty list
        // rather than an error.
        assertEquals(0, json("POST", "/ossmAgents/" + other + "/containers?poolID=1&estSize=9500000&type=1", null).size());
        assertEquals(102, json("GET", "/ossmAgents/" + agent + "/containers", null).get(0).get("cntrID").asInt());

        String base = "/ossmAgents/" + agent + "/containers/102";
        // allocBytes of 1024 sets the free space to the container's maximum less the allocated
        // bytes: 10485760 - 1024 = 10484736, as read back below.
        assertEquals(200, send("POST", base + "?fileSize=2048&allocBytes=1024&largestFree=1000&state=1", null).statusCode());
        JsonNode read = json("GET", base + "/readInfo", null);
        assertEquals(2048, read.get("fileSize").asLong());
        assertEquals(10485760 - 1024, read.get("freeSpace").asLong());
        assertEquals(0, read.get("freeRanges").get(0).get("offset").asLong());
        // Reading an unknown container answers 500, while updating or releasing one answers 404.
        assertEquals(500, get("/ossmAgents/" + agent + "/containers/999/readInfo").statusCode());
        assertEquals(404, send("POST", "/ossmAgents/" + agent + "/containers/999?state=1", null).statusCode());

        // The other agent cannot release 102 because it is assigned to agent, so this answers 404
        // and leaves the assignment in place for the release below.
        assertEquals(404, send("POST", "/ossmAgents/" + other + "/containers/102/release", null).statusCode());
        assertEquals(404, send("POST", "/ossmAgents/" + agent + "/containers/999/release", null).statusCode());
        assertEquals(200, send("POST", base + "/release", null).statusCode());
        assertEquals(0, json("GET", "/ossmAgents/" + agent + "/containers", null).size());
    }

    @Test
    void snapshotsAreCreatedReadAndDeleted() throws Exception {
        int agent = register(1);
        String base = "/ossmAgents/" + agent + "/snapshots";
        // Snapshot IDs count up from 1 within the test. A parentID of 0 means no parent, and the
        // child names snapshot 1 as its parent.
        JsonNode first = json("POST", base, "{\"fsID\":5,\"parentID\":0,\"snapType\":1,\"snapDesc\":\"first\"}");
        assertEquals(1, first.get("snapID").asInt());
        JsonNode child = json("POST", base, "{\"fsID\":5,\"parentID\":1,\"snapType\":2,\"snapDesc\":\"child\"}");
        assertEquals(2, child.get("snapID").asInt());
        // The GET body must equal the POST body field for field, including the creation time the
        // server stamped.
        assertEquals(first, json("GET", base + "/1", null));

        // A parent that does not exist and an agent that is not registered both answer 404, while
        // a truncated body answers 500.
        assertEquals(404, send("POST", base, "{\"fsID\":5,\"parentID\":7,\"snapType\":1}").statusCode());
        assertEquals(404, send("POST", "/ossmAgents/99/snapshots", "{\"fsID\":5}").statusCode());
        assertEquals(500, send("POST", base, "{\"fsID\":").statusCode());

        assertEquals(200, send("DELETE", base + "/1", null).statusCode());
        assertEquals(404, send("DELETE", base + "/1", null).statusCode());
        // After the delete, reading the same snapshot answers 500, not 404.
        assertEquals(500, get(base + "/1").statusCode());
    }
}
