/*
 * Exercises the storage rule and subrule endpoints. Reads are checked against the rules and
 * subrules the server holds. Writes are checked by the exact administrative command lines returned
 * by commands(), compared as ordered lists. Names in paths are matched regardless of case and come
 * back upper-cased in commands, Location headers and results. A command for another server is
 * prefixed with that server's name and a colon, and a server that cannot be reached answers 422
 * with HostNatives.RC_UNKNOWN_SERVER. The testPattern endpoint is checked for which existing
 * pattern it reports as overlapping.
 */
package com.ibm.sp.restservices.tiering;

import static com.ibm.sp.restservices.TestServer.commands;
import static com.ibm.sp.restservices.TestServer.get;
import static com.ibm.sp.restservices.TestServer.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.TestModeTest;

import hoststub.HostNatives;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

class TieringServicesTest extends TestModeTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Parses the body of a response already received; used only where the status is expected to
     * carry JSON.
     */
    private static JsonNode json(HttpResponse<String> response) throws Exception {
        return MAPPER.readTree(response.body());
    }

    @Test
    void storageRulesAreListedFilteredAndFound() throws Exception {
        // Three rules exist in all, and only one of them, REPLRULE, has action type 12.
        assertEquals(3, json(get("/storageRules")).size());
        JsonNode replicate = json(get("/storageRules?ruleActionType=12"));
        assertEquals(1, replicate.size());
        assertEquals("REPLRULE", replicate.get(0).get("name").asText());
        // The lookup ignores case, so tierrule2 finds TIERRULE2, and a single rule still comes
        // back as a one-element array.
        assertEquals("TIERRULE2", json(get("/storageRules/tierrule2")).get(0).get("name").asText());
        assertEquals(404, get("/storageRules/nosuch").statusCode());

        // Rules listed under a server are only that server's; server1 has two.
        assertEquals(2, json(get("/servers/server1/storageRules")).size());
        assertEquals("SERVER2", json(get("/servers/Server2/storageRules/TierRule2")).get("server").asText());
        // TIERRULE2 belongs to SERVER2, so asking for it under server1 answers 404 even though the
        // name exists.
        assertEquals(404, get("/servers/server1/storageRules/tierrule2").statusCode());
        JsonNode pools = json(get("/servers/server2/storageRules/tierrule2/sourceStoragePools"));
        assertEquals("POOLB", pools.get(1).get("name").asText());
        assertEquals(404, get("/servers/server2/storageRules/nosuch/sourceStoragePools").statusCode());
    }

    @Test
    void subRulesAreListedAndOneIsMergedIntoItsRule() throws Exception {
        assertEquals(2, json(get("/servers/server1/storageRules/tierrule/subRules")).size());
        assertEquals(1, json(get("/servers/server1/storageRules/tierrule/subRules?ruleActionType=7")).size());

        // A single subrule comes back as its parent rule with the subrule's settings laid over it:
        // its target pool, a tier delay of 5, and its own name in subruleNames.
        JsonNode merged = json(get("/servers/server1/storageRules/tierrule/subRules/fasttier"));
        assertEquals("FASTPOOL", merged.get("targetStoragePool").get("name").asText());
        assertEquals(5, merged.get("tierDelay").asInt());
        assertEquals("fasttier", merged.get("subruleNames").get(0).get("name").asText());
        // A subrule without a target pool keeps the rule's.
        JsonNode kept = json(get("/servers/server1/storageRules/tierrule/subRules/keepnode1"));
        assertEquals("CLOUDPOOL", kept.get("targetStoragePool").get("name").asText());
        assertEquals(404, get("/servers/server1/storageRules/tierrule/subRules/nosuch").statusCode());
    }

    @Test
    void defineSendsTheSuppliedFieldsAndUnknownFieldsAreRejected() throws Exception {
        // Each field maps onto one command keyword: ruleActionType 1 becomes ACTIONTYPE=TIERBYAGE,
        // duration 0 becomes DURATION=NOLIMIT, active false becomes ACTIVE=NO, and the source
        // pools are joined with commas. The target pool follows the rule name without a keyword.
        HttpResponse<String> defined = send("POST", "/servers/server1/storageRules",
                "{\"name\":\"newrule\",\"ruleActionType\":1,\"sourceStoragePools\":[\"POOL1\",\"POOL3\"],"
                        + "\"targetStoragePool\":\"POOL2\",\"startTime\":\"03:30:00\",\"duration\":0,\"active\":false}");
        assertEquals(200, defined.statusCode());
        // The Location header carries the upper-cased server and rule names.
        assertEquals("http://localhost:8080/protect/servers/SERVER1/storageRules/NEWRULE", defined.headers().firstValue("Location").get());
        assertEquals(0, json(defined).get("resultCode").asInt());
        assertEquals(List.of("DEFINE STGRULE NEWRULE POOL2 SRCPOOL=POOL1,POOL3 ACTIONTYPE=TIERBYAGE DURATION=NOLIMIT STARTTIME=03:30:00 ACTIVE=NO"), commands());

        // An unknown field and a truncated body are both rejected with 400 before any command goes
        // out, so the count stays at the single DEFINE.
        assertEquals(400, send("POST", "/servers/server1/storageRules", "{\"name\":\"r\",\"bogus\":1}").statusCode());
        assertEquals(400, send("POST", "/servers/server1/storageRules", "{\"name\":").statusCode());
        assertEquals(1, commands().size());
    }

    @Test
    void updateDeleteAndStartAreRoutedToOtherServers() throws Exception {
        // Only the SERVER2 command carries a prefix and the server1 commands carry none, so
        // server1 is the host's own server. The description is sent quoted, and wait true becomes
        // WAIT=YES.
        assertEquals(200, send("PUT", "/servers/server2/storageRules/tierrule2", "{\"maxProcess\":4,\"description\":\"changed\"}").statusCode());
        // A rule delete answers 204, while the update and start answer 200.
        assertEquals(204, send("DELETE", "/servers/server1/storageRules/tierrule", null).statusCode());
        assertEquals(200, send("POST", "/servers/server1/startStorageRule", "{\"name\":\"tierrule\",\"wait\":true}").statusCode());
        assertEquals(List.of("SERVER2:UPDATE STGRULE TIERRULE2 MAXPROCESS=4 DESCRIPTION=\"changed\"",
                "DELETE STGRULE TIERRULE",
                "START STGRULE TIERRULE WAIT=YES"), commands());
    }

    @Test
    void aCommandForAnUnknownServerAnswers422WithTheResult() throws Exception {
        // NOWHERE is neither the host's server nor one it can route to. The 422 body carries the
        // unknown-server result code and, as originator, the upper-cased target name.
        HttpResponse<String> define = send("POST", "/servers/nowhere/storageRules", "{\"name\":\"r1\",\"ruleActionType\":1}");
        assertEquals(422, define.statusCode());
        assertEquals(HostNatives.RC_UNKNOWN_SERVER, json(define).get("resultCode").asInt());
        assertEquals("NOWHERE", json(define).get("originator").asText());
        // Deletes and subrule updates addressed to that server fail the same way.
        assertEquals(422, send("DELETE", "/servers/nowhere/storageRules/r1", null).statusCode());
        assertEquals(422, send("DELETE", "/servers/nowhere/storageRules/r1/subRules/s1", null).statusCode());
        assertEquals(422, send("PUT", "/servers/nowhere/storageRules/r1/subRules/s1", "{\"tierDelay\":1}").statusCode());
    }

    @Test
    void subRuleMembersBeyondTheFirstCommandGoOutInUpdates() throws Exception {
        // The DEFINE carries only the subrule's own settings, and the members follow in UPDATE
        // commands that repeat those settings. Members with only a node share one ADDNODE list. A
        // member with an fsid gets its own update with NAMETYPE=FSID. A member with a filespace
        // name gets its own update with the name quoted.
        HttpResponse<String> defined = send("POST", "/servers/server1/storageRules/tierrule/subRules",
                "{\"subRuleName\":\"newsub\",\"ruleActionType\":1,\"targetStoragePool\":\"POOL2\",\"addMembers\":["
                        + "{\"node\":\"NODEA\"},{\"node\":\"NODEB\"},{\"node\":\"NODEC\",\"fsid\":\"3\"},{\"node\":\"NODEC\",\"filespace\":\"/home\"}]}");
        // Unlike the rule define, which answers 200 with a JSON result, the subrule define answers
        // 204 with only a Location header.
        assertEquals(204, defined.statusCode());
        assertEquals("http://localhost:8080/protect/servers/SERVER1/storageRules/TIERRULE/subRules/NEWSUB", defined.headers().firstValue("Location").get());
        String sent = " NEWSUB ACTIONTYPE=TIERBYAGE TARGETSTGPOOL=POOL2";
        assertEquals(List.of("DEFINE SUBRULE TIERRULE" + sent,
                "UPDATE SUBRULE TIERRULE" + sent + " ADDNODE=NODEA,NODEB",
                "UPDATE SUBRULE TIERRULE" + sent + " NAMETYPE=FSID ADDNODE=NODEC ADDFILESPACE=3",
                "UPDATE SUBRULE TIERRULE" + sent + " ADDNODE=NODEC ADDFILESPACE=\"/home\""), commands());

        // Empties the host's record so that the next comparison sees only the commands of this
        // update.
        HostNatives.RECEIVED.clear();
        assertEquals(204, send("PUT", "/servers/server2/storageRules/tierrule2/subRules/sub2",
                "{\"tierDelay\":9,\"removeMembers\":[{\"node\":\"NODEA\"}],\"addMembers\":[{\"node\":\"NODEX\"}]}").statusCode());
        // The removal goes out before the addition, each in its own UPDATE that repeats
        // TIERDELAY=9.
        assertEquals(List.of("SERVER2:UPDATE SUBRULE TIERRULE2 SUB2 TIERDELAY=9 REMNODE=NODEA",
                "SERVER2:UPDATE SUBRULE TIERRULE2 SUB2 TIERDELAY=9 ADDNODE=NODEX"), commands());
    }

    @Test
    void replicationSubRuleSendsMembersWithoutNodeInEveryList() throws Exception {
        // In a replication subrule, members go out as filespaces and no node name is sent, not
        // even N1. The DEFINE takes fsid 8, the member with fsid 7 gets its own FSID update, and
        // the two names are joined into one quoted ADDFILESPACE.
        assertEquals(204, send("POST", "/servers/server1/storageRules/replrule/subRules",
                "{\"subRuleName\":\"replsub\",\"ruleActionType\":12,\"addMembers\":[{\"filespace\":\"/a\"},{\"filespace\":\"/b\"},{\"fsid\":\"7\"},{\"node\":\"N1\",\"fsid\":\"8\"}]}").statusCode());
        assertEquals(List.of("DEFINE SUBRULE REPLRULE REPLSUB ACTIONTYPE=REPLICATE NAMETYPE=FSID FILESPACE=8",
                "UPDATE SUBRULE REPLRULE REPLSUB NAMETYPE=FSID ADDFILESPACE=7",
                "UPDATE SUBRULE REPLRULE REPLSUB ADDFILESPACE=\"/a,/b\""), commands());
        assertEquals(204, send("DELETE", "/servers/server1/storageRules/replrule/subRules/replsub", null).statusCode());
        // The delete is the fourth command received, after the DEFINE and its two updates.
        assertEquals("DELETE SUBRULE REPLRULE REPLSUB", commands().get(3));

        // An update that adds the wildcard filespace without a node sends it as FILESPACE.
        assertEquals(204, send("PUT", "/servers/server1/storageRules/replrule/subRules/replsub",
                "{\"ruleActionType\":12,\"addMembers\":[{\"filespace\":\"*\"}]}").statusCode());
        assertEquals("UPDATE SUBRULE REPLRULE REPLSUB FILESPACE=\"*\"", commands().get(4));
    }

    @Test
    void testPatternReportsTheFirstOverlap() throws Exception {
        String path = "/servers/server1/storageRules/testPattern";
        HttpResponse<String> overlap = send("POST", path, "{\"newPattern\":\"/home/*\",\"existingPatterns\":[\"/var/*\",\"/home/user?\",\"/home/x\"]}");
        assertEquals(422, overlap.statusCode());
        assertEquals("{\"overlapPattern\":\"/home/user?\"}", overlap.body());
        // Overlap is checked both ways: /data/a1 has no wildcard, but the existing /data/a?
        // matches it.
        assertEquals(422, send("POST", path, "{\"newPattern\":\"/data/a1\",\"existingPatterns\":[\"/data/a?\"]}").statusCode());
        // /ho is only a prefix of /home, and the match must cover the whole string either way, so
        // there is no overlap and the answer is 204.
        assertEquals(204, send("POST", path, "{\"newPattern\":\"/home/*\",\"existingPatterns\":[\"/var/*\",\"/ho\"]}").statusCode());
        assertEquals(204, send("POST", path, "{\"newPattern\":\"/home/*\",\"existingPatterns\":[]}").statusCode());
        // A body without newPattern is rejected with 400.
        assertEquals(400, send("POST", path, "{\"existingPatterns\":[\"/var/*\"]}").statusCode());
    }
}
