package com.ibm.team.apt.api.client.internal;

import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.planning.ProgressMode;
import com.ibm.team.apt.api.common.rm.IContributorWorkEnvironment;

/**
 * Settings of one project area's process, returned synchronously by
 * IPlanningClient.getProjectConfiguration. Only getComplexityAttribute is documented as possibly
 * returning null, so callers must check it before use.
 */
public interface IProjectConfiguration
{
	/**
	 * Returns the process nature as defined by this project area's process.
	 * 
	 * @return the process nature
	 */
	public IProcessNature getProcessNature();

	/**
	 * Returns the duration configuration for a project area's process.
	 * 
	 * @return the duration configuration
	 */
	public IDurationConfiguration getDurationConfiguration();

	/**
	 * Returns the default work environment for contributors in this project area
	 * 
	 * @return the default work environment for contributors
	 */
	public IContributorWorkEnvironment getDefaultWorkEnvironment();

	/**
	 * Returns the progress mode.
	 * 
	 * @return the progress mode
	 */
	public ProgressMode getProgressMode();

	/**
	 * Returns the complexity attribute for this project area. <code>null</code> may be returned.
	 * 
	 * @return the complexity attribute
	 */
	public IComplexityAttribute getComplexityAttribute();
}
