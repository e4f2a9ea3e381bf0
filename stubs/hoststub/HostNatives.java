/*
 * Stand-in for the storage server that embeds the REST layer and binds the native methods of
 * com.ibm.sp.restservices.natives over JNI. It is not the server: it keeps its data in memory,
 * seeded from a JSON data file (see stubs/host-data.json), answers each native the way the
 * callers expect, and records what it receives in RECEIVED. bind() puts these static methods,
 * one for each native that the code calls and with the same name and parameters, in place of the
 * natives with Byte Buddy; it must run before the natives classes load.
 */
package hoststub;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.sp.restservices.connections.resources.Connection;
import com.ibm.sp.restservices.deployments.catalog.DeployCatalogProperties;
import com.ibm.sp.restservices.deployments.catalog.DeployPackage;
import com.ibm.sp.restservices.deployments.sched.CancelItems;
import com.ibm.sp.restservices.deployments.sched.DeployItems;
import com.ibm.sp.restservices.deployments.trains.DeployTrains;
import com.ibm.sp.restservices.ossm.resources.AgentInfo;
import com.ibm.sp.restservices.ossm.resources.ContainerInfo;
import com.ibm.sp.restservices.ossm.resources.ContainerRange;
import com.ibm.sp.restservices.ossm.resources.SessionSettings;
import com.ibm.sp.restservices.ossm.resources.SnapshotInfo;
import com.ibm.sp.restservices.ossm.resources.StgpoolState;
import com.ibm.sp.restservices.tiering.APIResult;
import com.ibm.sp.restservices.tiering.resources.StorageRule;
import com.ibm.sp.restservices.tiering.resources.SubRule;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.matcher.ElementMatchers;

public final class HostNatives {

    /** Return codes the endpoints know: an unknown object, and a container of another agent. */
    public static final int RC_NOT_FOUND = 1114;
    public static final int RC_NOT_ASSIGNED = 1116;
    public static final int RC_NO_SNAPSHOT = 1061;
    /** Result code of a command routed to a server the host does not know. */
    public static final int RC_UNKNOWN_SERVER = 4;

    /**
     * What the host received, one line each: commands, deploy schedules, catalog calls and
     * activity log messages. Each line is also written to standard output.
     */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .setDateFormat(new SimpleDateFormat("HH:mm:ss"));

    private static JsonNode data;
    private static final Map<Integer, AgentInfo> agents = new TreeMap<>();
    private static final Map<Integer, ContainerInfo> containers = new TreeMap<>();
    private static final Map<Integer, Integer> containerAgent = new HashMap<>();
    private static final Map<Integer, SnapshotInfo> snapshots = new TreeMap<>();
    private static final Map<Integer, Integer> snapshotAgent = new HashMap<>();
    private static int lastSnapshotID;
    private static boolean bound;

    private HostNatives() {}

