/*
 * Downloads one deployment package over HTTPS as a Callable task and reports the outcome to the
 * native layer. The constructor only stores the source URL, target directory and file name. call()
 * runs the download, sets the package's status through SPNatives to code 1 on success or 2 on
 * failure, and writes an activity-log message carrying the URL. call() returns the file name on
 * success and null on failure, so whoever gathers the results can tell which packages did not
 * arrive.
 */
package com.ibm.sp.restservices.deployments.catalog;

import com.ibm.sp.restservices.ActivityLogErrorConstants;
import com.ibm.sp.restservices.deployments.DeployUtilities;
import com.ibm.sp.restservices.natives.SPNatives;
import com.tivoli.dsm.cloud.log.Log;

import java.util.concurrent.Callable;

/**
 * Thread type of work to do the downloads.
 */
public class DownloadDeployPackage implements Callable<String> {

	// Define success and failure status
  	public static final int CD_JNI_PACKAGE_DOWNLOAD_SUCCESS_STATUS 		= 1;
  	public static final int CD_JNI_PACKAGE_DOWNLOAD_FAILURE_STATUS 		= 2;

	/**
	 * whereToFileName is both the native status key and the result; call() sets it to null after a
	 * failed download.
	 */
	private String fileHttpsFullURL, whereToDIR, whereToFileName;

	public DownloadDeployPackage(String fileHttpsFullURL,
			String whereToDIR, String whereToFileName) {
		final String METHOD = "DownloadDeployPackage Constructor";
		Log.entry(this, METHOD,
				"fileHttpsFullURL: " + fileHttpsFullURL + " whereToDIR: "
						+ whereToDIR + " whereToFileName: " + whereToFileName);
		this.fileHttpsFullURL = fileHttpsFullURL;
		this.whereToDIR = whereToDIR;
		this.whereToFileName = whereToFileName;
		Log.exit(this, METHOD);
	}

	@Override
	public String call() {

		// did it work - update SP indicator and log the outcome
		final String METHOD = "call:" + whereToFileName;
		Log.entry(this, METHOD,
				"------ DownloadDeployPackage#call Pkg: "
						+ whereToFileName + " from URL: " + fileHttpsFullURL);

		boolean worked = DeployUtilities.downloadFileViaHTTPs(
				fileHttpsFullURL, whereToDIR, whereToFileName);

		if (worked) {
			// The status is keyed by the file name, not by the URL.
			SPNatives.cdNativeChangeDeployPkgStatus(whereToFileName,
					CD_JNI_PACKAGE_DOWNLOAD_SUCCESS_STATUS);
			SPNatives.cdNativeLogActlogMessageForError(
					ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_DOWNLOAD_PKG_SUCCESS,
					new String[] { fileHttpsFullURL },
					ActivityLogErrorConstants.SINGLE_MSG_INSERT);
		} else {
			SPNatives.cdNativeChangeDeployPkgStatus(whereToFileName,
					CD_JNI_PACKAGE_DOWNLOAD_FAILURE_STATUS);
			SPNatives.cdNativeLogActlogMessageForError(
					ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_DOWNLOAD_PKG_ERR,
					new String[] { fileHttpsFullURL },
					ActivityLogErrorConstants.SINGLE_MSG_INSERT);

			// Indicate failure occurred
			whereToFileName = null;
		}

		Log.exit(this, METHOD, "call() result whereToFileName: " + whereToFileName);
		return whereToFileName;

	}

}
