/*
 * Answers a GET by collecting, for each application found through discovery, the URLs that
 * renaming a server would touch, and returning them as an XML document. The handler first checks
 * the server role and configuration. It then fills a shared list of per-application records from
 * the application discovery entries; the entry matching this server's public root also gets
 * friend, alternate-port and configured URLs. A second pass asks each discovered rename URL
 * provider, over an OAuth-signed HTTP request, for an RDF model, and adds its affected and
 * additional URLs to the record whose public URL matches. The list is then built into a DOM and
 * serialized to the response, while POST, PUT and DELETE are rejected.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHttpRequestInterceptor;
import com.ibm.team.jfs.app.oauth.OAuthParams;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.jfs.app.util.renameurlprovider.URLPrefixProviderUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;
import com.ibm.team.repository.service.mapping.AbstractRenameURLProviderService;
import com.ibm.team.repository.service.mapping.IServerRenameApplicationInformationService;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.eclipse.emf.ecore.xml.type.internal.DataValue;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no instance fields: each GET builds its own list and document, and services are looked up
 * through getService on each use.
 */
public class ServerRenameApplicationInformationService extends TeamRawService implements IServerRenameApplicationInformationService{

	/**
	 * Message keys passed to Messages.getServerString; the resolved text, not the key, is what
	 * reaches the log and the error response, some of it after NLS.bind inserts a URL.
	 */
	private static final String ERROR_DISCOVERY_SERVICE_NULL = "ServerRenameApplicationInformationService.DiscoveryServiceNull"; //$NON-NLS-1$
	private static final String ERROR_PUBLIC_URI_NULL = "ServerRenameApplicationInformationService.PublicURINull"; //$NON-NLS-1$
	private static final String ERROR_IS_NOT_JTS = "ServerRenameApplicationInformationService.isNotJTS"; //$NON-NLS-1$
	private static final String ERROR_APPLICATION_DOES_NOT_PROVIDE_RENAME_URLS = "ServerRenameApplicationInformationService.AppDoesNotProvideRenameUrls"; //$NON-NLS-1$
	private static final String ERROR_AUTHENTICATION_REDIRECTION = "ServerRenameApplicationInformationService.AuthenticationRedirection"; //$NON-NLS-1$
	private static final String ERROR_CONTACTING_RENAME_URL = "ServerRenameApplicationInformationService.ErrorResponseFromRenameUrlProvider"; //$NON-NLS-1$
	private static final String FRIEND_ENTRY_DESCRIPTION = "ServerRenameCommon.FriendEntry"; //$NON-NLS-1$
	
	/**
	 * Element and attribute names used by prepareResponse; a client reading the XML depends on
	 * these exact strings.
	 */
	public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml";
	public static final String SERVER_RENAME_INFORMATION_ROOT_ELEMENT = "serverRenameInformation";
	public static final String APPLICATION_URL_ELEMENT = "applicationInformation";
	public static final String AFFECTED_URL_ELEMENT = "affectedURL";
	public static final String ADDITIONAL_URL_ELEMENT = "additionalURL";
	public static final String TITLE_ATTRIBUTE = "title";
	public static final String DESCRIPTION_ATTRIBUTE = "description";
	public static final String PUBLIC_URL_ATTRIBUTE = "publicUrl";
	/**
	 * SLASH is used for trailing-slash trimming and for detecting a path-only help value, COMMA
	 * for the two whitelist properties, and SEMI_COLON for the alias property.
	 */
	private static final String SLASH = "/";
	private static final String COMMA = ",";
	private static final String SEMI_COLON = ";";
	
	
	@Override
	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Only the team server role can answer; any other mode gets a 500 with a localized message
		// and no XML body.
		if (!getServerModeService().isThisJazzTeamServer()){
			this.setErrorResponse(response, Messages.getServerString(ERROR_IS_NOT_JTS));
			return;
		}
		// Both values are needed to build the discovery helper, so either being null ends the
		// request with a 500 before any discovery is done.
		String discoveryServiceUrl = getServerDescriptionService().getJazzTeamServerDiscoveryService();
		String publicURI = getServerDescriptionService().getPublicUriRoot();
		if (discoveryServiceUrl == null) {
			this.setErrorResponse(response, Messages.getServerString(ERROR_DISCOVERY_SERVICE_NULL));
			return;
		}
        
