/*
 * Holds a link type built from an id, an instance id, a description, an OSLC property URI and
 * free-form string properties. The constructor builds the source and target end descriptors.
 * getExtendedProperty answers handle, modifiable, description and OSLC URI lookups from these
 * fields. toDtoObject hands the instance to CustomLinkTypeDTOUtility for transport.
 */
package com.ibm.team.linktypes.common.internal;

import com.ibm.team.links.common.BasicLinkTypeHandle;
import com.ibm.team.links.common.LinkTypeExtendedProperty;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.linktypes.common.ICustomLinkType;
import com.ibm.team.repository.common.IDtoConverter;
import com.ibm.team.repository.common.IDtoReverseConverter;
import com.ibm.team.repository.common.IItemType;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CustomLinkType implements ICustomLinkType, IDtoConverter<ICustomLinkType> {
    private final String linkTypeId;
    private final String description;
    private final URI oslcPropertyUri;
	private final Map<String, String> properties;
    private final CustomEndPointDescriptor source;
    private final CustomEndPointDescriptor target;
    private final String linkTypeInstanceId;
    private final URI sourceOslcResourceURI;
	private final Collection<URI> targetOslcResourceURIs;

     
    public CustomLinkType(String linkTypeId, String linkTypeHandleId, String description, URI oslcPropertyUri, Map<String, String> properties, IItemType source, String sourceDisplayName, String targetDisplayName, URI sourceOslcResourceURI, Collection<URI> targetOslcResourceURIs) {
        this.linkTypeId = linkTypeId;
    	this.linkTypeInstanceId = linkTypeHandleId;
        this.description = description;
        this.oslcPropertyUri = oslcPropertyUri;
        // Copies the properties into a new map, so later changes to the caller's map are not seen.
        // A null map throws NullPointerException.
        this.properties = new HashMap<String, String>(properties);
        // The source end gets the given item type and is an item reference when that type is
        // non-null. The target end has no item type, so it is never an item reference.
        this.source = new CustomEndPointDescriptor(source,true,targetDisplayName);
        this.target = new CustomEndPointDescriptor((IItemType) null,false,sourceDisplayName);
        this.sourceOslcResourceURI = sourceOslcResourceURI;
        if(targetOslcResourceURIs != null){
        	// This wraps the caller's collection in a read-only view rather than copying it. A
        	// null collection becomes an empty list, so getTargetOslcResourceURIs never returns
        	// null.
        	this.targetOslcResourceURIs = Collections.unmodifiableCollection(targetOslcResourceURIs);
        }else{
        	this.targetOslcResourceURIs = Collections.emptyList();
        }
    }

    public String getLinkTypeId() {
        return linkTypeId;
    }

    public IEndPointDescriptor getSourceEndPointDescriptor() {
        return source;
    }
    public URI getSourceOslcResourceURI(){
    	return sourceOslcResourceURI;
    }

    public IEndPointDescriptor getTargetEndPointDescriptor() {
        return target;
    }
    public Collection<URI> getTargetOslcResourceURIs() {
    	return targetOslcResourceURIs;
    }

    public boolean isConstrained() {
        return false;
    }

    public boolean isInternal() {
        return false;
    }

    public String getComponentId() {
        return null;
    }

    public boolean isConfigAware() {
        return false;
    }

    /**
     * A null argument throws NullPointerException in the switch. Enum constants not listed here
     * fall through to null.
     */
    public Object getExtendedProperty(LinkTypeExtendedProperty extendedProperty) {
        switch (extendedProperty) {
        case LINK_TYPE_HANDLE:
            // Builds a new handle from the id and instance id on each call.
            return new BasicLinkTypeHandle(linkTypeId,linkTypeInstanceId);
        case MODIFIABLE:
            return true;

        case DESCRIPTION:
            return getDescription();

        case OSLC_URI:
            return getOslcPropertyUri();
        }

        return null;
    }

    private URI getOslcPropertyUri() {
		return oslcPropertyUri;
	}

	private String getDescription() {
        return description;
    }

    public String getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public Collection<String> getPropertyNames() {
        // Gives a read-only view of the keys, so callers cannot add or remove properties through
        // it.
        return Collections.unmodifiableCollection(properties.keySet());
    }
    
    public IDtoReverseConverter<ICustomLinkType> toDtoObject() {
    	return CustomLinkTypeDTOUtility.toCustomLinkTypeDTO(this);
    }
}
