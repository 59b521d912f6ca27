package com.ibm.team.enterprise.metadata.client.query;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.common.scanner.IMetadataValueType;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides utility methods to support re-use of common logic.
 */
public class MetadataQueryClientUtil {

    /**
     * Create an IAttribute of the appropriate type with its respective set of operators.
     * This method will simply create a leaf IAttribute.  To create a compound
     * (i.e. nested, or parent IAttribute consisting of sub attributes),
     * call this method for each of the nested IAttributes in turn and add them as children.
     * 
     *  @param id the UUID of the metadata attribute - null to generate a new one
     *  @param attributeName The name of the attribute 
     *  @param parent The namespace of the attribute
     *  @param type The metadata value type
     *  @param repositoryUrl The repository URL
     */
	public static IAttribute createAttribute(String id,
                                             String attributeName, 
											 String parent, 
											 IMetadataValueType type,
											 String repositoryUrl)
	{
        // use the given UUID if present, otherwise generate one
        UUID uuidId;
        // A null id yields a freshly generated UUID, so every call without an id gives a distinct
        // attribute identity.
        if (id == null) {
            uuidId = UUID.generate();
        } else {
            uuidId = UUID.valueOf(id);
        }
        
		// Types are compared by identity. Any type other than BOOLEAN, LIST or NUMBER, including
		// null, falls through to the STRING branch.
		if (type == IMetadataValueType.BOOLEAN) {
			//create Boolean attribute
			List<AttributeOperator> attrOps = new ArrayList<AttributeOperator>(1);

    		attrOps.add(AttributeOperator.IS);
    		return new Attribute(uuidId, parent, attributeName, 
                                 null, IAttribute.AttributeType.BOOLEAN, 
                                 null, attrOps, repositoryUrl);

		} else if (type == IMetadataValueType.LIST) {
			//create List attribute
			List<AttributeOperator> attrOps = new ArrayList<AttributeOperator>(0);
			// A LIST attribute is given no operators at all.
			return new Attribute(uuidId, parent, attributeName, 
                                 null, IAttribute.AttributeType.LIST, 
                                 null, attrOps, repositoryUrl);
			
		} else if (type == IMetadataValueType.NUMBER) {
			//create Number Attribute
			List<AttributeOperator> attrOps = new ArrayList<AttributeOperator>(2);
    		// The list grows past its initial capacity of 2, since four operators are added.
    		attrOps.add(AttributeOperator.IS);
    		attrOps.add(AttributeOperator.IS_NOT);
    		attrOps.add(AttributeOperator.GREATER_OR_EQUALS);
    		attrOps.add(AttributeOperator.LESS_OR_EQUALS);
    		return new Attribute(uuidId, parent, attributeName, 
                                 null, IAttribute.AttributeType.NUMBER, 
                                 null, attrOps, repositoryUrl);    			
		}  else {
			//create String attribute
			List<AttributeOperator> attrOps = new ArrayList<AttributeOperator>(2);
			attrOps.add(AttributeOperator.IS);
			attrOps.add(AttributeOperator.IS_NOT);
			attrOps.add(AttributeOperator.CONTAINS);
			attrOps.add(AttributeOperator.DOES_NOT_CONTAIN);
    		return new Attribute(uuidId, parent, attributeName, 
                                 null, IAttribute.AttributeType.STRING, 
                                 null, attrOps, repositoryUrl);
		}		
	}

	/**
	 * Convert a TransportProperty to an IAttribute
	 * 
	 * @param transportProperty
	 * @return the corresponding IAttribute
	 */
	public static IAttribute toAttribute (TransportProperty transportProperty, String repositoryUrl)
	{
		IMetadataValueType type = null;
		
		//convert from the transport property
		type = convertToMetadataValueType(transportProperty.getValue());
		// The caller receives null when the top-level value type is unrecognized, and no children
		// are examined.
		if (type == null)
			return null;  //unrecognized IMetadataValueType
		
		//create and return Attribute
		IAttribute attr = createAttribute(null,
                                          transportProperty.getLocalName(), 
                                          transportProperty.getNamespace(), 
                                          type, repositoryUrl);

		//check for sub properties
		List<TransportProperty> property = transportProperty.getValue().getPropertyList();
		// Only one level of nesting is converted. A sub-property's own property list is never
		// descended into. Each child gets a new UUID because null is passed as the id.
		if (property != null)  //got sub-attributes
		{
			Iterator<TransportProperty> iter = property.iterator();
			
			while (iter.hasNext())
			{
				TransportProperty sp = iter.next();
				
				//convert from the transport property
				type = convertToMetadataValueType(sp.getValue());
				// An unrecognized child type is skipped silently, so the result may have fewer
				// children than the transport property had.
				if (type == null)
					continue;  //unrecognized IMetadataValueType - skip
				
				//add attribute
				attr.addChildAttribute(createAttribute(null,
                                                       sp.getLocalName(), 
                                                       sp.getNamespace(), 
                                                       type, repositoryUrl));
			}
		}
		
		return attr;
	}

	/**
	 * Convert from TransportPropertyValue to IMetadataValueType
	 * 
	 * @param value
	 * @return the corresponding IMetadataValueType
	 */
	public static IMetadataValueType convertToMetadataValueType (TransportPropertyValue value)
	{
		// Only codes 0 to 3 are mapped: 0 is STRING, 1 is BOOLEAN, 2 is NUMBER and 3 is LIST. Any
		// other code returns null. A null value is dereferenced here.
		if (value.getValueType() == 1)
			return IMetadataValueType.BOOLEAN;
		else if (value.getValueType() == 2)
			return IMetadataValueType.NUMBER;
		else if (value.getValueType() == 0)
			return IMetadataValueType.STRING;
		else if (value.getValueType() == 3)
			return IMetadataValueType.LIST;
		else
			return null;  //unrecognized transport value type
	}

}
