package com.ibm.team.repository.service.mapping;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.jfs.app.util.renameurlprovider.URLPrefixProviderUtil;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

/**
 * Url provider service base class.  Subclasses can override the URL info methods
 * (affected, additional and configuration URLs) to supply the URLs of their service.
 */
public abstract class AbstractRenameURLProviderService extends TeamRawService {

    protected final static String NLS_FRIEND_ENTRY_DESCRIPTION = "ServerRenameCommon.FriendEntry"; //$NON-NLS-1$
    protected final static String NLS_ServerRenameCommon_PotentialUrlMapping = "ServerRenameCommon.PotentialUrlMapping"; //$NON-NLS-1$
    public final static String DESCRIPTION_ALTERNATE_URL = "AbstractRenameURLProviderService.AlternateURLDescription"; //$NON-NLS-1$
    
    /**
     * The default is null. The friends rootservices methods dereference it, as do the default
     * affected and potential URL info methods that call them. A subclass must assign it before
     * those run, or they throw NullPointerException.
     */
    protected URLPrefixProviderUtil prefixUtil = null;
    
    /**
     * Deprecated: use #getAdditionalUrlInfo().  An empty list is returned, unless a subclass overrides
     * this method.
     * 
     * Method which can be overriden by subclasses to provide additional URLs which need
     * to be renamed by the source server.
     */
    @Deprecated
    protected List<String> getAdditionalUrls()
    {
        // Default is no additional URLs...
        ArrayList<String> additionalUrls = new ArrayList<String>(0);
        return additionalUrls;
    }
    
    /**
     * Deprecated: use #getAffectedUrlInfo().  This method simply returns the result of method
     * #getFriendsRootservicesUrls() by default.  Subclasses can override this method if it needs
     * custom behavior.
     */    
    @Deprecated
    protected List<String> getAffectedUrls(){
        return getFriendsRootservicesUrls();
    }
    
    /**
     * Deprecated: use #getFriendsRootservicesUrlInfo().
     *
     * Gets the rootservices URLs of the configured friends.
     * @throws NullPointerException 
     */
    @Deprecated
    protected List<String> getFriendsRootservicesUrls() throws NullPointerException
    {
    	FriendsConfig fc = FriendsConfig.getFriendsConfig();
    	
		List<String> friendsRootservicesUrl = prefixUtil.getFriendsRootservicesUrl(fc, true);
		return friendsRootservicesUrl;
    }
    
    /**
     * Method which can be overriden by subclasses to provide additional URLs which need
     * to be renamed by the source server, including their descriptions.
     * 
     * @throws TeamRepositoryException 
     */
    protected List<URLInfo> getAdditionalUrlInfo() throws TeamRepositoryException
    {
        // Default is no additional URLs - override if this service needs to return additional URLs
        ArrayList<URLInfo> additionalUrlInfo = new ArrayList<URLInfo>(0);
        return additionalUrlInfo;
    }

    /**
     * Method which can be overriden by subclasses.
     * 
     * Returns the potential URL mappings, leaving out the additional, affected and configuration
     * URLs as well as the public repository URL and the local server URL.  An empty list is
     * returned if the potential mappings cannot be obtained.
     * 
     * @return List<URLInfo>	    
     * @throws TeamRepositoryException 
     */
    protected List<URLInfo> getPotentialUrlInfo() throws TeamRepositoryException
    {
        String urlDescription = Messages.getClientString(NLS_ServerRenameCommon_PotentialUrlMapping);
        // A TreeSet, so a URL reported by several sources is kept once.
        Set<String> ignoreUrls = new TreeSet<String>();
        
        // URLs are left out from these sources in order: additional, affected, configuration, the
        // public repository URL and the local server URL.
        List<URLInfo> ignoreUrlInfo = getAdditionalUrlInfo(); 
        for( URLInfo urlInfo : ignoreUrlInfo ) {
        	ignoreUrls.add(urlInfo.getUrl());
        }
        
        ignoreUrlInfo = getAffectedUrlInfo(); 
        for( URLInfo urlInfo : ignoreUrlInfo ) {
        	ignoreUrls.add(urlInfo.getUrl());
        }
        
        // Configuration URLs are ignored as well
        List<URLInfo> configUrls = getConfigurationURLs();
        for (URLInfo configUrlEntry : configUrls) {
        	ignoreUrls.add(configUrlEntry.getUrl());
        }
        
        ignoreUrls.add(getPublicRepositoryURL());
        
        // The local server URL, without its trailing slash
        ignoreUrls.add(getLocalServerURL().replaceAll("\\/$", "")); //$NON-NLS-1$ //$NON-NLS-2$
                
        // Any Throwable, Errors included, is printed and turned into an empty list. Callers
        // therefore cannot tell a failure from having no mappings.
        try {
        	return getPotentialURLMappingService().getAllPotentialMappingURLs(ignoreUrls, urlDescription);	
        } catch (Throwable e) {
        	e.printStackTrace();
        	return Collections.emptyList();
        }
    }

    
    /**
     * Method which can be overriden by subclasses.  
     * 
     * Returns the affected URLs with their descriptions.  By default, it returns the result
     * of #getFriendsRootservicesUrlInfo().
     * 
     * @throws TeamRepositoryException 
     */
    protected List<URLInfo> getAffectedUrlInfo() throws TeamRepositoryException
    {
        return getFriendsRootservicesUrlInfo();
    }
    
