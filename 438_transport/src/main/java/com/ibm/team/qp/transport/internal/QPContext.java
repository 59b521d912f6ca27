/*
 * Supplies handlers with server services by looking each one up through the service framework on
 * every call, and asks the conversion service for a query result converter each time one is
 * requested.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.rest.IDTOConversionService;
import com.ibm.team.workitem.service.internal.rest.QueryResultConverter;

public class QPContext extends AbstractService implements IQPContext {

	@Override
	public IAuditableServer getAuditableServer() {
		return getService(IAuditableServer.class);
	}

	@Override
	public IWorkItemServer getWorkItemServer() {
		return getService(IWorkItemServer.class);
	}

	@Override
	public IContributorService getContributorService() {
		return getService(IContributorService.class);
	}

	@Override
	public QueryResultConverter getQueryResultConverter() {
		IDTOConversionService dtoService = getService(IDTOConversionService.class);
		// This class caches no converter; every call goes back to the conversion service.
		return dtoService.createQueryResultConverter(false);
	}
}
