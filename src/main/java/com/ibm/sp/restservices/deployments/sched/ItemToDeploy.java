/*
 * Describes one package deployment to schedule: a numeric id, package name, server, domain, type,
 * architecture, platform and target version string, plus four integer version parts that start at
 * 0. Setting the target parses it into the version parts, accepting three or four dot-separated
 * numbers. A bad target is traced and leaves the parts unchanged. The nested comparator orders
 * items by server and then by name for DeployItems.sortItems.
 */
package com.ibm.sp.restservices.deployments.sched;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tivoli.dsm.cloud.log.Log;

import java.util.Comparator;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Entity Java Bean is used to deploy an item that specified its unique table DB id
 * 
 */
@XmlRootElement
@JsonPropertyOrder({"name", "server", "domain","type", "platform", "arch", "target", "versionV", "versionR", "versionM", "versionF"})
public class ItemToDeploy {

	// id is not in the JsonPropertyOrder list, so Jackson writes it after the listed properties.
	private int id;
	private String name;
	private String server;
	private String domain;
	private String type;
	private String arch;
	private String platform;
	private String target;
	private int versionV = 0;
	private int versionR = 0;
	private int versionM = 0;
	private int versionF = 0;

	protected void populatePkgVersionLevels() {
		final String METHOD = "populatePkgVersionLevels";
		// A null or empty target returns at once. When a target is set, call setTarget before the
		// explicit version setters, or a parsable target overwrites their values.
		if (target == null || "".equals(target)) {
			return;
		} else {
			// The dot is quoted because split takes a regular expression, and a bare "." would
			// match any character.
			String[] parts = target.split(Pattern.quote("."));
			if (parts.length < 3 || parts.length > 4) {
				Log.trace(this, METHOD,
						"ERROR Input argment for length; VRMF not numeric or might not defined, will use defaults");
			} else { // The basic case parsing

				try {
					int versionV = Integer.parseInt(parts[0]);
					int versionR = Integer.parseInt(parts[1]);
					int versionM = Integer.parseInt(parts[2]);
					// With only three parts this is skipped, so versionF keeps its earlier value,
					// unlike ItemToCancel which needs all four.
					if (parts.length== 4)
						this.versionF = Integer.parseInt(parts[3]);
					this.versionV = versionV;
					this.versionR = versionR;
					this.versionM = versionM;

				} catch (NumberFormatException e) {

					// Every part is parsed before any field is set, so all fields keep their old
					// values.
					Log.trace(this, METHOD,
							"ERROR Input argment; VRMF not numeric or might not defined, will use defaults");
				}
			}
		}
	}
	
	////////////
	// GETTERS AND SETTERS
	////////////

	public String getName() {
    	return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getServer() {
    	return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTarget() {
    	return target;
	}

	public void setTarget(String target) {
		this.target = target;
		populatePkgVersionLevels();
	}
	
	public int getId() {
    	return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
		
	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getArch() {
		return arch;
	}

	public void setArch(String arch) {
		this.arch = arch;
	}
	
	public int getVersionV() {
		return this.versionV;
	}
	
	public void setVersionV(int versionV){
		this.versionV = versionV;
	}
	
	public int getVersionR() {
		return this.versionR;
	}
	
	public void setVersionR(int versionR){
		this.versionR = versionR;
	}

	public int getVersionM() {
		return this.versionM;
	}
	
	public void setVersionM(int versionM){
		this.versionM = versionM;
	}

	public int getVersionF() {
		return this.versionF;
	}
	
	public void setVersionF(int versionF){
		this.versionF = versionF;
	}
	
	// NEED generic comparator and not extend collections...
	static class ServerThenNameComparator implements Comparator<ItemToDeploy> {

	    @Override
	    public int compare(ItemToDeploy item1, ItemToDeploy item2) {
	    	int compare = 0;
	        String comp1 = item1.getServer();
	    	String comp2 = item2.getServer();
	    			 	
	        // String.compareTo is case-sensitive and throws NullPointerException if either server
	        // or name is null; equal servers fall through to the name.
	        compare = comp1.compareTo(comp2);

	        if (compare == 0){ // sort by name as well...
	        	comp1 = item1.getName();
	        	comp2 = item2.getName();
	        	
	            compare = comp1.compareTo(comp2);
	        }

	        return compare;
	    }
	}

	@Override
	public String toString() {
		return "ItemToDeploy [id=" + id + ", name=" + name + ", server=" + server + ", domain=" + domain + ", type=" + type + ", arch=" + arch
				+ ", platform=" + platform + ", target=" + target + ", versionV=" + versionV + ", versionR=" + versionR + ", versionM="
				+ versionM + ", versionF=" + versionF + "]";
	}
	
}
