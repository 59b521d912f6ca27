/*
 * Builds an RDF model of cross-tool links for the contexts named by "context" query parameters. It
 * starts from ContextService's context model and fetches each context's links through a shared
 * LinkClient. Each link is added as a Link resource tied back to its context, with an optional
 * type and service-provider description. get() returns the finished model as a JSON entity.
 * linkMap pairs each link type with its reverse, and addInverseLink records a link as seen from
 * its consumer's side.
 */
package com.ibm.team.lpa.app.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.clients.Link;
import com.ibm.team.lpa.common.clients.LinkClient;
import com.ibm.team.lpa.common.clients.Links;
import com.ibm.team.lpa.common.clients.ServiceProvider;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;

public class LinkService extends AbstractLpaResource {
	protected static final String CONTEXT_PARAM = "context";
	static LinkClient _linkClient;
	static Object _linkClientLock = new Object();

	/**
	 * Each type maps to its opposite in both directions, for example "tests" to "tested-by" and
	 * back. "related-to" maps to itself because it is symmetric.
	 */
	static Map<String, String> linkMap = new HashMap<String, String>();
	static {
		linkMap.put("implements", "implemented-by");
		linkMap.put("implemented-by", "implements");
		linkMap.put("tests", "tested-by");
		linkMap.put("tested-by", "tests");
		linkMap.put("tracks", "tracked-by");
		linkMap.put("tracked-by", "tracks");
		linkMap.put("validates", "validated-by");
		linkMap.put("validated-by", "validates");
		linkMap.put("tracks-rm", "tracked-by-cm");
		linkMap.put("tracked-by-cm", "tracks-rm");
		linkMap.put("tracks-changes", "changes-tracked-by");
		linkMap.put("changes-tracked-by", "tracks-changes");
		linkMap.put("related-to", "related-to");
	}

	/**
	 * Creates the shared link client on first use under the lock, so concurrent callers all get
	 * one instance.
	 */
	static LinkClient getLinkClient() {
		synchronized (_linkClientLock) {
			if (_linkClient == null) {
				_linkClient = new LinkClient();
			}
		}
		return _linkClient;
	}

	@Override
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		try {
			List<String> contextFilter = new ArrayList<String>();
			// Every "context" parameter is kept, including repeats. For example,
			// "?context=a&context=b&x=c" gives the filter [a, b]; all other parameters are
			// ignored.
			Enumeration<String> params = request.getParameterNames();
			while (params.hasMoreElements()) {
				String name = params.nextElement();
				for (String value : request.getParameterValues(name)) {
					if (CONTEXT_PARAM.equals(name)) {
						contextFilter.add(value);
					}
				}
			}

			writeEntityResponse(response, JSONEntity.createJSONEntity(getLinkModel(contextFilter)));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	public static Model getLinkModel(List<String> contextFilter) throws HttpException, IOException {
		Model linkModel = ContextService.getContextModel(contextFilter);

		List<String> availableDomains = new ArrayList<String>();
		for (Resource domain : linkModel.listResourcesWithProperty(RDF.type, LPASchema.Domain).toList()) {
			availableDomains.add(domain.getURI());
		}

		// The links of each context are read from "<context URI>/links". A failure for any single
		// context aborts the whole model with an internal server error instead of skipping that
		// context.
		for (Resource pa : linkModel.listResourcesWithProperty(RDF.type, LPASchema.Context).toList()) {
			try {
				Links ls = getLinkClient().getLinks(pa.getURI() + "/links");
				Set<String> linkTypes = new HashSet<String>();
				for (Link link : ls.getLinks()) {
					addLink(linkModel, pa, link);
					linkTypes.add(link.getLinkType());
				}

			} catch (Exception e) {
				throw new HttpInternalServerErrorException(Messages.getServerString("LinkService.ContextLinkError"), e);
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

	static void addLink(Model links, Resource context, String url, String type, ServiceProvider provider) {
		// The link URL is the resource URI, and Jena returns the same resource for the same URI. A
		// URL linked from two contexts therefore becomes one Link resource carrying both contexts.
		Resource link = links.createResource(url, LPASchema.Link);
		context.addProperty(LPASchema.link, link);
		link.addProperty(LPASchema.context, context);
		if (type != null) {
			link.addProperty(LPASchema.linkType, type);
		}
		if (provider != null) {
			String title = provider.getTitle();
			String details = provider.getDetailsUrl();
			String services = provider.getServicesUrl();
			String consumers = provider.getConsumerRegistry();

			// The provider node's URI is derived from the link URI plus "#provider", so each link
			// has at most one provider description.
			Resource serviceProvider = links.createResource(link.getURI() + "#provider");
			serviceProvider.addProperty(RDF.type, LPASchema.ServiceProvider);
			link.addProperty(LPASchema.serviceProvider, serviceProvider);
			// Absent provider fields are skipped. The title is stored as a literal, while the
			// details, services and consumer registry URLs are stored as resources.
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
	
	/**
	 * Nothing is added when the type is null. The "_inverse" suffix keeps this resource apart from
	 * a forward link with the same URL, and the consumer is recorded in place of a provider.
	 */
	static void addInverseLink(Model links, Resource context, String url, String type, Resource consumer) {
		if (type != null) {
			Resource link = links.createResource(url + "_inverse", LPASchema.Link);
			context.addProperty(LPASchema.link, link);
			link.addProperty(LPASchema.context, context);
			link.addProperty(LPASchema.linkType, type);
			link.addProperty(LPASchema.serviceConsumer, consumer);
		}
	}

}
