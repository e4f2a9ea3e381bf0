/*
 * Carries the counts and status for one sub-version of a deployment train, and VersionSummary
 * holds these in its subVersions list. It is a plain bean: fields are set through setters and read
 * through getters with no checks, so negative counts or a null type or version are kept as given.
 * JsonPropertyOrder fixes the order of keys when Jackson writes it, and toString lists the same
 * fields in that same order.
 */
package com.ibm.sp.restservices.deployments.trains;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonPropertyOrder({ "type", "version", "candidates", "installed", "scheduled", "packageStatus", "hasPriorReleases", "releasedDate", "severity" })
public class SubVersionDetails 
{
	@XmlElement
	private String type;

	private String version;
	private int candidates;
	private int installed;
	private int scheduled;
	private int packageStatus;
	// The constructor sets this to false, while the int counters start at 0 and the strings at
	// null until a setter runs.
	private boolean hasPriorReleases;
	// Kept as text with no parsing, so whatever format the caller supplies is passed through
	// unchanged.
	private String releasedDate;
	private int severity;

	public SubVersionDetails()
	{
		hasPriorReleases = false;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public int getCandidates() {
		return candidates;
	}
	
	public void setCandidates(int candidates) {
		this.candidates = candidates;
	}
	
	public int getInstalled() {
		return installed;
	}
	
	public void setInstalled(int installed) {
		this.installed = installed;
	}
	
	public int getScheduled() {
		return scheduled;
	}
	
	public void setScheduled(int scheduled) {
		this.scheduled = scheduled;
	}
	
	public int getPackageStatus() {
		return packageStatus;
	}

	public void setPackageStatus(int packageStatus) {
		this.packageStatus = packageStatus;
	}
	
	// The getter name getHasPriorReleases gives the bean property name hasPriorReleases, which is
	// the name JsonPropertyOrder uses.
	public boolean getHasPriorReleases() {
		return hasPriorReleases;
	}
	
	public void setHasPriorReleases(boolean hasPriorReleases) {
		this.hasPriorReleases = hasPriorReleases;
	}
	
	public String getReleasedDate() {
		return releasedDate;
	}
	
	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}
	
	public int getSeverity() {
		return severity;
	}
	
	public void setSeverity(int severity) {
		this.severity = severity;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("SubVersionDetails [type=");
		builder.append(type);
		builder.append(", version=");
		builder.append(version);
		builder.append(", candidates=");
		builder.append(candidates);
		builder.append(", installed=");
		builder.append(installed);
		builder.append(", scheduled=");
		builder.append(scheduled);
		builder.append(", packageStatus=");
		builder.append(packageStatus);
		builder.append(", hasPriorReleases=");
		builder.append(hasPriorReleases);
		builder.append(", releasedDate=");
		builder.append(releasedDate);
		builder.append(", severity=");
		builder.append(severity);
		builder.append("]");
		return builder.toString();
	}
}
