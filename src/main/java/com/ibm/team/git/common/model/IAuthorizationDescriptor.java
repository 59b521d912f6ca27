/*
 * Model item type for an authorization record that ties a contributor to an admin flag, a timeout
 * and a process-area scope. Its item type and property-name constants are read from the generated
 * GitPackage metadata, under the com.ibm.team.git namespace, when the interface is initialised.
 */
package com.ibm.team.git.common.model;

import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;

public interface IAuthorizationDescriptor extends IAuthorizationDescriptorHandle, ISimpleItem {
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE
	.getItemType(GitPackage.eINSTANCE.getAuthorizationDescriptor().getName(), "com.ibm.team.git");
	String CONTRIBUTOR_PROPERTY_NAME = GitPackage.eINSTANCE.getAuthorizationDescriptor_Contributor().getName();
	String TIMEOUT_PROPERTY_NAME = GitPackage.eINSTANCE.getAuthorizationDescriptor_Timeout().getName();
	String SCOPE_PROPERTY_NAME = GitPackage.eINSTANCE.getAuthorizationDescriptor_Scope().getName();

	IContributorHandle getContributor();
	void setContributor( IContributorHandle contributor );
	
	public boolean isIsAdmin();
	public void setIsAdmin(boolean isAdmin);
	
	long getTimeout();
	void setTimeout( long value );
	
	IProcessAreaHandle getScope();
	void setScope( IProcessAreaHandle p );
}
