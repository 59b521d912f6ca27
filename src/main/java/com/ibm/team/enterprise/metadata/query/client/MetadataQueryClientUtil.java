/*
 * Builds query attribute descriptions from metadata value types and from transport properties.
 * toAttribute maps a property's value type code through convertToMetadataValueType, then passes
 * the result to createAttribute, which picks the attribute type and its operator list. Each child
 * in the value's property list becomes a child attribute the same way. Properties or children
 * whose code has no mapping are dropped, and every attribute made from a property gets a freshly
 * generated UUID.
 */
package com.ibm.team.enterprise.metadata.query.client;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.enterprise.metadata.scanner.IMetadataValueType;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

public class MetadataQueryClientUtil {
    public static IAttribute createAttribute(String id, String localName, String namespace, IMetadataValueType valueType, String fetchAttsOptions) {
        // A null id gets a newly generated UUID; otherwise the string is parsed, so it must be in
        // a form UUID.valueOf accepts.
        UUID uuid = (id==null)?UUID.generate():UUID.valueOf(id);
        if (valueType == IMetadataValueType.BOOLEAN) {
            List<AttributeOperator> operators = new ArrayList<AttributeOperator>(1);
            operators.add(AttributeOperator.IS);
            return new Attribute(uuid, namespace, localName, null, AttributeType.BOOLEAN, null, operators, fetchAttsOptions);
        }
        // List attributes get an empty operator list, so no comparison is offered for them.
        if (valueType == IMetadataValueType.LIST) {
            return new Attribute(uuid, namespace, localName, null, AttributeType.LIST, null, new ArrayList<AttributeOperator>(0), fetchAttsOptions);
        }
        // Numbers support equality and inequality plus the two inclusive range bounds.
        if (valueType == IMetadataValueType.NUMBER) {
            List<AttributeOperator> operators = new ArrayList<AttributeOperator>(2);
            operators.add(AttributeOperator.IS);
            operators.add(AttributeOperator.IS_NOT);
            operators.add(AttributeOperator.GREATER_OR_EQUALS);
            operators.add(AttributeOperator.LESS_OR_EQUALS);
            return new Attribute(uuid, namespace, localName, null, AttributeType.NUMBER, null, operators, fetchAttsOptions);
        }
        // Any value type not matched above, including STRING, falls through to a string attribute
        // with equality and containment operators.
        List<AttributeOperator> operators = new ArrayList<AttributeOperator>(2);
        operators.add(AttributeOperator.IS);
        operators.add(AttributeOperator.IS_NOT);
        operators.add(AttributeOperator.CONTAINS);
        operators.add(AttributeOperator.DOES_NOT_CONTAIN);
        return new Attribute(uuid, namespace, localName, null, AttributeType.STRING, null, operators, fetchAttsOptions);

    }
    
    /**
     * Returns null when the top-level value type code is unmapped, so callers must check for null
     * before use.
     */
    public static IAttribute toAttribute(TransportProperty property, String fetchAttsOptions) {
      IMetadataValueType valueType = convertToMetadataValueType(property.getValue());
      if (valueType==null)
        return null;
      IAttribute attribute = createAttribute(null, property.getLocalName(), property.getNamespace(), valueType,
              fetchAttsOptions);
      // Only one level of children is read; each child goes straight to createAttribute, so a
      // child's own property list is never turned into attributes.
      List<TransportProperty> properties = property.getValue().getPropertyList();
      if (properties != null) {
          for (TransportProperty childProperty : properties) {
            valueType = convertToMetadataValueType(childProperty.getValue());
            // An unmapped child is skipped rather than failing the whole attribute; e.g. children
            // with codes 0, 9 and 3 yield a string child and a list child.
            if (valueType==null)
              continue;
            attribute.addChildAttribute(createAttribute(null, 
                childProperty.getLocalName(), childProperty.getNamespace(), valueType,
                fetchAttsOptions));
          }
        
      }
      return attribute;
    }
    
    // Maps the transport value type code to a metadata value type; unknown codes give null.
    public static IMetadataValueType convertToMetadataValueType(TransportPropertyValue value) {
      if (value.getValueType()==1)
          return IMetadataValueType.BOOLEAN;
      else if (value.getValueType()==2)
          return IMetadataValueType.NUMBER;
      else if (value.getValueType()==0)
          return IMetadataValueType.STRING;
      else if (value.getValueType()==3)
          return IMetadataValueType.LIST;
      return null; 
    }

}
