package com.ibm.team.workitem.common;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

/**
 * The operation data of a save of a work item (or of another auditable of work items), as advisors
 * and participants of the save see it: the state before and after the save, the process areas
 * the item belongs to before and after, and its references after the save.
 */
public interface ISaveParameter {

	/**
	 * @return the state that is saved
	 */
	IAuditable getNewState();

	/**
	 * @return the state before the save, or <code>null</code> when the item is new
	 */
	IAuditable getOldState();

	/**
	 * @return the process area the saved state belongs to
	 */
	IProcessArea getNewProcessArea();

	/**
	 * @return the process area the state before the save belonged to, or <code>null</code> when
	 *         the item is new
	 */
	IProcessArea getOldProcessArea();

	/**
	 * @return the references of the work item after the save
	 */
	IWorkItemReferences getNewReferences();
}
