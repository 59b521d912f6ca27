/*
 * Answers GET requests about whether the signed-in user must pre-authenticate. It first reads the
 * shared configurations and caches from the servlet context. With a "url" parameter it passes
 * them, the user and a new HttpContextFactory to PreauthHelper.checkPreauth and writes the
 * returned state as JSON. Otherwise it returns JSON with two flags: whether authorisation is
 * required and whether ignores exist.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.HttpContextFactory;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.PreauthHelper;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;

public class PreauthCheckerServlet extends AbstractServlet {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// The presence of this parameter, not its content, picks which of the two responses is
		// built.
		String trs = request.getParameter("url");
		ServletContext sc = getServletContext();
		ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
		ILQEDatabaseConfiguration userprefconfig = SCUtil.lookupConfigByName(sc, "lqe.config.userprefs");
		ICache<String, String> hashCache = (ICache<String, String>)sc.getAttribute("lqe.hashCache");
		ICache<String, byte[]> blobCache = (ICache<String, byte[]>)sc.getAttribute("lqe.blobCache");
		Configuration config = (Configuration)sc.getAttribute("lqe.configuration");
		
		if(trs != null) {
			PreauthHelper.PreauthState state = PreauthHelper.checkPreauth(
			        request,
					request.getUserPrincipal(),
					trs, 
					config,
					dbconfig, 
					userprefconfig,
					hashCache,
					blobCache,
					new HttpContextFactory(
					        config, dbconfig, userprefconfig, hashCache, blobCache),
					SCUtil.lookupConfigByName(getServletContext(), "lqe.oauth.requestTokens"));
			// A null state produces a 400 status with an empty body; only a non-null state yields
			// JSON.
			if(state != null) {
				JSONObject json = new JSONObject();
				json.put("error", state.isError());
				json.put("message", state.getMessage());
				json.put("ignored", state.isIgnored());
				URI chal = state.getChallenge();
				// Writing an empty string when no challenge URI exists keeps the "challenge" key
				// in every JSON reply.
				json.put("challenge", (chal != null ? chal.toString() : ""));
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/json");
				response.getWriter().write(json.toString(false));
				response.flushBuffer();
				return;
			}
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		JSONObject json = new JSONObject();
		// The optimistic check's result is inverted: a true check gives "authRequired": false, and
		// a false check gives true.
		json.put("authRequired", !PreauthHelper.optimisticPreauthCheck(request.getUserPrincipal(), config, dbconfig, userprefconfig, hashCache, blobCache));
		json.put("ignores", PreauthHelper.ignoresExist(request.getUserPrincipal(), config, dbconfig, userprefconfig, hashCache, blobCache));
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("text/json");
		response.getWriter().write(json.toString(false));
		response.flushBuffer();
	}

}
