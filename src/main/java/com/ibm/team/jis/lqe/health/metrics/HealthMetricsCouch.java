/*
 * Writes health metrics as JSON documents into a CouchDB database over HTTP. The constructor
 * checks the database URL at once. A GET answered with 404 leads to a PUT that creates the
 * database. Any other status but 200, or a failed request, raises IllegalStateException, so an
 * instance exists only once the database has answered or been created. push then posts each
 * metric's payload with an added metrictype field. Every response body is consumed in a finally
 * block so that the client can reuse the connection.
 */
package com.ibm.team.jis.lqe.health.metrics;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HealthMetricsCouch implements IDispatcherDestination<HealthMetric> {

    private static final Log _logger = LogFactory.getLog(HealthMetricsCouch.class);

    private static final String NLS_COUCHDB_ERROR_WRITING_METRIC_STATUS = "MetricsCouch.errorWritingMetric.status";
    private static final String NLS_COUCHDB_ERROR_WRITING_METRIC_EXCEPTION = "MetricsCouch.errorWritingMetric.exception";
    private static final String NLS_COUCHDB_VALIDATION_FAILED_STATUS = "MetricsCouch.errorValidatingDatabase.status";
    private static final String NLS_COUCHDB_VALIDATION_FAILED_EXCEPTION = "MetricsCouch.errorValidatingDatabase.exception";
    private static final String NLS_COUCHDB_CREATION_FAILED_STATUS = "MetricsCouch.errorCreatingDatabase.status";
    private static final String NLS_COUCHDB_CREATION_FAILED_EXCEPTION = "MetricsCouch.errorCreatingDatabase.exception";

    private final HttpClient httpClient;
    private final String couchdbUrl;

    public HealthMetricsCouch(HttpClient httpClient, String couchdbUrl) {
        this.httpClient = httpClient;
        this.couchdbUrl = couchdbUrl;
        // Running the check in the constructor makes a missing or unreachable database fail
        // construction rather than the first push.
        validateCouchDB();
    }

    public boolean push(HealthMetric metric) {
        HttpPost postDocument = new HttpPost(couchdbUrl);
        HttpResponse resp = null;
        try {
            // The payload is parsed as a JSON object from a String; a parse failure is logged and
            // push returns false.
            JSONObject json = new JSONObject((String) metric.getPayload());
            // add metric type
            json.put("metrictype", metric.getType());
            postDocument.setEntity(new StringEntity(json.toString(), ContentType.APPLICATION_JSON));

            resp = httpClient.execute(postDocument);

            // A status other than 201 is only logged; push still returns true because the request
            // itself completed.
            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED) {
                _logger.warn(MessageFormat.format(Messages.getServerString(NLS_COUCHDB_ERROR_WRITING_METRIC_STATUS),
                        resp.getStatusLine().getStatusCode()));
            }

        } catch (JSONException e) {
            _logger.warn(Messages.getServerString(NLS_COUCHDB_ERROR_WRITING_METRIC_EXCEPTION), e);
            return false;
        } catch (IOException e) {
            _logger.warn(Messages.getServerString(NLS_COUCHDB_ERROR_WRITING_METRIC_EXCEPTION), e);
            return false;
        } finally {
            // Releasing the entity on every path, including after a non-201 reply, frees the
            // connection for the next push.
            if (resp != null) {
                EntityUtils.consumeQuietly(resp.getEntity());
            }
        }
        return true;
    }

    private void validateCouchDB() {
        HttpGet getDB = new HttpGet(couchdbUrl);
        getDB.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
        HttpResponse getDBResp = null;
        try {
            getDBResp = httpClient.execute(getDB);
            int sc = getDBResp.getStatusLine().getStatusCode();
            // A 404 means the database does not exist yet, so it is created with a PUT to the same
            // URL; only a 201 reply is accepted.
            if (sc == HttpStatus.SC_NOT_FOUND) {
                // create database
                HttpResponse createDBResp = null;
                try {
                    HttpPut createDB = new HttpPut(couchdbUrl);
                    createDBResp = httpClient.execute(createDB);
                    if (createDBResp.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED) {
                        throw new IllegalStateException(MessageFormat.format(Messages.getServerString(NLS_COUCHDB_CREATION_FAILED_STATUS),
                                createDBResp.getStatusLine().getStatusCode()));
                    }
                } catch (IOException e) {
                    // IOException is wrapped in a runtime exception because the constructor
                    // declares no checked exceptions; the outer catch does not intercept it.
                    throw new IllegalStateException(Messages.getServerString(NLS_COUCHDB_CREATION_FAILED_EXCEPTION), e);
                } finally {
                    if (createDBResp != null) {
                        EntityUtils.consumeQuietly(createDBResp.getEntity());
                    }
                }
            } else if (sc != HttpStatus.SC_OK) {
                throw new IllegalStateException(MessageFormat.format(Messages.getServerString(NLS_COUCHDB_VALIDATION_FAILED_STATUS),
                        getDBResp.getStatusLine().getStatusCode()));
            }
        } catch (IOException e) {
            throw new IllegalStateException(Messages.getServerString(NLS_COUCHDB_VALIDATION_FAILED_EXCEPTION), e);
        } finally {
            if (getDBResp != null) {
                EntityUtils.consumeQuietly(getDBResp.getEntity());
            }
        }
    }

    /**
     * Identifies this destination by its simple class name, "HealthMetricsCouch".
     */
    public String getId() {
        return HealthMetricsCouch.class.getSimpleName();
    }

}
