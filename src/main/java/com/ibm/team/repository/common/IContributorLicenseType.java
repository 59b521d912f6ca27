package com.ibm.team.repository.common;

/**
 * A type of licence that can be assigned to contributors.
 */
public interface IContributorLicenseType {

	String getId();

	String getName();

	String getProductName();
}
