package com.ibm.team.vvc.server.common.services;

/**
 * Marker interface (no methods implemented).
 * <br><br>
 * Make your service Implement this interface 
 * if the same instance of your service shall be used 
 * for all requests. 
 * Requests are passed to your service via simple
 * parameter passing. No request context will be provided.
 */
public interface SingletonService extends Service {
}
