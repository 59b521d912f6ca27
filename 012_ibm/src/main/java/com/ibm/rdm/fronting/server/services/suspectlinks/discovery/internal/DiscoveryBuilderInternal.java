/*
 * Builds Jena RDF models that describe discovered applications and their service providers for
 * suspect-link discovery. buildDiscoveryModel asks the discovery service for application,
 * tracked-resource-set and service-provider-catalog entries and groups them by their publisher
 * literal. For each publisher that has all three, it fetches the about document, the catalog and
 * each provider's consumer registry to build publisher, service provider and friend resources. It
 * then merges in tracked applications from a SPARQL query and drops friend links that point to
 * providers it did not build. buildServiceProviderModel fetches the given provider documents and
 * their resource shapes, sorting shape properties into link types or attributes.
 */
package com.ibm.rdm.fronting.server.services.suspectlinks.discovery.internal;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.suspectlinks.SuspectModel;
import com.ibm.rdm.fronting.server.services.suspectlinks.discovery.IDiscoveryBuilder;
import com.ibm.rdm.fronting.server.services.suspectlinks.http.client.SuspectHttpFactory;
import com.ibm.rdm.fronting.server.services.suspectlinks.internal.SuspectConstants;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.oauth.OAuthParams;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The only field is the static logger, so each public call builds its own maps, HTTP client,
 * context and model.
 */
@SuppressWarnings("unchecked")
public class DiscoveryBuilderInternal implements IDiscoveryBuilder{

	private static final Log logger = LogFactory.getLog(DiscoveryBuilderInternal.class);

	@Override
	public Model buildDiscoveryModel(RestParams params) throws IOException
	{
		// The three maps are joined on the publisher literal; a later service of the same type and
		// publisher replaces an earlier one in its map.
		Map<String,IServiceResource> publisherToApplicationMap = new HashMap<String,IServiceResource>();
		Map<String,IServiceResource> publisherToTRSMap = new HashMap<String,IServiceResource>();
		Map<String,IServiceResource> publisherToServiceProviderCatalogMap = new HashMap<String,IServiceResource>();
		IConfig config = Config.getInstance();
		// Discovery is read at the shared server URL with "/discovery" appended and is filtered to
		// the six service types that the loop below sorts.
		IServiceResource[] serviceResources = Discovery.getHelper(config.getSharedJFSServerURL()
				.concat("/discovery")).getServices(new String[] { "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application",
				SuspectConstants.SERVICE_TYPE_TRACKED_RESOURCE_SET_PROVIDER,
				"http://open-services.net/xmlns/rm/1.0/RmServiceProviders",
				"http://open-services.net/xmlns/qm/1.0/QmServiceProviders",
				"http://open-services.net/xmlns/cm/1.0/CmServiceProviders",
				"http://open-services.net/xmlns/am/1.0/AmServiceProviders" }, null);
		for (IServiceResource serviceResource:serviceResources ) {
			IServiceResourceProperty publisherProperty = serviceResource.getProperty(SuspectConstants.SERVICE_PROPERTY_PUBLISHER);
			// The publisher literal is the join key, so a service without a literal publisher
			// cannot be matched and is skipped.
			if (publisherProperty != null && publisherProperty.isLiteral()) {
				Map<String,IServiceResource> publisherMap = null;
				// Any type not matched here leaves publisherMap null, and that service is dropped
				// by the check below.
				if (serviceResource.getType().equals("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application"))
					publisherMap = publisherToApplicationMap;
				else if (serviceResource.getType().equals(SuspectConstants.SERVICE_TYPE_TRACKED_RESOURCE_SET_PROVIDER))
					publisherMap = publisherToTRSMap;
				else if (serviceResource.getType().equals("http://open-services.net/xmlns/rm/1.0/RmServiceProviders") ||
						serviceResource.getType().equals("http://open-services.net/xmlns/qm/1.0/QmServiceProviders") ||
						serviceResource.getType().equals("http://open-services.net/xmlns/cm/1.0/CmServiceProviders") ||
						serviceResource.getType().equals("http://open-services.net/xmlns/am/1.0/AmServiceProviders") )
					publisherMap = publisherToServiceProviderCatalogMap;
				if (publisherMap != null) {
					publisherMap.put(publisherProperty.getLiteral(), serviceResource);
				}
			}
		}
		
		String baseUrl = new StringBuilder(String.valueOf(config.getRDMFrontSideURL())).append("/").append(RRCConstants.Service.SuspectDiscovery.getName()).toString();
		
		//Initialize the discovery model
		Model model = SuspectModel.initializeSuspectDiscoveryModel();
		// Tracked applications must be in the model before the scan below, which looks them up by
		// their tracked resource set.
		model.add(getTrackedApplications());
		
		//In order to set the trackedApplication property on a publisher, we need to find any TrackedApplication resources already existing.
		//Create a map from the TRSUrl of the tracked application to the tracked application resource.
		Map<String,Resource> trsUrlsToTrackedApplications = new HashMap<String,Resource>();
		ResIterator trackedApplicationsIterator = model.listResourcesWithProperty(SuspectModel.trackedResourceSet);
		while (trackedApplicationsIterator.hasNext()) {
			Resource trackedApplicationResource = trackedApplicationsIterator.next();
			// Keyed by the URI of the trackedResourceSet object; if two tracked applications share
			// one, the one iterated last wins.
			trsUrlsToTrackedApplications.put(trackedApplicationResource.getPropertyResourceValue(SuspectModel.trackedResourceSet).getURI(),trackedApplicationResource);
		}
		
		//create and populate discovery resource that represents the service
		Resource discoveryResource = model.createResource(baseUrl, SuspectModel.discoveryType);
		// Only publishers that have an application entry are visited, so a tracked resource set or
		// catalog with no matching application is ignored.
		for (String publisher : publisherToApplicationMap.keySet()) {
			IServiceResource applicationResource = publisherToApplicationMap.get(publisher);
			IServiceResource trsResource = publisherToTRSMap.get(publisher);
			IServiceResource serviceProviderCatalog = publisherToServiceProviderCatalogMap.get(publisher);
			// A publisher is published only when both its tracked resource set and its catalog
			// were discovered.
			if (trsResource != null && serviceProviderCatalog != null) {
				try {
					discoveryResource.addProperty(SuspectModel.publisher, 
							buildApplicationResource(model, publisher,applicationResource, trsResource, serviceProviderCatalog,trsUrlsToTrackedApplications,params));
				} catch (Exception ex){
					logger.error("Unable to find application services for "+publisher,ex);
				}
				
			}
		}
		
		//Drop friend links that point to service providers not present in the model
		StmtIterator friends = model.listStatements(null, SuspectModel.friend, null, null);
		while (friends.hasNext()){
			Statement friend = friends.next();
			// A friend stays only if some resource in the model has it as a serviceProvider
			// object. For example, if provider A lists B as a friend but no built catalog
			// contained B, the statement "A friend B" is removed.
			if (!model.contains(null, SuspectModel.serviceProvider, friend.getObject())) {
				// Removing through the statement iterator deletes the current statement from the
				// model without breaking the ongoing iteration.
				friends.remove();
			}
		}
		
		return model;
	}
	
