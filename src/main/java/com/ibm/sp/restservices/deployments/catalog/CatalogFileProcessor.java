package com.ibm.sp.restservices.deployments.catalog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.ActivityLogErrorConstants;
import com.ibm.sp.restservices.deployments.DeployUtilities;
import com.ibm.sp.restservices.natives.SPNatives;
import com.tivoli.dsm.cloud.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * Main class to process the catalog file: 
 *          will check if to download catalog file from Maint Page 
 *          will call native code to log messages, update cd config properties
 *          will spawn threads (up to 5 max) to download package files
 *          will check for read/write access to various directories
 *          will parse the catalog file.
 */
public class CatalogFileProcessor implements Runnable {

	// TCDriver 'cdcatalogdir' property
	private String catalogDirectory;
	// TCDriver 'cdcatalogfile' property
	private String catalogFileName;
	// boolean to determine if first catalog needs to be downloaded
	private boolean toDownloadCatalog;
	// absolute location where to put package files
	private String repositoryImportDirectory;
	// full https URL of the catalog file
	private String catalogOnlineHttpsFullURLString;

	/**
	 * Regex patterns for replaceAll: this one matches two backslashes and the next one's
	 * replacement yields one, so doubled Windows separators collapse.
	 */
	private static String DOUBLE_SLASH_REPRESENTATION_WIN = "\\\\\\\\";
	private static String SINGLE_SLASH_REPRESENTATION_WIN = "\\\\";

	/**
	 * Forward slashes need no escaping in a regex, so these are used as they stand.
	 */
	private static String DOUBLE_SLASH_REPRESENTATION_UNX = "//";
	private static String SINGLE_SLASH_REPRESENTATION_UNX = "/";

	/**
	 * 
	 * 
	 * @param configDirectory
	 *            cdcatalogdir config options value. Relative lication. directory to check for the catalog file, where (if enabled) will download the
	 *            catalog file. For example, upgrades
	 * @param catalogFileName
	 *            cdcatalogfile config option: file name in which catalog is to be placed. For catalog directory, this is the relative path to the name
	 *            catalog file.
	 * @param catalogOnlineHttpsFullURLString
	 *            cdcatalogurl config option value: place to download the catalog file
	 * @param repositoryImportDirectory
	 *            cddownloaddir config option value. Where the pre-requisites and the upgrades files will be located after download
	 * @param toDownloadCatalog
	 *            boolean to check if we are to download catalog over https
	 */
	public CatalogFileProcessor(String configDirectory, String catalogFileName, String catalogOnlineHttpsFullURLString,
			String repositoryImportDirectory, boolean toDownloadCatalog) {

		final String METHOD = "CatalogFileProcessor Constructor";
		Log.entry(this, METHOD, "configDirectory to place catalog into: " + configDirectory + " catalog Name: " + catalogFileName + " from URL: "
				+ catalogOnlineHttpsFullURLString + " catalogFileName: " + catalogFileName + " Import files Dir TO: " + repositoryImportDirectory
				+ " Download catalog first? " + toDownloadCatalog);

		this.catalogDirectory = configDirectory;
		this.catalogFileName = catalogFileName;
		this.catalogOnlineHttpsFullURLString = catalogOnlineHttpsFullURLString;
		this.toDownloadCatalog = toDownloadCatalog;
		this.repositoryImportDirectory = repositoryImportDirectory;

		Log.exit(this, METHOD);
	}

	/**
	 * Catalog directory appended with a catalog file name
	 * 
	 * @return
	 */
	private String getCatalogFileRelativePath() {
		// Plain concatenation, so catalogDirectory must already end with a separator; "upgrades"
		// plus "catalog.json" would give "upgradescatalog.json".
		return catalogDirectory + catalogFileName;
	}

	@Override
	public void run() {

		final String METHOD = "run";

		Log.entry(this, METHOD, "------ Catalog File Processor#run: Starting catalog processing.. ");

		// Check if we are to download catalog file first.
		if (toDownloadCatalog) {
			// On a failed download the run stops before any local copy of the catalog is read,
			// even if an older file exists.
			if (!downloadCatalogFromMaintenancePage(catalogOnlineHttpsFullURLString)) {
				// Every early exit clears the refresh state and notifies the import manager, so
				// native code is never left waiting for completion.
				SPNatives.cdNativeSetCatalogRefreshState(false);
				notifyImportMngrCatalogProcessingComplete();
				Log.exit(this, METHOD, "ERR: Can not download or open the catalog file");
				return;
			}
		}

		// Java File object represents a relative location to a catalog file
		File catalogFile = new File(getCatalogFileRelativePath());
		// full path, used in log messages
		String fullPathForCatalogFile = SPNatives.cdNativeGetServerInstancePath() + getCatalogFileRelativePath();

		if (!catalogFile.exists() || !catalogFile.canRead()) {
			SPNatives.cdNativeSetCatalogRefreshState(false);
			SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_CATALOG_OPEN_ERR, new String[] { fullPathForCatalogFile }, ActivityLogErrorConstants.SINGLE_MSG_INSERT);
			notifyImportMngrCatalogProcessingComplete();
			Log.exit(this, METHOD, "ERR: Error opening the catalog file. Check existence and read access under: " + fullPathForCatalogFile);
			return;

		}

