/*
 * Clears the headers and entity of a proxied HTTP response after a servlet forward, then copies
 * the servlet response's status code onto it. A WebSphere response is first told, by reflection,
 * to ignore state errors.
 */
package com.ibm.team.integration.reporting.ui.utils;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class AppContainerServletUtil {

	private static final String SRTServletResponseClassName = "com.ibm.ws.webcontainer.srt.SRTServletResponse"; //$NON-NLS-1$
	private static final String SetIgnoreStateErrorsMethodName = "setIgnoreStateErrors"; //$NON-NLS-1$
	
	private AppContainerServletUtil(){}
	
	public static void updateResponseAfterForwarding( 
			HttpResponse httpResponse, HttpServletResponse servletResponse ){
		
		// Remove current headers
		for(Header header : httpResponse.getAllHeaders()){ 
			httpResponse.removeHeader(header);
		}
		
		httpResponse.setEntity(null);
		
		// Workaround for WebSphere: let SRTServletResponse ignore state
		// errors before its status is read.
		try {
			Class<?> responseClass = servletResponse.getClass();
			// The match is on the exact class name, so subclasses and other containers' responses
			// skip the reflective call.
			if (SRTServletResponseClassName.equals(responseClass.getName())) {
				Class<?>[] paramBoolean = new Class<?>[1];
				paramBoolean[0] = Boolean.TYPE;
				Method ignoreErrorsMethod = responseClass
						.getDeclaredMethod(SetIgnoreStateErrorsMethodName,
								paramBoolean);
				if (ignoreErrorsMethod != null) {
					ignoreErrorsMethod.invoke(servletResponse, true);
				}
			}
		} catch (Exception ex) {
		}
		
		// The status is read only after the ignore-state call, which is why that step comes first.
		int statusCode = servletResponse.getStatus();
		// Update proxy response with the status code
		httpResponse.setStatusCode(statusCode);
	
	}
}
