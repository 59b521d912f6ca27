package com.ibm.es.nuvo.client.api;

/**
 * BaseService is the common super-interface of the service interfaces.
 * See subinterfaces SearchService, IndexService, AdminService, and MonitorService
 */
public interface BaseService
{

}
