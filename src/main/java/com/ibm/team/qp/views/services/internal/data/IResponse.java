package com.ibm.team.qp.views.services.internal.data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * 
 * This interface serves as a wrapper for HTTP response.
 *
 */
public interface IResponse {
	
	/**
	 * Used to write out the response to the outputStream. 
	 * @param outputStream to write out to.
	 * @throws IOException
	 */
	public void write(OutputStream outputStream) throws IOException;
	
	/**
	 * Headers to be set on the servlet response
	 * @return headers.
	 */
	public Map<String, String> getResponseHeaders();
}
