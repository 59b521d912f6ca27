/*
 * Represents a context for an application. It delegates summary, description, archive flag and the
 * links, members and roles URLs to the wrapped ProjectArea, and stores the domain resource and
 * access types as given. The second constructor leaves the URI and label null, and the first sets
 * only the URI with no project area.
 */
package com.ibm.team.lpa.resources;

import com.ibm.team.lpa.clients.ProjectArea;

import java.util.List;

import unnamed.Resource;

public class Context extends ResourceContent implements IContext {
	protected ProjectArea _pa;
	protected IApplication _friend;
	protected Resource _domain;
	protected List<IAccessControlSchemeHandle> _accessTypes;
	
	public Context(String uri) {
		super(uri, null, null);
	}
	
	public Context(IApplication application, ProjectArea pa, Resource domain, List<IAccessControlSchemeHandle> accessTypes) {
		super(null, null, null);
		_friend = application;
		_pa = pa;
		_domain = domain;
		_accessTypes = accessTypes;
	}
	
	public boolean isArchived() {
		return _pa.isArchived();
	}

	public String getDescription() {
		return _pa.getDescription();
	}

	public String getSummary() {
		return _pa.getSummary();
	}
	
	public Resource getDomain() {
		return _domain;
	}

	/**
	 * Returns the same list reference passed to the constructor, so later changes made through
	 * either reference are seen by both.
	 */
	public List<IAccessControlSchemeHandle> getAccessTypes() {
		return _accessTypes;
	}

	public String getLinksUrl() {
		return _pa.getLinksUrl();
	}

	public String getMembersUrl() {
		return _pa.getMembersUrl();
	}


	public String getRolesUrl() {
		return _pa.getRolesUrl();
	}

	@Override
	public Resource getRdfResource() {
		Resource contextRes = createDefaultModel().createResource(getUri());
		return contextRes;
	}
}
