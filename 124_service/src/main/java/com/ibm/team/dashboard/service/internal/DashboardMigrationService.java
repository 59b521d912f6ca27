/*
 * Administrative service that migrates stored dashboards after a host or context-root move, or
 * upgrades their widget definitions. doPost checks the administrator permission and then sends the
 * request to one of two paths: URL rewriting or widget upgrade. Both paths read a counter resource
 * in the main storage area and visit dashboards numbered 1 to that counter through a JfsClient.
 * For each dashboard they parse its RDF/XML into a DOM, change it, serialize it and PUT it back,
 * fetching again when the PUT reports a conflict. A version resource in the no-history storage
 * area records that a full upgrade finished, and isUpdateRequired reads it. The static
 * stopExecuting flag is shared by every instance and can end the widget upgrade early.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.service.IDashboardMigrationService;
import com.ibm.team.dashboard.service.internal.exception.OAuthRequiredException;
import com.ibm.team.dashboard.service.internal.jfs.CounterResource;
import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;
import com.ibm.team.dashboard.service.internal.jfs.JfsClient;
import com.ibm.team.dashboard.service.internal.jfs.StorageAreaResource;
import com.ibm.team.dashboard.service.internal.jfs.StringResource;
import com.ibm.team.dashboard.service.internal.util.URLUtil;
import com.ibm.team.dashboard.service.internal.util.XmlUtil;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.xml.DocumentBuilderPool;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.apache.http.entity.ByteArrayEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Dashboard admin service. This could be useful to update URLs in dashboards
 * in case dashboards have to go through a context root change or host
 * migration.
 */
