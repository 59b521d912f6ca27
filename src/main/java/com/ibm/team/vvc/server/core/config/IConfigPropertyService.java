/*
 * Member-less service type that ConfigPropertyService implements.
 */
package com.ibm.team.vvc.server.core.config;

public interface IConfigPropertyService {

}
