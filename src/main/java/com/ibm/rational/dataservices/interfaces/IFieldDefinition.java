package com.ibm.rational.dataservices.interfaces;

import java.util.List;

/**
 * A field a request asks for: a property reached from the resource through a path of properties.
 */
public interface IFieldDefinition {

	public String getSimpleName();

	public String getFullyQualifiedName();

	public IPropertyType getType();

	/**
	 * The properties from the resource to this field, the field's own last.
	 */
	public List<IPropertyType> getPath();
}
