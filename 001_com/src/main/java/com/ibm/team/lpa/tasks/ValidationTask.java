/*
 * Checks the configured friends before use. It loads the friend definitions either from string
 * data held by a client context or from a server context's file URI. For each entry it checks the
 * text format, asks the auth server whether the user is listed, and passes the friend to
 * RootServicesUtil for its own check. runTask drives the flow, and validateUser does the HTTP
 * lookup and hands the match to checkUserInList or checkUserData according to the shape of the
 * returned members. The first failure ends the run with a TaskException carrying an IStatus.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.ServerExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.ValidationTaskInput;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

import unnamed.HttpContext;

/**
 * Task which validates the Friend(s) definition and connectivity with Jazz Team Server
 */
public class ValidationTask extends AbstractTask implements ITask {

	private HttpClient fHttpClient;
	/**
	 * Format passed to RootServicesUtil together with the friends source; the per-friend
	 * validateCSV check runs inside that utility.
	 */
	private final static String[] FRIENDS_VALIDATION_FORMAT = new String[]{
		"name", ",", "consumerKey"}; //$NON-NLS-1$ //$NON-NLS-2$
	private ClientExecutionContext fContext;
	
	public ValidationTask(HttpClient httpClient, ClientExecutionContext context) {
		fHttpClient = httpClient;
		fContext = context;
	}
	
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		String uri = null;
		boolean isClient = false;
		// A client context supplies the friends data as a string and turns on both client flags of
		// RootServicesUtil. Any other context is cast to ServerExecutionContext, so an
		// implementation that is neither fails with ClassCastException.
		if (context instanceof ClientExecutionContext) {
			uri = ((ClientExecutionContext) context).getFriendsFileStringData();
			isClient = true;
		} else {
			uri = ((ServerExecutionContext) context).getFriendsFileURI().toString();
		}
		
		RootServicesUtil util = new RootServicesUtil(uri, FRIENDS_VALIDATION_FORMAT, isClient, isClient);
		IStatus status = util.loadFriendsConfig();
		// Loading must end with severity OK before the friends are read; any other severity,
		// warnings included, is thrown with the original status.
		if (status.getSeverity()!= IStatus.OK) {
			throw new TaskException(status);
		}
		
		FriendsConfig friends = util.getFriends();
		HttpContext adminContext = ((ValidationTaskInput) getTaskInput(context)).getHttpContext();
		
