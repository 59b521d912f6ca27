package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IDeliverable;

/**
 * A deliverable (a release) of a project area: its name, description as XML text, the item it
 * stands for, when it was created, whether it is archived or filtered, and its place in the order
 * of the project area's deliverables.
 */
public interface Deliverable extends Auditable, DeliverableHandle, IDeliverable {
	void setProjectArea(IProjectAreaHandle value);

	void unsetProjectArea();

	boolean isSetProjectArea();

	void unsetName();

	boolean isSetName();

	String getDescription();

	void setDescription(String value);

	void unsetDescription();

	boolean isSetDescription();

	void unsetArtifact();

	boolean isSetArtifact();

	void unsetCreationDate();

	boolean isSetCreationDate();

	void unsetArchived();

	boolean isSetArchived();

	void unsetFiltered();

	boolean isSetFiltered();

	int getSequenceValue();

	void setSequenceValue(int value);

	void unsetSequenceValue();

	boolean isSetSequenceValue();
}
