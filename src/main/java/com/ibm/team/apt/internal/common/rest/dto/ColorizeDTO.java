package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.ecore.EObject;

/**
 * A data transfer object of the planning REST services.
 */
public interface ColorizeDTO extends EObject {
	String getLabel();

	void setLabel(String value);

	boolean isEnabled();

	void setEnabled(boolean value);

	String getColor();

	void setColor(String value);

	int getPriority();

	void setPriority(int value);

	String getExpression();

	void setExpression(String value);
}
