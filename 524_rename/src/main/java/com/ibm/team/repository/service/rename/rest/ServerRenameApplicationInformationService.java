/*
 * Answers an admin-only GET with an XML report of the URLs each registered application would need
 * remapped when the server is renamed, and refuses POST, PUT and DELETE. perform_GET checks
 * permission and server mode, builds a discovery helper, then fills one shared list of
 * ApplicationUrlInformation in two passes. The first pass reads application entries from
 * discovery, and the entry whose context root equals this server's public URI also gets friends,
 * extension-handler contributions and potential mappings. The second pass fetches RDF from each
 * rename URL provider and merges it into list entries with a matching URL. prepareResponse turns
 * the list into a DOM and writeResponse streams it, so the second pass only keeps data for
 * applications the first pass already listed.
 */
package com.ibm.team.repository.service.rename.rest;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.util.renameurlprovider.URLCategory;
import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.jfs.app.util.renameurlprovider.URLPrefixProviderUtil;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.compatibility.util.http.CrossServerHttpClient;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IUrlAliasMappingService;
import com.ibm.team.repository.service.mapping.IPotentialURLMappingService;
import com.ibm.team.repository.service.mapping.IRenameComponentURLHandler;
import com.ibm.team.repository.service.mapping.RenameComponentURLExtensionRegistryReader;
import com.ibm.team.repository.service.rename.rest.nls.Messages;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The class has no instance fields, only constants; every request builds its own list and
 * document, and services are looked up through getService on each call.
 */
public class ServerRenameApplicationInformationService extends TeamRawService implements IServerRenameApplicationInformationService {

	/**
	 * These are message keys, not display text; each is resolved through Messages.getServerString,
	 * and the alternate-URL key takes the original URL as an argument.
	 */
	public static final String FRIEND_ENTRY_DESCRIPTION = "ServerRenameCommon.FriendEntry";  //$NON-NLS-1$
	public static final String DESCRIPTION_POTENTIAL_URL_MAPPING = "ServerRenameApplicationInformationService.PotentialUrlMapping";  //$NON-NLS-1$
	public static final String DESCRIPTION_ALTERNATE_URL = "ServerRenameApplicationInformationService.AlternateURLDescription";  //$NON-NLS-1$
	
	/**
	 * Keys for the messages sent with a 500 response, and for the exception text thrown when a
	 * rename URL provider answers with a status other than 200.
	 */
	private static final String ERROR_DISCOVERY_SERVICE_NULL = "ServerRenameApplicationInformationService.DiscoveryServiceNull";  //$NON-NLS-1$
	private static final String ERROR_PUBLIC_URI_NULL = "ServerRenameApplicationInformationService.PublicURINull";  //$NON-NLS-1$
	private static final String ERROR_IS_NOT_JTS = "ServerRenameApplicationInformationService.isNotJTS";  //$NON-NLS-1$
	private static final String ERROR_APPLICATION_DOES_NOT_PROVIDE_RENAME_URLS = "ServerRenameApplicationInformationService.AppDoesNotProvideRenameUrls";  //$NON-NLS-1$
	private static final String ERROR_AUTHENTICATION_REDIRECTION = "ServerRenameApplicationInformationService.AuthenticationRedirection";  //$NON-NLS-1$
	private static final String ERROR_CONTACTING_RENAME_URL = "ServerRenameApplicationInformationService.ErrorResponseFromRenameUrlProvider";  //$NON-NLS-1$
	
	public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml";  //$NON-NLS-1$
	
	/**
	 * Element and attribute names of the XML reply: one applicationInformation element per list
	 * entry under the root, with affectedURL, additionalURL and potentialURL children whose text
	 * is the URL.
	 */
	public static final String SERVER_RENAME_INFORMATION_ROOT_ELEMENT = "serverRenameInformation";  //$NON-NLS-1$
	public static final String APPLICATION_URL_ELEMENT = "applicationInformation";  //$NON-NLS-1$
	public static final String AFFECTED_URL_ELEMENT = "affectedURL";  //$NON-NLS-1$
	public static final String ADDITIONAL_URL_ELEMENT = "additionalURL";  //$NON-NLS-1$
	public static final String POTENTIAL_URL_ELEMENT = "potentialURL";  //$NON-NLS-1$
	public static final String TITLE_ATTRIBUTE = "title";  //$NON-NLS-1$
	public static final String DESCRIPTION_ATTRIBUTE = "description";  //$NON-NLS-1$
	public static final String COUNT_ATTRIBUTE = "count";  //$NON-NLS-1$
	public static final String MAX_LENGTH_ATTRIBUTE = "maxLength";  //$NON-NLS-1$
	public static final String PUBLIC_URL_ATTRIBUTE = "publicUrl";  //$NON-NLS-1$
	private static final String SLASH = "/";  //$NON-NLS-1$

	
	
