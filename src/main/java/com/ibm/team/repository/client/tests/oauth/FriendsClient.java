/*
 * REST test client for the server's friends configuration. The constructor reads the server's root
 * services document once and keeps its first OAuth domain as the default rootServices value. Each
 * add or register method posts a form with a random "title-" plus UUID title. It then lists all
 * friends, internal ones included, and returns the entry whose title matches, or null if none
 * does. clearFriendsConfiguration deletes every listed friend by title.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.tests.utils.JSONRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class FriendsClient extends JSONRestServiceClient {

    /**
     * Immutable result of a registration. The id and title are required. The root services URL and
     * public URI may be null, and they are null for entries built by the no-argument
     * addInternalFriend and by registerApp.
     */
    public static class RegisteredApp {

        private final String _id;
        private final String _title;
        private final String _rootServices;
        private final String _publicUri;

        RegisteredApp(String id, String title, String rootServices, String publicUri) {
            if (id == null || title == null) {
                throw new IllegalArgumentException("id and title must be non-null");
            }

            _id = id;
            _title = title;
            _rootServices = rootServices;
            _publicUri = publicUri;
        }

        public String getId() {
            return _id;
        }

        public String getTitle() {
            return _title;
        }

        public String getRootServicesUrl() {
            return _rootServices;
        }

        public String getPublicUri() {
            return _publicUri;
        }
    }

    private final String publicRootUrl;

    /**
     * The constructor already contacts the server to read the root services document, so the
     * server must be reachable when the client is created.
     */
    public FriendsClient(ITeamRawRestServiceClient client, String serverRootUri) {
        super(client, serverRootUri);
        String rootServicesUrl = getRootServicesUrl();
        publicRootUrl = (String) RootServicesUtil.instance(rootServicesUrl).getOauthDomains().get(0);
    }

    /**
     * Appends "/rootservices" to the root URI, so a root ending ".../ccm" gives
     * ".../ccm/rootservices".
     */
    public String getRootServicesUrl() {
        String rootServicesUrl = getRootUri() + "/rootservices";
        return rootServicesUrl;
    }

    public RegisteredApp addInternalFriend() throws URISyntaxException, IOException, TeamRepositoryException {
        // The POST's response is not read, so this random title is the only key used to find the
        // new entry in the list that follows.
        String title = "title-" + UUID.generate().getUuidValue();
        // Registers this server's own public root services URL with a fresh random consumer key,
        // marked internal=true, so the friend points back at this same server.
        post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend", "title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s&internal=%s",
                new String[] {
                        title, getRootServicesUrl(null), UUID.generate().getUuidValue(), "secret", "true" });

        ITeamRawRestServiceClient.IRawRestClientConnection.Response friendsResponse = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s", new String[] { "true" });

        @SuppressWarnings("unchecked")
        ArrayList<JSONObject> friends = (ArrayList<JSONObject>) getJSONValue(friendsResponse, "values");
        // If the listing has no "values" array, or no entry has the generated title, the method
        // returns null instead of throwing.
        if (friends != null) {
            for (JSONObject friend : friends) {
                if (title.equals(friend.get("title"))) {
                    // Only the id and title are taken from the listing, so both URL fields are
                    // left null.
                    return new RegisteredApp((String) friend.get("id"), (String) friend.get("title"), null, null);
                }
            }
        }

        return null;
    }

    /**
     * A null or blank key gets a random UUID, and a null or blank secret gets a fixed default.
     * Registration goes through a different service, but the new entry is found through the same
     * friends admin listing.
     */
    public RegisteredApp registerApp(String key, String secret) throws URISyntaxException, IOException, TeamRepositoryException {
        if (key == null || key.trim().length() == 0) {
            key = UUID.generate().getUuidValue();
        }
        if (secret == null || secret.trim().length() == 0) {
            secret = "secret";
        }

        String title = "title-" + UUID.generate().getUuidValue();
        post("/service/com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService/registerApp", "title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s",
                new String[] { title, getRootServicesUrl(null), key, secret });

        ITeamRawRestServiceClient.IRawRestClientConnection.Response friendsResponse = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s", new String[] { "true" });

        @SuppressWarnings("unchecked")
        ArrayList<JSONObject> friends = (ArrayList<JSONObject>) getJSONValue(friendsResponse, "values");
        if (friends != null) {
            for (JSONObject friend : friends) {
                if (title.equals(friend.get("title"))) {
                    return new RegisteredApp((String) friend.get("id"), (String) friend.get("title"), null, null);
                }
            }
        }

        return null;
    }

    /**
     * Unlike the no-argument form, the caller chooses the root services URL and whether the friend
     * is internal. The flag is sent as the text "true" or "false".
     */
    public RegisteredApp addInternalFriend(String friendRootUri, String consumerKey, String consumerSecret, boolean internal) throws URISyntaxException, IOException, TeamRepositoryException {
        if (consumerKey == null || consumerKey.trim().length() == 0) {
            consumerKey = UUID.generate().getUuidValue();
        }
        if (consumerSecret == null || consumerSecret.trim().length() == 0) {
            consumerSecret = "secret";
        }

        String title = "title-" + UUID.generate().getUuidValue();
        post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend",
                "title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s&internal=%s",
                new String[] { title, friendRootUri, consumerKey, consumerSecret, Boolean.toString(internal) });

        ITeamRawRestServiceClient.IRawRestClientConnection.Response friendsResponse = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s",
                new String[] { "true" });

        @SuppressWarnings("unchecked")
        ArrayList<JSONObject> friends = (ArrayList<JSONObject>) getJSONValue(friendsResponse, "values");
        if (friends != null) {
            for (JSONObject friend : friends) {
                if (title.equals(friend.get("title"))) {
                    String publicUrl = null;
                    // friendRootUri is sent as the rootServices value and, when it is not null, is
                    // also loaded with RootServicesUtil to fill the public URI. A null
                    // friendRootUri leaves both URL fields null.
                    if (friendRootUri != null) {
                        publicUrl = (String) RootServicesUtil.instance(friendRootUri).getOauthDomains().get(0);
                    }
                    return new RegisteredApp((String) friend.get("id"), (String) friend.get("title"), friendRootUri, publicUrl);
                }
            }
        }

        return null;
    }

    /**
     * Appends "rootservices", adding a slash only when one is needed, so ".../ccm" and ".../ccm/"
     * both give ".../ccm/rootservices". A null argument falls back to the public root URL found at
     * construction.
     */
    private String getRootServicesUrl(String uri) {
        String rootUriParm = uri;
        if (rootUriParm == null) {
            rootUriParm = publicRootUrl;
        }

        String suffix = "rootservices";
        if (rootUriParm.endsWith("/")) {
            return rootUriParm + suffix;
        }

        return rootUriParm + "/" + suffix;
    }

    /**
     * Clears out all of the friends configuration
     *
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    public void clearFriendsConfiguration() throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
        // includeInternal=true, so internal friends are listed and deleted too.
        ITeamRawRestServiceClient.IRawRestClientConnection.Response friendsResponse = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s", new String[] { "true" });

        @SuppressWarnings("unchecked")
        ArrayList<JSONObject> friends = (ArrayList<JSONObject>) getJSONValue(friendsResponse, "values");
        if (friends != null) {
            for (JSONObject friend : friends) {
                String title = (String) friend.get("title");
                ITeamRawRestServiceClient.IRawRestClientConnection.Response response = post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/deleteFriend", "title=%s", new String[] { title });
                // Each delete response stream is closed before the next request is made.
                response.getResponseStream().close();
            }
        }

    }
}
