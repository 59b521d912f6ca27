/*
 * Serves PUT requests that change configuration settings from a JSON object body. The current app,
 * inbound auth, indexer, dataset provider and query configs are read from the config store. The
 * body is type-checked against the config metadata, and each key is merged into those objects.
 * While the application is in configuration mode, the resulting inbound auth settings are checked
 * live against the JTS or JSA servers. All five objects are then written back to the config store.
 * Bad types and failed auth checks return 400 with an "error" JSON body, and malformed JSON
 * surfaces as an IOException.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.util.HttpClientUtil;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.InboundJtsDelegatedAuthHandler;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.discovery.jlip.JlipDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.JtsOAuthAccessTokenProvider;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Configure the AppConfig
 *
 */

public class AppConfigServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
    private static Log logger = LogFactory.getLog(AppConfigServlet.class);

    /**
     * Status and content type are set before the body is written, since they cannot change once
     * the writer commits the response. A JSONException from put is rethrown unchecked as
     * IllegalArgumentException.
     */
    private void sendBadInboundAuthConfigMessage(HttpServletResponse response, String message) throws IOException {
        JSONObject resp = new JSONObject();
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        try {
            resp.put("error", message);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        response.getWriter().write(resp.toString(false));
    }

    /**
     * Signals failure by throwing an IOException whose message is a localized client string. JTS
     * passes only if all five JTS fields are set and a delegated auth handler validates them. JSA
     * needs client id, secret, realm, and either a registry URL (when the registry flag is on) or
     * a discovery URL, and must then resolve all three endpoints. CONTAINER always passes.
     * Anything else is rejected, including JTS or JSA with a missing field; for example, JTS
     * without a root URL falls through to missingAuthParams.
     */
    private void validateInboundAuthConfig(HttpServletRequest request, ServletContext sc, IInboundAuthConfig inboundAuthConfig) throws IOException {
        IInboundAuthConfig.AuthType authType = inboundAuthConfig.getAuthType();
        if (IInboundAuthConfig.AuthType.JTS == authType &&
                inboundAuthConfig.getJtsConsumerKey() != null &&
                inboundAuthConfig.getJtsConsumerSecret() != null &&
                inboundAuthConfig.getJtsDiscoveryService() != null &&
                inboundAuthConfig.getJtsRootServices() != null &&
                inboundAuthConfig.getJtsRootUrl() != null) {
            try {
                IKeyValueStore<TempStoreId> tempStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
                IKeyValueStore<UserPrefsStoreId> userPrefsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
                IHttpContextFactory jtsHttpContextFactory = new OAuthHttpContextFactory(
                        new OAuthConsumerProperties(inboundAuthConfig.getJtsConsumerKey(), inboundAuthConfig.getJtsConsumerSecret()),
                        new JtsOAuthAccessTokenProvider(), null);
                InboundJtsDelegatedAuthHandler inboundJtsDelegatedAuthHandler =
                        new InboundJtsDelegatedAuthHandler(inboundAuthConfig.getJtsConsumerKey(), inboundAuthConfig.getJtsConsumerSecret(),
                                tempStore, userPrefsStore, jtsHttpContextFactory, new JtsDiscoveryHelper(inboundAuthConfig.getJtsDiscoveryService()));

                // Any exception from building or validating the handler is logged and replaced by
                // one generic invalid-JTS message.
                inboundJtsDelegatedAuthHandler.validateJtsConfig();
            } catch (Exception e) {
                logger.warn("", e);
                throw new IOException(Messages.getClientString("AppConfigServlet.invalidJtsConfiguration", request));
            }

        }    else  {
            if ((IInboundAuthConfig.AuthType.JSA == authType) &&
                    ((inboundAuthConfig.useJsaRegistry() && inboundAuthConfig.getJsaRegistryUrl() != null)  ||
                     (!inboundAuthConfig.useJsaRegistry() && inboundAuthConfig.getJsaAuthServerDiscoveryUrl() != null)) &&
                    inboundAuthConfig.getJsaAuthServerClientId() != null &&
                    inboundAuthConfig.getJsaAuthServerClientSecret() != null &&
                    inboundAuthConfig.getJsaAuthServerRealmName() != null) {
                // bring up JLIPAuthManager and confirm it is ok
                String jlipRegistryUrl = inboundAuthConfig.getJsaRegistryUrl();
                IJlipAuthServerDiscoveryHelper asdh = null;
                // The helper is chosen by whether a registry URL is present, not by the
                // useJsaRegistry flag.
                if (jlipRegistryUrl != null) {
                    JlipDiscoveryHelper jdh =  new JlipDiscoveryHelper(jlipRegistryUrl, new DefaultHttpClient(
                            HttpClientUtil.createConnectionManager(null), HttpClientUtil.getDefaultHttpParams()));
                    asdh = jdh;
                    try {
                        // Checks only URL syntax. A malformed URL fails here, before any endpoint
                        // lookup is made.
                        new URL(jlipRegistryUrl); //validate url syntax
                    } catch (MalformedURLException e) {
                        throw new IOException(Messages.getClientString("AppConfigServlet.invalidJlipRegistryUrl", request));
                    }
                } else {
                    // The discovery-URL path uses the shared admin HTTP client, not a new client.
                    asdh = new JlipAuthServerDiscoveryHelper(inboundAuthConfig.getJsaAuthServerDiscoveryUrl(), HttpClientManager.getAdminHttpClient());
                }
                String authEndpoint = asdh.getAuthorizationEndpoint();
                String tokenEndpoint = asdh.getTokenEndpoint();
                String introspectionEndpoint = asdh.getIntrospectionEndpoint("test");
                // Failing to resolve any one of the three endpoints rejects the whole JSA
                // configuration.
                if (authEndpoint == null || tokenEndpoint == null ||introspectionEndpoint==null) {
                    throw new IOException(Messages.getClientString("AppConfigServlet.invalidJlipConfiguration", request));
                }
            } else if ((IInboundAuthConfig.AuthType.CONTAINER != authType)) {
                throw new IOException(Messages.getClientString("AppConfigServlet.missingAuthParams", request));
            }
        }

    }
    @Override
    public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContext sc = getServletContext();
        try {
            // Current values come from the config store reader, so keys missing from the body keep
            // their stored values and the body acts as a partial update.
            IKVStoreReader<ConfigStoreId> cr = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);

            AppConfig appConfig = ConfigUtil.getAppConfig(cr);
            InboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(cr);
            IndexerConfig indexerConfig = ConfigUtil.getIndexerConfig(cr);
            DatasetProviderConfig datasetProviderConfig = ConfigUtil.getDatasetProviderConfig(cr);
            QueryConfig queryConfig = ConfigUtil.getQueryConfig(cr);
            // A body that is not a JSON object raises JSONException, which the outer catch
            // rethrows as IOException.
            JSONObject json = new JSONObject(request.getReader());

            // Runs before any key is applied, so a type error returns 400 with every config object
            // unchanged and nothing written.
            validate(request, json);

            for(Object key : json.keySet()) {
                String k = (String)key;
                Object v = json.get(k);
                // An empty string clears the setting by passing null.
                if("".equals(json.get(k))) {
                    ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, k, null);
                }else if(k.equalsIgnoreCase("lqe.metrics.maxAge")||k.equalsIgnoreCase("lqe.metrics.scrubberPeriod")||k.equalsIgnoreCase("lqe.metrics.graphCountPeriod")){
                    //convert to millis
                    long value= Long.parseLong(v.toString());
                    // Converts metrics durations from seconds to milliseconds. For example,
                    // "lqe.metrics.maxAge": 3600 is stored as 3600000.
                    ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, k, value*1000l);
                } else {
                    ConfigUtil.setValueForKey(appConfig, inboundAuthConfig, indexerConfig, datasetProviderConfig, queryConfig, k, v);
                }
            }

            // The live auth check runs only in configuration mode, on the merged inbound auth
            // config. A failure returns 400 before anything is written to the store.
            if (Constants.AppState.CONFIGURATION_MODE == sc.getAttribute("lqe.appState")) {
                try {
                   validateInboundAuthConfig(request, sc, inboundAuthConfig);
                } catch (IOException e) {
                    sendBadInboundAuthConfigMessage(response, e.getMessage());
                    return;
                }
            }

            IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            // All five configs are written back whether or not the body touched them.
            kvstore.forceSet(AppConfig.KEY, appConfig.toBytes());
            kvstore.forceSet(InboundAuthConfig.KEY, inboundAuthConfig.toBytes());
            kvstore.forceSet(IndexerConfig.KEY,indexerConfig.toBytes());
            kvstore.forceSet(DatasetProviderConfig.KEY, datasetProviderConfig.toBytes());
            kvstore.forceSet(QueryConfig.KEY, queryConfig.toBytes());

            JSONObject resp = new JSONObject();
            resp.put("status","OK");

            response.setContentType(ContentType.APPLICATION_JSON.toString());
            response.getWriter().write(resp.toString(false));
        } catch (HttpBadRequestException e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.setContentType(ContentType.APPLICATION_JSON.toString());
            JSONObject resp = new JSONObject();
            try {
                resp.put("error", e.getMessage());
                resp.write(response.getWriter());
            } catch (JSONException e2) {
                throw new IOException(e2);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Throws on the first failing key. A key with metadata typed BOOLEAN must be a JSON boolean,
     * so the string "true" is rejected. An INTEGER value must parse from its string form, so "12"
     * passes but 12.5 and 3000000000 fail. Keys without metadata and other types are not checked.
     */
    private void validate(HttpServletRequest request, JSONObject json) throws HttpBadRequestException {
        List<ConfigUtil.ConfigPropertyInfo> configMetadata = ConfigUtil.getConfigMetadata();

        for(Object key : json.keySet()) {
            for(ConfigUtil.ConfigPropertyInfo cpInfo : configMetadata) {
                if(cpInfo.id.equals(key)) {
                    if(cpInfo.type==ConfigUtil.ConfigPropertyInfo.Type.BOOLEAN) {
                        if(!(json.get(key) instanceof Boolean)) {
                            throw new HttpBadRequestException(
                                    MessageFormat.format(
                                            Messages.getClientString("AppConfigServlet.badBoolean", request),
                                            Messages.getClientString(cpInfo.nameNlsKey, request)));
                        }
                    }  else if(cpInfo.type==ConfigUtil.ConfigPropertyInfo.Type.INTEGER) {
                        try {
                            Integer.parseInt(json.get(key).toString());
                        }
                        catch(Exception e) {
                            throw new HttpBadRequestException(
                                    MessageFormat.format(
                                            Messages.getClientString("AppConfigServlet.badInteger", request),
                                            Messages.getClientString(cpInfo.nameNlsKey, request)));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        // PUT is the only method this servlet lists as allowed.
        return new String[] {"PUT"};
    }

}
