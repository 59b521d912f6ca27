package com.ibm.team.repository.client.auth.tests;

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

/**
 * getJSONValue returns an untyped value that is cast to ArrayList<JSONObject>.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class FriendsClient extends JSONRestServiceClient {
	/** public rootservices URL - pulled from the server's oauth domains list */
	private final String publicRootUrl;
	
	// This is an immutable pair of friend id and title. Neither may be null.
	public static class RegisteredApp {
		private final String _id;
		private final String _title;
		
		RegisteredApp(String id, String title) {
			if (id == null || title == null)
				throw new IllegalArgumentException("id and title must be non-null");
			this._id = id;
			this._title = title;
		}
		
		public String getId() {
			return _id;
		}
		
		public String getTitle() {
			return _title;
		}
	}

	// Construction makes a rootservices request to the server. The first OAuth domain it lists
	// becomes publicRootUrl.
	public FriendsClient(ITeamRawRestServiceClient client, String serverRootUri) {
		super(client, serverRootUri);
		
		// get the oauth domains url so we can use it as the rootservices url for internal and external friends
		final String rootServicesUrl = new StringBuilder(getRootUri())
											.append("/rootservices")
											.toString();
		RootServicesUtil rootServices = RootServicesUtil.instance(rootServicesUrl);
		this.publicRootUrl = (String) rootServices.getOauthDomains().get(0);
	}
	
	/**
	 * Adds an internal friend
	 * @return a RegisteredApp representing the newly created friend or null if
	 * the newly added friend can't be found in the friends list
	 * @throws IOException 
	 * @throws TeamRepositoryException 
	 * @throws URISyntaxException 
	 */
	public RegisteredApp addInternalFriend() throws URISyntaxException, IOException, TeamRepositoryException {
		// The title gets a fresh UUID because the new friend's id is found afterwards by matching
		// this title in the friends list.
		final String title = new StringBuilder("title-").append(UUID.generate().getUuidValue()).toString();
		// add the friend
		post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend",
				"title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s&internal=%s",
				new String[]{title,
									getRootServicesUrl(null, true),
									UUID.generate().getUuidValue(),
									"secret",
									"true"});
		
		// now re-evaluate the friends list and retrieve the newly added friend so we can get
		// its id
		ITeamRawRestServiceClient.IRawRestClientConnection.Response response = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s",
				new String[] {"true"});
		// The method returns null if the list has no "values" entry or no entry with this title.
		// Only the first match is used.
		ArrayList<JSONObject> values = (ArrayList<JSONObject>) getJSONValue(response, new String[] {"values"});
		if (values != null) {
			for (JSONObject friend : values) {
				if (title.equals(friend.get("title"))) {
					return new RegisteredApp((String)friend.get("id"), (String)friend.get("title"));
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Registers an application
	 * @return a RegisteredApp representing the newly created friend or null if
	 * the newly added friend can't be found in the friends list
	 * @throws IOException 
	 * @throws TeamRepositoryException 
	 * @throws URISyntaxException 
	 */
	public RegisteredApp registerApp(String oauthConsumerKey, String oauthConsumerSecret) throws URISyntaxException, IOException, TeamRepositoryException {
		// A null or blank consumer key is replaced by a fresh UUID, and a null or blank secret by
		// "secret".
		if (oauthConsumerKey == null || oauthConsumerKey.trim().length() == 0) {
			oauthConsumerKey = UUID.generate().getUuidValue();
		}
		if (oauthConsumerSecret == null || oauthConsumerSecret.trim().length() == 0) {
			oauthConsumerSecret = "secret";
		}
		
		final String title = new StringBuilder("title-").append(UUID.generate().getUuidValue()).toString();
		// add the friend
		post("/service/com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService/registerApp",
				"title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s",
				new String[]{title,
									getRootServicesUrl(null, true),
									oauthConsumerKey,
									oauthConsumerSecret});
		
		// now re-evaluate the friends list and retrieve the newly added friend so we can get
		// its id
		ITeamRawRestServiceClient.IRawRestClientConnection.Response response = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s",
				new String[] {"true"});
		ArrayList<JSONObject> values = (ArrayList<JSONObject>) getJSONValue(response, new String[] {"values"});
		if (values != null) {
			for (JSONObject friend : values) {
				if (title.equals(friend.get("title"))) {
					return new RegisteredApp((String)friend.get("id"), (String)friend.get("title"));
				}
			}
		}
		
		return null;
	}

	/**
	 * Adds an internal or external friend
	 * @return a RegisteredApp representing the newly created friend or null if
	 * the newly added friend can't be found in the friends list
	 * @throws IOException 
	 * @throws TeamRepositoryException 
	 * @throws URISyntaxException 
	 */
	public RegisteredApp addInternalFriend(String rootServicesUrl, String consumerKey, String consumerSecret, boolean isInternal) throws URISyntaxException, IOException, TeamRepositoryException {
		// A null or blank consumer key is replaced by a fresh UUID, and a null or blank secret by
		// "secret".
		if (consumerKey == null || consumerKey.trim().length() == 0) {
			consumerKey = UUID.generate().getUuidValue();
		}
		if (consumerSecret == null || consumerSecret.trim().length() == 0) {
			consumerSecret = "secret";
		}
		
		final String title = new StringBuilder("title-").append(UUID.generate().getUuidValue()).toString();
		// add the friend
		post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/newFriend",
				"title=%s&rootServices=%s&oauthConsumerKey=%s&oauthConsumerSecret=%s&internal=%s",
				new String[]{title,
									getRootServicesUrl(rootServicesUrl, isInternal),
									consumerKey,
									consumerSecret, 
									Boolean.toString(isInternal)});
		
		// now re-evaluate the friends list and retrieve the newly added friend so we can get
		// its id
		ITeamRawRestServiceClient.IRawRestClientConnection.Response response = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s",
				new String[] {"true"});
		ArrayList<JSONObject> values = (ArrayList<JSONObject>) getJSONValue(response, new String[] {"values"});
		if (values != null) {
			for (JSONObject friend : values) {
				if (title.equals(friend.get("title"))) {
					return new RegisteredApp((String)friend.get("id"), (String)friend.get("title"));
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a friend's rootservices URL given its root URL (or the public root URL if null)
	 * and whether the friend is internal or not
	 * @return a friend's rootservices url
	 */
	private String getRootServicesUrl(String appRootUri, boolean internal) {
		// default to the public root URL
		String value = appRootUri;
		// A null root selects publicRootUrl, which the constructor set.
		if (value == null) {
			value = publicRootUrl;
		}
		
		// Exactly one slash separates the root from the suffix. For example, "root/" with internal
		// gives "root/scr", and "root" with external gives "root/rootservices".
		final String suffix = internal ? "scr" : "rootservices";
		if (value.endsWith("/")) {
			return new StringBuilder(value).append(suffix).toString();
		} 
		
		return new StringBuilder(value).append("/").append(suffix).toString();
	}

	/**
	 * <p>Given the application root URL of a friend, delete every configured friend whose
	 * rootservices URL matches it.</p>
	 * 
	 * <p>Passing a null appRootUri uses the public root URL.</p>
	 * @throws UnsupportedEncodingException 
	 * @throws TeamRepositoryException 
	 * @throws URISyntaxException 
	 */
	public void clearFriendsConfiguration(String appRootUri) throws URISyntaxException, TeamRepositoryException, UnsupportedEncodingException, IOException {
		// A friend may have been added with either suffix, so both the external and internal forms
		// are built for matching.
		final String _rootServices = getRootServicesUrl(appRootUri, false);
		final String _scr = getRootServicesUrl(appRootUri, true);
		ITeamRawRestServiceClient.IRawRestClientConnection.Response response;
		// first retrieve all of the configured friends
		response = get("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=%s",
				new String[] {"true"});
		ArrayList<JSONObject> values = (ArrayList<JSONObject>) getJSONValue(response, new String[] {"values"});
		if (values != null) {
			// remove any entries that match the appRootUri
			for (JSONObject friend : values) {
				Object friendRootServices = friend.get("rootServicesURL");
				// The match is an exact string comparison against rootServicesURL. A URL that
				// differs in case or trailing slash is left in place.
				if (!_rootServices.equals(friendRootServices) && !_scr.equals(friendRootServices)) {
					continue;
				}
				// we have a hit; delete the friend
				String title = (String)friend.get("title");
				// The delete request identifies the friend only by its title.
				ITeamRawRestServiceClient.IRawRestClientConnection.Response delResponse = post("/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/deleteFriend",
						"title=%s", new String[] {title});
				// The delete response body is closed unread, and its status is not checked.
				delResponse.getResponseStream().close();
			}
		}
	}
}
