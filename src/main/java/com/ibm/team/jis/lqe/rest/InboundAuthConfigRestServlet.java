/*
 * Exposes the stored inbound authentication configuration as one JSON resource for GET and PUT
 * through the two hooks of AbstractJsonResourceServlet. GET reads the entry under
 * InboundAuthConfig.KEY from the config store, passes it through the pojo to JSON and tags it with
 * an ETag built from the entry's store version. PUT validates the request JSON, builds the pojo,
 * reads the current entry and writes the new bytes conditioned on that entry's version, so a write
 * that lands in between surfaces as a conflict. Failures are mapped to bad request, not found,
 * conflict or internal server error.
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
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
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

public class InboundAuthConfigRestServlet extends AbstractJsonResourceServlet {

    private static final long serialVersionUID = 1L;
    private static final Log _logger = LogFactory.getLog(IndexerConfigRestServlet.class);

    @Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
        // The internal error thrown for a missing store is itself caught by the general Exception
        // handler below and rethrown as a new internal error carrying its message.
        try {
            IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
            if (kvstore == null){
                throw new HttpInternalServerErrorException(
                    Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
            }
            KeyValuePair kvp = kvstore.get(InboundAuthConfig.KEY);
            InboundAuthConfig configPojo = new InboundAuthConfig(kvp.value);
            // The body comes from the pojo's toBytes rather than the raw stored bytes, so clients
            // see the pojo's serialized form of the stored value.
            JSONObject entity = new JSONObject(new ByteArrayInputStream(configPojo.toBytes()));
            // The ETag is derived from the store version and the content type, so it changes on
            // each successful write even when the content is unchanged.
            return new Resource(entity,
                RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
                kvp.key, kvp.timestamp);
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException(
                Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));
        } catch (Exception e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected String updateResource(HttpServletRequest req)
    throws HttpResponseException {
        InboundAuthConfig pojo;
        try {
            JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
            // Key validation runs before the pojo is built; an IllegalArgumentException from
            // either step becomes a bad request carrying the exception's toString text, and a
            // JSONException uses the localized invalid-entity message.
            InboundAuthConfig.validateJSONKeys(jsonEntity, false);
            pojo = new InboundAuthConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
        } catch (JSONException e) {
            throw new HttpBadRequestException(
                MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req),
                e.getLocalizedMessage()));
        } catch (IllegalArgumentException e) {
            throw new HttpBadRequestException(e.toString());
        } catch (IOException e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
        // The store is looked up only after the body is valid, so malformed requests fail without
        // touching it.
        IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
        if (kvstore == null){
            throw new HttpInternalServerErrorException(
                Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
        }
        try {
            // The entry is read to obtain its current version, and the set succeeds only if that
            // version is still current; a write between the two calls causes
            // VersionMismatchException, answered as conflict.
            KeyValuePair kvp = kvstore.get(InboundAuthConfig.KEY);
            long version = kvstore.set(InboundAuthConfig.KEY, pojo.toStorageBytes(), kvp.version);
            // The returned ETag uses the new version from set, matching what the next GET will
            // report.
            return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException(
                Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));
        } catch (VersionMismatchException e) {
            throw new HttpConflictException(Messages.getClientString("AbstractJsonServlet.OldVersion", req));
        } catch (Exception e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] {"PUT", "GET"};
    }
}
