/*
 * Calls a server's friends-admin and OAuth REST services through a raw REST client. Each public
 * method builds a service URL with query parameters through makeJsonRequest and treats any status
 * other than 200 as a failure by throwing TeamRepositoryException. The listing, testing and OAuth
 * methods then parse the JSON body with getJsonResponseFromModeledRest. The register and delete
 * methods only close the response stream. The only state the methods share is the raw client held
 * in the field, so calls need no particular order.
 */
package com.ibm.team.repository.client.tests.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

public class FriendsAdminClient {

    /**
     * Set once by a constructor and used by makeJsonRequest for every request; it is never
     * reassigned.
     */
    private ITeamRawRestServiceClient rawRestClient;
    
    public FriendsAdminClient(ITeamRepository repo) {
        // Takes the raw REST client from the repository and hands it to the other constructor.
        this(repo.getRawRestServiceClient());
    }

    public FriendsAdminClient(ITeamRawRestServiceClient client) {
        this.rawRestClient = client;
    }
    
    /**
     * Formats the query-escaped arguments into the given URL and sends a GET
     * or an empty POST request asking for a JSON response.
     */
    private ITeamRawRestServiceClient.IRawRestClientConnection.Response makeJsonRequest(
            String url, boolean isGet, String... args) throws URIException,
            URISyntaxException, TeamServiceException, TeamRepositoryException {
        
        // Each argument is query-escaped on its own, so a value that contains characters such as &
        // or = stays inside its own parameter. The number of arguments must cover the %s
        // placeholders in url, or String.format throws MissingFormatArgumentException.
        String[] escapedArgs = new String[args.length];
        int pos = 0; 
        for(String arg: args) {
            escapedArgs[pos++] = URIUtil.encodeWithinQuery(arg);
        }
        // The cast makes the escaped array the varargs array itself. Without it, the array would
        // be passed as a single argument to the first %s.
        String uriString = String.format(url, (Object[]) escapedArgs);
        ITeamRawRestServiceClient.IRawRestClientConnection connection = rawRestClient
                .getConnection(new URI(uriString));
        connection.addRequestHeader("Accept", "text/json");
        if (isGet) {
            return connection.doGet();
        }
        // The POST body is empty with length 0, because every parameter travels in the query
        // string built above.
        return connection.doPost(new ByteArrayInputStream(new byte[0]), 0,
                "application/unknown");
    }

    /**
     * Unwraps the "returnValue" object from a modeled REST response.
     */
    private JSONObject getJsonResponseFromModeledRest(
            ITeamRawRestServiceClient.IRawRestClientConnection.Response testNewFriendResponse)
            throws UnsupportedEncodingException, IOException {
        JSONObject testNewFriendResponseObject;
        InputStream testNewFriendResponseStream = testNewFriendResponse
                .getResponseStream();
        try {
            // The body is decoded as UTF-8 and then unwrapped three levels deep: soapenv:Body,
            // then response, then returnValue. Each level is cast to JSONObject.
            testNewFriendResponseObject = JSONObject.parse(new InputStreamReader(
                    testNewFriendResponseStream, "UTF-8"));
            testNewFriendResponseObject = (JSONObject) testNewFriendResponseObject
                    .get("soapenv:Body");
            testNewFriendResponseObject = (JSONObject) testNewFriendResponseObject
                    .get("response");
            return (JSONObject) testNewFriendResponseObject.get("returnValue");
        } finally {
            // Runs even if parsing or a cast throws, so the stream is closed on every path out of
            // the method.
            testNewFriendResponseStream.close();
        }
    }
    
    public JSONArray getAllFriends() throws IOException, URISyntaxException,
            TeamServiceException, TeamRepositoryException {
        JSONObject result;
        
        ITeamRawRestServiceClient.IRawRestClientConnection.Response listFriendsResponse = 
                makeJsonRequest("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends", true);
                
        // Only exactly 200 counts as success. Any other code, including other 2xx codes, becomes a
        // TeamRepositoryException that carries the code.
        int statusCode = listFriendsResponse.getStatusCode();
        if (statusCode != 200) {
            throw new TeamRepositoryException(MessageFormat.format(
                    "The server responded with an \"{0}\" error code when listing friends.",
                        statusCode));
        }
        
        result = getJsonResponseFromModeledRest(listFriendsResponse);
        
        // The friends list is the "values" entry of returnValue, cast to JSONArray.
        return (JSONArray) result.get("values");
    }

