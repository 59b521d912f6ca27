package com.ibm.team.install.jfs.check.options;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.install.jfs.check.options.util.JfsAppData;
import com.ibm.team.install.jfs.check.options.util.JfsAppDataManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Selection expression that records context roots, shortcut key prefixes and foundation server
 * markers in the profiles of the install jobs being evaluated.
 */

public class CheckMigrationOptions implements ISelectionExpression {
	// Feature identifiers of the migration options
	public static final String FEATURE_ID_MIGRATION_DEFAULT = "com.ibm.team.install.jfs.offering.feature.id.migration.default";
	public static final String FEATURE_ID_MIGRATION_TRANSITIONAL = "com.ibm.team.install.jfs.offering.feature.id.migration.transitional";
	public static final String FEATURE_ID_MIGRATION_FOO = "com.ibm.team.install.jfs.offering.feature.id.migration.foo";
	public static final String FEATURE_ID_MIGRATION_JTS = "com.ibm.team.install.jfs.offering.feature.id.migration.jts";
	public static final String FEATURE_ID_MIGRATION_RTC = "com.ibm.team.install.jfs.offering.feature.id.migration.rtc";
	public static final String FEATURE_ID_MIGRATION_RQM = "com.ibm.team.install.jfs.offering.feature.id.migration.rqm";

	public static final String OFFERING_AFFECTS_MIGRATION = "com.ibm.team.install.jfs.migration-options";
	public static final String OFFERING_IS_STANDALONE_APP = "com.ibm.team.install.jfs.app.standalone";
	public static final String OFFERING_IS_FOUNDATION_SERVER = "com.ibm.team.install.jfs.app.foundation.server.offering";

	public static final String OFFERING_CONTEXT_ROOT_PROFILE_KEY = "com.ibm.team.install.jfs.app.context-root.profile-key";
	public static final String OFFERING_CONTEXT_ROOT_DEFAULT = "com.ibm.team.install.jfs.app.context-root.default";

	// Profile values used to control future behaviors
	public static final String PROFILE_KEY_CONTEXT_ROOT_JAZZ = "user.com.ibm.team.install.jfs.app.jazz.context-root";
	public static final String PROFILE_KEY_CONTEXT_ROOT_RTC = "user.com.ibm.team.install.jfs.app.rtc.context-root";
	public static final String PROFILE_KEY_CONTEXT_ROOT_RQM = "user.com.ibm.team.install.jfs.app.rqm.context-root";
	public static final String PROFILE_KEY_CONTEXT_ROOT_RDM = "user.com.ibm.team.install.jfs.app.rdm.context-root";
	public static final String PROFILE_KEY_CONTEXT_ROOT_ADMIN = "user.com.ibm.team.install.jfs.app.admin.context-root";

	public static final String PROFILE_KEY_SERVER_SHORTCUT_KEY_PREFIX = "user.com.ibm.team.install.jfs.migration-options.server-shortcut-key-prefix";
	public static final String PROFILE_KEY_CONTEXT_ROOT_OVERRIDE = "user.com.ibm.team.install.context-root-override";
	public static final String PROFILE_KEY_FOUNDATION_SERVER_OFFERING = "user.com.ibm.team.install.jfs.app.foundation.server.offering";

