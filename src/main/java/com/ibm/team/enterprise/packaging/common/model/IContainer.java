package com.ibm.team.enterprise.packaging.common.model;

import com.ibm.team.enterprise.packaging.common.internal.model.ContainerType;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * Model for a container within a Package. A container can have
 * multiple resources added to it.
 * 
 *
 */
public interface IContainer {
	
	/**
	 * Item type of the container model object.
	 */
	static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ModelPackage.eINSTANCE.getContainer().getName(), 
	"com.ibm.team.enterprise.packaging"); 

	/**
	 * Gets the name of the Container.
	 * @return
	 */
	public String getName();
	
	/**
	 * Sets the name of the Container.
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * Sets the type of the Container.
	 * @param type
	 *            The container type.
	 */
	public void setType(ContainerType type);
	
	/**
	 * Returns all the resources in the container.
	 * @return
	 */
	public List<IResource> getResources();
	
	/**
	 * Sets the type of change associated with this
	 * container.
	 * @param changeType The type of change.
	 */
	public void setChangeType(String changeType);
		

	/**
	 * Gets the type of change associated with this
	 * container.
	 * @return The type of change
	 */
	public String getChangeType();
		
	/**
	 * Gets the container type.
	 * @return The container type.
	 */
	public ContainerType getType();

}
