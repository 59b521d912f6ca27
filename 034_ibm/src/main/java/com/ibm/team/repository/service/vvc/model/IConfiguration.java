/*
 * Configuration item with settable name and description, plus read-only parent, creation time,
 * owning component and three kind flags: stream, baseline and immutable. ITEM_TYPE is resolved
 * from the model's configuration class name in the "com.ibm.team.vvc" namespace when the interface
 * initializes.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import java.sql.Timestamp;

public interface IConfiguration extends IConfigurationHandle, ISimpleItem {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getConfiguration().getName(), "com.ibm.team.vvc"); //$NON-NLS-1$

	public String getName();
	
	public void setName(String name);
	
	public String getDescription();
	
	public void setDescription(String description);
	
	public IConfigurationHandle getParent();
	
	public Timestamp getCreationTime();
	
	public boolean isStream();
	
	public boolean isBaseline();
	
	public boolean isImmutableConfiguration();
	
	public IComponentHandle getComponent();
	
}
