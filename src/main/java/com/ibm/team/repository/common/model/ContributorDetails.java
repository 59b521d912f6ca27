package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorDetails;

/**
 * The details of a contributor: a photo, and extensions.
 */
public interface ContributorDetails extends Auditable, ContributorDetailsHandle, IContributorDetails {
	IContent getPhoto();

	void setPhoto(IContent value);

	void unsetPhoto();

	boolean isSetPhoto();

}
