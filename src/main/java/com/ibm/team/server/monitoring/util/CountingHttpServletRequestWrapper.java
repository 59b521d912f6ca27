package com.ibm.team.server.monitoring.util;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.input.CountingInputStream;

/**
 * A hand rolled wrapper to count the number of bytes read from the original
 * HttpServletRequest call chain.
 */
public class CountingHttpServletRequestWrapper extends HttpServletRequestWrapper {

	CountingInputStream stream;
	public CountingHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
	}
	
	/**
	 * The count is zero until getInputStream is called. Each call replaces the counting stream, so
	 * only bytes read through the latest stream are counted.
	 */
	public long getCount() {
		if (stream == null) {
			return 0;
		}
		
		return stream.getCount();
	}

	
	@Override
	public ServletInputStream getInputStream() throws IOException {
		stream = new CountingInputStream(super.getInputStream());
		return  new ServletInputStreamWrapper(stream);
	}

}
