/*
 * Narrows LogExContribution with a comment string and a contributor handle, each with get, set,
 * unset and isSet methods.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContributorHandle;

public interface UserDataContribution extends LogExContribution, UserDataContributionHandle {
	String getComment();
	void setComment(String value);
	void unsetComment();
	boolean isSetComment();
	IContributorHandle getContributor();
	void setContributor(IContributorHandle value);
	void unsetContributor();
	boolean isSetContributor();
}
