/*
 * Repository resource that also supplies the work item service used by these resource sets.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.team.reports.service.rest.IRepositoryResource;
import com.ibm.team.workitem.service.IWorkItemServer;

public interface IWorkItemsResource extends IRepositoryResource {

   IWorkItemServer getWorkItemService();
}
