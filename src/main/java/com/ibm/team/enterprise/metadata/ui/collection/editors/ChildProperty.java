package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;

/**
 * Defines a node in the Dependency Source page tree container
 */
public class ChildProperty {
	
	/**
	 * New properties start with the localized default name and type 0 until the setters change
	 * them.
	 */
	String childPropertyName = Messages.ChildProperty_DEFAULTNAME;
	int childPropertyType = 0;
	boolean isEditable;

	/**
	 * Constructs a new editable child property
	 */
	public ChildProperty() {
		// The no-argument form always yields an editable property.
		this(true);
	}

	/**
	 * @param isEditable
	 *            flag indicating the name/value property is editable
	 */
	public ChildProperty(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * Gets the name of the property
	 * 
	 * @return the property name
	 */
	public String getChildPropertyName() {
		return childPropertyName;
	}

	/**
	 * Sets the name of the property
	 * 
	 * @param childPropertyName
	 *            the name of the property
	 */
	public void setChildPropertyName(String childPropertyName) {
		this.childPropertyName = childPropertyName;
	}

	/**
	 * Gets the type of the property
	 * 
	 * @return the type of the property
	 */
	public int getChildPropertyType() {
		return childPropertyType;
	}

	/**
	 * Sets the type of the property
	 * 
	 * @param childPropertyType
	 *            the type of the property
	 */
	public void setChildPropertyType(int childPropertyType) {
		this.childPropertyType = childPropertyType;
	}

	/**
	 * Editability is fixed at construction; no setter exists, so a read-only node stays read-only.
	 */
	public boolean isEditable() {
		return isEditable;
	}
}
