/*
 * Serves the single application configuration record, stored under AppConfig.KEY in the config
 * key-value store, as one JSON resource. A read falls back to an empty AppConfig when the key is
 * absent, and the etag is built from the stored version, or 0 when nothing is stored. PATCH and
 * PUT both go through handlePatchOrReplace, which builds the new entity, checks its keys and
 * values, and then writes it back using the version it has just read. Deleting is rejected. The
 * store is looked up from the servlet context on every call rather than cached.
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
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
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

public class AppConfigRestServlet extends AbstractJsonResourceServlet
{
    private static final long serialVersionUID = 1L;
    private static final Log _logger = LogFactory.getLog(AppConfigRestServlet.class);
    /**
     * DELETE is not in this list, and removeResource rejects it with 405 in any case.
     */
    private static final String[] ALLOWED_METHODS = { HttpConstants.HttpMethod.HEAD.name(),
                                                      HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.PUT.name(),
                                                      HttpConstants.HttpMethod.POST.name(), };

    @Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException
    {
        try
        {
            // If the lookup returns null, the request fails with 500 because the code has no store
            // to read from.
            IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);

            if (null == kvstore)
            {
                throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
            }

            // kvp stays null when the key is missing, and that null later selects version 0 and a
            // null timestamp.
            KeyValuePair kvp = null;
            AppConfig configPojo;
            try
            {
                kvp = kvstore.get(AppConfig.KEY);
                configPojo = new AppConfig(kvp.value);
            }
            catch (KeyNotFoundException e)
            {
                configPojo = new AppConfig();
            }
            // The entity comes from the pojo's toBytesWithDefaults output rather than the raw
            // stored bytes, so an empty AppConfig still yields a JSON body.
            JSONObject entity = new JSONObject(new ByteArrayInputStream(configPojo.toBytesWithDefaults()));
            // For example, when no record is stored, the etag is built from version 0 and the JSON
            // content type.
            String etag = RestUtils.constructEtag(kvp == null ? 0L : kvp.version, ContentType.APPLICATION_JSON.toString());
            return new Resource(entity, etag, AppConfig.KEY, kvp == null ? null : kvp.timestamp);
        }
        catch (Exception e)
        {
            // This catch also catches the HttpInternalServerErrorException thrown above for a
            // missing store, and rewraps it with its localized message.
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected String[] getAllowedMethods()
    {
        return ALLOWED_METHODS;
    }

    /**
     * Returns the etag of the newly written version. A patch overlays the request keys on the
     * current entity: stored {a:1,b:2} plus request {b:3} gives {a:1,b:3}. A replace uses the
     * request body alone.
     */
    private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpResponseException
    {
        AppConfig pojo;
        try
        {
            JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
            if (isPatch)
            {
                // The base entity comes from getRequestedResource, so it already includes the
                // defaults added by toBytesWithDefaults.
                JSONObject patchedJson = getRequestedResource(req).getEntity();
                patchedJson.putAll(jsonEntity);
                jsonEntity = patchedJson;
            }

            // Only keys allowed for the APP property type pass this check, and it runs after the
            // merge so that the combined entity is what gets checked.
            ConfigUtil.validateJSONKeys(jsonEntity, ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.APP), true);
            pojo = new AppConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
            AppConfig.validate(pojo, req);
        }
        catch (JSONException e)
        {
            // A malformed JSON body becomes a 400, with the parser's message inserted into the
            // localized text.
            throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req),
                                                                   e.getLocalizedMessage()));
        }
        catch (IllegalArgumentException e)
        {
            throw new HttpBadRequestException(e.toString());
        }
        catch (IOException e)
        {
            // An IOException raised while reading the request body is reported as a server error,
            // not a client error.
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }

        IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);

        if (null == kvstore)
        {
            throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
        }

        try
        {
            long version;
            try
            {
                // The version read here is passed to set, so a write by another client between the
                // get and the set raises VersionMismatchException. The client's If-Match header
                // plays no part in this check.
                KeyValuePair kvp = kvstore.get(AppConfig.KEY);
                version = kvstore.set(AppConfig.KEY, pojo.toStorageBytes(), kvp.version);
            }
            catch (KeyNotFoundException e)
            {
                // The key was not found, just having the add make all the
                // checks and add the data.
                version = kvstore.add(AppConfig.KEY, pojo.toStorageBytes());
            }
            return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
        }
        catch (VersionMismatchException e)
        {
            // A lost race with another writer is reported as 409 Conflict.
            throw new HttpConflictException(Messages.getClientString("AbstractJsonServlet.OldVersion", req));
        }
        catch (Exception e)
        {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    /**
     * PATCH merges the body into the current configuration.
     */
    @Override
    protected String patchResource(HttpServletRequest req) throws HttpResponseException
    {
        return handlePatchOrReplace(req, true);
    }

    /**
     * PUT replaces the whole configuration with the body.
     */
    @Override
    protected String replaceResource(HttpServletRequest req) throws HttpResponseException
    {
        return handlePatchOrReplace(req, false);
    }

    @Override
    protected void removeResource(HttpServletRequest req) throws HttpResponseException
    {
        throw new HttpMethodNotAllowedException();
    }


}
