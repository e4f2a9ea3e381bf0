package com.ibm.sp.restservices.deployments;

import com.ibm.sp.restservices.RestConstants;
import com.ibm.sp.restservices.RestUtilities;
import com.ibm.sp.restservices.deployments.catalog.CatalogFileProcessor;
import com.ibm.sp.restservices.deployments.catalog.DeployCatalogProperties;
import com.ibm.sp.restservices.deployments.sched.CancelItems;
import com.ibm.sp.restservices.deployments.sched.DeployItems;
import com.ibm.sp.restservices.deployments.trains.DeployTrains;
import com.ibm.sp.restservices.natives.SPNatives;
import com.tivoli.dsm.cloud.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * REST entry points for deployments: mock data, catalog processing, train listing, and scheduling
 * or cancelling deploy jobs.
 */
@Path("/deployments")
public class DeployServices {

  /**
   * Relative paths resolve against the process working directory, not the web application root.
   */
  public static final String MOCK_JSON_DIR_PATH = "mockjson/";
  public static final String DEPLOY_CONFIG_DIR_PATH = "deployconfig";
  public static final String CATALOG_FILE_NAME = "catalog.json";
  private final static String DEPLOY_LATEST_PKG_VERSIONS_FILE_NAME = "clientTrains.json";

  @GET
  @Path("hello")
  @Produces("application/json")
  public HelloDeploymentServiceRest getMeHello() {
    return new HelloDeploymentServiceRest();
  }

  @GET
  @Path("clients/packages/mock")
  @Produces("application/json")
  public Response getDeployPkgMockTrains(@Context HttpServletResponse response) {
    return getJSONResponseForFile(response, DEPLOY_LATEST_PKG_VERSIONS_FILE_NAME);
  }

  /**
   * Returns the named file under mockjson/ as the response body, or a plain-text 404 if it is
   * missing or unreadable.
   */
  private Response getJSONResponseForFile(HttpServletResponse response,
      String fileName) {
    final String METHOD = "getJSONResponseForFile";
    Response result = null;
    String fileLocation = MOCK_JSON_DIR_PATH + fileName;
    Log.entry(this, METHOD, "JSON File Location: " + fileLocation, new Object[]{});
    File mockFile = new File(fileLocation);

    // Content length is taken from the file size before the existence check; a missing file
    // reports 0 here, and a file that is read sets the length of the body it gives.
    response.setContentLength((int) mockFile.length());
    response.setStatus(HttpServletResponse.SC_OK);

    if (mockFile.exists() && mockFile.canRead()) {
      // Read the file to return as JSON
      StringBuffer outBuffer = new StringBuffer();
      try (BufferedReader inputStream = new BufferedReader(new FileReader(mockFile))) {
        String line;
        while ((line = inputStream.readLine()) != null) {
          // Line breaks are dropped while reading, so the body is the lines joined with no
          // separators.
          outBuffer.append(line);
        }
      } catch (IOException e) {
        Log.trace(this, METHOD, "Failure to read file: " + mockFile
            + " with error: " + e.getMessage(), new Object[]{});
        Log.exception(this, METHOD, e);
        Log.exit(this, METHOD);
        return Response.status(HttpServletResponse.SC_NOT_FOUND)
            .entity("FILE NOT FOUND OR NOT READABLE: " + fileLocation).type("text/plain").build();
      }

      Log.trace(this, METHOD, "...Response send back", new Object[]{});

      response.setContentLength(outBuffer.toString().getBytes(StandardCharsets.UTF_8).length);
      result = Response.ok(outBuffer.toString()).build();
    } else {
      // File does not exist or is not readable. Return 404.
      Log.trace(this, METHOD, "...Mock data file " + fileLocation
          + " does not exist or is not readable.", new Object[]{});
      result = Response.status(HttpServletResponse.SC_NOT_FOUND)
          .entity("FILE NOT FOUND OR NOT READABLE: " + fileLocation)
          .type("text/plain").build();
    }

    Log.exit(this, METHOD);
    return result;
  }

