package com.ibm.team.server.monitoring.resources.impl;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.server.monitoring.RequestMonitor;
import com.ibm.team.server.monitoring.oslc.schemas.SmarterServer;
import com.ibm.team.server.monitoring.resources.ISessionResource;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.security.Principal;
import java.util.Date;

import javax.management.ObjectName;
import javax.servlet.http.HttpSession;

/**
 * Monitoring entry for one HTTP session, holding it only weakly so the server can still collect
 * sessions it has dropped.
 */
public class SessionResource extends AbstractManagedResource implements
		ISessionResource {
	
	private static final long serialVersionUID = 1L;

	public static final String TYPE = "Session";
	
	/**
	 * Weak session reference that also keeps the id, so the id is still readable after the session
	 * is cleared, e.g. when taken off the reference queue.
	 */
	static class SoftSession extends WeakReference<HttpSession> {

		final String sessionID;

		private SoftSession(HttpSession referent, String id,
				ReferenceQueue<HttpSession> q) {

			super(referent, q);
			this.sessionID = id;
		}

	}

	protected transient WeakReference<HttpSession> originalSession = null;
	
	protected transient  WeakReference<Principal> userPrincipal = null;
	
	private boolean isUserPrincipalDirty = true;

	/**
	 * There are times when sessions are accessed in ways we are not aware. For example, a session
	 * may be retrieved in a cookie filter. In order to detect changes for values when we are not 
	 * able to trigger off a method event, we keep valuable information stored in locations that
	 * can be resynchronized.
	 */
	
	protected long created   = 0;
	protected long lastAccessed = 0; 
	protected long expiry    = 0; 
	
	private boolean isNew = false;
	
	protected String id = null;
	
	private String userName = "<internal>";
	
	/**
	 * The session must be non-null, since its id is read before anything else; a null principal
	 * leaves the user name as "<internal>".
	 */
	SessionResource(HttpSession originalSession,
			Principal userPrincipal,
			ReferenceQueue<HttpSession> referenceQueue) {
		super(
			  originalSession.getId()
			  );

		this.userPrincipal = new WeakReference<Principal>(userPrincipal);
		
		/*
		 * We want to prime any value that we are tracking in case we do not have the object
		 * available at a given point and time. 
		 */
		this.created = originalSession.getCreationTime();
		
		/*
		 * The last accessed time matches the starting time until something changes
		 */
		this.lastAccessed = originalSession.getLastAccessedTime();
		this.expiry = lastAccessed + originalSession.getMaxInactiveInterval();
		
		this.isNew = originalSession.isNew();
		
		if (userPrincipal != null) {
			userName = userPrincipal.getName();
		}
		
		id = originalSession.getId();
		
		// Wrapped only after every tracked value is copied, so getters still have data once the
		// session is collected.
		this.originalSession = new SoftSession(originalSession, id, referenceQueue);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.ISessionResource#getSessionId()
	 */
	public String getSessionId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.ISessionResource#getCreationTime()
	 */
	public Date getCreationTime() {
		
		return new Date(this.created);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.ISessionResource#getLastAccessedTime()
	 */
	public Date getLastAccessedTime() {
		
		// While the session is reachable the cached value is refreshed; otherwise the last value
		// seen is returned.
		HttpSession tempSession = originalSession.get();
		
		if (tempSession != null) {
			lastAccessed = tempSession.getLastAccessedTime();
		}
		
		return new Date(this.lastAccessed);
	}
	
	public Date getExpiry() {
		
		HttpSession tempSession = originalSession.get();
		
		if (tempSession != null) {
			
			// Goes through getLastAccessedTime, which also refreshes the cached lastAccessed.
			long lastAccessTime = this.getLastAccessedTime().getTime();
			long timeToLive =     tempSession.getMaxInactiveInterval();
			
			// A zero last-access time falls back to the creation time as the base.
			if (lastAccessTime != 0){
				expiry = lastAccessTime + timeToLive;
			} else {
				expiry = this.getCreationTime().getTime() + timeToLive;
			}
		}
		
		return new Date(this.expiry);
	}
	
	public boolean isExpired() {
		
		return getExpiry().after(new Date(System.currentTimeMillis()));
	}
	
	public boolean isNew() {
		
		return this.isNew;
	}
	
	public boolean isDirty() {
		
		return isUserPrincipalDirty;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.ISessionResource#getUsername()
	 */
	public String getUsername() {
		return this.userName;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.ISessionResource#getUserPrincipal()
	 */
	public Principal getUserPrincipal() {
		return userPrincipal.get();
	}
	
	/**
	 * The principal and session times are updated only in setUserPrincipal_aroundBody0, reached
	 * through the closure below.
	 */
	public void setUserPrincipal(Principal principal) {
		
		/* the body runs inside the request monitor's around advice */
		RequestMonitor monitor = RequestMonitor.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = principal;
		monitor.aroundSetUserPrincipal(this, principal,
				new SessionResource$AjcClosure1(args));
	}
	
	static final void setUserPrincipal_aroundBody0(SessionResource resource, Principal principal) {
		
		// A null principal keeps the previous principal and user name, but the session times below
		// are still refreshed.
		if (principal != null) {
			resource.userPrincipal.clear();
			resource.userPrincipal = new WeakReference<Principal>(principal);
			resource.userName = principal.getName();
			resource.isUserPrincipalDirty = true;
		}
		
		HttpSession tempSession = resource.originalSession.get();
		
		if (tempSession != null) {
			
			// An invalidated session throws IllegalStateException here; the cached times are kept
			// as they were.
			try {
				resource.lastAccessed = tempSession.getLastAccessedTime();
				resource.expiry = resource.lastAccessed + tempSession.getMaxInactiveInterval();
			} catch (IllegalStateException e) {
				/* invalid session for most means */
			}
		}

	}
	
	public Resource getResourceType() {
		
		return SmarterServer.ActiveUserSession;
	}
	
	public String getType() {
		return TYPE;
	}
	
	/**
	 * For "default" this gives e.g. type=Session,name="user",id=abc123. The user name is quoted
	 * because it may hold commas, colons or equals signs.
	 */
	public String computeRegistrationName(String context) {
		
		if (context.equals("default")) {
			StringBuffer buff = new StringBuffer();
			String name = getSessionId();
			buff.append("type" + '=' + this.getType() + ','); 
			if (name != null) {
				buff.append("name=");
				buff.append(ObjectName.quote(getUsername()));
				buff.append(",id=");
				buff.append(name);
			}
			
			return buff.toString();
		} 

		return super.computeRegistrationName(context);
	}
	
}
