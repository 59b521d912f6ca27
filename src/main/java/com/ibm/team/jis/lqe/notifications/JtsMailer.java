package com.ibm.team.jis.lqe.notifications;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.HttpResponseUtil;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Talks to the mailer service located through the discovery helper. Every call uses the admin HTTP
 * client with a functional user context.
 */
public class JtsMailer implements IMailer {

    protected final IHttpContextFactory httpContextFactory;
    protected final JtsDiscoveryHelper dh;

    public JtsMailer(IHttpContextFactory httpContextFactory, JtsDiscoveryHelper dh) {
        if (httpContextFactory == null) {
            throw new IllegalArgumentException("httpContextFactory and jtsDiscoveryUrl must not be null"); //$NON-NLS-1$
        }
        this.httpContextFactory = httpContextFactory;
        this.dh = dh;
    }

    /*
     * Used by the default "From" value for notification messages.
     */
    public String getDefaultFromValue() {
		// Returns null instead of throwing when the status cannot be fetched or has no "from"
		// value. If there are several values, the first is used.
		Model status;
		try {
			status = getMailerStatus();
		} catch (IOException e) {
			return null;
		}
		NodeIterator from = status.listObjectsOfProperty(ResourceFactory.createProperty("http://galbenia.net/xmlns/foundation/1.0/from")); //$NON-NLS-1$
		return from.hasNext() ? from.next().asLiteral().getString() : null;
    }
    
    /**
     * Send an SMTP message.
     * 
     * @param smtpMessage the SMTP message to send
     * @throws IOException if an error occurs
     */
    public void send(String smtpMessage) throws IOException {
        if (smtpMessage == null) {
            throw new IllegalArgumentException("smtpMessage must not be null"); //$NON-NLS-1$
        }

        HttpClient httpClient = HttpClientManager.getAdminHttpClient();
        String serviceUrl = dh.getMailerServiceUrl();
        HttpPost request = new HttpPost(serviceUrl);
        // The message text is sent as the raw UTF-8 request body.
        request.setEntity(new StringEntity(smtpMessage, "UTF-8")); //$NON-NLS-1$
        HttpResponse response = null;
        try {
            response = httpClient.execute(request, httpContextFactory.createFunctionalUserContextForJts());
            int sc = response.getStatusLine().getStatusCode();
            // Any status other than 200 is handed to HttpErrorHandler.responseToException.
            if (sc != HttpStatus.SC_OK) {
                HttpErrorHandler.responseToException(response, null);
            }
        } finally {
            // Runs even when execute throws, in which case response is still null.
            HttpResponseUtil.finalize(response);
        }
    }

    /**
     * @return true if the mailer service is running, false otherwise
     * @throws IOException if an error occurs
     */
    public boolean isMailerEnabled() throws IOException {
        Model status = getMailerStatus();
        // True only if some subject has the literal "running" under the status property.
        boolean isEnabled = status.contains(null, ResourceFactory.createProperty("http://galbenia.net/xmlns/foundation/1.0/status"), "running"); //$NON-NLS-1$ //$NON-NLS-2$
        return isEnabled;
    }

    /**
     * @return the URL of the mailer admin UI
     * @throws IOException if an error occurs
     */
    public String getMailerAdminUrl() throws IOException {
        return dh.getJtsHomeServiceUrl();
    }

    /**
     * @return the mailer admin model
     */
    public Model getMailerStatus() throws IOException {
        // Each call makes a fresh GET request for RDF/XML; nothing is cached.
        String serviceUrl = dh.getMailerServiceUrl();
        HttpGet request = new HttpGet(serviceUrl);
        request.addHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
        Model status = (Model) HttpClientManager.getAdminHttpClient().execute(request, new RDFModelResponseHandler(serviceUrl), httpContextFactory.createFunctionalUserContextForJts());
        return status;
    }
}
