/*
 * Reads this web application's version and build id from its manifest and caches them, builds a
 * help link from that version, asks a JTS friends service which applications are registered, and
 * prints heap usage. getVersion, getBuildId and getHelpContext all go through loadFromFile.
 * loadFromFile fills the two shared static fields on its first run and then leaves them alone,
 * because both are non-null afterwards. getRegisteredApplications works on its own: it derives the
 * friends URL from a discovery URL, fetches RDF over HTTP and walks the returned model.
 */
package com.ibm.team.integration.reporting.common.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.integration.reporting.common.auth.HTTPClientManager;
import com.ibm.team.integration.reporting.common.auth.HttpContextFactory;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class AppUtils {
	/**
	 * In interval notation this means any version below 6.1, with no lower bound.
	 */
	public final static String VALID_JTS_VERSION_RANGE = "[,6.1)";
	
	/**
	 * Used as the version when the manifest has no usable Version line, and as the starting build
	 * id before the manifest is read.
	 */
	public final static String VERSION = "6.0.4";

	private final static String manifestFilePath = "META-INF/MANIFEST.MF";
	/**
	 * Both caches are filled by loadFromFile and are null only until its first run, since that run
	 * always ends with non-null values.
	 */
	private static String version = null;
	private static String buildId = null;

	/**
	 * Prefixes of manifest lines; the text after a prefix, trimmed, is the value, and an empty
	 * value is ignored.
	 */
	private static final String versionNameInFile = "Version:";
	private static final String iterationNameInFile = "Iteration:";
	private static final String buildIdNameInFile = "Build-Id:";

	private static final String JTS_DISCOVERY_SEGMENT = "/discovery";
	private static final String JTS_FRIENDS_SEGMENT = "/friends";
	
	private static final String JD_ROOTSERVICES = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/rootServices";
	private static final String JFS_INTERNAL = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/internal";
	private static Logger logger = Logger.getLogger(AppUtils.class);
	
	public static String getVersion(ServletContext servletContext) {
		loadFromFile(servletContext);
		
		return version;
	}
	
	/**
	 * Only the first space-separated token of the version counts, and a two-part number is padded
	 * to three parts: 5.0 M3 gives 5.0, which has length 3 and becomes 5.0.0, while 6.0.4 is used
	 * unchanged.
	 */
	public static String getHelpContext(ServletContext servletContext) {
		//Version string has format such as 5.0.1
		String milestoneVersion = getVersion(servletContext);
		String[] versions = milestoneVersion.split(" ");
			
		String releaseVersion = versions[0];
		if (releaseVersion.length() == 3) //This indicates a format such as 5.0
			releaseVersion = releaseVersion + ".0";
		
			return "http://www-01.ibm.com/support/knowledgecenter/SSYMRC_" + releaseVersion;
		
	}
	
	public static String getBuildId(ServletContext servletContext) {
		loadFromFile(servletContext);
		
		return buildId;
	}
	
	/**
	 * Synchronized so only one thread parses the manifest at a time. After the first pass both
	 * fields are set, so later calls skip the whole body and the file is read once in practice.
	 */
	private synchronized static void loadFromFile(ServletContext servletContext) {
		if (version == null || buildId == null) {
			version = null;
			String iteration = null;
			// Preset so that a manifest with no Build-Id line, or one that cannot be opened, still
			// leaves VERSION as the build id.
			buildId = VERSION;

			// The manifest path is resolved against the deployed application on disk; any failure
			// to open or read it is swallowed below and the defaults stand.
			String filePath = servletContext.getRealPath(manifestFilePath);
			Scanner scanner = null;

	        try {
	        	scanner = new Scanner(new FileInputStream(filePath));
	            // A later line with the same prefix overwrites an earlier one, so the last
	            // non-empty value wins.
	            while (scanner.hasNextLine()) {
	                String line = scanner.nextLine();
	                if (line.startsWith(versionNameInFile)) {
	                	String value = line.substring(versionNameInFile.length()).trim();
	                	if (!value.isEmpty()) {
	                		version = value;
	                	}
	                }
	                else if (line.startsWith(iterationNameInFile)) {
	                	String value = line.substring(iterationNameInFile.length()).trim();
	                	if (!value.isEmpty()) {
	                		iteration = value;
	                	}
	                }
	                else if (line.startsWith(buildIdNameInFile)) {
	                	String value = line.substring(buildIdNameInFile.length()).trim();
	                	if (!value.isEmpty()) {
	                		buildId = value;
	                	}
	                }
	            }
	        }
	        catch(Exception e) {
	            // ignore
	        }
	        finally {
	        	// Runs whether or not reading failed. An iteration is appended only when a version
	        	// was found, so Version: 6.0.4 with Iteration: RC1 gives 6.0.4 RC1. With no
	        	// version, VERSION is used and the iteration is dropped.
	        	if (version != null) {
	        		if (iteration != null) {
	        			version = version + " " + iteration;
	        		}
	        	}
	        	else {
	        		version = VERSION;
	        	}
	        	
	            if (scanner != null) {
	                scanner.close();
	            }	            
	        }
		}
	}

	/**
	 * Returns the rootServices URIs of the applications listed by the friends service. The result
	 * is null when the discovery URL is null or lacks the discovery segment after its first
	 * character, when the token is rejected, when the status is not 200, or when a failure comes
	 * before the list is created. A 200 reply with no matching resources gives an empty list.
	 */
	public static List<String> getRegisteredApplications(HttpServletRequest request, String jtsDiscoveryURL){

		String jtsFriendsServiceUrl = null;
	
		if (jtsDiscoveryURL != null)
		{
			// Everything from the first /discovery onward is replaced, so host/jts/discovery
			// becomes host/jts/friends. The index must be above zero, so a URL that starts with
			// the segment yields no friends URL.
			int index = jtsDiscoveryURL.indexOf(JTS_DISCOVERY_SEGMENT);
			if (index > 0)
			{
				jtsFriendsServiceUrl = jtsDiscoveryURL.substring(0, index) + JTS_FRIENDS_SEGMENT;
			}
			
		}
		
		List<String> registeredApps = null;
		
		if (jtsFriendsServiceUrl != null)
		{
			// The request is sent with an HTTP context built from the application's servlet
			// context and configuration.
			HttpContext httpContext = HttpContextFactory.createFunctionalHttpContext(
					AppConfiguration.getInstance().getServletContext(), AppConfiguration.getInstance());
			
			HttpGet httpGet = new HttpGet(jtsFriendsServiceUrl);
			httpGet.addHeader("Accept", "application/rdf+xml");
			HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
			HttpResponse jfsResponse = null;

			try {
				try {
					jfsResponse = httpClient.execute(httpGet, httpContext);
		
				} catch (OAuthInvalidOrExpiredTokenException e) {
					// An invalid or expired OAuth token ends the lookup with null after a warning;
					// the finally block still releases the response.
					logger.warn(SGSMessages
							.getString(SGSMessages.DataService_reservice_needed), e);
					return null;
				}
				
				if(jfsResponse != null  && jfsResponse.getStatusLine().getStatusCode() == 200) {
					Model model = null;
					RDFEntity entity = new RDFEntity(jfsResponse.getEntity());
					model = entity.getModel();
					
					
					registeredApps = new ArrayList<String>();
					
					// Each subject carrying a rootServices property counts as one registered
					// application. Its internal flag, when present and false, drops it; a missing
					// flag keeps it.
					Property jfsInternalProp = model.createProperty(JFS_INTERNAL);
					Property rootServicesProp = model.createProperty(JD_ROOTSERVICES);
					
					ResIterator iter = model.listResourcesWithProperty(rootServicesProp);
					while (iter.hasNext())
					{
						 Resource resource = iter.next();
						 Resource rootServices = resource.getPropertyResourceValue(rootServicesProp);
						 Statement internalStmt = resource.getProperty(jfsInternalProp);
						 // skip applications explicitly marked as not internal
						 if (internalStmt != null && !internalStmt.getBoolean())
						 {
							 continue;
						 }
						 			 			
						 // The URI of the rootServices object is collected, not the URI of the
						 // subject itself.
						 String url = rootServices.getURI();
						
								
						 registeredApps.add(url);
						}
				}
	
	         } catch (Exception e) {
	        	 // A failure while sending or parsing is logged, and whatever list exists at that
	        	 // point is returned.
	        	 logger.error(ErrorMsgWithCode.getExceptionMsg("JtsRegistration_errrorGettingRegisteredApps"), e);
	        } finally {
        		// The response is released on every path so its connection is not left open.
        		try {
    				if (jfsResponse != null){
    					HttpClientUtils.closeQuietly(jfsResponse);
    				}
    			} catch (Exception e) {
    			}
	        }         
		}
		
		return registeredApps;
	}
	
	private static int  MB = 1024*1024;
	 
    /**
     * Prints heap figures to standard output in whole mebibytes. Integer division truncates, so
     * 268435456 total bytes prints Total=256 and anything under 1 MB prints 0. Used is the
     * reserved heap minus its free part, not the maximum heap. Passing true first asks the runtime
     * for garbage collection and finalization, which it treats only as a request.
     */
    public static void printMemoryUsage(String callInfo, boolean doGCfirst) {
 
        Runtime runtime = Runtime.getRuntime();
 
        if (doGCfirst) {
            runtime.gc();
            runtime.runFinalization();
        }
 
        // A non-empty label is appended after an @ marker; null or empty adds nothing.
        if (callInfo == null || callInfo.length() == 0) {
            callInfo = "";
        } else {
            callInfo = "  @ " + callInfo;
        }
        
        long memTotal = runtime.totalMemory() / MB;
        long memFree  = runtime.freeMemory() / MB;
        long memUsed  = (memTotal - memFree);
        
        System.out.println("** Memory (MB)" +
            "  Total=" + memTotal + "  Free=" + memFree + "  Used=" + memUsed + callInfo);
        
    }

}
