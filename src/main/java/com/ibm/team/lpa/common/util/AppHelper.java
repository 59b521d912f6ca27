/*
 * Queries a server's discovery service for the applications it lists and decides which of them
 * this code supports. instance keeps one AppHelper per root services URL in a shared map and calls
 * refresh on every lookup, so each call fetches the discovery document again. refresh sends an
 * authenticated GET and turns each Application element that has a rootServices entry and at least
 * one domain into an Application with its domains, publisher, context root, scope and about
 * service data. getSupportedApplications then filters that set by version and domain URI. For CM
 * applications it also checks the application's own about service and warns once per about URL
 * when that service reports version 3.0.
 */
package com.ibm.team.lpa.common.util;

import com.ibm.team.jfs.app.discovery.utils.AboutServicesUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.resources.AppVersion;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.common.util.resources.Domain;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.ws.http.HTTPException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHttpRequest;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Provides information about the applications listed by a server's
 * discovery service
 * 
 */
public class AppHelper {

	/**
	 * Message key for the warning logged when an application's about document cannot be fetched.
	 */
	private static String ERROR_FETCHING_ABOUT = "AppAboutUtil.ErrorFetchingAbout";

	/**
	 * Cache keyed by RootServicesUtil.getUrl() and guarded by synchronizing on the map itself; no
	 * entry is ever removed.
	 */
	private static Map<String, AppHelper> INSTANCE_MAP = new HashMap<String, AppHelper>();
	
	/**
	 * About URLs already warned about as unsupported, so each is logged only once; guarded by
	 * versionCheckErrorLock.
	 */
	private static Set<String> versionCheckErrors = new HashSet<String>();

	private static Object versionCheckErrorLock = new Object();

