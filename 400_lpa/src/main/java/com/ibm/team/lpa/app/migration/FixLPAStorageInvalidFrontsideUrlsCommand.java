/*
 * Rewrites the frontside URLs of lifecycle-project storage areas on a Jazz Team Server so that
 * they point under the server's own lifecycle-project path. execute first checks that the server
 * is stopped, that the database exists and that login succeeds. isNeedFix then scans live and
 * archived storage areas through StorageCollector and fills three shared fields: the storageAreas
 * list, the fronsideURLmapping of old to new JPI URLs, and the consumer key. Only when it returns
 * true is the mapping logged and passed to the internal storage service, so isNeedFix must run
 * before logReplacingFrontsideUrl and fixFrontsideUrls.
 */
package com.ibm.team.lpa.app.migration;

import com.ibm.team.jfs.resource.internal.impl.ApplicationStorageAreaImpl;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResourceCollector;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.ResourceFilter;
import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class FixLPAStorageInvalidFrontsideUrlsCommand extends LocalRepositoryCommand {
    /** Return code that indicates the repository database does NOT exist on the file system */
    public static final int RC_DATABASE_DOES_NOT_EXIST = 1;
    /** Return code that indicates that the repotools command failed to log in successfully */
    public static final int RC_FAILED_TO_LOGIN = 2;
    /** Return code that indicates that no friends file could be located */
    public static final int RC_NO_FRIENDS_FILE = 3;
    /** Return code that indicates that the JTS server is running */
    public static final int RC_SERVER_IS_RUNNING = 4;

    /**
     * Filled by StorageCollector during isNeedFix with the URIs of storage areas whose URI starts
     * with com.ibm.team.lpa.
     */
    protected List<String> storageAreas = new ArrayList<String>();
    /**
     * Maps an old JPI URL to a new one, with one entry for each area whose URL actually changes;
     * an empty map means nothing to fix.
     */
    protected Map<String, String> fronsideURLmapping = new HashMap<String, String>();
    /**
     * Auth key of the first storage area with a listed resource type, read in isNeedFix and passed
     * as the consumer to the move; it stays null if no area matches.
     */
    protected String consumer = null;

    /**
     * Adds matching URIs to the outer storageAreas list as a side effect, and returns true for
     * every URI, including the ones it skips.
     */
    class StorageCollector implements IResourceCollector {

        @Override
        public boolean acceptResource(String uri) {
            if (uri.startsWith("com.ibm.team.lpa.")) {//$NON-NLS-1$
                storageAreas.add(uri);
            }
            return true;
        }

    };

    @Override
    protected int execute() throws Exception {
        boolean loginSuccessful = false;
        try {
            setDoNotStartServerOnVersionMismatchError();
            TeamServiceRegistry.INSTANCE.start(new String[0]);
            if (isServerRunning()) {
                return RC_SERVER_IS_RUNNING;
            }
            if (!(this.databaseExists())) {
                logDatabaseDoesNotExistMessage();
                return RC_DATABASE_DOES_NOT_EXIST;
            }
            // The flag records whether login succeeded, so the finally block logs out only a
            // session that was opened.
            loginSuccessful = login();
            if (!loginSuccessful) {
                return RC_FAILED_TO_LOGIN;
            }
            // isNeedFix fills fronsideURLmapping and consumer, which the logging and fix steps
            // that follow read, so it must run first.
            if (isNeedFix()) {
                logReplacingFrontsideUrl();
                fixFrontsideUrls();
                logFixedSuccessfully();
            } else {
                logNoNeedToFix();
            }
        } finally {
            if (loginSuccessful) {
                logout();
            }
        }
        return 0;
    }

    private void fixFrontsideUrls() throws JfsException {
        IStorageServiceInternal storageServiceInternal = (IStorageServiceInternal) getService(IStorageServiceInternal.class);
        // Moves every area in the mapping in a single call, using the consumer key found in
        // isNeedFix.
        storageServiceInternal.moveStorageAreasToInternal(consumer, fronsideURLmapping, null);
    }

    /**
     * Converts a URL to its JPI form. On a TeamRepositoryException it returns the input unchanged,
     * so isNeedFix then compares the old JPI with a plain URL.
     */
    private String getJpiUrl(String frontsideUrl) {
        try {
            IJPIMappingService jpiMappingService = (IJPIMappingService) getService(IJPIMappingService.class);
            return jpiMappingService.urlToJpi(frontsideUrl);
        } catch (TeamRepositoryException e) {
            return frontsideUrl;
        }
    }

    private boolean isNeedFix() throws TeamRepositoryException {
        IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
        IJPIMappingService jpiMappingService = (IJPIMappingService) getService(IJPIMappingService.class);
        // Only a Jazz Team Server that has JPI mappings is scanned; any other server reports that
        // no fix is needed.
        if (serverDescriptionService.isThisJazzTeamServer() && jpiMappingService.hasMappings()) {
            String[] resourceTypes = new String[] { "templates", "configs", "index", "projects", "jobs" };//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            List<String> resourceTypesList = Arrays.asList(resourceTypes);
            IStorageService storageService = (IStorageService) getService(IStorageService.class);
            StorageCollector storageCollector = new StorageCollector();
            try {
                ResourceFilter storageFilter = new ResourceFilter();
                // Archived areas are scanned along with live ones, so they get the same URL
                // rewrite.
                storageFilter.setLiveResourceIncluded(true);
                storageFilter.setArchivedResourceIncluded(true);
                storageService.findStorageAreas(storageFilter, storageCollector);
                if (storageAreas.isEmpty()) {
                    return false;
                }

                String jtsRoot = serverDescriptionService.getJazzTeamServerURI();

                for (String storageArea : storageAreas) {
                    IStorageArea resource = (IStorageArea) storageService.fetch(null, storageArea);
                    String oldJpi = resource.getFrontsideUrl();
                    // The last path segment of the stored URL picks the resource type:
                    // .../x/templates gives templates. A URL ending in '/' gives null, which is
                    // never in the list, so that area is skipped.
                    String resourceType = getResourceId(oldJpi);
                    if (resourceTypesList.contains(resourceType)) {
                        String newFrontsideUrl = jtsRoot + "lifecycle-project" + '/' + resourceType;
                        String newJpi = getJpiUrl(newFrontsideUrl);
                        // Areas already at the target JPI are left out, so a rerun after a
                        // successful fix finds an empty mapping and returns false.
                        if (!oldJpi.equals(newJpi)) {
                            fronsideURLmapping.put(oldJpi, newJpi);
                        }
                        // Only the first matching area supplies the consumer key; later areas
                        // reuse it.
                        if (consumer == null) {
                            IResourceServiceInternal resourceService = (IResourceServiceInternal) getService(IResourceServiceInternal.class);
                            ApplicationStorageAreaImpl applicationStorageAreaImpl = (ApplicationStorageAreaImpl) resourceService
                                    .basicGetResourceByUri(resource.getUri());
                            consumer = applicationStorageAreaImpl.getAuthKey();
                        }
                    }
                }

                if (fronsideURLmapping.isEmpty()) {
                    return false;
                }
            } catch (JfsException e) {
                return false;
            }

            return true;
        }

        return false;
    }

    private void logFixedSuccessfully() {
        String message = Messages.getServerString("FixLPAStorageCommand.FixedSuccessfully"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(message);
    }

    private void logNoNeedToFix() {
        String message = Messages.getServerString("FixLPAStorageCommand.NoNeedToFixStorage"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(message);
    }

    private void logReplacingFrontsideUrl() {
        if (!fronsideURLmapping.isEmpty()) {
            Set<String> keys = fronsideURLmapping.keySet();
            for (String key : keys) {
                String value = fronsideURLmapping.get(key);
                logInfo(NLS.bind(Messages.getServerString("FixLPAStorageCommand.ReplacingFrontsideUrl"), key, value)); //$NON-NLS-1$
            }
        }
    }

    private void logEmptyInfoLine() {
        logInfo(""); //$NON-NLS-1$
    }

    /**
     * Returns the text after the last '/', or null when there is no '/' or it is the last
     * character. For example, a/b/index gives index and a/b/ gives null.
     */
    private String getResourceId(String uri) {
        int index = uri.lastIndexOf('/');
        if (index != -1 && index < uri.length() - 1) {
            return uri.substring(index + 1);
        }
        return null;
    }
}
