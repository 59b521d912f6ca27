/*
 * Presents one saved workflow-resolution change event as a TRS change-log entry. getChildResource
 * answers per property: the changed resource as an absolute link to the workflow's resolutions
 * under the project area, the order as the event time in milliseconds, and the RDF type as
 * Modification, Creation or Deletion, chosen by category. Every call first checks the category
 * with isValidChangeEvent, so only the three resolution categories that
 * WorkflowResolutionChangeEventGenerator writes get past it. The event and repository URL are
 * fixed at construction.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.JazzIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.ICompositeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.resources.AbstractTRSResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ILicenseProtectedResource;
import com.ibm.team.workitem.service.internal.oslc.resources.Messages;
import com.ibm.team.workitem.service.internal.oslc.resources.URIResource;
import com.ibm.team.workitem.service.internal.oslc.trs.resources.ChangeEventResourceHandler;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Workflow resolution change event resource.
 */
public class WorkflowResolutionChangeEventResource extends AbstractTRSResource implements ICompositeResource, ILicenseProtectedResource {

	/**
	 * Base URL of the repository for the request that created this resource; the resolutions link
	 * is built against it.
	 */
	private String fRequestRepositoryURL;

	private final IChangeEvent fChangeEvent;

	/**
	 * Create a resource for the change event.
	 * 
	 * @param changeEvent - change event
	 * @param requestRepositoryURL - repository url
	 * @param queryService - query service
	 * @param licenseService - license service
	 */
	public WorkflowResolutionChangeEventResource(IChangeEvent changeEvent, String requestRepositoryURL, IQueryService queryService, ILicenseService licenseService) 
	{
		super(ChangeEventResourceHandler.createContext(changeEvent), "changeEvent", licenseService); //$NON-NLS-1$
		fChangeEvent = changeEvent;
		fRequestRepositoryURL = requestRepositoryURL;
	}


	public IResource getChildResource(IAttributeResource attribute, RequestParameters parameters) throws TeamRepositoryException,
			BadRequestException {
		// Validation runs before any property lookup, so an event with a foreign or empty category
		// fails with BadRequestException carrying its item id, even for properties that would
		// otherwise give null.
		if (!isValidChangeEvent(fChangeEvent))
			throw new BadRequestException(
					NLS.bind(Messages.getClientString("TRSChangeEventResource.INVALID_CHANGE_EVENT"), fChangeEvent.getItemId(), new Object[0])); //$NON-NLS-1$
		
		// get propertyId context
		Property property = attribute.getDescriptor().getProperty(parameters.getOSLCVersion());
		// A property with no mapping for the request's OSLC version comes back null and yields no
		// child.
		if (property != null) {
			// tracked resource - return workflow resolutions resource as resource reference
			if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_CHANGED.equals(property)) 
			{
				String workflowId = (String)fChangeEvent.getStringExtension("workflow_id");
				// Without a workflow id the branch is skipped and the method falls through to
				// return null.
				if (null != workflowId)
				{
					URI workflowIdURI = null;
					try 
					{
						// This constructor percent-encodes characters that are not legal in a
						// path, so a workflow id "my flow" becomes "my%20flow", which URI.create
						// below can parse; if it throws, ResourceUtils.createURI is tried, and if
						// that gives null the raw id is used unchanged.
						workflowIdURI = new URI(null, null, workflowId, null);
					}
					catch (URISyntaxException e)
					{
						workflowIdURI = ResourceUtils.createURI(workflowId);
					}
					
					if (workflowIdURI != null)
					{
						workflowId = workflowIdURI.toString();
					}
					 
					URI relativeLoc = URI.create(workflowId);
					// The context id is the project area UUID the generator set, so the relative
					// workflow id is resolved under oslc/workflows/<project UUID>/resolutions
					// against the request's repository URL.
					URI absoluteLoc = ResourceUtils.createServiceAliasReference(fRequestRepositoryURL, "oslc/workflows/" + fChangeEvent.getContextId().getUuidValue() + "/resolutions", relativeLoc);
					return new URIResource(absoluteLoc);
				}
			}
			
			// tracked resource - return order of change as long
			else if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_ORDER.equals(property)) {
				// Order is the event time in epoch milliseconds, as returned by getOrder.
				return getResource(attribute, getOrder());
			}
			
			// else if HTTP_OSLC_ORG_RDF_TYPE equals property, return Modification, Creation, or Deletion
			// Modification - the workflow resolutions have changed
			// Creation - the workflow resolutions were created
			// Deletion - the workflow resolutions were deleted
			else if (RDFIdentifiers.TYPE.equals(property)) {
				// Validation has already passed, so one of these three categories always matches
				// and this branch never reaches the final null.
				if ("com.ibm.team.feeds.workflow.resolutionsChange".equals(fChangeEvent.getCategory())) {
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Modification"));
				}
				
				if ("com.ibm.team.feeds.workflow.resolutionsCreate".equals(fChangeEvent.getCategory())) {
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Creation"));
				}
				
				if ("com.ibm.team.feeds.workflow.resolutionsDelete".equals(fChangeEvent.getCategory())) {
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Deletion"));
				}
			}
			// not supported
		}
		return null;
	}

	/**
	 * Always null, since the event has no title attribute.
	 */
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		// no attribute for title
		return null;
	}

	/**
	 * Return the order based on the order of change event.
	 */
	public Long getOrder() throws TeamRepositoryException, BadRequestException {
		// Epoch milliseconds of the event's time, boxed as Long; a later event gives a larger
		// value.
		return fChangeEvent.getTime().getTime();
	}

	/**
	 * Returns the underlying change event.
	 *
	 * @return the change event
	 */
	public IChangeEvent getChangeEvent() {
		return fChangeEvent;
	}

	/**
	 * Static, so it can be called without a resource; it accepts exactly the three resolution
	 * categories, compared case-sensitively, and rejects a null or empty category.
	 */
	public static boolean isValidChangeEvent(IChangeEvent changeEvent) throws TeamRepositoryException {
		String category = changeEvent.getCategory();
		if (category == null || category.isEmpty())
			return false;
			
		if ("com.ibm.team.feeds.workflow.resolutionsChange".equals(category) ||
			"com.ibm.team.feeds.workflow.resolutionsCreate".equals(category) ||
			"com.ibm.team.feeds.workflow.resolutionsDelete".equals(category))
		{
			return true;
		}
		
		return false;
	}
}
