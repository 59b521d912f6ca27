/*
 * Collects the apps declared by offerings, both those already in a profile and those an install
 * job is adding, into one table keyed by app id. It then serves them sorted by app name and checks
 * the context roots stored in a profile against them. Registration must come before retrieval and
 * the checks, which see only what the table holds. The first registration of an id wins, so
 * registering installed offerings before installing ones keeps the installed entry.
 */
package com.ibm.team.install.jfs.app.context.root.panel.internal;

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

/**
 * Manages interactions between offering metadata and real and potential
 * apps associated with those offerings.
 */
public class JfsAppDataManager {

    // Registered apps, keyed by app id.
    private final Hashtable<String, JfsAppData>  _jfsAppDataTable = new Hashtable<String, JfsAppData>();

    public JfsAppDataManager() {
        // No-op
    }


    ///////////////////////////////////////////////////////////////////////////
    // Interface with IM Engine
    ///////////////////////////////////////////////////////////////////////////


    public void registerInstalledApps(IProfile profile) {
        IOffering [] offerings = profile.getInstalledOfferings();
        for (IOffering offering:offerings) {
            registerOfferingApps(offering, true);
        }
    }


    public void registerInstallingApps(IAgentJob job, IProfile profile) {
        // Only install jobs add apps, flagged as not yet installed; other job kinds leave the
        // table unchanged.
        if (job.isInstall()) {
            IOffering offering = job.getOffering();
            registerOfferingApps(offering, false);
        }
    }


    public void registerInstallingApps(IAgentJob job) {
        if (job.isInstall()) {
            IOffering offering = job.getOffering();
            registerOfferingApps(offering, false);
        }
    }




    ///////////////////////////////////////////////////////////////////////////
    // Metadata handling
    ///////////////////////////////////////////////////////////////////////////

    private void registerOfferingApps(IOffering offering, boolean isOfferingInstalled) {

        if (offering == null) {
            return;
        }

        String appIdList = offering.getProperty(JfsAppData.OFFERING_APP_IDS);
        // An offering without the app-id list, or with an empty one, contributes no apps.
        if (appIdList == null || "".equals(appIdList)) {   //$NON-NLS-1$
            return;
        }
        // Ids are used exactly as split: the list "a,b" yields a and b, while "a, b" yields a and
        // " b" with a leading space.
        String appIds [] = appIdList.split(","); //$NON-NLS-1$
        for (String appId:appIds) {
            JfsAppData appData = new JfsAppData(offering, appId, isOfferingInstalled);
            String appDataKey = appData.getKey();
            JfsAppData existingJfsAppData = _jfsAppDataTable.get(appDataKey);
            // Keep the first entry for an id; a later one is only logged, so its offering and
            // installed flag never replace the stored ones.
            if (existingJfsAppData == null) {
                _jfsAppDataTable.put(appDataKey, appData);
            } else {
                logDuplicateAppIdMessage(existingJfsAppData, appData);
            }
        }
    }


    private void logDuplicateAppIdMessage(JfsAppData existingJfsAppData, JfsAppData newAppData) {
        ILogger logger = IMLogger.getLogger( this.getClass().getName());
        if (logger != null) {
            logger.info("Ignoring registration of duplicate appId.\n  Existing: {0}\n  Ignoring: {1}\n", existingJfsAppData, newAppData); //$NON-NLS-1$
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public interface for data retrieval.
    ///////////////////////////////////////////////////////////////////////////

    public JfsAppData [] getAllAppData() {
        // Hashtable iteration order is unspecified, so the values are sorted to give callers a
        // stable app-name order.
        JfsAppData [] jfsAppData = _jfsAppDataTable.values().toArray(new JfsAppData[0]);
        sortByAppName(jfsAppData);
        return jfsAppData;
    }


    public JfsAppData [] getAppData(boolean isOfferingInstalled) {
        ArrayList<JfsAppData> jfsAppDataList = new ArrayList<JfsAppData>();
        JfsAppData [] allAppData = getAllAppData();
        for (JfsAppData jfsAppData:allAppData) {
            // Filters by the flag set at registration: false selects apps from install jobs, true
            // those from installed offerings.
            if(jfsAppData.isOfferingInstalled() == isOfferingInstalled) {
                jfsAppDataList.add(jfsAppData);
            }
        }
        JfsAppData [] jfsAppData = jfsAppDataList.toArray(new JfsAppData[0]);
        sortByAppName(jfsAppData);
        return jfsAppData;
    }


    private void sortByAppName(JfsAppData [] jfsAppData) {
        Arrays.sort(jfsAppData, new Comparator<JfsAppData>() {
            @Override
            public int compare(JfsAppData jfsAppData1, JfsAppData jfsAppData2) {
                String appName1 = jfsAppData1.getAppName();
                String appName2 = jfsAppData2.getAppName();
                // String.compareTo orders by UTF-16 code, so uppercase names sort before lowercase
                // ones: Zeta comes before alpha.
                return appName1.compareTo(appName2);
            }
        });
    }


    private boolean isContextRootCharValid(char c) {
        // Only ASCII letters, digits, underscore and hyphen pass; for example ccm-2 is accepted,
        // while jts/ccm fails on the slash and an accented letter fails too.
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c == '_') || (c == '-')) {
            return true;
        }
        return false;
    }


    private boolean isContextRootValid(String contextRoot) {
        // A missing or empty value counts as invalid before any character is checked.
        if (contextRoot == null || "".equals(contextRoot)) { //$NON-NLS-1$
            return false;
        }
        char [] contextRootChars = contextRoot.toCharArray();
        for (char c:contextRootChars) {
            if (!isContextRootCharValid(c)) {
                return false;
            }
        }
        return true;
    }

    // Returns the first invalid context root of the apps being installed, or null if none is found.
    public String checkForInvalidContextRoots(IProfile profile) {
        JfsAppData [] appDataArray = getAppData(false);
        for (JfsAppData jfsAppData:appDataArray) {
            String contextRootProfileKey = jfsAppData.getContextRootProfileKey();
            String contextRoot = profile.getData(contextRootProfileKey);
            if (!isContextRootValid(contextRoot)) {
                // Returns the profile value itself, so for a key with no data the result is null.
                return contextRoot;
            }
        }
        return null;
    }


    // Returns any conflicting context root.
    public String checkForContextRootConflicts(IProfile profile) {
        HashSet<String> contextRootSet = new HashSet<String>();
        // Unlike the invalid-root check, this covers installed and installing apps together, so a
        // new app cannot reuse a root already taken.
        JfsAppData [] appDataArray = getAllAppData();
        for (JfsAppData jfsAppData:appDataArray) {
            String contextRootProfileKey = jfsAppData.getContextRootProfileKey();
            String contextRoot = profile.getData(contextRootProfileKey);
            // Apps are visited in app-name order, so if apps A and B both map to jts, the value
            // jts is returned when B is reached.
            if (contextRootSet.contains(contextRoot)) {
                return contextRoot;
            }
            contextRootSet.add(contextRoot);
        }
        return null;
    }

}
