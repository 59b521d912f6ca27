/*
 * Serves one blocked-query entry from the configuration key-value store, found by the hash taken
 * from the request path. Reads and deletes both look up the store from the servlet context and
 * build the same store key from that hash, so the entry GET returns is the one DELETE removes. GET
 * and HEAD return the stored JSON with an entity tag taken from the entry's version, while patch
 * and replace are refused.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpMethodNotAllowedException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.BlockedQueryKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BlockedQueryServlet extends AbstractJsonResourceServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected String[] getAllowedMethods() {
        // Only these three methods are advertised, and the patch and replace overrides below
        // reject their requests with 405 to match.
        return new String[] {
                HttpConstants.HttpMethod.GET.name(),
                HttpConstants.HttpMethod.HEAD.name(),
                HttpConstants.HttpMethod.DELETE.name()
        };
    }

    @Override
    protected String patchResource(HttpServletRequest req) throws HttpResponseException {
        throw new HttpMethodNotAllowedException();
    }

    @Override
    protected String replaceResource(HttpServletRequest req) throws HttpResponseException {
        throw new HttpMethodNotAllowedException();
    }

    @Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
        ServletContext sc = req.getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        // Drops the first character of the path info, its leading slash, so a request path of
        // "/abc" yields the hash "abc".
        String hash = req.getPathInfo().substring(1);
        try {
            // A missing key raises KeyNotFoundException, which becomes a 404. Other store failures
            // and JSON parse failures become a 500 that carries the underlying message.
            KeyValuePair kvp = lqeConfigStore.get(new BlockedQueryKey(hash).toString());
            // The entity tag is built from the stored version, so it changes whenever that entry's
            // version changes.
            return new Resource(new JSONObject(new ByteArrayInputStream(kvp.value)),
                    RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), kvp.key, kvp.timestamp);
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException();
        } catch (KeyValueStoreException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
    }

    @Override
    protected void removeResource(HttpServletRequest req) throws HttpResponseException {
        ServletContext sc = req.getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        String hash = req.getPathInfo().substring(1);
        try {
            // forceDelete is used here, and only KeyValueStoreException is mapped, to a 500
            // response.
            lqeConfigStore.forceDelete(new BlockedQueryKey(hash).toString());
        } catch (KeyValueStoreException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
    }
}
