/*
 * Collects the applications declared by offerings into one table keyed by app ID, then checks the
 * context roots the profile holds for them. Callers register installed offerings through
 * registerInstalledApps and offerings being installed through registerInstallingApps. The first
 * registration of an ID wins and later ones are only logged, so registration order decides which
 * offering owns a shared ID. The check methods read each app's context root from the profile data
 * entry named by the app's profile-key property.
 */
package com.ibm.team.install.jfs.check.options.util;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;

public class JfsAppDataManager {

	private final Hashtable<String, JfsAppData> _jfsAppDataTable;
	
	public JfsAppDataManager() {
		_jfsAppDataTable = new Hashtable<String, JfsAppData>();
	}

	public void registerInstalledApps(final IProfile profile) {
		IOffering[] offerings = profile.getInstalledOfferings();
		for (IOffering offering : offerings) {
			registerOfferingApps(offering, true);
		}
	}
	
	public void registerInstallingApps(final IAgentJob agentJob, final IProfile profile) {
		// Only install jobs contribute apps; other job kinds leave the table unchanged.
		if (agentJob.isInstall()) {
			IOffering offering = agentJob.getOffering();
			registerOfferingApps(offering, false);
		}
	}

	public void registerInstallingApps(final IAgentJob agentJob) {
		if (agentJob.isInstall()) {
			IOffering offering = agentJob.getOffering();
			registerOfferingApps(offering, false);
		}
	}

	private void registerOfferingApps(final IOffering offering, final boolean isOfferingInstalled) {
		if (offering == null) {
			return;
		}
		String appIdList = offering.getProperty(JfsAppData.OFFERING_APP_IDS);
		if (appIdList == null || "".equals(appIdList)) { //$NON-NLS-1$
			// Offering has no applications
			return;
		}
		// Splitting "a,b" gives IDs a and b; spaces around commas stay part of an ID, and an empty
		// entry as in "a,,b" becomes an empty ID.
		String[] appIds = appIdList.split(","); //$NON-NLS-1$
		for (String appId: appIds) {
			JfsAppData appData = new JfsAppData(offering, appId, isOfferingInstalled);
			String appDataKey = appData.getKey();
			// The first offering to claim an ID keeps it; a later duplicate is never stored.
			JfsAppData existingJfsAppData = _jfsAppDataTable.get(appDataKey);
			if (existingJfsAppData == null) {
				_jfsAppDataTable.put(appDataKey, appData);
			} else {
				logDuplicateAppIdMessage(existingJfsAppData, appData);
			}
		}
	}
	
	/*
	 * Logs that an application with an already registered application ID was ignored.
	 */
	private void logDuplicateAppIdMessage(final JfsAppData existingJfsAppData, final JfsAppData newAppData) {
		// Logging is skipped when no logger is available.
		ILogger logger = IMLogger.getLogger(getClass().getName());
		if (logger != null) {
			// The placeholders are filled with each entry's toString, showing both offerings
			// involved.
			logger.info("Ignoring registration of duplicate appId.\n  Existing: {0}\n  Ignoring: {1}\n", existingJfsAppData, newAppData); //$NON-NLS-1$
		}
	}
	
	public JfsAppData[] getAllAppData() {
		// Copies the table's values into a new array, so sorting does not reorder the table.
		JfsAppData[] jfsAppData = _jfsAppDataTable.values().toArray(new JfsAppData[0]);
		sortByAppName(jfsAppData);
		return jfsAppData;
	}

	public JfsAppData[] getAppData(final boolean isOfferingInstalled) {
		ArrayList<JfsAppData> jfsAppDataList = new ArrayList<JfsAppData>();
		
		JfsAppData[] allAppData = getAllAppData();
		for (JfsAppData jfsAppData: allAppData) {
			if (jfsAppData.isOfferingInstalled() == isOfferingInstalled) {
				jfsAppDataList.add(jfsAppData);
			}
		}
		
		JfsAppData[] result = jfsAppDataList.toArray(new JfsAppData[0]);
		sortByAppName(result);
		return result;
	}
	
	private void sortByAppName(final JfsAppData[] jfsAppData) {
		// Sort the application data by application name
		Arrays.sort(jfsAppData, new Comparator<JfsAppData>() {
			@Override
			public int compare(JfsAppData jfsAppData1, JfsAppData jfsAppData2) {
				String appName1 = jfsAppData1.getAppName();
				String appName2 = jfsAppData2.getAppName();
				// String.compareTo orders by UTF-16 code unit, so uppercase names sort before
				// lowercase ones.
				return appName1.compareTo(appName2);
			}
		});
	}
	
	/**
	 * Accepts only ASCII letters, digits, underscore and hyphen; for example "my-app_2" passes
	 * while "my/app" fails on the slash.
	 */
	private boolean isContextRootCharValid(final char c) {
		if ((c >= 'a' && c <= 'z') ||
				(c >= 'A' && c <= 'Z') ||
				(c >= '0' && c <= '9') ||
				c == '_' ||
				c == '-') {
			return true;
		}
		return false;
	}

	private boolean isContextRootValid(final String contextRoot) {
		// A missing or empty root counts as invalid.
		if (contextRoot == null || "".equals(contextRoot)) { //$NON-NLS-1$
			return false;
		}
		for (char c: contextRoot.toCharArray()) {
			if (isContextRootCharValid(c) == false) {
				return false;
			}
		}
		return true;
	}

	public String checkForInvalidContextRoots(final IProfile profile) {
		// Only apps from offerings being installed are validated here; roots of installed apps are
		// not checked.
		JfsAppData[] appDataArray = getAppData(false /*isOfferingInstalled*/);
		for (JfsAppData jfsAppData : appDataArray) {
			String contextRootProfileKey = jfsAppData.getContextRootProfileKey();
			// The app's profile-key property names the profile data entry holding the chosen root.
			String contextRoot = profile.getData(contextRootProfileKey);
			// Stops at the first failing root in app-name order and returns it, which can be null
			// or empty when the profile has no value.
			if (isContextRootValid(contextRoot) == false) {
				// Invalid context root
				return contextRoot;
			}
		}
		return null;
	}

	public String checkForContextRootConflicts(final IProfile profile) {
		HashSet<String> contextRootSet = new HashSet<String>();
		// Both installed and installing apps are compared, so a new app cannot reuse a root an
		// installed app already has.
		JfsAppData[] appDataArray = getAllAppData();
		for (JfsAppData jfsAppData : appDataArray) {
			String contextRootProfileKey = jfsAppData.getContextRootProfileKey();
			String contextRoot = profile.getData(contextRootProfileKey);
			// For two apps both mapped to ctx, the second finds ctx already in the set and ctx is
			// returned; the HashSet also holds null, so two apps with no stored root match as
			// well.
			if (contextRootSet.contains(contextRoot)) {
				// Duplicate context root
				return contextRoot;
			}
			contextRootSet.add(contextRoot);
		}
		return null;
	}
	
}