	public static AppHelper instance(RootServicesUtil jfsRsu)
			throws HttpException, IOException, TeamRepositoryException {
		AppHelper instance;
		// The lookup-or-create runs under the map lock, so two callers with the same URL share one
		// instance; refresh runs outside that lock and synchronizes on the instance instead.
		synchronized (INSTANCE_MAP) {
			if (INSTANCE_MAP.containsKey(jfsRsu.getUrl())) {
				instance = INSTANCE_MAP.get(jfsRsu.getUrl());
			} else {
				instance = new AppHelper(jfsRsu);
				INSTANCE_MAP.put(jfsRsu.getUrl(), instance);
			}
		}
		// Refresh runs on every call, even for a cached instance; parser and SAX errors become the
		// cause of an IOException, so callers only see the exception types this method declares.
		try {
			instance.refresh();
		} catch (ParserConfigurationException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		} catch (SAXException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
		return instance;
	}

	private RootServicesUtil rsu;
	private Set<Application> applications;

	private AppHelper(RootServicesUtil jfsRsu) {
		this.rsu = jfsRsu;
	}

	/**
	 * Rebuilds applications from the current discovery document. The set is replaced before any
	 * request, so it ends up empty when no discovery service is advertised, and holds only the
	 * applications added so far if a request or parse fails part-way.
	 */
	public synchronized void refresh() throws HttpException, IOException,
			ParserConfigurationException, SAXException,
			TeamRepositoryException {
		applications = new HashSet<Application>();
		String discoveryService = rsu.getService(
				"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/",
				"discovery");
		// A root services document without a discovery entry yields no applications and sends no
		// request.
		if (discoveryService != null) {
			Map<String, String> discoveryParams = new HashMap<String, String>();
			discoveryParams.put("type",
					"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application");
			String queryString = RequestUtil
					.getSingleValueQueryString(discoveryParams);
			// The type filter is appended after '?', and host, port and scheme are split out
			// because the client service takes the host separately from the request.
			URI discoveryUri = URI.create(discoveryService + "?" + queryString);
			HttpHost discoveryHost = new HttpHost(discoveryUri.getHost(),
					discoveryUri.getPort(), discoveryUri.getScheme());
			HttpRequest discoveryRequest = new BasicHttpRequest(
					HttpConstants.HttpMethod.GET.toString(),
					discoveryUri.toString());
			HttpResponse discoveryResponse = null;
			LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
			IAuthenticatingClientService authClientService = serviceContext
					.getService(IAuthenticatingClientService.class);
			try {
				// A non-200 status is raised as an HTTPException carrying the code; the finally
				// block still releases the response.
				discoveryResponse = authClientService
						.sendWithResponse(discoveryHost, discoveryRequest,
								false).getResponse();
				if ((discoveryResponse != null)
						&& (HttpStatus.SC_OK != discoveryResponse
								.getStatusLine().getStatusCode())) {
					throw new HTTPException(discoveryResponse.getStatusLine()
							.getStatusCode());
				}
				// Parse the discovery document
				Document discoveryDoc = XmlUtil.parse(discoveryResponse
						.getEntity().getContent());
				NodeList applicationNodes = discoveryDoc
						.getElementsByTagNameNS(
								"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/",
								"Application");
				// Applications without a rootServices child are skipped, and only the first
				// rootServices element's resource attribute is used.
				for (int i = 0; i < applicationNodes.getLength(); i++) {
					Element appElem = (Element) applicationNodes.item(i);
					NodeList rootServicesNodes = appElem
							.getElementsByTagNameNS(
									"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/",
									"rootServices");
					if (rootServicesNodes.getLength() > 0) {
						String title = null;
						String identifier = null;
						AppVersion version = null;
						String contextRoot = null;
						String scope = null;
						String aboutServiceUrl = null;

						Element rootServicesElem = (Element) rootServicesNodes
								.item(0);
						String rootservices = rootServicesElem
								.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#",
										"resource");
						NodeList domainNodes = appElem.getElementsByTagNameNS(
								"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/",
								"domain");
						// Each domain element becomes a Domain built from its first identifier and
						// first title; either stays null when its element is missing.
						Set<Domain> domains = new HashSet<Domain>();
						if (domainNodes.getLength() > 0) {
							for (int j = 0; j < domainNodes.getLength(); j++) {
								Element domainElem = (Element) domainNodes
										.item(j);
								String domainUri = null;
								String domainLabel = null;
								NodeList identifierList = domainElem
										.getElementsByTagNameNS(
												"http://purl.org/dc/terms/",
												"identifier");
								if (identifierList.getLength() > 0) {
									domainUri = identifierList.item(0)
											.getTextContent();
								}
								NodeList titleList = domainElem
										.getElementsByTagNameNS(
												"http://purl.org/dc/terms/",
												"title");
								if (titleList.getLength() > 0) {
									domainLabel = titleList.item(0)
											.getTextContent();
								}
								domains.add(new Domain(domainUri, domainLabel));
							}
						}
						// Applications that list no domain are not added at all.
						if (!domains.isEmpty()) {

							Domain rmDomain = null;
							Domain amDomain = null;
							for (Domain domain : domains) {
								if ("http://open-services.net/ns/rm#".equals(domain.getUri())) {
									rmDomain = domain;
								}
								if ("http://open-services.net/ns/am#".equals(domain.getUri())) {
									amDomain = domain;
								}
							}
							
							// If both the RM and AM domains are found,
							// remove the RM domain.
							if (rmDomain!=null && amDomain!=null) {
								domains.remove(rmDomain);
							}

							NodeList publisherNodes = appElem
									.getElementsByTagNameNS(
											"http://purl.org/dc/terms/",
											"publisher");
							// The dcterms publisher text becomes the title; contextRoot and scope
							// likewise take the first matching element's text and stay null when
							// absent.
							if (publisherNodes.getLength() > 0) {
								Element publisherElem = (Element) publisherNodes
										.item(0);
								title = publisherElem.getTextContent();
							}
							NodeList contextRootNodes = appElem
									.getElementsByTagNameNS(
											"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/",
											"contextRoot");
							if (contextRootNodes.getLength() > 0) {
								Element contextRootElem = (Element) contextRootNodes
										.item(0);
								contextRoot = contextRootElem.getTextContent();
							}
							NodeList scopeNodes = appElem
									.getElementsByTagNameNS(
											"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/",
											"scope");
							if (scopeNodes.getLength() > 0) {
								Element scopeElem = (Element) scopeNodes
										.item(0);
								scope = scopeElem.getTextContent();
							}
							// The about service URL is the resource attribute of a publisher
							// element in the core namespace, which differs from the dcterms
							// publisher read above.
							NodeList aboutServiceNodes = appElem
									.getElementsByTagNameNS(
											"http://open-services.net/ns/core#",
											"publisher");
							if (aboutServiceNodes.getLength() > 0) {
								Element aboutServiceElem = (Element) aboutServiceNodes
										.item(0);
								aboutServiceUrl = aboutServiceElem
										.getAttributeNS(
												"http://www.w3.org/1999/02/22-rdf-syntax-ns#",
												"resource");
							}
							// Identifier and version come from the about service; on a
							// URISyntaxException both stay null, which later makes
							// getSupportedApplications leave the application out.
							if (aboutServiceUrl != null) {
								try {
									AboutServicesUtil asu = AboutServicesUtil
											.instance(aboutServiceUrl);
									identifier = asu.getIdentifier();
									version = new AppVersion(asu.getVersion());
								} catch (URISyntaxException e) {
								}
							}
							applications.add(new Application(title, identifier,
									version, contextRoot, rootservices, scope,
									aboutServiceUrl, domains, rsu.getUrl()));
						}
					}
				}
			} finally {
				// Runs on every path out of the try, including the HTTPException above.
				HttpResponseUtil.finalize(discoveryResponse);
			}
		}
	}