    public boolean needsNewFriend(String rootServices) throws IOException, URISyntaxException, TeamServiceException,
            TeamRepositoryException {
        /*
         * A random title, OAuth consumer key and OAuth consumer secret are used
         * only to test whether the friend could be added.
         */
        JSONObject result;
        // Three separate UUIDs are generated, so the title, key and secret of the test request are
        // unrelated to one another and to any existing friend.
        String title = UUID.generate().getUuidValue();
        String consumerKey = UUID.generate().getUuidValue();
        String consumerSecret = UUID.generate().getUuidValue();
        ITeamRawRestServiceClient.IRawRestClientConnection.Response testNewFriendResponse = 
                makeJsonRequest("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/testNewFriend?title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s", 
                        false, title, rootServices, consumerKey, consumerSecret);
        int statusCode = testNewFriendResponse.getStatusCode();
        
        if (statusCode != 200) {
            throw new TeamRepositoryException(MessageFormat.format(
                    "The server responded with an \"{0}\" error code when testing if a friend could be added.",
                    statusCode));
        }
        
        result = getJsonResponseFromModeledRest(testNewFriendResponse);
           
        // The answer sits one level further down, in the "value" object inside returnValue.
        result = (JSONObject) result.get("value");
        String response = (String) result.get("code");
        // Returns false only when code is exactly "ERROR". Any other code, and a missing code
        // (null), give true.
        return !("ERROR".equals(response));
    }
    
    public void registerNewFriend(String rootServices, String consumerKey,
            String consumerSecret) throws URISyntaxException,
            TeamServiceException, TeamRepositoryException, IOException,
            UnsupportedEncodingException {
        // The title is always a freshly generated UUID and is not returned. The friend can only be
        // found again through getAllFriends.
        String title = UUID.generate().getUuidValue();

        ITeamRawRestServiceClient.IRawRestClientConnection.Response newFriendResponse = 
                makeJsonRequest("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend?title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s",
                        false, title, rootServices, consumerKey, consumerSecret);
        int statusCode = newFriendResponse.getStatusCode();
        if (statusCode != 200) {
            throw new TeamRepositoryException(MessageFormat.format(
                    "The server responded with an \"{0}\" error code when adding a new friend.",
                        statusCode));
        }
        
        // A successful body is not read. Its stream is only closed, so its content is discarded.
        InputStream newFriendResponseStream = newFriendResponse.getResponseStream();
        newFriendResponseStream.close();
    }
    
    public String registerNewOAuthConsumer(String consumerSecret,
            String consumerName) throws URISyntaxException,
            TeamServiceException, TeamRepositoryException, IOException,
            UnsupportedEncodingException {
        JSONObject result;
        // The consumer secret and the name are escaped and sent as query parameters on an empty
        // POST.
        ITeamRawRestServiceClient.IRawRestClientConnection.Response oauthRegistrationResponse = 
                makeJsonRequest("/service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/registerNewConsumer?consumerSecret=%s&name=%s", 
                        false, consumerSecret, consumerName);
        int statusCode = oauthRegistrationResponse.getStatusCode();
        if (statusCode != 200) {
            throw new TeamRepositoryException(MessageFormat.format(
                    "The server responded with an \"{0}\" error code when registering a new OAuth consumer.",
                        statusCode));
        }

        result = getJsonResponseFromModeledRest(oauthRegistrationResponse);
        
        // The server reports the new consumer key as the "value" string inside returnValue. It is
        // cast to String and returned unchanged.
        String consumerKey = (String) result.get("value");
        return consumerKey;
    }
    
    public void removeFriendByTitle(String title) throws TeamServiceException,
            URISyntaxException, TeamRepositoryException, IOException {
        
        // The friend is identified only by its title. For a friend added by registerNewFriend,
        // that title is the generated UUID, which getAllFriends can retrieve.
        ITeamRawRestServiceClient.IRawRestClientConnection.Response deleteFriendResponse = 
                makeJsonRequest("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/deleteFriend?title=%s", 
                        false, title);
        int statusCode = deleteFriendResponse.getStatusCode();
        if (statusCode != 200) {
            throw new TeamRepositoryException(MessageFormat.format(
                    "The server responded with an \"{0}\" error code while deleting a friend.",
                        statusCode));
        }
        
        // As in registerNewFriend, the body of a successful delete is not read. Its stream is only
        // closed.
        InputStream newFriendResponseStream = deleteFriendResponse.getResponseStream();
        newFriendResponseStream.close();
    }
}