	/**
	 * Adds one publisher resource and its service providers to the shared model and returns the
	 * publisher for the caller to attach. It issues one GET for the about document, one for the
	 * catalog, and one per URI-named provider for its consumer registry.
	 */
	private Resource buildApplicationResource(Model model, String publisher,IServiceResource applicationResource, IServiceResource trsResource,
			IServiceResource serviceProviderCatalog, Map<String,Resource> trsUrlsToTrackedApplications, RestParams params) throws IOException
	{
		// A fresh client and admin context are created for each publisher and reused for all of
		// that publisher's requests.
		HttpClient client = SuspectHttpFactory.createHttpClient();
		HttpContext httpContext = SuspectHttpFactory.createAdminHttpContext();
		// The property is looked up by the full URI of SuspectModel.publisher, and its resource
		// URI is the about document's URL.
		IServiceResourceProperty aboutUrl = applicationResource.getProperty(SuspectModel.publisher.getNameSpace() + SuspectModel.publisher.getLocalName());
		Model aboutModel = performRdfGet(aboutUrl.getResourceURI(), client, httpContext,params);
		Resource aboutResource = aboutModel.getResource(aboutUrl.getResourceURI());
		
		IServiceResourceProperty contextRoot = applicationResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot");
		// The publisher resource is named by the application's context-root literal, not by the
		// about URL.
		Resource publisherResource = model.createResource(contextRoot.getLiteral(),SuspectModel.publisherType);
		publisherResource.addProperty(DCTerms.title, aboutResource.getProperty(DCTerms.title).getLiteral());
		// The discovery publisher literal is stored as dc:publisher so the resource can be traced
		// back to the key it was joined on.
		publisherResource.addProperty(DCTerms.publisher, model.createLiteral(publisher));
		
		IServiceResourceProperty trackedResourceSet = trsResource.getProperty(SuspectConstants.SERVICE_PROPERTY_TRACKED_RESOURCE_SET);
		publisherResource.addProperty(SuspectModel.trackedResourceSet, model.createResource(trackedResourceSet.getResourceURI()));
		
		// The publisher is linked to an existing tracked application only when that application
		// already tracks this exact tracked resource set URL.
		Resource trackedApplicationResource = trsUrlsToTrackedApplications.get(trackedResourceSet.getResourceURI());
		if (trackedApplicationResource != null) {
			publisherResource.addProperty(SuspectModel.trackedApplication, trackedApplicationResource);
		}
		
		Resource icon = aboutResource.getPropertyResourceValue(SuspectModel.icon);
		if (icon != null) {
			// Only the icon's URI is copied; a new resource is created in the target model so no
			// triples from the about model come with it.
			publisherResource.addProperty(SuspectModel.icon, model.createResource(icon.getURI()));
		}
		
		String serviceProviderCatalogUrl = serviceProviderCatalog.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service").getResourceURI();
		Model serviceProviderCatalogModel = performRdfGet(serviceProviderCatalogUrl, client, httpContext,params);
		// Providers are the serviceProvider objects of the catalog's own resource; the
		// isURIResource check skips blank nodes, which have no URI to name a provider by.
		NodeIterator i = serviceProviderCatalogModel.listObjectsOfProperty(
			serviceProviderCatalogModel.getResource(serviceProviderCatalogUrl),
			SuspectModel.serviceProvider);
		while (i.hasNext()) {
			RDFNode node = i.next();
			if (node.isURIResource()) {
				Resource serviceProvider = node.asResource();
				Resource serviceProviderResource = model.createResource(serviceProvider.getURI(),SuspectModel.serviceProviderType);
				// Title and details are copied by value or URI into the shared model, leaving the
				// fetched catalog model behind.
				serviceProviderResource.addProperty(DCTerms.title, serviceProvider.getProperty(DCTerms.title).getLiteral());
				Resource details = serviceProvider.getPropertyResourceValue(SuspectModel.details);
				if (details != null)
					serviceProviderResource.addProperty(SuspectModel.details, model.createResource(details.getURI()));
				// The consumer registry is requested as plain XML rather than RDF and is read with
				// DOM below.
				HttpResponse response = performGet(serviceProvider.getPropertyResourceValue(SuspectModel.consumerRegistry).getURI(), client, httpContext, params,HttpContentTypes.ApplicationXml);
				Document consumerRegistryDocument = XMLUtil.parse(response.getEntity().getContent(), true);
				// Every services element in this namespace is read, and its rdf:resource
				// attribute, when present, becomes a friend link of the provider.
				NodeList nl = consumerRegistryDocument.getElementsByTagNameNS("http://open-services.net/xmlns/discovery/1.0/", "services");			
				for (int x=0; x<nl.getLength(); x++) {
					Node xmlNode = nl.item(x);
					Node resourceAttribute = xmlNode.getAttributes().getNamedItemNS(RDF.getURI(), "resource");
					if (resourceAttribute != null && resourceAttribute.getNodeType() == Node.ATTRIBUTE_NODE) {
						serviceProviderResource.addProperty(SuspectModel.friend, model.createResource(resourceAttribute.getNodeValue()));
					}
				}
				// The provider is attached only after its registry is read, so a registry failure
				// throws out to the caller with the provider's triples already in the model but
				// not linked to this publisher.
				publisherResource.addProperty(SuspectModel.serviceProvider, serviceProviderResource);
			}
		}
		
		return publisherResource;
	}
	
