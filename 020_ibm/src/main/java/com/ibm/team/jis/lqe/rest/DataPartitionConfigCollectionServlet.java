/*
 * Exposes data partition configurations in the Config key-value store as a JSON REST collection.
 * getResources finds entries using a DataPartitionConfigKey built for "%" and returns each one
 * with an etag from its version. createResource parses the request into a DataPartitionConfig and
 * runs its ASK filter and CONSTRUCT transformer once on an empty model, so a broken query is
 * rejected with a 400. It then adds the config under a key derived from its name and reads the
 * entry back to get its version and timestamp. Store and JSON failures map to 500, a duplicate key
 * to 409 and a missing entry after the add to 404.
 */
package com.ibm.team.jis.lqe.rest;

import com.hp.hpl.jena.query.QueryExecException;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.rdf.model.Model;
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
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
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

public class DataPartitionConfigCollectionServlet extends
        AbstractJsonCollectionServlet {
    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory
            .getLog(DataPartitionConfigCollectionServlet.class);

    @Override
    protected List<Resource> getResources(HttpServletRequest req)
            throws HttpResponseException {
        List<Resource> resources = new ArrayList<Resource>();

        IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(
                req.getServletContext(), StoreIdFactory.Config);

        try {
            // The key for the name "%" is used as the search pattern.
            String startsWith = new DataPartitionConfigKey("%")
                    .toString();
            List<KeyValuePair> kvps = kvstore.find(startsWith, null, null);
            for (KeyValuePair kvp : kvps) {
                // Each stored value is parsed as JSON, and the resource id is the raw store key,
                // unlike createResource, which uses the encoded name.
                resources.add(new Resource(new LqeJsonObject(
                        new ByteArrayInputStream(kvp.value)),
                        RestUtils.constructEtag(kvp.version,
                                ContentType.APPLICATION_JSON.toString()),
                        kvp.key, kvp.timestamp));
            }
        } catch (KeyValueStoreException e) {
            // A store failure and an unparsable stored value both become a 500 with the cause
            // kept.
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        }
        return resources;
    }

    @Override
    protected Resource createResource(HttpServletRequest req)
            throws HttpResponseException {
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(
                req.getServletContext(), StoreIdFactory.Config);
        try {
            JSONObject json = RestUtils.readJsonFromRequest(req, logger);
            DataPartitionConfig dpc = new DataPartitionConfig(json.toString().getBytes());
            // The key depends only on the name, so creating two configs with the same name fails
            // at add with a 409.
            String key = new DataPartitionConfigKey(dpc.getName()).toString();
            
            // run the queries once against an empty model to validate them
            if(dpc.getAskFilter() != null) {
                try {
                    // A fresh empty model is enough to find parse and execution errors without
                    // touching real data.
                    Model model = ModelFactory.createDefaultModel();
                    QueryExecution queryExec = QueryExecutionFactory.create(dpc.getAskFilter(), model);
                    // The ASK result is ignored; the call only has to finish without throwing.
                    @SuppressWarnings("unused")
                    boolean result =  queryExec.execAsk();
                }catch(QueryParseException e) {
                    // A syntax error and an execution error both give the same localized 400.
                    throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigCollectionServlet.InvalidAskFilter", req.getLocales()), e);
                } catch(QueryExecException e) {
                    throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigCollectionServlet.InvalidAskFilter", req.getLocales()), e);
                }
            }
            if(dpc.getConstructTransformer() != null) {
                try {
                    Model model = ModelFactory.createDefaultModel();
                    // The CONSTRUCT transformer is checked the same way, and its output model is
                    // discarded.
                    QueryExecution queryExec = QueryExecutionFactory.create(dpc.getConstructTransformer(), model);
					@SuppressWarnings("unused")
                    Model transform =  queryExec.execConstruct();
                }catch(QueryParseException e) {
                    throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigCollectionServlet.InvalidConstructTransformer", req.getLocales()), e);
                } catch(QueryExecException e) {
                    throw new HttpBadRequestException(Messages.getClientString("DataPartitionConfigCollectionServlet.InvalidConstructTransformer", req.getLocales()), e);
                }
            }
            
            // add does not overwrite, so an existing key raises KeyAlreadyExistsException, which
            // becomes a 409.
            lqeConfigStore.add(key, dpc.toBytes());
            // The entry is read back because the version and timestamp come from the store.
            KeyValuePair kvp = lqeConfigStore.get( key );
            return new Resource(new LqeJsonObject(
                    new ByteArrayInputStream(kvp.value)),
                    RestUtils.constructEtag(kvp.version,
                            ContentType.APPLICATION_JSON.toString()),
                            URLEncoder.encode(dpc.getName(), Consts.UTF_8.toString()),
                            kvp.timestamp);
        } catch (KeyNotFoundException e) {
            // Reached if the entry cannot be found just after it was added.
            throw new HttpNotFoundException();
        } catch (IOException e) {
            // IOException covers both reading the request body and the name encoding.
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (KeyAlreadyExistsException e) {
            throw new HttpConflictException();
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        // Only listing and creating are allowed on the collection.
        return new String[] { "GET", "POST" };
    }

}
