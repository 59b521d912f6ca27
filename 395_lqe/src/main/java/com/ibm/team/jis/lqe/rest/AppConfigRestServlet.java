/*
 * Exposes the one application configuration record kept in the config key-value store under
 * AppConfig.KEY as a JSON resource. GET parses the stored bytes into an AppConfig, re-serialises
 * them for the response, and builds the ETag from the store's version number. The base class
 * matches If-Match against that ETag before PUT reaches updateResource. The body is then
 * validated, parsed into an AppConfig and written back with the version just read, so a write by
 * someone else in between is reported as 409 instead of being overwritten.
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
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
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
 * REST servlet to serve up the AppConfig object via a GET; can also update the AppConfig object via a
 * PUT using a pre-agreed upon etag mechanism.
 */
public class AppConfigRestServlet extends AbstractJsonResourceServlet {
	
	private static final long serialVersionUID = 1L;

    /**
     * Passed to RestUtils.readJsonFromRequest when reading the PUT body.
     */
    private static final Log _logger=LogFactory.getLog(AppConfigRestServlet.class);
    
    @Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
        try {
            IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(this.getServletContext(), StoreIdFactory.Config);
            if (kvstore == null) {
                throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
            }
            // An absent key raises KeyNotFoundException, which is reported as 404 below.
            KeyValuePair kvp = kvstore.get(AppConfig.KEY);
            // The response is what AppConfig.toBytes emits from the parsed pojo, while PUT stores
            // the separate toStorageBytes form.
            AppConfig configPojo = new AppConfig(kvp.value);
            
            // move the bytes to a ByteArrayInputStream then create a JSONObject with the stream
            JSONObject entity = new JSONObject(new ByteArrayInputStream(configPojo.toBytes()));
            
            // The ETag comes from the store version, the same kind of value updateResource turns
            // into an ETag after its set. The pair's key and timestamp supply the resource id and
            // Last-Modified.
            return new Resource(entity, RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), kvp.key, kvp.timestamp);
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req)); 
        } catch (Exception e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "PUT", "GET" };
    }

	@Override
    protected String updateResource(HttpServletRequest req) throws HttpResponseException {
	    AppConfig pojo;
	    
        try {
            // Failures from reading, the key check or the AppConfig constructor surface as
            // JSONException or IllegalArgumentException, which give 400, or as IOException, which
            // gives 500.
            JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
        
            // make sure the keys are valid
            AppConfig.validateJSONKeys(jsonEntity, true);
            
            // create a new App Config pojo - if the JSON is invalid, this should fail
            pojo = new AppConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
        } catch (JSONException e) {
            throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req), e.getLocalizedMessage()));
        } catch (IllegalArgumentException e) {
            throw new HttpBadRequestException(e.toString());
        } catch (IOException e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
        
        // The store is looked up only after the body is accepted, so a malformed body gets 400
        // even when the store is missing.
        IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(this.getServletContext(), StoreIdFactory.Config);
        if (kvstore == null) {
            throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
        }
        
        try {
            // The version read here guards the set, not the If-Match value. The base doPut matched
            // If-Match against an earlier read, and this second read plus the versioned set
            // catches a change between the two.
            KeyValuePair kvp = kvstore.get(AppConfig.KEY);
            long version = kvstore.set(AppConfig.KEY, pojo.toStorageBytes(), kvp.version);
            // The ETag returned to the client is built from the version that set reports for the
            // new value.
            return RestUtils.constructEtag(version , ContentType.APPLICATION_JSON.toString());
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound",req));
        } catch (VersionMismatchException e) {
            // Someone else changed the record after the read above, so the client must fetch it
            // again and retry.
            throw new HttpConflictException(Messages.getClientString("AbstractJsonServlet.OldVersion", req));
        } catch (Exception e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
        
    }

}
