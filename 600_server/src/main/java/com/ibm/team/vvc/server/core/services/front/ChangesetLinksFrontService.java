/*
 * Serves a REST resource that adds, lists and removes typed links from a change set to target
 * URIs. Each entry point first resolves the change set, either directly or from a change-set
 * configuration URI through a stored query, then loads it through ChangesetService. Links are kept
 * in the change set's clmLinks collection. The exception is links of the outgoing tracks-changes
 * type when a consumer server is named: those live on the consumer, and getAllLinks finds them by
 * walking its friends, root services, service-provider and services documents down to
 * change-request query URLs. createLink and deleteLink can also push the matching back link to a
 * second server through processSecondServer.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.google.common.base.Charsets;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.query.Optimized;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QTemplate;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.QueryTemplateLoader;
import com.ibm.team.vvc.server.core.internal.clm.AbstractLinkOperationFactory;
import com.ibm.team.vvc.server.core.internal.clm.BackLinkInformationRetrievalException;
import com.ibm.team.vvc.server.core.internal.clm.CALMHttpClientWrapperService;
import com.ibm.team.vvc.server.core.internal.clm.IAbstractBackLinkOperation;
import com.ibm.team.vvc.server.core.internal.clm.ICALMHttpClientWrapperService;
import com.ibm.team.vvc.server.core.internal.clm.ILink;
import com.ibm.team.vvc.server.core.internal.clm.Link;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationUpdater;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.shared.common.rdf.RdfPair;
import com.ibm.team.vvc.shared.core.models.ChangeSet;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Path("/changesetLinks")
public class ChangesetLinksFrontService implements FrontingService, UsesRequestContext {

	private static final String CONSUMER_URL = "consumerUrl"; //$NON-NLS-1$
	
	private static final String BACKLINK_URL = "backlinkUrl"; //$NON-NLS-1$
	
	/**
	 * Query template used to map a configuration URI to its change set URI;
	 * getChangesetUriFromChangesetConfigurationUri asserts it is non-null, so it must be set
	 * before any lookup by configuration.
	 */
	@Optimized(workItems = "41125")
	public static QTemplate getChangesetUriFromChangesetConfigurationUri;
	
	/**
	 * The namespace and local-name pairs below are matched against getNamespaceURI and
	 * getLocalName of DOM nodes, which is why the parser factory in getAllLinks is made namespace
	 * aware.
	 */
	private static String jd_ns = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"; //$NON-NLS-1$
																					
	private static String jd_friend = "Friend"; //$NON-NLS-1$ 
	
	private static String rdf_ns = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	
	private static String rdf_resource = "resource"; //$NON-NLS-1$ 

	private static String jd_root_services = "rootServices"; //$NON-NLS-1$ 
	
	private static String dc_ns = "http://purl.org/dc/terms/"; //$NON-NLS-1$ 

	private static String dc_title = "title"; //$NON-NLS-1$ 
	
	private static String jazz_ns = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$
	
	private static String jazz_internal = "internal"; //$NON-NLS-1$ 	
	
	private static String oslc_cm_ns = "http://open-services.net/xmlns/cm/1.0/"; //$NON-NLS-1$
	
	private static String oslc_cm_cmServiceProviders = "cmServiceProviders"; //$NON-NLS-1$
	
	private static String xd_ns = "http://open-services.net/xmlns/discovery/1.0/"; //$NON-NLS-1$

	private static String xd_entry = "entry"; //$NON-NLS-1$ 
	
	private static String xd_services = "services"; //$NON-NLS-1$ 

	private static String xd_serviceProvider = "ServiceProvider"; //$NON-NLS-1$ 
	
	private static String oslc_cm_changeRequests = "changeRequests"; //$NON-NLS-1$
	
	private static String oslc_cm_simpleQuery = "simpleQuery"; //$NON-NLS-1$
	
	private static String oslc_cm_url = "url"; //$NON-NLS-1$
	
	private static String rdf_ns_Description = "Description"; //$NON-NLS-1$
	
	private static String rdf_about = "about"; //$NON-NLS-1$
	
	private static String rdfs_ns = "http://www.w3.org/2000/01/rdf-schema#"; //$NON-NLS-1$
	
	private static String rdfs_member = "member"; //$NON-NLS-1$

	/**
	 * Link predicate whose links are owned by the consumer server when a consumerUrl is given:
	 * such links are neither stored locally by createLink nor listed from local storage by
	 * getAllLinks in that case.
	 */
	private static String OUTGOING_LINK_TYPE = "http://galbenia.net/ns/vvc/link/tracksChanges/rtc"; //$NON-NLS-1$
	
	static {
		// Runs once when the class loads, ahead of any request that needs the static query
		// template.
		QueryTemplateLoader.load(ChangesetLinksFrontService.class);
	}

	public static final Logger logger = Logger.getLogger(ConfigurationUpdater.class);
	
	/**
	 * Set by the framework through setRequestContext and used by every entry point for queries,
	 * services and HTTP clients, so it must be set before any request method runs.
	 */
	private RequestContext context;
	
	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}
	
	/**
	 * Resolves a change set URI by binding the configuration URI to the template's "config"
	 * parameter and reading the single "changeset" value; both the template and the argument must
	 * be non-null or Assert fails.
	 */
	private String getChangesetUriFromChangesetConfigurationUri(String changesetConfigurationUri) {
		Assert.isNotNull(getChangesetUriFromChangesetConfigurationUri);
		Assert.isNotNull(changesetConfigurationUri);
		Query changesetQuery = Query.of(getChangesetUriFromChangesetConfigurationUri, "config", changesetConfigurationUri);
		return context.getQueryService().queryForSingleValue(changesetQuery, "changeset", new QOption[0]);
	}

	@POST
	public void createLink(@QueryParam("changeset") String changesetUri, @QueryParam("changesetConfiguration") String changesetConfigurationUri,
			@QueryParam("predicate") String predicate, @QueryParam("target") String[] targets,
			@QueryParam("backlinkPredicate") String backLinkPredicate,
			@QueryParam(CONSUMER_URL) String consumerUrl, @QueryParam(BACKLINK_URL) String backlinkUrl) {

		// Callers may pass either the change set URI or its configuration URI; the direct URI wins
		// when both are given.
		if (changesetUri == null) {
			changesetUri = getChangesetUriFromChangesetConfigurationUri(changesetConfigurationUri);
		}
		Assert.isNotNull(changesetUri);

		Assert.isNotNull(predicate);
		Assert.isNotNull(targets);
		
		// validate predicate is a URI
		URI.create(predicate);

		ChangesetService changesetService = (ChangesetService) context.getService(ChangesetService.class);
		// The change set is loaded before branching because the back-link step below needs its
		// title even when nothing is stored locally.
		ChangeSet changeSet = changesetService.get(changesetUri).get(0);

		// A link is stored here unless a consumer is named and the predicate is the outgoing type;
		// with no consumerUrl even outgoing links are kept locally.
		if (consumerUrl == null || !OUTGOING_LINK_TYPE.equals(predicate)) {
			// Then record the link on this server.			
			Collection<RdfPair> clmLinks = changeSet.getClmLinks();
			// URI.create throws IllegalArgumentException on a malformed target, so a bad target
			// aborts the request before the update is written.
			for (String target : targets) {
				RdfPair rdfPair = new RdfPair(predicate, URI.create(target));
				clmLinks.add(rdfPair);
			}
	
			// One update persists all targets added in the loop above.
			changesetService.update(changeSet.getSecurityContext(), changeSet);
		}

		// Each target gets its own back-link operation; the first
		// BackLinkInformationRetrievalException stops the loop, so earlier targets keep their back
		// links.
		if (backlinkUrl != null) {
			try {
				for (String target : targets) {
					ILink currentLink = new Link(changesetUri, predicate, backlinkUrl, target, changeSet.getTitle()); 					
					processSecondServer(currentLink, IAbstractBackLinkOperation.OperationType.ADD, consumerUrl); 
				}
			} catch (BackLinkInformationRetrievalException e) {
				throw new ServerRuntimeException(e);
			}
		}
	}

	@GET
	public HttpEntity getAllLinks(@QueryParam("changeset") String changesetUri, @QueryParam("changesetConfiguration") String changesetConfigurationUri,
			@QueryParam("consumerUrl") String consumerUrl) {
					
		if (changesetUri == null) {
			changesetUri = getChangesetUriFromChangesetConfigurationUri(changesetConfigurationUri);
		}
		Assert.isNotNull(changesetUri);

		ChangesetService changesetService = (ChangesetService) context.getService(ChangesetService.class);
		ChangeSet changeSet = changesetService.get(changesetUri).get(0);

		Collection<RdfPair> clmLinks = changeSet.getClmLinks();
	
		JSONArray array = new JSONArray();
		
		// With a consumerUrl, local outgoing-type entries are skipped because the remote query
		// below reports those links instead; all other predicates are always listed from local
		// storage.
		for (RdfPair entry : clmLinks) {
			if (consumerUrl != null && OUTGOING_LINK_TYPE.equals(entry.predicate)) {
				// consumerUrl supplies links
			} else {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("predicate", entry.predicate); //$NON-NLS-1$
				jsonObject.put("target", entry.target.toString()); //$NON-NLS-1$
				array.add(jsonObject);		
			}				
		}
		
		// Discovery runs in stages, each feeding the next: friends document, then each friend's
		// root services, then its service providers, then services documents, then change-request
		// queries.
		if (consumerUrl != null) {		
			CALMHttpClientWrapperService service = new CALMHttpClientWrapperService(context, consumerUrl);
			
			// Collects every URL that failed in a later stage; each one is appended to the result
			// as an {"error": url} object instead of failing the whole request.
			List<String> errorUrls = new ArrayList<String>(4);
			
			HttpResponse response = null;
			Document doc = null;
			
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setNamespaceAware(true);
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = null;
			try {
				// remote documents must not pull in external entities or DTDs
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				documentBuilder = documentBuilderFactory.newDocumentBuilder();

				// A failure to fetch or parse the friends document aborts the request, unlike
				// later stages, which only log and record the URL.
				response = service.getResource(consumerUrl+"/friends", null);
				doc = documentBuilder.parse(response.getEntity().getContent());
			} catch (Exception e) {
				errorUrls.add(consumerUrl+"/friends");
				throw new ServerRuntimeException("Unable to load "+consumerUrl+"/friends", e);
			} finally {
				entityUtilsConsumeEntity(response);
			}

			Map<String,String> map = new HashMap<String,String>(4);
			
			// doc is non-null here because any failure in the block above throws.
			Element documentElement = doc.getDocumentElement();
			NodeList nodeList = documentElement.getChildNodes();
			// Only direct children of the root element are inspected; friend entries nested deeper
			// are ignored.
			for (int i=0; i<nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (jd_ns.equals(node.getNamespaceURI()) && jd_friend.equals(node.getLocalName())) {
					NodeList nodeList2 = node.getChildNodes();
					String title = null;
					String rootservices = null;
					boolean internal = false;
					
					for (int j=0; j<nodeList2.getLength(); j++) {
						Node node2 = nodeList2.item(j);
						if (jd_ns.equals(node2.getNamespaceURI()) && jd_root_services.equals(node2.getLocalName())) {							
							NamedNodeMap attrs = node2.getAttributes();
							for (int k=0; k<attrs.getLength(); k++) {
								Node attr = attrs.item(k);
								if (rdf_ns.equals(attr.getNamespaceURI()) && rdf_resource.equals(attr.getLocalName())) {
									rootservices = attr.getNodeValue();
								}
							}
						} else if (dc_ns.equals(node2.getNamespaceURI()) && dc_title.equals(node2.getLocalName())) {
							title = node2.getTextContent();
						} else if (jazz_ns.equals(node2.getNamespaceURI()) && jazz_internal.equals(node2.getLocalName())) {
							internal = Boolean.parseBoolean(node2.getNodeValue());
						}
					}
					// A friend is used only when it has both a title and a root-services resource
					// and is not flagged internal; friends with the same title overwrite each
					// other, the later one winning.
					if (!internal && title != null && rootservices != null) {
						map.put(title, rootservices);
					}
				}			
			}
			
			Map<String,String> cmServiceProvidersMap = new HashMap<String,String>(map.size());
			
			for (Map.Entry<String,String> entry : map.entrySet()) {				
				try {
					// response is reused across every stage; the finally block consumes each
					// response before the next request reuses the variable.
					response = service.getResource(entry.getValue(), null);
					doc = documentBuilder.parse(response.getEntity().getContent());
					
					documentElement = doc.getDocumentElement();
					nodeList = documentElement.getChildNodes();

					for (int i=0; i<nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (oslc_cm_ns.equals(node.getNamespaceURI()) && oslc_cm_cmServiceProviders.equals(node.getLocalName())) {							
							NamedNodeMap attrs = node.getAttributes();
							// The first rdf:resource attribute of a cmServiceProviders element is
							// taken; a later such element for the same friend replaces the map
							// entry.
							for (int j=0; j<attrs.getLength(); j++) {
								Node attr = attrs.item(j);
								if (rdf_ns.equals(attr.getNamespaceURI()) && rdf_resource.equals(attr.getLocalName())) {
									cmServiceProvidersMap.put(entry.getKey(), attr.getNodeValue());
									break;
								}
							}							
						}
					}
				} catch (Exception e) {
					errorUrls.add(entry.getValue());
					logger.error("Unable to load friend "+entry.getValue(), e);
				} finally {
					entityUtilsConsumeEntity(response);
				}
			}
			
			List<String> servicesXml = new ArrayList<String>(cmServiceProvidersMap.size() * 4);
			
			for (Map.Entry<String,String> entry : cmServiceProvidersMap.entrySet()) {
				try {
					response = service.getResource(entry.getValue(), null);
					doc = documentBuilder.parse(response.getEntity().getContent());
					
					documentElement = doc.getDocumentElement();
					nodeList = documentElement.getChildNodes();

					for (int i=0; i<nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (xd_ns.equals(node.getNamespaceURI()) && xd_entry.equals(node.getLocalName())) {
							NodeList nodeList2 = node.getChildNodes();
							
							for (int j=0; j<nodeList2.getLength(); j++) {
								Node node2 = nodeList2.item(j);
								if (xd_ns.equals(node2.getNamespaceURI()) && xd_serviceProvider.equals(node2.getLocalName())) {
									NodeList nodeList3 = node2.getChildNodes();
									
									for (int k=0; k<nodeList3.getLength(); k++) {
										Node node3 = nodeList3.item(k);
										if (xd_ns.equals(node3.getNamespaceURI()) && xd_services.equals(node3.getLocalName())) {
											NamedNodeMap attrs = node3.getAttributes();
											// Each services element contributes at most one URL,
											// its first rdf:resource attribute; several providers
											// can yield several services documents.
											for (int l=0; l<attrs.getLength(); l++) {
												Node attr = attrs.item(l);
												if (rdf_ns.equals(attr.getNamespaceURI()) && rdf_resource.equals(attr.getLocalName())) {
													servicesXml.add(attr.getNodeValue());
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					errorUrls.add(entry.getValue());
					logger.error("Unable to load ServiceProvider "+entry.getValue(), e);
				} finally {
					entityUtilsConsumeEntity(response);
				}
			}					
			
			List<String> queryUrls = new ArrayList<String>(servicesXml.size());
			for (String servicesXmlUrl : servicesXml) {
				try {
					response = service.getResource(servicesXmlUrl, null);					
					doc = documentBuilder.parse(response.getEntity().getContent());
					
					documentElement = doc.getDocumentElement();
					nodeList = documentElement.getChildNodes();

					for (int i=0; i<nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (oslc_cm_ns.equals(node.getNamespaceURI()) && oslc_cm_changeRequests.equals(node.getLocalName())) {
							NodeList nodeList2 = node.getChildNodes();
							
							for (int j=0; j<nodeList2.getLength(); j++) {
								Node node2 = nodeList2.item(j);
								if (oslc_cm_ns.equals(node2.getNamespaceURI()) && oslc_cm_simpleQuery.equals(node2.getLocalName())) {
									NodeList nodeList3 = node2.getChildNodes();
									
									for (int k=0; k<nodeList3.getLength(); k++) {
										Node node3 = nodeList3.item(k);
										// The text content of each url element under
										// changeRequests/simpleQuery becomes a query endpoint.
										if (oslc_cm_ns.equals(node3.getNamespaceURI()) && oslc_cm_url.equals(node3.getLocalName())) {											
											queryUrls.add(node3.getTextContent());
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					errorUrls.add(servicesXmlUrl);
					logger.error("Unable to load services.xml "+servicesXmlUrl, e);
				} finally {
					entityUtilsConsumeEntity(response);
				}
			}					
			
			// Only the change-request queries send an Accept header; the discovery fetches above
			// pass null headers.
			List<BasicHeader> headers = Collections.<BasicHeader>singletonList(new BasicHeader("Accept","application/rdf+xml"));
			for (String queryUrl : queryUrls) {
				String fullQueryUrl = null;
				
				try {
					// Builds an encoded query that selects change requests tracking this change
					// set; for changesetUri "cs1" the where part becomes
					// oslc.where=oslc_cm%3AtracksChangeSet%3D%3Ccs1%3E. fullQueryUrl stays null if
					// encoding fails, and that null is what gets recorded as the error.
					fullQueryUrl = queryUrl 
									+ "?oslc.prefix=oslc_cm" + URLEncoder.encode("=<http://open-services.net/ns/cm#>", Charsets.US_ASCII.name())
									+ "&oslc.where=" + URLEncoder.encode("oslc_cm:tracksChangeSet=<"+changesetUri+">", Charsets.US_ASCII.name()); 
		
					response = service.getResource(fullQueryUrl, headers);
					doc = documentBuilder.parse(response.getEntity().getContent());
					
					documentElement = doc.getDocumentElement();
					nodeList = documentElement.getChildNodes();

					for (int i=0; i<nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (rdf_ns.equals(node.getNamespaceURI()) && rdf_ns_Description.equals(node.getLocalName())) {
							NamedNodeMap attrs = node.getAttributes();
							for (int j=0; j<attrs.getLength(); j++) {
								Node attr = attrs.item(j);
								if (rdf_ns.equals(attr.getNamespaceURI()) && rdf_about.equals(attr.getLocalName())) {
									// Only the Description whose rdf:about equals the bare query
									// URL, without the parameters added above, holds the result
									// set; its rdfs:member resources are reported as outgoing-type
									// links.
									if (queryUrl.equals(attr.getNodeValue())) {
										NodeList nodeList2 = node.getChildNodes();
										
										for (int k=0; k<nodeList2.getLength(); k++) {
											Node node2 = nodeList2.item(k);
											if (rdfs_ns.equals(node2.getNamespaceURI()) && rdfs_member.equals(node2.getLocalName())) {												
												NamedNodeMap attrs2 = node2.getAttributes();
												for (int l=0; l<attrs2.getLength(); l++) {
													Node attr2 = attrs2.item(l);
													if (rdf_ns.equals(attr2.getNamespaceURI()) && rdf_resource.equals(attr2.getLocalName())) {
														JSONObject jsonObject = new JSONObject();
														jsonObject.put("predicate", OUTGOING_LINK_TYPE); //$NON-NLS-1$
														jsonObject.put("target", attr2.getNodeValue()); //$NON-NLS-1$
														array.add(jsonObject);														
													}
												}
											}
										}										
									}
								}
							}							
						}
					}					
				} catch (Exception e) {
					errorUrls.add(fullQueryUrl);
					logger.error("Unable to query "+fullQueryUrl, e);
				} finally {
					entityUtilsConsumeEntity(response);
				}
			}
			
			if (errorUrls.size() > 0) {
				for (String errorUrl : errorUrls) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("error", errorUrl);
					array.add(jsonObject);		
				}
			}
		}

		// Error objects are added after all link objects, so clients see links first and then the
		// failed URLs.
		try {
			return JSONEntity.createJSONEntity(array);
		} catch (IOException e) {
			throw new ServerRuntimeException("Cannot compute links for changeset.", e);
		}
	}

	@DELETE
	public void deleteLink(@QueryParam("changeset") String changesetUri, @QueryParam("changesetConfiguration") String changesetConfigurationUri,
			@QueryParam("predicate") String predicate, @QueryParam("target") String target,
			@QueryParam(CONSUMER_URL) String consumerUrl, @QueryParam(BACKLINK_URL) String backlinkUrl) {

		if (changesetUri == null) {
			changesetUri = getChangesetUriFromChangesetConfigurationUri(changesetConfigurationUri);
		}
		Assert.isNotNull(changesetUri);

		// At least one of predicate and backlinkUrl must be present; target is always required.
		if (backlinkUrl == null) {
			Assert.isNotNull(predicate);
		}
		if (predicate == null) {
			Assert.isNotNull(backlinkUrl);
		}
		
		Assert.isNotNull(target);

		ChangesetService service = (ChangesetService) context.getService(ChangesetService.class);
		ChangeSet changeSet = service.get(changesetUri).get(0);
		
		// Local storage is touched only for a non-null predicate other than the outgoing type;
		// outgoing links and back-link-only deletes go straight to the second server.
		if (predicate != null && !OUTGOING_LINK_TYPE.equals(predicate)) {
			// The link only appears on this server.
			Collection<RdfPair> clmLinks = changeSet.getClmLinks();
	
			URI predicateUri = predicate == null ? null : URI.create(predicate);
			URI targetUri = URI.create(target);
	
			boolean found = false;
			for (Iterator<RdfPair> i = clmLinks.iterator(); i.hasNext();) {
				RdfPair rdfPair = i.next();
				// The cast relies on createLink storing targets as URI instances.
				URI entryTarget = (URI) rdfPair.target;
				// Predicates are compared as URIs, so equal strings match; only the first matching
				// pair is removed and persisted.
				if (URI.create(rdfPair.predicate).equals(predicateUri) && entryTarget.equals(targetUri)) {
					i.remove();
					service.update(changeSet.getSecurityContext(), changeSet);
					found = true;
					break;
				}
			}
	
			// A missing local link surfaces as a wrapped HttpNotFoundException, and no back-link
			// removal is attempted.
			if (!found) {
				throw new ServerRuntimeException(new HttpNotFoundException());
			}
		}
		
		if (backlinkUrl != null) {
			try {
				// predicate may be null here when only backlinkUrl was given.
				ILink currentLink = new Link(changesetUri, predicate, backlinkUrl, target, changeSet.getTitle()); 					
				processSecondServer(currentLink, IAbstractBackLinkOperation.OperationType.REMOVE, consumerUrl);
			} catch (BackLinkInformationRetrievalException e) {
				throw new ServerRuntimeException(e);
			}
		}
	}

	@Override
	public String getFrontingName() {
		// Returns the same name as the class-level @Path.
		return "changesetLinks";
	}

	@Override
	public boolean includeInRootServices() {
		// Returning true asks the fronting framework to list this service in the root services
		// document.
		return true;
	}
	
	/**
	 * Performs the back link operation on the second server.
	 * 
	 * @param currentLink The link just collected
	 * @param operationType Should it be added or removed
	 * @param consumerUrl The URL of the consumer server
	 * @throws BackLinkInformationRetrievalException 
	 */
	private void processSecondServer(ILink currentLink, IAbstractBackLinkOperation.OperationType operationType, String consumerUrl) throws BackLinkInformationRetrievalException {
		
		// Builds a fresh HTTP client for the consumer on each call; createLink calls this once per
		// target.
		ICALMHttpClientWrapperService clmHttpClient = new CALMHttpClientWrapperService(context, consumerUrl);

		// The factory picks an operation for the link; when it returns null, no back link is
		// written and no error is raised.
		IAbstractBackLinkOperation cmo = AbstractLinkOperationFactory.createLinkOperation(context, currentLink, clmHttpClient);
		if (cmo != null) {
			HttpResponse response = null;

			try {
				response = cmo.performOperation(operationType);
			} catch (BackLinkInformationRetrievalException e) {
				// On failure, the response is released and the factory's next choice is tried
				// once; a failure of that retry propagates to the caller, which wraps it in
				// ServerRuntimeException.
				entityUtilsConsumeEntity(response);
				
				// try the next operation in the chain
				cmo = AbstractLinkOperationFactory.getNextChoice(context, currentLink, clmHttpClient);
				response = cmo.performOperation(operationType);	
			} finally {
				entityUtilsConsumeEntity(response);
			}			
		}
	}

 	/**
 	 * Releases a response's entity by reading out and closing its content stream so the connection
 	 * can be reused; it accepts a null response or entity, and IO errors are logged rather than
 	 * thrown so cleanup never hides the original outcome.
 	 */
 	private void entityUtilsConsumeEntity(HttpResponse response) {
 		if (response != null) {
 			HttpEntity entity = response.getEntity();
 			if (entity != null) {
 				try {
 					EntityUtils.consume(entity);
				} catch (IOException e) {
					logger.error("Unable to clean up on error", e);
				}
 			}
 		}
 	}
}
