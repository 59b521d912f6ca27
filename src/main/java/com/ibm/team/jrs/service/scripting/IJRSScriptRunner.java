package com.ibm.team.jrs.service.scripting;

import com.ibm.team.repository.common.IContent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service which identifies and executes scripts contained within the JRS service itself.
 */
public interface IJRSScriptRunner {
	
	/**
	 * Contact the service to check whether this file is capable of being run as a response to a request
	 * 
	 * @param name the name of the file
	 * @return <code>true</code> if this service can execute the file, <code>false</code> otherwise
	 */
	boolean isScript(String name);
	
	/**
	 * Execute a script, add the script's response to the response object.
	 * 
	 * @param request the current request
	 * @param response a container for formulating the current response
	 * @param content the content to be executed as a script
	 * @param relativePath the path of the file to be executed, relative to the <strong>context path</strong>
	 * of the JRS service
	 * @param contextPath the context path of the request
	 * @throws ScriptExecutionError if a problem occurred during script execution
	 */
	void runAsScript(HttpServletRequest request, HttpServletResponse response,
			IContent content, String relativePath, String contextPath) throws ScriptExecutionError;
}
