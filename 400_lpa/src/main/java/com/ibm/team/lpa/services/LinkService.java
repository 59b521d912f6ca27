/*
 * Answers GET requests with a JSON rendering of an RDF model that joins context data with the
 * links tracked for each context. doGet collects repeated "context" query parameters as a filter,
 * and getLinkModel loads the context model for that filter from ContextService. It then asks one
 * shared LinkClient for each context's "/links" resource and adds every link, with its service
 * provider details, to the same model. The LinkClient is created once under a lock and reused by
 * every request and every handler instance.
 */
package com.ibm.team.lpa.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.clients.Link;
import com.ibm.team.lpa.clients.LinkClient;
import com.ibm.team.lpa.clients.Links;
import com.ibm.team.lpa.clients.ServiceProvider;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.rdf.LPASchema;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * A {@code LinkService} is responsible for directly answering REST requests for Links, i.e tracked resources that
 * are related to contexts
 */
public class LinkService extends AbstractLpaRestHandler {
	
	/**
	 * May appear several times in a query; each occurrence adds one value to the context filter.
	 */
	protected static final String CONTEXT_PARAM = "context"; //$NON-NLS-1$
	
	/**
	 * Shared by every handler instance; created by getLinkClient, which init calls so the client
	 * exists before the first request.
	 */
	static LinkClient _linkClient;
	static Object _linkClientLock = new Object();
	
	/**
	 * Pairs each link type with its inverse; every pair is entered in both directions, and
	 * related-to maps to itself.
	 */
	static Map<String, String> linkMap = new HashMap<String, String>(); 
	static {
		linkMap.put("implements", "implemented-by"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("implemented-by", "implements"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("tests", "tested-by"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("tested-by", "tests"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("tracks", "tracked-by"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("tracked-by", "tracks"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("validates", "validated-by"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("validated-by", "validates"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("tracks-rm", "tracked-by-cm"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("tracked-by-cm", "tracks-rm"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("tracks-changes", "changes-tracked-by"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("changes-tracked-by", "tracks-changes"); //$NON-NLS-1$ //$NON-NLS-2$
		linkMap.put("related-to", "related-to"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
		getLinkClient(context);		
	}
	
	/**
	 * The context argument does not affect which client is returned.
	 */
	static LinkClient getLinkClient(HttpContext context) {
		
		synchronized (_linkClientLock) {
			if (_linkClient == null) {
				_linkClient = new LinkClient();
			}
		}
		
		return _linkClient;
	}

	public void doGet(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {

		List<String> contextFilter = new ArrayList<String>();
		// For "?context=a&context=b" the filter becomes [a, b]; without the parameter it is empty.
		List<NameValuePair> queryParams = URLEncodedUtils.parse(URI.create(request.getRequestLine().getUri()), "UTF-8");
		for (NameValuePair nvp: queryParams) {
			if (CONTEXT_PARAM.equals(nvp.getName())) {
				contextFilter.add(nvp.getValue());
			}
		}

		response.setEntity(JSONEntity.createJSONEntity(getLinkModel(request.getParams(), context, contextFilter)));
		
	} 
	
	public static Model getLinkModel(HttpParams params, HttpContext context, List<String> contextFilter) throws HttpException, IOException {

		// get the contextModel
		Model linkModel = ContextService.getContextModel(params, context, contextFilter);
		
		List<String> availableDomains = new ArrayList<String>();
		for (Resource domain :  linkModel.listResourcesWithProperty(RDF.type, LPASchema.Domain).toList()) {
			availableDomains.add(domain.getURI());
		}

		// for each context, make a link request and add links
		for (Resource pa : linkModel.listResourcesWithProperty(RDF.type, LPASchema.Context).toList()) {
			try {
				Links ls = getLinkClient(context).getLinks(pa.getURI() + "/links", context); //$NON-NLS-1$
				Set<String> linkTypes = new HashSet<String>();	
				for (Link link : ls.getLinks()) {
					addLink(linkModel, pa,link);							
					linkTypes.add(link.getLinkType());
				}
				
			} catch (Exception e) {
				throw new HttpInternalServerErrorException(Messages.getServerString("LinkService.ContextLinkError"), e); //$NON-NLS-1$
			}
		}
		
		return linkModel;
	}

	static void addLink(Model links, Resource context, Link link) { 
		String url = link.getUrl();	
		String type = link.getLinkType();	
		ServiceProvider provider = link.getServiceProvider();
		addLink(links, context, url, type, provider);
	}
	
	static void addLink(Model links, Resource context, String url, String type, ServiceProvider provider){
			// Jena returns the existing resource for a known URI, so a URL linked from two
			// contexts becomes one Link resource carrying two context properties.
			Resource link = links.createResource(url, LPASchema.Link);
			context.addProperty(LPASchema.link,link);
			link.addProperty(LPASchema.context, context);
			// Null type or provider values are skipped rather than stored as empty properties.
			if (type != null) {
				link.addProperty(LPASchema.linkType, type);
			}
									
			if (provider != null) {
				String title = provider.getTitle();
				String details = provider.getDetailsUrl();
				String services = provider.getServicesUrl();
				String consumers = provider.getConsumerRegistry();
				Resource serviceProvider = links.createResource(link.getURI()+"#provider"); //$NON-NLS-1$
				serviceProvider.addProperty(RDF.type, LPASchema.ServiceProvider);
				link.addProperty(LPASchema.serviceProvider, serviceProvider);
				if (title != null) {
					serviceProvider.addProperty(LPASchema.title, title);
				}
				if (details != null) {
					serviceProvider.addProperty(LPASchema.details, links.createResource(details));
				}
				if (services != null) {
					serviceProvider.addProperty(LPASchema.services, links.createResource(services));
				}
				if (consumers != null) {
					serviceProvider.addProperty(LPASchema.consumers, links.createResource(consumers));
				}
			}
			
	}
	
	static void addInverseLink(Model links, Resource context, String url, String type, Resource consumer){
		if (type != null) {
			// The "_inverse" suffix keeps the inverse link distinct from a forward link with the
			// same URL; nothing is added when the type is null, and the node records a consumer
			// instead of a provider.
			Resource link = links.createResource(url + "_inverse", LPASchema.Link); //$NON-NLS-1$

			context.addProperty(LPASchema.link,link);

			link.addProperty(LPASchema.context, context);

			link.addProperty(LPASchema.linkType, type);	
			
			link.addProperty(LPASchema.serviceConsumer, consumer);	
		}

	}



}
