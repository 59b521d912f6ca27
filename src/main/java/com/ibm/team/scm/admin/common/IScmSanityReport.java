package com.ibm.team.scm.admin.common;

import com.ibm.team.repository.common.IUnmanagedItemHandle;

import java.util.List;

/**
 * A report of the data integrity of the repo supplied by the server.
 */
public interface IScmSanityReport {

	/**
	 * corrupt versionables in stream configuration(s)
	 */
	public List<IUnmanagedItemHandle> getCorruptVersionables();

	/**
	 * configurations with missing or corrupt selections
	 */
	public List<ICorruptConfigurationReport> getCorruptConfigurations();

	/**
	 * IDs of corrupt content claims
	 */
	public List<String> getCorruptContentClaims();

}
