/*
 * Declares the typed accessor contract for a git ref record: the ref's name and ID, a description,
 * an owning team area and the repository it belongs to. Each of the five values has get, set,
 * unset and isSet methods, so whether a value is set can be asked about and cleared separately
 * from reading it.
 */
package com.ibm.team.git.common.internal.model;

import com.ibm.team.git.common.model.IGitRefDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.model.Helper;

/**
 * A GitRef descriptor stores information about a git ref
 */
public interface GitRefDescriptor extends Helper, IGitRefDescriptor {
	
	public String getRefName();
	public void setRefName(String name);
	public void unsetRefName();
	public boolean isSetRefName();

	public String getRefId();
	public void setRefId(String refId);
	public void unsetRefId();
	public boolean isSetRefId();

	public String getDescription();
	public void setDescription(String description);
	public void unsetDescription();
	public boolean isSetDescription();
	
	/**
	 * The owner is a team area handle, narrower than the process area handle the repository
	 * descriptor uses for its own owner.
	 */
	public ITeamAreaHandle getOwner();
	public void setOwner(ITeamAreaHandle handle);
	public void unsetOwner();
	public boolean isSetOwner();
	
	/**
	 * The repository is held as a handle rather than as the full repository descriptor.
	 */
	public IGitRepositoryDescriptorHandle getRepository();
	public void setRepository(IGitRepositoryDescriptorHandle repo);
	public void unsetRepository();
	public boolean isSetRepository();

}
