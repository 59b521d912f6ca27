package com.ibm.team.vvc.server.common.services;

/**
 * A service interface.<br>
 * There are three types of services to be provided to the front-end. 
 * <ul>
 * 	<li>Services implementing {@link SingletonService} are instantiated only once and the same instance
 * is shared among all clients. Request specific inputs are passed to these services as plain parameters.</li>
 *  <li>Services implementing {@link UsesRequestContext} are given a RequestContext via
 * 		setRequestContext(RequestContext).</li>
 * 	<li>Services implementing neither of the above interfaces are instantiated per request.
 * 		Request specific data has to be passed to these services as plain parameters.</li>
 * </ul>
 */
public interface Service {

}