		Log.trace(this, METHOD, "Catalog file exist and has read access: " + fullPathForCatalogFile);

		// File Processing
		// Parse
		CatalogDeployPackages catalogPackages = parseCatalogFile(catalogFile);
		if (catalogPackages == null) {
			SPNatives.cdNativeSetCatalogRefreshState(false);
			SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_CATALOG_PARSE_ERR, new String[] { fullPathForCatalogFile }, ActivityLogErrorConstants.SINGLE_MSG_INSERT);
			notifyImportMngrCatalogProcessingComplete();
			Log.exit(this, METHOD, "ERR: Error parsing the catalog file. Check file under: " + fullPathForCatalogFile);
			return;
		}

		List<DeployPackage> deployCatalogPackages = catalogPackages.getAllDeployPackages();
		Log.trace(this, METHOD, "Total num of all packages in the catalog: " + deployCatalogPackages.size());

		// sort Version Release Mod Fix levels, descending order
		Collections.sort(deployCatalogPackages, Collections.reverseOrder(new DeployPackage.PackageVRMFComparator()));

		Log.trace(this, METHOD, "Deploy Packages after sort: " + deployCatalogPackages);

		// Native code decides for each package whether it needs downloading
		List<Callable<String>> filesToDownload = new ArrayList<>();
		boolean toDownload;

		for (DeployPackage deployPkg : deployCatalogPackages) {
			// create a call to C for a given package
			toDownload = SPNatives.cdNativeCdProcessClientPackage(deployPkg);
			Log.trace(this, METHOD, "Check if DeployPkg needs download> File: " + deployPkg.getFileName() + " toDownload: " + toDownload);

			if (toDownload) {
				filesToDownload.add(new DownloadDeployPackage(deployPkg.getFileURL(), repositoryImportDirectory, deployPkg.getFileName()));
			}
		}

		Log.trace(this, METHOD, "Number of deploy packages identified to download: " + filesToDownload.size());

		// Next, remember that at this point catalog is potentially processed
		// successfully
		SPNatives.cdNativeSetCatalogRefreshState(true);

		// With no repository directory, the packages found for download are dropped and not
		// reported.
		if (repositoryImportDirectory == null) {
			Log.trace(this, METHOD, "No repository directory set. Skiping Dowload Packages step");
			notifyImportMngrCatalogProcessingComplete();
			Log.exit(this, METHOD);
			return;
		}

		File repDirectory = new File(repositoryImportDirectory);
		if (!repDirectory.exists() || !repDirectory.isDirectory() || !repDirectory.canRead() || !repDirectory.canWrite()) {
			SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_REPOSITORYDIR_OPEN_ERR,
					new String[] { repositoryImportDirectory.replaceAll(DOUBLE_SLASH_REPRESENTATION_WIN, SINGLE_SLASH_REPRESENTATION_WIN).replaceAll(DOUBLE_SLASH_REPRESENTATION_UNX, SINGLE_SLASH_REPRESENTATION_UNX) },
					ActivityLogErrorConstants.SINGLE_MSG_INSERT);
			notifyImportMngrCatalogProcessingComplete();
			Log.exit(this, METHOD,
					"ERR: Error accessing the repository directory and could not download packages. Check existence and read write access under: " + repositoryImportDirectory);
			return;
		}

		Log.trace(this, METHOD, "Repository Directory does exist and has read write access: " + repositoryImportDirectory);

		// Logs the count even when it is zero, before the empty case returns.
		SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_DOWNLOAD_PKGS_START, new String[] { Integer.toString(filesToDownload.size()) }, ActivityLogErrorConstants.SINGLE_MSG_INSERT);

		// Returning here skips building a thread pool for no work.
		if (filesToDownload.size() == 0) {
			notifyImportMngrCatalogProcessingComplete();
			Log.exit(this, METHOD, "No packages to download");
			return;
		}

		if (downloadDeployPackages(filesToDownload)) {
			Log.trace(this, METHOD, "Total packages downloaded: " + filesToDownload.size());
			Log.trace(this, METHOD, "Catalog and download processing SUCCESSFUL");
		} else {
			Log.trace(this, METHOD, "Catalog and download processing ended with errors");
		}

		notifyImportMngrCatalogProcessingComplete();
		Log.exit(this, METHOD);
	}

	/**
	 * Signals the native import manager that catalog processing is complete.
	 */
	private final void notifyImportMngrCatalogProcessingComplete() {
		SPNatives.cdNativeNotifyDownloadComplete();
	}

	/**
	 * 
	 * Method to download packages using a thread pool
	 * 
	 * @param filesToDownload
	 */
	private boolean downloadDeployPackages(List<Callable<String>> filesToDownload) {

		final String METHOD = "downloadDeployPackages";

		Log.entry(this, METHOD, "To download deploy packages..");

		boolean downloadAllSuccessful = true;

		// At most five downloads run at once; the rest wait in the pool's queue.
		ExecutorService threadPool = Executors.newFixedThreadPool(5);
		int numPkgs = filesToDownload.size();
		int numPkgsDownloaded = 0;
		String fileDownloaded;

		try {

			CompletionService<String> downloadPackagesService = new ExecutorCompletionService<>(threadPool);

			// submit callable tasks to thread pool:
			for (Callable<String> pkg : filesToDownload) {
				downloadPackagesService.submit(pkg);
			}

			// wait for each thread to finish downloading
			for (int i = 0; i < numPkgs; i++) {

				// take the next tasked that finished, in order of completion:
				fileDownloaded = downloadPackagesService.take().get();

				if (fileDownloaded != null) {
					Log.trace(this, METHOD, "CatalogProcessing CALLABLE Completed downloading file: " + fileDownloaded);
					numPkgsDownloaded++;
				} else {
					Log.trace(this, METHOD, "CatalogProcessing CALLABLE  Error downloading a deploy package file");
					// Once any download fails the count stays below numPkgs even if later ones
					// succeed, because later increments start from -1; for 3 packages it ends at
					// most at 1.
					numPkgsDownloaded = -1; // make 'downloaded' count be less than the request
					downloadAllSuccessful = false;
				}
			}

		} catch (Exception e) {
			Log.trace(this, METHOD, "Exception in download packages : " + e);
			downloadAllSuccessful = false;
		} finally {
			// shutdown lets tasks already submitted finish but does not wait for them, so after an
			// exception downloads may still be running when the method returns.
			threadPool.shutdown();
		}

		// Check success of all files:
		if (numPkgsDownloaded < numPkgs) {
			// something went wrong
			SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_DOWNLOAD_PACKAGES_ERR, new String[] {}, ActivityLogErrorConstants.NO_MESSAGE_INSERT);
		} else {
			SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_DOWNLOAD_PACKAGES_SUCCESS, new String[] {}, ActivityLogErrorConstants.NO_MESSAGE_INSERT);
		}

		Log.exit(this, METHOD);

		return downloadAllSuccessful;
	}

	/**
	 * 
	 * @param catalogFile
	 * @return
	 */
	private CatalogDeployPackages parseCatalogFile(File catalogFile) {

		final String METHOD = "parseCatalogFile";
		Log.entry(this, METHOD, "DeployCatalogParse To parse catalog file..");

		ObjectMapper mapper = new ObjectMapper();

		// Stays null on an IOException; run treats null as a parse failure.
		CatalogDeployPackages catalogPackages = null;

		try {
			// Jackson maps JSON fields through the public setters, so setVersion and
			// setMinimumClientLevel fill the numeric VRMF fields while parsing.
			catalogPackages = mapper.readValue(catalogFile, CatalogDeployPackages.class);
			Log.trace(this, METHOD, "DeployCatalogParse Catalog object is: " + catalogPackages.toString());

		} catch (IOException e) {
			Log.trace(this, METHOD, "Failed to open parse the catalog file: "
					+ e.getMessage());
			Log.exception(this, METHOD, e);
		}

		Log.exit(this, METHOD, "DONE parsing Catalog file. Catalog object:  " + catalogPackages);
		return catalogPackages;
	}

	/**
	 * Attemp to download catalog file from maintenance https link
	 * 
	 * @param fileHttpsFullURL
	 * 
	 * @return
	 */
	private boolean downloadCatalogFromMaintenancePage(final String fileHttpsFullURL) {

		final String METHOD = "downloadCatalogFromMaintenancePage";
		Log.entry(this, METHOD, "Download catalog from: " + fileHttpsFullURL);

		// The file is saved under catalogDirectory with catalogFileName, the same place run later
		// reads.
		boolean worked = DeployUtilities.downloadFileViaHTTPs(fileHttpsFullURL, catalogDirectory, catalogFileName);

		if (worked) {
			// SUCCESS:
			SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_CATALOG_DOWNLOAD_SUCCESS, new String[] { fileHttpsFullURL }, ActivityLogErrorConstants.SINGLE_MSG_INSERT);

		} else {
			// ERROR Could not download catalog file from fileHttpsFullURL
			SPNatives.cdNativeLogActlogMessageForError(ActivityLogErrorConstants.DEPLOY_CATALOGPROCESSING_CATALOG_DOWNLOAD_ERR, new String[] { fileHttpsFullURL }, ActivityLogErrorConstants.SINGLE_MSG_INSERT);
		}

		// Logged with Log.entry rather than Log.exit.
		Log.entry(this, METHOD, "worked: " + worked);

		return worked;
	}

}
