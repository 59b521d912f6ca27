/*
 * Wraps an HTTP response so that the bytes written through its output stream are counted; getCount
 * reports zero until getOutputStream is first called.
 */
package com.ibm.team.server.monitoring.util;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.output.CountingOutputStream;

public class CountingHttpServletResponseWrapper extends HttpServletResponseWrapper {


	private CountingOutputStream stream;
	
	public CountingHttpServletResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	public long getCount() {
		if (stream == null) {
			return 0;
		}
		
		return stream.getCount();
	}
	
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Each call starts a new counter, so the count covers only the latest stream.
		stream = new CountingOutputStream(super.getOutputStream());
		return new CountingServletOutputStreamWrapper(stream);
	}

}
