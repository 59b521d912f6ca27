/*
 * Answers GET requests with a static HTML page loaded from a classpath resource beside this class,
 * streaming its bytes into the response.
 */
package com.ibm.team.repository.service.internal.oidc;

import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Assert;

public class OidcUiInterceptService extends TeamRawService implements IOidcUiInterceptService {

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		InputStream html = getClass().getResourceAsStream("OidcUiIntercept.html");
		
		try {
			// A missing resource fails here before any header is set; the finally block still runs
			// and skips close for null.
			Assert.isNotNull(html);
			
			//The page is returned as HTML.
			response.setContentType("text/html");
			
			OutputStream responseStream = response.getOutputStream();

			readIntoStream(html, responseStream);
			responseStream.flush();
		} finally {
			if(html != null)
				html.close();
		}
	}
	
	private void readIntoStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 512-byte chunks until read returns -1, writing only the bytes actually read.
		byte[] buffer = new byte[512];
		int bytesRead;
		
		while((bytesRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
	}
}
