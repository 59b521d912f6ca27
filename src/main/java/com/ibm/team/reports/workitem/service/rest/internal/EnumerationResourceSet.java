/*
 * Lists the enumerations behind a project area's work item attributes as a cursor-style resource
 * set. The first next() fetches every attribute, resolves one enumeration per distinct enumeration
 * or enumeration-list attribute type, and caches an iterator over them. Each later next() moves to
 * the next entry and sets the id and enumeration that getFieldValue and getNestedResources read.
 * Once the entries run out, the iterator is cleared, so a further next() loads the list again.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;

public class EnumerationResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

	private final static NullProgressMonitor MONITOR = new NullProgressMonitor();
	
	private final IProjectAreaHandle projectArea;

	/**
	 * Null before the first next() and after the entries run out, which makes next() load again.
	 */
	private Iterator<Map.Entry<String, IEnumeration>> iterator = null;

	private String enumerationId = null;

	private IEnumeration enumeration = null;

	public EnumerationResourceSet(IWorkItemsResource resource, IProjectAreaHandle projectArea) {
		super(resource);
		this.projectArea = projectArea;
	}

	@Override
	public String getFieldValue(IFieldDefinition field) {
		// Only the "id" field has a value: the attribute type string that keys the enumeration.
		if (field.getSimpleName().equals("id")) {
			return this.enumerationId;
		}
		return null;
	}

	@Override
	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter,
			List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
		if (field.getSimpleName().equals("literals")) {
			// Meant for use after next() has returned true, since enumeration stays null until
			// then.
			return new LiteralResourceSet<ILiteral>(getResource(), this.enumeration.getEnumerationLiterals());
		}
		return null;
	}

	@Override
	public boolean next() throws ResourceErrorMessageException {
		try {
			if (this.iterator == null) {
				IWorkItemServer service = getResource().getWorkItemService();
				List<IAttribute> attributes = service.findAttributes(projectArea, MONITOR);
				// one enumeration per distinct enumeration attribute type
				Map<String, IEnumeration> enumerations = new HashMap<String, IEnumeration>();
				for (IAttribute attribute : attributes) {
					String attributeType = attribute.getAttributeType();
					// A type whose lookup failed is not in the map, so a later attribute of the
					// same type retries it.
					if (enumerations.containsKey(attributeType)) {
						continue;
					}
					if (AttributeTypes.isEnumerationAttributeType(attributeType)
							|| AttributeTypes.isEnumerationListAttributeType(attributeType)) {
						try {
							IEnumeration enumeration = service.resolveEnumeration(attribute, MONITOR);
							enumerations.put(attributeType, enumeration);
						} catch (TeamRepositoryException e) {
							// A failed lookup drops only that type from the results and does not
							// end the listing.
							getLog().error(e);
						}
					}

				}
				// HashMap order is unspecified, so rows may come out in any order.
				this.iterator = enumerations.entrySet().iterator();
			}
			if (this.iterator.hasNext()) {
				Map.Entry<String, IEnumeration> entry = this.iterator.next();
				this.enumerationId = entry.getKey();
				this.enumeration = entry.getValue();
				return true;
			} else {
				this.iterator = null;
				return false;
			}
		} catch (TeamRepositoryException e) {
			// Errors from findAttributes are wrapped together with the project area.
			throw new InternalRepositoryException(e, projectArea);
		}
	}

	public static Log getLog() {
		return LogFactory.getLog("com.ibm.team.reports");
	}
}
