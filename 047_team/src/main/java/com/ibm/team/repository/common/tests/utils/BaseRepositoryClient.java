package com.ibm.team.repository.common.tests.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.LenientCertificateValidator;
import com.ibm.team.repository.transport.client.IInternalRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.URIException;

/**
 * This class provides methods to set up a ITeamRawRestServiceClient object for a team server.
 * 
 * It wraps a JSONRestServiceClient and exposes generic methods, such as post and get
 * methods, to send http requests to the server. 
 * 
 * It also offers helpers to manage OAuth consumers, friend relationships and server configuration.
 * See the CrossTeamServerClient class for a client that knows its target root services URL.
 */
public class BaseRepositoryClient extends JSONRestServiceClient {
    /**
     * Create a ITeamServer object to use for the target team server.
     * 
     * @param repositoryURL The repository root services URL of the target server.
     *  
     * @param userID The name of the user to use to connect to the target server.
     *                  
     * @param password The password to use to connect to the target server.
     */
    protected static ITeamServer createServer(String repositoryURL, String userID, String password){
    	ITeamServer server = TeamServerFactory.INSTANCE.newTeamServerFromURL(repositoryURL, LenientCertificateValidator.INSTANCE);
        server.setCredentials(userID, password);
        server.getConfiguration().setSocketTimeout(3600000);
        return server;
    }
    
    /**
     * Create a BaseRepositoryClient object.
     * 
     * @param sourceUrl The repository root services URL of the target server.
     *                  
     * @param userID The name of the user to use to connect to the target server.
     *                  
     * @param password The password to use to connect to the target server.
     */
    public BaseRepositoryClient(String sourceUrl, String userID, String password) {
        this(createServer(sourceUrl, userID, password));
    }
    
    /**
     * Create a BaseRepositoryClient object.
     * 
     * @param server The target server.
     */
    protected BaseRepositoryClient(ITeamServer server) {
        this(new TeamRawRestServiceClient((RemoteTeamServer) server), server.getRepositoryURL(), null);
        this.server = server;
    }
    
    /**
     * Create a BaseRepositoryClient object.
     * 
     * @param sourceUrl The repository root services URL of the target server.
     * 
     * @param targetUri DO NOT USE
     *                  
     * @param userID The name of the user to use to connect to the target server.
     *                  
     * @param password The password to use to connect to the target server.
     */
    public BaseRepositoryClient(String sourceUrl, String targetUri, String userID, String password) {
        this(sourceUrl, userID, password);
    }
    
    private ITeamServer server = null;
    
    /**
     * Create a BaseRepositoryClient object.
     * 
     * @param server The target server.
     * 
     * @param targetRootSvcs DO NOT USE
     */
    public BaseRepositoryClient(ITeamServer server, String targetRootSvcs) {
        this(server);
    }
    
    /**
     * Create a BaseRepositoryClient object.
     * 
     * @param client The raw rest client used to reach the target server.
     * 
     * @param sourceUrl The repository root services URL of the target server.
     * 
     * @param targetRootSvcsUrl DO NOT USE
     */
    public BaseRepositoryClient(ITeamRawRestServiceClient client, String sourceUrl, String targetRootSvcsUrl) {
        super(client, sourceUrl);
    }
    
    /**
     * Create a BaseRepositoryClient object.
     * 
     * @param client The raw rest client used to reach the target server.
     * 
     * @param sourceUrl The repository root services URL of the target server.
     */
    public BaseRepositoryClient(ITeamRawRestServiceClient client, String sourceUrl) {
        this(client, sourceUrl, null);
    }
    
    /**
     * An additional method to set up the client. 
     * 
     * @param other An instance of a BaseRepositoryClient to which this one will be connected.
     */
    public void setOAuthHandler(BaseRepositoryClient other) {
        //construct a dual oauth authorize handler that will attempt to authorize on both servers
        CrossRepositoryOAuthHandler friendOAuthHandler = new CrossRepositoryOAuthHandler(this, other);
        ((IInternalRawRestServiceClient)getRestClient()).setOAuthHandler(friendOAuthHandler);
    }
    
