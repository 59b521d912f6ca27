package com.ibm.rqm.execution.common;

/**
 * The response that a test adapter gave to a request, as the server logged it.
 */
public interface IAdapterResponse {
}
