/*
 * Attaches per-service tokens to web service call arguments and retries a call once when the
 * server reports a usage error carrying a new token. Tokens live in a global object looked up
 * under NAME and keyed by service name. Each invocation copies the arguments and adds the current
 * token under the property name given to the constructor. It then invokes the call with a wrapping
 * handler that forwards successes and inspects errors.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;

@ImplementationRequires("com.ibm.team.rtc.foundation.web.ui.guard")
public class WebServiceGuard extends DojoObject {

	private static final String NAME = "com.ibm.team.rtc.foundation.web.ui.guard";

	private Object fSubject;
	private String fPropertyName;
	
	public WebServiceGuard(String propertyName) {
		// The token store is a global object registered under NAME, and it must already exist.
		fSubject = dojo.getObject(NAME);
		assert fSubject != null;
		assert propertyName != null;

		fPropertyName = propertyName;
	}
	public String getToken(String serviceName) {
		assert serviceName != null;

		// Converts whatever is stored under the service name to a string.
		String token = String.valueOf((Object) Properties.getProperty(fSubject, serviceName));
		return token;
	}
	private Object wrappedParams(String serviceName, Object args) {
		// The arguments are cloned so that the token property is never written into the caller's
		// object.
		args = dojo.clone(args);
		
		String token = getToken(serviceName);
		
		if (token != Undefined.VALUE()) {
			Properties.setProperty(args, fPropertyName, token);
		}
		return args;
	}
	private static final String EXEC_NAME = "com.ibm.team.rtc.common.internal.service.web.guard.WebServiceUsageException";

	private static class ErrorData {
		public String serviceName;
		public String token;
	}
	public static interface IServiceCall<T> extends IJSFunction {
		void doInvoke(String serviceName, String path, ServiceResponseHandler<T> cb, Object args);
	}
	/**
	 * fn performs the request; handler receives the final success or error.
	 */
	public <T>void invokeServiceCall(final IServiceCall<T> fn, final ServiceResponseHandler<T> handler, final String serviceName, final String path, final Object args) {
			
		IServiceResponseCallback<T> cb0 = new IServiceResponseCallback<T>() {
			public void invoke(T resp) {
				handler.doCallback(resp);
			}
		};
		IServiceResponseCallback<TeamRepositoryExceptionData> cb1 = new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData errData) {
				// Only this server error class can trigger a retry; every other error goes
				// straight to the caller.
				if (errData.errorClass == EXEC_NAME) {
					ErrorData errorInfo = (ErrorData)errData.errorData;
					// store the new token for a known service and retry the call with it
					if (Properties.getProperty(fSubject, errorInfo.serviceName) != Undefined.VALUE() && errorInfo.token != null) {
						Properties.setProperty(fSubject, errorInfo.serviceName, errorInfo.token);
						// The retry is given the caller's handler directly, so a failure of the
						// retry is not retried again. wrappedParams re-reads the token that was
						// just stored.
						fn.doInvoke(serviceName, path, handler, wrappedParams(serviceName, args));
					} else {
						handler.doErrorCallback(errData);
					}
				} else {
					handler.doErrorCallback(errData);
				}
			}
		};
		ServiceResponseHandler<T> nhandler = new ServiceResponseHandler<T>(cb0, cb1);
		fn.doInvoke(serviceName, path, nhandler, wrappedParams(serviceName, args));
	}
}
