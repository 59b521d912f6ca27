/*
 * Value holding a committer's name, email and contributor handle, each with get, set, unset and
 * isSet methods; it extends Helper rather than SimpleItem, so it is not a standalone item.
 */
package com.ibm.team.git.common.internal.model;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * A helper that holds committer info (name, email or a contributor).
 *
 */
public interface CommitterInfo extends Helper {
	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();
	
	String getEmail();
	void setEmail(String email);
	void unsetEmail();
	boolean isSetEmail();
	
	IContributorHandle getContributor();
	void setContributor(IContributorHandle contributor);
	void unsetContributor();
	boolean isSetContributor();
	
}
