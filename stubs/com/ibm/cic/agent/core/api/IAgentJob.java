// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

/**
 * One job of the agent: installing, updating, modifying or removing an offering in a profile.
 */
public interface IAgentJob {

	IOffering getOffering();

	IProfile getAssociatedProfile();

	/**
	 * The features selected for the job.
	 */
	IFeature[] getFeaturesArray();

	boolean isInstall();

	boolean isUpdate();

	boolean isModify();

	boolean isUninstall();
}
