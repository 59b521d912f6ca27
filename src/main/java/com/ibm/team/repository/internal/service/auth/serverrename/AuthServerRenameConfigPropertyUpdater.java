/*
 * Reports the authentication configuration changes a server rename needs by rewriting the proxy
 * whitelist URLs; the rename event itself needs no work here. The whitelist is read from the auth
 * configuration service and passed with the rename map to the inherited URL helpers, and the
 * result is returned as a property change, or null when nothing changes.
 */
package com.ibm.team.repository.internal.service.auth.serverrename;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.service.auth.IAuthConfigurationProperties;
import com.ibm.team.repository.internal.service.auth.impl.AuthConfigurationProperties;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.List;
import java.util.Map;

public class AuthServerRenameConfigPropertyUpdater extends AbstractServerRenameHandler
{

    public void handleRenameEvent(Map<String, String> urlChanges) throws TeamRepositoryException
    {
        //Nothing to do for Auth
    }

    public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(Map<String, String> urlChanges) throws TeamRepositoryException
    {
        IAuthConfigurationProperties authConfigurationProperties = getAuthConfigurationProperties();
        String[] proxyWhiteListURLs = authConfigurationProperties.getProxyWhiteListUrls();
        // An empty whitelist returns null before the inherited helpers are called.
        if(proxyWhiteListURLs.length == 0)
        {
            //Nothing to distribute
            return null;
        }
        List<String> newWhiteListURLs = getNewURLValues(proxyWhiteListURLs, urlChanges);
        
        // A null result from getNewURLValues is passed on as null, so no property change is
        // reported.
        if(newWhiteListURLs == null)
        {
            return null;
        }
        
        String newValue = getCommaSeparatedValue(newWhiteListURLs);
        // The rewritten list is stored under the "whitelist" key of AuthConfigurationProperties.
        return setNewConfigPropertyValue(AuthConfigurationProperties.class, "whitelist", newValue);
    }
    
    private IAuthConfigurationProperties getAuthConfigurationProperties()
    {
        return (IAuthConfigurationProperties) getService(IAuthConfigurationProperties.class);
    }
}