  /**
   * Starts catalog processing on a background thread; every early exit first notifies the backend
   * that the download is complete, so it never waits on a thread that was not started.
   */
  public static void processCatalogFile() {
    final String METHOD = "processCatalogFile";
    Log.entry(DeployServices.class, METHOD);

    /* 1. Get the deploy properties */
    String downloadPackagesDir = SPNatives.cdNativeCdGetDeployReposDir();
    // A null or empty repository directory is passed on as null; otherwise it gets a trailing
    // separator, as the download code expects a directory ending in one.
    if (downloadPackagesDir != null && downloadPackagesDir.length() >= 1) {
      downloadPackagesDir = downloadPackagesDir + File.separator;
      Log.trace(DeployServices.class, METHOD, "Download Repository Directory: "
          + downloadPackagesDir, new Object[]{});
    } else {
      downloadPackagesDir = null;
    }
    DeployCatalogProperties deployProperties = SPNatives
        .cdNativeGetDeployCatalogProperties();
    Log.trace(DeployServices.class, METHOD, "Deploy Properties: "
        + deployProperties, new Object[]{});

    /**
     * 2. Validate the catalog properties.
     */

    if (null == deployProperties || !deployProperties.isOperationSuccessful()) {
      // No properties - scram and notify end.
      Log.trace(DeployServices.class, METHOD,
          "Unable to obtain the deployment properties", new Object[]{});
      SPNatives.cdNativeNotifyDownloadComplete();
      Log.exit(DeployServices.class, METHOD);
      return;
    }

    String catalogOnlineURL = deployProperties.getCatalogURLLocation();
    // Download the catalog from the URL unless the properties ask for the local copy.
    boolean toDownloadCatalogFile = !deployProperties.toUseLocalCatalogFile();

    /**
     * 3. Without a deployconfig directory there is nothing to process - notify end.
     */
    if (!validateDeployConfigDirectory()) {
      Log.trace(DeployServices.class, METHOD,
          "No deploy catalog directory to use", new Object[]{});
      SPNatives.cdNativeNotifyDownloadComplete();
      Log.exit(DeployServices.class, METHOD);
      return;
    }

    /**
     * 4. Spin a thread to do the catalog processing.
     */
    String configDeployDirLocation = DEPLOY_CONFIG_DIR_PATH + File.separator;
    Log.trace(DeployServices.class, METHOD,
        "To download the catalog file ? " + toDownloadCatalogFile, new Object[]{});
    CatalogFileProcessor processor = new CatalogFileProcessor(
        configDeployDirLocation, CATALOG_FILE_NAME, catalogOnlineURL,
        downloadPackagesDir, toDownloadCatalogFile);
    // The caller returns at once; completion is reported by the processor, not here.
    Thread thread = new Thread(processor);
    thread.start();
    Log.exit(DeployServices.class, METHOD,
        "Catalog processing thread started - " + thread.getName(), new Object[]{});
  }

  /**
   * Returns true if deployconfig exists or was just created. Only a plain existence test is made,
   * so an ordinary file with that name also counts as present.
   */
  public static boolean validateDeployConfigDirectory() {
    final String METHOD = "validateDeployConfigDirectory";
    File directory = new File(DEPLOY_CONFIG_DIR_PATH);
    if (directory.exists()) {
      Log.trace(DeployServices.class, METHOD, "Directory "
          + DEPLOY_CONFIG_DIR_PATH + " already exist", new Object[]{});
      return true;
    } else {
      // mkdir creates only the last level; it fails if the parent is absent.
      boolean worked = directory.mkdir();
      if (worked) {
        Log.trace(DeployServices.class, METHOD, "Directory "
            + DEPLOY_CONFIG_DIR_PATH + " successfully created",
            new Object[]{});
        return true;
      } else {
        Log.trace(DeployServices.class, METHOD,
            "Unable to create relative directory: "
                + DEPLOY_CONFIG_DIR_PATH, new Object[]{});
        return false;
      }
    }
  }

