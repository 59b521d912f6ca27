/*
 * A response body written to an output stream, plus the headers to send with it.
 */
package com.ibm.team.qp.views.services.data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface IResponse {
	
	public void write(OutputStream out)throws IOException;
	
    public Map<String, String> getResponseHeaders();
}
