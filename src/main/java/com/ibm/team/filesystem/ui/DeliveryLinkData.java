/*
 * Holds the repository, the workspace, a deliver-event flag and parallel lists of locations and
 * items that describe a delivery link. The single-item constructor wraps one location and one item
 * in new lists. The list constructor keeps the caller's list references as given.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.List;

public class DeliveryLinkData {
	private IWorkspace workspace;
	private boolean isDeliverEvent;
	private ITeamRepository repo;
	
	/**
	 * The location list is fixed after construction, while the item list can be replaced through
	 * setItems.
	 */
	private final List<Location> locations;
	private List<IItem> items;
	
	public DeliveryLinkData(ITeamRepository repo, Location location, IItem item, IWorkspace workspace, boolean isDeliverEvent){
		this.repo = repo;
		
		this.locations = new ArrayList<Location>();
		locations.add(location);
		
		this.items = new ArrayList<IItem>(2);
		items.add(item);
		
		this.workspace = workspace;
		this.isDeliverEvent = isDeliverEvent;
	}

	public DeliveryLinkData(ITeamRepository repo, List<Location> locations, List<IItem> items, IWorkspace workspace,
			boolean isDeliverEvent) {
		this.repo = repo;
		this.locations = locations;
		this.items = items;
		this.workspace = workspace;
		this.isDeliverEvent = isDeliverEvent;
	}

	public ITeamRepository getRepository() {
		return repo;
	}

	public List<IItem> getItems() {
		return items;
	}

	public void setItems(List<IItem> items ) {
		this.items = items;
	}

	/**
	 * Returns the first item, so the item list must not be empty.
	 */
	public IItem getItem(){
		return items.get(0);
	}
	
	public IWorkspace getWorkspace() {
		return workspace;
	}

	public void setWorkspace(IWorkspace newWorkspace) {
		workspace = newWorkspace;
	}

	public boolean isDeliverEvent() {
		return isDeliverEvent;
	}
	
	/**
	 * Returns the first location, so the location list must not be empty.
	 */
	public Location getLocation(){
		return locations.get(0);
	}
	
	public List<Location> getLocations() {
		return locations;
	}
}
