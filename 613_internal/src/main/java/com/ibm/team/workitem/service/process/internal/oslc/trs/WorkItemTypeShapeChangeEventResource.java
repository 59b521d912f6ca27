/*
 * Exposes one stored work item type shape change event as an OSLC resource. getChildResource
 * answers three properties: the changed resource, built as a URI under the event's project area
 * context; the order, which is the event time in milliseconds; and the RDF type, chosen from the
 * event category. Events whose category is not one of the three shape categories are rejected with
 * BadRequestException before any property is read. Any other property, or a changed property with
 * no type id, gives null.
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
 * Change event for OSLC adapter
 */

public class WorkItemTypeShapeChangeEventResource extends AbstractTRSResource
		implements ICompositeResource, ILicenseProtectedResource {

	private final IChangeEvent fChangeEvent;

	/**
	 * Base URL passed to createServiceAliasReference when the changed resource URI is built.
	 */
	private String fRequestRepositoryURL;

	public WorkItemTypeShapeChangeEventResource(IChangeEvent changeEvent, String repositoryURL,
			IQueryService queryService, ILicenseService licenseService) {
		super(ChangeEventResourceHandler.createContext(changeEvent), "changeEvent", licenseService); //$NON-NLS-1$
		fChangeEvent = changeEvent;
		fRequestRepositoryURL = repositoryURL;
	}

	public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters)
			throws TeamRepositoryException, BadRequestException {
		if (!isValidChangeEvent(fChangeEvent)) {
			throw new BadRequestException(NLS.bind(Messages.getClientString("TRSChangeEventResource.INVALID_CHANGE_EVENT"), //$NON-NLS-1$
					fChangeEvent.getItemId()));
		}
		// The property is looked up for the OSLC version named in the request.
		Property property = attributeResource.getDescriptor().getProperty(parameters.getOSLCVersion());
		if (property != null) {
			if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_CHANGED.equals(property)) {
				String type = fChangeEvent.getStringExtension("workitem_type_id"); //$NON-NLS-1$
				if (type != null) {
					URI uri = null;
					try {
						// This constructor quotes characters not allowed in a path, so a type id
						// "my type" becomes "my%20type". If the id cannot form a URI this way,
						// ResourceUtils.createURI is tried, and if that returns null the raw id is
						// used.
						uri = new URI(null, null, type, null);
					} catch (URISyntaxException x) {
						uri = ResourceUtils.createURI(type);
					}
					if (uri != null) {
						type = uri.toString();
					}
					// The id is used as a relative reference, which createServiceAliasReference
					// combines with the repository URL and the path "oslc/context/<project area
					// UUID>/trs/shapes/workitems".
					URI uriRef = URI.create(type);
					URI toReturn = ResourceUtils.createServiceAliasReference(fRequestRepositoryURL, new StringBuilder(
							"oslc/context/") //$NON-NLS-1$
							.append(fChangeEvent.getContextId().getUuidValue()).append("/trs/shapes/workitems") //$NON-NLS-1$
							.toString(), uriRef);
					return new URIResource(toReturn);
				}
			} else if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_ORDER.equals(property)) {
				// The order is the event time in milliseconds, so events with a later time get
				// larger order values.
				return getResource(attributeResource, getOrder());
			} else if (RDFIdentifiers.TYPE.equals(property)) {
				// Each of the three categories maps to its own type URI; isValidChangeEvent has
				// already ruled out other categories at the top of the method.
				if ("com.ibm.team.feeds.workitem.type.shape.Change".equals(fChangeEvent.getCategory())) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Modification")); //$NON-NLS-1$
				} else if ("com.ibm.team.feeds.workitem.type.shape.Create".equals(fChangeEvent.getCategory())) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Creation")); //$NON-NLS-1$
				} else if ("com.ibm.team.feeds.workitem.type.shape.Delete".equals(fChangeEvent.getCategory())) { //$NON-NLS-1$
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Deletion")); //$NON-NLS-1$
				}
			}
		}
		// Reached for a null or unhandled property, or for a changed property whose event has no
		// type id.
		return null;
	}

	public String getTitle() throws TeamRepositoryException, BadRequestException {
		// The dct:title is not populated
		return null;
	}

	public Long getOrder() throws TeamRepositoryException, BadRequestException {
		// Milliseconds since the epoch of the event time, boxed to Long.
		return fChangeEvent.getTime().getTime();
	}

	public IChangeEvent getChangeEvent() {
		return fChangeEvent;
	}

	/**
	 * Accepts only the Create, Change and Delete shape categories, and rejects a null or empty
	 * category first. It is static, so it can be checked without building a resource.
	 */
	public static boolean isValidChangeEvent(IChangeEvent changeEvent) throws TeamRepositoryException {
		String category = changeEvent.getCategory();
		if (category == null || category.isEmpty()) {
			return false;
		}
		if (!"com.ibm.team.feeds.workitem.type.shape.Change".equals(category) //$NON-NLS-1$
				&& !"com.ibm.team.feeds.workitem.type.shape.Create".equals(category) //$NON-NLS-1$
				&& !"com.ibm.team.feeds.workitem.type.shape.Delete".equals(category)) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
