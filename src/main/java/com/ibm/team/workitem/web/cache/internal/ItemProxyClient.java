package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Mixin;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;

/**
 * Interface to be implemented by Proxies that expose asynchronous initialization.
 */
@Mixin
@Stub
public interface ItemProxyClient {
	
	/**
	 * Function to initialize an item that was delivered to the web client from local storage or from the server
	 */
	public static interface IInitializeCallback extends IJSFunction
	{
		/**
		 * Function to initialize an item that was delivered to the web client from local storage or from the server
		 */
		void invoke();
	}
	
	/**
	 * Error counterpart of IInitializeCallback; receives the repository error data when
	 * initialization fails.
	 */
	public static interface IInitializeErrorCallback extends IJSFunction
	{
		void invoke(TeamRepositoryExceptionData error);
	}
}
