/*
 * Groups the ItemToDeploy entries for one scheduled deployment together with its start date, start
 * time, integer deploy type and admin name, mapped to XML and JSON in the listed order. getItems
 * returns a read-only view, while addItemToDeploy and sortItems change the stored list in place.
 * sortItems orders the list by server, then by name.
 */
package com.ibm.sp.restservices.deployments.sched;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonPropertyOrder({"startDate", "startTime", "deployType", "items"})
public class DeployItems {
	@XmlElement
	private String	startDate;
	// Start date and time are kept as plain strings; nothing here parses or checks them.
	private String	startTime;
	private int		deployType;
	private List<ItemToDeploy>	items = new ArrayList<ItemToDeploy>();
	private String admin;
	
	 public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getDeployType() {
		return deployType;
	}

	public void setDeployType(int deployType) {
		this.deployType = deployType;
	}

	public List<ItemToDeploy> getItems() {
		return Collections.unmodifiableList(items);
	}

	// TODO - make this do copy
	public void setItems(List<ItemToDeploy> itemsToDeploy) {
		// The list is stored as given, so later adds and sorts change the caller's list too.
		this.items = itemsToDeploy;
	}
	
	public void addItemToDeploy(ItemToDeploy item)
	{
		items.add(item);
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}
	
	public void sortItems(){
		
		Collections.sort(items, new ItemToDeploy.ServerThenNameComparator());
		
	}
	@Override
	public String toString(){
		
		return "DeployItems [startDate=" + startDate + ", startTime=" + startTime + ", deployType=" + deployType + ", items=" + items + ", admin="
				+ admin + "]";
	}
}
