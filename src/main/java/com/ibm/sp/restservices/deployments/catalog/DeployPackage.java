package com.ibm.sp.restservices.deployments.catalog;

import com.tivoli.dsm.cloud.log.Log;

import java.util.Comparator;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * Package POJO. Getters/setters plus parsing of the V.R.M.F version strings
 *
 *
 */

@XmlRootElement
public class DeployPackage {

	private String fileName;
	private String description;
	private String datePublished;

	// Version found in Maintenance file: 'version' element or 'vrmf' <attribute>
	private String version = "";

	/*
	 * version normalized from 5.1.0.2-TIV-TPMFOD-FP0003 to 5.1.0.2 for correct version level comparisons
	 */
	private int versionV = 0;
	private int versionR = 0;
	private int versionM = 0;
	private int versionF = 0;

	private String deployType; // Supersedes, Upgrades etc
	private int severity;
	private String platform;
	private String architecture;
	private String minimumOSLevel = "";
	private String minimumClientLevel = "";

	private int minimumClientLevelV = 0;
	private int minimumClientLevelR = 0;
	private int minimumClientLevelM = 0;
	private int minimumClientLevelF = 0;

	private String fileURL;

	private String retrievePath;
	private String archiveDescription;
	private String postnscript;
	private String fileExtension;

	private int numReleases = 0; // how many releases were superseded

	/**
	 * Constructor for JSON parsing
	 */
	public DeployPackage() {
	}

	/**
	 * Constructor for cloning History Deploy Record POJO in essential fields
	 * 
	 * @param historyRecord
	 */
	public DeployPackage(final HistoryDeployPackage historyRecord) {

		// The history record's unique ID is used as the file name, so native code and logs see it
		// as the package name.
		fileName = historyRecord.getUniqueID();
		description = historyRecord.getDescription();
		datePublished = historyRecord.getLastReleaseDate();
		deployType = historyRecord.getDeployType();
		severity = historyRecord.getSeverity();
		numReleases = historyRecord.getNumReleases();

		// Goes through setVersion so the numeric VRMF levels used for sorting are derived too.
		setVersion(historyRecord.getLatestVersion());

		platform = "";
		architecture = "";
		minimumOSLevel = "";
		minimumClientLevel = "";
		fileURL = "";
		retrievePath = "";
		archiveDescription = "";
		postnscript = "";
		fileExtension = "";
	}

	// Setters:
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDatePublished(String datePublished) {
		this.datePublished = datePublished;
	}

	public void setVersion(String version) {
		// Setting the string always re-parses it; a later setVersionV etc. can override the parsed
		// numbers.
		this.version = version;
		// derive the numeric V.R.M.F levels from the version string
		populatePkgVersionLevels();
	}

	// For JSON:
	public void setVersionV(int versionLevel) {
		this.versionV = versionLevel;
	}

	public void setVersionR(int releaseLevel) {
		this.versionR = releaseLevel;
	}

	public void setVersionM(int modificationLevel) {
		this.versionM = modificationLevel;
	}

