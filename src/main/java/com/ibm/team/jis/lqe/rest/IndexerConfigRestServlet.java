/*
 * Exposes the stored indexer configuration as one JSON resource for GET and PUT through the two
 * hooks of AbstractJsonResourceServlet. GET loads the entry under IndexerConfig.KEY from the
 * config store, converts it through the pojo into JSON and builds an ETag from the entry's version
 * and the JSON content type. PUT parses and validates the request JSON, converts it to storage
 * bytes and writes them conditioned on the version it has just read, turning a concurrent change
 * into a conflict. Missing store, missing key, bad JSON and version mismatch each map to a
 * distinct HTTP error.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Resource handler for the Indexer Configuration REST API.
 * Supports GET and PUT methods for indexer configuration resource.
 */
public class IndexerConfigRestServlet extends AbstractJsonResourceServlet {

    private static final long serialVersionUID = 1L;
    private static final Log _logger = LogFactory.getLog(IndexerConfigRestServlet.class);

    @Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
        // Gets IndexerConfig as a JSONObject
        try {
            // A null store is reported as an internal error; because it is thrown inside this try,
            // the general handler below catches it and rethrows a new internal error with its
            // message.
            IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
            if (kvstore == null){
                throw new HttpInternalServerErrorException(
                    Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
            }
            KeyValuePair kvp = kvstore.get(IndexerConfig.KEY);
            // Parsing the stored bytes into the pojo and back means the response reflects the
            // pojo's serialized form, not the raw stored value.
            IndexerConfig configPojo = new IndexerConfig(kvp.value);
            JSONObject entity = new JSONObject(new ByteArrayInputStream(configPojo.toBytes()));
            // The key and timestamp travel with the entity, and the ETag depends only on the store
            // version plus the content type.
            return new Resource(entity,
                RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
                kvp.key, kvp.timestamp);
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException(
                Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));
        } catch (Exception e) { // Catch other general exceptions
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected String updateResource(HttpServletRequest req) throws HttpResponseException {
        // Makes IndexerConfig from JSON provided, and updates underlying value with it.
        IndexerConfig pojo;
        try {
            JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
            // Validation here is called with true, where the inbound auth servlet passes false; an
            // IllegalArgumentException from validation or from the pojo constructor becomes a bad
            // request with the exception's toString text.
            IndexerConfig.validateJSONKeys(jsonEntity, true);
            // The validated JSON is re-serialized as UTF-8 bytes so the pojo is built the same way
            // as when it is read from storage.
            pojo = new IndexerConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
        } catch (JSONException e) {
            throw new HttpBadRequestException(
                MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req),
                e.getLocalizedMessage()));
        } catch (IllegalArgumentException e) {
            throw new HttpBadRequestException(e.toString());
        } catch (IOException e) {
            // IOException while reading the request body is treated as a server failure, not a
            // client error.
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
        // The store lookup comes after body validation, so an invalid request is rejected without
        // any store access.
        IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
        if (kvstore == null){
            throw new HttpInternalServerErrorException(
                Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
        }
        try {
            // The version read here guards the set: if another writer updates the key between
            // these two calls, the store raises VersionMismatchException, which becomes a
            // conflict, and nothing is overwritten.
            KeyValuePair kvp = kvstore.get(IndexerConfig.KEY);
            long version = kvstore.set(IndexerConfig.KEY, pojo.toStorageBytes(), kvp.version);
            // The new version returned by set yields the ETag that a following GET will also
            // return.
            return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException(
                Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));
        } catch (VersionMismatchException e) {
            throw new HttpConflictException(
                Messages.getClientString("AbstractJsonServlet.OldVersion", req));
        } catch (Exception e) { // Catch other general exceptions
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        // DELETE, POST and HEAD are not listed; only reading and replacing the single
        // configuration entry are offered.
        return new String[] {"PUT", "GET"};
    }

}