	/**
	 * Builds a model for the given provider URLs. When fetchProperties is set, it first finds
	 * which providers belong to publishers whose tracked resource set supports property
	 * definitions, so their shapes can also report attributes.
	 */
	@Override
	public Model buildServiceProviderModel(RestParams params, boolean fetchProperties, String... serviceProviderUrls) throws IOException
	{
		Model model = SuspectModel.initializeSuspectDiscoveryModel();
		HttpClient client = SuspectHttpFactory.createHttpClient();
		HttpContext httpContext = SuspectHttpFactory.createAdminHttpContext();
		// serviceProviderToPublisher maps catalog URL to publisher.
		// trsSupportingPropertyDefinitions holds publishers whose tracked resource set supports
		// property definitions. serviceProviderToCatalog maps provider URL to catalog URL.
		Map<String,String> serviceProviderToPublisher = new HashMap<String,String>();
		Set<String> trsSupportingPropertyDefinitions = new HashSet<String>();
		Map<String,String> serviceProviderToCatalog = new HashMap<String,String>();
		if (fetchProperties) {
			IConfig config = Config.getInstance();
			// This lookup uses the discovery path under the Jts URI and does not request
			// application entries.
			IServiceResource[] serviceResources = Discovery.getHelper(
					config.getJtsURI().appendPath("discovery").toString()).getServices(
					new String[] { SuspectConstants.SERVICE_TYPE_TRACKED_RESOURCE_SET_PROVIDER,
					"http://open-services.net/xmlns/rm/1.0/RmServiceProviders",
					"http://open-services.net/xmlns/qm/1.0/QmServiceProviders",
					"http://open-services.net/xmlns/cm/1.0/CmServiceProviders",
					"http://open-services.net/xmlns/am/1.0/AmServiceProviders" }, null);
			for (IServiceResource serviceResource:serviceResources ) {
				IServiceResourceProperty publisherProperty = serviceResource.getProperty(SuspectConstants.SERVICE_PROPERTY_PUBLISHER);
				if (publisherProperty != null && publisherProperty.isLiteral()) {
					if (serviceResource.getType().equals(SuspectConstants.SERVICE_TYPE_TRACKED_RESOURCE_SET_PROVIDER)) {
						IServiceResourceProperty supportsProperties = serviceResource.getProperty("http://www.ibm.com/xmlns/suspect#supportsPropertyDefinitions");
						// A publisher is added only when the flag is present and its literal reads
						// as true; a missing flag counts as no support.
						if (supportsProperties != null && supportsProperties.getRDFLiteral().getBoolean())
							trsSupportingPropertyDefinitions.add(publisherProperty.getLiteral());
					}
					else if (serviceResource.getType().equals("http://open-services.net/xmlns/rm/1.0/RmServiceProviders") ||
							serviceResource.getType().equals("http://open-services.net/xmlns/qm/1.0/QmServiceProviders") ||
							serviceResource.getType().equals("http://open-services.net/xmlns/cm/1.0/CmServiceProviders") ||
							serviceResource.getType().equals("http://open-services.net/xmlns/am/1.0/AmServiceProviders") )
					{
						// Keyed by the catalog URL taken from the service property, so the loop
						// below can fetch each catalog once.
						serviceProviderToPublisher.put(serviceResource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service").getResourceURI(), 
								publisherProperty.getLiteral());
					}
				}
			}
			for (String serviceCatalog : serviceProviderToPublisher.keySet()) {
				try {
					// Each catalog is read on its own; if one fails, it is logged and its
					// providers stay unmapped, which later gives them supportsProperties false.
					Model serviceCatalogModel = performRdfGet(serviceCatalog, client, httpContext, params);
					NodeIterator i = serviceCatalogModel.listObjectsOfProperty(
						serviceCatalogModel.getResource(serviceCatalog),
						SuspectModel.serviceProvider);
					while (i.hasNext()) {
						RDFNode node = i.next();
						if (node.isURIResource()) {
							Resource serviceProvider = node.asResource();
							// A provider listed in more than one catalog keeps the last catalog
							// seen.
							serviceProviderToCatalog.put(serviceProvider.getURI(),serviceCatalog);
						}
					}
				} catch (Exception e) {
					logger.error("Unable to fetch/parse service provider catalog "+serviceCatalog,e);
				}
			}
		}
		
		// Unlike the catalog loop, a failed GET or parse for any requested URL is not caught and
		// ends the whole call.
		for (String serviceProviderUrl : serviceProviderUrls) {
			Model serviceProviderModel = performRdfGet(serviceProviderUrl, client, httpContext, params);
			Resource serviceProvider = serviceProviderModel.getResource(serviceProviderUrl);
			// Support is resolved in a chain. Provider P maps to catalog C, C maps to publisher X,
			// and X must be in the supporting set. When fetchProperties is false all three are
			// empty, so the flag stays false.
			String serviceProviderCatalogUrl = serviceProviderToCatalog.get(serviceProviderUrl);
			boolean supportsProperties = false;
			if (serviceProviderCatalogUrl != null) {
				String publisher = serviceProviderToPublisher.get(serviceProviderCatalogUrl);
				if (publisher != null && trsSupportingPropertyDefinitions.contains(publisher))
					supportsProperties = true;
			}
			
			Resource serviceProviderResource = model.createResource(serviceProvider.getURI(),SuspectModel.serviceProviderType);
			serviceProviderResource.addProperty(DCTerms.title, serviceProvider.getProperty(DCTerms.title).getLiteral());
			Resource details = serviceProvider.getPropertyResourceValue(SuspectModel.details);
			if (details != null)
				serviceProviderResource.addProperty(SuspectModel.details, model.createResource(details.getURI()));
			// Creation factories are collected from the whole fetched document, not only from
			// statements about the provider resource.
			NodeIterator ni = serviceProviderModel.listObjectsOfProperty(SuspectModel.creationFactory);
			while (ni.hasNext()){
				RDFNode factory = ni.next();
				if (factory.isResource()){
					Resource creationFactory = factory.asResource();
					StmtIterator shapesIterator = creationFactory.listProperties(SuspectModel.resourceShape);
					while (shapesIterator.hasNext()){
						Statement shape = shapesIterator.next();
						// Each referenced shape is fetched separately; a shape without a title
						// comes back null and is not linked to the provider.
						Resource resourceShape = buildResourceShapeResource(client,httpContext,model,shape.getResource().getURI(),supportsProperties,params);
						if (resourceShape != null)
							serviceProviderResource.addProperty(SuspectModel.resourceShape, resourceShape);
					}
				}
			}
		}
		return model;
	}
	