    /**
     * Register a provisional OAuth consumer key on the target server.
     * 
     * Will not attempt to register a consumer if a consumer with the given key is already registered.
     * 
     * @param title The label for the consumer.
     * 
     * @param consumerKey The consumer key
     * 
     * @param consumerSecret The consumer secret.
     * 
     * @param userId The user associated with this consumer.
     *  
     * @throws URISyntaxException, IOException 
     * 
     * @throws TeamRepositoryException
     */
    public void registerOAuthConsumer(String title, String consumerKey, String consumerSecret, String userId) throws URISyntaxException, IOException, TeamRepositoryException {
        if (!isConsumerRegistered(consumerKey)) {
            registerConsumer(title, consumerKey, consumerSecret, userId);
        }
    }
    
    /**
     * Delete a consumer on the target server
     * 
     * @param consumerKey The consumer key
     *  
     * @throws URISyntaxException, IOException 
     * 
     * @throws TeamRepositoryException
     */
    public void deleteConsumer(String consumerKey, String consumerSecret) throws URISyntaxException, IOException, TeamRepositoryException {
    	ITeamRawRestServiceClient.IRawRestClientConnection.Response response = post("/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/deleteConsumer",
    			"consumerKey=%s&consumerSecret=%s", consumerKey, consumerSecret);
    	response.getResponseStream().close();
    }
    
    private void registerConsumer(String title, String consumerKey, String consumerSecret, String userId) throws URISyntaxException, IOException, TeamRepositoryException {
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = post("/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/registerNewConsumer",
                "name=%s&consumerKey=%s&consumerSecret=%s&preAuthorizedUserId=%s", title, consumerKey, consumerSecret, userId);
        response.getResponseStream().close();
    }
    
    /**
     * ~/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates
	 *	Micro service to support server configuration management.
     * 
     * @param updates An array of values of the type ConfigUpdate
     * 
     * @throws URISyntaxException, IOException 
     * 
     * @throws TeamRepositoryException
     */
    public void updateConfig(ConfigUpdate... updates) throws URISyntaxException, IOException, TeamRepositoryException {
    	JSONObject requestJson = new JSONObject();
    	JSONArray updateArray = new JSONArray();
    	for (ConfigUpdate update : updates) {
    		JSONObject updateObj = new JSONObject();
    		updateObj.put("serviceImplementationName", update.impl);
    		updateObj.put("name", update.name);
    		if (update.value != null) {
    			updateObj.put("value", update.value);
    		}
    		updateArray.add(updateObj);
    	}
    	requestJson.put("updates", updateArray);
    	
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = post("/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates",
                "updates=%s", updateArray.toString());
        response.getResponseStream().close();
    }
    
    /**
     * ~/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationValidation
	 *	Micro service to support server configuration management.
     * 
     * @param updates An array of values of the type ConfigValidation
     * 
     * @return An array (in JSONArray form) of the config validation responses 
     * 
     * @throws URISyntaxException, IOException 
     * 
     * @throws TeamRepositoryException
     */
    public JSONArray validateConfig(ConfigValidation... updates) throws URISyntaxException, IOException, TeamRepositoryException {
    	JSONObject requestJson = new JSONObject();
    	JSONArray updateArray = new JSONArray();
    	for (ConfigValidation update : updates) {
    		JSONObject updateObj = new JSONObject();
    		updateObj.put("serviceImplementationName", update.impl);
    		updateObj.put("name", update.name);
    		updateObj.put("fast", update.fast);
    		if (update.value != null) {
    			updateObj.put("value", update.value);
    		}
    		updateArray.add(updateObj);
    	}
    	requestJson.put("updates", updateArray);
    	
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = post("/service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationValidation",
                "updates=%s", updateArray.toString());
        JSONArray responseArray = (JSONArray) getJSONValue(response, "values");
        response.getResponseStream().close();
        return responseArray;
    }
    
