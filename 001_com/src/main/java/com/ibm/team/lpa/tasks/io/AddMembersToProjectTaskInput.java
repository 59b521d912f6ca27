/*
 * Holds the input of a member-adding task: the admin HttpContext, the member collection URI and a
 * set of member URIs. Each value is kept through the inherited attribute helpers under a key
 * prefixed with this class's canonical name, which keeps it apart from the keys of other task IO
 * classes. clear removes all three keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import unnamed.HttpContext;

/**
 * Wrapper for task input
 */
public class AddMembersToProjectTaskInput extends AbstractTaskIO {

	private static String NS = AddMembersToProjectTaskInput.class.getCanonicalName()+".";
	private static String ADMIN_CONTEXT = NS+"ADMIN_CONTEXT";
	private static String MEMBER_COLLECTION_URI = NS + "MEMBER_COLLECTION_URI";	
	private static String MEMBER_URIS = NS + "MEMBER_URIS";
	
	public AddMembersToProjectTaskInput(IExecutionContext context) {
		super(context);
	}
	
	@Override
	public void clear() {
		removeAttribute(ADMIN_CONTEXT);
		removeAttribute(MEMBER_COLLECTION_URI);
		removeAttribute(MEMBER_URIS);
	}
	
	public HttpContext getAdminHttpContext() {
		return (HttpContext) getHttpContextAttribute(ADMIN_CONTEXT);
	}

	public URI getMembersCollectionUri() {
		return getURICollectionAttribute(MEMBER_COLLECTION_URI);
	}

	public Set<String> getMemberUris() {
		return getStringSetAttribute(MEMBER_URIS);
	}

	public void setHttpContext(HttpContext adminHttpContext) {
		setAttribute(ADMIN_CONTEXT, adminHttpContext);
	}

	public void setMemberCollectionUri(URI memberCollectionUri) {
		setAttribute(MEMBER_COLLECTION_URI, memberCollectionUri);

	}

	public void setMemberUris(Set<String> memberUris) {
		// Each name gets its own setAttribute call under the single MEMBER_URIS key, and
		// getMemberUris reads that key back as a string set. An empty set stores nothing, and a
		// null set throws NullPointerException.
		for (String name:memberUris) {
			setAttribute(MEMBER_URIS, name);
		}
	}
}
