/*
 * Sends a history metric's RDF model to a Cloudant database as one JSON-LD document. push asks the
 * advisor for the job's named Cloudant connection, wraps the document from getJsonLd in a {"docs":
 * [...]} body, posts it with a basic auth header, and reports success only on HTTP 201. A job that
 * names no Cloudant id counts as success, while a missing connection, a non-201 status or any
 * exception gives false.
 */
package com.ibm.team.jis.lqe.history;

import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.ICloudantConnection;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.IHistoryJobConfig;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.BasicAuthPrincipal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class CloudantHistoryDispatcher implements IDispatcherDestination<HistoryMetric> {

    private static final Log logger = LogFactory.getLog(CloudantHistoryDispatcher.class);

	private final IHistoryAdvisor advisor;
	private final HttpClient httpClient;

	/**
	 * Both collaborators are required, and nulls are rejected here so push never has to check
	 * them.
	 */
	public CloudantHistoryDispatcher(IHistoryAdvisor advisor, HttpClient httpClient) {
		if (advisor == null) {
			throw new IllegalArgumentException("advisor can not be null");
		}
		if (httpClient == null) {
			throw new IllegalArgumentException("httpClient can not be null");
		}

		this.advisor = advisor;
		this.httpClient = httpClient;
	}

	@Override
	public boolean push(HistoryMetric metric) {

		IHistoryJobConfig config = metric.getJobConfig();

		// nothing to do?
		//
		String name = config.getCloudantId();
		// A job with no Cloudant id is not set up for Cloudant, so there is nothing to send and
		// the result is true rather than false.
		if (name == null) {
			return true;
		}

		// get the cloudant configuration
		//
		ICloudantConnection cloudantConnection = this.advisor.getCloudantConfig(name);
		// getCloudantConfig returns null both for an unknown id and for a failed load, so either
		// case is logged with the job and connection names and reported as a failed push.
		if (cloudantConnection == null) {
			logger.warn(MessageFormat.format(Messages.getServerString("CloudantHistoryDispatcher.con.missing"), config.getName(), name));
			return false;
		}
		
		try {
			// create cloudant _bulk_post
			//
			JSONArray cloudantDocs = new JSONArray();
			{
				// getJsonLd may throw JSONException; it and any other Throwable in this try land
				// in the catch below and give false.
				JSONObject jsonld = getJsonLd(metric);
				cloudantDocs.add(jsonld);
			}
		
			JSONObject cloudantJson = new JSONObject();
			{
				// The body holds exactly one document per push: {"docs": [ {...json-ld..., "_id":
				// graphUri} ]}.
				cloudantJson.put("docs", cloudantDocs); //$NON-NLS-1$
			}
		
			// create the post request
			//
			HttpPost post = new HttpPost(cloudantConnection.getUrl());
			post.setHeader("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		
			// The stored username and password are sent as a preemptive Authorization header on
			// every request instead of being set on the shared client.
			BasicAuthPrincipal authPrincipal = new BasicAuthPrincipal(cloudantConnection.getUsername(), cloudantConnection.getPassword());
			{
				post.setHeader("Authorization", authPrincipal.getAuthHeaderValue()); //$NON-NLS-1$
		
				StringEntity entity = new StringEntity(cloudantJson.toString(), ContentType.APPLICATION_JSON);
				post.setEntity(entity);
			}
		
			// execute the post request
			//
			HttpResponse response = null;
			try {
				// A new BasicHttpContext per call keeps no HTTP state between pushes.
				response = this.httpClient.execute(post, new BasicHttpContext());
				
				// check result
				int statusCode = response.getStatusLine().getStatusCode();
				/// 201 - The request was successful and a document was created
			    if (statusCode != 201) {
			    	logger.warn(MessageFormat.format(Messages.getServerString("CloudantHistoryDispatcher.push.failed"), //$NON-NLS-1$
			    			config.getName(), cloudantConnection.getName(), statusCode));
			    	
			    	return false;
			    }
			}
			finally {
	            try {
	            	// The finally block also runs on the early false return, so the response
	            	// entity is always drained and its connection freed; a failure while draining
	            	// is only logged at debug and does not change the result.
	            	if (response != null && response.getEntity() != null) {
	            		EntityUtils.consume(response.getEntity());
	            	}
	        	} 
	            catch (IOException ex) {
	            	logger.debug("", ex); //$NON-NLS-1$
	        	}
			}
		}
		catch (Throwable t) {
			// cloudantConnection is non-null here because the null case already returned.
			logger.error(MessageFormat.format(Messages.getServerString("CloudantHistoryDispatcher.save.failed"), //$NON-NLS-1$
					config.getName(), cloudantConnection.getName()), t);
			
			return false;
		}
		
		return true;
	}

	// Builds the JSON LD for the graph passed in, using the graph URI as the document _id.
	//
	private JSONObject getJsonLd(HistoryMetric metric) throws JSONException {
		
		// The graph URI becomes the Cloudant _id, so pushing the same graph again targets the same
		// document id.
		String graphId = metric.getGraphUri();
		
		// get the JSON LD
		//
		ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
		{
			// The whole model is written to JSON-LD in memory and then parsed back into a
			// JSONObject so the _id field can be added.
			RDFDataMgr.write(outBuffer, metric.getModel(), Lang.JSONLD);
		}
		ByteArrayInputStream contentBuffer = new ByteArrayInputStream(outBuffer.toByteArray());
		
		JSONObject json = new JSONObject(contentBuffer);
		{		
			// put replaces any _id already present in the serialised output.
			json.put("_id", graphId);
		}
		
		return json;
	}

	public String getId() {
		return CloudantHistoryDispatcher.class.getSimpleName();
	}
}
