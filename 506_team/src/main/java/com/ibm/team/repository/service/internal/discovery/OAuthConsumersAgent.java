package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.oauth.IOAuthConsumersAgent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * The default implementation of {@link IOAuthConsumersAgent}
 * 
 * @see IOAuthConsumersAgent
 */
public class OAuthConsumersAgent extends AbstractService implements IOAuthConsumersAgent {
    
    private static final String SLASH = "/";

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.oauth.IOAuthConsumersAgent#isKnownCallbackUrl(java.lang.String)
     */
    public boolean isKnownCallbackUrl(String url) {
        
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException("url must not be null or empty");
        }
        
        URI callbackUri = null;
        
        // Convert the url string to a java.net.URI
        try {
			callbackUri = new URI(url);
		} catch (URISyntaxException e) {
			warn(String.format("The callback URL \"%s\" contains a syntax error - ignoring and returning. Exception message: \"%s\"", url, e.getMessage()));
            return false;
		}
        
        // If the callback URL is not absolute return.
        if (!callbackUri.isAbsolute()) {
            warn(String.format("The callback URL \"%s\" must be absolute - ignoring and returning.", url));
            return false;
        }
        
        // The list of registered OAuth consumers.
        FriendDTO[] friends = null;
        
        // Try getting the list of registered OAuth consumers.
        try {
			friends = TeamServiceContext.runAsAdmin(new ITransactionRunnable<FriendDTO[]>() {
            	public FriendDTO[] run() throws TeamRepositoryException {
            		FriendDTO[] friends = null;
            		try {
            			friends = getFriendsService().getFriends(true);
            		} catch (Exception e) {
        				throw new TeamRepositoryException(String.format("The exception \"%s\" was thrown while trying to retrieve friends: \"%s\"", e.getClass().getName(), e.getMessage()), e);
            		}
            		return friends;
            	}
			});
		} catch (TeamRepositoryException e) {
			error("An error occurred while trying to retrieve registered friends: \"%s\"", e.getMessage());
			return false;
		}
		
		// Iterate over all registered OAuth consumers and compare the passed-in 
        // callback URL to all the base URLs specified
        for (FriendDTO friend : friends) {
        	
        	// First get the rootServices URL
        	String rootServicesURL = friend.getRootServicesURL();
        	
        	if (rootServicesURL == null || rootServicesURL.trim().length() == 0) {
        		debug("The friend titled \"%s\" has no rootServices URL registered - continuing", friend.getTitle());
        		continue;
        	}
			
        	// Next, retrieve all the OAuth domains
			List<String> oauthDomains = RootServicesUtil.instance(rootServicesURL).getOauthDomains();
			
			if (oauthDomains == null) {
			    debug("The friend titled \"%s\" has no oauthDomains registered - continuing", friend.getTitle());
                continue;
			}
			
			// For each individual OAuth domain test if the passed in URL begins with the domain
			for (String oauthDomain : oauthDomains) {
                URI baseUri = null;
                
                // Convert the oauthDomain string to a java.net.URI
                try {
                    baseUri = new URI(oauthDomain);
                } catch (URISyntaxException e) {
                    warn(String.format("The registered oauthDomain URL \"%s\" for friend \"%s\" contains a syntax error - ignoring. Exception message: \"%s\"", oauthDomain, friend.getTitle(), e.getMessage()));
                    continue;
                }
                
                // If the oauthDomain URL is not absolute skip
                if (!baseUri.isAbsolute()) {
                    warn(String.format("The registered oauthDomain URL \"%s\" for friend \"%s\" must be absolute - ignoring.", oauthDomain, friend.getTitle()));
                    continue;
                }
                
                if (startsWith(callbackUri, baseUri)) {
                    debug("Callback URL \"%s\" was determined to be covered by friend \"%s\", URL \"%s\" - returning true", callbackUri, friend.getTitle(), baseUri);
                    return true;
                }
			}
        }
        
        debug("Unable to determine trusted callback URL - returning false");
        
        // Unable to determine the callback URL. Return false.
        return false;
    }
    
    /**
     * Determine whether the URL to test starts with the base URL
     * 
     * @param uriToTest  The URL under test
     * @param baseUri    The base URL for an OAuth consumer, retrieved from the oauthDomains list
     * 
     * @return true if the URL to test starts with the base URL
     */
    private boolean startsWith(URI uriToTest, URI baseUri) {
        debug("Testing if URL \"%s\" starts with \"%s\"", uriToTest, baseUri);

        // First try to match the authority parts
        if (HostUtil.authorityEquiv(baseUri, uriToTest)) {

            // Now try to match the path parts
            String basePath = baseUri.getPath();
            String targetPath = uriToTest.getPath();
            
            // If either path is null, return false
            if (basePath == null || targetPath == null) {
                debug("\"%s\" URL to test does not match that of base URL \"%s\"", uriToTest, baseUri);
                return false;
            }
            
            // Normalize the base path
            if (!basePath.endsWith(SLASH)) {
                basePath = basePath + SLASH;
            }

            // Normalize the target path
            if (!targetPath.endsWith(SLASH)) {
                targetPath = targetPath + SLASH;
            }
            
            if (targetPath.startsWith(basePath)) {
                debug("\"%s\" URL to test matches that of base URL \"%s\"", uriToTest, baseUri);
                return true;
            }
        } 

        debug("\"%s\" URL to test does not match that of base URL \"%s\"", uriToTest, baseUri);
        return false;
    }
    
    /**
     * @return The friends service 
     */
    private IInternalFriendsService getFriendsService() {
        return getService(IInternalFriendsService.class);
    }

    private void debug(String message, Object... args) {
        if (message == null) {
            return;
        }
        if (getLog().isDebugEnabled()) {
            if (args == null) {
                getLog().debug(message);
            } else {
                getLog().debug(String.format(message, args));
            }
        }
    }
    
    private void warn(String message, Object... args) {
        if (message == null) {
            return;
        }
        if (getLog().isWarnEnabled()) {
            if (args == null) {
                getLog().warn(message);
            } else {
                getLog().warn(String.format(message, args));
            }
        }
    }
    
    private void error(String message, Object... args) {
        if (message == null) {
            return;
        }
        if (getLog().isErrorEnabled()) {
            if (args == null) {
                getLog().error(message);
            } else {
                getLog().error(String.format(message, args));
            }
        }
    }
}
