package com.ibm.team.enterprise.automation.manifest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A manifest: a type attribute plus the main, created, updated and deleted container lists.
 *
 */

public class Manifest {

	private String type;
	/**
	 * Containers written without a section wrapper; the other three lists map to the created,
	 * updated and deleted sections.
	 */
	private List<Container> containers = new ArrayList<Container>();
	private List<Container> createdContainers = new ArrayList<Container>();
	private List<Container> updatedContainers = new ArrayList<Container>();
	private List<Container> deletedContainers = new ArrayList<Container>();
	
	/**
	 * All four lists start empty, so getters and iterators never return null unless a setter
	 * passes null.
	 */
	public Manifest() {
		
	}

	/**
	 * Returns this manifest's "type" attribute.
	 * @return The manifest "type" attribute. Null or empty string if not set.
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Sets this manifest's "type" attribute the given value. You can also set the attribute to null
	 * or an empty string.
	 * @param type The manifest "type" attribute.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Adds the given container to this manifest.
	 * @param container The container to be added.
	 * @return True when added or false otherwise.
	 */
	public boolean addContainer(final Container container) {
		// Duplicates are allowed; add on these lists always returns true.
		return this.containers.add(container);
	}

	/**
	 * Removes the given container from this manifest.
	 * @param container The container to be removed.
	 * @return True when removed or false otherwise.
	 */
	public boolean removeContainer(Container container) {
		// Removes only the first element equal to the argument, so a container added twice stays
		// in the list once.
		return this.containers.remove(container);
	}
	
	/**
	 * Returns an iterator of this manifests containers.
	 * @return Iterator<Container> of containers.
	 */
	public Iterator<Container> getContainersIterator() {
		// The iterator runs over the live list; adding or removing containers while iterating
		// makes the next iterator call fail with ConcurrentModificationException.
		return this.containers.iterator();
	}
	
	/**
	 * Returns an iterator of this manifests created containers.
	 * @return Iterator<Container> of containers.
	 */
	public Iterator<Container> getCreatedContainersIterator() {
		return this.createdContainers.iterator();
	}
	
	/**
	 * Returns an iterator of this manifests updated containers.
	 * @return Iterator<Container> of containers.
	 */
	public Iterator<Container> getUpdatedContainersIterator() {
		return this.updatedContainers.iterator();
	}
	
	/**
	 * Returns an iterator of this manifests deleted containers.
	 * @return Iterator<Container> of containers.
	 */
	public Iterator<Container> getDeletedContainersIterator() {
		return this.deletedContainers.iterator();
	}
	
	/**
	 * Adds the given container to the "created" list of containers in this manifest.
	 * @param container The container to be added.
	 * @return True when added or false otherwise.
	 */
	public boolean addCreatedContainer(final Container container) {
		return this.createdContainers.add(container);
	}

	/**
	 * Removes the given container from the "created" list of containers in this manifest.
	 * @param container The container to be removed.
	 * @return True when removed or false otherwise.
	 */
	public boolean removeCreatedContainer(Container container) {
		return this.createdContainers.remove(container);
	}

	/**
	 * Adds the given container to the "updated" list of containers in this manifest.
	 * @param container The container to be added.
	 * @return True when added or false otherwise.
	 */
	public boolean addUpdatedContainer(final Container container) {
		return this.updatedContainers.add(container);
	}

	/**
	 * Removes the given container from the "updated" list of containers in this manifest.
	 * @param container The container to be removed.
	 * @return True when removed or false otherwise.
	 */
	public boolean removeUpdatedContainer(Container container) {
		return this.updatedContainers.remove(container);
	}
	
	/**
	 * Adds the given container to the "deleted" list of containers in this manifest.
	 * @param container The container to be added.
	 * @return True when added or false otherwise.
	 */
	public boolean addDeletedContainer(final Container container) {
		return this.deletedContainers.add(container);
	}

	/**
	 * Removes the given container from the "deleted" list of containers in this manifest.
	 * @param container The container to be removed.
	 * @return True when removed or false otherwise.
	 */
	public boolean removeDeletedContainer(Container container) {
		return this.deletedContainers.remove(container);
	}
	
	/**
	 * Return the last created container.
	 * @return Last created container.
	 */
	public Container getLastCreatedContainer() {
		// Throws IndexOutOfBoundsException when the list is empty, as size() - 1 is then -1; the
		// same holds for the other getLast methods.
		return this.createdContainers.get(this.createdContainers.size() - 1);
	}
	
	/**
	 * Return the last updated container.
	 * @return Last updated container.
	 */
	public Container getLastUpdatedContainer() {
		return this.updatedContainers.get(this.updatedContainers.size() - 1);
	}
	
	/**
	 * Return the last deleted container.
	 * @return Last deleted container.
	 */
	public Container getLastDeletedContainer() {
		return this.deletedContainers.get(this.deletedContainers.size() - 1);
	}
	
	/**
	 * Return the last container.
	 * @return Last container.
	 */
	public Container getLastContainer() {
		return this.containers.get(this.containers.size() - 1);
	}
	
	/**
	 * Returns containers in the containers list
	 * @return List of Containers
	 */
	public List<Container> getContainers() {
		// Returns the live list, not a copy; the reader adds parsed containers straight into it,
		// so returning an unmodifiable view would break parsing.
		return this.containers;
	}

	/**
	 * Returns containers in the createdContainers list
	 * @return List of Containers
	 */
	public List<Container> getCreatedContainers() {
		return this.createdContainers;
	}
	
	/**
	 * Returns containers in the updatedContainers list
	 * @return List of Containers
	 */
	public List<Container> getUpdatedContainers() {
		return this.updatedContainers;
	}
	
	/**
	 * Returns containers in the deletedContainers list
	 * @return List of Containers
	 */
	public List<Container> getDeletedContainers() {
		return this.deletedContainers;
	}
	
	/**
	 * Replaces containers List
	 * @param containers
	 */
	public void setContainers(List<Container> containers) {
		// Replaces the list reference; lists obtained earlier from the getters keep pointing at
		// the old list and no longer affect this manifest.
		this.containers = containers;
	}
	
	/**
	 * Replaces createdContainer List
	 * @param createdContainers
	 */
	public void setCreatedContainers(List<Container> createdContainers) {
		this.createdContainers = createdContainers;
	}

	/**
	 * Replaces update containers List
	 * @param updatedContainers
	 */
	public void setUpdatedContainers(List<Container> updatedContainers) {
		this.updatedContainers = updatedContainers;
	}
	
	/**
	 * Replaces deleted containers List
	 * @param deletedContainers
	 */
	public void setDeletedContainers(List<Container> deletedContainers) {
		this.deletedContainers = deletedContainers;
	}
}