    /**
     * Method which can be overriden by subclasses.  
     * 
     * Gets the rootservices URLs of the configured friends with their descriptions, together
     * with the alternate port form of each URL where that differs from the original.
     * Malformed URLs are logged and skipped.
     * 
     * @throws NullPointerException 
     */    
    protected List<URLInfo> getFriendsRootservicesUrlInfo() throws NullPointerException
    {
    	FriendsConfig fc = FriendsConfig.getFriendsConfig();
    	
		List<String> friendsRootservicesUrls = prefixUtil.getFriendsRootservicesUrl(fc, true);
		List<URLInfo> friendsUrlInfo = new ArrayList<URLInfo>(friendsRootservicesUrls.size());
		
		for (String url : friendsRootservicesUrls) {
			try {
				// Validate the URL
				new URL(url);  
	            friendsUrlInfo.add(new URLInfo(url, Messages.getClientString(NLS_FRIEND_ENTRY_DESCRIPTION)));
	            // Now create the alternate form of this URL
				String altAppUrl = URLPrefixProviderUtil.generateAlternatePortURL(url);
				if (!altAppUrl.equals(url)) {
					// Only do this if the new URL is actually different than the original!
					friendsUrlInfo.add(new URLInfo(altAppUrl,NLS.bind(Messages.getClientString(DESCRIPTION_ALTERNATE_URL),url)));
				}
			} catch (MalformedURLException e) {
				getLog().warn(String.format("Malformed URL detected in friend entry: '%s'", url));   //$NON-NLS-1$
			}
		}

		return friendsUrlInfo;
    }

    /**
     * Method which can be overriden by subclasses to return configuration URLs, which
     * are left out of the potential URL mappings.
     * 
     * The default implementation is to return an empty list.
     */
    protected List<URLInfo> getConfigurationURLs()
    {
        // Default is no configuration URLs...
        List<URLInfo> configURLs = new ArrayList<URLInfo>();
        return configURLs;
    }

    /**
     * Each token is trimmed, and runs of delimiters produce no empty tokens. For example, "a,
     * b,,c" with "," gives ["a","b","c"]. A whitespace-only token becomes "". Null or empty input
     * gives an empty array.
     */
    public static final String[] getStringArrayFromDelimitedString(String value, String delimiter){
    	if (value == null || value.length() == 0) {
    		return new String[0];
    	}
    	StringTokenizer tokenizer = new StringTokenizer(value, delimiter);
    	List<String> tokenizedStrings = new ArrayList<String>(tokenizer.countTokens());
    	while (tokenizer.hasMoreTokens()) {
    		String token = tokenizer.nextToken().trim();
    		tokenizedStrings.add(token);
    	}
    	return tokenizedStrings.toArray(new String[tokenizedStrings.size()]);
    }

    protected IServerDescriptionService getServerDescriptionService()
    {
        return getService(IServerDescriptionService.class);
    }
    
    protected void assertJazzAdminPermission() throws PermissionDeniedException {
        // Audits with no message.
        assertJazzAdmins(null);
    }
    
    protected void assertJazzAdmins(String auditMessage, Object ... args) throws PermissionDeniedException {
        getService(IPermissionService.class).auditJazzAdmins(getClass().getSimpleName(), auditMessage, args);
    }

    /**
     * Default service request handling for this class is to answer with
     * HttpMethodNotAllowedException.  This is for derived classes which do not override
     * these methods.
     */
    @Override
    @SuppressWarnings("nls")
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
    	// The exception is thrown only so it goes through serializeError. POST, PUT and DELETE are
    	// refused unless a subclass overrides them.
    	try {
    		throw new HttpMethodNotAllowedException();
    	} catch (Exception e) {
    		serializeError(request, response, e);
    		return;
    	}
    }
    
    @Override
    @SuppressWarnings("nls")
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
    	try {
    		throw new HttpMethodNotAllowedException();
    	} catch (Exception e) {
    		serializeError(request, response, e);
    		return;
    	}
    }
    
    @Override
    @SuppressWarnings("nls")
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
    	try {
    		throw new HttpMethodNotAllowedException();
    	} catch (Exception e) {
    		serializeError(request, response, e);
    		return;
    	}
    }
        
    /**
     * Returns the potential URL mapping service.
     */
    protected IPotentialURLMappingService getPotentialURLMappingService() {
        return getService(IPotentialURLMappingService.class);
    }
}
