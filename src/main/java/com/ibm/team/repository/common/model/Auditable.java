/*
 * Declares four UUID links from an auditable item's state to other states: the predecessor, the
 * merge predecessor, and their working-copy counterparts. Each field has a getter, a setter, an
 * unset method and an isSet test, the same four-method pattern the other model interfaces use.
 */
package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.UUID;

/**
 * An item whose earlier states are kept: each state names the one it was saved over.
 */
public interface Auditable extends ManagedItem, AuditableHandle, IAuditable {
	UUID getMergePredecessor();

	void setMergePredecessor(UUID value);

	void unsetMergePredecessor();

	boolean isSetMergePredecessor();

	UUID getWorkingCopyPredecessor();

	void setWorkingCopyPredecessor(UUID value);

	void unsetWorkingCopyPredecessor();

	boolean isSetWorkingCopyPredecessor();

	UUID getWorkingCopyMergePredecessor();

	void setWorkingCopyMergePredecessor(UUID value);

	void unsetWorkingCopyMergePredecessor();

	boolean isSetWorkingCopyMergePredecessor();

	UUID getPredecessor();

	void setPredecessor(UUID value);

	void unsetPredecessor();

	boolean isSetPredecessor();

}
