/*
 * Builds the list of URLs to check during a server rename, from two sources: each configured
 * friend, whose rootservices location is reduced to a public URL, and, only on a Jazz Team Server,
 * each application registered with the discovery service. gatherVerificationURLs passes one shared
 * list to both gathering methods, which append to it in that order. IOException from discovery is
 * wrapped as TeamRepositoryException. The friends and server description services are looked up
 * through getService on each use.
 */
package com.ibm.team.repository.service.rename.verification.internal;

import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.util.renameurlprovider.VerificationURL;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.rename.verification.IRenameVerificationURLHandler;
import com.ibm.team.repository.service.rename.verification.internal.nls.Messages;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ServerRenameVerificationURLHandler extends AbstractService implements IRenameVerificationURLHandler {
    /**
     * Message keys, not text; they are resolved through Messages.getServerString when a required
     * server setting is missing.
     */
    private static final String ERROR_DISCOVERY_SERVICE_NULL = "ServerRenameVerificationURLHandler.DiscoveryServiceNull"; //$NON-NLS-1$
	private static final String ERROR_PUBLIC_URI_NULL = "ServerRenameVerificationURLHandler.PublicURINull"; //$NON-NLS-1$
	public static final String ROOTSERVICES_SEGMENT = "/rootservices";	
	
	/**
	 * Get the list of all entities to be verified based on friends and registered apps
	 */
	public List<VerificationURL> gatherVerificationURLs() throws TeamRepositoryException {
		List<VerificationURL> allVerificationURLs = new ArrayList<VerificationURL>();
        // Friends are added first, so their entries come before registered apps; a failure here
        // throws before any discovery query runs.
        gatherFriendsURLs(allVerificationURLs);
        try {
            gatherRegisteredAppURLs(allVerificationURLs);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
		return allVerificationURLs;
	}
	
	/*
	 * Add friends entries to the list
	 */
	private void gatherFriendsURLs(List<VerificationURL> allVerificationURLs) throws TeamRepositoryException  
	{
        FriendsConfig fc = getFriendsService().getFriendsConfig();
        
        // Each friend adds exactly one entry in the FRIEND_ENTRY category, using the friend's
        // title and the public URL derived from its rootservices location.
        for (IFriend friend : fc.getFriends(false)) {
    		String friendURL = getPublicURLFromRootservices(friend.getRootServicesLocation().toString());
            String friendTitle = friend.getTitle();
            String friendCategory = FRIEND_ENTRY;
            VerificationURL newVeriURL = new VerificationURL(friendURL, friendCategory, friendTitle);
            allVerificationURLs.add(newVeriURL);
        }
	}
	
	/*
	 * Add all the registered OSLC application entries to the list
	 */
	@SuppressWarnings("deprecation")
	private void gatherRegisteredAppURLs(List<VerificationURL> allVerificationURLs) throws TeamRepositoryException, IOException
	{
		// Skip this section (no error) if not a Jazz Team Server.
		if (! getServerDescriptionService().isThisJazzTeamServer())
		{
			 // Returning here leaves the list holding only the friend entries.
			 return; 
		}
		
		
		// The discovery URL is fetched before the public URL, so if both are null the
		// discovery-service error is the one reported.
		IDiscoveryHelper discoveryHelper = Discovery.getLocalHelper(getDiscoveryServiceURL(), getPublicURL());
		IServiceResource[] applicationServiceResource = discoveryHelper.getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null);
		for (IServiceResource serviceResource : applicationServiceResource) {
			// The publisher literal becomes the entry title and the contextRoot literal becomes
			// its URL, in the REGISTERED_APP category.
			String appTitle = serviceResource.getProperty("http://purl.org/dc/terms/publisher").getLiteral();
			String appPublicUrl = serviceResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot").getLiteral();
			String category = REGISTERED_APP;
			VerificationURL veriURL = new VerificationURL(appPublicUrl, category, appTitle);
			allVerificationURLs.add(veriURL);
		}
	}
	
	private String getPublicURL() throws TeamRepositoryException {
		String publicURI = getServerDescriptionService().getPublicUriRoot();
		// A null public root is turned into a localized repository error rather than being handed
		// on to the discovery helper.
		if (publicURI == null) {
            throw new TeamRepositoryException(Messages.getServerString(ERROR_PUBLIC_URI_NULL));
        }
        return publicURI;
	}

	private String getDiscoveryServiceURL() throws TeamRepositoryException {
        String discoveryServiceUrl = getServerDescriptionService().getJazzTeamServerDiscoveryService();
        if (discoveryServiceUrl == null) {
            throw new TeamRepositoryException(Messages.getServerString(ERROR_DISCOVERY_SERVICE_NULL));
        }
        return discoveryServiceUrl;
	}
	
	private IInternalFriendsService getFriendsService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }


	
	private IServerDescriptionService getServerDescriptionService(){
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}

	/**
	 * Strips the rootservices segment only when the path has exactly the form
	 * context-root/rootservices; any other URL is returned as given.
	 */
	protected String getPublicURLFromRootservices(String rootservicesURL) throws TeamRepositoryException {
		try {
			URI theUrl = new URI(rootservicesURL);
			String urlPath = theUrl.getPath();
			if (urlPath.startsWith("/")) {
				urlPath = urlPath.substring(1);
			}
			String[] segments = urlPath.split("/");
			// With the leading slash removed, a path of /jts/rootservices gives the segments "jts"
			// and "rootservices" and ends with "/rootservices", so the result is the same URL
			// without "/rootservices". A path of /rootservices gives one segment and
			// /a/b/rootservices gives three, so both come back unchanged.
			if (segments.length != 2 || !urlPath.endsWith(ROOTSERVICES_SEGMENT))
				// The url doesn't look like: /context-root/rootservices => assume it's already the public URL. 
				return rootservicesURL;
			return theUrl.toString().replace(ROOTSERVICES_SEGMENT, "");
		} catch (URISyntaxException e) {
			// A rootservices location that cannot be parsed as a URI stops the whole gathering
			// with this exception.
			throw new TeamRepositoryException(e);
	}
					
	}
}
