/*
 * Describes one Git ref: its name, id, description, owning team area and the repository descriptor
 * it belongs to. Its property-name constants are read from GitPackage metadata so the properties
 * can be addressed by name.
 */
package com.ibm.team.git.common.model;

import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.process.common.ITeamAreaHandle;

public interface IGitRefDescriptor {
	String REFNAME_PROPERTY_NAME = GitPackage.eINSTANCE.getGitRefDescriptor_RefName().getName();
	String REFID_PROPERTY_NAME = GitPackage.eINSTANCE.getGitRefDescriptor_RefId().getName();
	String OWNER_PROPERTY_NAME = GitPackage.eINSTANCE.getGitRefDescriptor_Owner().getName();
	String DESCRIPTION_PROPERTY_NAME = GitPackage.eINSTANCE.getGitRefDescriptor_Description().getName();
	String REPOSITORY_PROPERTY_NAME = GitPackage.eINSTANCE.getGitRefDescriptor_Repository().getName();

	String getRefName();
	void setRefName(String value);
	
	String getRefId();
	void setRefId( String value );
	
	String getDescription();
	void setDescription( String value );		
	
	ITeamAreaHandle getOwner();
	void setOwner(ITeamAreaHandle value);

	/**
	 * Links back to the repository by handle rather than by the full item.
	 */
	IGitRepositoryDescriptorHandle getRepository();
	void setRepository(IGitRepositoryDescriptorHandle value);	
}
