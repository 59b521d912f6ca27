/*
 * Presents one workflow resolution change event as a composite resource, producing each child
 * attribute when asked. getChildResource validates the event category first, then maps the
 * attribute's property for the request's OSLC version to a value. That value is a location for the
 * changed resolutions built from the workflow_id extension and context UUID, the event time as
 * order, or a TRS change type from the category. The constructor sets the event and the request
 * repository URL once, and every lookup reads them.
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
 * Workflow resolution change event resource
 */
public class WorkflowResolutionChangeEventResource extends AbstractTRSResource implements ICompositeResource,
ILicenseProtectedResource {

	/**
	 * Base URL of the incoming request, combined with the resolutions service path.
	 */
	private String fRequestRepositoryURL;
	/**
	 * Source of the category, the workflow_id extension, the context UUID, the item ID and the
	 * time.
	 */
	private final IChangeEvent fChangeEvent;
	
	/**
	 * Every child lookup reads eventData, so it must not be null.
	 */
	public WorkflowResolutionChangeEventResource(IChangeEvent eventData,
			String requestRepositoryURL,
			IQueryService queryService, ILicenseService licenseService)
	{
		// The resource is named "changeEvent", with a context created from the event itself.
		super(ChangeEventResourceHandler.createContext(eventData), "changeEvent", //$NON-NLS-1$
				licenseService);
		this.fChangeEvent = eventData;
		this.fRequestRepositoryURL = requestRepositoryURL;
	}

	/**
	 * Returns null for a null or unhandled property, a missing workflow_id, or a category outside
	 * the three resolution categories.
	 */
	public IResource getChildResource(IAttributeResource attribute,
			RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
		// Fails with BadRequestException, its message bound to the item ID, for any category
		// isValidChangeEvent rejects; nothing else is computed first.
		if (!WorkflowResolutionChangeEventResource.isValidChangeEvent(fChangeEvent)) {
			throw new BadRequestException(
					NLS.bind(Messages.getClientString("TRSChangeEventResource.INVALID_CHANGE_EVENT"), //$NON-NLS-1$
							fChangeEvent.getItemId(), new Object[] {}));
		}
		// The property depends on the request's OSLC version and may be null for it.
		Property property = attribute.getDescriptor().getProperty(parameters.getOSLCVersion());
		if (property != null) {
			if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_CHANGED.equals(property)) {
				// get workflow ID from the change event
				String workflowId = fChangeEvent.getStringExtension("workflow_id"); //$NON-NLS-1$
				if (workflowId != null) {
					URI workflowIdURI = null;
					// only requires encoding if not already URI
					try {
						// Percent-encodes the ID as a path, e.g. "flow 1" becomes "flow%201";
						// characters already legal and existing escapes stay.
						workflowIdURI = new URI(null, null, workflowId, null);
					}
					catch (URISyntaxException e) {
						// it's just not a URI then
						workflowIdURI = ResourceUtils.createURI(workflowId);
					}
					// When the constructor threw, createURI produced this value; if it returned
					// null, the ID passes through raw.
					if (workflowIdURI != null) {
						workflowId = workflowIdURI.toString();
					}
					// A string that is still not valid URI syntax makes URI.create throw
					// IllegalArgumentException.
					URI relativeLoc = URI.create(workflowId);
					// The resolutions of the workflow under the event's context UUID form the
					// service path, with the ID as the relative reference.
					URI absoluteLoc = ResourceUtils.createServiceAliasReference(
							fRequestRepositoryURL, "oslc/workflows/"+fChangeEvent.getContextId().getUuidValue()+"/resolutions", //$NON-NLS-1$ //$NON-NLS-2$
							relativeLoc);
					return new URIResource(absoluteLoc);
				}
			} else if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_ORDER.equals(property)) {
				// The order is the event's time in milliseconds, wrapped by the inherited
				// getResource.
				return getResource(attribute, getOrder());
			} else if (RDFIdentifiers.TYPE.equals(property)) {
				String category = fChangeEvent.getCategory();
				// A last-read sentinel keeps its original category in LAST_READ_CHANGE_CATEGORY;
				// the type is chosen from that, and a null or unknown value gives no type.
				if ("com.ibm.team.workitem.trs.changes.lastRead.sentinel".equals(category)) { //$NON-NLS-1$
					category = fChangeEvent.getStringExtension("LAST_READ_CHANGE_CATEGORY"); //$NON-NLS-1$
				}
				// resolutionsChange, resolutionsCreate and resolutionsDelete map to Modification,
				// Creation and Deletion.
				if ("com.ibm.team.feeds.workflow.resolutionsChange".equals(category)) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Modification")); //$NON-NLS-1$
				} else if ("com.ibm.team.feeds.workflow.resolutionsCreate".equals(category)) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Creation")); //$NON-NLS-1$
				} else if ("com.ibm.team.feeds.workflow.resolutionsDelete".equals(category)) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Deletion")); //$NON-NLS-1$
				}
			}
		}
		return null;
	}

	/**
	 * This event resource has no title, so this is always null.
	 */
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return null;
	}

	/**
	 * Milliseconds since the epoch; an event 60 seconds after the epoch orders as 60000.
	 */
	public Long getOrder() throws TeamRepositoryException, BadRequestException {
		// change event time uses java.util.Date, return the long value
		return fChangeEvent.getTime().getTime();
	}

	/**
	 * Returns the constructor's event instance.
	 */
	public IChangeEvent getChangeEvent() {
		return fChangeEvent;
	}


	/**
	 * Valid only for the three resolution categories or the last-read sentinel; null, empty and
	 * all other categories fail. The sentinel's stored category is not checked here.
	 */
	public static boolean isValidChangeEvent(IChangeEvent event) 
			throws TeamRepositoryException {
		String category = event.getCategory();
		if (category != null && !category.isEmpty()) {
			if ("com.ibm.team.feeds.workflow.resolutionsChange".equals(category) || //$NON-NLS-1$
			  "com.ibm.team.feeds.workflow.resolutionsCreate".equals(category) || //$NON-NLS-1$
			  "com.ibm.team.feeds.workflow.resolutionsDelete".equals(category)) { //$NON-NLS-1$
				
				return true;
			}
			else if ("com.ibm.team.workitem.trs.changes.lastRead.sentinel".equals(category)) { //$NON-NLS-1$
				// this constant is a serialization constant stating the last change event read,
				// it is independent from the underlying IChangeEvent data;
				return true;
			}
		}
		return false;
	}


}
