package com.ibm.team.apt.common.resource;

import java.sql.Timestamp;

import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * How much of a contributor's time goes to an owner (a process area) on a development line, over
 * a span of time.
 */
public interface IWorkResourceDetails extends IAuditable, IWorkResourceDetailsHandle {

	/**
	 * The item type of work resource details.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("WorkResourceDetails", "com.ibm.team.apt"); //$NON-NLS-1$ //$NON-NLS-2$

	IContributorHandle getContributor();

	/**
	 * @return the item the contributor works for
	 */
	IAuditableHandle getOwner();

	IDevelopmentLineHandle getDevelopmentLine();

	/**
	 * @return the share of the contributor's time, in percent
	 */
	int getAssignment();

	Timestamp getStartDate();

	Timestamp getEndDate();

	/**
	 * @return whether the details were set by hand rather than taken from the defaults
	 */
	boolean isCustomized();
}
