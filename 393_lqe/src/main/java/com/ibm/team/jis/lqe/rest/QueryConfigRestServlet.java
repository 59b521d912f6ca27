/*
 * Serves one query configuration record, kept in the config key-value store under QueryConfig.KEY,
 * as a JSON resource. A read parses the stored bytes, or starts from a default QueryConfig when
 * the key is absent, and builds a weak ETag from the store's version number. Patch and replace
 * requests both go through handlePatchOrReplace. It validates the body and then writes it back
 * conditionally on the version it has just read, or adds the key if none exists yet. Deletion is
 * always rejected.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpMethodNotAllowedException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
import com.ibm.team.jis.lqe.config.props.PropertiesConfigType;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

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

public class QueryConfigRestServlet extends AbstractJsonResourceServlet {
    private static final long serialVersionUID = 1L;
    private static final Log _logger = LogFactory.getLog(QueryConfigRestServlet.class);
    /**
     * DELETE is absent here, which matches removeResource throwing method-not-allowed.
     */
    private static final String[] ALLOWED_METHODS = new String[] {
        HttpConstants.HttpMethod.HEAD.name(),
        HttpConstants.HttpMethod.GET.name(),
        HttpConstants.HttpMethod.PUT.name(),
        HttpConstants.HttpMethod.POST.name()
    };
    
    @Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
        
        try {
            IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(),StoreIdFactory.Config);
            if(kvstore == null) {
                throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore",req)); //$NON-NLS-1$
            }
            QueryConfig configPojo;
            KeyValuePair kvp = null;
            try {
                // kvp stays null when the key is missing, and that null is what later selects
                // version 0 for the ETag and a null timestamp.
                kvp = kvstore.get(QueryConfig.KEY);
                configPojo = new QueryConfig(kvp.value);
            } catch(KeyNotFoundException nnfe) {
                configPojo = new QueryConfig();
            }

            // The entity comes from re-parsing the pojo's serialized bytes, so the response
            // carries whatever toBytesWithDefaults fills in, not the raw stored value.
            JSONObject entity = new JSONObject(new ByteArrayInputStream(configPojo.toBytesWithDefaults()));
            // With no stored record, the ETag is W/"0:" followed by the JSON content-type string
            // and a closing quote.
            String etag = RestUtils.constructEtag(kvp == null ? 0 : kvp.version, ContentType.APPLICATION_JSON.toString());
            return new Resource(entity,etag,QueryConfig.KEY,kvp == null ? null : kvp.timestamp);
        } catch(Exception e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return ALLOWED_METHODS;
    }
    
    /**
     * For a patch, the request's keys are merged over the current entity. For a replace, the body
     * alone is used. The result must pass key validation against the allowed QUERY properties and
     * QueryConfig.validate before anything is written. Parse and validation failures become 400,
     * I/O failures become 500, and a version clash on write becomes 409. The return value is the
     * ETag of the newly stored version.
     */
    private String handlePatchOrReplace(final HttpServletRequest req,boolean isPatch) throws HttpResponseException {
        QueryConfig pojo;
        try {
            JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
            if (isPatch) {
                // The base entity comes from getRequestedResource, so it already includes
                // defaults. With putAll, request values win: current {a:1,b:2} plus body {b:3}
                // gives {a:1,b:3}.
                JSONObject patchedJson = getRequestedResource(req).getEntity();
                patchedJson.putAll(jsonEntity);
                jsonEntity = patchedJson;
            }
            ConfigUtil.validateJSONKeys(jsonEntity, ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.QUERY), true);
            pojo = new QueryConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
            QueryConfig.validate(pojo,req);
        } catch(org.apache.wink.json4j.JSONException e) {
            // JSON syntax errors, whether in the body or in the merged result, are client errors.
            throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity",req),e.getLocalizedMessage()));
        } catch(IllegalArgumentException e) {
            throw new HttpBadRequestException(e.toString());
        } catch (IOException e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
        IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(),StoreIdFactory.Config);
        if(kvstore == null) {
            throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore",req)); //$NON-NLS-1$
        }
        try {
            long version;
            KeyValuePair kvp = null;
            try {
                kvp = kvstore.get(QueryConfig.KEY);
                // The expected version is the one read just above, not one supplied by the client.
                // A write landing between this get and set raises VersionMismatchException.
                version = kvstore.set(QueryConfig.KEY,pojo.toStorageBytes(),kvp.version);
            } catch (KeyNotFoundException e) {
                // First save: there is no record yet, so it is added rather than updated.
                version = kvstore.add(QueryConfig.KEY, pojo.toStorageBytes());
            }
            return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
        } catch(VersionMismatchException e) {
            throw new HttpConflictException(Messages.getClientString("AbstractJsonServlet.OldVersion",req));
        } catch(Exception e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected String patchResource(HttpServletRequest req) throws HttpResponseException {
        return handlePatchOrReplace(req, true);
    }

    @Override
    protected String replaceResource(HttpServletRequest req) throws HttpResponseException {
        return handlePatchOrReplace(req,false);
    }

    @Override
    protected void removeResource(HttpServletRequest req) throws HttpResponseException {
        throw new HttpMethodNotAllowedException();
    }
    
}