  /**
   * GET on clients/packages - return the deploy trains reported by the backend.
   */
  @GET
  @Path("clients/packages")
  @Produces("application/json")
  public DeployTrains getTrains() {
    final String METHOD = "getTrains";
    Log.entry(this, METHOD);

    DeployTrains trains = SPNatives.cdNativeGetDeployTrains();
    // A null result from the backend becomes an empty train list with rc -1, so the client always
    // gets a JSON body.
    if (null == trains) {
      trains = new DeployTrains();
      trains.setErrorRC(DeployTrains.RC_GENERATE_TRAINS_ERROR);
    } else {
      if (trains.getErrorRC() != DeployTrains.RC_GENERATE_TRAINS_SUCCESS) {
        Log.trace(this, METHOD, "Non 0 RC from the trains from backend - rc: "
            + trains.getErrorRC(), new Object[]{});
      }
    }

    Log.exit(this, METHOD, "... Trains identified: " + trains, new Object[]{});
    return trains;
  }

  /**
   * POST on /deployments - create a deploy job as represented by the JSON passed on the POST body.
   */
  @POST
  @Consumes("application/json")
  @Produces("application/json")
  public DeployResult createDeployments(String jsonString,
      @Context HttpServletRequest req) {
    final String METHOD = "createDeployments";
    Log.entry(this, METHOD, "POST JSON string: " + jsonString, new Object[]{});

    // Verify the user is authorized to submit the jobs
    if (!RestUtilities.authorized(req, RestConstants.POLICY_ADMIN)) {
      Log.exit(this, METHOD, "ERR: User does not have level of authority",
          new Object[]{});
      // Result code 3 marks an authority failure; 2 marks unparsable JSON; other values are the
      // backend rc.
      return new DeployResult(3);
    }

    // Convert the jsonString into the items class for compatibility into a Backend
    // Structure
    DeployItems items = null;
    Object o = DeployUtilities.parseJsonToClass(jsonString, DeployItems.class,
        "deployItems");
    if (o != null) {
      items = (DeployItems) o;
    } else {
      Log.exit(this, METHOD, "ERR: Errors parsing the jsonString", new Object[]{});
      return new DeployResult(2);
    }

    // Items are sorted before the admin is set and before they are handed to the backend.
    items.sortItems();

    // Add the user id to the implicit information needed on the deploy
    // scheduling.
    items.setAdmin(RestUtilities.getName(req));

    Log.trace(this, METHOD, "Items: " + items, new Object[]{});

    // Make DeployJNI backend calls to schedule the arrays into the backend
    int rc = SPNatives.cdNativeCreateDeploySched(items);
    if (rc != 0) {
      Log.trace(this, METHOD, "Error JNI processing- rc: " + rc, new Object[]{});
    }

    Log.exit(this, METHOD);
    return new DeployResult(rc);
  }

  /**
   * DELETE on /deployments- cancel all jobs as represented by the JSON passed on the DELETE body.
   */
  @DELETE
  @Consumes("application/json")
  @Produces("application/json")
  public DeployResult cancelDeployments(String jsonString,
      @Context HttpServletRequest req) {
    final String METHOD = "cancelDeployments";
    Log.entry(this, METHOD, "DELETE URI JSON string: " + jsonString, new Object[]{});

    // Verify the user is authorized to submit the jobs
    if (!RestUtilities.authorized(req, RestConstants.POLICY_ADMIN)) {
      Log.exit(this, METHOD, "ERR: User does not have level of authority",
          new Object[]{});
      return new DeployResult(3);
    }

    // Convert the jsonString into the items class for compatibility into a
    // Backend
    // Structure
    CancelItems items = null;
    Object o = DeployUtilities
        .parseJsonToClass(jsonString, CancelItems.class, "cancelItems");
    if (o != null) {
      items = (CancelItems) o;
    } else {
      Log.exit(this, METHOD, "ERR: Errors parsing the jsonString", new Object[]{});
      return new DeployResult(2);
    }

    // Same order as creation: sort, set admin, then call the backend.
    items.sortItems();

    // Add the user id to the implicit information needed on the deploy
    // scheduling.
    items.setAdmin(RestUtilities.getName(req));

    Log.trace(this, METHOD, "Items: " + items, new Object[]{});

    // Make DeployJNI backend calls to cancel the arrays in the backend
    int rc = SPNatives.cdNativeCancelDeploySched(items);
    if (rc != 0) {
      Log.trace(this, METHOD, "Error JNI processing- rc: " + rc, new Object[]{});
    }

    Log.exit(this, METHOD);
    return new DeployResult(rc);
  }
}
