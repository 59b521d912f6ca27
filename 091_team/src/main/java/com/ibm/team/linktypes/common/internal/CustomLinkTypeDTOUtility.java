/*
 * Copies an ICustomLinkType into a CustomLinkTypeDTO and reads one back through
 * CustomLinkTypeDTOConverter. Going out, toCustomLinkTypeDTO fills the nested basic link type, one
 * key/value DTO for each property, the source URI string when there is one, and each target URI as
 * a string. Coming back, the converter answers each ICustomLinkType call from the stored DTO. It
 * rebuilds the basic link type on each call, parses the URI strings again, and loads properties
 * into a map held by the converter.
 */
package com.ibm.team.linktypes.common.internal;

import com.ibm.team.links.common.ILinkTypeWithExtendedProperties;
import com.ibm.team.links.common.LinkTypeExtendedProperty;
import com.ibm.team.links.common.internal.BasicLinkTypeDTOUtils;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.internal.linksDTO.BasicLinkTypeDTO;
import com.ibm.team.linktypes.common.ICustomLinkType;
import com.ibm.team.linktypes.common.ICustomLinkTypeDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.CustomLinkTypeDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.LinkTypePropertyDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.LinktypesDTOFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class for the "Custom" link type API.
 *
 */
public final class CustomLinkTypeDTOUtility {

    /**
     * Throws rather than stay empty, so even a reflective call cannot create an instance.
     */
    private CustomLinkTypeDTOUtility () {
        throw new RuntimeException("Do not create instances of " + CustomLinkTypeDTOUtility.class.getName()); //$NON-NLS-1$
    }
    
	public static CustomLinkTypeDTO toCustomLinkTypeDTO(ICustomLinkType customLinkType) {
		CustomLinkTypeDTO customLinkTypeDTO = LinktypesDTOFactory.eINSTANCE.createCustomLinkTypeDTO();
		customLinkTypeDTO.setBasicLinkType(BasicLinkTypeDTOUtils.toBasicLinkTypeDTO(customLinkType,false));
		// This is the DTO's own list, so adding to it fills the DTO directly.
		Collection properties = customLinkTypeDTO.getProperties();
		for (Iterator it = customLinkType.getPropertyNames().iterator(); it.hasNext();) {
			String key = (String)it.next();
			// A null value is stored in the property DTO unchanged.
			String value = customLinkType.getProperty(key);
			LinkTypePropertyDTO property = LinktypesDTOFactory.eINSTANCE.createLinkTypePropertyDTO();
			property.setKey(key);
			property.setValue(value);
            properties.add(property);
		}
		// When the URI is null the DTO field is left unset. The converter reads that back as null.
		if(customLinkType.getSourceOslcResourceURI() != null){		
			customLinkTypeDTO.setSourceOslcResourceURI(customLinkType.getSourceOslcResourceURI().toString());
		}
		// Iterated without a null check, so the link type must return a collection here.
		// CustomLinkType always does.
		Collection<URI> resourceURIs = customLinkType.getTargetOslcResourceURIs();
		List<String> dtoResource = customLinkTypeDTO.getTargetOslcResourceURIs();
		for(URI resource : resourceURIs){
			dtoResource.add(resource.toString());
		}
		return customLinkTypeDTO;
	}

    public static final class CustomLinkTypeDTOConverter implements ICustomLinkType {
        private final CustomLinkTypeDTO dtoValue;
        private Map <String,String> propertyMap;
        
        public CustomLinkTypeDTOConverter(ICustomLinkTypeDTO dtoValue) {
            // Throws ClassCastException when the argument is not a CustomLinkTypeDTO.
            this.dtoValue = (CustomLinkTypeDTO) dtoValue;
        }
        
        public String getLinkTypeId() {
        	// Like each delegating getter below, this converts the nested DTO afresh through
        	// getBasicLinkType; nothing is cached.
        	ILinkTypeWithExtendedProperties linkType = getBasicLinkType();
            return linkType.getLinkTypeId();
        }

        public IEndPointDescriptor getSourceEndPointDescriptor() {
        	ILinkTypeWithExtendedProperties linkType = getBasicLinkType();
            return linkType.getSourceEndPointDescriptor();
        }

        public IEndPointDescriptor getTargetEndPointDescriptor() {
        	ILinkTypeWithExtendedProperties linkType = getBasicLinkType();
            return linkType.getTargetEndPointDescriptor();
        }
        public URI getSourceOslcResourceURI() {
        	String sourceUri = dtoValue.getSourceOslcResourceURI();
        	// the source URI is only stored when it was set
        	if (sourceUri == null) {
        		return null;
        	}
        	// URI.create throws IllegalArgumentException for a malformed stored string.
        	return URI.create(sourceUri);
        }

        public Collection<URI> getTargetOslcResourceURIs() {
        	List<String> resourceURIs = dtoValue.getTargetOslcResourceURIs();
        	// Builds a new list on each call and returns it read-only, so changes to it never
        	// reach the DTO.
        	List<URI> resultURIs = new ArrayList<URI>(resourceURIs.size());
        	for(String resource : resourceURIs){
                resultURIs.add(URI.create(resource));
        	}
            return Collections.unmodifiableList(resultURIs);
    	}
        public boolean isConstrained() {
        	ILinkTypeWithExtendedProperties linkType = getBasicLinkType();
            return linkType.isConstrained();
        }

        public boolean isInternal() {
        	ILinkTypeWithExtendedProperties linkType = getBasicLinkType();
            return linkType.isInternal();
        }

        public String getComponentId() {
        	ILinkTypeWithExtendedProperties linkType = getBasicLinkType();
            return linkType.getComponentId();
        }

        public boolean isConfigAware() {
        	ILinkTypeWithExtendedProperties linkType = getBasicLinkType();
            return linkType.isConfigAware();
        }

        public Object getExtendedProperty(LinkTypeExtendedProperty extendedProperty) {
            ILinkTypeWithExtendedProperties linkType = getBasicLinkType();
            return linkType.getExtendedProperty(extendedProperty);
        }

        /**
         * @see com.ibm.team.linktypes.common.ICustomLinkType#getProperty(java.lang.String)
         */
        public String getProperty(String propertyName) {
            // Re-reads the DTO properties on every call before the lookup.
            setupPropertyMap();
            return propertyMap.get(propertyName);
        }

        /**
         * @see com.ibm.team.linktypes.common.ICustomLinkType#getPropertyNames()
         */
        public Collection<String> getPropertyNames() {
            setupPropertyMap();
            return Collections.unmodifiableCollection(propertyMap.keySet());
        }
        private  ILinkTypeWithExtendedProperties getBasicLinkType(){
            BasicLinkTypeDTO linkTypeDto = (BasicLinkTypeDTO) dtoValue.getBasicLinkType();
            ILinkTypeWithExtendedProperties linkType = BasicLinkTypeDTOUtils.toBasicLinkType(linkTypeDto);
        	return linkType;        	
        }
        /**
         * Creates the map once and then puts every DTO entry again on each call. Changed values
         * overwrite old ones, but keys no longer in the DTO stay in the map. For duplicate keys
         * the later entry wins, so entries (a,1) then (a,2) leave a=2.
         */
        private synchronized void setupPropertyMap() {
            if(propertyMap == null){
                propertyMap = new HashMap<String,String>();
            }
            Collection<LinkTypePropertyDTO> properties = dtoValue.getProperties();
            for (Iterator it = properties.iterator(); it.hasNext();) {
            	LinkTypePropertyDTO entry = (LinkTypePropertyDTO) it.next();
                propertyMap.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
