package com.ibm.team.repository.client.tests.projectmove;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.tests.utils.JSONRestServiceClient;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Client that sets up an OAuth friendship from the server it talks to towards the repository at
 * targetUri.
 */
public class OAuthClient extends JSONRestServiceClient implements ProjectMoveOAuthHandler.IProjectMoveOAuthFriend {
    private final String targetUri;
    
    public OAuthClient(ITeamServer server, String targetUri) {
        super(new TeamRawRestServiceClient((RemoteTeamServer)server), server.getRepositoryURL());
        this.targetUri = targetUri;
    }

    @Override
    public ITeamRawRestServiceClient getOAuthRestClient() {
        return getRestClient();
    }
    
    /**
     * Clear any existing friend configuration to the target repository URI.
     */
    public void clearFriendsConfiguration() throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
        String targetRootServicesUrl = getTargetRootServicesUrl();
        Response friendsResponse = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends");
        @SuppressWarnings("unchecked")
        ArrayList<JSONObject> friends = (ArrayList<JSONObject>) getJSONValue(friendsResponse, "values");
        // A response without "values" yields null, in which case nothing is removed.
        if (friends != null) {
            for (JSONObject friend : friends) {
                // Matching is by the rootservices URL built from targetUri, so every friend entry
                // pointing at that repository is deleted by its title.
                if (targetRootServicesUrl.equals(friend.get("rootServicesURL"))) {
                    String title = (String) friend.get("title");
                    Response response = post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/deleteFriend", 
                               "title=%s", title);
                    // Only the status matters here; the response stream is closed to release it.
                    response.getResponseStream().close();
                }
            }
        }
    }

    private String getTargetRootServicesUrl() {
        String targetRootServicesUrl;
        // Both ".../ccm" and ".../ccm/" give ".../ccm/rootservices"; the check avoids a doubled
        // slash.
        if (targetUri.endsWith("/")) {
            targetRootServicesUrl = targetUri + "rootservices";
        } else {
            targetRootServicesUrl = targetUri + "/rootservices"; //$NON-NLS-1$
        }
        return targetRootServicesUrl;
    }
    
    /**
     * Configure this server to be a friend to the server pointed to by targetUri.
     * 
     * @return consumer key of the provisional registration.
     */
    public String configureFriend(String title, String consumerSecret, boolean secure) throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
        final String targetRootServicesUrl = getTargetRootServicesUrl();
        
        
        Response friendsOAuthInfoResponse = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friendsOAuthInfo?url=%s", 
                                         targetRootServicesUrl);
        // The target's request-consumer URL is needed as the url parameter of the next call.
        final String requestConsumerUrl = (String) getJSONValue(friendsOAuthInfoResponse, "value");
        
        //By making this call, we will have triggerred the provisional registration in the server pointed to by targetUri
        Response provisionalKeyResponse = post("/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/requestRemoteProvisionalKey", 
                                   "consumerSecret=%s&rootServices=%s&title=%s&trusted=%s&url=%s",
                                   consumerSecret, targetRootServicesUrl, title, Boolean.toString(secure), requestConsumerUrl);
        // Order matters: the provisional key only exists after the previous call, and newFriend
        // must use that key together with the same consumer secret.
        final String provisionalKey = (String) getJSONValue(provisionalKeyResponse, "value", "key");
        
        //We register the target server as a friend using the provisional key
        post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend", 
                "title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s",
                title, targetRootServicesUrl, provisionalKey, consumerSecret);
        return provisionalKey;
    }
    
    /**
     * Accept a registration request over on the other server
     * @param provisionalKey is the value returned from our call to configureFriend
     * @param title is the name we would like to pass along
     * @param trusted is true if we want to trust this server
     */
    public void acceptProvisionalKey(final String provisionalKey, String title, boolean trusted)
            throws URISyntaxException, IOException, TeamRepositoryException {
        // Always sends accept=true; the key must be the one returned by configureFriend on the
        // other server.
        post("/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration", 
                "consumerKey=%s&name=%s&trusted=%s&accept=true",
                 provisionalKey, title, Boolean.toString(trusted));
    }
}
