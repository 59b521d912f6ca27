/*
 * Change set item that is both its own handle type and a simple item: name and id are settable,
 * while creation time, creator, parent stream, state and dependency data are read-only. ITEM_TYPE
 * is resolved once from the model's change set class name under the "com.ibm.team.vvc" namespace.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import java.sql.Timestamp;
import java.util.List;

public interface IChangeSet extends IChangeSetHandle, ISimpleItem {

	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getChangeSet().getName(), "com.ibm.team.vvc"); //$NON-NLS-1$

	public String getName();
	
	public void setName(String name);
	
	public String getId();
	
	public void setId(String id);
	
	public Timestamp getCreationTime();
	
	public IContributorHandle getCreator();
	
	/**
	 * Raw List with no declared element type, so callers must cast each entry, as getMergedFrom
	 * also requires.
	 */
	public List getDependents();
	
	public List getMergedFrom();
	
	public IConfigurationHandle getParentStream();
	
	public ChangeSetState getState();
	
	public boolean isDependenciesComputed();
	
}
