package com.ibm.team.jrs.service.accesscontrol;

import java.util.List;

/**
 * This interface represents an access response status object.
 * The status has a string value and numeric value, and optionally a collection of status
 * messages.
 * @see com.ibm.team.jrs.service.accesscontrol.IAccessResponse
 */
public interface IAccessResponseStatus {
	/**
	 * XACML 1.0 status code URIs. Callers compare against these exact strings, so they must not be
	 * reworded.
	 */
	public final String STATUS_OK = "urn:oasis:names:tc:xacml:1.0:status:ok";
	public final String STATUS_MISSING_ATTRIBUTE = "urn:oasis:names:tc:xacml:1.0:status:missing-attribute";
	public final String STATUS_SYNTAX_ERROR = "urn:oasis:names:tc:xacml:1.0:status:syntax-error";
	public final String STATUS_PROCESSING_ERROR = "urn:oasis:names:tc:xacml:1.0:status:processing-error";

	public String getStatusCodeValue();
	public int getStatusCodeCode();
	public List<String> getStatusMessages();
	public List<String> getStatusDetail();
}
