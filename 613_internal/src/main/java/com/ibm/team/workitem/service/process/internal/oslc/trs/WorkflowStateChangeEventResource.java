/*
 * Exposes one saved workflow state change event as a tracked resource set entry. getChildResource
 * answers three properties. The changed resource is a URL built from the event's project area uuid
 * and its workflow_id. The order is the event time in milliseconds, and the type is chosen from
 * the event category. Only events whose category is one of the three written by
 * WorkflowStateChangeEventGenerator are accepted; with any other category, every child lookup
 * fails.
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

public class WorkflowStateChangeEventResource extends AbstractTRSResource implements ICompositeResource, ILicenseProtectedResource {

	private String fRequestRepositoryURL;
	private final IChangeEvent fChangeEvent;

	public WorkflowStateChangeEventResource(IChangeEvent changeEvent, String requestRepositoryURL, IQueryService queryService, ILicenseService licenseService) {
		super(ChangeEventResourceHandler.createContext(changeEvent), "changeEvent", licenseService); //$NON-NLS-1$
		fChangeEvent = changeEvent;
		fRequestRepositoryURL = requestRepositoryURL;
	}

	public IResource getChildResource(IAttributeResource attribute, RequestParameters parms) throws TeamRepositoryException, BadRequestException {
		
		// Validation runs before the property is read, so an event of a foreign category fails
		// with BadRequestException for every attribute, not just the type.
		if (!isValidChangeEvent(fChangeEvent)) {
			throw new BadRequestException(NLS.bind(Messages.getClientString("TRSChangeEventResource.INVALID_CHANGE_EVENT"), fChangeEvent.getItemId())); //$NON-NLS-1$
		}

		// The property descriptor depends on the request's OSLC version; a null property, or one
		// not handled below, yields null.
		Property property = attribute.getDescriptor().getProperty(parms.getOSLCVersion());
		if (property != null) {
			if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_CHANGED.equals(property)) {
				String workflowId = fChangeEvent.getStringExtension("workflow_id"); //$NON-NLS-1$
				// An event without workflow_id has no changed resource and falls through to the
				// null result.
				if (workflowId != null){
					URI workflowIdURI = null;
					try {
						// The multi-argument URI constructor quotes illegal characters, so an id
						// such as my flow becomes the path my%20flow; if it still cannot be
						// parsed, ResourceUtils.createURI is tried instead.
						workflowIdURI = new URI(null, null, workflowId, null);
					} catch (URISyntaxException e) {
						workflowIdURI = ResourceUtils.createURI(workflowId);
					}
					
					//Create a URI location for the changed Attribute 
					if (workflowIdURI != null) {
						// When neither attempt yields a URI, the raw id string is used as it
						// stands.
						workflowId = workflowIdURI.toString();
					}
					URI relativeLoc = URI.create(workflowId); 
					// The reference is resolved against the request repository URL under
					// oslc/workflows/<project area uuid>/states, the uuid coming from the context
					// id the generator set.
					URI absoluteLoc = ResourceUtils.createServiceAliasReference(fRequestRepositoryURL, "oslc/workflows/"+ fChangeEvent.getContextId().getUuidValue() + "/states", relativeLoc); //$NON-NLS-1$ //$NON-NLS-2$
					return new URIResource(absoluteLoc);
				}
			} else if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_ORDER.equals(property)) {
				return getResource(attribute, getOrder());
			} else if (RDFIdentifiers.TYPE.equals(property)) {
				// Categories map one to one onto the Modification, Creation and Deletion types;
				// because validation has already passed, one of these branches matches.
				if("com.ibm.team.feeds.workflow.statesChange".equals(fChangeEvent.getCategory())) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Modification")); //$NON-NLS-1$
				} else if ("com.ibm.team.feeds.workflow.statesCreate".equals(fChangeEvent.getCategory())) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Creation")); //$NON-NLS-1$
				} else if ("com.ibm.team.feeds.workflow.statesDelete".equals(fChangeEvent.getCategory())) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Deletion")); //$NON-NLS-1$
				}
			}
		}
		return null;
	}

	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return null;
	}
	
	public Long getOrder() throws TeamRepositoryException, BadRequestException {
		// Event time as milliseconds since the epoch, so an event stamped one second after the
		// epoch has order 1000.
		return fChangeEvent.getTime().getTime();
	}
	
	public IChangeEvent getChangeEvent() {
		return fChangeEvent;
	}

	/**
	 * Accepts exactly the three workflow state categories; a null or empty category returns false
	 * before any comparison.
	 */
	public static boolean isValidChangeEvent(IChangeEvent changeEvent) throws TeamRepositoryException {
		final String category = changeEvent.getCategory();
		if (category == null || category.isEmpty()) {
			return false;
		} else if (category.equals("com.ibm.team.feeds.workflow.statesChange") || //$NON-NLS-1$
				category.equals("com.ibm.team.feeds.workflow.statesCreate") || //$NON-NLS-1$
				category.equals("com.ibm.team.feeds.workflow.statesDelete")) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
}