	/**
	 * Returns CANCEL_STATUS if the context is not adaptable or lacks agent jobs or a profile.
	 * Otherwise it always returns OK_STATUS after updating the profiles.
	 */
	public IStatus evaluate(EvaluationContext context) {
		if (!(context instanceof IAdaptable))
			return Status.CANCEL_STATUS;
		IAdaptable adaptable = (IAdaptable) context;
		IAgentJob[] agentJobs = (IAgentJob[]) adaptable.getAdapter(IAgentJob[].class);
		if (agentJobs == null)
			return Status.CANCEL_STATUS;
		IProfile contextProfile = (IProfile) adaptable.getAdapter(IProfile.class);
		if (contextProfile == null)
			return Status.CANCEL_STATUS;

		// A new manager is created on each evaluation, so app registrations never carry over
		// between calls.
		JfsAppDataManager appDataManager = new JfsAppDataManager();

		// Register the applications already installed in the context profile
		appDataManager.registerInstalledApps(contextProfile);

		for (IAgentJob agentJob : agentJobs) {
			// Only offerings whose appserver-options property is exactly "true" take part. A job
			// with no offering is skipped.
			if (!isApplicableOffering(agentJob))
				continue;
			
			// Only install jobs are handled here, while CheckTomcatOption also handles modify
			// jobs.
			if (!agentJob.isInstall())
				continue;
			
			IProfile profile = agentJob.getAssociatedProfile();
			if (profile == null)
				continue;

			// The shortcut prefix is written for every applicable install, including standalone
			// offerings, before the standalone branch.
			setShortcutProfileKeys(agentJob, profile);

			checkForFoundationServerInstall(agentJob, profile);

			// Standalone offerings get no context roots in their own profile. They are registered,
			// and any missing roots are filled into the context profile after the loop.
			if (!isStandaloneOffering(agentJob)) {
				// When the user chose the roots, their values stay as they are and only a missing
				// admin root is filled in.
				if (isUserOverride(profile)) {
					// Set default for admin
					setDefaultAdminContextRoot(profile);
				}
				else {
					// Update profile with feature selections to set app
					// context roots
					// Note the helper method handles null checking of the agent
					// job
					if (isFeatureSelected(agentJob, FEATURE_ID_MIGRATION_DEFAULT)) {
						// The first matching feature in this chain wins. If several migration
						// features are selected, the order here decides which roots are written.
						setContextRoots(agentJob, profile, "jts", "ccm", "qm", "rm");
					}
					else if (isFeatureSelected(agentJob, FEATURE_ID_MIGRATION_TRANSITIONAL)) {
						setContextRoots(agentJob, profile, "jazz", "rtc", "rqm", "rdm");
					}
					else if (isFeatureSelected(agentJob, FEATURE_ID_MIGRATION_FOO)) {
						setContextRoots(agentJob, profile, "foo", "bar", "baz", "qux");
					}
					else if (isFeatureSelected(agentJob, FEATURE_ID_MIGRATION_JTS)) {
						setContextRoots(agentJob, profile, "jts", "rtc", "rqm", "rdm");
					}
					else if (isFeatureSelected(agentJob, FEATURE_ID_MIGRATION_RTC)) {
						setContextRoots(agentJob, profile, "jts", "jazz", "qm", "rm");
					}
					else if (isFeatureSelected(agentJob, FEATURE_ID_MIGRATION_RQM)) {
						setContextRoots(agentJob, profile, "jts", "ccm", "jazz", "rm");
					}
					else {
						// If one of the above does not hit, set default
						// values
						setContextRoots(agentJob, profile, "jts", "ccm", "qm", "rm");
					}
				}
			} 
			else {
				appDataManager.registerInstallingApps(agentJob, contextProfile);
			}

		}

		// Set all registered application context roots with defaults if
		// they are not already set
		JfsAppData[] installingAppData = appDataManager.getAppData(false);
		// This fills only keys that are missing in the context profile, so roots already stored
		// there are kept.
		for (JfsAppData appData : installingAppData) {
			String contextRootProfileKey = appData.getContextRootProfileKey();
			String currentContextRoot = contextProfile.getUserData(contextRootProfileKey);
			// Null and empty both count as unset, so an empty value is replaced by the app's
			// default.
			if (currentContextRoot == null || "".equals(currentContextRoot)) {
				String defaultContextRoot = appData.getDefaultContextRoot();
				contextProfile.setUserData(contextRootProfileKey, defaultContextRoot);
			}
		}

		return Status.OK_STATUS;
	}

	/*
	 * Marks the profile if the targeted offering is the foundation server offering
	 */
	private void checkForFoundationServerInstall(IAgentJob agentJob, IProfile profile) {
		IOffering offering = agentJob.getOffering();
		if (offering == null)
			return;

		// The offering property must be exactly "true", which is case-sensitive. The marker is
		// written with setData, not setUserData, and it is only ever set here, never cleared.
		if ("true".equals(offering.getProperty(OFFERING_IS_FOUNDATION_SERVER)))
			profile.setData(PROFILE_KEY_FOUNDATION_SERVER_OFFERING, "true");
	}

