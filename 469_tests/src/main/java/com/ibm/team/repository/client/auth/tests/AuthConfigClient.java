/*
 * Changes the server's authentication settings through the inherited updateConfig, one property
 * per call. Each setter builds a single ConfigUpdate holding a property name, its value as text
 * and the AuthConfigurationProperties class name, then sends it. The three list setters first join
 * their array into one comma-separated string.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.net.URISyntaxException;

public class AuthConfigClient extends BaseRepositoryClient {
    public AuthConfigClient(ITeamRawRestServiceClient rawClient, String repoAddress) {
        super(rawClient, repoAddress);
    }

    /**
     * Joins with commas and no spaces: {"a","b","c"} gives "a,b,c", a single entry is sent
     * unchanged, and an empty array sends "". The first flag keeps a comma from leading the list.
     */
    public void setWhiteList(String[] uris) throws URISyntaxException, IOException, TeamRepositoryException {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        for (String uri : uris) {
            if (!first)
                buf.append(',');
            buf.append(uri);
            first = false;
        }
        ConfigUpdate[] updates = new ConfigUpdate[1];
        updates[0] = new ConfigUpdate("whitelist", buf.toString(),
                "com.ibm.team.repository.internal.service.auth.impl.AuthConfigurationProperties");  //$NON-NLS-1$
        updateConfig(updates);
    }
    
    /**
     * Joins the URIs the same way as setWhiteList but writes sso.whitelist.
     */
    public void setSSOWhiteList(String[] uris) throws URISyntaxException, IOException, TeamRepositoryException {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        for (String uri : uris) {
            if (!first)
                buf.append(',');
            buf.append(uri);
            first = false;
        }
        ConfigUpdate[] updates = new ConfigUpdate[1];
        updates[0] = new ConfigUpdate("sso.whitelist", buf.toString(),
                "com.ibm.team.repository.internal.service.auth.impl.AuthConfigurationProperties");  //$NON-NLS-1$
        updateConfig(updates);
    }
    
    /**
     * Joins the cookie names the same way into sso.cookieNames.
     */
    public void setSSOCookieNames(String[] cookieNames) throws URISyntaxException, IOException, TeamRepositoryException {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        for (String uri : cookieNames) {
            if (!first)
                buf.append(',');
            buf.append(uri);
            first = false;
        }
        ConfigUpdate[] updates = new ConfigUpdate[1];
        updates[0] = new ConfigUpdate("sso.cookieNames", buf.toString(),
                "com.ibm.team.repository.internal.service.auth.impl.AuthConfigurationProperties");  //$NON-NLS-1$
        updateConfig(updates);
    }

    /**
     * Boolean.toString sends "true" or "false" as the value of token.extendExpirationOnUse.
     */
    public void setExtendExpirationPolicy(boolean extendExpiration) throws URISyntaxException, IOException, TeamRepositoryException {
        ConfigUpdate[] updates = new ConfigUpdate[1];
        updates[0] = new ConfigUpdate("token.extendExpirationOnUse", Boolean.toString(extendExpiration),
                "com.ibm.team.repository.internal.service.auth.impl.AuthConfigurationProperties");  //$NON-NLS-1$
        updateConfig(updates);   
    }

    /**
     * Sends the flag as "true" or "false" for token.reuseOnIssue.
     */
    public void setReuseOnIssue(boolean reuseToken) throws URISyntaxException, IOException, TeamRepositoryException {
        ConfigUpdate[] updates = new ConfigUpdate[1];
        updates[0] = new ConfigUpdate("token.reuseOnIssue", Boolean.toString(reuseToken),
                "com.ibm.team.repository.internal.service.auth.impl.AuthConfigurationProperties");  //$NON-NLS-1$
        updateConfig(updates);   
    }

    /**
     * Sends the seconds as decimal text, so 3600 becomes "3600"; no range is checked here.
     */
    public void setTokenExpiration(int seconds) throws URISyntaxException, IOException, TeamRepositoryException {
        ConfigUpdate[] updates = new ConfigUpdate[1];
        updates[0] = new ConfigUpdate("token.expiration", Integer.toString(seconds),
                "com.ibm.team.repository.internal.service.auth.impl.AuthConfigurationProperties");  //$NON-NLS-1$
        updateConfig(updates);
    }
}