	public void setVersionF(int fixpackLevel) {
		this.versionF = fixpackLevel;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	public void setMinimumOSLevel(String minimumOSLevel) {
		this.minimumOSLevel = minimumOSLevel;
	}

	/**
	 * Set the minimum Client level from the value specified in the maintenance catalog file.
	 * 
	 * @param minimumClientLevel
	 */
	public void setMinimumClientLevel(String minimumClientLevel) {
		this.minimumClientLevel = minimumClientLevel;
		// Like setVersion, reparses; on bad input the previous numeric values are kept.
		populateClientMinVersionLevels();
	}

	public void setMinimumClientLevelV(int version) {
		this.minimumClientLevelV = version;
	}

	public void setMinimumClientLevelR(int releaseLevel) {
		this.minimumClientLevelR = releaseLevel;
	}

	public void setMinimumClientLevelM(int modificationLevel) {
		this.minimumClientLevelM = modificationLevel;
	}

	public void setMinimumClientLevelF(int fixpackLevel) {
		this.minimumClientLevelF = fixpackLevel;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public void setRetrievePath(String retrievePath) {
		this.retrievePath = retrievePath;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
	}

	public void setPostnscript(String postnscript) {
		this.postnscript = postnscript;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public void setNumReleases(int num) {
		this.numReleases = num;
	}

	// Getters:
	public String getFileName() {
		return this.fileName;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDatePublished() {
		return this.datePublished;
	}

	/**
	 * Get the version string for this package as given in the catalog
	 */
	public String getVersion() {
		return this.version;
	}

	public int getVersionV() {
		return this.versionV;
	}

	public int getVersionR() {
		return this.versionR;
	}

	public int getVersionM() {
		return this.versionM;
	}

	public int getVersionF() {
		return this.versionF;
	}

	public String getDeployType() {
		return this.deployType;
	}

	public int getSeverity() {
		return this.severity;
	}

	public String getPlatform() {
		return this.platform;
	}

	public String getArchitecture() {
		return this.architecture;
	}

	public String getMinimumOSLevel() {
		return this.minimumOSLevel;
	}

	/**
	 * Get the minimum Client level
	 */
	public String getMinimumClientLevel() {
		return this.minimumClientLevel;
	}

	public int getMinimumClientLevelV() {
		return this.minimumClientLevelV;
	}

	public int getMinimumClientLevelR() {
		return this.minimumClientLevelR;
	}

	public int getMinimumClientLevelM() {
		return this.minimumClientLevelM;
	}

	public int getMinimumClientLevelF() {
		return this.minimumClientLevelF;
	}

	public String getFileURL() {
		return this.fileURL;
	}

	public String getRetrievePath() {
		return this.retrievePath;
	}

	public String getArchiveDescription() {
		return this.archiveDescription;
	}

	public String getPostnscript() {
		return this.postnscript;
	}

	/**
	 * Get the package's archive/file extension
	 */
	public String getFileExtension() {
		return this.fileExtension;
	}

	public int getNumReleases() {
		return this.numReleases;
	}

	/**
	 * Populate version and release level from attribute 'version' of a package metadata. Version attribute is in format V.R.M.F-<stuff>
	 */
	protected void populatePkgVersionLevels() {

		final String METHOD = "populatePkgVersionLevels";

		// default:
		if ("".equals(this.version)) {
			// Empty keeps current numbers, 0 unless set; a null version throws
			// NullPointerException at the split.
			return;
		}

		String[] parts = this.version.split(Pattern.quote("."));
		if (parts.length != 4) {
			// wrong format
			Log.trace(this, METHOD, "ERROR Input argment for length, expects 4 items. Will use defaults");
		} else {
			// we expect pkg version number to have the structure:
			// releaseNumber = V.R.M.F / 5.1.0.0 <followed by additional text info>

			try {

				// Levels are assigned one by one, so a non-numeric later part leaves earlier ones
				// already updated; "5.x.0.2" sets V to 5 and keeps the others.
				this.versionV = Integer.parseInt(parts[0]);
				this.versionR = Integer.parseInt(parts[1]);
				this.versionM = Integer.parseInt(parts[2]);

				// remove what follows F+number
				String[] buildNumberSplit = parts[3].split(Pattern.quote("-"));
				// Keeps the digits before the first dash: "2-TIV-TPMFOD-FP0003" gives 2.
				this.versionF = Integer.parseInt(buildNumberSplit[0]);

			} catch (NumberFormatException e) {
				Log.trace(this, METHOD, "ERROR Input argment; VRMF version part is not numeric. Will use defaults");
			}
		}
	}

	/**
	 * Populate minimum client version and release level from metadata attribute 'minimumClientLevel'. Minimum client level is in formal V.R.M.F
	 */
	protected void populateClientMinVersionLevels() {

		final String METHOD = "populateClientMinVersionLevels";

		// A null minimum client level throws NullPointerException at the split.
		if ("".equals(minimumClientLevel)) {
			return; // default 0s returned.
		}

		String[] parts = this.minimumClientLevel.split(Pattern.quote("."));
		if (parts.length != 4) {
			// wrong format
			Log.trace(this, METHOD, "ERROR: Input argment length is incorrect. VRMF not in the required format");
		} else {
			try {

				minimumClientLevelV = Integer.parseInt(parts[0]);
				minimumClientLevelR = Integer.parseInt(parts[1]);
				minimumClientLevelM = Integer.parseInt(parts[2]);
				minimumClientLevelF = Integer.parseInt(parts[3]);

			} catch (NumberFormatException e) {
				Log.trace(this, METHOD, "ERROR VRMF not numeric or might not be defined. Will use defaults");
			}
		}
	}

	/**
	 * Comparator nested class to sort packages by the Version Level in ascending order
	 *
	 */
	static class PackageVRMFComparator implements Comparator<DeployPackage> {

		@Override
		public int compare(DeployPackage pkg1, DeployPackage pkg2) {

			// note pkgs can have different VRMF- only first element that differs in V,R,M,F counts
			int compare;

			// first compare the Version level
			compare = compareInt(pkg1.getVersionV(), pkg2.getVersionV());
			if (compare != 0) {
				// resolved
				return compare;
			}

			// second compare the Release level
			compare = compareInt(pkg1.getVersionR(), pkg2.getVersionR());
			if (compare != 0) {
				return compare;
			}

			// third compare Modification level
			compare = compareInt(pkg1.getVersionM(), pkg2.getVersionM());
			if (compare != 0) {
				return compare;
			}

			// fourth compare Fix level
			compare = compareInt(pkg1.getVersionF(), pkg2.getVersionF());
			return compare;

		}

		/**
		 * Compares two ints, returning 1, -1 or 0. Same result as Integer.compare(int x, int y)
		 */
		private final int compareInt(int a, int b) {
			return a > b ? 1 : a < b ? -1 : 0;
		}

	}

	@Override
	public String toString() {
		return "[DeployPackage>>  fileName: " + fileName + "\n description: " + description + "\n datePublished: " + datePublished + "\n version: "
				+ version + "\n versionV: " + versionV + "\n versionR: " + versionR + "\n versionM: " + versionM + "\n versionF: " + versionF
				+ "\n deployType: " + deployType + "\n severity: " + severity + "\n platform: " + platform + "\n architecture: " + architecture
				+ "\n minimumOSLevel: " + minimumOSLevel + "\n minimumClientLevel: " + minimumClientLevel + "\n minimumClientLevelV: "
				+ minimumClientLevelV + "\n minimumClientLevelR: " + minimumClientLevelR + "\n minimumClientLevelM: " + minimumClientLevelM
				+ "\n minimumClientLevelF: " + minimumClientLevelF + "\n fileURL: " + fileURL + "\n retrievePath: " + retrievePath
				+ "\n archiveDescription: " + archiveDescription + "\n postnscript: " + postnscript + "\n fileExtension: " + fileExtension
				+ "\n numReleases: " + numReleases + "\n]";
	}

}
