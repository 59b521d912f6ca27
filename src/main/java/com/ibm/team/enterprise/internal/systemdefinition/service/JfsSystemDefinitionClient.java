/*
 * Stores, reads, deletes and inspects system definition XML held as "enterprise_systemdefinition"
 * resources in JFS, each keyed by a slug, by delegating every remote call to the JfsClientUtil
 * given at construction. The constructor hands this class's static logger to that util, so the
 * util's messages and this class's debug lines go to the same log. A null slug makes the lookup
 * methods return null, or an empty string for the revision, without contacting the util.
 */
package com.ibm.team.enterprise.internal.systemdefinition.service;

import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.jfs.sdk.storage.IResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;

public class JfsSystemDefinitionClient  {

	public static Log logger = LogFactory.getLog(JfsSystemDefinitionClient.class) ;
	private JfsClientUtil jfsClientUtil;
	
	public JfsSystemDefinitionClient(JfsClientUtil jfsClientUtil) {
		super() ;
		this.jfsClientUtil = jfsClientUtil;
		// The logger is static, so every instance passes the same Log to its util.
		this.jfsClientUtil.setClientLogger(logger);
	}

	public String updateSystemDefinition(final String systemDefinitionXML, final String slug) throws Exception {

		log("update [" + slug + "]");

		String lastModified = null;
		
		// A blank or whitespace-only slug skips all remote calls and returns null.
		if (slug != null && !slug.trim().equals("")) {
			
			boolean needToCreateBuildableSubsetResource = false;
			try {
				// If this existence check throws, the flag stays false, so the update path is
				// tried and can still fall back to create.
				needToCreateBuildableSubsetResource = !jfsClientUtil.existsResource("enterprise_systemdefinition", slug);
			} catch (Exception e) {
				logger.debug("Error getting build map resource: " + slug);
				logger.debug(e.getMessage());
			}

			if (!(needToCreateBuildableSubsetResource)) {
				try {
					lastModified = jfsClientUtil.updateResourceTimestamp("enterprise_systemdefinition", slug, systemDefinitionXML);
					log("updated [" + slug + "]");
				} catch(HttpException e) {
					lastModified = jfsClientUtil.createResourceTimestamp("enterprise_systemdefinition", slug, systemDefinitionXML);
					log("created [" + slug + "]");
				}
			} else {
				lastModified = jfsClientUtil.createResourceTimestamp("enterprise_systemdefinition", slug, systemDefinitionXML);
				log("created [" + slug + "]");
			}
		}

		return lastModified;
	}

	public String retrieveSystemDefinition(final String slug) throws Exception {

		String buildMapXML = null;
		if (slug != null) {
			buildMapXML = jfsClientUtil.getResourceContent("enterprise_systemdefinition", slug);
		}

		return buildMapXML;
	}

	public String deleteSystemDefinition(final String slug) throws Exception {

		String lastModified = null;
		if (slug != null) {
			lastModified = jfsClientUtil.deleteResource("enterprise_systemdefinition", slug);
			log("deleted [" + slug + "]");
		}
		return lastModified;
	}
	
	/**
	 * Reads the stream line by line into a string and closes the stream.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        // Each line gets "\n" appended, so any line ending becomes "\n" and non-empty output
	        // always ends with one. The reader decodes with the platform default charset.
	        while((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        // A read failure is only printed, so the text read so far is returned.
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	private void log(String log) {
		logger.debug(log);
	}
	
	private final String REVISION = "?revision=";
	
	public String retrieveSystemDefinitionRevision(final String systemDefinitionSlug) throws Exception {

		if (systemDefinitionSlug != null) {
			String location = jfsClientUtil.getResourceContentLocation("enterprise_systemdefinition", systemDefinitionSlug);
			// Everything after the first "?revision=" is returned, so "…/sd?revision=7" yields
			// "7". A null location or one without the marker yields "".
			if ((location != null) && (location.contains(REVISION))) {
				return location.substring(location.indexOf(REVISION) + REVISION.length());
			}
			else {
				return "";
			}
		}
		else {
		   return "";
		}
	}

	public List<IResource> retrieveSystemDefinitionHistory(final String slug) throws Exception {

		List<IResource> systemDefinitionHistory = null;
		if (slug != null) {
			systemDefinitionHistory = jfsClientUtil.getResourceHistory("enterprise_systemdefinition", slug);
		}

		return systemDefinitionHistory;
	}

	public IResource retreiveSystemDefinitionResourceByStateId(final String slug) throws Exception {

		IResource iResource = null;
		if (slug != null) {
			// The resource is looked up by slug alone.
			iResource = jfsClientUtil.getResource("enterprise_systemdefinition", slug);
		}
		
		return iResource;
	}
	
	public String getResourceContent(IResource iResource) throws Exception {
		return jfsClientUtil.getResourceContent(iResource);
	}
}
