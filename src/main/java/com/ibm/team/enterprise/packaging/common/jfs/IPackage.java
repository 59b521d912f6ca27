package com.ibm.team.enterprise.packaging.common.jfs;

import com.ibm.team.enterprise.automation.common.jfs.IJFSResource;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Package class. A package is a logical grouping of output from a
 * build result.
 * 
 *
 */
public interface IPackage extends IJFSResource, IPackageHandle {

	public long getTimestamp();
	
	public void setTimestamp(long timestamp);
	
	/**
	 * The summary work item id and UUID are set separately; nothing here keeps them in step.
	 */
	public int getSummaryWorkItemId();
	
	public void setSummaryWorkItemId(int id);
	
	public UUID getSummaryWorkItemUUID();
	
	public void setSummaryWorkItemUUID(UUID uuid);
	
	/**
	 * Names the package directory; IPackageJFSService takes the same value as location when
	 * fetching, deleting or marking a package.
	 */
	public String getLocation();
	
	public void setLocation(String location);
	
	/**
	 * The matching setter is setMarkForDeletion, so bean-style introspection sees two differently
	 * named properties.
	 */
	public boolean isMarkedForDeletion();
	
	public void setMarkForDeletion(boolean isMarkForDeletion);
	
	/**
	 * Return the first level children of this package
	 * @return the contained {@link Container}s
	 * @see com.ibm.team.enterprise.automation.manifest.Container
	 */
	public List<Container> getContainers();
	
	/**
	 * Return the specified first level child 
	 * @param name the name of the desired child 
	 * @return the specified {@link Container}
	 * @see com.ibm.team.enterprise.automation.manifest.Container
	 */
	public Container getContainer(String name);
	
	/**
	 * Return the specified first level, typed child
	 * @param name the resource or container's name
	 * @param type type of the {@link Container}
	 * @return the specified container
	 * @see com.ibm.team.enterprise.automation.manifest.Container
	 */
	public Container getContainer(String name, String type);
	
	/**
	 * Add the container as a child of this package 
	 * @param container
	 */
	public void addContainer(Container container);
}
