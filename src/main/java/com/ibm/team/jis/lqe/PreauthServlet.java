/*
 * Tells the browser whether the signed-in user still has to authorize against TRS servers, and
 * records the TRS servers the user has chosen to ignore. GET with a "url" parameter asks
 * PreauthHelper.checkPreauth about that one TRS and returns its error, message, ignored and
 * challenge values as JSON. GET without "url" returns an overall "authRequired" flag and whether
 * any ignores exist. POST and DELETE on the path "/ignore" add or remove the "trs" parameter in
 * the user's ignore list held by UserPreferences. Configuration objects and the hash and blob
 * caches are looked up from servlet context attributes.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.auth.outbound.PreauthHelper;
import com.ibm.team.jis.lqe.auth.outbound.PreauthState;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.impl.UserPreferences;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;

@SuppressWarnings("unchecked")
public class PreauthServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String trsUrl = request.getParameter("url");
		ServletContext sc = getServletContext();
		ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
		ILQEDatabaseConfiguration userprefconfig = SCUtil.lookupConfigByName(sc, "lqe.config.userprefs");
		ICache<String,String> hashCache = (ICache<String,String>)sc.getAttribute("lqe.hashCache");
		ICache<String,byte[]> blobCache = (ICache<String,byte[]>)sc.getAttribute("lqe.blobCache");
		// This is the Apache Commons Configuration object passed to the PreauthHelper checks.
		Configuration config = (Configuration)sc.getAttribute("lqe.configuration");
		
		if (trsUrl != null) {
			ITRSDescription trs = TRSDescription.instance(trsUrl, dbconfig, hashCache, blobCache);
			
			IHttpContextFactory httpContextFactory = (IHttpContextFactory)sc.getAttribute("lqe.httpContextFactory");
			ILQEDatabaseConfiguration requestTokenStorage = SCUtil.lookupConfigByName(sc, "lqe.oauth.requestTokens");
			
			// A null state produces a bare 400 instead of a JSON answer.
			PreauthState state = PreauthHelper.checkPreauth(trs, request, httpContextFactory, config, userprefconfig, requestTokenStorage, hashCache, blobCache);
			if (state != null) {
				JSONObject json = new JSONObject();
				json.put("error", state.isError());
				json.put("message", state.getMessage());
				json.put("ignored", state.isIgnored());
				URI chal = state.getChallenge();
				// "challenge" is always present as a string, empty when the state has no challenge
				// URI.
				json.put("challenge", chal != null ? chal.toString() : "");
				response.setStatus(200);
				response.setContentType("text/json");
				response.getWriter().write(json.toString(false));
				response.flushBuffer();
			} else
				response.setStatus(400);
		} else {
			JSONObject json = new JSONObject();
			// The flag is the negation of optimisticPreauthCheck, so a true result from that check
			// is reported as "authRequired": false.
			json.put("authRequired", !PreauthHelper.optimisticPreauthCheck(request.getUserPrincipal(), config, dbconfig, userprefconfig, hashCache, blobCache));
			json.put("ignores", PreauthHelper.ignoresExist(request.getUserPrincipal(), config, dbconfig, userprefconfig, hashCache, blobCache));
			response.setStatus(200);
			response.setContentType("text/json");
			response.getWriter().write(json.toString(false));
			response.flushBuffer();
		}
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getPathInfo();
		// A request to the servlet root with no path info cannot name an action and gets a 400.
		if (path == null) {
			response.setStatus(400);
			return;
		}

		// Only the exact path "/ignore" with a "trs" parameter succeeds; any other path, or a
		// missing parameter, falls through to the 400 below.
		if (path.equals("/ignore")) {
			String trsUri = request.getParameter("trs");
			if (trsUri != null) {
				ServletContext sc = getServletContext();
				ILQEDatabaseConfiguration userprefconfig = SCUtil.lookupConfigByName(sc, "lqe.config.userprefs");
				ICache<String,String> hashCache = (ICache<String,String>)sc.getAttribute("lqe.hashCache");
				ICache<String,byte[]> blobCache = (ICache<String,byte[]>)sc.getAttribute("lqe.blobCache");
	
				// The ignore list belongs to the caller's principal name, so each user keeps a
				// separate list.
				UserPreferences.instance(request.getUserPrincipal().getName(), userprefconfig, hashCache, blobCache).addToIgnoreList(trsUri);			
				response.setStatus(200);
				return;
			}
		}
		
		//
		// Failed.
		//
		
		response.setStatus(400);		
	}
	
	
	@Override
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getPathInfo();
		if (path == null) {
			response.setStatus(400);
			return;
		}
		
		// This mirrors doPost: the same "/ignore" path and "trs" parameter are required, and
		// everything else ends in a 400.
		if (path.equals("/ignore")) {
			String trsUri = request.getParameter("trs");
			if (trsUri != null) {
				ServletContext sc = getServletContext();
				ILQEDatabaseConfiguration userprefconfig = SCUtil.lookupConfigByName(sc, "lqe.config.userprefs");
				ICache<String,String> hashCache = (ICache<String,String>)sc.getAttribute("lqe.hashCache");
				ICache<String,byte[]> blobCache = (ICache<String,byte[]>)sc.getAttribute("lqe.blobCache");
	
				UserPreferences.instance(request.getUserPrincipal().getName(), userprefconfig, hashCache, blobCache).removeFromIgnoreList(trsUri);
				response.setStatus(200);
				return;
			}
		}
		
		//
		// Failed.
		//
		
		response.setStatus(400);		
	}
	
	
	@Override
	protected String[] getAllowedMethods() {
		// No PUT is listed, matching the handlers this servlet overrides.
		return new String[] { "GET", "POST", "DELETE" };
	}
}
