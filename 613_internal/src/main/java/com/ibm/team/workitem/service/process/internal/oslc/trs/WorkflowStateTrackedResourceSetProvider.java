/*
 * Plugs workflow states into the tracked resource set. getBase returns the current collection of
 * states resources, getChangeCategories names the event categories to read, and getChangeResource
 * wraps each such event as a resource. Services are looked up through AbstractService on each call
 * and handed to the objects built.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.internal.oslc.IPagedResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.trs.resources.ITrackedResourceSetProvider;

import java.util.Arrays;
import java.util.Collection;

public class WorkflowStateTrackedResourceSetProvider extends AbstractService implements ITrackedResourceSetProvider {

	public IPagedResource getBase(ResourceContext context, RequestParameters parms) {
		// A new collection is built on each call, bound to the given context and request
		// parameters.
		return new WorkflowStateBaseCollection(context, parms, getAuditableServer(), getRepositoryItemService(),getProcessServerService(), getDistributedOperationService());
	}

	public Collection<String> getChangeCategories() {
		// These three categories match those WorkflowStateChangeEventGenerator saves and
		// WorkflowStateChangeEventResource.isValidChangeEvent accepts; an event of any other
		// category would be rejected by that resource.
		return Arrays.asList("com.ibm.team.feeds.workflow.statesChange", "com.ibm.team.feeds.workflow.statesCreate", "com.ibm.team.feeds.workflow.statesDelete"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public IResource getChangeResource(IChangeEvent change) {
		// The request repository URL becomes the base of the changed-resource URL that the event
		// resource builds.
		return new WorkflowStateChangeEventResource(change, getRequestRepositoryURL(), getQueryService(), getLicenseService());
	}

	/**
	 * Each of these getters casts the service registered for its interface, and a new lookup is
	 * made on every call.
	 */
	private IAuditableServer getAuditableServer() {
		return (IAuditableServer) getService(IAuditableServer.class);
	}

	private IQueryService getQueryService() {
		return (IQueryService) getService(IQueryService.class);
	}
	
	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	private ILicenseService getLicenseService() {
		return (ILicenseService) getService(ILicenseService.class);
	}
	
	private IProcessServerService getProcessServerService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}
	
	private IDistributedOperationService getDistributedOperationService() {
		return  (IDistributedOperationService) getService(IDistributedOperationService.class);
	}
}