	/**
	 * Returns a new set, so callers cannot change the cached applications. An application without
	 * a version value is skipped; otherwise it is added when one of its domains has a recognised
	 * URI.
	 */
	public synchronized Set<Application> getSupportedApplications() {
		Set<Application> supported = new HashSet<Application>();
		for (Application curApp : applications) {
			if ((curApp.getVersion() != null)
					&& (curApp.getVersion().getValue() != null)) {
				for (Domain curDomain : curApp.getDomains()) {
					String uri = curDomain.getUri();
					// For a CM domain, the version is read from the application's own about
					// document, found through its root services URL. Version 3.0 is logged once
					// per about URL and is not added for this domain. Any other version is added.
					// If the about fetch fails, a warning is logged and the application is still
					// added.
					if ("http://open-services.net/ns/cm#".equals(uri)) {
						String appAbout = RootServicesUtil.instance(
								curApp.getRootServicesUrl())
								.getAboutServicesUrl();
						AppAboutUtil appAboutUtil = AppAboutUtil
								.instance(appAbout);
						if (appAboutUtil.getStatus().isOK()) {
							if ("3.0".equals(appAboutUtil.getVersion())) {
								synchronized (versionCheckErrorLock) {
									if (!versionCheckErrors.contains(appAbout)) {
										versionCheckErrors.add(appAbout);
										LoggingConcerns.APPLICATIONS
												.warn(NLS
														.bind(Messages
																.getServerString("AppHelper.UnsupportedRtc"),
																appAbout));
									}
								}
								// continue moves on to the next domain of the same application,
								// not to the next application.
								continue;
							}
							supported.add(curApp);
						} else {
							LoggingConcerns.APPLICATIONS
									.warn(NLS.bind(
											Messages.getServerString(ERROR_FETCHING_ABOUT),
											appAbout), appAboutUtil.getStatus()
											.getException());
							supported.add(curApp);
						}
						continue;
					} else if ("http://open-services.net/ns/qm#".equals(uri)
							|| "http://open-services.net/ns/rm#".equals(uri)
							|| "http://open-services.net/ns/am#".equals(uri)) {
						// QM, RM and AM domains, like the pd and config domains below, add the
						// application and stop scanning its remaining domains.
						supported.add(curApp);
						break;
					} else if ("http://galbenia.net/ns/pd#".equals(uri)) {
						supported.add(curApp);
						break;
					} else if ("http://open-services.net/ns/config#".equals(uri)) {
						supported.add(curApp);
						break;
					}
				}
			}
		}
		return supported;
	}

}