	/**
	 * Returns the server rename information of all registered applications as XML.
	 * 
	 */
	@Override
	public void perform_GET(String uri, HttpServletRequest req,	HttpServletResponse resp) throws IOException {
		

		// Ensure that the current user is a jazz admin
		try {
			// Checked first, so a user without the admin permission gets a 403 before any
			// discovery lookup or remote call is made.
			assertJazzAdminPermission();
		}
		catch (PermissionDeniedException ex) {
			ServerHttpUtil.sendError(resp, HttpServletResponse.SC_FORBIDDEN, ex.getLocalizedMessage());
			return;
		}
		
		// only runs on the JTS.
		if (getServerModeService().isThisApplication()) {
			// When the server mode service reports that this server runs as an application, the
			// report is refused with a 500 carrying the localized message for that case.
			setErrorResponse(resp, Messages.getServerString(ERROR_IS_NOT_JTS));
			return;
		}

		// Both values are needed to build the discovery helper below; a null for either ends the
		// request with a 500 before any lookup.
		String discoveryServiceUrl = getServerDescriptionService().getJazzTeamServerDiscoveryService();
		String publicURI = getServerDescriptionService().getPublicUriRoot();

		if (discoveryServiceUrl == null) {
			// Log error about missing discovery service
			setErrorResponse(resp, Messages.getServerString(ERROR_DISCOVERY_SERVICE_NULL));
			return;
		}
		if (publicURI == null) {
			// Log error about missing public URL
			setErrorResponse(resp, Messages.getServerString(ERROR_PUBLIC_URI_NULL));
			return;
		}
		// Local helper built from the discovery URL and this server's public URI; both update
		// passes query it by service type.
		IDiscoveryHelper discoveryHelper = Discovery.getLocalHelper(discoveryServiceUrl, publicURI);
		
		
		//
		// We need to track the information individually associated to
		// each application, so we allocate a data structure for that
		// to be updated and reused between the JAZZ application
		// and the other registered applications.
		List<ApplicationUrlInformation> allApplicationInformation = new ArrayList<ApplicationUrlInformation>();
		
		// Order matters: the application pass creates the entries that the provider pass looks up
		// by URL. Any TeamRepositoryException, including a non-200 reply from a single provider,
		// abandons the whole report and sends a 500.
		try {
			// Look for explicitly registered application information
			// in the discovery service
			updateAllApplicationInformationFromApplicationService(allApplicationInformation, discoveryHelper);
			
			// Look for rename url information from explicitly registered
			// services in the discovery service
			updateAllApplicationInformationFromRenameUrlService(allApplicationInformation, discoveryHelper);
			
			// The document is built only after both passes finish, so it reflects every merged
			// provider URL in list order.
			Document renameInformationDocument = prepareResponse(allApplicationInformation);
			// write the response content payload
			writeResponse(resp, renameInformationDocument);
			
			
		} catch(TeamRepositoryException ex) {
			// ParserConfigurationException from prepareResponse is handled the same way as a
			// repository error, logged and sent as a 500.
			setErrorResponse(resp, ex);
			return;
		} catch (ParserConfigurationException ex) {
			setErrorResponse(resp, ex);
			return;
		}
		
	}
	
