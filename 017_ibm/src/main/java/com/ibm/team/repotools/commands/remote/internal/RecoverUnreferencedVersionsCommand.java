/*
 * Recovers unreferenced versions through the internal configuration management service and logs
 * how many configurations were modified. The caller must first pass a Jazz admin check. The return
 * codes are 0 on success, 1 for a non-admin, 3 when recovery throws TeamRepositoryException, and 4
 * when the service is null or any other exception occurs. Once past the admin check, doLogout runs
 * on every exit path.
 */
package com.ibm.team.repotools.commands.remote.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;
import com.ibm.team.repotools.commands.remote.RemoteRepositoryCommand;
import com.ibm.team.repotools.commands.remote.internal.nls.Messages;

import org.eclipse.osgi.util.NLS;

public class RecoverUnreferencedVersionsCommand extends RemoteRepositoryCommand
{
    public static final int RC_ERROR_RECOVER_UNREFERENCED_VERSIONS = 3;
    public static final int RC_ERROR_INITIALIZING_lV_INTERNAL_SERVICE = 4;
    
    private static final String AUDIT_UNREFERENCED_VERSIONS = Messages.getString("RecoverUnreferencedVersionsCommand.auditUnreferencedVersions"); //$NON-NLS-1$
    
    private IInternalConfigurationManagementService internalConfigService;

    @Override
    protected String getJazzPermissionsRequiredErrorMessage(String userId, String repositoryURL)
    {
        String message = NLS.bind(Messages.getString("RecoverUnreferencedVersionsCommand.NotAnAdminUser"), userId, repositoryURL); //$NON-NLS-1$
        return message;
    }
    
    @Override
    protected int execute() throws Exception
    {
        // A non-admin returns 1 before the try block is entered, so doLogout is not called on this
        // path.
        boolean isAdmin = assertJazzAdmins(AUDIT_UNREFERENCED_VERSIONS);
        if (!isAdmin)
            return 1;
        
        try {
            // Fetched lazily and cached, so a later call reuses the same service.
            internalConfigService = getInternalConfigurationManagementService();
            if (internalConfigService == null) {
                // If the service could not be initialized, stop here.
                String message = Messages.getString("RecoverUnreferencedVersionsCommand.ErrorInitializingService"); //$NON-NLS-1$
                logError(message);
                return RC_ERROR_INITIALIZING_lV_INTERNAL_SERVICE;
            }

            try {
                Integer value = internalConfigService.recoverUnreferencedVersions();
                String message = Messages.getString("RecoverUnreferencedVersionsCommand.configurationsModified"); //$NON-NLS-1$
                // When the count is above zero, the reindex hint is appended before binding, so
                // the count fills the placeholder in the combined text. For example, 5 logs both
                // sentences, while 0 logs only the first.
                if (value.intValue() > 0)
                    message += Messages.getString("RecoverUnreferencedVersionsCommand.performReindex"); //$NON-NLS-1$
                message = NLS.bind(message, value);
                logInfo(message);
            } catch (TeamRepositoryException e) {
                String message = e.getMessage();
                logError(message);
                return RC_ERROR_RECOVER_UNREFERENCED_VERSIONS;
            }
            
        } catch (Exception e) {
            String message = Messages.getString("RecoverUnreferencedVersionsCommand.ErrorInitializingService"); //$NON-NLS-1$
            logError(message, e);
            return RC_ERROR_INITIALIZING_lV_INTERNAL_SERVICE;
        } finally {
            doLogout();
        }
                
        return 0;
    }
    
    /**
     * Looks the service up from the client library once and caches it in the field. Locking on
     * this lets concurrent callers share a single lookup. A null result is returned as is, and
     * execute treats it as code 4.
     */
    private IInternalConfigurationManagementService getInternalConfigurationManagementService()
            throws TeamRepositoryException
    {
        synchronized (this)
        {
            if (internalConfigService == null)
            {
                internalConfigService = (IInternalConfigurationManagementService) getServiceFromClientLibrary(IInternalConfigurationManagementService.class);
            }

            return internalConfigService;
        }
    }
}
