/*
 * Exposes the per-class user access map kept by AccessMgr as a REST resource, and lets callers
 * list it, open a grant form, and grant or revoke access. GET handlers wrap map entries in
 * ClassAccess and UserId beans, whose Link fields give the serializer navigation and revoke links.
 * Mutating handlers call AccessMgr and then return a Redirect. The whole resource is gated by
 * AccessServiceGuard.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.dto.Link;
import com.ibm.juno.core.utils.StringUtils;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.rest.SystemPropertyEnabledGuard;
import com.ibm.team.repository.service.rest.internal.AccessMgr;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * REST interface for showing class access to users.
 * 
 * 
 * Allows you to grant and revoke access to a class per user ID.
 */
@RestResource(
	path="/access",
	messages="nls/messages",
	properties={
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}', options:'?method=OPTIONS', grant:'$R{requestURI}/grant'}"),
	},
	guards={
		AccessService.AccessServiceGuard.class
	}
)
public class AccessService extends DebugRestServletRestricted {
	
	// Key looked up in the nls/messages bundle for the 400 error raised when the POST form lacks a
	// field.
	private static final String NLS_missingParameters = "missingParameters";
	
	/**
	 * Guard that prevents usage of this resource unless the <code>com.ibm.team.repository.debug.accessServiceEnabled</code> system
	 * property is enabled.
	 */
	public static class AccessServiceGuard extends SystemPropertyEnabledGuard {
		public AccessServiceGuard() {
			super("com.ibm.team.repository.debug.accessServiceEnabled");
		}
	}
	
	@RestMethod(
		name="GET", path="/"
	)
	public List<ClassAccess> getAccessMap() {
		// Builds one ClassAccess per map entry, in the order AccessMgr's map iterates.
		List<ClassAccess> l = new LinkedList<ClassAccess>();
		for (Map.Entry<String,Set<String>> e : AccessMgr.getAccessMap().entrySet())
			l.add(new ClassAccess(e.getKey(), e.getValue()));
		return l;
	}

	@RestMethod(
		name="GET", path="/{className}"
	)
	public ClassAccess getAccessMapForClass(@Attr("className") String className) {
		// Reads the user set for just this class from the same map the full listing uses.
		return new ClassAccess(className, AccessMgr.getAccessMap().get(className));
	}
	
	@RestMethod(
		name="GET", path="/grant"
	)
	public ReaderResource getAccessGrantPage(RestRequest req) throws IOException {
		// Gives the className parameter an empty value before loading the same AccessGrant.html
		// that the per-class grant page loads, where className comes from the path instead.
		req.setParameter("className", "");
		return req.getReaderResource("AccessGrant.html", true);
	}
	
	@RestMethod(
		name="GET", path="/{className}/grant"
	)
	public ReaderResource getAccessGrantPageForClass(RestRequest req) throws IOException {
		return req.getReaderResource("AccessGrant.html", true);
	}
	
	@RestMethod(
		name="PUT", path="/{className}/{userId}"
	)
	public Redirect grantAccessToUser(@Attr("className") String className, @Attr("userId") String userId) {
		// Grants a single user, addressed by path segments, unlike the POST form, which takes a
		// list.
		AccessMgr.grantAccess(className, userId);
		return new Redirect();
	}
	
	@RestMethod(
		name="POST", path="/"
	)
	public Redirect grantAccessToUsers(RestRequest req, @Param("className") String className, @Param("userIds") String userIds) {
		// A missing or empty field rejects the request with 400 before anything is granted.
		if (StringUtils.isEmpty(className) || StringUtils.isEmpty(userIds))
			throw new RestException(400, req.getMessage(NLS_missingParameters));
		// userIds is comma-separated, so "u1,u2" grants both users on className in one call.
		AccessMgr.grantAccess(className, StringUtils.split(userIds, ','));
		return new Redirect();
	}
	
	@RestMethod(
		name="DELETE", path="/{className}"
	)
	public Redirect revokeAccessForClass(@Attr("className") String className) {
		// Revokes access for the class as a whole, not for one user.
		AccessMgr.revokeAccess(className);
		return new Redirect();
	}
	
	@RestMethod(
		name="DELETE", path="/{className}/{userId}"
	)
	public Redirect revokeAccessFromUser(@Attr("className") String className, @Attr("userId") String userId) {
		AccessMgr.revokeAccess(className, userId);
		return new Redirect();
	}
	
	// Serialized bean for one class; the revoke link, labelled X, targets the class URL with a
	// method=DELETE query parameter, matching the DELETE /{className} handler.
	public static class ClassAccess {
		public Link className;
		public List<UserId> userIds = new LinkedList<UserId>();
		public Link revoke;
		ClassAccess(String className, Set<String> userIds) {
			this.className = new Link(className, "repodebug/access/{0}", className);
			for (String userId : userIds)
				this.userIds.add(new UserId(className, userId));
			this.revoke = new Link("X", "repodebug/access/{0}?method=DELETE", className);
		}
	}
	
	// Serialized bean for one user of a class; its revoke link targets the /{className}/{userId}
	// URL that the per-user DELETE handler serves.
	public static class UserId {
		public String userId;
		public Link revoke;
		UserId(String className, String userId) {
			this.userId = userId;
			this.revoke = new Link("X", "repodebug/access/{0}/{1}?Method=DELETE", className, userId);
		}
	}
	
}