	/**
	 * Builds a fresh DOM from the list in list order; an empty list still yields a document
	 * holding just the root element. Each URL becomes element text, while its description, plus
	 * count and maxLength for potential URLs, become attributes.
	 */
	private Document prepareResponse(List<ApplicationUrlInformation> allApplicationInformation) throws ParserConfigurationException  {
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
		// root elements
		Document applicationURLDocument = documentBuilder.newDocument();
		Element rootElement = applicationURLDocument.createElement(SERVER_RENAME_INFORMATION_ROOT_ELEMENT);
		applicationURLDocument.appendChild(rootElement);
		for (ApplicationUrlInformation appInfo : allApplicationInformation) {
			String title = appInfo.getAppTitle();
			String url = appInfo.getPublicUrl();
			
			Element appURLElement = applicationURLDocument.createElement(APPLICATION_URL_ELEMENT);
			appURLElement.setAttribute(TITLE_ATTRIBUTE, title);
			appURLElement.setAttribute(PUBLIC_URL_ATTRIBUTE, url);
			
			// The three loops differ only in element name, except that potential URLs also get
			// count and maxLength attributes.
			for (URLInfo affectedUrlInfo : appInfo.getAffectedUrls()) {
				Element affectedUrlElement = applicationURLDocument.createElement(AFFECTED_URL_ELEMENT);
				affectedUrlElement.appendChild(applicationURLDocument.createTextNode(affectedUrlInfo.getUrl()));
				Attr descriptionAttr = applicationURLDocument.createAttribute(DESCRIPTION_ATTRIBUTE);
				descriptionAttr.setValue(affectedUrlInfo.getDescription());
				affectedUrlElement.setAttributeNode(descriptionAttr);
				appURLElement.appendChild(affectedUrlElement);
			}
			
			for (URLInfo additionalUrlInfo : appInfo.getAdditionalUrls()) {
				Element additionalUrlElement = applicationURLDocument.createElement(ADDITIONAL_URL_ELEMENT);
				additionalUrlElement.appendChild(applicationURLDocument.createTextNode(additionalUrlInfo.getUrl()));
				Attr descriptionAttr = applicationURLDocument.createAttribute(DESCRIPTION_ATTRIBUTE);
				descriptionAttr.setValue(additionalUrlInfo.getDescription());
				additionalUrlElement.setAttributeNode(descriptionAttr);
				appURLElement.appendChild(additionalUrlElement);
			}
			
			for (URLInfo potentialUrlInfo : appInfo.getPotentialUrls()) {
				Element potentialUrlElement = applicationURLDocument.createElement(POTENTIAL_URL_ELEMENT);
				potentialUrlElement.appendChild(applicationURLDocument.createTextNode(potentialUrlInfo.getUrl()));
				Attr descriptionAttr = applicationURLDocument.createAttribute(DESCRIPTION_ATTRIBUTE);
				descriptionAttr.setValue(potentialUrlInfo.getDescription());
				potentialUrlElement.setAttributeNode(descriptionAttr);
				Attr countAttr = applicationURLDocument.createAttribute(COUNT_ATTRIBUTE);
				// toString is called on both values, so each potential URLInfo must carry a count
				// and a maximum length; the provider pass passes 0 when the RDF has no value.
				countAttr.setValue(potentialUrlInfo.getCount().toString());
				potentialUrlElement.setAttributeNode(countAttr);
				Attr maxLengthAttr = applicationURLDocument.createAttribute(MAX_LENGTH_ATTRIBUTE);
				maxLengthAttr.setValue(potentialUrlInfo.getMaxLength().toString());
				potentialUrlElement.setAttributeNode(maxLengthAttr);
				appURLElement.appendChild(potentialUrlElement);
			}
			rootElement.appendChild(appURLElement);
		}
		return applicationURLDocument;
	}
	
	/**
	 * Sets content type, UTF-8 and status 200 before the body, then serializes the DOM straight to
	 * the servlet stream with a Transformer created without a stylesheet, which copies the tree as
	 * is. The stream is closed in finally whether or not the transform succeeds.
	 */
	private void writeResponse(HttpServletResponse response, Document responseContent) throws IOException {
		response.setContentType(CONTENT_TYPE_APPLICATION_XML);
		response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		response.setStatus(HttpServletResponse.SC_OK);
		
		ServletOutputStream output = response.getOutputStream();
		
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		try {
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(responseContent);
			StreamResult result = new StreamResult(output);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException ex) {
			setErrorResponse(response, ex);
			return;
		} catch (TransformerException ex) {
			setErrorResponse(response, ex);
			return;
		} finally {
			output.close();
		}
	}
	
