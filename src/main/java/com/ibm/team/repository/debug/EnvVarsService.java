/*
 * Serves the process environment variables, either all of them as a map sorted by name or a single
 * value by name.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;

import java.util.Map;
import java.util.TreeMap;

/**
 * Servlet for getting OS environment variables.
 *
 */
@RestResource(
	path="/envVars",
	messages="nls/messages",
	properties={
		@Property(name="HtmlSerializer.uriAnchorText", value="propertyName")	/* Don't render entire hyperlink for envVar names */
	}
)
public class EnvVarsService extends DebugRestServlet {

	@RestMethod(name="GET", path="/")
	public Map<String,String> getAllVariables() throws Throwable {
		// Copying into a TreeMap sorts the variables by name for output.
		return new TreeMap<String,String>(System.getenv());
	}

	@RestMethod(name="GET", path="/{varName}")
	public String getVariable(@Attr String varName) throws Throwable {
		// System.getenv returns null when the variable is not defined.
		return System.getenv(varName);
	}
}