        if (publicURI == null) {
			this.setErrorResponse(response, Messages.getServerString(ERROR_PUBLIC_URI_NULL));
			return;
        }
        
        IDiscoveryHelper discoveryHelper = Discovery.getLocalHelper(discoveryServiceUrl, publicURI);
		// The list is shared by both update steps, and their order matters: the rename-provider
		// step only adds URLs to records the application step already created, so swapping the
		// calls would leave every provider unmatched.
		List<ApplicationUrlInformation> allApplicationInformation = new ArrayList<ApplicationUrlInformation>();
        try {
        	//get application specific information
        	updateAllApplicationInformationFromApplicationService(allApplicationInformation, discoveryHelper);
			//get application specific url information from rename url provider service
			updateAllApplicationInformationFromRenameUrlService(allApplicationInformation, discoveryHelper);
			
			Document responseDocument = prepareResponse(allApplicationInformation);
			writeResponse(response, responseDocument); 
        } catch (TeamRepositoryException e) {
			setErrorResponse(response, e);
			return;
        } catch (ParserConfigurationException e) {
			setErrorResponse(response, e);
			return;
		}
	
		return;
	}

	/**
	 * Builds one root element with one applicationInformation child per list record, in list
	 * order, each with title and publicUrl attributes. Inside each, the affectedURL children come
	 * before the additionalURL children, each holding the URL as text and its description as an
	 * attribute. An empty list yields only the empty root.
	 */
	private Document prepareResponse(
			List<ApplicationUrlInformation> allApplicationInformation) throws IOException, ParserConfigurationException {
		// create root element to hold the application specific urls
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        Document applicationURLDocument = documentBuilder.newDocument();
		Element rootElement = applicationURLDocument.createElement(SERVER_RENAME_INFORMATION_ROOT_ELEMENT);
		applicationURLDocument.appendChild(rootElement);
		
		//add application specific url information to the document for response
		for (ApplicationUrlInformation appInfo : allApplicationInformation){
			String title = appInfo.getAppTitle();
			String url = appInfo.getPublicUrl();

			Element appURLElement = applicationURLDocument.createElement(APPLICATION_URL_ELEMENT);
			appURLElement.setAttribute(TITLE_ATTRIBUTE, title);
			appURLElement.setAttribute(PUBLIC_URL_ATTRIBUTE, url);

			// Each URLInfo becomes its own element, so a URL added twice appears twice.
			for (URLInfo affectedUrlInfo : appInfo.getAffectedUrls()){
				Element affectedUrlElement = applicationURLDocument.createElement(AFFECTED_URL_ELEMENT);
				affectedUrlElement.appendChild(applicationURLDocument.createTextNode(affectedUrlInfo.getUrl()));
				Attr descriptionAttr = applicationURLDocument.createAttribute(DESCRIPTION_ATTRIBUTE);
				descriptionAttr.setValue(affectedUrlInfo.getDescription());
				affectedUrlElement.setAttributeNode(descriptionAttr);
				appURLElement.appendChild(affectedUrlElement);
			}
			for (URLInfo additionalUrlInfo : appInfo.getAdditionalUrls()){
				Element additionalUrlElement = applicationURLDocument.createElement(ADDITIONAL_URL_ELEMENT);
				additionalUrlElement.appendChild(applicationURLDocument.createTextNode(additionalUrlInfo.getUrl()));
				Attr descriptionAttr = applicationURLDocument.createAttribute(DESCRIPTION_ATTRIBUTE);
				descriptionAttr.setValue(additionalUrlInfo.getDescription());
				additionalUrlElement.setAttributeNode(descriptionAttr);
				appURLElement.appendChild(additionalUrlElement);
			}
			rootElement.appendChild(appURLElement);
		}
		
		return applicationURLDocument;
	}

	/**
	 * Content type and character encoding are set before getOutputStream so that they apply to
	 * what the transformer writes.
	 */
	private void writeResponse(HttpServletResponse response, Document responseContent) throws IOException {
		response.setContentType(CONTENT_TYPE_APPLICATION_XML);
        response.setCharacterEncoding("UTF-8");
		ServletOutputStream output = response.getOutputStream();
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
		try {
			// A transformer made without a stylesheet copies the DOM unchanged into the stream.
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(responseContent);
			StreamResult result = new StreamResult(output);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			setErrorResponse(response, e);
			return;
		} catch (TransformerException e) {
			setErrorResponse(response, e);
			return;
		} finally {
			// The stream is closed in every case, including after a transform error.
			output.close();
		}
       
		response.setStatus(HttpServletResponse.SC_OK);
	}

	private void updateAllApplicationInformationFromApplicationService(
			List<ApplicationUrlInformation> allApplicationInformation,
			IDiscoveryHelper discoveryHelper) throws IOException,
			TeamRepositoryException {
		// Discovery is queried for services of the application type; an empty result leaves the
		// list empty, and the rename step then finds no record to match.
		IServiceResource[] applicationServiceResource = discoveryHelper.getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null);
		String publicURI = getServerDescriptionService().getPublicUriRoot(); 
		for (IServiceResource serviceResource : applicationServiceResource) {
			// Title comes from the publisher property and public URL from the context root
			// property, both read as literals.
			String appTitle = serviceResource.getProperty("http://purl.org/dc/terms/publisher").getLiteral();
			String appPublicUrl = serviceResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot").getLiteral();
			ApplicationUrlInformation appInfo = new ApplicationUrlInformation(appPublicUrl, appTitle);
			// Exact string comparison with this server's public root, without the trailing-slash
			// trimming that getMatchingAppInfo applies; only a matching record gets friend and
			// configuration URLs.
			if (appPublicUrl.equals(publicURI)){
				FriendsConfig fc = getFriendsService().getFriendsConfig();
				// Each friend contributes its root services location as an affected URL. When the
				// alternate-port form of that location differs, it is added too, with a
				// description naming the original location.
				for (IFriend friend : fc.getFriends(false)) {	
					String friendURL = friend.getRootServicesLocation().toString();
					appInfo.addAffectedUrl(new URLInfo(friendURL, Messages.getServerString(FRIEND_ENTRY_DESCRIPTION)));
					addAlternateUrl(appInfo, friendURL, NLS.bind(Messages.getServerString("AbstractRenameURLProviderService.AlternateURLDescription"), friendURL)); //$NON-NLS-1$
				}
				addURLConfigProperties(appInfo);
			}
			// When the alternate-port form of the application URL differs, a second record with
			// that URL, the same title and no URLs is added just before the main record.
			// getMatchingAppInfo can then match a provider that reports either form.
			String altAppUrl = URLPrefixProviderUtil.generateAlternatePortURL(appPublicUrl);
			if (!altAppUrl.equals(appPublicUrl)){
				ApplicationUrlInformation altAppInfo = new ApplicationUrlInformation(altAppUrl, appTitle);
				allApplicationInformation.add(altAppInfo);
			}
			allApplicationInformation.add(appInfo);
		}
	}
	
	/**
	 * Adds this server's configured URLs as additional URLs, reading each property through the
	 * configuration service; a null report server, license server, help or alias property adds
	 * nothing for that item.
	 */
	private void addURLConfigProperties(ApplicationUrlInformation appInfo)
			throws TeamRepositoryException, IOException {
		IConfigurationPropertiesService conService = getService(IConfigurationPropertiesService.class);
		String RRDIServerUrl = conService.getString("com.ibm.team.reports.service.cognos.cognos.hostAndPort"); //$NON-NLS-1$
		if (RRDIServerUrl != null){

			appInfo.addAdditionalUrl(new URLInfo(RRDIServerUrl, Messages.getServerString("AbstractRenameURLProviderService.RRDIServerDescription"))); //$NON-NLS-1$
		}
		String floatingLicenseServer = conService.getString("com.ibm.team.repository.licenseService.floatingLicenseServerURI"); //$NON-NLS-1$

		if (floatingLicenseServer != null){
			appInfo.addAdditionalUrl(new URLInfo(floatingLicenseServer, Messages.getServerString("AbstractRenameURLProviderService.FloatingLicenseServer"))); //$NON-NLS-1$
		}

		String clmhelp = conService.getString("com.ibm.team.repository.web.helpuri"); //$NON-NLS-1$
		if (clmhelp != null){
			// A help value that is only a path, starting with a slash, takes the scheme, host and
			// port of this server's public root. For example, a path of /help/index.jsp under a
			// public root on port 9443 becomes a full URL on that host and port with that path.
			if (clmhelp.startsWith(SLASH)) {
				DataValue.URI publicURI = new DataValue.URI(getServerDescriptionService().getPublicUriRoot());
				DataValue.URI helpURI = new DataValue.URI();
				helpURI.setHost(publicURI.getHost());
				helpURI.setPort(publicURI.getPort());
				helpURI.setScheme(publicURI.getScheme());
				helpURI.setPath(clmhelp);

				clmhelp = helpURI.toString();
			}
			final String indexJsp = "/index.jsp"; //$NON-NLS-1$
			// A trailing /index.jsp is cut off, so a value ending in /help/index.jsp is reported
			// as ending in /help.
			if (clmhelp.endsWith(indexJsp)) {
				clmhelp = clmhelp.substring(0, clmhelp.lastIndexOf(indexJsp));
			}
			appInfo.addAdditionalUrl(new URLInfo(clmhelp, Messages.getServerString("AbstractRenameURLProviderService.CLMHelp"))); //$NON-NLS-1$
		}	

		String uriAliasProperty = conService.getString("com.ibm.team.repository.url.aliases"); //$NON-NLS-1$
		if (uriAliasProperty != null){
			// Each alias entry is a pair written as a=b, and both sides are added, each described
			// with the other: the entry x=y yields x described with y and y described with x.
			String[] aliasList = AbstractRenameURLProviderService.getStringArrayFromDelimitedString(uriAliasProperty, SEMI_COLON);
			for (String entry : aliasList){
				String[] aliasPair = entry.split("="); //$NON-NLS-1$
				appInfo.addAdditionalUrl(new URLInfo(aliasPair[0], NLS.bind(Messages.getServerString("AbstractRenameURLProviderService.URIAlias"), aliasPair[1])));
				appInfo.addAdditionalUrl(new URLInfo(aliasPair[1], NLS.bind(Messages.getServerString("AbstractRenameURLProviderService.URIAlias"), aliasPair[0])));
			}
		}

		// Each entry from the two comma-separated whitelist properties is added with the
		// description for its list, cross-domain entries first.
		String[] xDomainWhitelist = 
			AbstractRenameURLProviderService.getStringArrayFromDelimitedString(conService.getString("com.ibm.team.repository.service.xdomain.whitelist"), COMMA); //$NON-NLS-1$
		String[] whiteList = AbstractRenameURLProviderService.getStringArrayFromDelimitedString(conService.getString("com.ibm.team.repository.auth.whitelist"), COMMA); //$NON-NLS-1$
		for (int xDomainEntry = 0; xDomainEntry < xDomainWhitelist.length; xDomainEntry++){
			appInfo.addAdditionalUrl(new URLInfo(xDomainWhitelist[xDomainEntry], Messages.getServerString("AbstractRenameURLProviderService.XDomainWhitelist")));
		}
		for (int whiteListEntry = 0; whiteListEntry < whiteList.length; whiteListEntry++){
			appInfo.addAdditionalUrl(new URLInfo(whiteList[whiteListEntry], Messages.getServerString("AbstractRenameURLProviderService.WhitelistEntry")));
		}
	}

	private void updateAllApplicationInformationFromRenameUrlService(
			List<ApplicationUrlInformation> allApplicationInformation,
			IDiscoveryHelper discoveryHelper) throws IOException,
			TeamRepositoryException {
		// For each discovered rename URL provider, reads its service resource URI, fetches its RDF
		// model and merges what it reports into the matching record; a failed fetch throws and
		// ends the whole GET.
		IServiceResource[] resourceUrlProviderServices = discoveryHelper.getServices("http://galbenia.net/xmlns/foundation/1.0/RenameURLProvider", null);
		 
		for (IServiceResource serviceResource : resourceUrlProviderServices) {
			String renameProviderServiceUrl = serviceResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service").getResourceURI(); 
			Model responseModel = getRenameUrlProviderInformation(renameProviderServiceUrl);
			
			// The three properties share one namespace; creating them on the response model lets
			// them be used for lookups in that model.
			Property additionalUrlProperty = responseModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "additionalUrlPrefix"); //$NON-NLS-1$
			Property affectedUrlProperty = responseModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "affectedUrl"); //$NON-NLS-1$
			Property urlDescriptionProperty = responseModel.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "urlDescription"); //$NON-NLS-1$
			ResIterator resourcesWithAffectedUrls = responseModel.listResourcesWithProperty(affectedUrlProperty);
			ResIterator resourcesWithAdditionalUrls = responseModel.listResourcesWithProperty(additionalUrlProperty);
			
			// Resources carrying affected URLs are preferred, and resources carrying additional
			// URL prefixes are used only when none exist. If neither exists, this provider adds
			// nothing.
			ResIterator resourcesToUse;
			if (resourcesWithAffectedUrls.hasNext()) {
				resourcesToUse = resourcesWithAffectedUrls;
			} else if (resourcesWithAdditionalUrls.hasNext()){
				resourcesToUse = resourcesWithAdditionalUrls;
			} else {
				resourcesToUse = null;
			}
			
			
			if (resourcesToUse != null){
				// Only the first resource from the chosen iterator is read; its URI names the
				// application the reported URLs belong to.
				Resource appResource = resourcesToUse.nextResource();
				
				String applicationURL = appResource.getURI();
				//get corresponding app information
				ApplicationUrlInformation appInfoForThisResource = getMatchingAppInfo(applicationURL, allApplicationInformation);
				//move onto the next app if there is no matching app information
				if (appInfoForThisResource == null) {
					continue;
				}
			
				//get affected URL and description information for this app
				StmtIterator resourceAffectedUrls = appResource.listProperties(affectedUrlProperty);
				while (resourceAffectedUrls.hasNext()) {
					Statement affectedUrlStatement = resourceAffectedUrls.nextStatement();
					// The URL text is the object's string form, taken before the object is read as
					// a resource for its description properties.
					String objectUrl = affectedUrlStatement.getObject().toString();
					Resource affectedUrl = affectedUrlStatement.getObject().asResource();
											
					StmtIterator resourceAffectedUrlDescriptions = affectedUrl.listProperties(urlDescriptionProperty);
					while (resourceAffectedUrlDescriptions.hasNext()) {
						Statement descriptionStatement = resourceAffectedUrlDescriptions.nextStatement();
						String description = descriptionStatement.getLiteral().getString();
						appInfoForThisResource.addAffectedUrl(new URLInfo(objectUrl, description));
					}
				}
				
				//get additional URL and description information for this app
				StmtIterator resourceAdditionalUrls = appResource.listProperties(additionalUrlProperty);
				while (resourceAdditionalUrls.hasNext()) {
					Statement additionalUrlStatement = resourceAdditionalUrls.nextStatement();
					String objectUrl = additionalUrlStatement.getObject().toString();
					Resource additionalUrl = additionalUrlStatement.getObject().asResource();
											
					StmtIterator resourceAdditionalUrlDescriptions = additionalUrl.listProperties(urlDescriptionProperty);
					while (resourceAdditionalUrlDescriptions.hasNext()) {
						Statement descriptionStatement = resourceAdditionalUrlDescriptions.nextStatement();
						String description = descriptionStatement.getLiteral().getString();
						appInfoForThisResource.addAdditionalUrl(new URLInfo(objectUrl, description));
					}
				}
			}
		}
	}

	/**
	 * Returns the first record in list order whose public URL equals the given URL once a trailing
	 * slash is removed from both, or null when none does.
	 */
	private ApplicationUrlInformation getMatchingAppInfo(String url,
			List<ApplicationUrlInformation> allApplicationInformation) {
		String trimmedUrl = trimTrailingSlash(url);
		for (ApplicationUrlInformation appInfo : allApplicationInformation){
			String trimmedPublicUrl = trimTrailingSlash(appInfo.getPublicUrl());
			if (trimmedPublicUrl.equals(trimmedUrl)){
				return appInfo;
			}
		}
		
		return null;
	}

	/**
	 * Removes at most one trailing slash: "abc/" becomes "abc", and "abc//" becomes "abc/".
	 */
	private String trimTrailingSlash(String url) {
		if (url.endsWith(SLASH)){
			return url.substring(0,url.length()-1);
		}
		return url;
	}

	/**
	 * Sends one GET to the provider URL, signed with the OAuth consumer key and secret of the
	 * friend whose OAuth domain matches that URL. A 200 returns the parsed RDF model; every other
	 * status ends in a TeamRepositoryException with a localized message naming the URL.
	 */
	private Model getRenameUrlProviderInformation(String renameURLProviderServiceURL)throws TeamRepositoryException, IOException {
		
		// get information about renaming this application from the application
		HttpResponse renameUrlServiceResponse = null;
		try {
			// A URL that cannot be turned into a host surfaces as URISyntaxException, which is
			// wrapped below.
			HttpHost requestHost = HostUtil.uriToHost(renameURLProviderServiceURL);
			HttpGet get = new HttpGet(renameURLProviderServiceURL);
	        
	        IFriend registeredFriend = getFriendsService().getFriendsConfig().getFriendMatchForOauthDomain(renameURLProviderServiceURL);
	        OAuthConsumerProperties consumerProps = new OAuthConsumerProperties(registeredFriend.getOauthConsumerKey(), registeredFriend.getOauthConsumerSecret());
	        DefaultHttpClient httpClient = getTrustingClient();        
	        // Enables OAuth header handling on the client parameters; the interceptor added next
	        // works on each request this client executes.
	        OAuthParams.setOAuthHeaderHandlingEnabled(httpClient.getParams(), true);        
	        httpClient.addRequestInterceptor(new OAuthHttpRequestInterceptor());
	        // The per-request context carries the access token and consumer properties for the
	        // OAuth handling of this single call.
	        HttpContext localContext = new BasicHttpContext();
	        OAuthContextUtil.setOAuthAccessToken(localContext, new OAuthAccessToken("",""));
	        OAuthContextUtil.setOAuthConsumerProperties(localContext, consumerProps);
	        renameUrlServiceResponse = httpClient.execute(requestHost, get, localContext);
			int status = renameUrlServiceResponse.getStatusLine().getStatusCode();
			switch (status) {
			case HttpServletResponse.SC_OK:
				return RDFEntity.getModel(renameUrlServiceResponse);
			// 501 and 404 both mean the application offers no rename URLs, and 302 is reported as
			// an authentication redirect. Any other status passes the response itself to the
			// exception.
			case HttpServletResponse.SC_NOT_IMPLEMENTED:
			case HttpServletResponse.SC_NOT_FOUND:
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString(ERROR_APPLICATION_DOES_NOT_PROVIDE_RENAME_URLS), renameURLProviderServiceURL));
			case HttpServletResponse.SC_MOVED_TEMPORARILY:
	        	throw new TeamRepositoryException(NLS.bind(Messages.getServerString(ERROR_AUTHENTICATION_REDIRECTION), renameURLProviderServiceURL));
			default:
				throw new TeamRepositoryException(renameUrlServiceResponse, NLS.bind(Messages.getServerString(ERROR_CONTACTING_RENAME_URL), renameURLProviderServiceURL));
			}
        } catch (URISyntaxException e) {
        	throw new TeamRepositoryException(e);
        } finally {
			// The response is released in every case; on a 200 the model has already been read,
			// because the return value is computed before the finally block runs.
			HttpResponseUtil.finalize(renameUrlServiceResponse);
		}
	}

	/**
	 * Adds the alternate-port form as an affected URL only when it differs from the given URL;
	 * otherwise nothing is added.
	 */
	private void addAlternateUrl(ApplicationUrlInformation appInfo, String url, String description) {
		String altUrl = URLPrefixProviderUtil.generateAlternatePortURL(url);
		if (!altUrl.equals(url)) {
			appInfo.addAffectedUrl(new URLInfo(altUrl,description));
		}
	}
	
	private HttpParams getDefaultHttpParams() {
		return HttpClientUtil.createDefaultHttpParams();
	}
	
	/**
	 * Builds a plain client from the default parameters of HttpClientUtil, and a new client is
	 * made for each provider request.
	 */
	private DefaultHttpClient getTrustingClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient(getDefaultHttpParams());
		
		return httpClient;
	}
	
	/**
	 * Both overloads log and then send a 500 with the message; this one also logs the exception
	 * with its stack trace.
	 */
	private void setErrorResponse(HttpServletResponse response, Exception e) throws IOException {
		getLog().error(e.getMessage(), e);
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
	}
	private void setErrorResponse(HttpServletResponse response,
			String errorMessage) throws IOException {
		getLog().error(errorMessage);
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMessage);
	}
	private IServerDescriptionService getServerDescriptionService() {
		return getService(IServerDescriptionService.class);
	}
	private IServerModeService getServerModeService() {
		return getService(IServerModeService.class);
	}
	
	private IInternalFriendsService getFriendsService() {
		return getService(IInternalFriendsService.class);
	}
	
	/**
	 * Mutable record for one application: its public URL and title are fixed at construction, and
	 * the two URL lists start empty, so the loops in prepareResponse never see null. The getters
	 * return the live lists, not copies.
	 */
	private class ApplicationUrlInformation {
		private String publicUrl;
		private String appTitle;
		private List<URLInfo> affectedUrls;
		private List<URLInfo> additionalUrls;
		
		public ApplicationUrlInformation(String appPublicUrl, String applicationTitle){
			this.publicUrl = appPublicUrl;
			this.appTitle = applicationTitle;
			this.affectedUrls = new ArrayList<URLInfo>();
			this.additionalUrls = new ArrayList<URLInfo>();
		}
		
		public String getPublicUrl(){
			return publicUrl;
		}
		public String getAppTitle(){
			return appTitle;
		}
		public List<URLInfo> getAffectedUrls(){
			return affectedUrls;
		}
		public List<URLInfo> getAdditionalUrls(){
			return additionalUrls;
		}
		public void addAffectedUrl(URLInfo affectedUrl){
			affectedUrls.add(affectedUrl);
		}
		public void addAdditionalUrl(URLInfo additionalUrl){
			additionalUrls.add(additionalUrl);
		}
	}

	/**
	 * The exception is thrown and caught at once so that the inherited serializeError builds the
	 * response for a method-not-allowed error; PUT and DELETE below do the same.
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			throw new HttpMethodNotAllowedException();
		} catch (Exception e) {
			serializeError(request, response, e);
			return;
		}
	}

	@Override
	public void perform_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			throw new HttpMethodNotAllowedException();
		} catch (Exception e) {
			serializeError(request, response, e);
			return;
		}
	}

	@Override
	public void perform_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			throw new HttpMethodNotAllowedException();
		} catch (Exception e) {
			serializeError(request, response, e);
			return;
		}
	}
}
