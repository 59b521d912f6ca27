package com.ibm.team.scm.common.dto;

import java.util.List;
import java.util.Map;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * A comparison of the change histories of two configurations (local and remote): the change sets
 * and baselines each has that the other lacks, by component.
 */
public interface IChangeHistorySyncReport {

	/**
	 * @return the flags the comparison was made with
	 */
	int getFlags();

	List<IComponentHandle> localComponents();

	List<IComponentHandle> remoteComponents();

	List<IComponentHandle> getIncomingReplacedComponents();

	List<IComponentHandle> getOutgoingReplacedComponents();

	List<IChangeSetHandle> incomingChangeSets();

	List<IChangeSetHandle> incomingChangeSets(IComponentHandle component);

	List<IChangeSetHandle> outgoingChangeSets();

	List<IChangeSetHandle> outgoingChangeSets(IComponentHandle component);

	/**
	 * @return the incoming change sets after the common basis of the two sides
	 */
	List<IChangeSetHandle> incomingChangeSetsAfterBasis();

	List<IChangeSetHandle> incomingChangeSetsAfterBasis(IComponentHandle component);

	/**
	 * @return the outgoing change sets after the common basis of the two sides
	 */
	List<IChangeSetHandle> outgoingChangeSetsAfterBasis();

	List<IChangeSetHandle> outgoingChangeSetsAfterBasis(IComponentHandle component);

	List<IBaselineHandle> incomingBaselines();

	List<IBaselineHandle> incomingBaselines(IComponentHandle component);

	List<IBaselineHandle> outgoingBaselines();

	List<IBaselineHandle> outgoingBaselines(IComponentHandle component);

	/**
	 * @return the newest baselines both sides have
	 */
	List<IBaselineHandle> commonBaselines();

	/**
	 * @return the newest baseline both sides have in the component, or null
	 */
	IBaselineHandle commonBaseline(IComponentHandle component);

	/**
	 * @return the basis baseline of each component on the local side
	 */
	Map<IComponentHandle, IBaselineHandle> localBases();

	/**
	 * @return the basis baseline of each component on the remote side
	 */
	Map<IComponentHandle, IBaselineHandle> remoteBases();
}
