package com.ibm.team.jis.lqe.history;

import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.ICloudantConnection;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig;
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
import org.apache.http.HttpStatus;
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

/**
 * Sends each history metric's RDF model to a configured Cloudant database as one JSON-LD document,
 * wrapped in a {"docs": [...]} payload.
 */
public class CloudantHistoryDispatcher implements IDispatcherDestination<HistoryMetric> {

   private static final Log logger = LogFactory.getLog(CloudantHistoryDispatcher.class);

   private final IHistoryAdvisor advisor;

   private final HttpClient httpClient;

   public CloudantHistoryDispatcher(IHistoryAdvisor advisor, HttpClient httpClient) {
      if (null == advisor)
         throw new IllegalArgumentException("advisor can not be null");
      if (null == httpClient)
         throw new IllegalArgumentException("httpClient can not be null");

      this.advisor = advisor;
      this.httpClient = httpClient;
   }

   @Override
   public boolean push(HistoryMetric metric) {
      IHistoryMetricConfig config = metric.getJobConfig();
      String name = metric.getExecutionConfig().getCloudantId();
      // Without a Cloudant id this destination does not apply, so the push counts as handled
      // (true) rather than failed.
      if (name == null)
         return true;

      // obtain the cloudant connection information from the advisor
      ICloudantConnection connection = advisor.getCloudantConfig(name);
      if (connection == null) {
         // a cloudant instance with the given name was not configured
         logger.warn(MessageFormat.format(Messages.getServerString("CloudantHistoryDispatcher.con.missing"), config.getName(), name)); //$NON-NLS-1$ 
         // An unknown connection name is a failure, not a skip, because the execution config
         // explicitly asked for it.
         return false;
      } else {
         // a cloudant instance with the given name was configured
         try {
            // create the JSONArray which will contain our data
            JSONArray cloudantDocs = new JSONArray();
            // add the model in JsonLD format
            cloudantDocs.add(getJsonLd(metric));
            // wrap the json array in a JSONObject under "docs"
            JSONObject cloudantJson = new JSONObject();
            // The payload is always {"docs": [ <one JSON-LD object> ]}, a single-element array.
            cloudantJson.put("docs", cloudantDocs); //$NON-NLS-1$

            // create our HTTP POST to store the data
            HttpPost post = new HttpPost(connection.getUrl());
            // Set JSON Payload
            post.setHeader("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
            // Set Authentication
            BasicAuthPrincipal principal = new BasicAuthPrincipal(connection.getUsername(), connection.getPassword());
            post.setHeader("Authorization", principal.getAuthHeaderValue()); //$NON-NLS-1$
            // Send the JsonLd
            StringEntity entity = new StringEntity(cloudantJson.toString(), ContentType.APPLICATION_JSON);
            post.setEntity(entity);

            // make the request
            HttpResponse response = null;
            try {
               // Each request gets its own context, so no state such as cookies is shared between
               // pushes.
               response = httpClient.execute(post, new BasicHttpContext());

               // a document was created
               int statusCode = response.getStatusLine().getStatusCode();
               // Only 201 Created counts as success. Any other status, including other 2xx codes,
               // is logged and returns false.
               if (statusCode == HttpStatus.SC_CREATED) {
                  return true;
               }

               logger.warn(MessageFormat.format(Messages.getServerString("CloudantHistoryDispatcher.push.failed"), //$NON-NLS-1$
                     config.getName(), connection.getName(), statusCode));

               return false;
            } finally {
               // release the http connection
               try {
                  // Consuming the entity lets the client reuse the connection. The response is
                  // null when execute threw, so there is nothing to release then.
                  if (null != response && null != response.getEntity())
                     EntityUtils.consume(response.getEntity());
               } catch (final IOException e) {
                  logger.debug("", e); //$NON-NLS-1$
               }
            }
         } catch (final Throwable e) {
            // Catching Throwable means a failure while building the JSON, authenticating or
            // sending never escapes push. It is logged and falls through to return false.
            logger.error(MessageFormat.format(Messages.getServerString("CloudantHistoryDispatcher.save.failed"), //$NON-NLS-1$ 
                  config.getName(), connection.getName()), e);
         }
      }

      return false;
   }

   /**
    * Convert the model of the HistoryMetric to JsonLD format
    * 
    * @param metric
    * 
    * @return the model in JsonLd format
    * @throws JSONException
    */
   private JSONObject getJsonLd(HistoryMetric metric) throws JSONException {
      final ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
      // The whole model is serialized in memory. The JSON-LD output must be a single JSON object,
      // since it is parsed into a JSONObject below.
      RDFDataMgr.write(outBuffer, metric.getModel(), Lang.JSONLD);
      // add the info to a byte array input stream for safe byte to string
      // conversion
      final ByteArrayInputStream contentBuffer = new ByteArrayInputStream(outBuffer.toByteArray());
      // wrap the model info in a JSONObject
      JSONObject json = new JSONObject(contentBuffer);
      // use the graph URI as the ID of the document
      json.put("_id", metric.getGraphUri()); //$NON-NLS-1$
      return json;
   }

   @Override
   public String getId() {
      // Every instance reports the same id, the simple class name.
      return CloudantHistoryDispatcher.class.getSimpleName();
   }

}
