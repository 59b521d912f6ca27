package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IAttachment;

/**
 * A file attached to work items of a project area: its id, name, description and the content
 * that holds the file.
 */
public interface Attachment extends Auditable, AttachmentHandle, IAttachment {
	void setId(int value);

	void unsetId();

	boolean isSetId();

	void unsetName();

	boolean isSetName();

	void unsetDescription();

	boolean isSetDescription();

	void unsetContent();

	boolean isSetContent();

	void setProjectArea(IProjectAreaHandle value);

	void unsetProjectArea();

	boolean isSetProjectArea();
}
