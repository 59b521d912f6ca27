/*
 * Groups static native hooks with no Java bodies: a resource fetch that reports through a handler,
 * helpers returning bind arguments or an assembled URL, and invoke methods sharing one (service,
 * method, params) signature. Only _getResource and the two _invokeScmService variants are public;
 * the rest are protected.
 */
package com.ibm.team.scm.web.client.internal;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;

@Stub
public class ScmClientNative {

	/**
	 * Unlike the other methods, it takes a handler, and that handler comes first in the argument
	 * list.
	 */
	public static native void _getResource(ServiceResponseHandler responseHandler, String url, Object submitArgs);
	protected static native Object _getBindArgs(Object service, Object method, Object params);
	protected static native Object _assembleURL(Object service, Object params);

	protected static native void _invokeRepositoryService(Object service, Object method, Object params);
	protected static native void _invokeFilesystemService(Object service, Object method, Object params);
	protected static native void _invokeFilesystemService2(Object service, Object method, Object params);	
	protected static native void _invokeFilesystemWorkItemService(Object service, Object method, Object params);
	protected static native void _invokeRichClientService(Object service, Object method, Object params);
	protected static native void _invokeCALMFoundationRestService(Object service, Object method, Object params);

	public static native void _invokeScmService(Object service, Object method, Object params);
	public static native void _invokeScmService2(Object service, Object method, Object params);

}
