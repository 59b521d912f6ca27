package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IAttribute;

/**
 * An attribute of the work items of a project area: its identifier, name and type, and whether it
 * is built in, read-only, internal or archived.
 */
public interface Attribute extends Auditable, AttributeHandle, IAttribute {
	void setIdentifier(String value);

	void unsetIdentifier();

	boolean isSetIdentifier();

	void setDisplayName(String value);

	void unsetDisplayName();

	boolean isSetDisplayName();

	void setAttributeType(String value);

	void unsetAttributeType();

	boolean isSetAttributeType();

	void setProjectArea(IProjectAreaHandle value);

	void unsetProjectArea();

	boolean isSetProjectArea();

	void setBuiltIn(boolean value);

	void unsetBuiltIn();

	boolean isSetBuiltIn();

	void setReadOnly(boolean value);

	void unsetReadOnly();

	boolean isSetReadOnly();

	void setInternal(boolean value);

	void unsetInternal();

	boolean isSetInternal();

	boolean isArchived();

	void setArchived(boolean value);

	void unsetArchived();

	boolean isSetArchived();
}
