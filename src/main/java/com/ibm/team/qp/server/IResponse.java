/*
 * Renderer result: headers for the HTTP response and a body writer.
 */
package com.ibm.team.qp.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface IResponse {

	void write(OutputStream outputStream) throws IOException;
	
	Map<String, String> getResponseHeaders();
}
