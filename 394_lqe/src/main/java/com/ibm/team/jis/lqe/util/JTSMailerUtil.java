/*
 * Fetches the JTS mailer service's status as an RDF model and reports whether that status says the
 * service is running. Both the status fetch and the admin URL lookup take the discovery service
 * location from the jts.discoveryService configuration key. isMailerServiceEnabled relies on
 * getMailerStatus, which sends an admin-authenticated GET to the mailer service URL.
 */
package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.client.RDFModelResponseHandler;
import com.ibm.team.jis.lqe.jazz.discovery.JazzDiscoveryUtil;

import java.io.IOException;

import org.apache.commons.configuration.Configuration;
import org.apache.http.client.methods.HttpGet;

/**
 * Utility methods for checking the state of the JTS mailer service
 * and getting the URLs related to it.
 */
public class JTSMailerUtil {

    /**
     * Is the JTS mailer service enabled?
     */
    public static boolean isMailerServiceEnabled(Configuration config) throws IOException {

        Model status = getMailerStatus(config);

        // A null subject matches any subject, so this is true when any statement carries the
        // status property with the plain literal "running"; any other value, or no status
        // statement at all, yields false.
        boolean isEnabled = status.contains(null, ResourceFactory.createProperty("http://galbenia.net/xmlns/foundation/1.0/status"), "running");

        return isEnabled;

    }
    
    /**
     * Get the mailer admin URL.
     */
    public static String getMailerServiceAdminURL(Configuration config) throws IOException {

        String jtsDiscoveryService = config.getString("jts.discoveryService");

        String serviceUrl = JazzDiscoveryUtil.getJTSHomeServiceUrl(config, jtsDiscoveryService);

        return serviceUrl;

    }

    /**
     * Get the mailer status
     */

    public static Model getMailerStatus(Configuration config) throws IOException {
        
    	String jtsDiscoveryService = config.getString("jts.discoveryService");

        String serviceUrl = JazzDiscoveryUtil.getMailerServiceUrl(config, jtsDiscoveryService);

        HttpGet request = new HttpGet(serviceUrl);

        request.addHeader("Accept", "application/rdf+xml");

        // Runs with the admin HTTP client and the JTS admin context; RDFModelResponseHandler turns
        // the response into the returned Model, and any IOException from execute propagates to the
        // caller.
        Model status = HttpRequestUtil.getAdminHttpClient(config).execute(request, new RDFModelResponseHandler(serviceUrl), HttpRequestUtil.createJtsAdminHttpContext(config));

        return status;

    }
    

}
