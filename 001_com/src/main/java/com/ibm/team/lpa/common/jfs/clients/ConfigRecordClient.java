/*
 * Client for ConfigRecord resources, built on AbstractResourceClient. It offers create, update and
 * delete, fetches a single record or a list of records, builds a query string from a constraint
 * map, and describes a predicate. The constructor ignores its params and context. Each operation
 * returns null, so callers get no response, record or list back.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.lpa.common.jfs.resources.ConfigRecord;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpResponse;

public class ConfigRecordClient extends AbstractResourceClient {
	public ConfigRecordClient(HttpParams params,
			HttpContext context) {
		super();
	}
	/**
	 * Keeps the resource name passed to its constructor, and handleResponse returns null for any
	 * response.
	 */
	protected class ConfigRecordResponseHandler implements ResponseHandler<ConfigRecord> {
		protected String _resourceName;
		public ConfigRecordResponseHandler(String message_resource_name) {
			this._resourceName = message_resource_name;
		}
		public ConfigRecord handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			return null;
		}
	}

	public HttpResponse createConfigRecord(ConfigRecord messageConfig,
			HttpParams params, HttpContext context)
			throws HttpException, IOException {
		return null;
	}

	public HttpResponse updateConfigRecord(ConfigRecord messageConfig,
			HttpParams params, HttpContext context)
			throws HttpException, IOException {
		return null;
	}

	public HttpResponse deleteConfigRecord(ConfigRecord messageConfig,
			HttpParams params, HttpContext context)
			throws HttpException, IOException {
		return null;
	}

	public ConfigRecord getConfigRecord(String resourceUrl, HttpParams params,
			HttpContext context) throws HttpException, IOException {
		return null;
	}
	
	/**
	 * Unlike the other operations it takes only a context and no params, and it returns null
	 * rather than an empty list.
	 */
	public List<ConfigRecord> getConfigRecords(HttpContext context) 
			throws HttpException, IOException {
		return null;
	}

	protected String getConfigRecordsSparql(Map<String, String> constraints) {
		return null;
	}

	private QueryClient _queryClient;
	
	public String describe(String predicate, HttpParams params, HttpContext context) throws HttpException, IOException {
		return null;
	}
}
