/*
 * Serves the ACL fetcher's status as a JSON resource, read from the metrics key-value store.
 * getRequestedResource reads the "aclFetcherStatus" metric, parses its first value as JSON, and
 * builds the ETag and timestamp from that entity's updateStartTime. Only GET is advertised, and
 * updateResource does no work.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.metrics.AllMetricsKVReader;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextListFetcher;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.sql.Timestamp;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONObject;

public class AclFetcherStatusServlet  extends AbstractJsonResourceServlet {
	
	private static final long serialVersionUID = 1L;

	@Override
    protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
        try {
            IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(this.getServletContext(), StoreIdFactory.Metrics);
            if (lqeMetricsStore == null) {
                throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req));
            }
            IMetricsKV metricskv = new AllMetricsKVReader(lqeMetricsStore);
            String key = AccessContextListFetcher.STATUS_KEY;
            
            LinkedHashMap<String, Object> metrics = metricskv.getMetrics("aclFetcherStatus", null, 1);
            // An empty result gives an empty object, so the default status below still applies.
            // Otherwise the first value must be a JSON string, or parsing fails into the catch.
            JSONObject entity = metrics.size() == 0 ? new JSONObject() : new JSONObject((String)metrics.values().iterator().next());
            if( ! entity.containsKey("status")){
            	entity.put("status", "unknown");
            }
            // With no updateStartTime the current time is used, so the ETag and timestamp differ
            // on each request.
            long version = entity.containsKey("updateStartTime") ? entity.getLong("updateStartTime") : System.currentTimeMillis();
            Timestamp timestamp = new Timestamp(version);
            return new Resource(entity, RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.getMimeType()), key, timestamp);
        } catch (Exception e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
        }
    }
	
	@Override
    protected String[] getAllowedMethods() {
        return new String[] { "GET" };
    }
	
	@Override
    protected String updateResource(HttpServletRequest req) throws HttpResponseException {
        // Returns null without reading the request, since GET is the only allowed method.
        return null;
    }

}
