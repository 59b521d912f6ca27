/*
 * Approves OAuth requests with no user interaction. It posts an approval form straight to the
 * authorize URL, using the REST client supplied by the friend object. Before posting, authorize
 * rewrites the URL: it keeps the part before the '?' and the oauth_token, and replaces
 * oauth_callback with the callback's own raw query. A 200 reply gives an OK response, any other
 * status gives a cancel response, and any exception gives null.
 */
package com.ibm.team.repository.client.tests.projectmove;

import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.transport.client.IOAuthHandler;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.OAuthHandler;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Status;

public class ProjectMoveOAuthHandler extends OAuthHandler
{
    private IProjectMoveOAuthFriend projectMoveFriend;
    
    public ProjectMoveOAuthHandler(IProjectMoveOAuthFriend friendClient)
    {
        // The friend is set only here and supplies the REST client for every authorize call.
        this.projectMoveFriend = friendClient;
    }
        
    @Override
    public IOAuthHandler.IResponse authorize(String authorizeURL)
    {
        try
        {
            // For example, "B?oauth_token=T&oauth_callback=C%3Fs%3DX" becomes
            // "B?oauth_token=T&s=X".
            String urlToPost = removeCallbackURLFromRequest(authorizeURL);
            
            ITeamRawRestServiceClient.IRawRestClientConnection connection = projectMoveFriend.getOAuthRestClient().getConnection(new URI(urlToPost));
            connection.addRequestHeader("Accept", "text/json");
            
            String postBody = ProjectMoveClient.bindValues("authorize=%s", new String[]{"true"});
            // The body is encoded as UTF-8 first so that the length passed to doPost is a byte
            // count, not a character count.
            byte[] bytes = postBody.getBytes("UTF-8");
            ITeamRawRestServiceClient.IRawRestClientConnection.Response returnResponse = connection.doPost(new ByteArrayInputStream(bytes), bytes.length, "application/x-www-form-urlencoded"); //$NON-NLS-1$
            
            if (returnResponse.getStatusCode() != 200)
            {
                // Both responses carry the caller's original authorizeURL, not the rewritten one.
                return new OAuthHandler.Response(authorizeURL, Status.CANCEL_STATUS);
            }
            
            return new OAuthHandler.Response(authorizeURL, Status.OK_STATUS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including a malformed URL, gives the caller null instead of a response.
            return null;
        }
        
    }
    
    private String removeCallbackURLFromRequest(String authorizeURL) throws URISyntaxException, UnsupportedEncodingException
    {
        String queryString = new URI(authorizeURL).getRawQuery();

        StringTokenizer queryTokenizer = new StringTokenizer(queryString, "&");
        String base = extractBase(authorizeURL);

        String oauthToken = null;
        String callbackURL = null;

        while (queryTokenizer.hasMoreTokens())
        {
            // A pair with a name but no '=' value makes nextToken throw for the two names that are
            // read. That exception reaches the catch in authorize.
            StringTokenizer parmTokenizer = new StringTokenizer(queryTokenizer.nextToken(), "=");
            // StringTokenizer skips empty pieces, so only a piece made entirely of '=' gives zero
            // tokens here.
            if (parmTokenizer.countTokens() == 0)
                continue;
            String name = parmTokenizer.nextToken();
            // Names match regardless of case, and if a name repeats, the last value wins.
            if (name.toLowerCase().equals("oauth_callback"))
            {
                callbackURL = LocationUtil.decode(parmTokenizer.nextToken());
            }
            else if (name.toLowerCase().equals("oauth_token"))
            {
                oauthToken = LocationUtil.decode(parmTokenizer.nextToken());
            }
        }

        // When no oauth_callback was present, callbackURL is null, and new URI(null) throws
        // NullPointerException.
        String requestTokenSecret = extractRequestTokenSecret(callbackURL);
        // The callback's query is appended still percent-encoded, while oauth_token is inserted in
        // decoded form.
        String newURL = String.format("%s?%s=%s&%s", base, "oauth_token", oauthToken, requestTokenSecret);

        return newURL;
    }
    
    private String extractBase(String redirectBase) {
        final int ndx = redirectBase.indexOf('?');
        if (ndx == -1) {
            throw new IllegalArgumentException(
                String.format("URI \"%s\" is missing expected query parameters", redirectBase)); //$NON-NLS-1$
        }
        redirectBase = redirectBase.substring(0, ndx);
        return redirectBase;
    }

    private String extractRequestTokenSecret(String callbackURL) throws URISyntaxException {
        // The raw query keeps its percent-encoding, and it is null when the callback has no query.
        String queryString = new URI(callbackURL).getRawQuery();
          
        return queryString;
    }
    
    public interface IProjectMoveOAuthFriend
    {
        public ITeamRawRestServiceClient getOAuthRestClient();
    }
    
}
