/*
 * Wraps a client-side link for an application and context, and reads the link type from that
 * source link. getServiceProvider creates one LocalServiceProvider per Link on first call and
 * returns that same instance afterwards. That provider reports an empty title and null details,
 * services and consumer registry handles. The RDF form is a bare resource with the link's URI.
 */
package com.ibm.team.lpa.resources;

import unnamed.Resource;

public class Link extends ResourceContent implements ILink {
	protected IContext _context;
	protected IApplication _application;
	/**
	 * Fully qualified because this class's own name, Link, hides the client Link type inside this
	 * file.
	 */
	protected com.ibm.team.lpa.clients.Link _sourceLink;
	protected LocalServiceProvider _serviceProvider = null;

	public Link(String uri) {
		super(uri, null, null);
	}

	public Link(IApplication application, IContext context, com.ibm.team.lpa.clients.Link sourceLink) {
		super(null, null, null);
		_application = application;
		_context = context;
		_sourceLink = sourceLink;
	}

	public IContextHandle getContext() {
		return _context;
	}

	public String getLinkType() {
		return _sourceLink.getLinkType();
	}

	public IServiceProviderHandle getServiceProvider() {
		if (_serviceProvider == null) {
			_serviceProvider = new LocalServiceProvider();
		}
		return _serviceProvider;
	}

	/**
	 * An inner class, so each instance is tied to the Link that created it.
	 */
	protected class LocalServiceProvider extends ResourceContent
			implements IServiceProvider {

		public LocalServiceProvider() {
			super(null, null, null);
		}

		@Override
		public String getTitle() {
			return "";
		}

		@Override
		public IResourceHandle getDetailsUrl() {
			return null;
		}

		@Override
		public IResourceHandle getServicesUrl() {
			return null;
		}

		@Override
		public IResourceHandle getConsumerRegistry() {
			return null;
		}

	}

	@Override
	public Resource getRdfResource() {
		Resource linkRes = createDefaultModel().createResource(getUri());
		return linkRes;
	}

}
