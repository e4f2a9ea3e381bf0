/*
 * Describes one scheduled deployment to cancel: package name, server, domain, platform and a
 * target version string, together with four integer version parts that start at 0. Setting the
 * target parses it as a dot-separated four-part string and copies the parts into versionV,
 * versionR, versionM and versionF. A missing or malformed target is only traced and leaves the
 * parts as they were. The nested comparator orders items by server and then by name, which
 * CancelItems.sortItems relies on.
 */
package com.ibm.sp.restservices.deployments.sched;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.tivoli.dsm.cloud.log.Log;

import java.util.Comparator;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * Entity Java Bean describing a scheduled deployment item to cancel
 * 
 */
@XmlRootElement
@JsonPropertyOrder({"name", "server", "domain", "platform", "target", "versionV", "versionR", "versionM", "versionF"})
public class ItemToCancel {

	private String name;
	private String server;
	private String domain;
	private String platform;
	private String target;
	// The version parts stay 0 unless a parsable target or an explicit setter changes them.
	private int versionV = 0;
	private int versionR = 0;
	private int versionM = 0;
	private int versionF = 0;

	protected void populatePkgVersionLevels() {
		final String METHOD = "populatePkgVersionLevels";
		if (target == null || "".equals(target)) {
			return;
		} else {
			String[] parts = target.split(Pattern.quote("."));
			// Exactly four parts are needed; split drops trailing empty strings, so "7.1.8."
			// counts as three and is only traced.
			if (parts.length != 4) {
				Log.trace(this, METHOD,
						"ERROR Input argment for length; VRMF not numeric or might not defined, will use defaults");
			} else { // The basic case parsing
				try {
					// All four parts are parsed before any field is set, so "7.1.x.0" leaves the
					// versions as they were (the defaults, unless set earlier).
					int versionV = Integer.parseInt(parts[0]);
					// parseInt accepts a sign, so "7.-1.0.0" sets versionR to -1.
					int versionR = Integer.parseInt(parts[1]);
					int versionM = Integer.parseInt(parts[2]);
					this.versionF = Integer.parseInt(parts[3]);
					this.versionV = versionV;
					this.versionR = versionR;
					this.versionM = versionM;

				} catch (NumberFormatException e) {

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
	
	public String getTarget() {
    	return target;
	}

	public void setTarget(String target) {
		this.target = target;
		// A valid target overwrites any version values set earlier, so set target before explicit
		// version fields.
		populatePkgVersionLevels();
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
	static class ServerThenNameComparator implements Comparator<ItemToCancel> {

	    @Override
	    public int compare(ItemToCancel item1, ItemToCancel item2) {
	    	int compare = 0;
	        String comp1 = item1.getServer();
	    	String comp2 = item2.getServer();
	    			 	
	        // String.compareTo orders by character code, so it is case-sensitive ("Zeta" sorts
	        // before "alpha"). A null server or name throws NullPointerException.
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
		return "ItemToCancel [name=" + name + ", server=" + server + ", domain=" + domain + ", platform=" + platform + ", target=" + target
				+ ", versionV=" + versionV + ", versionR=" + versionR + ", versionM=" + versionM + ", versionF=" + versionF + "]";
	}
	
}
