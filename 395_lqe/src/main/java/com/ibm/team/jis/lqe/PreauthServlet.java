/*
 * Answers preauthorization questions for the current user and edits that user's list of ignored
 * data sources. GET has three outcomes. When access control 2.0 is enabled it reports no auth
 * required and no ignores. With a 'url' parameter it runs PreauthHelper.checkPreauth for that one
 * TRS configuration and returns the error flag, message, ignored flag and challenge URI as JSON.
 * With no parameter it returns an optimistic authRequired flag and whether any ignores exist
 * across all data sources. POST and DELETE on '/ignore' add or remove the 'trs' value in the
 * user's stored UserPreferences, writing back with the version that was read.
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

/**
 * This servlet reports whether the current user still has to authorize
 * against data sources, and manages the user's list of ignored data sources
 */
public class PreauthServlet extends AbstractServlet {

    private static Log logger = LogFactory.getLog(PreauthServlet.class);

    private static final long serialVersionUID = 1L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Its presence selects the per-source check below, but only when access control 2.0 is not
        // enabled, because that branch is tested first.
        String trsUrl = request.getParameter("url");  //$NON-NLS-1$
        ServletContext sc = getServletContext();
        
        // In this class a null from a reader's get is treated as "absent", while a store's get
        // signals absence with KeyNotFoundException; the branches choose between the two
        // accordingly.
        final IKVStoreReader<UserPrefsStoreId> userprefreader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
        // LQE Configuration Properties Store
        final IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        final IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);

        IAppConfig appConfig;
        IQueryConfig queryConfig;
        try {
            // Both configs are parsed before any branch, so a malformed stored configuration fails
            // every GET with an IOException.
            appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
            queryConfig = ConfigUtil.getQueryConfig(lqeConfigReader);
        } catch (JSONException e) {
            throw new IOException(e);
        }

        if (appConfig.isAccessControl20Enabled()) {
            // For 2.0, send back false, and no ignores needed
            JSONObject json = new JSONObject();
            try {
                // With access control 2.0 enabled, even a request naming a specific url receives
                // this blanket answer.
                json.put("authRequired", false); //$NON-NLS-1$
                json.put("ignores", false); //$NON-NLS-1$
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType(ContentType.APPLICATION_JSON.toString());
                json.write(response.getWriter());
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // Commits the response before returning, so nothing else can change the status or
            // body.
            response.flushBuffer();
            return;
        } else if (trsUrl != null) {
            // Specific preauth check for a given trs server
            TrsDescription trsDesc;
            try {
                // A url with no stored configuration is treated as a client error (400) rather
                // than a server error.
                KeyValuePair trsDescKvp = lqeConfigStore.get(new TrsConfigKey(trsUrl).toString());
                // The node id comes from the context attribute 'lqe.node.id'; the same attribute
                // feeds DataSources in the all-sources branch.
                trsDesc = new TrsDescription((String) sc.getAttribute("lqe.node.id"), //$NON-NLS-1$
                    new TrsConfig(trsDescKvp.value));
            } catch (KeyNotFoundException e) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // The factory is chosen by the description's URL; a URL with no entry in the map
            // passes null to checkPreauth.
            Map<String, IHttpContextFactory> httpContextFactoryMap = 
                (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap"); //$NON-NLS-1$
            final IKeyValueStore<TempStoreId> requestTokenStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
            // The helper also receives the temp store, the same store the callback servlet reads
            // request-token secrets from, along with the timeouts and the ignore-access-control
            // flag from configuration.
            PreauthState state = PreauthHelper.checkPreauth(trsDesc, request, 
                httpContextFactoryMap.get(trsDesc.getUrl()),
                queryConfig.isIgnoringAccessControl(), appConfig.getPreauthConnectionTimeout(), 
                appConfig.getPreauthSocketTimeout(),
                userprefreader, requestTokenStore);
            // A null state gives the client nothing to report and is answered with 400.
            if (state != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("error", state.isError()); //$NON-NLS-1$
                    json.put("message", state.getMessage()); //$NON-NLS-1$
                    json.put("ignored", state.isIgnored()); //$NON-NLS-1$
                    URI chal = state.getChallenge();
                    // A missing challenge is sent as an empty string so the field is always
                    // present, for example "challenge":"" when getChallenge returns null.
                    json.put("challenge", chal != null ? chal.toString() : ""); //$NON-NLS-1$ //$NON-NLS-2$
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType(ContentType.APPLICATION_JSON.toString());
                    json.write(response.getWriter());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                response.flushBuffer();
                return;
            }
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        } else {
            // Optimistic check for all datasources
            JSONObject json = new JSONObject();
            try {
                // Built from the config and state readers, so it covers every data source this
                // node knows about.
                DataSources dataSources = new DataSources((String) sc.getAttribute("lqe.node.id"), lqeConfigReader, lqeStateReader); //$NON-NLS-1$
                // The helper's result is negated: authRequired is true exactly when
                // optimisticPreauthCheck returns false.
                json.put("authRequired", !PreauthHelper.optimisticPreauthCheck(request.getUserPrincipal(), //$NON-NLS-1$
                        queryConfig.isIgnoringAccessControl(), dataSources, userprefreader));
                json.put("ignores", PreauthHelper.ignoresExist(request.getUserPrincipal(), //$NON-NLS-1$
                        queryConfig.isIgnoringAccessControl(), dataSources, userprefreader));
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType(ContentType.APPLICATION_JSON.toString());
                json.write(response.getWriter());
            } catch (JSONException e) {
                throw new IOException(e);
            }
            response.flushBuffer();
            return;
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // getPathInfo is null when the request targets the servlet path itself with nothing after
        // it, which is answered with 400.
        String path = request.getPathInfo();
        if (path == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // Any other path, or a missing 'trs' parameter, falls through to the 400 at the end.
        if (path.equals("/ignore")) { //$NON-NLS-1$
            String trsUri = request.getParameter("trs"); //$NON-NLS-1$
            if (trsUri != null) {
                ServletContext sc = getServletContext();
                final IKVStoreReader<UserPrefsStoreId> userprefreader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
                UserPreferencesKey key = new UserPreferencesKey(request.getUserPrincipal().getName());
                UserPreferences userPrefs = null;
                // Null means the user has no stored preferences yet, so a fresh object is created
                // and later added rather than set.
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
                try {
                    // add is used for a new entry, and set with the version read above for an
                    // existing one. If another writer created or changed the entry in between, the
                    // store throws and the request ends with 500, without retrying.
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
                // Sent only after the write succeeded; the body is left empty.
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
        }
        if (path.equals("/ignore")) { //$NON-NLS-1$
            String trsUri = request.getParameter("trs"); //$NON-NLS-1$
            if (trsUri != null) {
                ServletContext sc = getServletContext();
                final IKVStoreReader<UserPrefsStoreId> userprefreader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
                UserPreferencesKey key = new UserPreferencesKey(request.getUserPrincipal().getName());
                UserPreferences userPrefs = null;
                KeyValuePair kvp = userprefreader.get(key.toString());
                // With no stored preferences there is nothing to remove, and the request still
                // returns 200.
                if (kvp != null) {
                    try {
                        IKeyValueStore<UserPrefsStoreId> userStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
                        userPrefs = new UserPreferences(kvp.value);
                        userPrefs.removeFromIgnoreList(trsUri);
                        // Writes with the version read above, so a concurrent change to this
                        // user's preferences raises VersionMismatchException instead of being
                        // overwritten.
                        userStore.set(key.toString(), userPrefs.toBytes(), kvp.version);
                    } catch (JSONException e) {
                        logger.error("", e); //$NON-NLS-1$
                        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                        return;
                    } catch (KeyNotFoundException e) {
                        // The preferences are gone, so the trs cannot be on the ignore list, and
                        // the request continues to 200.
                        logger.trace(request.getUserPrincipal().getName() + "'s user preferences was removed by another node, so the removing trs, " + trsUri //$NON-NLS-1$
                                + ", from the ignore list will succeed."); //$NON-NLS-1$
                    } catch (VersionMismatchException e) {
                        logger.error("", e); //$NON-NLS-1$
                        // Unlike doPost, which answers 500 for this case, a version clash here
                        // returns 409 Conflict and leaves the stored preferences unchanged.
                        response.setStatus(HttpServletResponse.SC_CONFLICT);
                        return;
                    }
                }
                response.setStatus(HttpServletResponse.SC_OK);
                return;
            }
        }

        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }

    @Override
    protected String[] getAllowedMethods() {
        // Lists the three methods this servlet implements.
        return new String[] { "GET", "POST", "DELETE" };
    }
}
