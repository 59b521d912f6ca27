// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

/**
 * A job that removes an offering (or the given features of it) from a profile.
 */
public class UninstallJob extends AgentJob {

	public UninstallJob(IAgent agent, IOffering offering, IProfile profile, IFeature[] features) {
		super(agent, offering, profile, features);
	}

	@Override
	public boolean isUninstall() {
		return true;
	}
}
