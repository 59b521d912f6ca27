package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class to support URI conversion between two conversion spaces. The two conversion spaces are the front end,
 * RTC server, domain, and the back end, Process Authoring Server, RSS and Storage server.
 */
public class URIConverter implements IURIConverter {
	protected static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(URIConverter.class));

	/**
	 * URL or URI syntax errors from construction are logged on the context and rethrown as
	 * TeamRepositoryException.
	 */
	public final static URIConverter getInstance(HttpServletRequest servletReq, IServiceContext serviceContext) throws TeamRepositoryException{
		try {
			return new URIConverter(servletReq, serviceContext);
		} catch (MalformedURLException e) {
			serviceContext.getLog().error(e);
			throw new TeamRepositoryException(e);
		} catch (URISyntaxException e) {
			serviceContext.getLog().error(e);
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * The front-side scheme, host and port come from the team repository URL instead of a request.
	 * URL.getPort() is -1 when that URL has no explicit port.
	 */
	public final static URIConverter getInstance(IServiceContext serviceContext, boolean contextValid) throws TeamRepositoryException{
		try {
			RootServicesUtil rootSvcUtil = ProcessAuthoringJfsClient.getRootServicesUtil(serviceContext, contextValid);
			URL publicUriRoot = new URL (serviceContext.getTeamRepositoryURL());
			return new URIConverter(publicUriRoot.getProtocol(),  publicUriRoot.getHost(), publicUriRoot.getPort(), rootSvcUtil, serviceContext);
		} catch (MalformedURLException e) {
			serviceContext.getLog().error(e);
			throw new TeamRepositoryException(e);
		} catch (URISyntaxException e) {
			serviceContext.getLog().error(e);
			throw new TeamRepositoryException(e);
		}
	}
	/**
	 * Map of prefixes (under storage root) to prefixes (under front-side root) for the prefixes that will be converted
	 */
	private Map<String,String> storageToFrontSidePrefixMap = new HashMap<String,String>();

	/**
	 * Root for the front-facing server
	 */
	private String publicServerRoot;

	/**
	 * Root for storage
	 */
	private String storageServerRoot;
	
	/**
	 * Service root for storage (Jazz application)
	 */
	private String storageServiceRoot;
	
	/**
	 * Service root, minus the server root, for storage
	 */
	private String storagePrefixBase;

	/**
	 * URL root (scheme, host and port) of the local server
	 */
	private String localFrontSideRoot;
	/**
	 * Service root, minus the server root, for public server
	 */
	private String frontSidePrefixBase;
	/**
	 * Team repository URL mapped to its storage (JPI) form
	 */
	private String teamRepoURLForStorage;
	/**
	 * Public URI root of the JTS (public server root plus JTS context path)
	 */

	private String jtsPublicUriRoot;
	/**
	 * URL root for all the front-facing services
	 */
	private String frontSideBaseUrl;

	
	private String practiceLibraryFrontSideUrlPrefix;
	private String practiceFrontSideUrlPrefix;
	private String practiceElementFrontSideUrlPrefix;
	private String processDescriptionFrontSideUrlPrefix;

	private String practiceLibraryLocalFrontSideUrlPrefix;
	private String practiceLocalFrontSideUrlPrefix;
	private String practiceElementLocalFrontSideUrlPrefix;
	private String processDescriptionLocalFrontSideUrlPrefix;
	private IJPIMappingService mappingService;
	private String publicBaseURL;
		

	private URIConverter(HttpServletRequest servletReq, IServiceContext context) throws MalformedURLException, URISyntaxException, TeamRepositoryException{
		this(servletReq.getScheme(), servletReq.getServerName(), servletReq.getServerPort(), ProcessAuthoringJfsClient.getRootServicesUtil(servletReq, context), context);
	}
	private URIConverter(String scheme, String server, int port, RootServicesUtil rootSvcUtil, IServiceContext context)
			throws MalformedURLException, URISyntaxException, TeamRepositoryException {
		// The mapping service must be fetched first because the root and repository URLs below are
		// converted through it.
		mappingService = context.getPeerService(IJPIMappingService.class);
		/* Create the public server root from storage server URl, up to the server name*/
		String pasRoot = rootSvcUtil.getStorageService();
		String[] strings = pasRoot.split("/");

		this.publicServerRoot =  strings[0]+"//"+strings[2];
		String jtsContextPath = ('/'+ strings[3]);

		frontSidePrefixBase = jtsContextPath+ '/'+"process-authoring"+'/';

		frontSideBaseUrl = publicServerRoot+frontSidePrefixBase;
		jtsPublicUriRoot = publicServerRoot+jtsContextPath;
		localFrontSideRoot = LocalOAuthEnabledHttpClient.getUrlRoot(scheme, server, port);
		
		// The trailing '/' is added before mapping to JPI form. storageServerRoot is then read
		// from the mapped form, so it can differ from publicServerRoot.
		storageServiceRoot = pasRoot+'/';
		storageServiceRoot = mappingService.urlToJpi(storageServiceRoot);
		strings = storageServiceRoot.split("/");
		this.storageServerRoot = strings[0]+"//"+strings[2];
		
		String repoURL = context.getTeamRepositoryURL();
		publicBaseURL =repoURL+'/';
		teamRepoURLForStorage = mappingService.urlToJpi(repoURL);

		// path of the storage service root, used as the base of the storage prefixes
		storagePrefixBase = new URI(storageServiceRoot).getPath();

		// Each call maps storagePrefixBase+area+"/" to frontSidePrefixBase+name+"/". For example
		// "/jts/pas/com.ibm.team.process.practices/" maps to "/jts/process-authoring/practices/".
		// storagePrefixBase already ends in '/' because storageServiceRoot does.
		addToMaps("com.ibm.team.process.practice.elements","elements");
		addToMaps("com.ibm.team.process.practice.libraries", "libraries");
		addToMaps("com.ibm.team.process.practices", "practices");
		addToMaps("com.ibm.team.process.descriptions", "descriptions");
		addToMaps("com.ibm.team.process.attachments", "attachments");
		addToMaps("com.ibm.team.process.associations", "associations");
		addToMaps("com.ibm.team.process.contents", "contents");

		practiceLibraryFrontSideUrlPrefix = frontSideBaseUrl + "libraries/";
		practiceFrontSideUrlPrefix = frontSideBaseUrl +  "practices/";
		practiceElementFrontSideUrlPrefix = frontSideBaseUrl +  "elements/";
		processDescriptionFrontSideUrlPrefix = frontSideBaseUrl + "descriptions/";
		
		// The local prefixes use the path of the team repository URL, not the JTS context path
		// taken from the storage service.
		String localFrontSideBaseUrl =  localFrontSideRoot +(new URL(repoURL)).getPath() +'/'+"process-authoring"+'/';
		
		practiceLibraryLocalFrontSideUrlPrefix = localFrontSideBaseUrl + "libraries/";
		practiceLocalFrontSideUrlPrefix = localFrontSideBaseUrl +  "practices/";
		practiceElementLocalFrontSideUrlPrefix = localFrontSideBaseUrl +  "elements/";
		processDescriptionLocalFrontSideUrlPrefix = localFrontSideBaseUrl + "descriptions/";

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.IURIConverter#getMappingService()
	 */
	@Override
	public IJPIMappingService getMappingService() {
		return this.mappingService;
	}
	
	private void addToMaps(String storageAreaName, String frontSideName){
		/* 1. Create the complete file resource prefix base to be matched in the back side URI */
		String storageFileAreaName = storagePrefixBase+storageAreaName+'/';
		/* 2. Create the complete file resource prefix base to be matched in the front side URI */
		String frontSideFileArea = frontSidePrefixBase+frontSideName+'/';
		
		storageToFrontSidePrefixMap.put(storageFileAreaName,frontSideFileArea );
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.IURIConverter#toStorageURI(java.lang.String)
	 */
	@Override
	public String toStorageURI(String frontSideURI){

		/* Check if the passed URI starts with the localFrontSideRoot or the publicServerRoot */

		String expectedFrontRootReferencePrefix = localFrontSideRoot + '/';
		String expectedPublicFrontRootReferencePrefix = publicServerRoot + '/';
		String frontRoot = null;
		// The local root is tried before the public root. A URI under neither root, or under no
		// mapped area, goes to the mapping service instead.
		if (frontSideURI.startsWith(expectedFrontRootReferencePrefix)){
			frontRoot = expectedFrontRootReferencePrefix;
		}
		else if (frontSideURI.startsWith(expectedPublicFrontRootReferencePrefix)){
			frontRoot = expectedPublicFrontRootReferencePrefix;
		}
		if (frontRoot != null){
			// Cutting at length-1 keeps the leading '/', so the remainder can match the map
			// values, which start with '/'.
			String concreteFrontSideLocalRef = frontSideURI.substring(frontRoot.length()-1);
			/* make sure it is not just a zero length string */
			if (concreteFrontSideLocalRef.length() > 0){
				// HashMap iteration order is unspecified and the first match wins. This works only
				// because every value ends in '/' and none is a prefix of another. New entries
				// added in the constructor must keep that true.
				for (Map.Entry<String,String> storageFrontSideMap: storageToFrontSidePrefixMap.entrySet()) {
					if (concreteFrontSideLocalRef.startsWith(storageFrontSideMap.getValue())){
						// For example ".../jts/process-authoring/practices/p1" becomes
						// storageServerRoot+"/jts/pas/com.ibm.team.process.practices/p1".
						return storageServerRoot + storageFrontSideMap.getKey() + concreteFrontSideLocalRef.substring(storageFrontSideMap.getValue().length());
					}
				}
			}
		}
		/* Don't know this file reference!  Convert via map anyway */
		return toJpi(frontSideURI);
	}
	/**
	 * This never throws. If mapping fails, the error is logged and the input is returned
	 * unchanged. toUrl below behaves the same way.
	 */
	private String toJpi(String frontSideURI) {
		try {
			return mappingService.urlToJpi(frontSideURI);
		} catch (TeamRepositoryException e) {
			logger.error(NLS.bind(Messages.getClientString("URIConverter.0"), frontSideURI), e); //$NON-NLS-1$
			return frontSideURI;
		}
	}
	private String toUrl(String storageURI) {
		try {
			return mappingService.jpiToUrl(storageURI);
		} catch (TeamRepositoryException e) {
			logger.error(NLS.bind(Messages.getClientString("URIConverter.1"), storageURI), e); //$NON-NLS-1$
			return storageURI;
		}
	}

	/**
	 * This only swaps the local root for the storage server root and keeps the path as is.
	 * Public-root URIs and any other input are returned unchanged without mapping.
	 */
	public String toStorageURIWithoutPathFix(String frontSideURI) {
		String expectedFrontRootReferencePrefix = localFrontSideRoot + '/';
       if (frontSideURI.startsWith(expectedFrontRootReferencePrefix)){
    	   return storageServerRoot + frontSideURI.substring(expectedFrontRootReferencePrefix.length()-1);
       }
       else {
    	   return frontSideURI;
       }
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.IURIConverter#toFrontSideURI(java.lang.String)
	 */
	@Override
	public String toFrontSideURI(String storageURIOrig){

		String storageURI = storageURIOrig;
		boolean isHandled = false;
		// A URI not already under the storage service root is accepted if its JPI form is. A
		// mapping failure is only logged, and the fallback below still runs.
		if (storageURI.startsWith(storageServiceRoot)){
			isHandled = true;
		} else {
			try {
				String newId = getMappingService().urlToJpi(storageURI);
				if (newId.startsWith(storageServiceRoot)){
					storageURI = newId;
					isHandled = true;
				}
			} catch (TeamRepositoryException e) {
				logger.error(NLS.bind("Error mapping to JPI for {0}", storageURI), e); //$NON-NLS-1$
			}
		}
		if (isHandled) {
			URI parsedStorgageURI;
			try {
				// On a parse error the original string is returned unmapped, not passed to the
				// mapping service.
				parsedStorgageURI = new URI(storageURI);
			} catch (URISyntaxException e) {
				//Non URI: not expected but don't crash
				return storageURIOrig;
			}
			String uriPath = parsedStorgageURI.getPath();
			if (uriPath != null){
				// Same rule for keys: each ends in '/' and no key is a prefix of another, so at
				// most one entry can match.
				for (Map.Entry<String,String> storageFrontSideMap: storageToFrontSidePrefixMap.entrySet()) {
					if (uriPath.startsWith(storageFrontSideMap.getKey())){
						// Only the parsed path is used, so any query or fragment is dropped and
						// percent escapes come back decoded. The result always uses the public
						// root, never the local one.
						return  publicServerRoot + storageFrontSideMap.getValue() + uriPath.substring(storageFrontSideMap.getKey().length());
					}
				}
			}
		}
		/* Don't know this file reference, so map it anyway*/
		return toUrl(storageURIOrig);
	}

	/**
	 * This is the reverse of toStorageURIWithoutPathFix. Only URIs under the storage server root
	 * are rewritten, onto the local root.
	 */
	public String toFrontSideURIWithoutPathFix(String storageURI) {
		String expectedStorageRootReferencePrefix = storageServerRoot + '/';
		if (storageURI.startsWith(expectedStorageRootReferencePrefix)) {
			return localFrontSideRoot + storageURI.substring(expectedStorageRootReferencePrefix.length()-1);
		} else {
			return storageURI;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.IURIConverter#getFrontSideBasePath()
	 */
	@Override
	public String getFrontSideBasePath() {
		return frontSidePrefixBase;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.IURIConverter#getFrontSideBaseURL()
	 */
	@Override
	public String getFrontSideBaseURL() {
		return frontSideBaseUrl;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.IURIConverter#getStorageBaseURL()
	 */
	@Override
	public String getStorageBaseURL() {
		return storageServiceRoot;
	}

	public String getTeamRepositoryURLForStorage() {
		return teamRepoURLForStorage;
	}

	public String getPublicBaseURL() {
		return publicBaseURL;
	}

	public String getJtsPublicUriRoot(){
		return jtsPublicUriRoot;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.utils.IURIConverter#getResourceTypeFromFrontSideURL(java.lang.String)
	 */
	@Override
	public int getResourceTypeFromFrontSideURL(String url) {
		// This returns 0 for libraries, 1 for practices, 2 for elements, 3 for descriptions and -1
		// otherwise. Both public and local prefixes are accepted.
		if ((url.startsWith(practiceLibraryFrontSideUrlPrefix))||(url.startsWith(practiceLibraryLocalFrontSideUrlPrefix))){
			return 0;
		} else if ((url.startsWith(practiceFrontSideUrlPrefix))||(url.startsWith(practiceLocalFrontSideUrlPrefix))){
			return 1;
		} else if ((url.startsWith(practiceElementFrontSideUrlPrefix))||(url.startsWith(practiceElementLocalFrontSideUrlPrefix))){
			return 2;
		} else if ((url.startsWith(processDescriptionFrontSideUrlPrefix))||(url.startsWith(processDescriptionLocalFrontSideUrlPrefix))){
			return 3;
		} else {
			return -1;
		}
	}
	@Override
	public int getResourceTypeFromStorageURL(String url) {
		String storageBaseUrl = getStorageBaseURL();
		// The URL is compared against the JPI-form storage root. Contents is 6 and associations is
		// 7. Every prefix ends in '/', so the order of the checks cannot change the result.
		if (url.startsWith(storageBaseUrl+"com.ibm.team.process.practice.libraries"+'/')){
			return 0;
		} else if (url.startsWith(storageBaseUrl+"com.ibm.team.process.practices"+'/')){
			return 1;
		} else if (url.startsWith(storageBaseUrl+"com.ibm.team.process.practice.elements"+'/')){
			return 2;
		} else if (url.startsWith(storageBaseUrl+"com.ibm.team.process.descriptions"+'/')){
			return 3;
		} else if (url.startsWith(storageBaseUrl+"com.ibm.team.process.textcontents"+'/')){
			return 4;
		} else if (url.startsWith(storageBaseUrl+"com.ibm.team.process.attachments"+'/')){
			return 5;
		} else if (url.startsWith(storageBaseUrl+"com.ibm.team.process.associations"+'/')){
			return 7;
		} else if (url.startsWith(storageBaseUrl+"com.ibm.team.process.contents"+'/')){
			return 6;
		} else {
			return -1;
		}
	}
}
