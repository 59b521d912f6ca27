package com.ibm.team.reports.service.rest.internal.generic;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.IResourceRegistrar;
import com.ibm.rational.dataservices.interfaces.IResourceType;
import com.ibm.team.reports.service.rest.AbstractRepositoryResource;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.repository.common.IItemType;

/**
 * REST resource to access all resources
 */
public class GenericResource extends AbstractRepositoryResource {

	/**
	 * Adds one relationship under the root for each item type in the global registry, named by
	 * getRootTypeName. The set therefore follows whatever item types are registered at call time.
	 */
	public void registerResourceTypes(IResourceRegistrar registrar, IResourceType rootResourceType, IRequestInfo reqInfo) throws ResourceErrorMessageException {

		rootResourceType.setShouldLookupLocalizedName(false);
		
		// The generic resource has items sub-resources grouped by item types directly under the root resource
        IItemType[] itemTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
        
        for (IItemType itemType : itemTypes) {
        	// Register a resource type for each item type
        	IResourceType itemResourceType = registerResourceType(registrar, itemType);
        	// A null from registerResourceType means the item type gets no relationship under the
        	// root.
        	if (itemResourceType != null) {
        		// Add each of these supported item resource types as sub-resources of the root resource
        		registerRelationshipType(registrar, rootResourceType, getRootTypeName(itemType), itemResourceType, 0, -1); 
        	}
        }
	}

    /**
     * Every relationship name under the root comes from here, so an override renames all of those
     * sub-resources.
     */
    public String getRootTypeName(IItemType type) throws ResourceErrorMessageException {
    	return ResourceUtil.getQualifiedName(type);
    }
}
