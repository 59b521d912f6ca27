/*
 * Sends planning service calls through a web service guard, optionally with server tracing. When
 * flag 4 or trace mode is on, invokeService sets bit 4 in the request's flags argument. It also
 * wraps the caller's handler so that any _trace string in a result is logged before the original
 * callback runs. The guard then performs the call through the planning client with the shared item
 * store.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.apt.web.client.internal.PlanningClient;
import com.ibm.team.apt.web.client.internal.items.UIItemStore;
import com.ibm.team.rtc.foundation.web.ui.util.WebServiceGuard;

public class ServiceClient extends DojoObject {

	/**
	 * Each ServiceClient owns one store, created with this client passed in.
	 */
	private final PlanningItemStore fItemStore = new PlanningItemStore(this);

	private final WebServiceGuard fWebServiceGuard = new WebServiceGuard("_t"); //$NON-NLS-1$

	public PlanningItemStore getItemStore_2() {
		return fItemStore;
	}

	public WebServiceGuard getWebServiceGuard() {
		return fWebServiceGuard;
	}

	public <T> void invokeService(ServiceResponseHandler<T> callback, final String serviceIfcName, final String operationId, Object args) {
		// args must be an object whose properties can be read and written. An existing flags value
		// keeps its bits with 4 OR-ed in, so 3 becomes 7; absent flags become 4.
		if (PlanningUtil.hasFlag(4) || PlanningUtil.isTraceMode()) {
			// add flag 4 to the request flags
			Integer flags = (Integer) Properties.getProperty(args, "flags"); //$NON-NLS-1$
			flags = (flags == Undefined.VALUE()) ? 4 : (flags.intValue() | 4);
			Properties.setProperty(args, "flags", flags); //$NON-NLS-1$

			// setup tracing
			final ServiceResponseHandler<T> delegate = callback;

			ServiceResponseHandler.IServiceResponseCallback<T> success = new ServiceResponseHandler.IServiceResponseCallback<T>() {
				@Override
				public void invoke(T result) {
					// display the trace
					String trace = (String) Properties.getProperty(result, "_trace"); //$NON-NLS-1$
					// Logs only when a trace is present and non-null; the result reaches the
					// original handler unchanged either way.
					if ((trace != Undefined.VALUE()) && (trace != null)) {
						Console.info("TRACE FOR *" + operationId + "* - " + trace); //$NON-NLS-1$ //$NON-NLS-2$
					}

					delegate.doCallback(result);
				}
			};

			// Failures are forwarded unchanged, so the wrapping alters only the success path.
			ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> failure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				@Override
				public void invoke(TeamRepositoryExceptionData result) {
					delegate.doErrorCallback(result);
				}
			};

			callback = new ServiceResponseHandler<T>(success, failure);
		}

		// The guard receives the call as an object plus its arguments and passes those arguments
		// back into doInvoke when it runs the call.
		WebServiceGuard.IServiceCall<T> serviceCall = new WebServiceGuard.IServiceCall<T>() {
			@Override
			public void doInvoke(String serviceIfcName, String operationId, ServiceResponseHandler<T> callback, Object args) {
				PlanningClient.doInvokeService(callback, serviceIfcName, operationId, args, UIItemStore.INSTANCE);
			}
		};

		fWebServiceGuard.invokeServiceCall(serviceCall, callback, serviceIfcName, operationId, args);
	}

}
