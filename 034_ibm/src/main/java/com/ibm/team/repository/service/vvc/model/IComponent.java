/*
 * Component item that is auditable and is also its own handle type, with settable name, id and
 * description. ITEM_TYPE is looked up when the interface initializes, from the model's component
 * class name and the "com.ibm.team.vvc" namespace.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

public interface IComponent extends IAuditable, IComponentHandle {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getComponent().getName(), "com.ibm.team.vvc"); //$NON-NLS-1$

	public String getName();
	
	public void setName(String name);
	
	public String getId();
	
	public void setId(String id);
	
	public String getDescription();
	
	public void setDescription(String description);
	
}
