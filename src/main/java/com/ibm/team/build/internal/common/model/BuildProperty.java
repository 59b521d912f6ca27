/*
 * Declares the stored form of a build property with an unset and isSet pair for each feature, so a
 * feature left at its default can be told apart from one explicitly set to that value; label,
 * wellKnown and scheduleOverride also get their getter and setter here.
 */
package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.repository.common.model.Helper;

/**
 * A build property as stored, inside the engine, definition, request or contribution that holds it.
 */
public interface BuildProperty extends Helper, IBuildProperty {
	void unsetName();

	boolean isSetName();

	void unsetValue();

	boolean isSetValue();

	void unsetDescription();

	boolean isSetDescription();

	String getLabel();

	void setLabel(String value);

	void unsetLabel();

	boolean isSetLabel();

	void unsetKind();

	boolean isSetKind();

	void unsetRequired();

	boolean isSetRequired();

	void unsetHidden();

	boolean isSetHidden();

	void unsetGenericEditAllowed();

	boolean isSetGenericEditAllowed();

	boolean isWellKnown();

	void setWellKnown(boolean value);

	void unsetWellKnown();

	boolean isSetWellKnown();

	boolean isScheduleOverride();

	void setScheduleOverride(boolean value);

	void unsetScheduleOverride();

	boolean isSetScheduleOverride();
}