	/*
	 * Returns whether the job selects a feature with the given identifier
	 */
	private boolean isFeatureSelected(IAgentJob agentJob, String featureId) {
		// A null job counts as having no features selected.
		if (agentJob == null)
			return false;
		for (IFeature feature : agentJob.getFeaturesArray()) {
			if (feature == null)
				continue;
			// Features without an identity are skipped instead of failing the lookup.
			if (feature.getIdentity() == null)
				continue;
			String foundFeatureId = feature.getIdentity().getId();
			if (featureId.equals(foundFeatureId))
				return true;
		}
		return false;
	}

	/*
	 * Helper method to determine if the customer has already selected the context roots to be used
	 */
	private boolean isUserOverride(IProfile profile) {
		String userOverrideFlag = profile.getUserData(PROFILE_KEY_CONTEXT_ROOT_OVERRIDE);
		// Any letter case of "true" enables the override. A missing value disables it.
		return "true".equalsIgnoreCase(userOverrideFlag);
	}

	/*
	 * Helper to check whether the offering is flagged for app server options
	 */
	private boolean isApplicableOffering(IAgentJob agentJob) {
		IOffering offering = agentJob.getOffering();
		if (offering == null)
			return false;
		return "true".equals(offering.getProperty("com.ibm.team.install.jfs.appserver-options"));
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

	/*
	 * Helper to hide the effects of setting the app context roots
	 */
	private void setContextRoots(IAgentJob agentJob, IProfile profile, String jazzApp, String rtcApp, String rqmApp, String rdmApp) {
		// All four app roots are overwritten on every call, but the admin root below is only
		// filled when it is missing.
		profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_JAZZ, jazzApp);
		profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_RTC, rtcApp);
		profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_RQM, rqmApp);
		profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_RDM, rdmApp);

		setDefaultAdminContextRoot(profile);
	}

	/*
	 * Helper to hide the effects of setting the app context root in one location
	 */
	private void setDefaultAdminContextRoot(IProfile profile) {
		// Admin app is not dependent on selection at the root
		String contextRootAdmin = profile.getUserData(PROFILE_KEY_CONTEXT_ROOT_ADMIN);
		// This keeps any admin root already in the profile. For example, an existing "myadmin"
		// stays, while null or "" becomes "admin".
		if (contextRootAdmin == null || "".equals(contextRootAdmin))
			profile.setUserData(PROFILE_KEY_CONTEXT_ROOT_ADMIN, "admin");
	}

	private void setShortcutProfileKeys(IAgentJob agentJob, IProfile profile) {
		// These feature ids are compared literally with each feature identity's id.
		boolean isJtsSelected = isFeatureSelected(agentJob, "jazz");
		boolean isAnyAppSelected = isFeatureSelected(agentJob, "rtc") || isFeatureSelected(agentJob, "rqm") || isFeatureSelected(agentJob, "rdm");

		// For example, "jazz" plus "rqm" gives "JazzTeamServerAndClmApps", "rtc" alone gives
		// "ClmApps", and no match gives "JazzTeamServer".
		if (isJtsSelected && isAnyAppSelected) {
			setShortcutProfileKeys(profile, "JazzTeamServerAndClmApps");
		}
		else if (isJtsSelected) {
			setShortcutProfileKeys(profile, "JazzTeamServer");
		}
		else if (isAnyAppSelected) {
			setShortcutProfileKeys(profile, "ClmApps");
		}
		else {
			// default to only Jazz selected
			setShortcutProfileKeys(profile, "JazzTeamServer");
		}

	}

	/**
	 * This overload only stores the prefix and chooses nothing.
	 */
	private void setShortcutProfileKeys(IProfile profile, String keyPrefix) {
		profile.setUserData(PROFILE_KEY_SERVER_SHORTCUT_KEY_PREFIX, keyPrefix);
	}
}
