package com.ibm.es.nuvo.client.api;

/**
 * The Interface MonitorService.
 * 
 */
public interface MonitorService extends BaseService
{
	}
