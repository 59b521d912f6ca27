/*
 * Holds the HTTP parameters and context an application was created with, plus a domain set later,
 * and exposes them to the components and contexts that take an IApplication. Root services are
 * fetched from the stored context on each call rather than cached here. The RDF form is a bare
 * resource carrying only the URI.
 */
package com.ibm.team.lpa.resources;

import unnamed.HttpContext;
import unnamed.HttpParams;
import unnamed.Resource;
import unnamed.RootServicesUtil;

public class Application extends ResourceContent implements IApplication {
	protected HttpParams _params;
	protected HttpContext _context;
	/**
	 * Not set by the constructor, so getDomain returns null until setDomain has been called.
	 */
	protected IDomainHandle _domain;

	public Application(HttpParams params, HttpContext context, String uri, String label) {
		super(uri, label, null);
		_params = params;
		_context = context;
	}

	public HttpContext getHttpContext() {
		return _context;
	}
	
	public HttpParams getHttpParams() {
		return _params;
	}
	
	public RootServicesUtil getRootServices() {
		return RootServicesUtil.getInstance(_context);
	}
	
	public void setDomain(IDomainHandle domain) {
		_domain = domain;
	}
	
	public IDomainHandle getDomain() {
		return _domain;
	}
	
	@Override
	public Resource getRdfResource() {
		Resource applicationRes = createDefaultModel().createResource(getUri());
		return applicationRes;
	}
}
