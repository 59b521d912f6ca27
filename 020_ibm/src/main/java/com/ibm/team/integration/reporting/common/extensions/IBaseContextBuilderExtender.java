/*
 * Declares the operations that an implementation provides against a ServletContext: building it
 * from a database location and a metadata location, updating it, cleaning it up, applying a
 * ServerRenameConfig and adding data source application URLs. The two getters return those
 * locations.
 */
package com.ibm.team.integration.reporting.common.extensions;

import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;

public interface IBaseContextBuilderExtender {

	/**
	 * Both exceptions are checked, so every caller of the build step must handle or declare a
	 * failed build.
	 */
	void buildContext(String dbLocation, String metadataLocation, ServletContext context) throws ConfigurationException, ModelHandleException;

	void updateServletContextByJTSRegistration(ServletContext context) throws ModelHandleException;
	
	void cleanupContext(ServletContext context);
	
	void processServerRename(ServletContext context, ServerRenameConfig config) throws IOException;

	void addDataSourceApplicationURLs(List<String> dataSourceAppURLs, ServletContext context);

	String getDbLocation();
	
	String getMetadataLocation();

}