	/**
	 * Creates one entry per application service in discovery, using its publisher as title and its
	 * context root as public URL. Only the entry for this server gets friends, handler
	 * contributions and potential URLs; the others start empty and can be filled by the provider
	 * pass.
	 */
	private void updateAllApplicationInformationFromApplicationService(List<ApplicationUrlInformation> allApplicationInformation, IDiscoveryHelper discoveryHelper) throws IOException, TeamRepositoryException {
		// Discovery is queried by the application service type; an empty result leaves the list
		// empty, and the reply then holds only the root element.
		IServiceResource [] applicationServiceResource = discoveryHelper.getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null); //$NON-NLS-1$
		// The context root below is compared with equals, so it must match this string exactly,
		// trailing slash included.
		String publicURI = getServerDescriptionService().getPublicUriRoot();
		for(IServiceResource serviceResource : applicationServiceResource) {
			String appTitle = serviceResource.getProperty("http://purl.org/dc/terms/publisher").getLiteral(); //$NON-NLS-1$
			String appPublicUrl = serviceResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot").getLiteral(); //$NON-NLS-1$
			ApplicationUrlInformation appInfo = new ApplicationUrlInformation(appPublicUrl, appTitle);
			// 
			// If this is ourself, then call the Friends service
			// to retrieve the list of configured friends and other
			// information
			if (appPublicUrl.equals(publicURI)) {
				FriendsConfig fc = getFriendsService().getFriendsConfig();
				// Each friend from getFriends(false) adds its root services location as an
				// affected URL, described with the friend-entry message.
				for (IFriend friend : fc.getFriends(false)) {
					String friendURL = friend.getRootServicesLocation().toString();
					appInfo.addAffectedUrl(new URLInfo(friendURL, Messages.getServerString(FRIEND_ENTRY_DESCRIPTION)));
					// An alternate entry is added only when generateAlternatePortURL yields a
					// different string, so a URL that maps to itself is listed once; otherwise the
					// friend adds two entries, the second described with the first's URL.
					String altFriendURL = URLPrefixProviderUtil.generateAlternatePortURL(friendURL);
					if (!altFriendURL.equals(friendURL)) {
						appInfo.addAffectedUrl(new URLInfo(altFriendURL, Messages.getServerString(DESCRIPTION_ALTERNATE_URL, friendURL)));
					}
				}
				// add the component specific urls
				addComponentURLInfo(appInfo);
				// add possible potential urls.
				addPotentialUrlInfo(appInfo);
				
			}
			// The alternate-port entry is made for every application, not just this server, and
			// holds only a title and URL. It is added before the main entry, so the XML lists it
			// first.
			String altAppUrl = URLPrefixProviderUtil.generateAlternatePortURL(appPublicUrl);
			if (!altAppUrl.equals(appPublicUrl)) {
				ApplicationUrlInformation altAppInfo = new ApplicationUrlInformation(altAppUrl, appTitle);
				allApplicationInformation.add(altAppInfo);
			}
			allApplicationInformation.add(appInfo);
		}
	}
	
	/**
	 * Adds all the additionalurl, affectedurl, and potentialurl contributions from all the
	 * handlers to the appInfo object
	 * @param appInfo
	 * @throws TeamRepositoryException
	 */
	private void addComponentURLInfo(ApplicationUrlInformation appInfo) throws TeamRepositoryException {
		// Handlers come from the extension registry; any of a handler's three lists may be null,
		// and a null list is skipped.
		List<IRenameComponentURLHandler> handlers = RenameComponentURLExtensionRegistryReader.INSTANCE.getRenameComponentURLHandlers();
		for(IRenameComponentURLHandler handler : handlers) {
			// Add additional url contributions
			List<URLInfo> addUrls = handler.getAdditionalURLContributions();
			if (addUrls != null) {
				for(URLInfo additionalURL : addUrls) {
					appInfo.addAdditionalUrl(additionalURL);
					// Only additional URLs get an alternate-port twin here; affected and potential
					// contributions are added as given, subject to isValidUrl.
					String altAdditionalUrl = URLPrefixProviderUtil.generateAlternatePortURL(additionalURL.getUrl());
					if (!altAdditionalUrl.equals(additionalURL.getUrl())) {
						appInfo.addAdditionalUrl(new URLInfo(altAdditionalUrl, Messages.getServerString(DESCRIPTION_ALTERNATE_URL, additionalURL.getUrl())));
					}
				}
			}
			
			// Add affected url contributions
			List<URLInfo> affUrls = handler.getAffectedURLContributions();
			if (affUrls != null) {
				for(URLInfo affectedURL : affUrls) {
					appInfo.addAffectedUrl(affectedURL);
				}
			}
			
			// Add potential url contributions
			List<URLInfo> potUrls = handler.getPotentialURLContributions();
			if (potUrls != null) {
				for (URLInfo potentialURL : potUrls) {
					appInfo.addPotentialUrl(potentialURL);
				}
			}
		}
	}
	
	
	/**
	 * Add the potential URL results to the appInfo object
	 * 
	 * @param appInfo
	 * @throws TeamRepositoryException
	 */
	protected void addPotentialUrlInfo(ApplicationUrlInformation appInfo) throws TeamRepositoryException {
		/**
		 * The urls already identified don't need to be marked as potentialUrls.
		 */
		Set<String> ignoreUrls = new TreeSet<String>();
		// Gathers the public URL and every affected and additional URL so the mapping service can
		// leave them out; the TreeSet collapses duplicates, such as one URL contributed twice.
		ignoreUrls.add(appInfo.getPublicUrl());
		for (URLInfo urlInfo : appInfo.additionalUrls) {
			ignoreUrls.add(urlInfo.getUrl());
		}
		for (URLInfo urlInfo : appInfo.affectedUrls) {
			ignoreUrls.add(urlInfo.getUrl());
		}
		// Assigns the list directly, replacing whatever addComponentURLInfo put in potentialUrls,
		// and the entries it returns bypass isValidUrl.
		appInfo.potentialUrls = getPotentialURLMappingService().getAllPotentialMappingURLs(ignoreUrls, Messages.getServerString(DESCRIPTION_POTENTIAL_URL_MAPPING));
	}
	
	

	/**
	 * For each rename URL provider in discovery, fetches its RDF description and merges the
	 * affected, additional and potential URLs it lists into the application entry whose public URL
	 * matches.
	 */
	private void updateAllApplicationInformationFromRenameUrlService(List<ApplicationUrlInformation> allApplicationInformation, IDiscoveryHelper discoveryHelper) 
			throws IOException, TeamRepositoryException {
		IServiceResource [] resourceUrlProviderServices = discoveryHelper.getServices("http://galbenia.net/xmlns/foundation/1.0/RenameURLProvider", null); //$NON-NLS-1$
		for (IServiceResource serviceResource : resourceUrlProviderServices) {
			// The provider's service property is a resource, and its URI is the endpoint fetched
			// with a GET.
			String renameProviderServiceUrl = serviceResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service").getResourceURI(); //$NON-NLS-1$
			// A failed fetch throws, which ends this loop and the request; providers later in the
			// array are not contacted.
			Model responseModel = getRenameUrlProviderInformation(renameProviderServiceUrl);
			// The properties are created in the reply's own model so the lookups below match
			// statements whose predicates have this namespace and local name.
			Property additionalUrlProperty = responseModel.createProperty(
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "additionalUrlPrefix"); //$NON-NLS-1$ //$NON-NLS-2$
			Property affectedUrlProperty = responseModel.createProperty(
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "affectedUrl"); //$NON-NLS-1$ //$NON-NLS-2$
			Property potentialUrlProperty = responseModel.createProperty(
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "potentialUrl"); //$NON-NLS-1$ //$NON-NLS-2$
			Property urlDescriptionProperty = responseModel.createProperty(
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "urlDescription"); //$NON-NLS-1$ //$NON-NLS-2$
			Property urlCountProperty = responseModel.createProperty(
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "urlCount"); //$NON-NLS-1$ //$NON-NLS-2$
			Property urlMaxLengthProperty = responseModel.createProperty(
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "urlMaxLength"); //$NON-NLS-1$ //$NON-NLS-2$
			
			ResIterator resourcesWithAffectedUrls = responseModel.listResourcesWithProperty(affectedUrlProperty);
			ResIterator resourcesWithAdditionalUrls = responseModel.listResourcesWithProperty(additionalUrlProperty);
			
			// Since affectedUrlProperty takes priority over additionalUrlProperty then we 
			// initially set the resourcesWithUrls variable to resourcesWithAffectedUrls, if
			// no results, then we set it to our secondary additionalUrls results. 
			ResIterator resourcesWithUrls; 
			// Only one subject is processed per provider: the first resource with an affected URL
			// or, if there is none, the first with an additional URL. Whichever is chosen, all
			// three kinds of URL are then read from it.
			if (resourcesWithAffectedUrls.hasNext()) {
				resourcesWithUrls = resourcesWithAffectedUrls;
			} else if (resourcesWithAdditionalUrls.hasNext()) {
				resourcesWithUrls = resourcesWithAdditionalUrls;
			} else {
				resourcesWithUrls = null;
			}
			
			/**
			 * If we have gotten results, process either the affectedUrlProperty or additionalUrlProperty
			 * in our model depending on the previous logic.
			 */
			if (resourcesWithUrls != null) {
				// nextResource takes just the first subject; other subjects carrying the same
				// property are ignored.
				Resource appResource = resourcesWithUrls.nextResource();
				
				/**
				 * Process our affected urls prior to our additional urls
				 * if our rdf has both
				 */
				String applicationURL = appResource.getURI();
				// Matched after removing one trailing slash on both sides, so a subject X/ matches
				// an entry whose public URL is X; no match means this provider's data is dropped.
				ApplicationUrlInformation appInfoForThisResource = getMatchingAppInfo (applicationURL, allApplicationInformation);
				/**
				 * This is null if no known application matches the resource URL.
				 */
				if (appInfoForThisResource != null) {
					StmtIterator resourceAffectedUrls = appResource.listProperties(affectedUrlProperty);
					while (resourceAffectedUrls.hasNext()) {
						Statement affectedUrlStatement = resourceAffectedUrls.nextStatement();
						// The object's string form is used as the URL text, and the same node,
						// read as a resource, is where its description statements live.
						String objectUrl = affectedUrlStatement.getObject().toString();
						Resource affectedUrl = affectedUrlStatement.getObject().asResource();
						StmtIterator resourceAffectedUrlDescriptions = affectedUrl.listProperties(urlDescriptionProperty);
						// One URLInfo is added per description statement, so an affected URL with
						// no description is not added and one with two descriptions is added
						// twice.
						while(resourceAffectedUrlDescriptions.hasNext()) {
							Statement descriptionStatement = resourceAffectedUrlDescriptions.nextStatement();
							String description = descriptionStatement.getLiteral().getString();
							appInfoForThisResource.addAffectedUrl(new URLInfo(objectUrl, description));
						}
					}
					StmtIterator resourceAdditionalUrls = appResource.listProperties(additionalUrlProperty);
					while (resourceAdditionalUrls.hasNext()) {
						Statement additionalUrlStatement = resourceAdditionalUrls.nextStatement();
						String objectUrl = additionalUrlStatement.getObject().toString();
						Resource additionalUrl = additionalUrlStatement.getObject().asResource();
						StmtIterator resourceAdditionalUrlDescriptions = additionalUrl.listProperties(urlDescriptionProperty);
						while(resourceAdditionalUrlDescriptions.hasNext()) {
							Statement descriptionStatement = resourceAdditionalUrlDescriptions.nextStatement();
							String description = descriptionStatement.getLiteral().getString();
							appInfoForThisResource.addAdditionalUrl(new URLInfo(objectUrl, description));
							
							// Each additional URL also gets its alternate-port twin, described
							// with the original URL, once per description statement.
							String altObjectUrl = URLPrefixProviderUtil.generateAlternatePortURL(objectUrl);
							if (!altObjectUrl.equals(objectUrl)) {
								appInfoForThisResource.addAdditionalUrl(new URLInfo(altObjectUrl, Messages.getServerString(DESCRIPTION_ALTERNATE_URL, objectUrl)));
							}
						}
					}
					StmtIterator resourcePotentialUrls = appResource.listProperties(potentialUrlProperty);
					while (resourcePotentialUrls.hasNext()) {
						Statement potentialUrlStatement = resourcePotentialUrls.nextStatement();
						String objectUrl = potentialUrlStatement.getObject().toString();
						Resource potentialUrl = potentialUrlStatement.getObject().asResource();
						// Defaults used when the RDF gives no value; when a property has several
						// values the last one read wins. Unlike the loops above, each potential
						// URL is offered once whatever its number of descriptions.
						String description = ""; //$NON-NLS-1$
						int count = 0;
						int maxLength = 0;
						StmtIterator resourcePotentialUrlDescriptions = potentialUrl.listProperties(urlDescriptionProperty);
						while(resourcePotentialUrlDescriptions.hasNext()) {
							Statement descriptionStatement = resourcePotentialUrlDescriptions.nextStatement();
							description = descriptionStatement.getLiteral().getString();
						}
						StmtIterator resourcePotentialUrlCounts = potentialUrl.listProperties(urlCountProperty);
						while(resourcePotentialUrlCounts.hasNext()) {
							Statement countStatement = resourcePotentialUrlCounts.nextStatement();
							// getInt needs a literal whose value is an integer.
							count = countStatement.getLiteral().getInt();
						}
						StmtIterator resourcePotentialUrlMaxLengths = potentialUrl.listProperties(urlMaxLengthProperty);
						while(resourcePotentialUrlMaxLengths.hasNext()) {
							Statement maxLengthStatement = resourcePotentialUrlMaxLengths.nextStatement();
							maxLength = maxLengthStatement.getLiteral().getInt();
						}
						appInfoForThisResource.addPotentialUrl(new URLInfo(objectUrl, description, null, count, maxLength));
					}
				}
			}
		}
	}
	
	/**
	 * Linear search that returns the first entry whose public URL, after trimming, equals the
	 * trimmed url, or null when none does.
	 */
	private ApplicationUrlInformation getMatchingAppInfo (String url, List<ApplicationUrlInformation> allApplicationInformation) {
		url = trimTrailingSlash(url);
		for (ApplicationUrlInformation appInfo : allApplicationInformation) {
			String trimmedPublicUrl = trimTrailingSlash(appInfo.getPublicUrl());
			if (trimmedPublicUrl.equals(url)) {
				return appInfo;
			}
		}
		return null;
	}
	
	/**
	 * Removes at most one trailing slash: x// becomes x/, and x is returned unchanged.
	 */
	private String trimTrailingSlash(String url) {
		if (url.endsWith(SLASH)) {
			return url.substring(0, url.length() - 1);
		} else {
			return url;
		}
	}
	
	/**
	 * Sends the GET through CrossServerHttpClient, built from the friends, URL alias mapping and
	 * server description services, and parses a 200 reply into a Jena model.
	 */
	private Model getRenameUrlProviderInformation(String renameURLProviderServiceURL)
			throws TeamRepositoryException, IOException {
		CrossServerHttpClient csHttpClient = new CrossServerHttpClient(
				getFriendsService(),
				getURLAliasMappingService(),
				getServerDescriptionService());
		HttpResponse renameUrlServiceResponse = null;
		HttpGet getRequest = new HttpGet(renameURLProviderServiceURL);
		try {
			renameUrlServiceResponse = csHttpClient.send(getRequest);
			int status = renameUrlServiceResponse.getStatusLine().getStatusCode();
			// Non-200 statuses become TeamRepositoryExceptions with distinct messages: 501 or 404
			// means the application offers no rename URLs, 302 is reported as an authentication
			// redirect, and any other status is wrapped together with the response.
			if (status != HttpServletResponse.SC_OK) {
				if (status == HttpServletResponse.SC_NOT_IMPLEMENTED || status == HttpServletResponse.SC_NOT_FOUND) {
					throw new TeamRepositoryException(Messages.getServerString(ERROR_APPLICATION_DOES_NOT_PROVIDE_RENAME_URLS, renameURLProviderServiceURL));
				} else if (status == HttpServletResponse.SC_MOVED_TEMPORARILY) {
					throw new TeamRepositoryException(Messages.getServerString(ERROR_AUTHENTICATION_REDIRECTION, renameURLProviderServiceURL));
				} else {
					throw new TeamRepositoryException(renameUrlServiceResponse, Messages.getServerString(ERROR_CONTACTING_RENAME_URL, renameURLProviderServiceURL));
				}
			}
			return RDFEntity.getModel(renameUrlServiceResponse);
		} catch (TeamRepositoryException ex) {
			// Each failure is logged with the provider URL and rethrown unchanged, so the caller
			// still sees the original exception type.
			getLog().error("REST call to '" + renameURLProviderServiceURL + "' returned an error.", ex); //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		} catch (IOException ex) {
			getLog().error("REST call to '" + renameURLProviderServiceURL + "' returned an error.", ex); //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		} catch (RuntimeException ex) {
			getLog().error("REST call to '" + renameURLProviderServiceURL + "' returned an error.", ex); //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		} finally {
			// Runs on success and failure; renameUrlServiceResponse is still null if send itself
			// threw, and on success the model has already been parsed from it.
			HttpResponseUtil.finalize(renameUrlServiceResponse);
		}
	}

	/**
	 * Both overloads log and send a 500; this one uses the exception's message as the reply text.
	 */
	private void setErrorResponse(HttpServletResponse response, Exception e) {
		getLog().error(e.getMessage(), e);
		ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
	}

	private void setErrorResponse(HttpServletResponse response, String  errorMessage) {
		getLog().error(errorMessage);
		ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMessage);
	}
	
	
	/**
	 * Throws PermissionDeniedException when the current user lacks the named role, which
	 * perform_GET turns into a 403.
	 */
	private void assertJazzAdminPermission() throws PermissionDeniedException {
		IPermissionService service = (IPermissionService) getService(IPermissionService.class);
		service.assertPermission("JazzAdmins"); //$NON-NLS-1$
	}
	
	/**
	 * Each accessor looks its service up through getService on every call rather than caching it.
	 */
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}
	
	private IServerModeService getServerModeService() {
		return (IServerModeService) getService(IServerModeService.class);
	}
	
	private IUrlAliasMappingService getURLAliasMappingService() {
		return (IUrlAliasMappingService) getService(IUrlAliasMappingService.class);
	}
	
	private IInternalFriendsService getFriendsService() {
		return (IInternalFriendsService) getService(IInternalFriendsService.class);
	}
	
	/**
	 * POST, PUT and DELETE each throw HttpMethodNotAllowedException only to hand it at once to the
	 * inherited serializeError.
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {

		try {
			throw new HttpMethodNotAllowedException();
		} catch(Exception ex) {
			serializeError(req, resp, ex);
		}
	}

	@Override
	public void perform_PUT(String uri, HttpServletRequest req,	HttpServletResponse resp) throws IOException {

		try {
			throw new HttpMethodNotAllowedException();
		} catch(Exception ex) {
			serializeError(req, resp, ex);
		}
	}
	@Override
	public void perform_DELETE(String uri, HttpServletRequest req,	HttpServletResponse resp) throws IOException {
		try {
			throw new HttpMethodNotAllowedException();
		} catch(Exception ex) {
			serializeError(req, resp, ex);
		}
	}
	
	/**
	 * Per-application accumulator. The add methods keep only entries that pass isValidUrl, but
	 * addPotentialUrlInfo reads and assigns the fields directly, and the getters return the live
	 * lists.
	 */
	private class ApplicationUrlInformation {
		private String publicUrl;
		private String appTitle;
		private List<URLInfo> affectedUrls;
		private List<URLInfo> additionalUrls;
		private List<URLInfo> potentialUrls;
		
		/**
		 * All three lists start empty, so an application with no contributions still yields an
		 * element with no children.
		 */
		public ApplicationUrlInformation(String appPublicUrl, String applicationTitle) {
			publicUrl = appPublicUrl;
			appTitle = applicationTitle;
			affectedUrls = new ArrayList<URLInfo>();
			additionalUrls = new ArrayList<URLInfo>();
			potentialUrls = new ArrayList<URLInfo>();
		}
		
		public String getPublicUrl() {
			return publicUrl;
		}
		public String getAppTitle() {
			return appTitle;
		}
		public List<URLInfo> getAffectedUrls() {
			return affectedUrls;
		}
		public List<URLInfo> getAdditionalUrls() {
			return additionalUrls;
		}
		public List<URLInfo> getPotentialUrls() {
			return potentialUrls;
		}
		public void addAffectedUrl(URLInfo affectedUrl) {
			if (isValidUrl(URLCategory.AFFECTED, affectedUrl)) {
				affectedUrls.add(affectedUrl);
			}
		}
		public void addAdditionalUrl(URLInfo additionalUrl) {
			if (isValidUrl(URLCategory.ADDITIONAL, additionalUrl)) {
				additionalUrls.add(additionalUrl);
			}
		}
		public void addPotentialUrl(URLInfo potentialUrl) {
			if (isValidUrl(URLCategory.POTENTIAL, potentialUrl)) {
				potentialUrls.add(potentialUrl);
			}
		}
		
		/**
		 * Verify that the given URL has the correct format
		 * @param category
		 * @param urlInfo
		 * @return true if the URL is present and well formed
		 */
		private boolean isValidUrl(URLCategory category, URLInfo urlInfo) {
			// Valid means a non-null URLInfo whose URL is non-null and accepted by java.net.URL; a
			// URL with no scheme, such as host/path, is rejected and logged at warn with its
			// category and description, while null input is rejected silently.
			try {
				if (urlInfo != null && urlInfo.getUrl() != null) {
					new URL(urlInfo.getUrl());
					return true;
				}
				return false;
			} catch (MalformedURLException ex) {
				getLog().warn(String.format("Invalid URL detected in ServerRenameApplicationInformationService: url=[%s], category=[%s], description=[%s]", //$NON-NLS-1$
						urlInfo.getUrl(), category, urlInfo.getDescription()));
				return false;
			}
		}

	}
	
	/**
	 * Returns the potential URL mapping service
	 *
	 * @return the potential URL mapping service
	 */
	protected IPotentialURLMappingService getPotentialURLMappingService() {
		// Protected, as is addPotentialUrlInfo, so a subclass can override either of them.
		return (IPotentialURLMappingService) getService(IPotentialURLMappingService.class);
	}
}
