package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Handles callbacks from the JTS Registry
 * 
 */
public class JtsRegistrationServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
    private static Log logger                  = LogFactory.getLog(JtsRegistrationServlet.class);

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        final Map<String, String> params = HttpRequestUtil.getSingleValueQueryParams(request.getInputStream());
        final ServletContext sc = getServletContext();
        try {
            IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            InboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
            reconfigureTrsOAuthIfNecessary(inboundAuthConfig, params);
            saveConfig(inboundAuthConfig, params, lqeStore);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Ensure that if this app has already successfully registered with a JTS that reregisters, we check all the TRSs
     * that are configured to use that consumer key, and update the client creds in their config to the one passed to
     * this method.
     * 
     * @param inboundAuthConfig
     * @param params
     */
    private void reconfigureTrsOAuthIfNecessary(IInboundAuthConfig inboundAuthConfig, Map<String, String> params) {
        if (inboundAuthConfig.getAuthType() == IInboundAuthConfig.AuthType.JTS) {
            String curRoot = inboundAuthConfig.getJtsRootUrl();
            if (curRoot == null || !curRoot.equals(params.get("rooturl"))) { //$NON-NLS-1$
                // Either we're not already registered with that JTS or it's a different URL
                return;
            }
            String curKey = inboundAuthConfig.getJtsConsumerKey();
            if (curKey == null) {
                // No consumer key is configured yet
                return;
            }
            try {
                final ServletContext sc = getServletContext();
                IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
                for (KeyValuePair kvp : lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null)) { //$NON-NLS-1$
                    TrsConfig trs = new TrsConfig(kvp.value);
                    Map<String, String> oauth = trs.getAuthProperties();
                    if (curKey.equals(oauth.get("oAuth.consumerKey"))) { //$NON-NLS-1$
                        // This TRS's config uses the consumer key that we already have, so we need to update
                        // the config store to use the new key
                        oauth.put("oAuth.consumerKey", params.get("key")); //$NON-NLS-1$ //$NON-NLS-2$
                        oauth.put("oAuth.consumerSecret", params.get("secret")); //$NON-NLS-1$ //$NON-NLS-2$
                        trs.setAuthProperties(oauth);
                        lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toBytes());
                    }
                }
            } catch (IOException e) {
                logger.error(Messages.getServerString("JtsRegistrationServlet.io"), e); //$NON-NLS-1$
            } catch (JSONException e) {
                logger.error(Messages.getServerString("JtsRegistrationServlet.json"), e); //$NON-NLS-1$
            }
        }
    }

    private void saveConfig(InboundAuthConfig inboundAuthConfig, Map<String, String> params, IKeyValueStore<ConfigStoreId> lqeStore) throws KeyValueStoreException, JSONException {
        inboundAuthConfig.setAuthType(IInboundAuthConfig.AuthType.JTS);
        inboundAuthConfig.setJtsConsumerKey(params.get("key")); //$NON-NLS-1$
        inboundAuthConfig.setJtsConsumerSecret(params.get("secret")); //$NON-NLS-1$
        inboundAuthConfig.setJtsDiscoveryService(params.get("discoveryService")); //$NON-NLS-1$
        inboundAuthConfig.setJtsRootServices(params.get("rootservices")); //$NON-NLS-1$
        inboundAuthConfig.setJtsRootUrl(params.get("rooturl")); //$NON-NLS-1$

        lqeStore.forceSet(InboundAuthConfig.KEY, inboundAuthConfig.toBytes());
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "POST" }; //$NON-NLS-1$
    }

}
