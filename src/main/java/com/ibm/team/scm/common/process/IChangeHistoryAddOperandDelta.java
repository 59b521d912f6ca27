package com.ibm.team.scm.common.process;

import java.util.List;

import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;

/**
 * A delta of an SCM operation that adds change sets of the source's histories to the target's
 * (a deliver, for instance).
 */
public interface IChangeHistoryAddOperandDelta extends IChangeHistoryOperandDelta {

	/**
	 * @return the history the given component's change sets come from
	 */
	ServiceHistoryProvider getSource(IComponentHandle component);

	/**
	 * @return the change sets the operation adds to the given component's history
	 */
	List<IChangeSetHandle> getAdditionalChangeSets(IComponentHandle component);

	/**
	 * @return the change sets that the baselines the operation adds bring to the given
	 * component's history
	 */
	List<IChangeSetHandle> getAdditionalBaselineChangeSets(IComponentHandle component);
}
