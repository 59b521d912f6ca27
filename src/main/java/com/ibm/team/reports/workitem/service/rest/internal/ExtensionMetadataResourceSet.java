/*
 * Turns the custom attributes of the work item types in a project area into rows of a reporting
 * resource set, one row per attribute per type. The first next() call builds the full list by
 * asking the work item service for the project area's types and resolving each type's custom
 * attribute handles, then steps a shared cursor. getFieldValue and getNestedResources read the row
 * at that cursor, so each needs a prior next() that returned true. When the rows run out the
 * cursor is cleared, and a later next() fetches the list from the repository again.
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
import com.ibm.team.workitem.common.internal.model.Attribute;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ExtensionMetadataResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

	/**
	 * Pairs an attribute with the type it was read from, so an attribute shared by two types
	 * yields two rows.
	 */
	public static class WorkItemAttribute {
		public final IWorkItemType type;
		public final IAttribute attribute;
		public final boolean enumeration;
		
		public WorkItemAttribute(IWorkItemType type, IAttribute attribute, boolean enumeration) {
			this.type = type;
			this.attribute = attribute;
			this.enumeration = enumeration;
		}
	}
	
	/**
	 * A single monitor shared by every instance and passed to each repository call.
	 */
	private final static NullProgressMonitor MONITOR = new NullProgressMonitor();
	
    private final IProjectAreaHandle projectArea;
    /**
     * Null until the first next() call and again after the rows are used up, which is what makes
     * next() rebuild the list.
     */
    private Iterator<WorkItemAttribute> iterator = null;
    /**
     * The current row, set by next() and read by the field and nested-resource methods.
     */
    private WorkItemAttribute attribute = null;

    public ExtensionMetadataResourceSet(IWorkItemsResource resource, IProjectAreaHandle projectArea) {
        super(resource);
        this.projectArea = projectArea;
    }

    @Override
    public String getFieldValue(IFieldDefinition field) {
        // Field names are matched exactly, and any name not listed here returns null.
        if (field.getSimpleName().equals("key")) { //$NON-NLS-1$
            return attribute.attribute.getIdentifier();
        } else if (field.getSimpleName().equals("displayName")) { //$NON-NLS-1$
            return attribute.attribute.getDisplayName();
        } else if (field.getSimpleName().equals("type")) { //$NON-NLS-1$
            return attribute.attribute.getAttributeType();
        } else if (field.getSimpleName().equals("isEnumeration")) { //$NON-NLS-1$
            return Boolean.toString(attribute.enumeration);
        } else if (field.getSimpleName().equals("archived")) { //$NON-NLS-1$
            // Reads the archived flag through a cast to the internal Attribute model class.
            return Boolean.toString(((Attribute)attribute.attribute).isArchived());
        }
        return null;
    }

    public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields)
        throws ResourceErrorMessageException {
        if (field.getSimpleName().equals("workItemType")) { //$NON-NLS-1$
            // The nested set has one element, built from the identifier and display name of the
            // current row's type.
            return new WorkItemTypeResourceSet((IWorkItemsResource)getResource(), Collections.singletonList( new WorkItemTypeResourceSet.WorkItemType( attribute.type.getIdentifier(), attribute.type.getDisplayName() ) ), attribute.type.getIdentifier());
        }
        return null;
    }

    public boolean next() throws ResourceErrorMessageException {

        try {
        	
	        if( iterator == null ) {
	            final IWorkItemServer service = ((IWorkItemsResource) getResource()).getWorkItemService();			
				final List<IWorkItemType> workItemTypes = service.findWorkItemTypes(projectArea, MONITOR);
				final List<WorkItemAttribute> allAttributes = new LinkedList<WorkItemAttribute>();
				
				for( IWorkItemType t : workItemTypes ) {
					final List<IAttributeHandle> handles = t.getCustomAttributes();
					final List<IAttribute> attributes = service.getAuditableServer().resolveAuditables(handles,IAttribute.FULL_PROFILE, MONITOR);
					for( IAttribute a : attributes ) {
						// Null entries in the resolved list are skipped, so they produce no row.
						if( a != null ) {
							final String attributeType = a.getAttributeType();
							// A row counts as an enumeration if its attribute type is either a
							// single enumeration type or an enumeration list type.
							allAttributes.add( new WorkItemAttribute(t,a,AttributeTypes.isEnumerationAttributeType(attributeType) || AttributeTypes.isEnumerationListAttributeType(attributeType)) );
						}
					}
				}
				
				iterator = allAttributes.iterator();
			}
	
	        if (iterator.hasNext()) {
				attribute = iterator.next();
				return true;
			}
	
	        // After this, attribute still holds the last row, and the next call queries the types
	        // again.
	        iterator = null; // reset iterator
	        
        } catch( TeamRepositoryException ex ) {
            // Repository failures during the build are rethrown with the project area attached.
            throw new InternalRepositoryException( ex, projectArea );
        }
        
        return false;
    }
    
    /**
     * Returns the logger for the shared reports category.
     */
    public static Log getLog() {
        return LogFactory.getLog("com.ibm.team.reports"); //$NON-NLS-1$
    }

}
