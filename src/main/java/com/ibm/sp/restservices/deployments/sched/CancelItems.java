/*
 * Groups the ItemToCancel entries and the admin name for one cancel request, mapped to XML and
 * JSON with items written first. getItems hands out a read-only view, while addItemToCancel and
 * sortItems change the stored list in place.
 */
package com.ibm.sp.restservices.deployments.sched;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonPropertyOrder({"items"})
public class CancelItems {
	
	private List<ItemToCancel>	items = new ArrayList<ItemToCancel>();
	private String admin;
	
	public List<ItemToCancel> getItems() {
		return Collections.unmodifiableList(items);
	}

	public void setItems(List<ItemToCancel> itemsToCancel) {
		// Keeps the caller's list itself, not a copy.
		this.items = itemsToCancel;
	}
	public void addItemToCancel(ItemToCancel item)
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
		
		Collections.sort(items, new ItemToCancel.ServerThenNameComparator());
		
	}
	@Override
	public String toString(){
		
		return "CancelItems [items=" + items + ", admin=" + admin + "]";
	}
}
