// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;

/**
 * A job that puts an offering into a profile. Against the offerings installed there it is an
 * install (none with that id), an update (one with that id at another version) or a modify (the
 * same version, with another selection of features).
 */
public class InstallJob extends AgentJob {

	public InstallJob(IAgent agent, IOffering offering, IProfile profile, IFeature[] features) {
		super(agent, offering, profile, features);
	}

	private IOffering installed() {
		IProfile profile = getAssociatedProfile();
		IOffering offering = getOffering();
		if (profile == null || offering == null || offering.getIdentity() == null) {
			return null;
		}
		return profile.findOffering(offering.getIdentity().getId());
	}

	@Override
	public boolean isInstall() {
		return installed() == null;
	}

	@Override
	public boolean isUpdate() {
		IOffering installed = installed();
		return installed != null && !sameVersion(installed, getOffering());
	}

	@Override
	public boolean isModify() {
		IOffering installed = installed();
		return installed != null && sameVersion(installed, getOffering());
	}

	private static boolean sameVersion(IOffering a, IOffering b) {
		return a.getVersion() == null ? b.getVersion() == null : a.getVersion().equals(b.getVersion());
	}
}