	/**
	 * Fetches one resource shape and adds it to the model with its described types and the
	 * properties to report. A property is reported if it is a link type, or as an attribute if
	 * supportsProperties is true.
	 */
	private Resource buildResourceShapeResource(HttpClient client, HttpContext httpContext, Model model, String shapeUrl, boolean supportsProperties,RestParams params) throws IOException
	{
	  // The typed shape resource is created before the fetch, so it stays in the model even when
	  // the method returns null for a missing title.
	  Resource resourceShapeResource = model.createResource(shapeUrl, SuspectModel.resourceShapeType);
	  Model resourceShapeModel = performRdfGet(shapeUrl, client, httpContext, params);
	  Resource shapeMainResource = resourceShapeModel.getResource(shapeUrl);
	  Statement titleProperty = shapeMainResource.getProperty(DCTerms.title);
	  if (titleProperty == null)
		  return null;
	  resourceShapeResource.addProperty(DCTerms.title, titleProperty.getLiteral());
	  // Each resource the shape describes is recorded as a resourceType of the shape.
	  NodeIterator i = resourceShapeModel.listObjectsOfProperty(
	  shapeMainResource, SuspectModel.describes);
	  while (i.hasNext()){
		  RDFNode node = i.next();
		  if (node.isResource()){
			  resourceShapeResource.addProperty(SuspectModel.resourceType, model.createResource(node.asResource().getURI()));
		  }
	  }
	  i = resourceShapeModel.listObjectsOfProperty(
	  shapeMainResource, SuspectModel.property);
	  while (i.hasNext()){
		  RDFNode node = i.next();
		  if (node.isResource()){
			  Resource propertyResource = node.asResource();
			  Resource propertyDefinition = propertyResource.getPropertyResourceValue(SuspectModel.propertyDefinition);
			  // Properties without a property definition cannot be identified and are skipped.
			  if (propertyDefinition == null)
				  continue;
			  Resource valueType = propertyResource.getPropertyResourceValue(SuspectModel.valueType);
			  Resource representation = propertyResource.getPropertyResourceValue(SuspectModel.representation);
			  // A link type needs a Resource value type and a Reference or Either representation.
			  // For example, value type Resource with an Inline representation is not a link type,
			  // so it is reported as an attribute only when supportsProperties is true.
			  boolean isLinkType = (valueType != null && valueType.getURI().equals(SuspectModel.valueTypeResource.getURI()) && 
					  representation != null && (representation.getURI().equals(SuspectModel.representationReference.getURI()) || representation.getURI().equals(SuspectModel.representationEither.getURI())));
			  if (isLinkType || supportsProperties) {
				  // Created with only a type and no URI, so each reported property is a new blank
				  // node owned by this shape.
				  Resource property = model.createResource(SuspectModel.propertyType);
				  property.addProperty(SuspectModel.propertyDefinition, model.createResource(propertyDefinition.getURI()));
				  Statement label = propertyResource.getProperty(DCTerms.title);
				  // The label falls back to the name property when the property has no dc:title.
				  if (label == null)
					  label = propertyResource.getProperty(SuspectModel.name);
				  property.addProperty(DCTerms.title, label.getLiteral());
				  if (isLinkType) {
					  // Range values are copied only for link types; attributes carry just a
					  // definition and a title.
					  StmtIterator rangeProperties = propertyResource.listProperties(SuspectModel.range);
					  while (rangeProperties.hasNext()) {
						  Statement rangeProperty = rangeProperties.next();
						  property.addProperty(SuspectModel.range, model.createResource(rangeProperty.getResource().getURI()));
					  }
					  resourceShapeResource.addProperty(SuspectModel.linkType, property);
				  }
				  else
					  resourceShapeResource.addProperty(SuspectModel.attribute, property);
			  }
		  }
	  }
	  return resourceShapeResource;
	}
	
