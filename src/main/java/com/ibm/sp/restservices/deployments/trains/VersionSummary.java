/*
 * Summarises one deployment train version, holding train-level counts and the SubVersionDetails
 * rows that belong to it, and DeployTrains keeps a list of these. The constructor starts with an
 * empty sub-version list and hasPriorReleases false, and rows are appended with addSubVersion.
 * getSubVersions hands out a read-only view, while setSubVersions swaps in a whole new list.
 */
package com.ibm.sp.restservices.deployments.trains;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonPropertyOrder({ "trainVersion", "installed", "releases", "scheduled", "packageStatus", "hasPriorReleases", "subVersions" })
public class VersionSummary 
{
	@XmlElement
	private String trainVersion;

	private int installed;
	private int releases;
	private int scheduled;
	private int packageStatus;
	private boolean hasPriorReleases;
	// After construction this is non-null unless setSubVersions is given null.
	private List<SubVersionDetails> subVersions;
	
	public VersionSummary()
	{
		hasPriorReleases = false;
		subVersions = new ArrayList<SubVersionDetails>();
	}
	
	public void addSubVersion(SubVersionDetails subVersion) {
		// Appends to whatever list is currently held, which after setSubVersions is the caller's
		// own list object.
		subVersions.add(subVersion);
	}
	
	public String getTrainVersion() {
		return trainVersion;
	}
	
	public void setTrainVersion(String trainVersion) {
		this.trainVersion = trainVersion;
	}
	
	public int getInstalled() {
		return installed;
	}
	
	public void setInstalled(int installed) {
		this.installed = installed;
	}
	
	public int getReleases() {
		return releases;
	}
	
	public void setReleases(int releases) {
		this.releases = releases;
	}
	
	public int getScheduled() {
		return scheduled;
	}
	
	public void setScheduled(int scheduled) {
		this.scheduled = scheduled;
	}

	public boolean getHasPriorReleases() {
		return hasPriorReleases;
	}
	
	public void setHasPriorReleases(boolean hasPriorReleases) {
		this.hasPriorReleases = hasPriorReleases;
	}
	
	public List<SubVersionDetails> getSubVersions() {
		// Returns an unmodifiable view of the live list: later addSubVersion calls are visible
		// through it, but add or remove on the view throws UnsupportedOperationException.
		return Collections.unmodifiableList(subVersions);
	}
	
	public void setSubVersions(List<SubVersionDetails> subVersions) {
		this.subVersions = subVersions;
	}

	public int getPackageStatus() {
		return packageStatus;
	}

	public void setPackageStatus(int packageStatus) {
		this.packageStatus = packageStatus;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("VersionSummary [trainVersion=");
		builder.append(trainVersion);
		builder.append(", versionV=");
		builder.append(", installed=");
		builder.append(installed);
		builder.append(", releases=");
		builder.append(releases);
		builder.append(", scheduled=");
		builder.append(scheduled);
		builder.append(", packageStatus=");
		builder.append(packageStatus);
		builder.append(", hasPriorReleases=");
		builder.append(hasPriorReleases);
		builder.append(", subVersions=");
		builder.append(subVersions);
		builder.append("]");
		return builder.toString();
	}
}
