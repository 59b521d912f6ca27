/*
 * Finds an application's compatible license behavior by fetching an RDF service document over HTTP
 * and reading one property from it, then hands the value to the base class during construction.
 * The fetch runs once, inside the constructor call, so the value stays fixed unless it is later
 * replaced through the setter. A connection error, a non-200 status, a parse error, or a missing
 * or repeated value yields null, which the base class turns into the empty string.
 */
package com.ibm.team.repository.service.internal.license.behavior;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.discovery.DiscoveryUtils;


import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An implementation of the ICompatibleApplicationLicenseBehavior that fetches the compatibleLicenseBehavior
 * from an SCR doc, and uses this value for compatibility checks.
 *
 */
public class SCRBasedCompatibleLicenseBehavior extends CompatibleLicenseBehavior {

    private static final Log LOG = LogFactory.getLog(SCRBasedCompatibleLicenseBehavior.class);

    static final String LICENSE_COMPAT_ID_PROPERTY = "http://galbenia.net/xmlns/foundation/1.0/id"; //$NON-NLS-1$
    
    /**
     * Property object built once from the id constant and passed to the model lookup along with
     * the behavior property name.
     */
    private static final Property SCR_PROP_COMPATIBILITY_ID = ResourceFactory.createProperty(LICENSE_COMPAT_ID_PROPERTY);
    
    private static final int DEFAULT_CONNECTION_TIMEOUT = 60 * 1000; // 1 minute

    private static final int DEFAULT_SOCKET_TIMEOUT = 60 * 1000; // 1 minute

    public SCRBasedCompatibleLicenseBehavior(String uri, String appId) {
        // fetchBehavior is static because it runs before the superclass constructor, when no
        // instance exists yet.
        super(appId, fetchBehavior(uri));
    }
    
    protected static String fetchBehavior(String uri) {
        String behavior = null;

        // A new client is created for each call, and its connection manager is shut down in the
        // outer finally so no connection outlives the call.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams connectionParams = httpClient.getParams();

            HttpConnectionParams.setConnectionTimeout(connectionParams, DEFAULT_CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(connectionParams, DEFAULT_SOCKET_TIMEOUT);
            // Redirects are not followed, so a 3xx reply is treated like any other non-200 status
            // and logged.
            connectionParams.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            
            Model model = null;
            
            HttpGet scrDocRequest = new HttpGet(uri);
            HttpResponse scrDocResponse = null;
            try {
                // Any exception here is only logged. The response stays null, so the status
                // handling below is skipped and null is returned.
                scrDocResponse = httpClient.execute(scrDocRequest);
            } catch (Exception e) {
                LOG.error(NLS.bind("Error fetching the scr document for application at url: \"{0}\"", uri), e);
            }
            try { 
                if (scrDocResponse != null) {
                    int statusCode = scrDocResponse.getStatusLine().getStatusCode();
                    if( statusCode != HttpStatus.SC_OK ) {
                        // The body is added to the log only when it could be read; otherwise only
                        // the status code is logged.
                        String responseBody = getMessageBody(scrDocResponse);
                        if (responseBody != null)
                            LOG.error(NLS.bind("Unexpected response was received from the scr request for application at url: \"{0}\".  Response code: {1}. Message body:\n{2}", uri, statusCode, responseBody));
                        else
                            LOG.error(NLS.bind("Unexpected response was received from the scr request for application at url: \"{0}\".  Response code: {1}", uri, statusCode));
                    } else {
                        try {
                            model = RDFEntity.getModel(scrDocResponse);
                            List<String>behaviors = DiscoveryUtils.getSCRPropertyFromModel(model, "http://galbenia.net/xmlns/foundation/1.0/compatibleLicenseBehavior", SCR_PROP_COMPATIBILITY_ID);
                            // Exactly one value is accepted; zero or several values leave the
                            // behavior null.
                            if (behaviors != null && behaviors.size() == 1) {
                                //expected
                                behavior = behaviors.get(0);
                            } 
                        } catch (Exception e) {
                            LOG.error(NLS.bind("Error parsing SCR model for application at url: \"{0}\"", uri), e);
                        }
                    }
                }
            } finally {
                if (scrDocResponse != null) {
                    // The response is released in every path that produced one, including non-200
                    // replies and parse failures.
                    HttpResponseUtil.finalize(scrDocResponse);
                }
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return behavior;
    }

    /**
     * Reads the whole response body in 500-byte chunks and decodes it as UTF-8. On an IOException
     * it returns null, which the caller takes to mean there is no body.
     */
    private static String getMessageBody(HttpResponse response) {
        String result = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream messageBody = response.getEntity().getContent();
            byte[] readBuf = new byte[500];
            int bytesRead;
            while( -1 != (bytesRead = messageBody.read(readBuf))) out.write(readBuf, 0, bytesRead);
            byte[] bytes = out.toByteArray();
            result = new String(bytes, "UTF-8");
        } catch (IOException e) {
            // silently ignore
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                //ignore
            }
        }
        return result;
    }
}
