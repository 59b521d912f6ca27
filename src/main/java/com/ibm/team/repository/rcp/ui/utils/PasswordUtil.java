package com.ibm.team.repository.rcp.ui.utils;

import com.ibm.team.repository.client.ITeamRepository;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

/**
 * Utility to manage user passwords kept in the platform's authorization
 * database, keyed by the repository URI.
 * <p>
 * <b>Security Note:</b> Storage of user credentials is a potential vulnerability
 * and should be opted into carefully.
 */
public class PasswordUtil {

    private final static URL AUTH_INFO_URL;
    static {
        URL temp = null;
        try {
            temp = new URL("http://com.ibm.team.auth.info"); //$NON-NLS-1$
        } catch (MalformedURLException e) {            
        }
        AUTH_INFO_URL = temp;
    }

    public static void savePassword(ITeamRepository repository, String userId, String password) {
        Map info = new HashMap();
        // Null user ID or password is stored as "", matching the lookup below, so a null user ID
        // still finds its entry.
        info.put(userId == null ? "" : userId, password == null ? "" : password);//$NON-NLS-1$ //$NON-NLS-2$
        try {
            // The repository URI serves as the realm with an empty scheme; a failed save is
            // ignored.
            Platform.addAuthorizationInfo(AUTH_INFO_URL, repository.getRepositoryURI(), "", info); //$NON-NLS-1$
        } catch (CoreException e) {
        }
    }
    
    public static String getSavedPassword(ITeamRepository repository, String userId) {
        Map info = Platform.getAuthorizationInfo(AUTH_INFO_URL, repository.getRepositoryURI(), ""); //$NON-NLS-1$
        if (info != null) {
            String password = (String) info.get(userId == null ? "" : userId); //$NON-NLS-1$
            if (password != null)
                return password;
        }
        // Never returns null; "" means nothing was saved.
        return ""; //$NON-NLS-1$
    }
    
    public static void clearSavedPassword(ITeamRepository repository) {
        try {
            // Removes the saved passwords of all users for this repository.
            Platform.flushAuthorizationInfo(AUTH_INFO_URL, repository.getRepositoryURI(), ""); //$NON-NLS-1$
        } catch (CoreException e) {
        }
    }

}
