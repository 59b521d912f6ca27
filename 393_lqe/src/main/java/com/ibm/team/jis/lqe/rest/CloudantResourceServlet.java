/*
 * Serves one Cloudant connection record from the config key-value store, chosen by the path
 * segment after the leading slash. A read loads the record, round-trips it through
 * CloudantConnection, hides its password field, and builds the etag from the store version. PATCH
 * and PUT share handlePatchOrReplace, which first reads the current resource and then builds the
 * new entity, merging for a patch. It refuses any change of id and writes with the version taken
 * from the client's If-Match header. A delete URL-decodes the path segment before building the
 * key. Store errors become 404, 412 or 500 depending on the failure.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpPreconditionFailedException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnection;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnectionKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This servlet handles one cloudant configuration object.
 *
 * This servlet allows the following methods: GET, PUT, DELETE
 * <p>
 * The servlet handles the JSON representation of the cloudant connection
 * information. It is produced or consumed, respectively, in GET and PATCH (or
 * PUT). The password field is hidden in the produced representation.
 *
 * @see AbstractJsonResourceServlet
 */
public class CloudantResourceServlet extends AbstractJsonResourceServlet
{
    /**
     * PATCH is absent from this list even though patchResource is implemented below.
     */
    private static final String[] ALLOWED_METHODS = { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.PUT.name(),
                                                      HttpConstants.HttpMethod.DELETE.name(), };
    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory.getLog(CloudantResourceServlet.class);

    @Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException
    {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        // The id is the path info without its leading slash, so "/abc" gives "abc". Unlike
        // removeResource, it is not URL-decoded here.
        String id = req.getPathInfo().substring(1);
        try
        {
            KeyValuePair kvp = lqeConfigStore.get(new CloudantConnectionKey(id).toString());
            // The stored value is parsed into the pojo and serialized again, so the response
            // reflects CloudantConnection's own output rather than the raw bytes.
            CloudantConnection jobConfig = new CloudantConnection(kvp.value);
            JSONObject entity = new JSONObject(new ByteArrayInputStream(jobConfig.toBytes()));
            // The password is hidden before the entity is returned.
            RestUtils.hideField("password", entity);
            return new Resource(entity, RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), kvp.key, kvp.timestamp);
        }
        catch (KeyNotFoundException e)
        {
            throw new HttpNotFoundException();
        }
        catch (KeyValueStoreException e)
        {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
        catch (JSONException e)
        {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
    }

    @Override
    protected String patchResource(HttpServletRequest req) throws HttpResponseException
    {
        return handlePatchOrReplace(req, true);
    }

    @Override
    protected String replaceResource(HttpServletRequest req) throws HttpResponseException
    {
        return handlePatchOrReplace(req, false);
    }

    /**
     * Returns the etag of the written version. It reads the current resource first, so a missing
     * record fails with 404 before the request body is read.
     */
    private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpBadRequestException, HttpInternalServerErrorException,
                                                                                HttpNotFoundException, HttpResponseException
    {
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
        // This entity has already been through hideField for "password". A patch that leaves out
        // password therefore carries that processed value into the merged entity.
        JSONObject oldResource = getRequestedResource(req).getEntity();
        CloudantConnection pojo;
        try
        {
            // The old record is kept as a pojo only so that its id can be compared with the new
            // one.
            CloudantConnection oldConfig = new CloudantConnection(oldResource.toString().getBytes(Consts.UTF_8));
            JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, logger);
            if (isPatch)
            {
                // Request keys overwrite the current ones, so old {id:x,url:u} plus request
                // {url:v} gives {id:x,url:v}.
                oldResource.putAll(jsonEntity);
                jsonEntity = oldResource;
            }

            pojo = new CloudantConnection(jsonEntity.toString().getBytes(Consts.UTF_8));

            // The key is built from the id, so changing the id would write a different record.
            // Such a request is refused with 400.
            if (! oldConfig.getId().equals(pojo.getId()))
            {
                throw new HttpBadRequestException(Messages.getClientString("CloudantResourceServlet.changingIdNotSupported", req));
            }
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
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }

        try
        {
            // The expected version comes from the client's If-Match etag, not from the read above.
            // A stale etag therefore raises VersionMismatchException.
            long version = lqeConfigStore.set(new CloudantConnectionKey(pojo.getId()).toString(), pojo.toBytes(), RestUtils.extractVersionFromEtag(req.getHeader("If-Match")));
            return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
        }
        catch (KeyNotFoundException e)
        {
            // A record deleted between the read and the write is reported as 404.
            throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));
        }
        catch (VersionMismatchException e)
        {
            // A version mismatch here is reported as 412 Precondition Failed, because the version
            // was supplied by the client.
            throw new HttpPreconditionFailedException(Messages.getClientString("AbstractJsonServlet.OldVersion", req));
        }
        catch (Exception e)
        {
            // Any other failure, including an error while extracting the version from the etag,
            // becomes a 500.
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected void removeResource(HttpServletRequest req) throws HttpResponseException
    {
        ServletContext sc = getServletContext();
        String id = req.getPathInfo().substring(1);
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        try
        {
            // The path segment is URL-decoded as UTF-8 before the key is built, so "a%20b" deletes
            // the record with id "a b". The delete is not tied to an If-Match version.
            lqeConfigStore.forceDelete(new CloudantConnectionKey(URLDecoder.decode(id, Consts.UTF_8.toString())).toString());
        }
        catch (KeyValueStoreException e)
        {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported, so this branch exists only to satisfy the checked
            // exception.
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
    }

    @Override
    protected String[] getAllowedMethods()
    {
        return ALLOWED_METHODS;
    }
}