	/**
	 * Runs a SPARQL query through the query service and returns a new model holding every tracked
	 * application that belongs to this service's discovery resource.
	 */
	public Model getTrackedApplications()
	{
		Model model = SuspectModel.initializeTrackedApplicationModel();
		// Config comes from the Activator's service registry here, while buildDiscoveryModel uses
		// Config.getInstance.
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		String baseUrl = new StringBuilder(String.valueOf(config.getRDMFrontSideURL()))
				.append("/")
				.append(RRCConstants.Service.SuspectDiscovery.getName())
				.toString(); 
				
		StringBuilder sparqlQuery = new StringBuilder("");
		sparqlQuery.append("PREFIX dc: <http://purl.org/dc/terms/> \n");
		sparqlQuery.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n");
		sparqlQuery.append("PREFIX suspect: <")
		.append("http://www.ibm.com/xmlns/suspect#")
		.append("> \n");
		sparqlQuery.append("PREFIX trs: <")
		.append(XmlNamespaces.TRS.getURL())
		.append("> \n");
		// All eight variables are required triples in the pattern, so a tracked application
		// missing any one of them is left out of the results.
		sparqlQuery.append("SELECT DISTINCT ?resource ?trackedResourceSet ?trackingInterval ?status ?lastUpdated ?lastChangeEvent ?lastOrderId ?state \n");
		sparqlQuery.append("WHERE { \n");
		// The same base URL as the discovery resource in buildDiscoveryModel restricts results to
		// tracked applications that are part of it.
		sparqlQuery.append("?resource dc:isPartOf <" ).append(baseUrl).append("> ; \n");
		sparqlQuery.append("rdf:type <").append("http://www.ibm.com/xmlns/suspect#").append("TrackedApplication").append("> ; \n");
		sparqlQuery.append("trs:trackedResourceSet ?trackedResourceSet ; \n");
		sparqlQuery.append("suspect:trackingInterval ?trackingInterval ; \n");
		sparqlQuery.append("suspect:status ?status ; \n");
		sparqlQuery.append("suspect:lastUpdated ?lastUpdated ; \n");
		sparqlQuery.append("suspect:lastChangeEvent ?lastChangeEvent ; \n");
		sparqlQuery.append("suspect:lastOrderId ?lastOrderId ; \n");
		sparqlQuery.append("suspect:state ?state . \n");
		sparqlQuery.append("}");
		
		
		QueryParams params = new QueryParams();
	    // Auto-paging lets results that span several pages come back as one result set, queried in
	    // the global project context with the token from getContext.
	    params.setAutoPage(true)
	    .setProjectContext("globalProjectContext")
	    .setOauthToken(getContext().getOauthToken());
	    params.setQuery(sparqlQuery.toString());
		
		IQueryService queryService = (IQueryService) Activator.getInstance().getService(IQueryService.class);
		IServiceResponse response = queryService.query(params);
		QueryResults results = (QueryResults) response.getAdapter(QueryResults.class);
		
		for (Result result : results.getResults()) {
			Resource trackedApplication = model.createResource(result.getBindingByName("resource").getUri(),SuspectModel.trackedApplicationType);
			trackedApplication.addProperty(SuspectModel.trackedResourceSet, model.createResource(result.getBindingByName("trackedResourceSet").getUri()));
			// Literals are rebuilt from their string content with explicit types: trackingInterval
			// and lastOrderId as xsd:integer, lastUpdated as xsd:dateTime, and status as a plain
			// literal. lastChangeEvent and state are resource URIs.
			trackedApplication.addProperty(SuspectModel.trackingInterval, model.createTypedLiteral(result.getBindingByName("trackingInterval").getLiteral().getContent(), XSDDatatype.XSDinteger));
			trackedApplication.addProperty(SuspectModel.status, model.createLiteral(result.getBindingByName("status").getLiteral().getContent()));
			trackedApplication.addProperty(SuspectModel.lastUpdated, model.createTypedLiteral(result.getBindingByName("lastUpdated").getLiteral().getContent(), XSDDatatype.XSDdateTime));
			trackedApplication.addProperty(SuspectModel.lastChangeEvent, model.createResource(result.getBindingByName("lastChangeEvent").getUri()));
			trackedApplication.addProperty(SuspectModel.lastOrderId, model.createTypedLiteral(result.getBindingByName("lastOrderId").getLiteral().getContent(), XSDDatatype.XSDinteger));
			trackedApplication.addProperty(SuspectModel.state, model.createResource(result.getBindingByName("state").getUri()));

		}
		return model;
	}
	
