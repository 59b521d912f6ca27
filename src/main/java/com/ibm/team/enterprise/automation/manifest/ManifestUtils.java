package com.ibm.team.enterprise.automation.manifest;

import java.net.URL;

/**
 * Utility class that locates the manifest schema. 
 *
 */
public class ManifestUtils {
	
	private static ManifestUtils instance;
	
	/**
	 * Creates a ManifestUtils
	 */
	private ManifestUtils() {
	}

	/**
	 * Retrives a ManifestUtils instance
	 * @return the existing ManifestUtils instance
	 */
	public final static ManifestUtils getInstance() {
		if (instance == null) {
			instance = new ManifestUtils();
		}
		
		return instance;
	}
	
	/**
	 * Retrieves the schema's URL
	 * @return Schema's URL
	 */
	public URL getSchemaURL() {
		// Resolved relative to this class's package, so manifest.xsd must sit beside it on the
		// classpath; null when absent.
		return getClass().getResource("manifest.xsd"); //$NON-NLS-1$
	}

	
}
