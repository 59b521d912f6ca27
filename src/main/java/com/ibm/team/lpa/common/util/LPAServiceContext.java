/*
 * Holds per-request data for the current thread: user id, group roles, locales, and the
 * AbstractService used to look up other services. setContext builds an instance from a servlet
 * request and stores it in a ThreadLocal, and getCurrent reads it back on the same thread.
 * duplicateContext copies the current instance so it can be handed to another thread through
 * setCurrent. Every service getter delegates to the stored AbstractService, so that field must be
 * set before any of them is called. The HTTP client is created lazily on first use and then kept
 * on the instance.
 */
package com.ibm.team.lpa.common.util;

import com.ibm.team.jfs.sdk.indexing.IIndexingService;
import com.ibm.team.jfs.sdk.query.ISparqlQueryService;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.http.clients.OAuthEnabledHttpClient;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("unchecked")
public class LPAServiceContext {

	/**
	 * Each thread sees only the value it set itself; getCurrent returns null on a thread where
	 * nothing was set.
	 */
	private static ThreadLocal<LPAServiceContext> threadLocal = new ThreadLocal<LPAServiceContext>();

	private String userId;

	private ArrayList<String> roles;

	private AbstractService context;

	public ArrayList<String> getRoles() {
		return roles;
	}

	/**
	 * The locales are copied into a Vector because an Enumeration can be walked only once, so
	 * getLocales hands out a fresh enumeration on each call.
	 */
	private Vector<Locale> locales = null;

	private IHttpClient httpClient = null;

	public Enumeration<Locale> getLocales() {
		return locales == null ? null : locales.elements();
	}

	/**
	 * The lock is static, so creating the HTTP client is serialized across all instances, not just
	 * within one.
	 */
	private static final Object lock = new Object();

	private LPAServiceContext(String userId, ArrayList<String> roles, Enumeration<Locale> locales,
			AbstractService context) {
		this.userId = userId;
		this.roles = roles;
		this.context = context;
		setLocales(locales);
	}

	private LPAServiceContext() {
	}

	public static LPAServiceContext getCurrent() {
		return threadLocal.get();

	}

	public static void setCurrent(LPAServiceContext context) {
		threadLocal.set(context);
	}

	public static void setContext(HttpServletRequest request, AbstractService context) {
		// The user id comes from the team service context of this thread, not from the request.
		String userId = TeamServiceContext.getCurrent().getUserid();

		Enumeration<Locale> locales = ClientMessages.getLocales(request);
		ArrayList<String> roles = getRoles(request);

		setCurrent(new LPAServiceContext(userId, roles, locales, context));
	}

	public static LPAServiceContext duplicateContext() {
		LPAServiceContext duplicate = null;
		final LPAServiceContext current = threadLocal.get();

		// If this thread has no context, the result is null.
		if (current != null) {
			// The roles list and the service are shared with the original by reference, while the
			// locales are copied into a new Vector. The HTTP client is not carried over, so the
			// duplicate builds its own on first use.
			duplicate = new LPAServiceContext(current.getUserId(), current.getRoles(), current.getLocales(),
					current.getContext());
		}

		return duplicate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRoles(ArrayList<String> roles) {
		this.roles = roles;
	}

	public void setContext(AbstractService context) {
		this.context = context;
	}

	/**
	 * Drains the given enumeration, so the caller cannot iterate it again afterwards; a null
	 * argument leaves getLocales returning null.
	 */
	public void setLocales(Enumeration<Locale> locales) {
		if (locales != null) {
			this.locales = new Vector<Locale>();
			while (locales.hasMoreElements()) {
				this.locales.add(locales.nextElement());
			}
		} else {
			this.locales = null;
		}
	}

	/**
	 * Tests every group in ALL_GROUPS against the request, so the list holds only the matching
	 * groups and is empty, never null, when none match.
	 */
	public static ArrayList<String> getRoles(HttpServletRequest request) {
		ArrayList<String> roles = new ArrayList<String>();

		for (String role : IPermissionService.ALL_GROUPS) {
			if (request.isUserInRole(role)) {
				roles.add(role);
			}
		}

		return roles;
	}

	public String getUserId() {
		return this.userId;
	}

	/**
	 * Requires roles to be set; the no-argument constructor leaves it null.
	 */
	public boolean isAdmin() {
		return this.roles.contains("JazzAdmins");
	}

	public boolean isProjectAdmin() {
		return this.roles.contains("JazzProjectAdmins");
	}

	public IRepositoryItemService getRepositoryItemServic() {
		IRepositoryItemService itemService = (IRepositoryItemService) this.context.getService(IRepositoryItemService.class);

		return itemService;
	}

	public IAuthenticatingClientService getAuthenticatingClientService() {
		IAuthenticatingClientService authenticatingClientService = (IAuthenticatingClientService) this.context
				.getService(IAuthenticatingClientService.class);

		return authenticatingClientService;
	}

	public IIndexingService getIndexingService() {
		IIndexingService indexingService = (IIndexingService) this.context.getService(IIndexingService.class);

		return indexingService;
	}

	public IStorageService getStorageService() {
		IStorageService storageService = (IStorageService) this.context.getService(IStorageService.class);

		return storageService;
	}

	public IServerDescriptionService getServerDescriptionService() {
		IServerDescriptionService descriptionService = (IServerDescriptionService) this.context.getService(IServerDescriptionService.class);
		return descriptionService;
	}

	public ISparqlQueryService getSparqlQueryService() {
		ISparqlQueryService sparqlService = (ISparqlQueryService) this.context.getService(ISparqlQueryService.class);
		return sparqlService;
	}

	public IContributorService getContributorService() {
		IContributorService contributorService = (IContributorService) this.context.getService(IContributorService.class);
		return contributorService;
	}

	/**
	 * Generic form of the typed getters above; the cast is unchecked.
	 */
	public final <T> T getService(Class<T> clazz) {
		return (T) this.context.getService(clazz);
	}

	public AbstractService getContext() {
		return context;
	}

	public IHttpClient getInternalHttpClient() {

		// If the constructor throws, the stack trace is printed, the field stays null and null is
		// returned, so the next call tries again.
		synchronized (lock) {
			if (this.httpClient == null) {
				try {
					this.httpClient = new OAuthEnabledHttpClient(userId, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return httpClient;
		}
	}
}
