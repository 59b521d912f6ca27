/*
 * Declares a stub whose native static method posts a string of configuration updates, wrapped in a
 * parameter object, and reports the outcome to a response handler.
 */
package com.ibm.team.workitem.web.internal.setup.builders.util;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;

@Stub("com.ibm.team.repository.web.client.internal.ServerStatusClient")
public class ServerStatusClient {

	public static final class ParamsConfigurationUpdates {
		public String updates;
	}
	
	public static native void postConfigurationUpdates(
			ServiceResponseHandler<Void> handler, ParamsConfigurationUpdates p);
	
}
