package com.ibm.team.apt.internal.common.rest.items.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * An item as the planning web client shows it: label, icon, ids and locations. Every feature is unsettable, so a
 * value set to null is told apart from one never set.
 */
public interface UIItemDTO extends EObject {
	String getLabel();

	void setLabel(String value);

	String getIconURL();

	void setIconURL(String value);

	String getItemId();

	void setItemId(String value);

	String getStateId();

	void setStateId(String value);

	String getItemType();

	void setItemType(String value);

	String getItemLocation();

	void setItemLocation(String value);

	String getNamedLocation();

	void setNamedLocation(String value);
}