    /**
     * @param title The title of the friend relationship
     * 
     * Removes a friend relationship.
     * 
     * @throws URISyntaxException, IOException 
     * 
     * @throws TeamRepositoryException
     */
    public void removeFriend(String title) throws URISyntaxException, IOException, TeamRepositoryException {
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/deleteFriend",
                "title=%s", title);
        response.getResponseStream().close();
    }
    
    /**
     * Accepts a provisional OAuth consumer key associated with a friend relationship registration.
     * 
     * @param provisionalKey The pending OAuth consumer key
     * 
     * @param title The label for the consumer.
     * 
     * @throws URISyntaxException, IOException 
     * 
     * @throws TeamRepositoryException
     */
    public void acceptProvisionalKey(String provisionalKey, String title, boolean allowPreAuth) throws URISyntaxException, IOException, TeamRepositoryException {
        ITeamRawRestServiceClient.IRawRestClientConnection.Response response = post("/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/acceptProvisionalRegistration",
                "consumerKey=%s&name=%s&trusted=%s&accept=true", provisionalKey, title, Boolean.toString(allowPreAuth));
        response.getResponseStream().close();
    }
    
    private boolean isConsumerRegistered(String key) throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
        ITeamRawRestServiceClient.IRawRestClientConnection.Response consumersResponse = get("/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/consumers");
        ArrayList<JSONObject> consumers = (ArrayList<JSONObject>) getJSONValue(consumersResponse, "values");
        consumersResponse.getResponseStream().close();
        if (consumers != null) {
            for (JSONObject consumer : consumers) {
                if (key.equals(consumer.get("key"))) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Creates a friend relationship with a given target server
     * 
     * This method queries the target server's rootServices friendsOAuthInfo service to retrieve the getRequestTokenUrl that will be used
     * to register a consumer with the given consumerSecret on the remote server. Then the user id parameter will be used as the oauthUserId
     * that will be allowed access using the new consumer.
     * 
     * @param title The label for the consumer.
     * 
     * @param consumerSecret The consumer secret.
     * 
     * @param userId The user associated with the consumer.
     * 
     * @param allowOAuthPreemptiveUserAuth Sent as the trusted flag of the consumer.
     * 
     * @param targetRootServicesURL The rootservices url of the target server
     * 
     * @throws URIException
     * 
     * @throws UnsupportedEncodingException
     * 
     * @throws URISyntaxException
     * 
     * @throws TeamRepositoryException
     * 
     * @throws IOException 
     * 
     * @returns The provisional consumer key.
     */
    public String configureFriend(String title, String consumerSecret, String userId, 
            boolean allowOAuthPreemptiveUserAuth, String targetRootServicesURL) throws URIException, UnsupportedEncodingException, URISyntaxException, TeamRepositoryException, IOException {
    	return configureFriend(title, consumerSecret, userId, allowOAuthPreemptiveUserAuth, targetRootServicesURL, false);
    }
    
    /**
     * ~/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/updateFriend
     * Update an existing friend
     * @param id the id of the friend to update
     * @param newTitle the new title of the friend
     */
    public void updateFriend(String id, String newTitle) throws URISyntaxException, IOException, TeamRepositoryException {
        post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/updateFriend",
                "id=%s&title=%s",id,newTitle);
    }

    
    /**
     * Creates a friend relationship with a given target server
     * 
     * This method queries the target server's rootServices friendsOAuthInfo service to retrieve the getRequestTokenUrl that will be used
     * to register a consumer with the given consumerSecret on the remote server. Then the user id parameter will be used as the oauthUserId
     * that will be allowed access using the new consumer.
     * 
     * @param title The label for the consumer.
     * 
     * @param consumerSecret The consumer secret.
     * 
     * @param userId The user associated with the consumer.
     * 
     * @param allowOAuthPreemptiveUserAuth Sent as the trusted flag of the consumer.
     * 
     * @param targetRootServicesURL The rootservices url of the target server
     * 
     * @param isInternal Sent as the internal flag of the registered friend.
     * 
     * @throws URIException
     * 
     * @throws UnsupportedEncodingException
     * 
     * @throws URISyntaxException
     * 
     * @throws TeamRepositoryException
     * 
     * @throws IOException 
     * 
     * @returns The provisional consumer key.
     */
    public String configureFriend(String title, String consumerSecret, String userId, 
            boolean allowOAuthPreemptiveUserAuth, String targetRootServicesURL, boolean isInternal) throws URIException, UnsupportedEncodingException, URISyntaxException, TeamRepositoryException, IOException {
        clearFriendsConfiguration(targetRootServicesURL);
        
        ITeamRawRestServiceClient.IRawRestClientConnection.Response friendsOAuthInfoResponse = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friendsOAuthInfo?url=%s", targetRootServicesURL);
        String requestConsumerUrl = (String) getJSONValue(friendsOAuthInfoResponse, "value");
        ITeamRawRestServiceClient.IRawRestClientConnection.Response provisionalKeyResponse = post("/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/requestRemoteProvisionalKey",
        		"consumerSecret=%s&rootServices=%s&title=%s&trusted=%s&url=%s&userId="+userId,
                consumerSecret, targetRootServicesURL, title, Boolean.toString(allowOAuthPreemptiveUserAuth),requestConsumerUrl);
        String provisionalKey = (String) getJSONValue(provisionalKeyResponse, "value", "key");
        registerFriend(title, provisionalKey, consumerSecret, targetRootServicesURL, isInternal);
        return provisionalKey;
    }
    
    /**
     * This method registers a friend with a given target server using the given parameters.
     * 
     * @param title The label for the consumer.
     * 
     * @param consumerKey the OAuth consumer key that was approved and registered on the target server.
     * 
     * @param consumerSecret The consumer secret.
     * 
     * @param targetRootServicesURL The rootservices url of the target server
     * 
     * @param isInternal If this is true the registered friend will be hidden, internal, and unmodifiable in the friends UI.
     * 
     * @throws UnsupportedEncodingException
     * 
     * @throws URISyntaxException
     * 
     * @throws TeamRepositoryException
     * 
     * @throws IOException 
     * 
     * @returns The id of the registered friend.
     */
    public String registerFriend(String title, String consumerKey, String consumerSecret, 
            String targetRootServicesURL, boolean isInternal) throws URISyntaxException, IOException, TeamRepositoryException {
        if (!isFriendConfigured(targetRootServicesURL)) {
            post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend",
                    "title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s&internal=%s",title,
                    targetRootServicesURL, consumerKey, consumerSecret, Boolean.toString(isInternal));
        }
        return fetchFriendId(targetRootServicesURL);
    }
    
    /**
     * ~/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend
     * Create a friend (along with corresponding consumer) on this repository, referring to a given root services url.
     * @param id the id to give the friend
     * @param title The name of the repository to use
     * @param consumerKey the client key information to use to authenticate
     * @param consumerSecret the consumer secret
     * @param targetRootServicesURL The root services url of the foreign repository
     * @param isInternal flag indicating that a friend repository is part of the same installation and should be hidden
     * @return the given id if the friend was created, otherwise the id of the already configured friend
     */
    public String registerFriend(String id, String title, String consumerKey, String consumerSecret, 
            String targetRootServicesURL, boolean isInternal) throws URISyntaxException, IOException, TeamRepositoryException {
        String friendID = null;
        if (!isFriendConfigured(targetRootServicesURL)) {
            post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend",
                    "id=%s&title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s&internal=%s",
                    id,title, targetRootServicesURL, consumerKey, consumerSecret, Boolean.toString(isInternal));
            friendID = id;
        } else {
            friendID = fetchFriendId(targetRootServicesURL);
        }
        return friendID;
    }
    
    /**
     * ~/service/com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService/registerApp
     * This method registers a friend with a given target server using the given parameters.
     * 
     * @param title The label for the consumer.
     * 
     * @param consumerKey the OAuth consumer key that was approved and registered on the target server.
     * 
     * @param consumerSecret The consumer secret.
     * 
     * @param targetRootServicesURL The rootservices url of the target server
     * 
     * @throws UnsupportedEncodingException
     * 
     * @throws URISyntaxException
     * 
     * @throws TeamRepositoryException
     * 
     * @throws IOException 
     * 
     * @returns The id of the registered friend.
     */
    public String registerApplication(String title, String consumerKey, String consumerSecret, 
            String targetRootServicesURL) throws URISyntaxException, IOException, TeamRepositoryException {
        if (!isFriendConfigured(targetRootServicesURL)) {
            post("/service/com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService/registerApp",
                    "title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s",title,
                    targetRootServicesURL, consumerKey, consumerSecret);
        }
        return fetchFriendId(targetRootServicesURL);
    }
    
    private String fetchFriendId(String rootSvcsUrl) throws TeamRepositoryException, UnsupportedEncodingException, URISyntaxException, IOException {
        List<JSONObject> friends = getFriends();
        String id = null;
        if (friends != null) {
            for (JSONObject jsonFriend : friends) {
                if (rootSvcsUrl.equals(jsonFriend.get("rootServicesURL")) || rootSvcsUrl.equals(jsonFriend.get("scrURL"))) {
                    id = (String) jsonFriend.get("id");
                    break;
                }
            }
        }
        return id;
    }
    
    
    /**
     * @throws URISyntaxException 
     * 
     * @throws TeamRepositoryException
     * 
     * @throws UnsupportedEncodingException
     * 
     * @throws IOException 
     * 
     * Retrieves a list of this server's friend relationships.
     */
    public List<JSONObject> getFriends() throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
        ITeamRawRestServiceClient.IRawRestClientConnection.Response friendsResponse = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s", Boolean.TRUE.toString());
        ArrayList<JSONObject> friends = (ArrayList<JSONObject>) getJSONValue(friendsResponse, "values");
        return friends;
    }
    
    /**
     * @param targetRootServicesURL the rootservices url of the target server
     * 
     * @throws TeamRepositoryException 
     * 
     * @throws UnsupportedEncodingException
     * 
     * @throws URISyntaxException
     * 
     * @throws IOException 
     * 
     * Removes this server's friend relationships (if any exist) with the given target server.
     */
    protected void clearFriendsConfiguration(String targetRootServicesURL) throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
        List<JSONObject> friends = getFriends();
        if (friends != null) {
            for (JSONObject friend : friends) {
                if (targetRootServicesURL.equals(friend.get("rootServicesURL"))) {
                    String title = (String) friend.get("title");
                    removeFriend(title);
                }
            }
        }
    }
    
    /**
     * @param rootServicesURL The rootservices url of the friend to look up
     * 
     * @throws URISyntaxException 
     * @throws TeamRepositoryException
     * @throws UnsupportedEncodingException
     * @throws IOException 
     * 
     * Retrieves a particular friend relationship for this server, or null if there is none.
     */
    public JSONObject getFriend(String rootServicesURL) throws IOException, URISyntaxException, TeamRepositoryException {
        List<JSONObject> friends = getFriends();
        JSONObject foundFriend = null;
        if (friends != null) {
            for (JSONObject jsonFriend : friends) {
                if (rootServicesURL.equals(jsonFriend.get("rootServicesURL"))) {
                    foundFriend = jsonFriend;
                    break;
                }
            }
        }
        return foundFriend;
    }
    
    /**
     * @param targetRootServicesURL the URL of the target system to check for.
     * 
     * @return True if this server has a friend relationship with the given target server. False otherwise.
     * 
     * @throws URISyntaxException
     * 
     * @throws TeamRepositoryException
     * 
     * @throws UnsupportedEncodingException
     * 
     * @throws IOException 
     * 
     */
    public boolean isFriendConfigured(String targetRootServicesURL ) throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
        List<JSONObject> friends = getFriends();
        if (friends != null) {
            for (JSONObject friend : friends) {
                if (targetRootServicesURL.equals(friend.get("rootServicesURL"))) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Closes the connections of the server this client was created with, if any.
     */
	public void shutdown() {
		if(server != null){
			server.closeConnections();
		}
	}
}
