/*
 * Command-line tool that sets the OAuth consumer key on the eight process-authoring storage areas
 * while the server is stopped. execute starts the service registry. It then stops with a distinct
 * code if the server is running, the database is missing or login fails. On a server that is not
 * the Jazz Team Server it logs that the command is not supported and returns 0. Otherwise it looks
 * up the key for the componentId parameter, has the internal storage service update all listed
 * areas, and counts them through progress-monitor callbacks. It logs out in finally only when
 * login succeeded.
 */
package com.ibm.team.process.internal.authoring.service.migration;

import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.util.Arrays;

import net.oauth.OAuthException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class SetProcessAuthoringStorageAuthKeyCommand extends LocalRepositoryCommand {
    /**
     * Non-zero return codes that tell execute's early exits apart. Zero means success or an
     * unsupported server.
     */
    public static final int RC_DATABASE_DOES_NOT_EXIST = 1;
    public static final int RC_FAILED_TO_LOGIN = 2;
    public static final int RC_NO_FRIENDS_FILE = 3;
    public static final int RC_SERVER_IS_RUNNING = 4;
    private static final String COMPONENT_ID_PARAM = "componentId"; //$NON-NLS-1$
    /**
     * Passed to updateConsumerKey and also used to filter which subTask names are counted.
     */
    private static final String[] STORAGE_AREA_NAMES = {
        "com.ibm.team.process.associations", //$NON-NLS-1$
        "com.ibm.team.process.attachments", //$NON-NLS-1$
        "com.ibm.team.process.contents", //$NON-NLS-1$
        "com.ibm.team.process.descriptions", //$NON-NLS-1$
        "com.ibm.team.process.practice.elements", //$NON-NLS-1$
        "com.ibm.team.process.practice.libraries", //$NON-NLS-1$
        "com.ibm.team.process.practices", //$NON-NLS-1$
        "com.ibm.team.process.textcontents" //$NON-NLS-1$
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
            if (!databaseExists()) {
                logDatabaseDoesNotExistMessage();
                return RC_DATABASE_DOES_NOT_EXIST;
            }
            // The result is stored before it is checked so the finally block knows whether a
            // logout is needed.
            loginSuccessful = login();
            if (!loginSuccessful) {
                return RC_FAILED_TO_LOGIN;
            }

            IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
            if (!serverDescriptionService.isThisJazzTeamServer()) {
                logNotSupported();
                return 0;
            }
            
            String componentId = getParameter(COMPONENT_ID_PARAM, true);
            // An OAuthException from the key lookup propagates out of execute, but the finally
            // block still logs out.
            String authKey = getAuthKey(componentId);

            int storageAreasSet = setAuthKeys(authKey);

            // A count of zero means no callback named a listed area, which is reported instead of
            // success.
            if (storageAreasSet == 0) {
                logNoStorageAreaWasSet();
            } else {
                logSuccessfully();
            }
        } finally {
            if (loginSuccessful) {
                logout();
            }
        }
        return 0;
    }

    private String getAuthKey(String componentId) throws OAuthException {
        IOAuthImplicitKeyService implicitKeyService = (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
        // Asks for the component's key and secret under "ADMIN". Only the key is returned.
        IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = implicitKeyService.getKeyAndSecret(componentId, "ADMIN"); //$NON-NLS-1$
        return keyAndSecret.key;
    }

    private int setAuthKeys(final String consumerKey) {
        // A one-element array lets the anonymous monitor increment the count, because captured
        // locals must be effectively final.
        final int[] storageAreasSet = { 0 };

        IStorageServiceInternal service = (IStorageServiceInternal) getService(IStorageServiceInternal.class);
        service.updateConsumerKey(STORAGE_AREA_NAMES, consumerKey, new NullProgressMonitor() {
            @Override
            public void subTask(String name) {
                // Names reported by the service that are not in the list are ignored. Each listed
                // name reported adds one and logs the key and area.
                boolean isProcessAuthoringStorageArea = Arrays.asList(STORAGE_AREA_NAMES).contains(name);
                if (isProcessAuthoringStorageArea) {
                    logSettingAuthKey(consumerKey, name);
                    storageAreasSet[0] ++;
                }
            }
        });
        return storageAreasSet[0];
    }

    private void logSuccessfully() {
        // Messages.getServerString returns "!key!" when the key is missing, so logging never fails
        // on an absent message.
        final String messageFormat = Messages.getServerString("SetProcessAuthoringStorageAuthKeyCommand.0"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(messageFormat);
    }

    private void logSettingAuthKey(String key, String storageAreaName) {
        final String messageFormat = Messages.getServerString("SetProcessAuthoringStorageAuthKeyCommand.1"); //$NON-NLS-1$
        logEmptyInfoLine();
        // NLS.bind puts the key and the area name into the format's first and second placeholders.
        logInfo(NLS.bind(messageFormat, key, storageAreaName));
    }

    private void logNoStorageAreaWasSet() {
        final String messageFormat = Messages.getServerString("SetProcessAuthoringStorageAuthKeyCommand.2"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(messageFormat);
    }

    private void logNotSupported() {
        final String messageFormat = Messages.getServerString("SetProcessAuthoringStorageAuthKeyCommand.3"); //$NON-NLS-1$
        logEmptyInfoLine();
        logInfo(messageFormat);
    }

    private void logEmptyInfoLine() {
        // A blank line separating this command's messages from the surrounding output.
        logInfo(""); //$NON-NLS-1$
    }
}
