/*
 * Declares paired get and log operations for the configuration, packaging dataset, packaging
 * version and packaging language. Every get returns void, so nothing fetched comes back to the
 * caller through these calls.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This interface defines the configuration services.
 *
 */
public interface IDriverConfiguration {

	public void getConfiguration() throws TeamRepositoryException;


	public void logConfiguration() throws TeamRepositoryException;


	public void getPackagingDataset() throws TeamRepositoryException;


	public void logPackagingDataset() throws TeamRepositoryException;


	public void getPackagingVersion() throws TeamRepositoryException;


	public void logPackagingVersion() throws TeamRepositoryException;


	public void getPackagingLanguage() throws TeamRepositoryException;


	public void logPackagingLanguage() throws TeamRepositoryException;


}
