// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

/**
 * The install agent that runs the jobs.
 */
public interface IAgent {

	/**
	 * True while the agent only checks the prerequisites of the jobs, before it runs them.
	 */
	boolean isCheckingPrerequisites();

	/**
	 * True when the agent runs with administrator rights.
	 */
	boolean isAdminMode();

	/**
	 * The features of the offering that are installed in the profile.
	 */
	IFeature[] getInstalledFeatures(IProfile profile, IOffering offering);

	/**
	 * The offering with that identity that is installed in the profile, or null.
	 */
	IOffering findInstalledOffering(IProfile profile, IIdentity identity);
}
