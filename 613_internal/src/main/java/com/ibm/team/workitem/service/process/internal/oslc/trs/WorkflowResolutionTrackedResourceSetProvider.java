/*
 * Plugs workflow resolutions into a tracked resource set. getBase lists them through a
 * WorkflowResolutionBaseCollection, getChangeCategories names the three resolution categories that
 * WorkflowResolutionChangeEventGenerator saves, and getChangeResource wraps each event as a
 * WorkflowResolutionChangeEventResource. Services are fetched through the inherited getService on
 * each call, and no state is kept between calls.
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

/**
 * Workflow Resolution Tracked Resource Set Provider implementation class
 */
public class WorkflowResolutionTrackedResourceSetProvider extends AbstractService implements ITrackedResourceSetProvider {
	
	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.workitem.service.internal.oslc.trs.resources.ITrackedResourceSetProvider#getBase(com.ibm.team.workitem
	 * .service.internal.oslc.ResourceContext, com.ibm.team.workitem.service.internal.oslc.RequestParameters)
	 */
	public IPagedResource getBase(ResourceContext baseContext, RequestParameters parameters) {
		// The four services are passed by position, in the order the base collection constructor
		// expects.
		return new WorkflowResolutionBaseCollection(baseContext, parameters, getAuditableServer(), getRepositoryItemService(),
				getProcessServerService(), getDistributedOperationService());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.workitem.service.internal.oslc.trs.resources.ITrackedResourceSetProvider#getChangeCategories()
	 */
	public Collection<String> getChangeCategories() {
		// These must equal the categories the generator writes and isValidChangeEvent accepts; the
		// resource rejects an event under any other category with BadRequestException.
		// Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
		return Arrays.asList(new String[] {
				"com.ibm.team.feeds.workflow.resolutionsChange", 
				"com.ibm.team.feeds.workflow.resolutionsCreate",
				"com.ibm.team.feeds.workflow.resolutionsDelete" });
	}


	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.team.workitem.service.internal.oslc.trs.resources.ITrackedResourceSetProvider#getChangeResource(com.ibm
	 * .team.repository.common.IChangeEvent)
	 */
	public IResource getChangeResource(IChangeEvent change) {
		// A fresh resource for each event, bound to the current request's repository URL, which
		// becomes the base of the resolutions link it builds.
		return new WorkflowResolutionChangeEventResource(change, getRequestRepositoryURL(), getQueryService(), getLicenseService());
	}
	
	
	private IAuditableServer getAuditableServer()
	{
		return (IAuditableServer) getService(IAuditableServer.class);
	}


	private IQueryService getQueryService() {
		return (IQueryService) getService(IQueryService.class);
	}


	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}


	private ILicenseService getLicenseService()
	{
		return (ILicenseService) getService(ILicenseService.class);
	}
	
	private IProcessServerService getProcessServerService()
	{
		return (IProcessServerService) getService(IProcessServerService.class);
	}
	
	private IDistributedOperationService getDistributedOperationService()
	{
		return (IDistributedOperationService) getService(IDistributedOperationService.class);
	}
}
