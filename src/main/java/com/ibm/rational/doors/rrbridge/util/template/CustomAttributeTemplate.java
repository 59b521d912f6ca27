/*
 * Holds one custom attribute as a pattern and stamps out fresh attribute objects from it, each
 * with the pattern's eight properties set through its setters.
 */
package com.ibm.rational.doors.rrbridge.util.template;

import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType;

public class CustomAttributeTemplate {

	private final ObjectType.CustomAttribute backingAttribute;

	public CustomAttributeTemplate(ObjectType.CustomAttribute backingAttribute) {
		this.backingAttribute = backingAttribute;
	}

	/**
	 * A new object is built on every call, so setters used on one result do not change the
	 * template or other results; a null backing attribute fails here, not at construction.
	 */
	public ObjectType.CustomAttribute newAttribute() {
		ObjectType.CustomAttribute result = new ObjectType.CustomAttribute();
		
		result.setDatatype(backingAttribute.getDatatype());
		result.setIsEnumeration(backingAttribute.getIsEnumeration());
		result.setIsMultiValued(backingAttribute.getIsMultiValued());
		result.setItemId(backingAttribute.getItemId());
		result.setLiteralId(backingAttribute.getLiteralId());
		result.setLiteralName(backingAttribute.getLiteralName());
		result.setName(backingAttribute.getName());
		result.setValue(backingAttribute.getValue());
		
		return result;
	}

}
