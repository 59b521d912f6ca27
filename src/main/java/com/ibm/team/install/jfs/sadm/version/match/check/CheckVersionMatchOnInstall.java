/*
 * Implements an installer selection expression that fails an install job with an error status when
 * an offering with either of two watched identifiers has a version whose major, minor and micro
 * parts differ from a fixed reference version. evaluate chooses the path: when the agent is
 * checking prerequisites, it scans the other jobs in the same run; otherwise it scans the
 * offerings already installed in the job's profile. The first mismatch found ends the scan. A
 * system property set to true, a non-install job or a job with no offering yields OK. Error text
 * comes from the Messages bundle.
 */
package com.ibm.team.install.jfs.sadm.version.match.check;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * This is a custom check that ensures that any Rhapsody Design Manager or
 * Systems Design Manager offering that is already installed in the profile,
 * or is being installed alongside, has the expected version.
 * An error status is returned when a version does not match.
 */
public class CheckVersionMatchOnInstall implements ISelectionExpression {
	private static final String RHAPSODYDM_OFFERING_ID = "com.ibm.team.install.jfs.app.rhapsodydm"; //$NON-NLS-1$
	private static final String RSADM_OFFERING_ID = "com.ibm.team.install.jfs.app.rsadm"; //$NON-NLS-1$
	/**
	 * Reference version for both watched identifiers; only major, minor and micro are compared, so
	 * a qualifier on either side has no effect.
	 */
	private static final Version DM_VERSION = new Version(6,0,1000);
	private static final String PLUGIN_ID = "com.ibm.team.install.jfs.sadm.version.match.check"; //$NON-NLS-1$
	
	
	public IStatus evaluate(EvaluationContext context) {
		// CANCEL_STATUS survives only when the context is not adaptable; every adaptable path
		// either replaces it or returns OK directly.
		IStatus returnStatus = Status.CANCEL_STATUS;
		IAdaptable adaptable = null;
		if (context instanceof IAdaptable) {
			adaptable = (IAdaptable)context;
			// Read before any job lookup, so setting this property to true, in any letter case,
			// turns the whole check into OK.
			String sm = System.getProperty("user.com.ibm.team.install.jfs.sadm.CheckVersionMatchOnInstall.disableMode");
			if (sm != null && sm.equalsIgnoreCase("true")) {
				return Status.OK_STATUS;
			}
			
			IAgentJob job = (IAgentJob) adaptable.getAdapter(IAgentJob.class);
			if (job != null && job.isInstall()){
				IAgent agent = (IAgent) adaptable.getAdapter(IAgent.class);
				// Prerequisite mode compares against the jobs in the current run; the other mode
				// compares against what the profile already has installed.
				if (agent.isCheckingPrerequisites()){
					returnStatus = performPrerequisiteCheck(adaptable,agent);
				}else{
					returnStatus = performApplicabilityCheck(adaptable,agent);
				}
			}else{
				return Status.OK_STATUS;
			}
		}
		return returnStatus;
	}
	
	private IStatus performApplicabilityCheck(IAdaptable adaptable,
			IAgent agent) {
	
		IAgentJob job = (IAgentJob) adaptable.getAdapter(IAgentJob.class);
		IOffering offering = job.getOffering();
		if (offering == null) {
			return Status.OK_STATUS;
		}
		
		if (    agent != null ) {
			IProfile selectedProfile = job.getAssociatedProfile();
			if (selectedProfile != null) {
				// The loop returns at the first watched offering whose version differs, so later
				// offerings are never examined; null entries are skipped.
				IOffering[] installedOfferings = selectedProfile.getInstalledOfferings(); 
				if (installedOfferings != null) {
					IMLogger.getLogger(getClass()).debug(installedOfferings.length+" installed offerings. "); //$NON-NLS-1$
					for (int j = 0; j < installedOfferings.length; j++) {
						final IOffering existingOffering = installedOfferings[j];
						IMLogger.getLogger(getClass()).debug(j+": "+existingOffering); //$NON-NLS-1$
						if (existingOffering != null) {
							if (RSADM_OFFERING_ID.equals(existingOffering.getIdentity().getId())) {
								if(!versionsMatched(DM_VERSION,existingOffering.getVersion())){
									// The message is filled with the offering's display name and
									// version, and the error status carries code -1.
									String msg = Messages.bind(Messages.IncompatibleVersion,
											existingOffering.getInformation().getName(),
											existingOffering.getInformation().getVersion());
									return new Status(IStatus.ERROR, PLUGIN_ID, -1, msg, null);
								}
							}
							if (RHAPSODYDM_OFFERING_ID.equals(existingOffering.getIdentity().getId())) {
								if(!versionsMatched(DM_VERSION,existingOffering.getVersion())){
									String msg = Messages.bind(Messages.IncompatibleVersion,
											existingOffering.getInformation().getName(),
											existingOffering.getInformation().getVersion());
									return new Status(IStatus.ERROR, PLUGIN_ID, -1, msg, null);
								}
							}
						}
					}
				}
			}
		}
		return Status.OK_STATUS;
	}
	
	private IStatus performPrerequisiteCheck(IAdaptable adaptable,
			IAgent agent) {
	
		IAgentJob job = (IAgentJob) adaptable.getAdapter(IAgentJob.class);
		IOffering offering = job.getOffering();
		if (offering == null) {
			return Status.OK_STATUS;
		}
		

		// All jobs of the run come back as one array adapter; a null result means there is nothing
		// else to compare, so OK is returned.
		IAgentJob[] jobs = (IAgentJob[])adaptable.getAdapter(IAgentJob[].class);
		if (jobs != null) {
			IMLogger.getLogger(getClass()).debug(jobs.length+" jobs. "); //$NON-NLS-1$
			for (int i = 0; i < jobs.length; i++) {
				// This is an identity comparison, so only the job being evaluated is skipped and
				// every other job's offering is checked.
				if (job != jobs[i]) {
					IOffering jobsOffering = jobs[i].getOffering();
					IMLogger.getLogger(getClass()).debug(i+": "+jobsOffering); //$NON-NLS-1$
					if (jobsOffering != null) {
						if (RSADM_OFFERING_ID.equals(jobsOffering.getIdentity().getId())) {
							if(!versionsMatched(DM_VERSION,jobsOffering.getVersion())){
								String msg = Messages.bind(Messages.IncompatibleVersion,
										jobsOffering.getInformation().getName(),
										jobsOffering.getInformation().getVersion());
								return new Status(IStatus.ERROR, PLUGIN_ID, -1, msg, null);
							}
						}
						if (RHAPSODYDM_OFFERING_ID.equals(jobsOffering.getIdentity().getId())) {
							if(!versionsMatched(DM_VERSION,jobsOffering.getVersion())){
								String msg = Messages.bind(Messages.IncompatibleVersion,
										jobsOffering.getInformation().getName(),
										jobsOffering.getInformation().getVersion());
								return new Status(IStatus.ERROR, PLUGIN_ID, -1, msg, null);
							}
						}
					}
				}
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * For example, against 6.0.1000, an offering at 6.0.1000 with any qualifier matches, while
	 * 6.0.999 or 7.0.1000 does not.
	 */
	private boolean versionsMatched(Version installedVersion, Version updateVersion) {
		if(	(installedVersion.getMajor() == updateVersion.getMajor())
		&&	(installedVersion.getMinor() == updateVersion.getMinor())
		&&	(installedVersion.getMicro() == updateVersion.getMicro())
		){
		return true;}
		else {return false;}
	}
}
