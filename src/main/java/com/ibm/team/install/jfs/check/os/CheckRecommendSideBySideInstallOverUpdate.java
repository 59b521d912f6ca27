/*
 * Recommends a side-by-side install instead of an in-place update during update jobs only. The
 * incoming offering's version is compared with the version of the same offering id already in the
 * profile. It passes with an OK status only when major, minor and micro are all equal, so the two
 * versions differ at most in their qualifier. Any other case yields an ERROR status, including a
 * missing profile, offering or installed copy.
 */
package com.ibm.team.install.jfs.check.os;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class CheckRecommendSideBySideInstallOverUpdate extends AbstractPrereqCheck {

	@Override
	public String getOfferingOptInProperty() {
		return "com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate"; //$NON-NLS-1$
	}

	@Override
	public String getDisableModeProfileKey() {
		return "user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.disableMode"; //$NON-NLS-1$
	}

	@Override
	public String getInfoModeProfileKey() {
		return "user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.infoMode"; //$NON-NLS-1$
	}

	@Override
	public String getTvtModeProfileKey() {
		return "user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.tvtMode"; //$NON-NLS-1$
	}

	@Override
	protected boolean isApplicableInstallPhase(IAgentJob agentJob) {
		// Limits the check to update jobs; the applicability logic that calls this is inherited.
		return agentJob.isUpdate();
	}

	@Override
	public IStatus evaluate(IAgentJob agentJob) {
			
		return createCheckStatus(agentJob);
	}
	
	protected IStatus createCheckStatus(IAgentJob agentJob) {
		IProfile profile = agentJob.getAssociatedProfile();
		IOffering offering = agentJob.getOffering();
		
		if ((profile != null) && (offering != null)) {
			String offeringId = offering.getIdentity().getId();
			IOffering installedOffering = profile.findOffering(offeringId);
			if ((installedOffering != null)) {	
				// Example: 6.0.1.v1 against an installed 6.0.1.v2 passes, while 6.0.1 against
				// 6.0.2 falls through to the error.
				if (isQualifierOnlyUpdate(offering.getVersion(), installedOffering.getVersion()) ) {
					return Status.OK_STATUS;
				}
			}
		}
		
		return new Status(IStatus.ERROR, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK//$NON-NLS-1$
						, getMessage("CheckRecommendSideBySideInstallOverUpdate.Info"), null); //$NON-NLS-1$
	}
	
	/**
	 * The comparison is symmetric, so the order of its arguments does not affect the result.
	 */
	private boolean isQualifierOnlyUpdate(Version installedVersion, Version updateVersion) {
		if (installedVersion.getMajor() != updateVersion.getMajor()) {
			return false;
		}
		if (installedVersion.getMinor() != updateVersion.getMinor()) {
			return false;
		}
		if (installedVersion.getMicro() != updateVersion.getMicro()) {
			return false;
		}
		
		return true;
	}
}
