/*
 * Implements Link as a Jena enhanced node. Each getter and setter maps to an LPASchema property on
 * the underlying RDF node. The static factory lets the model view URI or blank nodes as
 * LinkResource, and copy transfers all four fields from any Link implementation.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class LinkResource extends ProcessResourceImpl implements Link {

	public LinkResource(Node n, EnhGraph eg) {
		super(n, eg);
	}
	
	/**
	 * Accepts URI and blank nodes only; literals are rejected with a RuntimeException.
	 */
	public static Implementation factory = new Implementation() {
		@Override
		public EnhNode wrap(Node n, EnhGraph eg) {
			if (canWrap(n, eg)) {
				return new LinkResource(n, eg);
			}
			else {
				throw new RuntimeException("Cannot convert node " + n.toString() + " to LinkResource");
			}
		}

		@Override
		public boolean canWrap(Node node, EnhGraph eg) {
			if (node.isURI() || node.isBlank()) {
				return true;
			}
			return false;
		}
	};

	public String getUrl() {
		// The URL is stored as a resource and read back as its URI, while the link type below is a
		// plain string literal.
		return getResourcePropertyURI(LPASchema.jp_url);
	}

	public void setUrl(String url) {
		setResourceProperty(LPASchema.jp_url, url);
	}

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

	public ServiceProvider getServiceProvider() {
		// Jena's getPropertyResourceValue returns null when the property is absent, so a link
		// without a service provider throws NullPointerException here.
		return (ServiceProvider)getPropertyResourceValue(LPASchema.oslc_ServiceProvider).as(ServiceProvider.class);
	}
	public void setServiceProvider(ServiceProvider serviceProvider) {
		// An instance from another implementation is first copied into a new
		// ServiceProviderResource so the property points at an RDF resource.
		if (!(serviceProvider instanceof ServiceProviderResource)) {
		   serviceProvider = getProcessModel().createServiceProvider(null).copy(serviceProvider);
		}
		setResourceProperty(LPASchema.oslc_ServiceProvider, serviceProvider);
	}
	

   @Override
   @SuppressWarnings("unchecked")
   public <T extends ProcessResource> T copy(T from) {
	   if (from instanceof Link) {
		   Link fromT = (Link) from;
		   setUrl(fromT.getUrl());
		   setLinkType(fromT.getLinkType());
		   setProjectArea(fromT.getProjectArea());
		   setServiceProvider(fromT.getServiceProvider());
	   }
	   return (T) this;
   }
}
