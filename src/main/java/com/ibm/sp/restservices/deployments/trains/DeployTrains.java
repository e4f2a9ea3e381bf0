/*
 * Holds the deployment trains sent to REST clients together with a return code. A new object has
 * an empty train list and errorRC set to RC_GENERATE_TRAINS_SUCCESS, so it reports success with no
 * trains until addTrain or the setters change it.
 */
package com.ibm.sp.restservices.deployments.trains;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonPropertyOrder({ "deploymentTrains" })
public class DeployTrains 
{
	// These are the values errorRC can take, and this class itself assigns only
	// RC_GENERATE_TRAINS_SUCCESS.
	public static final int RC_GENERATE_TRAINS_SUCCESS = 0;
	public static final int RC_GENERATE_TRAINS_ERROR = -1;
	public static final int RC_CATALOG_LAST_PROCESSING_FAILED = 11;
	public static final int RC_MANIFEST_TABLE_EMPTY = 12;

	@XmlElement
	private List<VersionSummary> deploymentTrains;
	
	private int errorRC;
	
	public DeployTrains()
	{
		deploymentTrains = new ArrayList<VersionSummary>();
		errorRC = RC_GENERATE_TRAINS_SUCCESS;
	}

	public void addTrain(VersionSummary train) 
	{
		deploymentTrains.add(train);
	}

	public List<VersionSummary> getDeploymentTrains() {
		// Gives a read-only view over the live list, so trains added later with addTrain show
		// through it, and appends must go through addTrain.
		return Collections.unmodifiableList(deploymentTrains);
	}

	public void setDeploymentTrains(List<VersionSummary> deploymentTrains) {
		this.deploymentTrains = deploymentTrains;
	}
	
	public int getErrorRC() {
		return errorRC;
	}

	public void setErrorRC(int rc) {
		errorRC = rc;
	}

	@Override
	public String toString() {
		return "DeployTrains [deploymentTrains=" + deploymentTrains + ", errorRC=" + errorRC + "]";
	}

}
