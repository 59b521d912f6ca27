/*
 * Answers preauthorization questions over GET and keeps a per-user list of ignored TRS sources
 * over POST and DELETE. GET reads the app and query configuration first. If access control 2.0 is
 * enabled, it returns a fixed answer and checks nothing. With a url parameter, it loads that TRS's
 * stored configuration and returns PreauthHelper.checkPreauth's state as JSON. Without one, it
 * reports over all data sources whether authentication is needed and whether ignores exist. POST
 * and DELETE on /ignore read the caller's preferences record, change its ignore list and write it
 * back with the version they read.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.outbound.PreauthHelper;
import com.ibm.team.jis.lqe.auth.outbound.PreauthState;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.UserPreferences;
import com.ibm.team.jis.lqe.config.pojo.UserPreferencesKey;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.indexer.TrsDescription;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class PreauthServlet extends AbstractServlet {

	/**
	 * Used only to log failures while reading or writing user preferences in POST and DELETE.
	 */
	private static Log logger = LogFactory.getLog(PreauthServlet.class);
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The presence of this parameter chooses between a check against one TRS and a summary
		// over all data sources.
		String trsUrl = request.getParameter("url"); //$NON-NLS-1$

		ServletContext sc = getServletContext();
		IKVStoreReader<UserPrefsStoreId> userprefreader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);
		IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.StateError);
		IAppConfig appConfig = null;
		IQueryConfig queryConfig = null;
                // Both configurations are parsed from the config store, so a JSON parse failure is
                // rethrown as IOException and fails the whole request.
                try {
			appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
			queryConfig = ConfigUtil.getQueryConfig(lqeConfigReader);
		} catch (JSONException e) {
			throw new IOException(e);
		}

		// When this flag is set, the reply is always authRequired false and ignores false,
		// whatever the url parameter holds.
		if ((Boolean) appConfig.get(IAppConfig.LQE_ACCESS_CONTROL_20_Enabled)) {
			JSONObject json = new JSONObject();
			try {
				json.put("authRequired", false); //$NON-NLS-1$
				json.put("ignores", false); //$NON-NLS-1$
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType(ContentType.APPLICATION_JSON.toString());
				json.write(response.getWriter());
			} catch (JSONException e) {
				throw new IOException(e);
			}
			response.flushBuffer();
			return;
		}

		// Per-TRS branch: the url must name a TRS configuration already stored under its
		// TrsConfigKey.
		if (trsUrl != null) {
			TrsDescription trsDesc;
			try {
				// An unknown url ends with 400 and an empty body, before any outbound check is
				// attempted.
				KeyValuePair trsDescKvp = lqeConfigStore.get(new TrsConfigKey(trsUrl).toString());
				trsDesc = new TrsDescription((String) sc.getAttribute("lqe.node.id"), new TrsConfig(trsDescKvp.value));
			} catch (KeyNotFoundException e) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			} catch (JSONException e) {
				throw new IOException(e);
			}
			// The factory map is keyed by TRS url, and it is looked up with trsDesc.getUrl()
			// rather than the raw parameter.
			@SuppressWarnings("unchecked")
			Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap");
			IKeyValueStore<TempStoreId> requestTokenStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
			// The outbound check gets the ignore-access-control flag, both preauth timeouts, the
			// user preferences reader and the temp store. A null result is answered with 400 and
			// no body.
			PreauthState state = PreauthHelper.checkPreauth(trsDesc, request, httpContextFactoryMap.get(trsDesc.getUrl()), (Boolean) queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL), (Integer) appConfig.get(IAppConfig.LQE_PREAUTH_CONNECTION_TIMEOUT), (Integer) appConfig.get(IAppConfig.LQE_PREAUTH_SOCKET_TIMEOUT), userprefreader, requestTokenStore);
			if (state != null) {
				JSONObject json = new JSONObject();
				try {
					json.put("error", state.isError()); //$NON-NLS-1$
					json.put("message", state.getMessage()); //$NON-NLS-1$
					json.put("ignored", state.isIgnored()); //$NON-NLS-1$
					URI chal = state.getChallenge();
					// An absent challenge is sent as an empty string, so the challenge field is
					// always a string.
					json.put("challenge", (chal != null) ? chal.toString() : ""); //$NON-NLS-1$ //$NON-NLS-2$
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType(ContentType.APPLICATION_JSON.toString());
					json.write(response.getWriter());
				} catch (JSONException e) {
					throw new IOException(e);
				}
				response.flushBuffer();
			} else {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		} else {
			// Summary branch: DataSources is built from the node id and the config, state and
			// state-error stores.
			JSONObject json = new JSONObject();
			try {
				DataSources dataSources = new DataSources((String) sc.getAttribute("lqe.node.id"), lqeConfigReader, lqeStateReader, lqeStateErrorStore);
				// authRequired is the negation of the optimistic check, so it is true only when
				// that check returns false.
				json.put("authRequired", !PreauthHelper.optimisticPreauthCheck(request.getUserPrincipal(), (Boolean) queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL), dataSources, userprefreader)); //$NON-NLS-1$
				json.put("ignores", PreauthHelper.ignoresExist(request.getUserPrincipal(), (Boolean) queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL), dataSources, userprefreader)); //$NON-NLS-1$
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType(ContentType.APPLICATION_JSON.toString());
				json.write(response.getWriter());
			} catch (JSONException e) {
				throw new IOException(e);
			}
			response.flushBuffer();
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Only the path /ignore with a trs parameter is handled. A missing path, any other path,
		// or a missing trs all end with 400.
		String path = request.getPathInfo();
		if (path == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} else if (path.equals("/ignore")) { //$NON-NLS-1$
			String trsUri = request.getParameter("trs"); //$NON-NLS-1$
			if (trsUri != null) {
				ServletContext sc = getServletContext();
				IKVStoreReader<UserPrefsStoreId> userprefreader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
				UserPreferencesKey key = new UserPreferencesKey(request.getUserPrincipal().getName());
				UserPreferences userPrefs = null;
				// A null pair means the user has no stored preferences yet, so a new empty record
				// is created and later added instead of set.
				KeyValuePair kvp = userprefreader.get(key.toString());
				if (kvp == null) {
					userPrefs = new UserPreferences();
				} else {
					try {
						userPrefs = new UserPreferences(kvp.value);
					} catch (JSONException e) {
						logger.error(e);
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return;
					}
				}
				userPrefs.addToIgnoreList(trsUri);
				IKeyValueStore<UserPrefsStoreId> userStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
				// The write is chosen to match what the read found: add for a new record, or set
				// with the version read. If another request writes the record between the read and
				// the write, KeyAlreadyExists or VersionMismatch is raised and the request ends
				// with 500.
				try {
					if (kvp == null) {
						userStore.add(key.toString(), userPrefs.toBytes());
					} else {
						userStore.set(key.toString(), userPrefs.toBytes(), kvp.version);
					}
				} catch (KeyAlreadyExistsException e) {
					logger.error("", e); //$NON-NLS-1$
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				} catch (JSONException e) {
					logger.error("", e); //$NON-NLS-1$
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				} catch (KeyNotFoundException e) {
					logger.error("", e); //$NON-NLS-1$
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				} catch (VersionMismatchException e) {
					logger.error("", e); //$NON-NLS-1$
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
				// All good
				response.setStatus(HttpServletResponse.SC_OK);
				return;
			}
		}
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}

	@Override
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getPathInfo();
		if (path == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} else if (path.equals("/ignore")) { //$NON-NLS-1$
			String trsUri = request.getParameter("trs"); //$NON-NLS-1$
			if (trsUri != null) {
				ServletContext sc = getServletContext();
				IKVStoreReader<UserPrefsStoreId> userprefreader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
				UserPreferencesKey key = new UserPreferencesKey(request.getUserPrincipal().getName());
				UserPreferences userPrefs = null;
                // If the user has no preferences record, there is nothing to remove and the
                // request still succeeds with 200.
                final KeyValuePair kvp = userprefreader.get(key.toString());
				if (kvp != null) {
					try {
                        IKeyValueStore<UserPrefsStoreId> userStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
						userPrefs = new UserPreferences(kvp.value);
                        userPrefs.removeFromIgnoreList(trsUri);
                        // The set is conditional on the version read above, just as in POST.
                        userStore.set(key.toString(), userPrefs.toBytes(), kvp.version);
					} catch (JSONException e) {
						logger.error("", e); //$NON-NLS-1$
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return;
                    } catch (KeyNotFoundException e) {
                        logger.trace(request.getUserPrincipal().getName() + "'s user preferences was removed by another node, so the removing trs, " + trsUri + ", from the ignore list will succeed."); //$NON-NLS-1$
                    } catch (VersionMismatchException e) {
                        logger.error("", e); //$NON-NLS-1$
                        response.setStatus(HttpServletResponse.SC_CONFLICT);
                        return;
                    }
				}
				// All is good
				response.setStatus(HttpServletResponse.SC_OK);
				return;
			}
		}
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	 * Lists the three HTTP verbs this servlet overrides.
	 */
	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "GET", "POST", "DELETE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
