/*
 * Serves a REST collection of Cloudant connection settings kept in the config key-value store,
 * which is looked up from the servlet context on every request. A GET lists every stored
 * connection as a JSON resource, and a POST adds one. In both paths the stored bytes are parsed
 * into JSON, the password field goes through RestUtils.hideField, and the etag is built from the
 * store's version number. Store and JSON failures become HTTP error exceptions.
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
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnection;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnectionKey;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This servlet handles a collection of cloudant connection information.
 *
 * Any Collection resource can handle the POST method to create the resource.
 * The data to create the resource can be passed as application/json in the
 * request's body.
 *
 * @see AbstractJsonCollectionServlet
 */
public class CloudantCollectionServlet extends AbstractJsonCollectionServlet
{
    /**
     * Returned as is by getAllowedMethods, so this collection answers only GET, HEAD and POST.
     */
    private static final String[] ALLOWED_METHODS = { HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.HEAD.name(),
                                                      HttpConstants.HttpMethod.POST.name() };
    private static final Log logger = LogFactory.getLog(CloudantCollectionServlet.class);
    private static final long serialVersionUID = 1L;

    /**
     * Builds the listing by turning each key-value pair from the store into one Resource keyed by
     * its store key; an empty result gives an empty list, not an error.
     */
    @Override
    protected List<Resource> getResources(HttpServletRequest req) throws HttpResponseException
    {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        List<Resource> resources = new ArrayList<Resource>();
        try
        {
            // The key is built with "%" in place of a connection id and passed to find with two
            // null arguments.
            for (KeyValuePair kvp : lqeConfigStore.find(new CloudantConnectionKey("%").toString(), null, null))
            {
                JSONObject entity = new JSONObject(new ByteArrayInputStream(kvp.value));
                RestUtils.hideField("password", entity);
                // The etag comes from the stored version plus the JSON content type, so it changes
                // whenever the store's version of the entry changes.
                String etag = RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString());
                resources.add(new Resource(entity, etag, kvp.key, kvp.timestamp));
            }

            return resources;
        }
        catch (JSONException e)
        {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
        catch (KeyValueStoreException e)
        {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
    }

    /**
     * Parses the request body, stores it under a connection key, then reads it back so the
     * returned etag and timestamp are the store's own.
     */
    @Override
    protected Resource createResource(HttpServletRequest req) throws HttpResponseException
    {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);

        try
        {
            JSONObject json = RestUtils.readJsonFromRequest(req, logger);

            // The JSON is serialized again and encoded with the platform default charset before
            // CloudantConnection parses it.
            CloudantConnection config = new CloudantConnection(json.toString().getBytes());

            // A client-supplied id is kept as given; only a missing id gets a random UUID.
            if (config.getId() == null)
            {
                config.setId(UUID.randomUUID().toString());
            }

            String key = new CloudantConnectionKey(config.getId()).toString();

            // add, not an overwrite, so an id that already exists raises KeyAlreadyExistsException
            // and ends as a 409 conflict.
            lqeConfigStore.add(key, config.toBytes());

            KeyValuePair kvp = lqeConfigStore.get(key);

            JSONObject entity = new JSONObject(new ByteArrayInputStream(kvp.value));
            RestUtils.hideField("password", entity);
            return new Resource(entity, RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
                                config.getId(), kvp.timestamp);
        }
        catch (HttpBadRequestException e)
        {
            // Rethrown unchanged so the request's 400 status survives instead of being wrapped as
            // a 500.
            throw e;
        }
        catch (KeyNotFoundException e)
        {
            // Reached when the read-back just after add finds no entry.
            throw new HttpNotFoundException();
        }
        catch (IOException e)
        {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
        catch (JSONException e)
        {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
        catch (KeyAlreadyExistsException e)
        {
            throw new HttpConflictException();
        }
    }

    @Override
    protected String[] getAllowedMethods()
    {
        return ALLOWED_METHODS;
    }
}
