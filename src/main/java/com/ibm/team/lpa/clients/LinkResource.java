/*
 * A Jena enhanced-node view of a link. Its URL, link type, project area and service provider are
 * stored as RDF properties on the node through the ProcessResourceImpl helpers. The static factory
 * lets a graph node be viewed as a LinkResource. copy takes all four values from any Link
 * implementation and returns this.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class LinkResource extends ProcessResourceImpl implements Link {

	/**
	 * Only URI and blank nodes can be wrapped. A literal node makes wrap throw a RuntimeException.
	 */
	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new LinkResource(n, eg);
			} else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to LinkResource");
			}
		}

		@Override
		public boolean canWrap(Node node, EnhGraph eg) {
			if (node.isURI() || node.isBlank()) {
				return true;
			} else {
				return false;
			}
		}
	};

	public LinkResource(Node n, EnhGraph eg) {
		super(n, eg);
	}

	@Override
	public String getUrl() {
		// The URL and the project area are stored as resources, and their getters return the
		// resource URI. The link type is stored as a plain string literal.
		return getResourcePropertyURI(LPASchema.jp_url);
	}

	public void setUrl(String url) {
		setResourceProperty(LPASchema.jp_url, url);
	}

	@Override
	public String getLinkType() {
		return getStringProperty(LPASchema.jp_linkType);
	}

	public void setLinkType(String linkType) {
		setStringProperty(LPASchema.jp_linkType, linkType);
	}

	@Override
	public String getProjectArea() {
		return getResourcePropertyURI(LPASchema.jp_projectArea);
	}

	public void setProjectArea(String projectAreaUrl) {
		setResourceProperty(LPASchema.jp_projectArea, projectAreaUrl);
	}

	@Override
	public ServiceProvider getServiceProvider() {
		// Reads the service provider resource and views it as ServiceProvider through Jena's as().
		return (ServiceProvider) getPropertyResourceValue(LPASchema.oslc_ServiceProvider).as(ServiceProvider.class);
	}

	public void setServiceProvider(ServiceProvider serviceProvider) {
		// A ServiceProvider from another implementation is first copied into a new
		// ServiceProviderResource from the process model, so the stored value is always that
		// class.
		if (!(serviceProvider instanceof ServiceProviderResource)) {
			serviceProvider = getProcessModel().createServiceProvider(null).copy(serviceProvider);
		}
		setResourceProperty(LPASchema.oslc_ServiceProvider, serviceProvider);
	}

	@Override
	public <T extends ProcessResource> T copy(T from) {
		// A source that is not a Link leaves this unchanged. This is returned either way through
		// an unchecked cast.
		if (from instanceof Link) {
			Link fromT = (Link) from;
			this.setUrl(fromT.getUrl());
			this.setLinkType(fromT.getLinkType());
			this.setProjectArea(fromT.getProjectArea());
			this.setServiceProvider(fromT.getServiceProvider());
		}
		return (T) this;
	}
}
