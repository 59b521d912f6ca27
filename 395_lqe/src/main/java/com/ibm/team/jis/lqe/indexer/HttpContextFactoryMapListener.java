/*
 * Keeps a caller-supplied map from TRS URL to HTTP context factory in step with config store
 * changes. Each add or update parses the stored config, builds a factory through
 * HttpContextFactoryUtil and puts it under the URL taken from the key; each removal drops that
 * URL's entry. The map is shared with the caller and changed directly from these callbacks.
 */
package com.ibm.team.jis.lqe.indexer;

import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.http.HttpContextFactoryUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Listener class that is responsible for adding, removing and updating entries in the HttpContextFactoryMap.
 *
 */
public class HttpContextFactoryMapListener implements IKVStoreChangeListener {
    
    private final Log _logger = LogFactory.getLog(HttpContextFactoryMapListener.class);
    private final Map<String, IHttpContextFactory> httpContextFactoryMap;
    private final String nodeId;
    private final ServletContext sc;
    
    public HttpContextFactoryMapListener(Map<String, IHttpContextFactory> httpContextFactoryMap, ServletContext sc) {
        this.httpContextFactoryMap = httpContextFactoryMap;
        // Read once from the servlet context. If the attribute is absent this is null, and every
        // later add or update fails when the TrsDescription constructor throws
        // IllegalArgumentException.
        this.nodeId = (String) sc.getAttribute("lqe.node.id");
        this.sc = sc;
    }
    
    @Override
    public void added(KeyValuePair added) {
        final String trsUrl = TrsConfigKey.fromKey(added.key).getTrsUrl();
        try {
            // The URL comes from the key, not the parsed config; put replaces any factory already
            // mapped for it.
            httpContextFactoryMap.put(trsUrl, HttpContextFactoryUtil.createFactory(new TrsDescription(nodeId, new TrsConfig(added.value)), sc));
        } catch (JSONException e) {
            // A parse failure is only logged and the map is left unchanged, so after a failed
            // update the old factory stays in use.
            this._logger.error(Messages.getServerString("HttpContextFactoryMapListener.error.createTrsConfig"), e);
        }
    }

    @Override
    public void updated(KeyValuePair updated) {
        final String trsUrl = TrsConfigKey.fromKey(updated.key).getTrsUrl();
        try {
            httpContextFactoryMap.put(trsUrl, HttpContextFactoryUtil.createFactory(new TrsDescription(nodeId, new TrsConfig(updated.value)), (sc)));
        } catch (JSONException e) {
            this._logger.error(Messages.getServerString("HttpContextFactoryMapListener.error.createTrsConfig"), e);
        }
    }

    @Override
    public void removed(String keyRemoved) {
        final String trsUrl = TrsConfigKey.fromKey(keyRemoved).getTrsUrl();
        // Removing a URL that has no factory leaves the map unchanged.
        httpContextFactoryMap.remove(trsUrl);
    }

}
