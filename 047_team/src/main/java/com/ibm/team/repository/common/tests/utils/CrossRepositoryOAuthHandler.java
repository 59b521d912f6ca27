package com.ibm.team.repository.common.tests.utils;

import com.ibm.team.repository.transport.client.IOAuthHandler;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.OAuthHandler;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.eclipse.core.runtime.Status;

/**
 * A special Authorize OAuth handler to allow the user to authenticate against two repositories simultaneously.
 * Authorizes against the friend repository and, when redirected, follows the redirect on the source repository.
 * Used specifically for friends registration testing.
 */
public class CrossRepositoryOAuthHandler extends OAuthHandler {

    private final BaseRepositoryClient sourceClient;
    private final BaseRepositoryClient friendClient;

    public CrossRepositoryOAuthHandler(BaseRepositoryClient sourceClient, BaseRepositoryClient friendClient){
        this.sourceClient = sourceClient;
        this.friendClient = friendClient;
    }
    
    @Override
    public IOAuthHandler.IResponse authorize(String authorizeURL) {

        /** Authorize the user with the friend url. */
        ITeamRawRestServiceClient.IRawRestClientConnection.Response friendResponse = null;
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = null;
        ITeamRawRestServiceClient.IRawRestClientConnection connection = null;
        try {
            connection = friendClient.getRestClient().getConnection(new URI(authorizeURL));
            connection.addRequestHeader("Accept", "text/json");
            String postBody = JSONRestServiceClient.bindValues("authorize=%s", "true");
            byte[] bytes =  postBody.getBytes("UTF-8");
            
            friendResponse = connection.doPost(new ByteArrayInputStream(bytes), 
                                                bytes.length, "application/x-www-form-urlencoded");
        }
        catch (Exception e) {
            // If authorizing failed, check to see if we were redirected.
            if (connection != null) {
                // if we were redirected then follow the redirect on the source server
                response = connection.getResponse();
                if (response != null && response.getStatusCode() == 302) {
                    try {
                        connection = sourceClient.getRestClient().getConnection(new URI(response.getResponseHeader("Location")));
                        response = connection.doGet();
                        if (response.getStatusCode() == 200) 
                           return new OAuthHandler.Response(authorizeURL, Status.OK_STATUS);
                        else
                           return new OAuthHandler.Response(authorizeURL, Status.CANCEL_STATUS);
                    }
                    catch (Exception ex) {
                        e.printStackTrace();
                        return new OAuthHandler.Response(authorizeURL, Status.CANCEL_STATUS);
                    }
                }
            }
            e.printStackTrace();
            return null;
        }
        
        if (friendResponse.getStatusCode() != 200) {
            return new OAuthHandler.Response(authorizeURL, Status.CANCEL_STATUS);
        }
        else {
            return new OAuthHandler.Response(authorizeURL, Status.OK_STATUS);
        }
    }

}
