package com.ibm.rational.dataservices.interfaces;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * What a resource knows of the request it answers.
 */
public interface IRequestInfo {

	public URI getResourceUrl();

	/**
	 * The path segments after the adapter's own, naming the resource asked for.
	 */
	public List<String> getResourceIdentifiers();

	/**
	 * The date of the request's If-Modified-Since header, null when it has none.
	 */
	public Date getIfModifiedSince();

	public String getParameterValue(String name);

	public boolean getParameterValue_bool(String name, boolean defaultValue);
}
