package com.ibm.team.apt.internal.common.rest.items.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * An item as the planning web client shows it: label, icon, ids and locations. Every feature is unsettable, so a
 * value set to null is told apart from one never set.
 */
public interface UIItemDTO extends EObject {
	String getLabel();

	void setIconURL(String value);

	String getItemId();

	String getStateId();

	String getItemType();

	void setItemLocation(String value);

	String getNamedLocation();

	void setNamedLocation(String value);
}
