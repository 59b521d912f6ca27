package com.ibm.team.install.jfs.check.options;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Selection expression that records in each applicable job's profile which app server options are
 * disabled, along with a default location for installs without an app server.
 */
public class CheckTomcatOption implements ISelectionExpression {
	public static final String FEATURE_ID_TOMCAT = "com.ibm.team.install.jfs.offering.feature.id.tomcat";
	public static final String OFFERING_AFFECTS_APPSERVER = "com.ibm.team.install.jfs.appserver-options";
	public static final String OFFERING_IS_STANDALONE_APP = "com.ibm.team.install.jfs.app.standalone";

	// Profile values used to control future behaviors
	public static final String PROFILE_KEY_APPSERVER_NOAPPSERVER_DISABLE = "user.com.ibm.team.install.jfs.appserver.noappserver.disable";
	public static final String PROFILE_KEY_APPSERVER_TOMCAT_DISABLE = "user.com.ibm.team.install.jfs.appserver.tomcat.disable";
	public static final String PROFILE_KEY_APPSERVER_LIBERTY_DISABLE = "user.com.ibm.team.install.jfs.appserver.liberty.disable";
	public static final String PROFILE_KEY_APPSERVER_USER_OVERRIDE = "user.com.ibm.team.install.jfs.appserver.user-override";

	// Set this to the no appserver default install location
	public static final String PROFILE_KEY_USER_LOCATION = "user.JazzFoundationServer.NoAppServer.WebApps.InstallLocation";

	/**
	 * Returns CANCEL_STATUS if the context is not adaptable or has no agent jobs. Otherwise it
	 * returns OK_STATUS.
	 */
	public IStatus evaluate(EvaluationContext context) {
		if (!(context instanceof IAdaptable))
			return Status.CANCEL_STATUS;
		IAdaptable adaptable = (IAdaptable) context;
		IAgentJob[] agentJobs = (IAgentJob[]) adaptable.getAdapter(IAgentJob[].class);
		if (agentJobs == null)
			return Status.CANCEL_STATUS;

		// Process jobs - set appserver options based on features chosen
		for (IAgentJob agentJob : agentJobs) {
			if (!isApplicableOffering(agentJob))
				continue;

			// Both install and modify jobs update the options. Other job kinds leave the profile
			// untouched.
			if (agentJob.isInstall() || agentJob.isModify()) {
				IProfile profile = agentJob.getAssociatedProfile();
				if (profile == null)
					continue;
				// Skip the rest if the user has overridden the options
				if (isUserOverride(profile))
					continue;

				// Liberty stays disabled in every branch. Only the choice between embedded Tomcat
				// and no app server changes.
				if (!isStandaloneOffering(agentJob)) {
					if (isFeatureSelected(agentJob, FEATURE_ID_TOMCAT)) {
						// Turn off all but embedded tomcat
						setAppserverOptions(profile, true, false, true);
					}
					else {
						// Turn off all but no appserver
						setAppserverOptions(profile, false, true, true);
					}
				}
				else {
					// Standalone app install: turn off all but embedded tomcat
					setAppserverOptions(profile, true, false, true);
				}

			}

		}

		return Status.OK_STATUS;
	}

	/*
	 * Returns whether the job selects a feature with the given identifier
	 */
	private boolean isFeatureSelected(IAgentJob agentJob, String featureId) {
		if (agentJob == null)
			return false;
		for (IFeature feature : agentJob.getFeaturesArray()) {
			if (feature == null)
				continue;
			String foundFeatureId = feature.getIdentity().getId();
			if (featureId.equals(foundFeatureId))
				return true;
		}
		return false;
	}

	/*
	 * Helper method to determine if the customer has already selected the appserver options
	 */
	private boolean isUserOverride(IProfile profile) {
		String userOverrideFlag = profile.getUserData(PROFILE_KEY_APPSERVER_USER_OVERRIDE);
		// Any letter case of "true" counts as an override. A missing value does not.
		return "true".equalsIgnoreCase(userOverrideFlag);
	}

	/*
	 * Helper to check whether the offering is flagged for app server options
	 */
	private boolean isApplicableOffering(IAgentJob agentJob) {
		IOffering offering = agentJob.getOffering();
		if (offering == null)
			return false;
		return "true".equals(offering.getProperty(OFFERING_AFFECTS_APPSERVER));
	}

	/*
	 * Helper to check whether the offering is a standalone application
	 */
	private boolean isStandaloneOffering(IAgentJob agentJob) {
		IOffering offering = agentJob.getOffering();
		if (offering == null)
			return false;
		return "true".equals(offering.getProperty(OFFERING_IS_STANDALONE_APP));
	}

	/**
	 * Helper to hide the effects of setting the appserver options
	 * 
	 * @param profile
	 */
	private void setAppserverOptions(IProfile profile, boolean isNoappserverDisabled, boolean isTomcatDisabled, boolean isLibertyDisabled) {
		// Set which appserver options are disabled
		profile.setUserData(PROFILE_KEY_APPSERVER_NOAPPSERVER_DISABLE, isNoappserverDisabled ? "true" : "false");
		// Flags are stored as the strings "true" or "false", never left unset.
		profile.setUserData(PROFILE_KEY_APPSERVER_TOMCAT_DISABLE, isTomcatDisabled ? "true" : "false");
		profile.setUserData(PROFILE_KEY_APPSERVER_LIBERTY_DISABLE, isLibertyDisabled ? "true" : "false");

		// Set the user data for the NoAppServer install location
		String installLocation = profile.getInstallLocation();
		// A null install location becomes "", so the stored value is then "/server/webapps".
		if (installLocation == null)
			installLocation = "";
		// For example, "/opt/jazz" gives "/opt/jazz/server/webapps". A forward slash is used on
		// every platform.
		String noAppServerDefaultLocation = installLocation + "/server/webapps";
		// This overwrites any earlier location on every call that is not overridden.
		profile.setUserData(PROFILE_KEY_USER_LOCATION, noAppServerDefaultLocation);
	}
}
