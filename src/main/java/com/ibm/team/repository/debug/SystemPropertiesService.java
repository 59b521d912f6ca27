/*
 * Exposes the JVM's system properties over REST: a sorted listing, a single lookup, and guarded
 * PUT and DELETE calls that change the live, process-wide values.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.rest.JazzDebugGuard;

import java.util.Map;
import java.util.TreeMap;

/**
 * Service for viewing system properties.
 */
@RestResource(
	path="/systemProperties",
	messages="nls/messages",
	properties={
		@Property(name="HtmlSerializer.uriAnchorText", value="propertyName")
	}
)
public class SystemPropertiesService extends DebugRestServlet {

	@RestMethod(name="GET", path="/")
	public TreeMap<String,String> getSystemProperties() throws Throwable {
		// Copied into a TreeMap so the listing is ordered by key; the raw cast lets the Properties
		// object be passed as a string map.
		return new TreeMap<String,String>((Map)System.getProperties());
	}

	@RestMethod(name="GET", path="/{propertyName}")
	public String getSystemProperty(@Attr String propertyName) throws Throwable {
		// Returns null when the property is unset.
		return System.getProperty(propertyName);
	}

	@RestMethod(name="PUT", path="/{propertyName}", guards=JazzDebugGuard.class)
	public Redirect setSystemProperty(@Attr String propertyName, @Content String value) {
		// Changes the property for the whole JVM, and is reached only if JazzDebugGuard admits the
		// request.
		System.setProperty(propertyName, value);
		return new Redirect();
	}

	@RestMethod(name="DELETE", path="/{propertyName}", guards=JazzDebugGuard.class)
	public Redirect deleteSystemProperty(@Attr String propertyName) {
		System.clearProperty(propertyName);
		return new Redirect();
	}

}