	/**
	 * Sends a single HTTP/1.1 GET with the given Accept type and returns the response unread;
	 * callers read and parse the entity.
	 */
	private HttpResponse performGet(String url, HttpClient client, HttpContext httpContext,RestParams params, HttpContentTypes accept) throws IOException
	{
		URI applicationAbout = URI.create(url);
		// The request target is the full URI in ASCII form, while host, port and scheme go
		// separately in the HttpHost below.
		HttpRequest trsReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(),
				applicationAbout.toASCIIString(), HttpVersion.HTTP_1_1);
		// OAuth response validation is turned off for this request only, through its own
		// parameters.
		OAuthParams.setOAuthResponseValidationEnabled(trsReq.getParams(), false);
		// Asks the remote service for OSLC 2.0 representations.
		trsReq.setHeader("OSLC-Core-Version", "2.0");
		trsReq.setHeader("Accept", accept.getMimeType());
		// The caller's Accept-Charset and Accept-Language are forwarded when given; with null
		// params neither header is sent.
		if (params != null) {
			String charset = params.getAcceptCharset();
			String language = params.getAcceptLanguage();
			if (charset != null)
				trsReq.addHeader("Accept-Charset",charset);
			if (language != null)
				trsReq.addHeader("Accept-Language", language);				
		}
		// Times the request for the comms performance log and ends the timing once the response is
		// back.
		PerfLog perfLog = PerfLog.getInstanceForCommsPerf(
				"DiscoveryGet", trsReq);
		// A URI with no explicit port gives -1 from getPort, which HttpHost treats as the scheme's
		// default port.
		HttpResponse response = client.execute(
				new HttpHost(applicationAbout.getHost(), applicationAbout
						.getPort(), applicationAbout.getScheme()), trsReq,
				httpContext);
		perfLog.endTiming(response);
		return response;
		
	}
	
	/**
	 * Requests RDF/XML and parses it into a new model with the request URL as base. Relative URIs
	 * in the document resolve against that URL, which lets callers look up the main resource with
	 * getResource(url).
	 */
	private Model performRdfGet(String url, HttpClient client, HttpContext httpContext,RestParams params)
			throws IOException{
		HttpResponse response = performGet(url, client, httpContext,params,HttpContentTypes.RdfXml);
		return ModelFactory.createDefaultModel().read(response.getEntity().getContent(),url);
		}

	/**
	 * Builds a stand-alone execution context with a 200 response and a GET aimed at the
	 * SuspectProfiles fronting resource URL, marked pre-authenticated. getTrackedApplications uses
	 * it only to obtain an OAuth token for its query.
	 */
	private InternalHttpExecutionContext getContext(){
		HttpResponse response = new BasicHttpResponse(
				new BasicStatusLine(
				new ProtocolVersion("https", 1, 1), 200, "OK"));
		IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) Activator.getInstance().getService(IServiceInfoRegistry.class);
		HttpRequest request = new HttpGet(serviceInfoRegistry.getServiceMapping(RRCConstants.Service.SuspectProfiles.toString()).getRRSFrontingResourceUrl());
					
		return new InternalHttpExecutionContext(request,response).setPreAuth(true);
	}
}
