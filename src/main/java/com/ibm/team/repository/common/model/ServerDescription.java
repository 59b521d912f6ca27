package com.ibm.team.repository.common.model;

import java.util.List;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IRepositoryRoot;

/**
 * What a client learns of a server when it connects: the user it is logged in as, the root of
 * the repository, the model packages the server knows and the public URI root.
 */
public interface ServerDescription extends Virtual {
	IContributor getAuthenticatedContributor();

	void setAuthenticatedContributor(IContributor value);

	void unsetAuthenticatedContributor();

	boolean isSetAuthenticatedContributor();

	IRepositoryRoot getRepositoryRoot();

	void setRepositoryRoot(IRepositoryRoot value);

	void unsetRepositoryRoot();

	boolean isSetRepositoryRoot();

	List<PackageDescription> getPackageDescriptions();

	void unsetPackageDescriptions();

	boolean isSetPackageDescriptions();

	String getPublicUriRoot();

	void setPublicUriRoot(String value);

	void unsetPublicUriRoot();

	boolean isSetPublicUriRoot();

}
