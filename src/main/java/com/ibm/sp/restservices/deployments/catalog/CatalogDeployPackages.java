package com.ibm.sp.restservices.deployments.catalog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * Deploy Catalog POJO.Root of the parsed catalog file.
 *
 *
 */

@XmlRootElement
public class CatalogDeployPackages {

	private String catalogURL;
	private String timestamp;
	private String schemaVersion;

	// client and deploy manager maintenance releases:
	private List<DeployPackage> clientPackages = new ArrayList<>();
	/**
	 * Lists start empty so getAllDeployPackages works when the catalog omits a section; a setter
	 * given null would make it throw instead.
	 */
	private List<DeployPackage> deployManagerPackages = new ArrayList<>();
	// history release records
	private List<HistoryDeployPackage> historyPackages = new ArrayList<>();

	/**
	 * Get a full List of all Deploy Packages packages available.
	 * That is, the client packages plus the DeployMngr packages plus one package per history record
	 * 
	 * @return
	 * List of all Deploy Packages
	 */
	public List<DeployPackage> getAllDeployPackages() {

		// Builds a new list on every call, so adding to or sorting the result never changes the
		// stored client, deploy manager or history lists.
		List<DeployPackage> allPkgs = new ArrayList<>();
		allPkgs.addAll(clientPackages);
		allPkgs.addAll(deployManagerPackages);

		for (HistoryDeployPackage historyRecordPkg : historyPackages) {
			// Each history record becomes a DeployPackage with empty URL and platform fields, so
			// callers see one flat list in which history entries carry no download location.
			allPkgs.add(new DeployPackage(historyRecordPkg));
		}

		return allPkgs;
	}

	// Setters:

	public void setCatalogURL(String catalogURL) {
		this.catalogURL = catalogURL;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through here and
	 * addClientPackage adds to it.
	 */
	public void setClientPackages(List<DeployPackage> clientPackages) {
		this.clientPackages = clientPackages;
	}

	public void setDeployManagerPackages(List<DeployPackage> packages) {
		deployManagerPackages = packages;
	}
	public void setHistoryPackages(List<HistoryDeployPackage> packages) {
		this.historyPackages = packages;
	}

	public void addClientPackage (DeployPackage pkg) {
		clientPackages.add(pkg);
	}

	// Getters:

	public String getCatalogURL() {
		return this.catalogURL;
	}

	public String getTimestamp() {
		return this.timestamp;
	}

	public String getSchemaVersion() {
		return this.schemaVersion;
	}

	public List<DeployPackage> getClientPackages() {
		return this.clientPackages;
	}

	public List<DeployPackage> getDeployManagerPackages() {
		return this.deployManagerPackages;
	}

	public List<HistoryDeployPackage> getHistoryPackages() {
		return this.historyPackages;
	}

	@Override
	public String toString() {
		return "[CatalogDeployPackages >>   catalogURL: " + catalogURL + "\n timestamp: " + timestamp
				+ "\n schemaVersion: " + schemaVersion
				+ "\n~~DeployMngr Packages: " + deployManagerPackages 
				+ "\n~~ Client Deploy Packages: " + clientPackages
				+ "\n~~History Deploy Packages: " + historyPackages
				+ "\n]";
	}

}
