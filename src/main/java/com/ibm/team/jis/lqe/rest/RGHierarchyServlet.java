/*
 * Answers GET with a JSON tree of resource groups and their permissions, built by RGHierarchyUtil
 * from the resource group provider and permissions store held in servlet context attributes.
 * Clients that do not accept JSON get a 406 before any lookup, and any exception afterwards
 * becomes an internal error response.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.ClientMessages;
import com.ibm.team.jis.lqe.resourcegroups.RGHierarchyUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONObject;

public class RGHierarchyServlet extends AbstractServlet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Only GET is listed; the array is returned directly by getAllowedMethods.
	 */
	private static String[] ALLOWED_METHODS = new String[] { "GET" };

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		try {
			// Returning right after writing the 406 keeps the rest of the handler from writing a
			// second response.
			if (!RestUtils.verifyAcceptsJson(req)) {
				HttpErrorWriter.notAcceptable(req, resp, "AbstractJsonServlet.NotAcceptable");
				return;
			}
			
			ServletContext sc = req.getServletContext();
			// If either attribute is absent the lookup yields null and the first use below throws,
			// which the catch reports as an internal error.
			IResourceGroupProvider rgProvider = (IResourceGroupProvider)sc.getAttribute("lqe.rgProvider");
			IResourceGroupPermissionsStore rgpStore = (IResourceGroupPermissionsStore)sc.getAttribute("lqe.rgpStore");
			
			Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(false);
			Map<String, IResourceGroupPermissions> permissions = rgpStore.getAllPermissions(false);
			
			// The permission links in the tree start with the prefix from createPermHrefPrefix,
			// and the request locales are passed along for localized output.
			JSONObject hierarchy = RGHierarchyUtil.createResourceGroupHierarchy(
					ContentType.APPLICATION_JSON.getMimeType(),
					createPermHrefPrefix(req), groups, permissions,
					ClientMessages.getLocales(req));
			
			resp.setStatus(200);
			resp.setContentType(ContentType.APPLICATION_JSON.toString());
			hierarchy.write(resp.getWriter(), true);
			resp.flushBuffer();
		} catch ( Exception e ) {
			// Catching every Exception here means failures from the provider, the store or writing
			// the JSON all end in the same internal error response.
			HttpErrorWriter.internalError(req, resp, e, false);
		}
	}
	
	private String createPermHrefPrefix(HttpServletRequest req) {
		// Appends "/rgp/" to the context path, so "/lqe" gives "/lqe/rgp/" and a root context ""
		// gives "/rgp/"; String.valueOf turns a null context path into "null".
		return new StringBuilder(String.valueOf(req.getContextPath())).append("/rgp/").toString();
	}

	protected String getKeyPrefix(String path) {
		// Not used
		return null;
	}

	protected void validateResource(JSONObject resource, Enumeration<Locale> locales) throws HttpResponseException {
		// Not used
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}
}
