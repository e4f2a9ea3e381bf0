/*
 * Tests the deployment resources against the host data. The package list is read from the host,
 * and errorRC is -1 when the host has no trains. Create and cancel pass the host the parsed items,
 * sorted by server and then by name, tagged with the administrator. Unparsable JSON answers result
 * 2 without calling the host. The mock endpoint must return the shipped JSON file unchanged, even
 * when the file is large.
 */
package com.ibm.sp.restservices.deployments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.TestModeTest;
import com.ibm.sp.restservices.TestServer;

import hoststub.HostNatives;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeployServicesTest extends TestModeTest {
    @Test
    void trainsComeFromTheHostAndRcMinusOneWhenItHasNone(@TempDir Path dir) throws Exception {
        String trains = TestServer.get("/deployments/clients/packages").body();
        // The sample data yields at least a train with version 8.1 and errorRC 0.
        assertTrue(trains.contains("\"trainVersion\":\"8.1\""), trains);
        assertTrue(trains.contains("\"errorRC\":0"), trains);

        Path empty = dir.resolve("empty.json");
        // Host data naming only the server has no trains at all.
        Files.writeString(empty, "{\"serverName\":\"SERVER1\"}");
        HostNatives.load(empty.toFile());
        // With no trains, the list is empty and errorRC is -1.
        assertEquals("{\"deploymentTrains\":[],\"errorRC\":-1}", TestServer.get("/deployments/clients/packages").body());
    }

    @Test
    void createAndCancelHandTheHostSortedItemsWithTheAdmin() throws Exception {
        // Items arrive out of order, and the last one carries a field that the item type does not
        // declare.
        String create = "{\"startDate\":\"2026-12-20\",\"startTime\":\"10:00:00\",\"deployType\":1,\"items\":["
                + "{\"name\":\"NODEB\",\"server\":\"SRV2\",\"target\":\"8.1.2.0\"},"
                + "{\"name\":\"NODEA\",\"server\":\"SRV2\",\"target\":\"8.1.3\"},"
                + "{\"name\":\"NODEZ\",\"server\":\"SRV1\",\"target\":\"8.1.2.0\",\"unknownField\":1}]}";
        // unknownField does not fail the request, so result is still 0.
        assertEquals("{\"result\":0}", TestServer.send("POST", "/deployments", create).body());
        String deploy = HostNatives.RECEIVED.get(0);
        // Items reach the host sorted by server and then by name, so NODEZ on SRV1 comes before
        // NODEA and NODEB on SRV2, and the admin name is sent uppercased.
        assertTrue(deploy.matches("DEPLOY .*NODEZ, server=SRV1.*NODEA, server=SRV2.*NODEB, server=SRV2.*admin=ADMIN\\]"), deploy);
        // The three-part target 8.1.3 is split into V, R and M, with the missing fix level set to
        // 0; fields absent from the JSON stay null.
        assertTrue(deploy.contains("name=NODEA, server=SRV2, domain=null, type=null, arch=null, platform=null, target=8.1.3, versionV=8, versionR=1, versionM=3, versionF=0"), deploy);

        // The cancel items are also out of order: NODEA on SRV1 must come before NODEB on SRV2.
        String cancel = "{\"items\":[{\"name\":\"NODEB\",\"server\":\"SRV2\"},{\"name\":\"NODEA\",\"server\":\"SRV1\"}]}";
        assertEquals("{\"result\":0}", TestServer.send("DELETE", "/deployments", cancel).body());
        String cancelled = HostNatives.RECEIVED.get(1);
        assertTrue(cancelled.matches("CANCEL .*NODEA, server=SRV1.*NODEB, server=SRV2.*admin=ADMIN\\]"), cancelled);
    }

    @Test
    void unparsableJsonGivesResultTwoAndReachesNoHost() throws Exception {
        // Both a truncated array and text that is not JSON give result 2.
        assertEquals("{\"result\":2}", TestServer.send("POST", "/deployments", "{\"items\":[").body());
        assertEquals("{\"result\":2}", TestServer.send("DELETE", "/deployments", "not json").body());
        // No message of any kind reached the host for either request.
        assertTrue(HostNatives.RECEIVED.isEmpty());
    }

    @Test
    void mockTrainsServeTheShippedFile() throws Exception {
        var response = TestServer.get("/deployments/clients/packages/mock");
        assertEquals(200, response.statusCode());
        ObjectMapper mapper = new ObjectMapper();
        assertEquals(mapper.readTree(new File("mockjson/clientTrains.json")), mapper.readTree(response.body()));

        // A file of many lines, too large for the server to measure the body itself, is still sent whole.
        Path mock = Path.of("mockjson/clientTrains.json");
        byte[] shipped = Files.readAllBytes(mock);
        try {
            // 500 repeated entries plus the final empty object make 501 trains.
            Files.writeString(mock, "{\"deploymentTrains\": [\n" + "  {\"trainVersion\": \"8.1\"},\n".repeat(500) + "  {}\n]}\n");
            var large = TestServer.get("/deployments/clients/packages/mock");
            // Counting all 501 entries proves the body was not cut short.
            assertEquals(501, mapper.readTree(large.body()).get("deploymentTrains").size());
        } finally {
            Files.write(mock, shipped);
        }
    }
}