public class DashboardMigrationService extends DashboardServiceBase implements
		IDashboardMigrationService {

	/**
	 * Per-instance logger named after the runtime class, so a subclass logs under its own name.
	 */
	private final Log LOG = LogFactory.getLog(getClass());	
	
	/**
	 * doPost matches the request path exactly against these two command names; any other path gets
	 * a 404.
	 */
	public static final String CMD_UPDATE_URLS = "updateUrls";
	public static final String CMD_UPDATE_DASHBOARDS = "updateDashboards";
	/**
	 * Name of the resource in the no-history storage area that holds the data version; reads and
	 * writes both append it to that area's URL.
	 */
	public static final String VERSION_NAME= "__version";
	/**
	 * Written only after a widget upgrade that was not stopped.
	 */
	private static final String CURRENT_VERSION = "3.0.1";

	/**
	 * Maps a widget's definitionIds query value to a path appended to its webUIRoot; ids not
	 * listed leave the widget unchanged. Several ids share one path, e.g. RecentArtifacts and
	 * RecentRequirements.
	 */
	private static final Map<String, String> DEFINITION_PATH_BY_ID; 
	/**
	 * Icon paths keyed by the same ids; consulted only after the definition path for that id was
	 * found.
	 */
	private static final Map<String, String> ICON_PATH_BY_ID;
	static {
		// Both maps are filled once in this static block and only read afterwards.
		DEFINITION_PATH_BY_ID = Collections.synchronizedMap(new HashMap<String, String>());
		DEFINITION_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.MyProjects",          "/web/com.ibm.rdm.web.viewlet/MyProjectsDefinition.json");
		DEFINITION_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.RecentArtifacts",     "/ViewletService/RecentRequirementsDefinition.json");
		DEFINITION_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.RecentComments",      "/web/com.ibm.rdm.web.viewlet/RecentCommentsDefinition.json");
		DEFINITION_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.RecentRequirements",  "/ViewletService/RecentRequirementsDefinition.json");
		DEFINITION_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.MyReviews",           "/web/com.ibm.rdm.web.viewlet/MyReviewsDefinition.json");
		DEFINITION_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.ReqWithImplWorkItems", "/ViewletService/ReqWithImplWorkItemsDefinition.json");
		DEFINITION_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.ReqWithValidatedTestCases", "/ViewletService/ReqWithImplWorkItemsDefinition.json");
		DEFINITION_PATH_BY_ID.put("com.ibm.web.rdm.viewlets.web.RRCwelcome", "/ViewletService/WelcomeDefinition.json");
		
		ICON_PATH_BY_ID = Collections.synchronizedMap(new HashMap<String, String>());
		ICON_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.MyProjects",          "/web/com.ibm.rdm.web.viewlet/graphics/MyProjects/icons/obj16/rrc-project-viewlet.gif");
		ICON_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.RecentArtifacts",     "/web/com.ibm.rdm.web.viewlet/graphics/MyProjects/icons/obj16/requirements.gif");
		ICON_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.RecentComments",      "/web/com.ibm.rdm.web.viewlet/graphics/MyProjects/icons/obj16/comments.gif");
		ICON_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.RecentRequirements",  "/web/com.ibm.rdm.web.viewlet/graphics/MyProjects/icons/obj16/requirements.gif");
		ICON_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.MyReviews",           "/web/com.ibm.rdm.web.viewlet/graphics/MyProjects/icons/obj16/reviews.gif");
		ICON_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.ReqWithImplWorkItems", "/web/com.ibm.rdm.web.viewlet/graphics/MyProjects/icons/obj16/requirements.gif");
		ICON_PATH_BY_ID.put("com.ibm.rdm.web.viewlet.ReqWithValidatedTestCases", "/web/com.ibm.rdm.web.viewlet/graphics/MyProjects/icons/obj16/requirements.gif");
		ICON_PATH_BY_ID.put("com.ibm.web.rdm.viewlets.web.RRCwelcome", "/web/com.ibm.rdm.web.viewlet/welcome/images/Welcome_widget16.png");
	}

	/**
	 * Only a missing version resource (a 404 turned into null by getDataVersion) means an update
	 * is needed; any stored value counts as upgraded.
	 */
	@Override
	public boolean isUpdateRequired() throws OAuthException, IOException,
			TeamRepositoryException, URISyntaxException, TransformerException {
		// Check if the version resource is present meaning data got upgraded.
		String version = getDataVersion();
		if (version == null) {
			return true;
		}
		return false;
	}

	/**
	 * Static, so a stop requested through any instance is seen by all of them. The widget upgrade
	 * loops check it before each dashboard and before each retry; the URL rewrite path does not
	 * read it.
	 */
	public static boolean stopExecuting=false;
	@Override
	public void stopExecuting() {
		stopExecuting = true;
	}
	/**
	 * @return The total number of dashboards updated
	 * @throws IllegalStateException
	 * @throws OAuthException
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	@Override
	public int updateDashboards() throws IllegalStateException,
			OAuthException, IOException, TeamRepositoryException,
			URISyntaxException, HttpException, TransformerException,
			ParserConfigurationException, SAXException {
		// A fresh client is made per call; nothing is kept between requests.
		JfsClient jfsClient = newJfsClient();
        // The public dashboards URL is converted to its JPI form and passed to both storage areas.
        String frontsideJPI = getJPIMappingService().urlToJpi(getJtsFrontsideUrl() + "/dashboards");
		// Initialize storage areas
		jfsClient.initializeStorageArea("com.ibm.team.dashboard",
				"Dashboard Storage Area", frontsideJPI, "single", null);
		jfsClient.initializeStorageArea("com.ibm.team.dashboard.nohistory",
				"Dashboard Storage Area (No History)", frontsideJPI, "none", null);

		// The count includes only dashboards whose PUT succeeded, not ones skipped because nothing
		// changed.
		int result = updateDashboards(jfsClient);
		// When stopped, the version is not written, so isUpdateRequired stays true and the next
		// run starts again from dashboard 1.
		if(!stopExecuting){
			//only update this if not stopped by user
			setDataVersion(CURRENT_VERSION);
		}
		return result;
	}

	/**
	 * The permission check runs before the path is examined, so an unauthorised caller gets a 403
	 * even for an unknown command.
	 */
	@Override
	protected void doPost(String uri, HttpServletRequest request,
			HttpServletResponse response) throws HttpException,
			IllegalStateException, IOException, NoSuchAlgorithmException,
			OAuthException, ParserConfigurationException, SAXException,
			TeamRepositoryException, TransformerException, URISyntaxException {

		// if not a JazzAdmins, dont do it
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		try {
			// PermissionDeniedException is turned into an HTTP 403 so the servlet layer answers
			// with that status.
			permissionService.assertPermission("JazzAdmins");
		} catch (PermissionDeniedException e) {
			throw new HttpForbiddenException(
					"JazzAdmins permission is required to perform this operation");
		}

		if (uri.equals(CMD_UPDATE_URLS)) {
			handleUpdateUrls(request, response);
		} else if (uri.equals(CMD_UPDATE_DASHBOARDS)) {
			handleUpdateDashboards(request, response);
		} else {
			throw new HttpNotFoundException();
		}
	}

	/**
	 * Reads the version as text/plain from the no-history storage area. A 404 becomes null, and
	 * other HTTP errors propagate.
	 */
	private String getDataVersion() throws OAuthException, IOException,
			TeamRepositoryException, URISyntaxException, TransformerException {
		JfsClient jfsClient = newJfsClient();
		String storageAreaUrl = getStorageAreaNoHistoryUrl();
		String resourceUrl = storageAreaUrl + '/' + VERSION_NAME;
		try {
			StringResource resource = jfsClient.getResource(resourceUrl,
					"text/plain", null, StringResource.class);
			return resource.getValue();
		} catch (HttpNotFoundException e) {
			return null;
		}

	}

	/**
	 * Updates the version resource if it exists and creates it on a 404. There is no retry loop
	 * here, so a conflict on the PUT propagates to the caller.
	 */
	private void setDataVersion(String value) throws OAuthException,
			IOException, TeamRepositoryException, URISyntaxException,
			OAuthRequiredException, HttpException, TransformerException,
			IllegalStateException, ParserConfigurationException, SAXException {
		JfsClient jfsClient = newJfsClient();
		String storageAreaUrl = getStorageAreaNoHistoryUrl();
		String resourceUrl = storageAreaUrl + '/' + VERSION_NAME;
		try {
			StringResource resource = jfsClient.getResource(resourceUrl,
					"text/plain", null, StringResource.class);
			resource.setValue(value);
			jfsClient.putResource(resourceUrl, resource, null, null);
		} catch (HttpNotFoundException e) {
			StringResource resource = new StringResource(value);
			// The resource is created under the name VERSION_NAME, the same name the read path
			// appends to the storage area URL.
			jfsClient.createResource(storageAreaUrl, VERSION_NAME, null, resource, null);
		}
	}

	/**
	 * Builds the old-to-new URL map from paired request parameters, updates every storage area's
	 * frontside URL, and then rewrites URLs in every dashboard.
	 */
	private void handleUpdateUrls(HttpServletRequest request,
			HttpServletResponse response) throws OAuthException, IOException,
			TeamRepositoryException, URISyntaxException, OAuthRequiredException, IllegalStateException, HttpException, TransformerException, ParserConfigurationException, SAXException {

		// Get URL mapping parameters
		Map params = request.getParameterMap();
		Map<String, String> urlMap = new HashMap<String, String>();
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// substring(6) drops the six characters of "oldUrl", so the key "oldUrl2" is paired
			// with "newUrl2".
			if (key.startsWith("oldUrl")) {
				String oldUrl = ((String[])params.get(key))[0];
				String newUrl = ((String[])params.get("newUrl" + key.substring(6)))[0];

				if (oldUrl != null && newUrl != null) {
					try {
						// The URL objects are built only to check syntax and are then discarded; a
						// malformed value stops the whole request with a 400 before any dashboard
						// is touched.
						new URL(oldUrl);
					} catch (MalformedURLException e) {
						throw new HttpBadRequestException("Invalid URL " +oldUrl, e);
					}
					try {
						new URL(newUrl);
					} catch (MalformedURLException e) {
						throw new HttpBadRequestException("Invalid URL " +newUrl, e);
					}
				}
				urlMap.put(oldUrl, newUrl);
			}
		}

		LOG.warn("Dashboard URL update request was made by user "
				+ getAuthenticatedUserId() + " to fix dashboard URLs from /<context_root>/dashboard-admin");		

		// Update dashboards.
		long startTime = System.currentTimeMillis();
		// success becomes true only after both phases finish. If anything throws, the finally
		// block logs the error and the exception still propagates.
		boolean success = false;
		try {
			JfsClient jfsClient = newJfsClient();
			// Storage areas are updated before dashboards, and both use the same client.
			int storageAreasUpdated = updateStorageAreas(jfsClient);
			int dashboardsUpdated = updateUrls(urlMap, jfsClient);			

			long endTime = System.currentTimeMillis();
			success = true;
			
			// Duration is in whole seconds, truncated: 2500 ms is logged as 2.
			LOG.warn("Dashboard URL update completed. " + storageAreasUpdated + " storage areas and " + dashboardsUpdated + " dashboards updated in " + ((endTime - startTime) / 1000) + " seconds.");	
		} finally {
			if (!success)
				LOG.error("Dashboard URL update encountered an error and stopped. Some dashboards may have been updated successfully. It is recommended to try and resolve the error and try again to fix the remaining dashboards.");			
		}
	}


	/**
	 * Runs the widget upgrade through the public updateDashboards, with the same success-flag
	 * logging as the URL path.
	 */
	private void handleUpdateDashboards(HttpServletRequest request,
			HttpServletResponse response) throws OAuthException, IOException,
			TeamRepositoryException, URISyntaxException, OAuthRequiredException, IllegalStateException, HttpException, TransformerException, ParserConfigurationException, SAXException {

		LOG.warn("Dashboard update request was made by user "
				+ getAuthenticatedUserId() + ".");		
		// Update dashboards.
		long startTime = System.currentTimeMillis();
		boolean success = false;
		try {
			int dashboardsUpdated = updateDashboards();

			long endTime = System.currentTimeMillis();
			success = true;
			
			LOG.warn("Dashboard updated completed successfully in " + ((endTime - startTime) / 1000) + " seconds. " + dashboardsUpdated + " dashboard resources required updates.");	
		} finally {
			if (!success)
				LOG.error("Dashboard update encountered an error and stopped. Some dashboards may have been updated successfully. It is recommended to try and resolve the error and try again to update the remaining dashboards.");			
		}
	}


	/**
	 * Dashboards are addressed by sequence number under the main storage area. The counter
	 * resource gives the highest number ever assigned, and a missing counter means none were
	 * created.
	 */
	private int updateDashboards(JfsClient jfsClient)
			throws OAuthRequiredException, IOException, URISyntaxException,
			OAuthException, TeamRepositoryException, TransformerException,
			IllegalStateException, ParserConfigurationException, SAXException,
			HttpException {
		int updateCounter = 0;

		// Get the dashboards counter
		String counterUrl = getStorageAreaMainUrl() + '/' + "__counter";
		CounterResource counterResource = null;
		try {
			counterResource = jfsClient.getResource(counterUrl, "text/plain", null, CounterResource.class);
		} catch (HttpNotFoundException e) {
			// No dashboards have been created yet
			return 0;
		}
		// With a counter of 5, URLs ending in /1 to /5 are visited in order. Numbers whose
		// dashboard is gone make updateDashboard return false and are not counted.
		long counter = counterResource.getValue();

		// Update each dashboard
		for(int i = 1; i <= counter && !stopExecuting; i++) {
			String dashboardUrl = getStorageAreaMainUrl() + '/' + i;
			if (updateDashboard(dashboardUrl, jfsClient))
				updateCounter++;
		}

		return updateCounter;
	}

	/**
	 * Optimistic update loop: each pass fetches the dashboard, parses it, applies the widget
	 * changes and PUTs it back. A conflict or failed precondition makes it fetch the latest copy
	 * and try again. It returns true only after a successful PUT, and false when nothing changed,
	 * the resource is missing or gone, or a stop was requested.
	 */
	private boolean updateDashboard(String dashboardUrl, JfsClient jfsClient) throws OAuthRequiredException, IOException, 
	URISyntaxException, OAuthException, TeamRepositoryException, IllegalStateException, ParserConfigurationException, SAXException, TransformerException, HttpException {

		try {
			while (!stopExecuting) {
				// Get the dashboard
				DashboardResource dashboardResource = jfsClient.getResource(dashboardUrl, "application/rdf+xml", null, DashboardResource.class);

				// Parse the document
				Document document = null;
				// The builder is borrowed from a shared pool and returned in the finally block
				// even if parsing throws; the entity stream is closed there too.
				DocumentBuilderPool builderPool = XmlUtil.getDocumentBuilderPool();
				DocumentBuilder builder = builderPool.getBuilder();
				InputStream in = dashboardResource.getEntity().getContent();
				try {
					document = builder.parse(in);
				} finally {
					builderPool.returnBuilder(builder);
					in.close();
				}

				// Update the document
				boolean updated = updateDashboard(document);
				if (! updated)
					return false;

				// Output the document
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					DOMSource domSource = new DOMSource(document);
					StreamResult streamResult = new StreamResult(out);
					// A new transformer is built on each pass. It writes indented UTF-8, and those
					// bytes replace the fetched entity so the same resource object carries the new
					// body.
					TransformerFactory tf = TransformerFactory.newInstance(); 
					Transformer serializer; 
					serializer = tf.newTransformer(); 
					serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); 
					serializer.setOutputProperty(OutputKeys.INDENT, "yes"); 
					serializer.transform(domSource, streamResult);
					dashboardResource.setEntity(new ByteArrayEntity(out.toByteArray()));
				} finally {
					out.close();
				}

				// Update the dashboard
				try {
					// The security context read with the dashboard is sent back with the PUT. The
					// two caught exceptions are deliberately empty so the loop repeats with a
					// fresh GET.
					jfsClient.putResource(dashboardUrl, dashboardResource, dashboardResource.getSecurityContext(), null);				
					return true;
				} catch (HttpConflictException e) {
					// someone updated the dashboard before our PUT went through; retry
				} catch (HttpPreconditionFailedException e) {
					// same as above
				}			
			}
			// Reached only when stopExecuting is set before the first pass or between retries.
			return false;
		} catch (HttpNotFoundException e) {
			return false;
		} catch (HttpGoneException e) {
			return false;
		}
	}

	/**
	 * Looks at every Widget element in the widget namespace at any depth. Every widget is
	 * processed even after one has changed; the result is true if any changed.
	 */
	private boolean updateDashboard(Document document) {
		boolean updated = false;
		NodeList nodeList = document.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", "Widget");
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element elem = (Element)node;
				if (updateWidget(elem))
					updated = true;
			}
		}
		return updated;
	}

	/**
	 * Finds the direct definition and icon children in the widget namespace; if one appears more
	 * than once, the last one wins. Only the definition's rdf:resource URL decides whether the
	 * widget is rewritten.
	 */
	private boolean updateWidget(Element elem) {
		Element definitionElem = null;
		Element iconElem = null;
		NodeList children = elem.getChildNodes();
		int len = children.getLength();
		for (int i = 0; i < len; i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element childElem = (Element)node;
				String ns = childElem.getNamespaceURI();
				String name = childElem.getLocalName();
				if (ns != null && name != null && ns.equals("http://galbenia.net/xmlns/prod/jazz/widget/1.0/")) {
					if (name.equals("definition"))
						definitionElem = childElem;
					else if (name.equals("icon"))
						iconElem = childElem;					
				}
			}
		}
		if (definitionElem != null) {
			// getAttributeNS returns an empty string for a missing attribute, so the length check
			// also covers absence.
			String definitionUrl = definitionElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
			if (definitionUrl != null && definitionUrl.length() > 0) {
				String definitionId = null;
				String webUIRoot = null;
				try {
					URI uri = new URI(definitionUrl);
					String query = uri.getQuery();
					if (query != null) {
						// Only the first value of definitionIds and of webUIRoot is used.
						Map<String, String[]> params = UriUtil.parseQueryParameters(query);
						String values[] = params.get("definitionIds");
						if (values != null && values.length >= 1)
							definitionId = values[0];
						values = params.get("webUIRoot");
						if (values != null && values.length >= 1) {
							webUIRoot = values[0];
							// The URI is built only to validate webUIRoot. A malformed value
							// becomes a RuntimeException that stops the whole run, not just this
							// widget.
							new URI(webUIRoot);
						} else {
							// When the stored query contains a literal "&amp;", the parser yields
							// the key "amp;webUIRoot", so that key is tried as a fallback.
							values = params.get("amp;webUIRoot");
							if (values != null && values.length >= 1) {
								webUIRoot = values[0];
								new URI(webUIRoot);
							}
						}
					}
				} catch (URISyntaxException e) {
					throw new RuntimeException("Error updating dashboards; the URL \"" + definitionUrl + "\" is malformed.", e);
				}
				boolean updated = false;
				// The widget is rewritten only when both parameters are present and the id has an
				// entry in DEFINITION_PATH_BY_ID.
				if (definitionId != null && webUIRoot != null) {
					String path = DEFINITION_PATH_BY_ID.get(definitionId);
					if (path != null) {
						// With webUIRoot R and mapped path P, the result is R + P + "?webUIRoot="
						// + escaped R + "&compatUrl=" + escaped old URL, so the previous
						// definition URL is kept as a parameter.
						definitionUrl = webUIRoot + path + "?webUIRoot=" + URLUtil.escapeURLSegment(webUIRoot) + "&compatUrl=" + URLUtil.escapeURLSegment(definitionUrl);
						String qname = "resource";
						// The existing prefix for the RDF namespace is reused so the attribute
						// keeps its prefix; if no prefix is bound, the plain name "resource" is
						// used.
						String prefix = definitionElem.lookupPrefix("http://www.w3.org/1999/02/22-rdf-syntax-ns#");
						if (prefix != null)
							qname = prefix + ":" + qname;
						definitionElem.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", qname, definitionUrl);
						// Counts as updated even if there is no icon or no icon mapping.
						updated = true;
						if (iconElem != null) {
							String iconUrl = iconElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
							if (iconUrl != null && iconUrl.length() > 0) {
								path = ICON_PATH_BY_ID.get(definitionId);
								if (path != null) {
									iconUrl = webUIRoot + path + "?compatUrl=" + URLUtil.escapeURLSegment(iconUrl);
									// The icon reuses the qualified name built from the definition
									// element's prefix.
									iconElem.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", qname, iconUrl);
								}
							}
						}
					}
				}
				return updated;
			}	
		}
		return false;
	}
	
	/**
	 * Same fetch, change, serialize and PUT retry loop as the widget upgrade, but it never checks
	 * stopExecuting and repeats until a PUT succeeds or the resource is missing or gone.
	 */
	private boolean updateUrls(String dashboardUrl, Map<String, String> urlMap, JfsClient jfsClient) throws OAuthRequiredException, IOException, 
	URISyntaxException, OAuthException, TeamRepositoryException, IllegalStateException, ParserConfigurationException, SAXException, TransformerException, HttpException {

		String publicUrl = getJtsFrontsideUrl();

		try {
			for (;;) {
				// Get the dashboard
				DashboardResource dashboardResource = jfsClient.getResource(dashboardUrl, "application/rdf+xml", null, DashboardResource.class);

				// If the RDFAbout attribute doesn't match the public URL, then assume the RDFAbout
				// attribute is the old public URL. This mapping will be added to the URL map before updating.
				String rdfAboutUrl = dashboardResource.getRDFAbout();
				if (rdfAboutUrl != null) {
					// Strips a trailing "/dashboards/<digits>" from rdf:about to recover the
					// public URL the dashboard was stored under: "X/dashboards/12" becomes "X". If
					// that differs from the current public URL, it is added as one more mapping.
					String oldPublicUrl = rdfAboutUrl.replaceFirst("/dashboards/[0-9]+$", "");
					if (! oldPublicUrl.equals(publicUrl)) {
						// Copy the map, don't change the original
						urlMap = new HashMap<String, String>(urlMap);
						urlMap.put(oldPublicUrl, publicUrl);
					}
				}
				
				// Parse the document
				Document document = null;
				DocumentBuilderPool builderPool = XmlUtil.getDocumentBuilderPool();
				DocumentBuilder builder = builderPool.getBuilder();
				InputStream in = dashboardResource.getEntity().getContent();
				try {
					document = builder.parse(in);
				} finally {
					builderPool.returnBuilder(builder);
					in.close();
				}
				
				// Update the document
				boolean updated = updateUrls(document, urlMap);
				if (! updated)
					return false;

				// Output the document
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					DOMSource domSource = new DOMSource(document);
					StreamResult streamResult = new StreamResult(out);
					TransformerFactory tf = TransformerFactory.newInstance(); 
					Transformer serializer; 
					serializer = tf.newTransformer(); 
					serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); 
					serializer.setOutputProperty(OutputKeys.INDENT, "yes"); 
					serializer.transform(domSource, streamResult);
					dashboardResource.setEntity(new ByteArrayEntity(out.toByteArray()));
				} finally {
					out.close();
				}

				// Update the dashboard
				try {
					jfsClient.putResource(dashboardUrl, dashboardResource, dashboardResource.getSecurityContext(), null);				
					return true;
				} catch (HttpConflictException e) {
					// someone updated the dashboard before our PUT went through; retry
				} catch (HttpPreconditionFailedException e) {
					// same as above
				}			
			}
		} catch (HttpNotFoundException e) {
			return false;
		} catch (HttpGoneException e) {
			return false;
		}
	}

	/**
	 * Unlike the widget upgrade, a missing counter resource is not caught here, so its 404
	 * propagates and stops the URL update.
	 */
	private int updateUrls(Map<String, String> urlMap, JfsClient jfsClient)
			throws OAuthRequiredException, IOException, URISyntaxException,
			OAuthException, TeamRepositoryException, TransformerException,
			IllegalStateException, ParserConfigurationException, SAXException,
			HttpException {
		int updateCounter = 0;

		// Get the dashboards counter
		String counterUrl = getStorageAreaMainUrl() + '/' + "__counter";
		CounterResource counterResource = jfsClient.getResource(counterUrl,
				"text/plain", null, CounterResource.class);
		long counter = counterResource.getValue();

		// Update each dashboard
		for (int i = 1; i <= counter; i++) {
			String dashboardUrl = getStorageAreaMainUrl() + '/' + i;
			if (updateUrls(dashboardUrl, urlMap, jfsClient))
				updateCounter++;
		}

		return updateCounter;
	}
	
	/**
	 * Sets the storage area's frontside URL to the current public URL plus "/dashboards". It makes
	 * no change when the stored value is null or already equal, and it fetches again and retries
	 * after a conflict or failed precondition.
	 */
	private boolean updateStorageArea(String storageAreaUrl, JfsClient jfsClient) throws OAuthRequiredException, URISyntaxException, HttpException, IOException,
	OAuthException, TeamRepositoryException, TransformerException, IllegalStateException, ParserConfigurationException, SAXException  {
		String frontsideUrl = getJtsFrontsideUrl() + "/dashboards";

		for (;;) {
			// Get the storage area
			StorageAreaResource storageArea = jfsClient.getResource(storageAreaUrl, "application/rdf+xml", null, StorageAreaResource.class);

			// Get the frontside URL.
			String curFrontsideUrl = storageArea.getFrontsideURL();
			if (curFrontsideUrl == null || curFrontsideUrl.equals(frontsideUrl))
				return false;

			// Update is required.
			storageArea.setFrontsideURL(frontsideUrl);

			// Update the storage area
			try {
				jfsClient.putResource(storageAreaUrl, storageArea, null, null);				
				return true;
			} catch (HttpConflictException e) {
				// someone updated the storage area before our PUT went through; retry
			} catch (HttpPreconditionFailedException e) {
				// same as above
			}
		}
	}
	
	/**
	 * Returns how many storage areas were actually changed, out of those given by
	 * getStorageAreaUrls.
	 */
	private int updateStorageAreas(JfsClient jfsClient) throws OAuthException,
			IOException, TeamRepositoryException, URISyntaxException,
			OAuthRequiredException, IllegalStateException, HttpException,
			TransformerException, ParserConfigurationException, SAXException {
				
		int counter = 0;
		String[] storageAreaUrls = getStorageAreaUrls();
		for (String storageAreaUrl : storageAreaUrls) {
			if (updateStorageArea(storageAreaUrl, jfsClient))
				counter++;
		}

		return counter;
	}
	
	/**
	 * Returns the rewritten value, or null when nothing changed; only absolute URIs are
	 * considered. The first old URL found that is a prefix of the value is replaced: with a map
	 * entry A to B, A + "/x" becomes B + "/x". When several keys are prefixes, which one applies
	 * depends on the HashMap's iteration order.
	 */
	private String updateUrl(String value, Map<String, String> urlMap) {
		String newValue = null;
		if (UriUtil.isAbsoluteUri(value)) {
			Iterator<String> iter = urlMap.keySet().iterator();
			while (iter.hasNext()) {
				String oldUrl = iter.next();
				if (value.startsWith(oldUrl)) {
					newValue = urlMap.get(oldUrl) + value.substring(oldUrl.length());
					break;
				}
			}
			// Query parameter values are then rewritten recursively, so a URL carried as a
			// parameter, such as compatUrl, is also mapped. The parameter arrays are changed in
			// place and then turned back into a query string.
			try {
				URI uri = new URI(newValue != null ? newValue : value);
				String query = uri.getQuery();
				if (query != null) {
					boolean paramsChanged = false;
					Map<String, String[]> queryParams = UriUtil.parseQueryParameters(query);
					Iterator<String[]> iter2 = queryParams.values().iterator();
					while (iter2.hasNext()) {
						String params[] = iter2.next();
						for (int i = 0; i < params.length; i++) {
							String newParam = updateUrl(params[i], urlMap);
							if (newParam != null) {
								params[i] = newParam;
								paramsChanged = true;
							}
						}
					}
					if (paramsChanged) {
						// The URI is rebuilt from its parts around the new query, and this
						// constructor quotes any characters that are not allowed.
						uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), UriUtil.queryString(queryParams), uri.getFragment());
						newValue = uri.toString();
					}
				}
			} catch (URISyntaxException e) {
				// Ignore
			}
		}
		return newValue;
	}
	
	private boolean updateUrls(Document document, Map<String, String> urlMap) {
		return updateUrls(document.getDocumentElement(), urlMap);
	}
	
	/**
	 * Depth-first pass over an element: its attributes first, then its text, then each child
	 * element. It returns true if anything in the subtree changed.
	 */
	private boolean updateUrls(Element elem, Map<String, String> urlMap) {
		boolean updated = false;
		NamedNodeMap attrs = elem.getAttributes();
		int len = attrs.getLength();
		for (int i = 0; i < len; i++) {
			Node attr = attrs.item(i);
			String value = attr.getNodeValue();
			if (value != null) {
				String newValue = updateUrl(value, urlMap);
				if (newValue != null) {
					attr.setNodeValue(newValue);
					updated = true;
				}
			}
		}
		// getTextContent joins the text of all descendants, so the text is rewritten only when
		// that combined string is an absolute URI that matches.
		String text = elem.getTextContent();
		if (text != null) {
			String newText = updateUrl(text, urlMap);
			if (newText != null) {
				elem.setTextContent(newText);
				updated = true;
			}
		}
		NodeList nodeList = elem.getChildNodes();
		len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (updateUrls((Element)node, urlMap))
					updated = true;
			}
		}
		return updated;
	}

}
