/*
 * Bundles the inputs an add-members step works with: an admin HTTP context, a member collection
 * URI and a set of member URI strings. Each value is read and written through the inherited
 * attribute methods under a key that carries this class's prefix, and clear() removes all three
 * keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class AddMembersToProjectTaskInput extends AbstractTaskIO {
	
	/**
	 * The prefix keeps these keys apart from same-named keys in other classes; for example,
	 * ADMIN_CONTEXT here becomes
	 * "com.ibm.team.lpa.common.tasks.io.AddMembersToProjectTaskInput.ADMIN_CONTEXT".
	 */
	private static final String	NS					= AddMembersToProjectTaskInput.class.getCanonicalName() + ".";
	private final static String	ADMIN_CONTEXT		= NS + "ADMIN_CONTEXT";
	private final static String	MEMBER_COLLECTION_URI	= NS + "MEMBER_COLLECTION_URI";
	private final static String	MEMBER_URIS			= NS + "MEMBER_URIS";

	public AddMembersToProjectTaskInput(IExecutionContext ctx) {
		super(ctx);
	}

	@Override
	public void clear() {
		removeAttribute(ADMIN_CONTEXT);
		removeAttribute(MEMBER_COLLECTION_URI);
		removeAttribute(MEMBER_URIS);
	}

	public HttpContext getAdminHttpContext() {
		return getHttpContextAttribute(ADMIN_CONTEXT);
	}

	public URI getMembersCollectionUri() {
		return getUriAttribute(MEMBER_COLLECTION_URI);
	}

	/**
	 * The cast is unchecked: at runtime only the Set type is checked, so a wrong element type
	 * shows up only when the elements are used, and a null value stays null.
	 */
	public Set<String> getMemberUris() {
		return (Set<String>) getAttribute(MEMBER_URIS);
	}

	/**
	 * Writes the ADMIN_CONTEXT key that getAdminHttpContext reads, even though the two method
	 * names differ.
	 */
	public void setHttpContext(HttpContext adminHttpContext) {
		setAttribute(ADMIN_CONTEXT, adminHttpContext);
	}

	public void setMemberCollectionUri(URI memberCollectionUri) {
		setAttribute(MEMBER_COLLECTION_URI, memberCollectionUri);
	}
	
	public void setMemberUris(Set<String> memberUris) {	
		setAttribute(MEMBER_URIS, memberUris);
	}

}
