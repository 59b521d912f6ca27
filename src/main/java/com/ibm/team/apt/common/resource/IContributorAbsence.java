package com.ibm.team.apt.common.resource;

import java.sql.Timestamp;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A time in which a contributor is absent (out of office), with a summary.
 */
public interface IContributorAbsence extends IAuditable, IContributorAbsenceHandle {

	/**
	 * The item type of absences.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ContributorAbsence", "com.ibm.team.apt"); //$NON-NLS-1$ //$NON-NLS-2$

	IContributorHandle getContributor();

	Timestamp getStartDate();

	Timestamp getEndDate();

	String getSummary();
}
