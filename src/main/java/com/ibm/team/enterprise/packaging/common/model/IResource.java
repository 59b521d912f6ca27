package com.ibm.team.enterprise.packaging.common.model;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Model for a resource within a container of a Package.
 * 
 *
 */
public interface IResource {
	
	/**
	 * Item type of the resource model object.
	 */
	static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ModelPackage.eINSTANCE.getResource().getName(), 
	"com.ibm.team.enterprise.packaging"); 

	/**
	 * Gets the resource IBMi type. 
	 * @return
	 */
	public String getIbmiType();
	
	/**
	 * Gets the name of the resource.
	 * @return
	 */
	public String getName();
	
	/**
	 * Gets the type of the resource. 
	 * @return
	 */
	public String getType();
	
	/**
	 * Gets the resource IBMi attribute.
	 * @return
	 */
	public String getIbmiAttribute();
	
	/**
	 * Gets the work item associated with this resource.
	 * @return
	 */
	public IWorkItemHandle getWorkitem();
	
	/**
	 * Gets the last modified timestamp for this resource.
	 * @return
	 */
	public String getLastModifiedTimestamp();
	
	/**
	 * Gets the package result stored at the resource level.
	 * 
	 * @return
	 */
	public IBuildResultHandle getPackageResult();
	
	/**
	 * Sets the resource IBMi type.
	 * @param type
	 */
	public void setIbmiType(String type);
	
	/**
	 * Sets the resource IBMi attribute.
	 * @param attribute
	 */
	public void setIbmiAttribute(String attribute);
	
	/**
	 * Sets the name of the resource.
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * Sets the resource type.
	 * @param type
	 */
	public void setType(String type);
	
	/**
	 * Sets the last modified timestamp of the resource.
	 * @param timestamp
	 */
	public void setLastModifiedTimestamp(String timestamp);
	
	/**
	 * Sets the work item handle for this resource.
	 * @param workitem
	 */
	public void setWorkitem(IWorkItemHandle workitem);
	
	/**
	 * Sets the package definition stored at the resource level.
	 * 
	 * @param packageDefinition The package definition
	 */
	public void setPackageDefinition(IBuildDefinitionHandle packageDefinition);

	/**
	 * Sets the package result stored at the resource level.
	 * 
	 * @param packageResult The package result
	 */
	public void setPackageResult(IBuildResultHandle packageResult);
	
}
