/*
 * Reads and writes config records stored as RDF resources. Create and update validate the record,
 * then send a POST or PUT built by the inherited request helpers and return the buffered raw
 * response; delete does the same without validation. A single record is fetched by GET and parsed
 * by the nested handler. The full list comes from a SPARQL SELECT run through a QueryClient, whose
 * row bindings ConfigRecord.getConfigRecords turns back into records.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.lpa.common.jfs.resources.ConfigRecord;
import com.ibm.team.lpa.common.jfs.resources.ConfigRecordSchema;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class ConfigRecordClient extends AbstractResourceClient {

	private final QueryClient _queryClient = new QueryClient();

	/**
	 * Turns a GET response into a ConfigRecord named after the requested resource; any status
	 * other than 200 yields null, and the response is finalized on every path, including the early
	 * return.
	 */
	protected class ConfigRecordResponseHandler implements ResponseHandler<ConfigRecord> {

		protected final String _resourceName;

		public ConfigRecordResponseHandler(final String resourceName) {

			_resourceName = resourceName;
		}

		/*
		 * (non-Javadoc)
		 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
		 */
		@Override
		public ConfigRecord handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {

			ConfigRecord result = null;

			try {

				if (response.getStatusLine().getStatusCode() != 200) {
					return null;
				}

				// An HttpException while reading the body is printed and swallowed, so the caller
				// gets null, just as for a non-200 status.
				result = new ConfigRecord(_resourceName, response);
			} catch (final HttpException e) {
				e.printStackTrace();
			} finally {
				HttpResponseUtil.finalize(response);
			}

			return result;
		}
	}

	public ConfigRecordClient(final HttpParams reqParams, final HttpContext reqContext) {
		// no further initialization required
	}

	/**
	 * Validation runs before any request is built, so a record missing its type, name or value
	 * fails with IOException and nothing is sent.
	 */
	public HttpResponse createConfigRecord(final ConfigRecord configRecord, final HttpParams reqParams, final HttpContext reqContext) throws HttpException, IOException {

		// validate the configRecord resource
		configRecord.validate();

		// create new request entity
		final HttpPost post = createPostRequest(reqParams, reqContext, configRecord);

		// execute the request
		return execute(post, reqContext, _bufferedResponseHandler);
	}

	public HttpResponse updateConfigRecord(final ConfigRecord configRecord, final HttpParams reqParams, final HttpContext reqContext) throws HttpException, IOException {

		// validate the configRecord resource
		configRecord.validate();

		// create new request entity
		final HttpPut put = createPutRequest(reqParams, reqContext, configRecord);

		// execute the request
		return execute(put, reqContext, _bufferedResponseHandler);
	}

	public HttpResponse deleteConfigRecord(final ConfigRecord endPointsSpec, final HttpParams reqParams, final HttpContext reqContext) throws HttpException, IOException {

		final HttpDelete delete = createDeleteRequest(reqParams, reqContext, endPointsSpec);
		return execute(delete, reqContext, _bufferedResponseHandler);
	}

	/**
	 * Returns null when the server answers anything but 200, so callers must check for a missing
	 * record.
	 */
	public ConfigRecord getConfigRecord(final String localResourceName, final HttpParams reqParams, final HttpContext reqContext) throws HttpException, IOException {

		final HttpGet get = createGetRequest(reqParams, reqContext, localResourceName);
		return execute(get, reqContext, new ConfigRecordResponseHandler(localResourceName));
	}

	/**
	 * Passing null adds no filters, so every resource typed as a config record that also has name,
	 * value, etag and modified triples is returned, newest first.
	 */
	public List<ConfigRecord> getConfigRecords(final HttpContext reqContext) throws HttpException, IOException {

		// execute a SPARQL query that returns the resource, name and value as bindings
		final IQueryResults queryResults = _queryClient.executeSparql(getConfigRecordsSparql(null), reqContext);

		// build the config records from the query results
		return ConfigRecord.getConfigRecords(queryResults);
	}

	/**
	 * Builds the SELECT whose projected variable names must match the binding names
	 * ConfigRecord.getConfigRecords looks for: resource plus the local names of the name and value
	 * properties. Every triple pattern is required, so a resource lacking etag or modified is left
	 * out.
	 */
	protected String getConfigRecordsSparql(final Map<String, String> keysValuesMap) {

		// the results binding names to ultimately extract from the results
		// and that we will project in the SELECT pattern
		final String configRecordClass = ConfigRecordSchema.ConfigRecord.getURI();
		final String nameProperty = ConfigRecordSchema.name.getLocalName();
		final String valueProperty = ConfigRecordSchema.value.getLocalName();

		final StringBuilder result = new StringBuilder();
		result.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n");
		result.append("PREFIX dc: <http://purl.org/dc/terms/> \n");
		result.append("PREFIX dc11: <http://purl.org/dc/elements/1.1/> \n");
		result.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/> \n");
		result.append("PREFIX sandbox: <" + ConfigRecordSchema.getURI() + "> \n");
		result.append("SELECT ");
		result.append("?resource ");
		result.append("?" + nameProperty + " ");
		result.append("?" + valueProperty + " ");
		result.append("?etag ?modified \n");
		result.append("WHERE { \n");
		result.append("  ?resource rdf:type <" + configRecordClass + "> .\n");
		result.append("  ?resource sandbox:" + nameProperty + " ?" + nameProperty + " .\n");
		result.append("  ?resource sandbox:" + valueProperty + " ?" + valueProperty + " .\n");

		// optional keys/values
		if (keysValuesMap != null) {
			// Each map entry adds one more required triple, matching sandbox:key against the value
			// as a plain string literal, so all entries must hold at once.
			for (final String key : keysValuesMap.keySet()) {
				// escape the value so it stays inside the string literal
				final String literal = String.valueOf(keysValuesMap.get(key)).replace("\\", "\\\\").replace("\"", "\\\"");
				result.append("  ?resource sandbox:" + key + " \"" + literal + "\" .\n");
			}
		}

		result.append("  ?resource jfs:etag ?etag .\n");
		result.append("  ?resource dc:modified ?modified .\n");
		result.append("} \n");

		// most recently modifed results first
		result.append("ORDER BY DESC(?modified)");

		return result.toString();
	}
}
