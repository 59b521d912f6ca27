/*
 * Lists and creates blocked-query entries in the configuration key-value store. Listing passes a
 * BlockedQueryKey built from "%" to the store's find and turns each returned pair into a JSON
 * resource tagged by its version. Creation stores the posted JSON under a key built from its
 * queryHash field, then reads the entry back so the response carries the store's own version, key
 * and timestamp. Entries use the same key form that BlockedQueryServlet reads and deletes.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.BlockedQueryKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BlockedQueriesCollectionServlet extends AbstractJsonCollectionServlet {

    private static final Log logger = LogFactory.getLog(BlockedQueriesCollectionServlet.class);
    private static final long serialVersionUID = 1L;
    /**
     * GET, HEAD and POST are the only methods allowed on the collection, and getAllowedMethods
     * returns this same array on every call.
     */
    private static final String[] ALLOWED_METHODS = { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.HEAD.name(),
            HttpConstants.HttpMethod.POST.name() };

    @Override
    protected List<Resource> getResources(HttpServletRequest req) throws HttpResponseException
    {
        List<Resource> resources = new ArrayList<>();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(getServletContext(),
                StoreIdFactory.Config);
        try {
            // Resources are added in the order in which find returns the pairs.
            List<KeyValuePair> kvps = lqeConfigStore.find(new BlockedQueryKey("%").toString(), null, null);
            for (KeyValuePair kvp: kvps) {
                resources.add(new Resource(new JSONObject(new ByteArrayInputStream(kvp.value)),
                        RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), kvp.key,
                        kvp.timestamp));
            }
            return resources;
        } catch (Throwable e) {
            // Any failure in the lookup or in JSON parsing is caught as Throwable and becomes a
            // 500 with a localized message instead of the raw exception text.
            throw new HttpInternalServerErrorException(
                    Messages.getClientString("BlockedQueriesCollectionServlet.retrievalError", req), e);
        }
    }

    @Override
    protected Resource createResource(HttpServletRequest req) throws HttpResponseException {
        ServletContext sc = req.getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        try {
            JSONObject json = RestUtils.readJsonFromRequest(req, logger);
            // Only a null result is rejected as a bad request. Any other hash value is used as
            // given to build the key.
            String hash = json.optString("queryHash");
            if (hash == null) {
                throw new HttpBadRequestException(Messages.getClientString("BlockedQueriesCollectionServlet.hashError", req));
            }
            String key = new BlockedQueryKey(hash).toString();
            // The whole request JSON, not just the hash, is stored as UTF-8 bytes. An existing key
            // raises KeyAlreadyExistsException, which becomes a 409.
            lqeConfigStore.add(key, json.toString().getBytes(Consts.UTF_8));
            // Reading the entry back after the add supplies the version and timestamp the store
            // assigned, which the entity tag and response need. If the key is gone by then, the
            // request ends in a 404.
            KeyValuePair kvp = lqeConfigStore.get(key);
            return new Resource(new JSONObject(new ByteArrayInputStream(kvp.value)),
                    RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), kvp.key,
                    kvp.timestamp);
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException();
        } catch (IOException e) {
            // Failures reading the request body or parsing JSON end in a 500 with the underlying
            // message.
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (KeyAlreadyExistsException e) {
            throw new HttpConflictException();
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return ALLOWED_METHODS;
    }
}
