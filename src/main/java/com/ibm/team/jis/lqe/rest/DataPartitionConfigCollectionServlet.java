/*
 * Lists and creates data partition configurations in the config key-value store, keyed by the
 * DataPartitionConfigKey of the partition name. createResource parses the posted JSON into a
 * DataPartitionConfig and trial-runs its optional ASK filter and CONSTRUCT transformer with Jena
 * against an empty model. Only after that does it add the entry and read it back for its version
 * and timestamp. Listing returns stored bytes unchanged, each with an ETag built from its store
 * version.
 */
package com.ibm.team.jis.lqe.rest;

import com.hp.hpl.jena.query.QueryExecException;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.rdf.model.ModelFactory;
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
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataPartitionConfigCollectionServlet extends AbstractJsonCollectionServlet {
    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(DataPartitionConfigCollectionServlet.class);
	
	@Override
    protected List<Resource> getResources(HttpServletRequest req) throws HttpResponseException{
	    List<Resource> resources = new ArrayList<Resource>();

	    IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(req.getServletContext(), StoreIdFactory.Config);

        try {
            // Each entry is returned straight from its stored bytes without passing through
            // DataPartitionConfig. It is identified by its full store key, not the encoded bare
            // name that createResource reports.
            for (KeyValuePair kvp: kvstore.find(new DataPartitionConfigKey("%").toString(), null, null)) {
                resources.add(new Resource(
                        new JSONObject(new ByteArrayInputStream(kvp.value)),
                        RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
                        kvp.key,
                        kvp.timestamp));
            }
            
            return resources;
        } catch (KeyValueStoreException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
	}

    @Override
	protected Resource createResource(HttpServletRequest req) throws HttpResponseException {
	    IKeyValueStore<ConfigStoreId> lqeConfigStore =
	            (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(req.getServletContext(), StoreIdFactory.Config);

	    try {
	        JSONObject json = RestUtils.readJsonFromRequest(req, logger);
	        // The body is parsed into a DataPartitionConfig first, so content the config rejects
	        // fails here, before any query runs.
	        DataPartitionConfig dpc = new DataPartitionConfig(json.toString().getBytes());

	        String key = new DataPartitionConfigKey(dpc.getName()).toString();
	        // Running the ASK query on an empty default model surfaces parse errors and execution
	        // errors, and both are reported as 400. When no filter is set, the check is skipped.
	        if (dpc.getAskFilter() != null) {
	            try {
        	        QueryExecutionFactory.create(
        	                dpc.getAskFilter(), ModelFactory.createDefaultModel()).execAsk();
	            } catch (QueryParseException e) {
	                throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigCollectionServlet.InvalidAskFilter", req.getLocales()), e);
	            } catch (QueryExecException e) {
                throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigCollectionServlet.InvalidAskFilter", req.getLocales()), e);
	            }
	        }
	        
            // The CONSTRUCT transformer gets the same trial run through execConstruct, with the
            // same 400 mapping for either failure.
            if (dpc.getConstructTransformer() != null) {
                try {
                    QueryExecutionFactory.create(
                            dpc.getConstructTransformer(), ModelFactory.createDefaultModel()).execConstruct();
                } catch (QueryParseException e) {
                    throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigCollectionServlet.InvalidConstructTransformer", req.getLocales()), e);
                } catch (QueryExecException e) {
                    throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigCollectionServlet.InvalidConstructTransformer", req.getLocales()), e);
                }
            }
	        
	        // The entry is stored only after both checks pass. add throws
	        // KeyAlreadyExistsException for an existing name, which becomes 409.
	        lqeConfigStore.add(key, dpc.toBytes());
	        
	        // Reading the entry back yields the version for the ETag and the timestamp. The id is
	        // the name form-encoded, so "my part" becomes "my+part".
	        KeyValuePair kvp = lqeConfigStore.get(key);
            return new Resource(new JSONObject(new ByteArrayInputStream(kvp.value)),
                    RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()),
                    URLEncoder.encode(dpc.getName(), Consts.UTF_8.toString()),
                    kvp.timestamp);
	    } catch (KeyNotFoundException e) {
	        // A KeyNotFoundException from the read-back gives 404, and I/O and JSON failures give
	        // 500.
	        throw new HttpNotFoundException();
	    } catch (IOException e) {
	        throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (JSONException e) {
	        throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (KeyAlreadyExistsException e) {
	        throw new HttpConflictException();
	    }
	}

    @Override
    protected String[] getAllowedMethods() {
        // The collection offers only listing and creation.
        return new String[] { "GET", "POST" };
    }
}
