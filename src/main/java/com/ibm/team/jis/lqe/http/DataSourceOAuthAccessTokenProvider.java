/*
 * Looks up the OAuth access token saved for a user and one data source in a user-preferences
 * key-value store, turning the stored value into an AccessToken.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.lqe.lib.auth.oauth.IAccessToken;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.IOAuthAccessTokenProvider;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.pojo.AccessToken;
import com.ibm.team.jis.lqe.config.pojo.AccessTokenKey;

import java.io.IOException;
import java.security.Principal;

import org.apache.wink.json4j.JSONException;

public class DataSourceOAuthAccessTokenProvider implements
        IOAuthAccessTokenProvider
{
    private final String dataSourceUrl;
    private final IKVStoreReader<UserPrefsStoreId> userprefconfig;
    
    public DataSourceOAuthAccessTokenProvider(String dataSourceUrl, IKVStoreReader<UserPrefsStoreId> userprefconfig)
    {
        this.dataSourceUrl = dataSourceUrl;
        this.userprefconfig = userprefconfig;
    }
    
    @Override
    public IAccessToken getToken(Principal p) throws IOException
    {
        // The lookup key combines the principal's name with this provider's data source URL, so
        // each user has a separate token per data source.
        KeyValuePair kvp = userprefconfig.get(new AccessTokenKey(p.getName(),dataSourceUrl).toString());
        // No stored entry means no token, and the caller gets null instead of an exception.
        if (kvp == null) { return null; }
        
        try
        {
            return new AccessToken(kvp.value);
        }
        catch (JSONException e)
        {
            // A value that cannot be parsed is rethrown as IOException, the only checked exception
            // getToken declares.
            throw new IOException(e);
        }
    }

}