		// Friends are handled one at a time, each through format check, server lookup and friend
		// validation in that order. The first failure throws, so later friends are never checked,
		// although earlier ones have already been queried on the server.
		for (IFriend friend: friends) {
			status = util.validateCSV(friend.getFriendString());
			String userId = friend.getName();
			if (status.getSeverity()!= IStatus.OK) {
				String message = NLS.bind(msgs.error_MalformedUserIdInFriendsString, userId);
				status = HttpResponseUtil.createStatus(message, Activator.PLUGIN_ID);
				throw new TaskException(status);
			}
			
			validateUser(userId, adminContext);

			util.validateFriend(friend, fHttpClient);
		}
		OAuthAccessToken<? extends IFriend> at = friends.getAt();
		// Only a client context receives values from the consumer of the access token returned by
		// getAt; a server run ends once validation is done.
		if (isClient) {
			((ClientExecutionContext) context).setUserData(at.getOAuthConsumer().getSt());
			((ClientExecutionContext) context).setUserData(at.getOAuthConsumer().getSs());
		}
	}

	/**
	 * Queries the auth server's users collection for the id and throws unless the returned member
	 * list contains it. The GET is sent to the host derived from the built URI, using the admin
	 * HttpContext so the query runs with admin rights.
	 */
	private void validateUser(String id, HttpContext adminContext) throws TaskException {
		//make sure that the user is authorized by the admin in the auth server
		//to act as a source of data
		OAuthConsumerProperties consumerProps = RestShellContext.getRestShellContext().getOAuthConsumerProperties();
		String initialServerUri = consumerProps.getRequestTokenURL();

		URI usersCollectionUri;
		try {
			// The base is the request token URL from the shared consumer properties, and the id is
			// URL-encoded as UTF-8. For example, an id of build user is sent as
			// users.usersLabel=build+user. UnsupportedEncodingException is an IOException, so an
			// encoding failure reaches the IOException handler below.
			String url = initialServerUri + "/users?users.usersLabel=" + URLEncoder.encode(id, "UTF-8");    //$NON-NLS-1$ //$NON-NLS-2$
			usersCollectionUri = new URI(url);
			HttpHost homeHost = OAuthContextUtil.toHttpHost(usersCollectionUri);
			HttpRequest get = new BasicHttpRequest(HttpMethod.GET, usersCollectionUri.toString(), HttpVersion.HTTP_1_1);
			HttpResponse getResponse = fHttpClient.execute(homeHost, get, adminContext);
			int status = getResponse.getStatusLine().getStatusCode(); 
		    // Only 200 is accepted; handleNotOneOfExpected builds the message from the request and
		    // the response.
		    if (status != HttpStatus.SC_OK) {
		    	String exceptedMsg = msgs.error_GetNamedUser;
		    	String msg = HttpResponseUtil.handleNotOneOfExpected(get, getResponse, exceptedMsg, new int[] {HttpStatus.SC_OK});
		    	TaskException ex = new TaskException(HttpResponseUtil.createStatus(msg, Activator.PLUGIN_ID));
		    	throw ex;
		    }
	    	JSONObject response;
			// Any failure while reading or parsing the body, including an IOException from
			// getContent, is reported here with the id rather than in the outer IOException
			// handler.
			try {
				response = HttpResponseUtil.readJSONFromStream(getResponse.getEntity().getContent());
			} catch (Exception e) {
				String message = NLS.bind(msgs.UnableToProcessUserQueryStream, id);
		    	TaskException ex = new TaskException(HttpResponseUtil.createStatus(message, Activator.PLUGIN_ID));
		    	throw ex;
			}
	    	JSONArray members = response.getNonNullJSONArray(IFriend.MEMBER);
	    	//if there are no members then we know the user id is not authorized
	    	if (members.length()==0) {
				String message = NLS.bind(msgs.FriendNotValid, id);
				IStatus friendStatus = HttpResponseUtil.createStatus(message, Activator.PLUGIN_ID);
				TaskException ex = new TaskException(friendStatus);
				throw ex;
	    	}
			// The type of the first element chooses the matcher for the whole array. A list of
			// strings is compared directly, and a list of objects is compared by each object's
			// userId field. If the first element has any other type, found stays false and the
			// friend is rejected. Entries of the other kind later in the array are skipped by
			// whichever matcher runs.
			Object firstObj = members.get(0);
			boolean found = false;
			if (firstObj instanceof String) {
			    found = checkUserInList(members, id);
			} else if (firstObj instanceof JSONObject) {
			    found = checkUserData(members, IFriend.MEMBER, id);
			}
			if (!found) {
				String message = NLS.bind(msgs.FriendNotValid, id);
				IStatus friendStatus = HttpResponseUtil.createStatus(message, Activator.PLUGIN_ID);
				TaskException ex = new TaskException(friendStatus);
				throw ex;
			}
		} catch (URISyntaxException e) {
	       	IStatus status = HttpResponseUtil.createStatus(e, Activator.PLUGIN_ID, msgs.error_InvalidURI);
	       	TaskException ex = new TaskException(status);
	       	throw ex;
	    } catch (IOException e) {
	       	IStatus status = HttpResponseUtil.createStatus(e, Activator.PLUGIN_ID, msgs.UnableToProcessUserQueryStream);
	       	TaskException ex = new TaskException(status);
	       	throw ex;
		}
	}
	
	/**
	 * Requires an exact, case-sensitive match against string entries. Non-string entries are
	 * skipped, and an empty array returns false.
	 */
	private boolean checkUserInList(JSONArray members, String id) {
		Iterator<Object> iter = members.iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			if (next instanceof String) {
				if (id.equals(next)) {
		    	    return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Matches the id against each object's userId field, skipping non-object entries and objects
	 * for which isNull(type) is true. validateUser passes IFriend.MEMBER as the type, so an object
	 * lacking a usable value under that key is never compared.
	 */
	private boolean checkUserData(JSONArray members, String type, String id)  throws TaskException {
		Iterator<Object> iter = members.iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			if (next instanceof JSONObject) {
				JSONObject member = (JSONObject) next;
				if (member.isNull(type)) {
					continue;
				} else {
					if (id.equals(member.getNonNullString("userId"))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return ValidationTaskInput.getInput(context);
	}
	
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}	

}
