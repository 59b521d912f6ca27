/*
 * Serves one data partition configuration, kept in the config key-value store under the
 * DataPartitionConfigKey built from the name in the request path. getRequestedResource reads the
 * stored entry and returns it as a JSON entity, with an ETag derived from the store version. Patch
 * and replace both go through handlePatchOrReplace. It loads the current entry through
 * getRequestedResource, builds the new config and rejects any change to name, TDB location or text
 * index location. It then writes the result, passing along the If-Match version. Deletion also
 * passes the If-Match version, so a client holding an older ETag gets 412.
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
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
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

public class DataPartitionConfigResourceServlet extends AbstractJsonResourceServlet {
    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(DataPartitionConfigResourceServlet.class);
	
	@Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore =
                (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		// Path info starts with "/", so substring(1) drops it. For "/my%20part" the name is
		// "my%20part" here and becomes "my part" after decoding.
		String name = req.getPathInfo().substring(1);
		
		try {
            name = URLDecoder.decode(name, Consts.UTF_8.toString());
            KeyValuePair kvp = lqeConfigStore.get(new DataPartitionConfigKey(name).toString());
            DataPartitionConfig dpc = new DataPartitionConfig(kvp.value);
            
            // The entity is re-serialized from the parsed DataPartitionConfig, not taken from the
            // raw stored bytes. The ETag carries the store version that a later If-Match header
            // must echo for updates and deletes.
            return new Resource(
                    new JSONObject(new ByteArrayInputStream(dpc.toBytes())),
                    RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
                    kvp.key,
                    kvp.timestamp);
        } catch (KeyNotFoundException e) {
            // A missing key maps to 404, and store, JSON and encoding failures map to 500.
            throw new HttpNotFoundException();
        } catch (KeyValueStoreException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
	}

    @Override
    protected String patchResource(HttpServletRequest req) throws HttpResponseException {
        return handlePatchOrReplace(req, true);
    }

    @Override
    protected String replaceResource(HttpServletRequest req) throws HttpResponseException {
        return handlePatchOrReplace(req, false);
    }
    
    /**
     * When isPatch is true, the request body is merged into the stored entity; when false, the
     * body is taken as the complete new config. Either way the entry must already exist, because
     * getRequestedResource throws 404 otherwise.
     */
    protected String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpResponseException {        
        IKeyValueStore<ConfigStoreId> lqeConfigStore =
                (IKeyValueStore<ConfigStoreId>)
                    SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
        
        JSONObject oldResource = getRequestedResource(req).getEntity();
        DataPartitionConfig pojo;
        try {
            // The current config is rebuilt from the stored entity so that its fixed fields can be
            // compared with the new one.
            DataPartitionConfig oldConfig = new DataPartitionConfig(oldResource.toString().getBytes(Consts.UTF_8));
            JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, logger);
            if (isPatch) {
                // A second, separate copy of the stored entity is fetched so the merge leaves
                // oldResource untouched. Top-level keys in the body overwrite stored ones, and
                // omitted keys keep their stored values; for example, stored {"name":"a","x":1}
                // patched with {"x":2} becomes {"name":"a","x":2}.
                JSONObject patchedJson = getRequestedResource(req).getEntity();
                patchedJson.putAll(jsonEntity);
                jsonEntity = patchedJson;
            }
            pojo = new DataPartitionConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
            
            // The name and TDB location must be equal to the stored values.
            if (!oldConfig.getName().equals(pojo.getName())) {
                throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigResourceServlet.changingNameNotSupported", req));
            } else if (!oldConfig.getTdbLocation().equals(pojo.getTdbLocation())) {
                throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigResourceServlet.changingTdbLocationNotSupported", req));
            } else if ((oldConfig.getTextIndexLocation() == null && pojo.getTextIndexLocation() != null) ||
                    (oldConfig.getTextIndexLocation() != null && !oldConfig.getTextIndexLocation().equals(pojo.getTextIndexLocation()))) {
                // The text index location passes only if both are absent or both are equal. Adding
                // one where none was stored, changing it or removing it all give 400.
                throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigResourceServlet.changingTextIndexLocationNotSupported", req));
            }
        } catch (JSONException e) {
            // Malformed JSON is a client error (400), and an IllegalArgumentException raised while
            // building or comparing the configs is also 400.
            throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req), e.getLocalizedMessage()));
        } catch (IllegalArgumentException e) {
            throw new HttpBadRequestException(e.toString());
        } catch (IOException e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
        
        try {
            // The key comes from the new config's name, which the checks above keep equal to the
            // stored name. The version parsed from If-Match is handed to set, and the returned
            // ETag carries the version set reports.
            long version = lqeConfigStore.set(
                    new DataPartitionConfigKey(pojo.getName()).toString(),
                    pojo.toBytes(),
                    RestUtils.extractVersionFromEtag(req.getHeader("If-Match")));
            return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
            
        } catch (KeyNotFoundException e) {
            throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));
        } catch (VersionMismatchException e) {
            // A VersionMismatchException from set becomes 412, a missing key becomes 404, and any
            // other failure becomes 500.
            throw new HttpPreconditionFailedException(Messages.getClientString("AbstractJsonServlet.OldVersion", req));
        } catch (Exception e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }
	
	@Override
    protected void removeResource(HttpServletRequest req) throws HttpResponseException {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> lqeConfigStore =
                (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		String name = req.getPathInfo().substring(1);
		
		try {
            // A missing key is swallowed, so deleting an absent partition still succeeds. A
            // mismatch against the If-Match version gives 412.
            lqeConfigStore.delete(new DataPartitionConfigKey(name).toString(), 
                    RestUtils.extractVersionFromEtag(req.getHeader("If-Match")));
        } catch (KeyNotFoundException e) {
            // Ignore - nothing to delete
        } catch (VersionMismatchException e) {
            throw new HttpPreconditionFailedException();
        } catch (KeyValueStoreException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (IOException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
	}

    @Override
    protected String[] getAllowedMethods() {
        // These four methods are advertised for a single partition.
        return new String[] { "GET", "POST", "PUT", "DELETE" };
    }
}
