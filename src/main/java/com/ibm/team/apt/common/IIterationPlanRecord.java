package com.ibm.team.apt.common;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * An iteration plan record: the plan of a process area (its owner) for an iteration, of a plan type.
 */
public interface IIterationPlanRecord extends IAuditable, IIterationPlanRecordHandle {

	/**
	 * The item type of iteration plan records.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("IterationPlanRecord", "com.ibm.team.apt"); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String OWNER_PROPERTY = "owner"; //$NON-NLS-1$

	String ITERATION_PROPERTY = "iteration"; //$NON-NLS-1$

	String PLAN_TYPE_PROPERTY = "planType"; //$NON-NLS-1$

	String AUXILIARY_DATA_PROPERTTY = "auxiliaryData"; //$NON-NLS-1$

	/**
	 * The properties that a plan's label and its place in the process need.
	 */
	ItemProfile<IIterationPlanRecord> MEDIUM_PROFILE = ItemProfile.createProfile(ITEM_TYPE, new String[] { NAME_PROPERTY, OWNER_PROPERTY, ITERATION_PROPERTY, PLAN_TYPE_PROPERTY });

	ItemProfile<IIterationPlanRecord> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

	String getName();

	void setName(String name);

	IProcessAreaHandle getOwner();

	void setOwner(IProcessAreaHandle owner);

	IIterationHandle getIteration();

	void setIteration(IIterationHandle iteration);

	String getPlanType();

	void setPlanType(String planType);

	/**
	 * @return the content that holds the plan's further data (its notes page), or <code>null</code>
	 */
	IContent getAuxiliaryData();

	void setAuxiliaryData(IContent auxiliaryData);
}
