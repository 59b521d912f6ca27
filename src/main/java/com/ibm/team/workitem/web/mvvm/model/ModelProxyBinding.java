package com.ibm.team.workitem.web.mvvm.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.model.types.AttributeType;
import com.ibm.team.workitem.web.model.types.AttributeTypes;

/**
 * The responsibility of this class is to bind between old code and new one, both ways.
 * I.e.: take the legacy value of an attribute and make a MVVM-model out of it
 * and vice versa.
 *
 */

public class ModelProxyBinding extends DojoObject {
	/**
	 * A missing type id throws. If the type is not registered, the raw proxy value is returned
	 * unconverted. Otherwise it is converted, with the attribute's null value as the fallback.
	 */
	public static <T> T asModelValue(Attribute attribute, Object proxyValue){
		if (attribute.getAttributeTypeId() == null) throw new JavaScriptException("Attribute type ID is null. Not allowed.");
		AttributeType<T> attributeType = AttributeTypes.<T>getAttributeType(attribute.getAttributeTypeId()); 
		if (attributeType == null) {
			Console.error("[DEBUG]: "+ attribute.getAttributeTypeId() +" has not been migrated to MVVM framework. Object to migrate: ");
			Console.debug(proxyValue);
			return (T)proxyValue;
		}
		return AttributeTypes.<T>toValue2(attributeType, proxyValue, AttributeTypes.<T>toValue(attributeType, attribute.getNullValue()));
	}
	
	/**
	 * Reverse of asModelValue: an unregistered type returns the model value as is; a null type id
	 * throws.
	 */
	public static <M> Object asProxyIdValue(String attributeTypeId, M modelValue){
		if (attributeTypeId == null) throw new JavaScriptException("Attribute type ID is null. Not allowed.");
		AttributeType<M> attributeType = AttributeTypes.<M>getAttributeType(attributeTypeId); 
		if (attributeType == null) {
			Console.error("[DEBUG]: "+ attributeTypeId +" has not been migrated to MVVM framework. Object to migrate: ");
			Console.debug(modelValue);
			return (Object)modelValue;
		}
		return AttributeTypes.<M>toLegacyValue(attributeType, modelValue);
	}
}
