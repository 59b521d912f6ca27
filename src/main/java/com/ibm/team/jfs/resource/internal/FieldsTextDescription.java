package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * Text index description built from field rules. getFields holds FieldDescription entries and
 * getForTypes holds strings, both as raw lists.
 */
public abstract interface FieldsTextDescription extends SimpleItem, FieldsTextDescriptionHandle {
	/**
	 * Get the namespace.
	 * @return the namespace
	 */
	public abstract String getNamespace();

	/**
	 * Set the namespace. 
	 * The namespace used in XPath expressions for this field description. Typically the namespace is defined using the
	 * following line in schema xsd files: <code>xmlns:my=&quot;http://my.namespace/then/some&quot;</code>. So, in this
	 * case, the "my" represents the namespace prefix.
	 * 
	 * @param value the new value
	 * @ordered
	 */
	public abstract void setNamespace(String value);

	public abstract void unsetNamespace();

	public abstract boolean isSetNamespace();

	/**
	 * Returns the value of the fields attribute list.
	 * The list contents are of type {@link FieldDescription}.
	 * @return the value of the fields containment reference list.
	 */
	public abstract List getFields();

	/**
	 * This interface has no setters for the lists; their contents change only through the returned
	 * lists or through unset.
	 */
	public abstract void unsetFields();

	public abstract boolean isSetFields();

	/**
	 * Returns the value of the forTypes attribute list.
	 * The list contents are of type {@link String}.
	 * @return the value of the forTypes attribute list.
	 */
	public abstract List getForTypes();

	public abstract void unsetForTypes();

	public abstract boolean isSetForTypes();

}
