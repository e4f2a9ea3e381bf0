/*
 * Holds three plain values with accessors: a catalog URL location, a flag for whether to use a
 * local catalog file, and a flag recording whether an operation succeeded.
 */
package com.ibm.sp.restservices.deployments.catalog;

/*
 * POJO to contain various UI values.
 *
 */

public class DeployCatalogProperties {

	private String catalogURLLocation;
	private boolean useLocalCatalogFile;
	private boolean operationSuccessful;

	public String getCatalogURLLocation() {
		return catalogURLLocation;
	}

	public void setCatalogURLLocation(String fullPathCatalogFileURL) {
		this.catalogURLLocation = fullPathCatalogFileURL;
	}

	/**
	 * The getter is prefixed "to" rather than "is" or "get", so JavaBeans-style introspection will
	 * not find it as the reader for useLocalCatalogFile.
	 */
	public boolean toUseLocalCatalogFile() {
		return useLocalCatalogFile;
	}

	public void setUseLocalCatalogFile(boolean useLocalCatalogFile) {
		this.useLocalCatalogFile = useLocalCatalogFile;
	}

	public boolean isOperationSuccessful() {
		return operationSuccessful;
	}

	public void setOperationSuccessful(boolean operationSuccessful) {
		this.operationSuccessful = operationSuccessful;
	}

	@Override
	public String toString() {
		return "DeployCatalogProperties [catalogURLLocation=" + catalogURLLocation + ", useLocalCatalogFile=" + useLocalCatalogFile
				+ ", operationSuccessful=" + operationSuccessful + "]";
	}

}
