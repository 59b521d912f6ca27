/*
 * Checks that the admin HTTP context can reach the server's current-user service and that the
 * account holds an administrator role. runTask reads the root services URI and the admin context
 * from the input and loads the root services document. On success it passes the document's
 * current-user service URL to validateUser. validateUser GETs that URL and requires a 200 reply.
 * It then puts the OAuth token and consumer properties of the matching friend into the context and
 * asks a user client for the current user's roles. Every failure surfaces as a TaskException whose
 * message is localized with the client context's locales.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.ValidationTaskInput;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

public class ValidationTask extends AbstractTask implements ITask {
	
	/**
	 * Sends the current-user GET; the role lookup goes through a separately created JfsUserClient.
	 */
	private final HttpClient fHttpClient;
	/**
	 * Supplies only the locales for error messages; the inputs come from the IExecutionContext
	 * passed to runTask.
	 */
	private final ClientExecutionContext fContext;

	public ValidationTask(HttpClient httpClient, ClientExecutionContext context) {
		fHttpClient = httpClient;
		fContext = context;
	}

	public void runTask(IExecutionContext context) throws TaskException {
        
        ValidationTaskInput input = new ValidationTaskInput(context);
        HttpContext adminContext = input.getHttpContext();
        URI rootservicesUri = input.getRootServicesUri();

        //initialize the RootServicesUtil with these inputs
        RootServicesUtil rsu = RootServicesUtil.instance(rootservicesUri.toString());
        // The current-user service URL is read only when the document loads with an OK status;
        // otherwise the task fails with a message naming the root services URI.
        RootServicesUtil.IStatus rsuStatus = rsu.initRootServicesDoc();
        if (rsuStatus.isOK()) {
            validateUser(rsu.getCurrentUserService(),adminContext);
        } else {
            throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.ROOT_SERVICES_ERROR", fContext.getLocales()),rootservicesUri.toString()));
        }
	}
	
	private void validateUser(String currentUserService, HttpContext adminContext) throws TaskException {
	    URI curUserUri = URI.create(currentUserService);
	    
	    // Host, port and scheme come from the service URL itself, so the request goes wherever the
	    // document points. A URL with no explicit port yields -1, which HttpHost treats as the
	    // scheme's default.
	    HttpHost curUserHost = new HttpHost(curUserUri.getHost(),curUserUri.getPort(),curUserUri.getScheme());
        HttpRequest curUserRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), curUserUri.toString(), HttpVersion.HTTP_1_1);
        HttpResponse curUserResponse = null;
        try {
		    curUserResponse = fHttpClient.execute(curUserHost,curUserRequest,adminContext);
        } catch (Exception e) {
        	// Any failure while executing, such as an I/O or protocol error, becomes a
        	// TaskException that names the service URL and keeps the cause.
        	throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_ERROR", fContext.getLocales()), currentUserService),e);
        } finally {
            HttpResponseUtil.finalize(curUserResponse);
        }
        // Only exactly 200 passes; any other status, including other 2xx codes, fails with the
        // status code and URL in the message.
        if (curUserResponse.getStatusLine().getStatusCode() != 200) {
        	throw new TaskException(NLS.bind(Messages.getClientString("ValidationTask.FUNCTIONAL_USER_UNEXPECTED", fContext.getLocales()), curUserResponse.getStatusLine().getStatusCode(), currentUserService));								
        } else {
            JfsUserClient userClient = new JfsUserClient();
            
            //to be used by the user client
            Map<IFriend, OAuthAccessToken> accessTokenMap = CommonContextUtil.getOAuthAccessTokenMap(adminContext);
            // Picks the configured friend whose root services location equals the URL stored in
            // the admin context, so the token matches that server.
            IFriend jtsFriend = FriendsConfig.getFriendsConfig().getFriendMatchForRootServicesLocation(URI.create(CommonContextUtil.getJfsRootServicesUtil(adminContext).getUrl()));
            // If no token exists for that friend, the context is left as it is and the role lookup
            // uses whatever authentication it already carries.
            if (accessTokenMap.containsKey(jtsFriend)) {
                OAuthContextUtil.setOAuthAccessToken(adminContext, accessTokenMap.get(jtsFriend));
                OAuthContextUtil.setOAuthConsumerProperties(adminContext, new OAuthConsumerProperties(jtsFriend.getOauthConsumerKey(), jtsFriend.getOauthConsumerSecret()));
            }
            
            boolean found = false;
            try {
            	String[] roles = userClient.getCurrentUserRoles(adminContext);
            	// The loop stops at the first match. Either admin role name is enough, and the
            	// comparison is exact and case-sensitive.
            	for (String role : roles) {
            	    //Do not translate this role name
                    if (role.equals("JazzAdmins") ||  role.equals("JazzProjectAdmins") ) { //$NON-NLS-1$ //$NON-NLS-2$
                        found = true;
                        break;
                    }
                }
			} catch (IOException e) {
				  // Only IOException is wrapped here; other exceptions from the role lookup
				  // propagate unchanged.
				  throw new TaskException(Messages.getClientString("ValidationTask.ERROR_FETCHING_ROLES", fContext.getLocales()),e);
			}
            // Also reached when the user has no roles at all.
            if (!found) {
        	    throw new TaskException(Messages.getClientString("ValidationTask.INSUFFICIENT_ROLES", fContext.getLocales()));                	
            }
        }
	}
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new ValidationTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
