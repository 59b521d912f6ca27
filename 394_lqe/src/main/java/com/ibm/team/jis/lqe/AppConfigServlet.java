/*
 * Handles PUT requests that update the application configuration held in the servlet context.
 * doPut parses a JSON body and validate checks boolean and integer properties against AppConfig
 * metadata. Each key is then cleared, scaled or stored into the shared Configuration. When the
 * context's app state is configuration mode, processConfigMode checks that the chosen auth type
 * has its required properties and discoverable endpoints. exitConfigMode then initializes auth,
 * turns off the saved configMode flag, and either enters upgrade mode or runs full initialization.
 * Auth setup failures come back as status 200 with a JSON error, while invalid property values
 * give 400.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.InboundJtsDelegatedAuthHandler;
import com.ibm.team.jis.lqe.config.IVersion;
import com.ibm.team.jis.lqe.config.impl.AppConfig;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.discovery.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipRegistryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.http.error.HttpBadRequestException;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppConfigServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;
	private static Log logger = LogFactory.getLog(AppConfigServlet.class);
	
	/**
	 * Reports an auth setup failure with status 200, so the client must read the error field
	 * rather than the status; appInitialized is false because configuration mode was not left.
	 */
	private void sendOkStatusWithJsonError(HttpServletResponse response, String message) throws IOException {
		JSONObject resp = new JSONObject();
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("text/json");
		resp.put("error", message);
		resp.put("appInitialized", false);
		response.getWriter().write(resp.toString(false));
	}
	
	/**
	 * Throws IOException with a localized client message when the auth settings cannot be used,
	 * and doPut turns that into a JSON error. Container-based auth needs no further checks. Any
	 * other unrecognized value, or a JTS or JLIP type lacking one of its required keys, fails as
	 * missing parameters.
	 */
	private void processConfigMode(HttpServletRequest request, ServletContext sc, Configuration config) throws IOException {
		String authType = config.getString("lqe.authType");
		if ("lqe.auth.type.jtsdelegated".equals(authType) &&
		    config.containsKey("jts.consumerKey") &&
		    config.containsKey("jts.consumerSecret") &&
		    config.containsKey("jts.discoveryService") &&
		    config.containsKey("jts.rootServices") &&
		    config.containsKey("jts.rootUrl")) {
			try {
				ILQEDatabaseConfiguration requestTokenStorage = SCUtil.lookupConfigByName(sc, "lqe.oauth.requestTokens");
				ILQEDatabaseConfiguration inboundAuthStorage = SCUtil.lookupConfigByName(sc, "lqe.oauth.accessTokens");
				IHttpContextFactory httpContextFactory = (IHttpContextFactory)sc.getAttribute("lqe.httpContextFactory");
				InboundJtsDelegatedAuthHandler ijdah = new InboundJtsDelegatedAuthHandler(config, requestTokenStorage, inboundAuthStorage, httpContextFactory, new JtsDiscoveryHelper(config.getString("jts.discoveryService")));
				ijdah.validateJtsConfig(); // will throw an exception if it's not a valid config
			} catch (Exception e) {
				// Any failure while looking up storage, building the handler or validating is
				// logged and reported as the single invalid-JTS-configuration message.
				logger.warn(e);
				throw new IOException(Messages.getClientString("AppConfigServlet.invalidJtsConfiguration", request));
			}
		} else if ("lqe.auth.type.jlipdelegated".equals(authType) && 
				(config.containsKey("jlip.registryUrl") || config.containsKey("jlip.authServerDiscoveryUrl")) &&
				config.containsKey("jlip.authServerClientId") &&
			    config.containsKey("jlip.authServerSecret") &&
			    config.containsKey("jlip.authServerRealmName")) {
			JlipAuthServerDiscoveryHelper asDiscoveryHelper=null;
			String jlipRegistryUrl = config.getString("jlip.registryUrl");
			// The registry URL takes precedence when both it and a discovery URL are present.
			if (jlipRegistryUrl != null) {
				// if jlip registry url was provided then use jlip registry
				JlipRegistryHelper jrh = new JlipRegistryHelper(jlipRegistryUrl, HttpClientManager.getAdminHttpClient());
				asDiscoveryHelper = jrh.getAuthServerDiscoveryHelper();
				// Only the URL syntax is checked here; a malformed registry URL yields the
				// invalid-registry message.
				try {
					new URL(jlipRegistryUrl);
				} catch(MalformedURLException e) {
					throw new IOException(Messages.getClientString("AppConfigServlet.invalidJlipRegistryUrl", request));
				}
			} else {
				// get discovery url from config
				asDiscoveryHelper = new JlipAuthServerDiscoveryHelper(config.getString("jlip.authServerDiscoveryUrl"), HttpClientManager.getAdminHttpClient());				
			}
			String authEndpoint = asDiscoveryHelper.getAuthorizationEndpoint();
			String tokenEndpoint = asDiscoveryHelper.getTokenEndpoint();
			String introspectionEndpoint = asDiscoveryHelper.getIntrospectionEndpoint("test");
			
			// A null for any of the three endpoints means discovery did not describe a usable auth
			// server.
			if (authEndpoint == null ||
				tokenEndpoint == null ||
				introspectionEndpoint == null){
				throw new IOException(Messages.getClientString("AppConfigServlet.invalidJlipConfiguration", request));
			}
		} else if (!"lqe.auth.type.containerbased".equals(authType)) {
			// incomplete config
			throw new IOException(Messages.getClientString("AppConfigServlet.missingAuthParams", request));
		}
	}

	/**
	 * Always writes a JSON body with status OK. appInitialized is true only after full
	 * initialization and absent in upgrade mode. It is false when any step throws, which also sets
	 * the app state to INIT_FAILED.
	 */
	private void exitConfigMode(ServletContext sc, HttpServletResponse response) throws IOException {
		JSONObject resp = new JSONObject();
		try {
			// make sure configuration matches the mode
			AppInitializer.initializeAuth(sc);

			// exiting configuration mode
			FileConfiguration fileConfig = (FileConfiguration)sc.getAttribute("lqe.fileconfig");
			// The file is rewritten only when the persisted flag is still true, so the cleared
			// flag is saved with the file configuration.
			if (fileConfig.getBoolean("lqe.configMode", false))
			{
				fileConfig.setProperty("lqe.configMode", false);
				fileConfig.save();
			}

			IVersion dataVersion = (IVersion) sc.getAttribute("lqe.version.config");
			// If the stored data needs an upgrade, initialization is skipped and the app state
			// becomes UPGRADE_MODE instead.
			if (VersionUtil.requiresUpgrade(dataVersion)) {
				sc.setAttribute("lqe.appState", Constants.AppState.UPGRADE_MODE);
				logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.upgrademode"), "Lifecycle Query Engine"));
			}
			else {
				// attempt to initialize
				AppInitializer.initialize(sc);
				resp.put("appInitialized", true);
			}
		} catch (Exception e) {
			sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
			resp.put("appInitialized", false);
		}
		resp.put("status", "OK");
		response.setContentType("text/json");
		response.getWriter().write(resp.toString(false));
	}

	/**
	 * Update configuration.
	 *
	 * Payload targetted at AppConfig#getConfigMetadata()
	 *
	 * example request:
	 * {"storageService.path":"/path/to/lqe/lqe-cppa.db"}
	 *
	 * example request to clear a property:
	 * {"storageService.path":""}
	 *
	 * example request to load configuration (from settings window):
	 * {"lqe.authType":"lqe.auth.type.jtsdelegated","jts.consumerSecret":"secret","jts.consumerKey":"key","jts.discoveryService":"https://jts.example/users"}
	 *
	 */
	@Override
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The Configuration under lqe.configuration is shared context state and is changed in
		// place before any auth check. A rejected auth setup in configuration mode therefore still
		// leaves the new values stored.
		ServletContext sc = getServletContext();
		Configuration config = (Configuration)sc.getAttribute("lqe.configuration");
		try {
			JSONObject json = JSONObject.parse(request.getReader());
			
			// Validation covers the whole body first, so a bad value rejects the request with 400
			// before any property is changed.
			validate(request, json);
			
			for (Object key : json.keySet()) {
				// An empty string removes the key entirely rather than storing an empty value.
				if ("".equals(json.get(key))) {
					// delete the property if we get a call with an empty value string
					config.clearProperty((String)key);
					continue;
				}
				// metrics periods arrive in seconds and are stored in milliseconds
				String k = (String) key;
				if(k.equalsIgnoreCase("lqe.metrics.maxAge") ||
						k.equalsIgnoreCase("lqe.metrics.scrubberPeriod") ||
						k.equalsIgnoreCase("lqe.metrics.graphCountPeriod")){
					// Example: {"lqe.metrics.maxAge":"60"} stores 60000. The key match ignores
					// case, but the value is stored under the key as sent.
					long value = Long.parseLong(json.get(k).toString());
					config.setProperty(k, value*1000);
				}else{
					config.setProperty((String)key, json.get(key));
				}
			}
		
			
			// if in config mode then need to complete initialization.  Returns json error or status OK.
			if (Constants.AppState.CONFIGURATION_MODE == sc.getAttribute("lqe.appState")) {
				try {
					processConfigMode(request, sc, config);
				}
				catch (IOException e) {
					sendOkStatusWithJsonError(response, e.getMessage());
					return;
				}
				// Reached only when the auth settings passed; exitConfigMode writes the response
				// itself.
				exitConfigMode(sc, response);
				return;
			}
			// Outside configuration mode the values are only stored, and no initialization is
			// attempted.
			JSONObject resp = new JSONObject();
			resp.put("status", "OK");
			response.setContentType("text/json");
			response.getWriter().write(resp.toString(false));
		} catch (HttpBadRequestException e) {
			// Only validation failures reach here, and the message names the offending property by
			// its localized name.
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.setContentType("text/json");
			JSONObject resp = new JSONObject();
			resp.put("error", e.getMessage());
			response.getWriter().write(resp.toString(false));
		}
	}

	/**
	 * Matches each body key against the metadata list by id. Keys missing from the metadata, and
	 * types other than BOOLEAN or INTEGER, pass unchecked. A BOOLEAN must arrive as a JSON
	 * boolean, so the string "true" is rejected. An INTEGER may be a number or a numeric string:
	 * "42" passes and "4.2" fails. Empty strings are checked too, so clearing a BOOLEAN or INTEGER
	 * property with "" is rejected.
	 */
	private void validate(HttpServletRequest request, JSONObject json) throws HttpBadRequestException {
		List<AppConfig.ConfigPropertyInfo> configMetadata = AppConfig.getConfigMetadata();

		for (Object key : json.keySet()) {
			for (AppConfig.ConfigPropertyInfo cpInfo : configMetadata) {
				if (cpInfo.id.equals(key)) {
					if (cpInfo.type == AppConfig.ConfigPropertyInfo.Type.BOOLEAN) {
						if (!(json.get(key) instanceof Boolean)) {
							throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AppConfigServlet.badBoolean", request), Messages.getClientString(cpInfo.nameNlsKey, request)));
						}
					} else	if (cpInfo.type == AppConfig.ConfigPropertyInfo.Type.INTEGER) {
						try {
							Integer.parseInt(json.get(key).toString());
						} catch (Exception e) {
							throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AppConfigServlet.badInteger", request), Messages.getClientString(cpInfo.nameNlsKey, request)));
						}
					}
				}
			}
		}
	}


	@Override
	protected String[] getAllowedMethods() {
		// PUT is the only method. The base class answers every other method with 405 and lists
		// this array in the Allow header.
		String[] allowedMethods = {"PUT"};
		return allowedMethods;
	}
	
}
