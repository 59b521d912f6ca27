package com.ibm.team.enterprise.packaging.common.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

/**
 * The model interface for the Package.
 * 
 *
 */
public interface IPackage extends IAuditable, IDescriptor 
{
	/**
	 * Item type of the package model object.
	 */
	static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ModelPackage.eINSTANCE.getPackage().getName(), 
	"com.ibm.team.enterprise.packaging"); 

	/**
	 * Sets the build result associated with this IPackage.
	 * @param buildResult
	 */
	public void setBuildResult(IBuildResultHandle buildResult);
	
	/**
	 * Sets the build definition associated with this IPackage.
	 * @param buildDefinition
	 */
	public void setBuildDefinition(IBuildDefinitionHandle buildDefinition);
	
	/**
	 * Sets the label of this IPackage.
	 * @param label The label of this IPackage
	 */
	public void setLabel(String label);
	
	/**
	 * Sets the timestamp.
	 * @param timestamp time that package is created
	 */
	public void setTimestamp(long timestamp);
	
	/**
	 * Sets the summary work item. This work item is the summary
	 * work item associated to all resources in the IPackage.
	 * @param summaryWorkItem
	 */
	public void setSummaryWorkItem(IWorkItemHandle summaryWorkItem);

	/**
	 * Sets whether this IPackage is marked for deletion.
	 * @param markedForDeletion
	 */
	public void setMarkedForDeletion(boolean markedForDeletion);
	
	/**
	 * Sets the location. This is the location of the package
	 * on disk.
	 * @param location
	 */
	public void setLocation(String location);
	
	/**
	 * Returns a list of all containers associated with this IPackage.
	 * @return
	 */
	public List<IContainer> getContainers();
	
	/**
	 * Gets the build result associated with this IPackage.
	 * @return
	 */
	public IBuildResultHandle getBuildResult();
	
	/**
	 * Gets the build definition associated with this IPackage.
	 * @return
	 */
	public IBuildDefinitionHandle getBuildDefinition();
	
	/**
	 * Gets the label of the IPackage.
	 * @return
	 */
	public String getLabel();

	/**
	 * Gets the timestamp.
	 * @return time that package was created
	 */
	public long getTimestamp();
	
	/**
	 * Gets the location. This is the location of the IPackage
	 * on disk.
	 * @return
	 */
	public String getLocation();

	/**
	 * Gets the IPackage deletion flag.
	 * @return
	 */
	public boolean isMarkedForDeletion();
	
	/**
	 * Gets the IPackage's summary work item.
	 * @return
	 */
	public IItemHandle getSummaryWorkItem();
}
