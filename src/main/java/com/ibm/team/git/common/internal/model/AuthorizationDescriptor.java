/*
 * Internal model of an authorization record, joining the simple-item type, its own handle type and
 * the public authorization interface; each attribute has get, set, unset and isSet methods.
 */
package com.ibm.team.git.common.internal.model;

import com.ibm.team.git.common.model.IAuthorizationDescriptor;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * A descriptor that represents an authorization.
 *
 */
public interface AuthorizationDescriptor extends SimpleItem, AuthorizationDescriptorHandle, IAuthorizationDescriptor {

	/**
	 * The getter returns a primitive long, so absence cannot show as null; isSetTimeout is the
	 * separate check.
	 */
	long getTimeout();
	void setTimeout(long timeout);
	void unsetTimeout();
	boolean isSetTimeout();
	
	IProcessAreaHandle getScope();
	void setScope(IProcessAreaHandle scope);
	void unsetScope();
	boolean isSetScope();
	
	IContributorHandle getContributor();
	void setContributor(IContributorHandle contributor);
	void unsetContributor();
	boolean isSetContributor();
	
	boolean isIsAdmin();
	void setIsAdmin(boolean admin);
	void unsetIsAdmin();
	boolean isSetIsAdmin();
}
