package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IRepositoryRoot;

/**
 * The root item of the repository: its name, and the state kept with it.
 */
public interface RepositoryRoot extends Auditable, RepositoryRootHandle, IRepositoryRoot {
	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	boolean isResetRequired();

	void setResetRequired(boolean value);

	void unsetResetRequired();

	boolean isSetResetRequired();

	IContent getLicenseState();

	void setLicenseState(IContent value);

	void unsetLicenseState();

	boolean isSetLicenseState();

}
