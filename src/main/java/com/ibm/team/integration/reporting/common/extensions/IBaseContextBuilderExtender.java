/*
 * Declares the hooks a context builder extension provides across the servlet context's life:
 * building it for an application path and servlet, updating it after JTS registration, cleaning it
 * up, and handling a server rename.
 */
package com.ibm.team.integration.reporting.common.extensions;

import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;

import java.io.IOException;

import javax.servlet.ServletContext;

public interface IBaseContextBuilderExtender {
	void buildContext(String applicationPath, String servlet, ServletContext context) throws ConfigurationException, ModelHandleException;

	void updateServletContextByJTSRegistration(ServletContext context) throws ModelHandleException;

	/**
	 * Declares no checked exception, unlike the other hooks.
	 */
	void cleanupContext(ServletContext context);

	void processServerRename(ServletContext context, ServerRenameConfig config) throws IOException;
}