    /** Binds these methods over the natives of the same name; later calls do nothing. */
    public static synchronized void bind() {
        if (bound) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Method method : HostNatives.class.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
                names.add(method.getName());
            }
        }
        new AgentBuilder.Default()
                .with(AgentBuilder.TypeStrategy.Default.REDEFINE)
                .type(ElementMatchers.nameStartsWith("com.ibm.sp.restservices.natives."))
                .transform((builder, type, loader, module, domain) -> {
                    DynamicType.Builder<?> result = builder;
                    for (String name : names) {
                        result = result.method(ElementMatchers.isNative().and(ElementMatchers.named(name)))
                                .intercept(MethodDelegation.withDefaultConfiguration()
                                        .filter(ElementMatchers.named(name)).to(HostNatives.class));
                    }
                    return result;
                })
                .installOn(ByteBuddyAgent.install());
        bound = true;
    }

    /** Replaces the host's state with the data file's. */
    public static synchronized void load(File dataFile) throws IOException {
        data = MAPPER.readTree(dataFile);
        RECEIVED.clear();
        agents.clear();
        containers.clear();
        containerAgent.clear();
        snapshots.clear();
        snapshotAgent.clear();
        lastSnapshotID = 0;
        for (JsonNode c : data.path("containers")) {
            List<ContainerRange> ranges = new ArrayList<>();
            for (JsonNode r : c.path("freeRanges")) {
                ranges.add(new ContainerRange(r.path("offset").asLong(), r.path("length").asLong()));
            }
            containers.put(c.path("id").asInt(), new ContainerInfo(c.path("pool").asInt(), c.path("id").asInt(),
                    c.path("type").asInt(), c.path("path").asText(), c.path("fileSize").asLong(),
                    c.path("maxSize").asLong(), c.path("freeSpace").asLong(), c.path("blockSize").asInt(),
                    c.path("state").asInt(), ranges));
        }
    }

    private static void record(String line) {
        System.out.println(line);
        RECEIVED.add(line);
    }

    // ---- tiering and cloud (SCNatives, CloudNatives) ----

    public static String tieringNativeGetServerName() {
        return data.path("serverName").asText();
    }

    public static List<StorageRule> tieringNativeGetStorageRules() {
        List<StorageRule> rules = new ArrayList<>();
        for (JsonNode node : data.path("storageRules")) {
            rules.add(MAPPER.convertValue(node, StorageRule.class));
        }
        return rules;
    }

    public static List<SubRule> tieringNativeGetSubRules() {
        List<SubRule> subRules = new ArrayList<>();
        for (JsonNode node : data.path("subRules")) {
            ObjectNode fields = node.deepCopy();
            JsonNode pools = fields.remove("sourceStoragePools");
            SubRule subRule = MAPPER.convertValue(fields, SubRule.class);
            if (pools != null) {
                for (JsonNode pool : pools) {
                    subRule.addSourceStoragePool(pool.asText(), 0, 0, 0);
                }
            }
            subRules.add(subRule);
        }
        return subRules;
    }

    public static List<Connection> cloudNativeGetConnections() {
        List<Connection> connections = new ArrayList<>();
        for (JsonNode node : data.path("connections")) {
            connections.add(MAPPER.convertValue(node, Connection.class));
        }
        return connections;
    }

    public static APIResult tieringNativeRouteCommand(String admin, int type, String command) {
        return route(admin, type, command);
    }

    public static APIResult cloudNativeRouteCommand(String admin, int type, String command) {
        return route(admin, type, command);
    }

    /**
     * Records the command and answers for it. A command routed with a "SERVER:" prefix goes to
     * that server, which must be this one or one the host can route to.
     */
    private static APIResult route(String admin, int type, String command) {
        record("COMMAND " + admin + " " + type + " " + command);
        String server = tieringNativeGetServerName();
        int colon = command.indexOf(':');
        if (colon > 0 && !command.substring(0, colon).contains(" ")) {
            server = command.substring(0, colon);
        }
        APIResult result = new APIResult();
        result.setOriginator(server);
        if (!isKnownServer(server)) {
            result.setResultCode(RC_UNKNOWN_SERVER);
            result.addResultMessage("Server " + server + " is not defined to " + tieringNativeGetServerName() + ".");
            return result;
        }
        result.setResultCode(0);
        result.addResultMessage("Command issued: " + command);
        return result;
    }

    private static boolean isKnownServer(String server) {
        if (server.equalsIgnoreCase(tieringNativeGetServerName())) {
            return true;
        }
        for (JsonNode known : data.path("otherServers")) {
            if (server.equalsIgnoreCase(known.asText())) {
                return true;
            }
        }
        return false;
    }

    /** True when either pattern matches the other: '*' any run of characters, '?' one. */
    public static boolean tieringNativeTwoWayMatch(String actual, String template) {
        return globMatches(template, actual) || globMatches(actual, template);
    }

    private static boolean globMatches(String glob, String text) {
        StringBuilder regex = new StringBuilder();
        for (String part : glob.split("(?=[*?])|(?<=[*?])")) {
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        }
        return text.matches(regex.toString());
    }

    // ---- deployments and sign-in (SPNatives) ----

    public static DeployTrains cdNativeGetDeployTrains() {
        JsonNode trains = data.path("deployTrains");
        return trains.isObject() ? MAPPER.convertValue(trains, DeployTrains.class) : null;
    }

    public static int cdNativeCreateDeploySched(DeployItems items) {
        record("DEPLOY " + items);
        return 0;
    }

    public static int cdNativeCancelDeploySched(CancelItems items) {
        record("CANCEL " + items);
        return 0;
    }

    /** True when the administrator holds the authority; a SystemAdmin holds all. */
    public static boolean cdNativeAuthorizeAdmin(String user, String authority) {
        for (JsonNode held : admin(user)) {
            if (held.asText().equals(authority) || held.asText().equals("SystemAdmin")) {
                return true;
            }
        }
        return false;
    }

    /** Signs in an administrator the data file knows who presented a certificate. */
    public static boolean restVerifyAdminCredentials(String user, byte[] certificate, String session) {
        return certificate != null && certificate.length > 0 && !admin(user).isMissingNode();
    }

    private static JsonNode admin(String user) {
        JsonNode admins = data.path("admins");
        for (String name : (Iterable<String>) admins::fieldNames) {
            if (name.equalsIgnoreCase(user)) {
                return admins.get(name);
            }
        }
        return admins.path(user);
    }

    // ---- catalog processing (SPNatives) ----

    public static String cdNativeCdGetDeployReposDir() {
        return data.path("catalog").path("repositoryDir").asText(null);
    }

    public static DeployCatalogProperties cdNativeGetDeployCatalogProperties() {
        JsonNode catalog = data.path("catalog");
        DeployCatalogProperties properties = new DeployCatalogProperties();
        properties.setCatalogURLLocation(catalog.path("catalogURL").asText(null));
        properties.setUseLocalCatalogFile(catalog.path("useLocalCatalogFile").asBoolean());
        properties.setOperationSuccessful(catalog.path("operationSuccessful").asBoolean());
        return properties;
    }

    public static String cdNativeGetServerInstancePath() {
        return System.getProperty("user.dir") + File.separator;
    }

    /** True when the package can be downloaded and its file is not yet in the repository. */
    public static boolean cdNativeCdProcessClientPackage(DeployPackage pkg) {
        record("PACKAGE " + pkg.getFileName() + " " + pkg.getVersion());
        String reposDir = cdNativeCdGetDeployReposDir();
        return pkg.getFileURL() != null && !pkg.getFileURL().isEmpty()
                && (reposDir == null || !new File(reposDir, pkg.getFileName()).exists());
    }

    public static void cdNativeChangeDeployPkgStatus(String fileName, int status) {
        record("PACKAGE_STATUS " + fileName + " " + status);
    }

    public static void cdNativeSetCatalogRefreshState(boolean state) {
        record("CATALOG_REFRESHED " + state);
    }

    public static int cdNativeNotifyDownloadComplete() {
        record("DOWNLOAD_COMPLETE");
        return 0;
    }

    /** The host's activity log output is standard output here. */
    public static void cdNativeLogActlogMessageForError(int msgID, String[] tokens, int errorCode) {
        record("ACTLOG " + msgID + " " + Arrays.toString(tokens) + " " + errorCode);
    }

    // ---- agents, containers and snapshots (PANatives) ----

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeRegisterAgent(AgentInfo agent) {
        if (agent.getAgentID() == 0) {
            int id = 1;
            while (agents.containsKey(id)) {
                id++;
            }
            agent.setAgentID(id);
        }
        agents.put(agent.getAgentID(), agent);
        return rc(0);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeGetRegisteredAgents(List<AgentInfo> list) {
        list.addAll(agents.values());
        return rc(0);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeIsAgentRegistered(int agentID) {
        return rc(agents.containsKey(agentID) ? 0 : RC_NOT_FOUND);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeUnregisterAgent(int agentID) {
        return rc(agents.remove(agentID) != null ? 0 : RC_NOT_FOUND);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeGetStgpoolState(int poolId, StgpoolState state) {
        for (JsonNode pool : data.path("storagePools")) {
            if (pool.path("id").asInt() == poolId) {
                state.SetAccessState(pool.path("access").asInt());
                state.SetCompressionState(pool.path("compressed").asInt());
                state.SetEncryptionState(pool.path("encrypted").asInt());
                return rc(0);
            }
        }
        return rc(RC_NOT_FOUND);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeGetSessionSettings(SessionSettings settings) {
        settings.setMaxSessions(data.path("maxSessions").asInt());
        return rc(0);
    }

    /** Hands the agent the unassigned containers of the pool and type with estSize free. */
    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeGetContainers(int agentID, int poolID, long estSize, int type, List<ContainerInfo> list) {
        if (!agents.containsKey(agentID)) {
            return rc(RC_NOT_FOUND);
        }
        for (ContainerInfo c : containers.values()) {
            if (!containerAgent.containsKey(c.getCntrID()) && c.getPoolID() == poolID && c.getCntrType() == type
                    && c.getFreeSpace() >= estSize) {
                containerAgent.put(c.getCntrID(), agentID);
                list.add(c);
            }
        }
        return rc(0);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeGetAssignedContainers(int agentID, List<ContainerInfo> list) {
        if (!agents.containsKey(agentID)) {
            return rc(RC_NOT_FOUND);
        }
        for (ContainerInfo c : containers.values()) {
            if (Integer.valueOf(agentID).equals(containerAgent.get(c.getCntrID()))) {
                list.add(c);
            }
        }
        return rc(0);
    }

    /** Updates a container assigned to the agent; the free space is what is not allocated. */
    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeUpdateContainer(int agentID, int cntrID, long fileSize, long allocatedBytes, long largestFreeChunk, int state) {
        ContainerInfo c = containers.get(cntrID);
        if (!agents.containsKey(agentID) || c == null) {
            return rc(RC_NOT_FOUND);
        }
        if (!Integer.valueOf(agentID).equals(containerAgent.get(cntrID))) {
            return rc(RC_NOT_ASSIGNED);
        }
        c.setFileSize(fileSize);
        c.setFreeSpace(c.getMaxSize() - allocatedBytes);
        c.setCntrState(state);
        return rc(0);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeReleaseContainer(int agentID, int cntrID) {
        if (!containers.containsKey(cntrID)) {
            return rc(RC_NOT_FOUND);
        }
        if (!Integer.valueOf(agentID).equals(containerAgent.get(cntrID))) {
            return rc(RC_NOT_ASSIGNED);
        }
        containerAgent.remove(cntrID);
        return rc(0);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeGetContainerInfoForRead(int cntrId, ContainerInfo info) {
        ContainerInfo c = containers.get(cntrId);
        if (c == null) {
            return rc(RC_NOT_FOUND);
        }
        info.setContainerInfoForRead(c.getPoolID(), c.getCntrID(), c.getCntrType(), c.getPath(), c.getFileSize(),
                c.getMaxSize(), c.getFreeSpace(), c.getBlockSize(), c.getCntrState(), c.getFreeRanges());
        return rc(0);
    }

    /** Parameters as OssmSnapshotService passes them: fsID, parentID, snapType, description. */
    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeCreateSnapshot(int agentID, int fsID, int parentID, int snapType, String description, SnapshotInfo target) {
        if (!agents.containsKey(agentID)) {
            return rc(RC_NOT_FOUND);
        }
        if (parentID != 0 && !Integer.valueOf(agentID).equals(snapshotAgent.get(parentID))) {
            return rc(RC_NO_SNAPSHOT);
        }
        int snapID = ++lastSnapshotID;
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        target.setSnapshotInfo(target.getNodeID(), fsID, snapID, parentID, snapType, description, created, 0);
        SnapshotInfo stored = new SnapshotInfo();
        stored.setSnapshotInfo(target.getNodeID(), fsID, snapID, parentID, snapType, description, created, 0);
        snapshots.put(snapID, stored);
        snapshotAgent.put(snapID, agentID);
        return rc(0);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeGetSnapshotInfo(int agentID, int snapID, SnapshotInfo target) {
        SnapshotInfo s = snapshots.get(snapID);
        if (s == null || !Integer.valueOf(agentID).equals(snapshotAgent.get(snapID))) {
            return rc(RC_NO_SNAPSHOT);
        }
        target.setSnapshotInfo(s.getNodeID(), s.getFsID(), s.getSnapID(), s.getParentID(), s.getSnapType(),
                s.getSnapDesc(), s.getCreateDate(), s.getSize());
        return rc(0);
    }

    public static synchronized com.ibm.sp.restservices.ossm.APIResult paNativeDeleteSnapshot(int agentID, int snapID) {
        if (!snapshots.containsKey(snapID) || !Integer.valueOf(agentID).equals(snapshotAgent.get(snapID))) {
            return rc(RC_NO_SNAPSHOT);
        }
        snapshots.remove(snapID);
        snapshotAgent.remove(snapID);
        return rc(0);
    }

    private static com.ibm.sp.restservices.ossm.APIResult rc(int value) {
        return new com.ibm.sp.restservices.ossm.APIResult(value);
    }
}
