/*
 * Service accessors that request handlers receive as their context, giving them the auditable,
 * work item and contributor services and a query result converter.
 */
package com.ibm.team.qp.transport;

import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.rest.QueryResultConverter;

public interface IQPContext {
	IAuditableServer getAuditableServer();
	IWorkItemServer getWorkItemServer();
	IContributorService getContributorService();
	QueryResultConverter getQueryResultConverter();
}
