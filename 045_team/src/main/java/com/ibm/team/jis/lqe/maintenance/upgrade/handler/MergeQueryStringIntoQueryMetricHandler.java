package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

@SuppressWarnings("restriction")
public class MergeQueryStringIntoQueryMetricHandler implements IUpgradeHandler {

	//Metrics KVS prefix to find sparql stats
	private final String PREFIX_QUERY = "query%"; //$NON-NLS-1$
	private final String PREFIX_SPARQL_QUERY = "sparqlquery%"; //$NON-NLS-1$
	
	//Sparql key attribute name to query id
	public static final String QUERY = "query";  //$NON-NLS-1$
	public static final String QUERY_ID = "queryId"; //$NON-NLS-1$
	public static final String KEY_ATTR_SPARQL_HASH = "sparqlHash"; //$NON-NLS-1$
	public static final String KEY_ATTR_QUERY_ID = "queryId";  //$NON-NLS-1$
	
	@Override
	public int getTotalWorkUnits() {
		return 1;
	}

	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor  provider,
				IMonitor monitor) throws UpgradeException {
		
		monitor.setTitle(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.title")); //$NON-NLS-1$
		
		IKeyValueStore<NodeMetrics> kvStore = new KeyValueStore<NodeMetrics>(provider.getJDBCDataSource(), provider.getTableNames().getMetricsTable(), new NodeMetrics(provider.getNodeId()));
		
		try {
				List<KeyValuePair> queryLogKvp = kvStore.find(PREFIX_SPARQL_QUERY, null, null);
				
				//Create a look up by key id and the value is the query string.
				LinkedHashMap<String, String> queryLogById = new LinkedHashMap<String, String>();
				
				//Iterate over KVP creating a map, queryId / sparqlquery
				for (KeyValuePair kvp : queryLogKvp) {
					
					String queryId = StorageKeyFactory.getParamFromKey(kvp.key, KEY_ATTR_SPARQL_HASH);
					if(queryId == null) {
						queryId = StorageKeyFactory.getParamFromKey(kvp.key, KEY_ATTR_QUERY_ID); 
					}
					if(queryId != null) {
						try {
							String query = IOUtils.toString(new ByteArrayInputStream(kvp.value), "UTF-8"); //$NON-NLS-1$
							queryLogById.put(queryId, query);
						} catch (IOException e) {
							// continue on exception. 
							// If data in db isn't a string we shouldn't fail, and we don't care about corrupted stale stats.
							continue;
						}
					}
				}
				
				//Get all the metrics that start with "query".
				List<KeyValuePair> queryMetrics = kvStore.find(PREFIX_QUERY, null, null);
				
				//iterate over each 
				for(int i = 0; i< queryMetrics.size(); i++) {
					
					monitor.setMessage(MessageFormat.format(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.status"), i, queryMetrics.size())); //$NON-NLS-1$
					KeyValuePair metric = queryMetrics.get(i);
					
					JSONObject jsonVal = null;
					String id = null;
					try {
						String value = IOUtils.toString(new ByteArrayInputStream(metric.value), "UTF-8"); //$NON-NLS-1$
						jsonVal = new JSONObject(value); 
					} catch (Exception e) {
						// continue on exception. 
						// If data in db isn't json we shouldn't fail, and we don't care about corrupted stale stats.
						continue;
					}
					//It should have a queryId, if not ignore
					try {
						id = (String)jsonVal.get(QUERY_ID);
					} catch (JSONException e) {
						// continue on exception. Nothing to do if its not a query log stat.
						continue;
					}
					//Continue if it doesn't have key or if query id not found.
					if(id != null && id.length() != 0 && queryLogById.containsKey(id)) {
										
						String query = queryLogById.get(id);
						if(query != null && query.length() > 0) {
							try {
								jsonVal.put(QUERY, query);
							} catch (JSONException e) {
								// continue on exception. 
								// Nothing to do if its not a query log stat.
								continue;
							}
						}
						//Update the metric stat
						String key = metric.key;
						LinkedHashMap<String, String> params = StorageKeyFactory.rebuildParams(key);
						LinkedHashMap<String, String> newparams = new LinkedHashMap<String, String>();
						newparams.put(KEY_ATTR_QUERY_ID, id);
						newparams.putAll(params);
						key = StorageKeyFactory.createStorageKey(QUERY, newparams);
						kvStore.add(key, jsonVal.toString().getBytes("UTF-8"), metric.timestamp);  //$NON-NLS-1$
						kvStore.forceDelete(metric.key);
					}
				}
				//Delete the query log metrics since its moved over to the metrics kvs.
				kvStore.deleteAll(PREFIX_SPARQL_QUERY, null);
			} catch (KeyValueStoreException e) {
			throw new UpgradeException(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.error.storage"), e);
		} catch (KeyAlreadyExistsException e) {
			throw new UpgradeException(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.error.storage"), e);
		} catch (UnsupportedEncodingException e) {
			throw new UpgradeException(Messages.getServerString("MergeQueryStringIntoQueryMetricHandler.error.storage"), e);
		}
		monitor.worked();
	}
}
