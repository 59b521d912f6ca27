package com.ibm.team.repository.service.internal.monitoring;

import java.lang.reflect.Method;

/**
 * Tells the registered service execution monitors of each call of a service method, before and
 * after it runs.
 *
 * @param <S> the type of the state that the call before hands to the call after
 */
public interface IServiceExecutionMonitorRegistry<S> {

	/**
	 * Called before the method of the service runs.
	 *
	 * @return the state to hand to {@link #sendPostInvoke}
	 */
	S sendPreInvoke(Object service, Method method, Object[] arguments);

	/**
	 * Called after the method of the service ran.
	 *
	 * @param state what {@link #sendPreInvoke} returned for this call
	 * @param error what the method threw, or null
	 */
	void sendPostInvoke(S state, Object service, Method method, Object[] arguments, Throwable error);
}
