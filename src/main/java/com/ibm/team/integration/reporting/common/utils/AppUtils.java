/*
 * Static helpers that read the application's version and build id from the web app manifest and
 * list the rootservices URLs of applications registered with a JTS. Version and build id are
 * loaded together once, under the class lock, starting from built-in defaults that matching
 * manifest lines override, and are then cached in static fields. getRegisteredApplications looks
 * for a friends service URL in JTS discovery, or else derives one from the discovery URL. It then
 * fetches that URL as RDF through an OAuth-configured HTTP context and collects the objects of the
 * rootServices property.
 */
package com.ibm.team.integration.reporting.common.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.ibm.team.integration.reporting.common.auth.HTTPClientManager;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.servlet.ServletContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class AppUtils {
    // manifest file
    private static final String manifestFilePath = "META-INF/MANIFEST.MF";
    /**
     * Cached after the first load; null only until loadFromFile has run once.
     */
    private static String version;
    private static String buildId;

    /**
     * Matched only at the start of a manifest line, and the rest is trimmed: "Version: 1.2" yields
     * "1.2".
     */
    private static final String versionNameInFile = "Version:";
    private static final String buildIdNameInFile = "Build-Id:";

	//JTS Discovery
	private static final String JTS_FRIENDS_SERVICE = "/jts/friends";
	/**
	 * Discovery vocabulary URIs: the friends service type, the property that carries its URL, and
	 * the rootServices property read from the friends document.
	 */
	private static final String JD_FRIENDS = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Friends";
	private static final String JD_SERVICE = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service";
	private static final String JD_ROOTSERVICES = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices";
    private static Logger logger = Logger.getLogger(AppUtils.class);

    /**
     * Both getters trigger the shared load, so whichever runs first fills both fields.
     */
    public static String getVersion(ServletContext servletContext) {
    	loadFromFile(servletContext);
    	return version;
    }

    public static String getBuildId(ServletContext servletContext) {
    	loadFromFile(servletContext);
    	return buildId;
    }

    /**
     * Synchronized on the class so concurrent first calls load only once; later calls return at
     * once because both fields are then non-null.
     */
    private static synchronized void loadFromFile(ServletContext servletContext) {
    	if (version == null || buildId == null) {
            // Defaults are assigned before reading, so a missing or unreadable manifest still
            // leaves non-null values and the file is not tried again.
            version = "5.0.2";
            buildId = "JRS_5.0.x-I2014xxxx-xxxx";
            // getRealPath returns null when the path cannot be mapped to a file; the exception
            // that follows is caught below and the defaults remain.
            String filePath = servletContext.getRealPath(manifestFilePath);
            try {
            	Scanner scanner = new Scanner(new FileInputStream(filePath));
            	try {
                	String value;
                    String line;
                    while(scanner.hasNextLine()) {
                    	line = scanner.nextLine();
                    	// A later matching line overrides an earlier one, and a line whose value
                    	// trims to empty keeps the value set before it.
                    	if (line.startsWith(versionNameInFile)) {
                            value = line.substring(versionNameInFile.length()).trim();
                            if (!value.isEmpty()) {
                            	version = value;
                            }
                    	} else if (line.startsWith(buildIdNameInFile)) {
                            value = line.substring(buildIdNameInFile.length()).trim();
                            if (!value.isEmpty()) {
                            	buildId = value;
                            }                    		
                    	}
                    }
                } finally {
                	// Closed in finally so the file stream is released even if reading a line
                	// throws.
                	scanner.close();
                }
            } catch (Exception e) {
            }
    	}
    }
    
	/**
	 * Returns null when the request throws, the token is rejected, or the status is not 200;
	 * otherwise it returns a list, which may be empty.
	 */
	public static List<String> getRegisteredApplications(String jtsDiscoveryURL)
	{
		//get friend rootservices
		List<String> registeredApps = null;
		// JTS friends service URL
		String friendsServiceURL = null;
		try
		{
			IServiceResource[] fservices = null;
			IDiscoveryHelper helper = Discovery.getHelper(jtsDiscoveryURL);
			if (helper != null) {								
				fservices = helper.getServices(JD_FRIENDS, null); // JTS friend service
			}
            if (fservices!=null){
            	// Found JTS friends service URL
            	for (IServiceResource fs : fservices){
	        		IServiceResourceProperty prop = null; 
	            	prop = fs.getProperty(JD_SERVICE);
                	if (prop!= null){
                		friendsServiceURL = prop.getResourceURI();
                		break;
                	}
            	}
            }
		} catch (IOException e)
		{
			// A discovery failure is only logged; the fallback below still runs.
			logger.error(ErrorMsgWithCode.getExceptionMsg("JtsRegistration_errrorGettingRegisteredApps", e.getClass().getName()), e);	//$NON-NLS-1$
		}

		// otherwise derive the friends service URL from the JTS discovery URL
		if (friendsServiceURL == null){
			int sindex = jtsDiscoveryURL.indexOf("/jts/");
			if (sindex > 0){
				friendsServiceURL = jtsDiscoveryURL.substring(0, sindex)+JTS_FRIENDS_SERVICE;
			}
		}
		//get oauth consumer properties
		OAuthConsumerProperties oAuthConsumerProperties = AppConfiguration.getInstance().getOauthConsumerPoperties();
        HttpContext context = new BasicHttpContext();
        OAuthContextUtil.setOAuthAccessToken(context, new OAuthAccessToken("","")); 
        // Both OAuth values are attached to the per-request context that execute receives below.
        OAuthContextUtil.setOAuthConsumerProperties(context, oAuthConsumerProperties);
        HttpGet request = new HttpGet(friendsServiceURL);
        
        // Asks for RDF/XML, which RDFEntity reads into a Jena model.
        request.addHeader("Accept", "application/rdf+xml");
        
        HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
        HttpResponse jfsResponse = null;
        try
        {            
            jfsResponse = httpClient.execute(request, context);
            if (jfsResponse != null) {
        		// Only a 200 response creates the list; any other status leaves the result null.
        		if (jfsResponse.getStatusLine().getStatusCode() == 200){
            		Model m = null;
            		RDFEntity entity = new RDFEntity(jfsResponse.getEntity());
            		m = entity.getModel();
            		
            		registeredApps = new ArrayList<String>();
            		Property servicesObjProperty = m.createProperty(JD_ROOTSERVICES);
            		NodeIterator nodeIter = m.listObjectsOfProperty(servicesObjProperty);
            		
            		while (nodeIter.hasNext()) {
	        			RDFNode obj = nodeIter.next();
	        			// Literal objects are skipped, so only resource URIs are collected.
	        			if (obj.isResource()) {
                            String url = obj.asResource().getURI();
                            registeredApps.add(url);
	        			}
            		}
            	}
            }
        } catch (OAuthInvalidOrExpiredTokenException refreshEx) {
        	// An invalid or expired token is logged as a warning and ends the method with null
        	// before the general handler is reached.
        	logger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed), refreshEx);
        	return null;
        } catch (Exception e){
        	logger.error(ErrorMsgWithCode.getExceptionMsg("JtsRegistration_errrorGettingRegisteredApps", e.getClass().getName()), e);	//$NON-NLS-1$
        }
        finally
        {
            try
            {
                // Runs on every path, so the response body stream is closed whatever the outcome;
                // errors while closing are ignored.
                if ( jfsResponse!=null && jfsResponse.getEntity()!=null && jfsResponse.getEntity().getContent()!=null )
                    jfsResponse.getEntity().getContent().close();
            }
            catch (Exception e)
            {
            }
        }
        return registeredApps;
    }    
}
