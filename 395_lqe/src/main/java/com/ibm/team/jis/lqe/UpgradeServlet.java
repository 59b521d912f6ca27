/*
 * Drives data upgrades over HTTP. GET reports the status of the most recently started upgrade as
 * JSON. POST starts an upgrade when the stored data version needs one and replies 202, with a
 * Location header pointing back to this URL so the client can poll GET. PUT is valid only once no
 * upgrade is needed: it either finishes application initialization or puts the app into
 * configuration mode until the inbound auth config appears. The controller field is shared across
 * requests and replaced under a static lock. Errors are returned as JSON objects with an "error"
 * field.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeController;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeUtil;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class UpgradeServlet extends AbstractServlet {
	
	private static final Log logger = LogFactory.getLog(UpgradeServlet.class);

	/**
	 * Static, so it is shared by every instance; it serializes the check-and-start in doPost so
	 * that two concurrent POSTs cannot both start an upgrade.
	 */
	private static final Object lock = new Object();

    private static final long serialVersionUID = 1L;

	/**
	 * Null until the first successful start. It is assigned only after start returns without
	 * throwing, so a failed start leaves the previous controller (or null) in place; GET hands it
	 * to UpgradeUtil as is.
	 */
	private UpgradeController upgrade = null;
	
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			JSONObject status = UpgradeUtil.getUpgradeStatus(upgrade);
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			status.write(response.getWriter());
			response.flushBuffer();
		} catch (JSONException e) {
			// A JSON write failure is converted to IOException so it fits the servlet's declared
			// exceptions.
			throw new IOException(e);
		}

	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		final ServletContext servletContext = getServletContext();

		IVersion dataVersion;
		try {
			// If the version cannot be read as JSON from the config store, the request ends with
			// 500 and no upgrade is considered.
			dataVersion = VersionUtil.getVersionFromReader(SCUtil.lookupReaderByName(servletContext, StoreIdFactory.Config));
		} catch (JSONException e) {
			sendResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getClientString("UpgradServlet.noversion", request), response); //$NON-NLS-1$
			return;
		}
		IVersion appVersion = (IVersion)servletContext.getAttribute("lqe.appVersion"); //$NON-NLS-1$

		// The decision depends only on the stored data version; the application version read above
		// is passed to the controller as the target.
		if (UpgradeUtil.requiresUpgrade(dataVersion)) {
			synchronized(lock) {
    			if (upgrade != null) {
    				// if an upgrade has been done, the status must be failed
    				// in order to do another upgrade
    				if (upgrade.getStatus().getError() == null) {
    					sendResponse(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("UpgradServlet.notfailed", request), response); //$NON-NLS-1$
    					return;
    				}
    			}
    			try {
        			IAppConfig appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(servletContext, StoreIdFactory.Config));
    				// The node may start only if UpgradeUtil agrees, given the config store and
    				// the heartbeat interval and allowed missed heartbeats from the app config; a
    				// refusal yields 500.
    				if (!UpgradeUtil.canNodeStartUpgrade((String)servletContext.getAttribute("lqe.node.id"), SCUtil.lookupStoreByName(servletContext, StoreIdFactory.Config), appConfig.getHeartbeatInterval(), appConfig.getMissedHeartbeatsAllowed())) { //$NON-NLS-1$
    					sendResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getClientString("UpgradServlet.nodes", request), response); //$NON-NLS-1$
    					return;
    				}
				} catch (JSONException e) {
					sendResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), response);
					return;
				}
    			// This local shadows the field, which receives it only after start succeeds.
    			UpgradeController upgrade = new UpgradeController();
    			try {
    				Properties props = UpgradeUtil.loadUpgradeProperties(servletContext.getContextPath());
    				upgrade.start(dataVersion, appVersion, props, new UpgradeAccessor(servletContext));
    				this.upgrade = upgrade;
    			} catch (Exception e) {
                    sendResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), response);
                    return;
    			}
			}
			// Sent after the lock is released. The Location header is the request URL itself,
			// which GET answers with the upgrade status.
			response.addHeader("Location", request.getRequestURL().toString()); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_ACCEPTED);
			response.flushBuffer();
		} else {
			sendResponse(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("UpgradServlet.notneeded", request), response); //$NON-NLS-1$
		}
		
	}

	/**
	 * Writes {"error": message} with the given status and flushes, after echoing the message to
	 * standard output.
	 */
	private void sendResponse(int status, String message, HttpServletResponse response) throws IOException {
        System.out.println(message);
		response.setStatus(status);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		JSONObject errObj = new JSONObject();
		try {
			errObj.put("error", message); //$NON-NLS-1$
			errObj.write(response.getWriter());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		response.flushBuffer();
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		final ServletContext servletContext = getServletContext();

		try {
			IVersion dataVersion = VersionUtil.getVersionFromReader(SCUtil.lookupReaderByName(servletContext, StoreIdFactory.Config));
			// PUT proceeds only when no upgrade is required; otherwise it falls through to a 400
			// reply.
			if (!UpgradeUtil.requiresUpgrade(dataVersion)) {
			    FileConfiguration fileConfig = (FileConfiguration)servletContext.getAttribute("lqe.fileconfig"); //$NON-NLS-1$
		        // Configuration mode defaults to false when the file configuration attribute is
		        // missing or lacks the key.
		        boolean configMode = fileConfig == null ? false : fileConfig.getBoolean("lqe.configMode", false); //$NON-NLS-1$
		        Map<String, IKVStoreReader<?>> readers = (Map<String, IKVStoreReader<?>>) servletContext.getAttribute("lqe.kv.readers"); //$NON-NLS-1$
		        IKVStoreReader<ConfigStoreId> lqeConfigReader = (IKVStoreReader<ConfigStoreId>)readers.get(StoreIdFactory.Config);
	            // Full initialization runs at once only outside configuration mode and only when
	            // inbound auth is already configured.
	            if (!configMode && AuthConfigHelper.isAuthConfigured(ConfigUtil.getInboundAuthConfig(lqeConfigReader))) {
				    AppInitializer.initialize(servletContext);
				    response.setStatus(HttpServletResponse.SC_OK);
				    return;
	            } else {
				    servletContext.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE); //$NON-NLS-1$
				    //If auth config doesn't exist, wait until it does to complete initialization
				    InitializeAppListener initializeListener = new InitializeAppListener(servletContext);
				    logger.trace("Registering app initialization listener");//$NON-NLS-1$
				    // Registered on the config reader under the inbound auth config key; the reply
				    // is 200 even though initialization is deferred.
				    lqeConfigReader.registerListener(InboundAuthConfig.KEY, initializeListener);
				    response.setStatus(HttpServletResponse.SC_OK);
				    return;
	            }
			}
			sendResponse(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("UpgradServlet.invalidUpgrade", request), response); //$NON-NLS-1$
		} catch (Exception e) {
			// Any failure, including a missing readers map or config reader, marks the app
			// INIT_FAILED before the 500 reply.
			servletContext.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED); //$NON-NLS-1$
			sendResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), response);
			return;
		}
	}

    /* (non-Javadoc)
     * @see com.ibm.team.jis.lqe.AbstractServlet#getAllowedMethods()
     */
    @Override
    protected String[] getAllowedMethods() {
        return new String[]{"GET", "POST", "PUT"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
