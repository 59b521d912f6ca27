/*
 * Carries the inputs for changing a collection's members: URIs to add and to remove, a role map
 * from member URI to role names, the members and roles collection URIs and an HTTP context. Each
 * setter stores its value under a key prefixed with this class's canonical name. The getters read
 * it back through the inherited URI and HTTP context helpers or through getAttribute with an
 * unchecked generic cast, and clear removes all six keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.util.Map;
import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class SetMembersTaskInput extends AbstractTaskIO {

	private static String NS = (new StringBuilder(String.valueOf(SetMembersTaskInput.class.getCanonicalName()))).append(".").toString();
	private static String ADDED_MEMBERS;
	private static String HTTP_CONTEXT; 
	private static String MEMBERS_COLLECTION_URI;
	private static String REMOVED_MEMBERS ; 
	private static String ROLES; 
	private static String ROLES_COLLECTION_URI ;
	
	/**
	 * Writes all six static keys; until an instance exists they are null, and each construction
	 * assigns the same strings.
	 */
	public SetMembersTaskInput(IExecutionContext context) {
		super(context);
		ADDED_MEMBERS = (new StringBuilder(String.valueOf(NS))).append( "ADDED_MEMBERS" ).toString();
		HTTP_CONTEXT = (new StringBuilder(String.valueOf(NS))).append( "HTTP_CONTEXT" ).toString();
		MEMBERS_COLLECTION_URI = (new StringBuilder(String.valueOf(NS))).append( "MEMBERS_COLLECTION_URI" ).toString();
		REMOVED_MEMBERS = (new StringBuilder(String.valueOf(NS))).append( "REMOVED_MEMBERS" ).toString();
		ROLES = (new StringBuilder(String.valueOf(NS))).append( "ROLES" ).toString();
		ROLES_COLLECTION_URI = (new StringBuilder(String.valueOf(NS))).append( "ROLES_COLLECTION_URI" ).toString();
	}

	@Override
	public void clear() {
		removeAttribute(ADDED_MEMBERS);
		removeAttribute(HTTP_CONTEXT);
		removeAttribute(MEMBERS_COLLECTION_URI);
		removeAttribute(REMOVED_MEMBERS);
		removeAttribute(ROLES);
		removeAttribute(ROLES_COLLECTION_URI);
	}

	/**
	 * Unchecked cast: element types are not verified here, so a wrong element type only fails when
	 * an element is used as a URI.
	 */
	@SuppressWarnings("unchecked")
	public Set<java.net.URI> getAddedMembers()    {
		return ((Set<java.net.URI> )getAttribute(ADDED_MEMBERS));
	}

	public HttpContext getHttpContext()    {
		return (HttpContext)getHttpContextAttribute(HTTP_CONTEXT );
	}

	public java.net.URI getMembersCollectionUri()    {
		return getUriAttribute(MEMBERS_COLLECTION_URI);
	}

	@SuppressWarnings("unchecked")
	public Set<java.net.URI> getRemovedMembers()    {
		return ((Set<java.net.URI> )getAttribute(REMOVED_MEMBERS));
	}

	/**
	 * Maps a member URI to its role names; both the key and value types are unchecked, so a
	 * mismatched map passes here and fails where its entries are read.
	 */
	@SuppressWarnings("unchecked")
	public Map<java.net.URI, Set<String>> getRoles()    {
		return ((Map<java.net.URI, Set<String>> )getAttribute(ROLES));
	}                                    

	public java.net.URI getRolesCollectionUri()    {
		return getUriAttribute(ROLES_COLLECTION_URI);
	}

	/**
	 * Stored under ADDED_MEMBERS, the key that getAddedMembers reads.
	 */
	public void setAddedMembers(Set<java.net.URI> addedMembers)    {
		setAttribute(ADDED_MEMBERS, addedMembers );
	}

	public void setHttpContext(HttpContext httpContext)    {
		setAttribute(HTTP_CONTEXT, httpContext );
	}

	public void setMembersCollectionUri(java.net.URI membersCollectionUri)    {
		setAttribute(MEMBERS_COLLECTION_URI, membersCollectionUri );
	}

	public void setRemovedMembers(Set<java.net.URI> removedMembers)    {
		setAttribute(REMOVED_MEMBERS, removedMembers );
	}

	/**
	 * Pairs with getRoles under the ROLES key; the map is stored as given.
	 */
	public void setRoles(Map<java.net.URI, Set<String>> roles)    {
		setAttribute(ROLES, roles );
	}

	public void setRolesCollectionUri(java.net.URI rolesCollectionUri)    {
		setAttribute(ROLES_COLLECTION_URI, rolesCollectionUri );
	}
}
