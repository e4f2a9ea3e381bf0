/*
 * Carries summary data for one deployment package in a search result: its ID, description, latest
 * release date and version, deploy type, severity and number of releases. It is a plain bean with
 * no checks, marked as an XML root element so JAXB can map it through its getter and setter pairs,
 * and toString gives a multi-line text for debugging.
 */
package com.ibm.sp.restservices.deployments.catalog;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Defines an entity that has deployment package data of use for package search
 * results
 */
@XmlRootElement
public class HistoryDeployPackage {

	private String uniqueID;
	private String description;
	/**
	 * Held as a string, so no date format is checked here.
	 */
	private String lastReleaseDate;
	private String latestVersion;
	private String deployType;
	/**
	 * Severity and release count stay 0 if their setters are never called.
	 */
	private int severity;
	private int numReleases;

	////////////
	// SETTERS
	////////////
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The parameter name differs, but JAXB maps this setter and its getter to the lastReleaseDate
	 * property.
	 */
	public void setLastReleaseDate(String datePublished){
		this.lastReleaseDate = datePublished;
	}

	public void setLatestVersion(String version){
		this.latestVersion = version;
	}

	public void setDeployType(String deployType){
		this.deployType = deployType;
	}

	public void setSeverity(int severity){
		this.severity = severity;
	}
	public void setNumReleases(int num){
		this.numReleases = num;
	}
	////////////
	// GETTERS
	////////////

	public String getUniqueID() {
    	return uniqueID;
	}

	public String getDescription() {
    	return description;
	}


	public String getLastReleaseDate() {
		return this.lastReleaseDate;
	}

	public String getLatestVersion() {
		return this.latestVersion;
	}

	public String getDeployType() {
		return this.deployType;
	}

	public int getSeverity() {
		return this.severity;
	}

	public int getNumReleases() {
		return this.numReleases;
	}

	/**
	 * Debug representation of the package.
	 */
	@Override
	  public String toString() {

	    // Each field goes on its own line, and a null string prints as "null".
	    StringBuilder results = new StringBuilder();
	    results.append("[History Package>> " );
	    results.append("\n uniqueID: ").append(this.uniqueID);
	    results.append("\n description: ").append(this.description);
	    results.append("\n lastReleaseDate: ").append(this.lastReleaseDate);
	    results.append("\n latestVersion: ").append(this.latestVersion);
	    results.append("\n deployType: ").append(this.deployType);
	    results.append("\n severity: ").append(this.severity);
	    results.append("\n numReleases: ").append(this.numReleases);
	    results.append("\n]");
	    return results.toString();
	  }


}
