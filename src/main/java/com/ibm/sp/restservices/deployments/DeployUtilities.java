package com.ibm.sp.restservices.deployments;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.ActivityLogErrorConstants;
import com.ibm.sp.restservices.natives.SPNatives;
import com.tivoli.dsm.cloud.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.net.ssl.HttpsURLConnection;

public class DeployUtilities {

  public static final int BUF_SIZE = 8192;

  /**
   * parseJsonToClass: Convert the jsonString into the specified class object. Output: nothing.
   * Return: The Items object if successful null if failure.
   *
   * @param jsonString
   * @param claz
   * @param parseItemDescription
   * @return object
   */
  public static Object parseJsonToClass(String jsonString, Class<?> claz,
      String parseItemDescription) {

    final String METHOD = "parseJsonToClass:" + parseItemDescription;
    Log.entry(DeployUtilities.class, METHOD, "To parse json string for "
        + parseItemDescription, new Object[]{});

    ObjectMapper mapper = new ObjectMapper();
    // Unknown JSON properties are ignored instead of failing the parse.
    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES); // Only read the properties the class is aware.
    Object items = null;
    try {
      items = mapper.readValue(jsonString, claz);
      Log.trace(DeployUtilities.class, METHOD, "Parsed object is: "
          + items, new Object[]{});
    } catch (IOException e) {
      // Parse errors are logged and reported as a null return, never thrown.
      Log.exception(DeployUtilities.class, METHOD, e);
    }

    Log.exit(DeployUtilities.class, METHOD, "DONE parsing. Items:  " + items, new Object[]{});
    return items;
  }

  /**
   * Use Https to connect and download the file. whereToFileName could include a full path. If the
   * file exist, it will be overridden - so be careful.
   *
   * @param fileHttpsFullURL
   * @param whereToDIR must end with a File.separator.
   * @param whereToFileName
   * @return true if the download worked
   */
  public static boolean downloadFileViaHTTPs(String fileHttpsFullURL,
      String whereToDIR, String whereToFileName) {
    final String METHOD = "downloadFileViaHTTPs: file " + whereToFileName;
    Log.entry(DeployUtilities.class, METHOD, "File: " + whereToFileName
        + " from URL: " + fileHttpsFullURL, new Object[]{});
    // Content length is stored but not compared with the bytes read; an incomplete download is not
    // detected here.
    long contentLength = -1;
    // Starts at -1, so after a full read it holds the byte count minus one, e.g. a 100-byte file
    // gives 99.
    long downloadLength = -1;
    long startTime = 0;
    long endTime = 0;
    boolean worked = true;
    byte[] bufferData = new byte[BUF_SIZE];
    int len = 0;

    // Written first, and moved over the target only once the download is complete.
    final String partFileName = whereToDIR + whereToFileName + ".part";

    HttpsURLConnection hurlc = null;
    FileOutputStream outputStream = null;
    InputStream inputStream = null;

    try {
      // Make the URL connection - should be the full URL to the file
      URL url = new URL(fileHttpsFullURL);
      hurlc = (HttpsURLConnection) url.openConnection();
      hurlc.connect();

      // HTTP - return code - if not OK, give up and cleanup connection.
      if (hurlc.getResponseCode() != HttpsURLConnection.HTTP_OK) {
        Log.trace(DeployUtilities.class, METHOD,
            "ERROR URL Https connect failure", new Object[]{});
        SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_DOWNLOAD_URL_CONNECT_ERR,
            new String[]{fileHttpsFullURL}, ActivityLogErrorConstants.SINGLE_MSG_INSERT);
        return false;
      }

      contentLength = hurlc.getContentLength();

      // A failure leaves an existing target as it was.
      outputStream = new FileOutputStream(partFileName);
      inputStream = new BufferedInputStream(hurlc.getInputStream(), BUF_SIZE);

      startTime = System.currentTimeMillis();

      // read returns -1 at end of stream; 0-byte reads are written as nothing and looping
      // continues.
      while ((len = inputStream.read(bufferData)) > -1) {
        outputStream.write(bufferData, 0, len);
        downloadLength += len;
      }
      outputStream.close();
      Files.move(Paths.get(partFileName), Paths.get(whereToDIR + whereToFileName),
          StandardCopyOption.REPLACE_EXISTING);

    } catch (IOException e) {
      Log.trace(DeployUtilities.class, METHOD, "ERROR Download processing Exception: "
          + e.getMessage(), new Object[]{});
      Log.exception(DeployUtilities.class, METHOD, e);
      worked = false;
    } catch (Throwable t) {
      Log.trace(DeployUtilities.class, METHOD,
          "ERROR Download processing Throwable: " + t.getMessage(), new Object[]{});
      Log.exception(DeployUtilities.class, METHOD, t);
      worked = false;
    } finally {
      // Close the input stream
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        Log.trace(DeployUtilities.class, METHOD,
            "ERROR  Flush and close the input stream: " + e.getMessage(), new Object[]{});
        Log.exception(DeployUtilities.class, METHOD, e);
        worked = false;
      }

      // Close the file
      try {
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        Log.trace(DeployUtilities.class, METHOD,
            "ERROR  Flush and close the output stream: " + e.getMessage(), new Object[]{});
        Log.exception(DeployUtilities.class, METHOD, e);
        worked = false;
      }

      try {
        // Disconnect the link
        if (hurlc != null) {
          hurlc.disconnect();
        }
      } catch (Exception e) {
        Log.trace(DeployUtilities.class, METHOD,
            "ERROR  Close URL connection: " + e.getMessage(), new Object[]{});
        Log.exception(DeployUtilities.class, METHOD, e);
        worked = false;
      }
    }

    // On a connect failure startTime stays 0, but the time is only logged when the download
    // worked.
    endTime = System.currentTimeMillis();
    if (worked) {
      Log.trace(DeployUtilities.class, METHOD,
          "----- DONE Download File *Total download time for "
              + whereToFileName + ": "
              + ((double) (endTime - startTime) / 1000) + " seconds", new Object[]{});
    } else {
      new File(partFileName).delete();
    }

    Log.exit(DeployUtilities.class, METHOD);

    return worked;
  }
}
