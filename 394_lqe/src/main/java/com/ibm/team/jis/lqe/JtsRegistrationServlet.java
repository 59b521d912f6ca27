/*
 * Registers this application with a JTS server. It reads key, secret, discoveryService,
 * rootservices and rooturl from the form-encoded POST body and stores them under the jts.*
 * configuration keys, then rebuilds authentication and application state. If the root URL is
 * unchanged, data sources that used the old consumer key first get the new key and secret. A
 * ConfigurationException from saving surfaces as an IOException. After a successful save, a failed
 * validation or initialization leaves the app state at INIT_FAILED.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.InboundJtsDelegatedAuthHandler;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.IVersion;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JtsRegistrationServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	private static Log logger = LogFactory.getLog(JtsRegistrationServlet.class);
	
	/**
	 * The order matters: reconfigureTrsOAuthIfNecessary must read the old jts.rootUrl and
	 * jts.consumerKey before saveConfig overwrites them.
	 */
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		// Parameters come from the request body, not the query string, one value per name.
		Map<String, String> params = HttpRequestUtil.getSingleValueQueryParams(req.getInputStream());
		
		ServletContext servletContext = getServletContext();
		Configuration configuration = (Configuration) servletContext.getAttribute("lqe.configuration");
		
		ILQEDatabaseConfiguration requestTokenStorage = SCUtil.lookupConfigByName(servletContext, "lqe.oauth.requestTokens");
		ILQEDatabaseConfiguration inboundAuthStorage = SCUtil.lookupConfigByName(servletContext, "lqe.oauth.accessTokens");
		IHttpContextFactory httpContextFactory = (IHttpContextFactory)servletContext.getAttribute("lqe.httpContextFactory");
		try {
			
			reconfigureTrsOAuthIfNecessary(configuration, params);
			
			saveConfig(configuration, params);
			refreshAppState(configuration, requestTokenStorage, inboundAuthStorage, httpContextFactory);
			
		} catch (ConfigurationException e) {
			// Wraps the cause so the container sees an IOException; refreshAppState is not reached
			// when saving fails.
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}
	
	/**
	 * Runs only when a root URL and consumer key are already stored and the new rooturl equals the
	 * stored one. With stored key "k1" and new key "k2", each data source whose oauth-consumer-key
	 * is "k1" gets "k2" plus the new secret, and others are untouched; a different root URL
	 * changes nothing.
	 */
	private void reconfigureTrsOAuthIfNecessary(Configuration configuration, Map<String, String> params) {
		if (configuration.containsKey("jts.rootUrl")) {	
			String curRoot = configuration.getString("jts.rootUrl");
			if (curRoot != null && curRoot.equals(params.get("rooturl"))) {
				String curKey = configuration.getString("jts.consumerKey");
				if (curKey != null) {
					try {
					// Update any configured Data Sources that use the same OAuth Key
						ServletContext servletContext = getServletContext();
						ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(servletContext,"lqe.config");
						ICache<String, String> hashCache = (ICache<String, String>)servletContext.getAttribute("lqe.hashCache");
						ICache<String, byte[]> blobCache = (ICache<String, byte[]>)servletContext.getAttribute("lqe.blobCache");
						
						DataSources dss = new DataSources(dbconfig, hashCache, blobCache);
						for (ITRSDescription trs : dss.getDataSources().keySet()) {
							Map<String,String> oauth = trs.getAuthProperties();
							if(curKey.equals(oauth.get("oauth-consumer-key"))) {
								oauth.put("oauth-consumer-key",params.get("key"));
								oauth.put("oauth-consumer-secret",params.get("secret"));
								trs.setAuthProperties(oauth);
							}
						}
					} catch (IOException e) {
						// A failure here is only logged, so the registration still goes on to save
						// the new configuration.
						logger.error("An IOException occuring fetching OAuth properties from a DataSource", e);
					}
				}
			}
		}
	}
	
	private void saveConfig(Configuration configuration, Map<String, String> params) throws ConfigurationException {
		// Switches the auth type to JTS-delegated on every registration, whatever type was set
		// before.
		configuration.setProperty("lqe.authType", "lqe.auth.type.jtsdelegated");
		configuration.setProperty("jts.consumerKey", params.get("key"));
		configuration.setProperty("jts.consumerSecret", params.get("secret"));
		configuration.setProperty("jts.discoveryService", params.get("discoveryService"));
		configuration.setProperty("jts.rootServices", params.get("rootservices"));
		configuration.setProperty("jts.rootUrl", params.get("rooturl"));

		// Only a file-backed configuration is written to disk; any other kind keeps the new values
		// in memory only.
		if (configuration instanceof FileConfiguration) {
			// If write fails, throw exception
			((FileConfiguration) configuration).save();
		}
	}
	
	private void refreshAppState(Configuration configuration,
			ILQEDatabaseConfiguration requestTokenStorage,
			ILQEDatabaseConfiguration inboundAuthStorage,
			IHttpContextFactory httpContextFactory) {
		try {
			// validateJtsConfig throwing skips all later steps and lands in the catch below.
			new InboundJtsDelegatedAuthHandler(configuration,requestTokenStorage,inboundAuthStorage,httpContextFactory, 
					new JtsDiscoveryHelper(configuration.getString("jts.discoveryService")))
							.validateJtsConfig();	
			logger.info(MessageFormat.format(Messages.getServerString("JtsRegistrationServlet.registered"),configuration.getString("jts.rootUrl")));
			ServletContext servletContext = getServletContext();
			AppInitializer.initializeAuth(servletContext);
			IVersion dataVersion = (IVersion)getServletContext().getAttribute("lqe.version.config");
			// When the stored data version needs an upgrade, the app enters upgrade mode instead
			// of being fully initialized.
			if(VersionUtil.requiresUpgrade(dataVersion)){
				servletContext.setAttribute("lqe.appState", Constants.AppState.UPGRADE_MODE);
				logger.warn(MessageFormat.format(Messages.getServerString("LQServletContextListener.upgrademode"), "Lifecycle Query Engine")); //$NON-NLS-1$
			} else {
				AppInitializer.initialize(servletContext);
			}
			// This file configuration is a separate context attribute from the one saved above; it
			// is saved again only when configMode was true.
			FileConfiguration fileConfiguration = (FileConfiguration)servletContext.getAttribute("lqe.fileconfig");
			if(fileConfiguration.getBoolean("lqe.configMode",false)){
				fileConfiguration.setProperty("lqe.configMode",false);
				fileConfiguration.save();
			}
		} catch(Exception e) {
			// stay in the initialization failed state
			logger.warn(MessageFormat.format(Messages.getServerString("JtsRegistrationServlet.connectionFailed"),configuration.getString("jts.rootUrl")), e);
			// Any exception, including one from initialization or the configMode save, leaves the
			// app marked INIT_FAILED.
			getServletContext().setAttribute("lqe.appState", Constants.AppState.INIT_FAILED);
		}
	}
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[]{"POST"};
	}
}
