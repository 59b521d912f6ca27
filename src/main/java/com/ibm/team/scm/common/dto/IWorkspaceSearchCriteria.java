package com.ibm.team.scm.common.dto;

import java.util.Date;
import java.util.List;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * What a search for workspaces and streams asks for: their kind, names, owners, modification
 * times and flows. Each setter answers the criteria, so that calls can be chained.
 */
public interface IWorkspaceSearchCriteria extends IItemSearchCriteria {

	/**
	 * Creates search criteria for workspaces and streams.
	 */
	interface IFactory {

		/**
		 * @return new criteria that match every workspace and stream
		 */
		IWorkspaceSearchCriteria newInstance();
	}

	IFactory FACTORY = new IFactory() {
		public IWorkspaceSearchCriteria newInstance() {
			return ScmDtoFactory.eINSTANCE.createWorkspaceSearchCriteria();
		}
	};

	/**
	 * The kind of the search that finds streams only.
	 */
	public static final int STREAMS = 1;

	/**
	 * @param kind {@link #STREAMS}, 2 for workspaces only; another kind finds both
	 */
	IWorkspaceSearchCriteria setKind(int kind);

	int getWorkspaceKind();

	IWorkspaceSearchCriteria setExactName(String name);

	String getExactName();

	IWorkspaceSearchCriteria setPartialName(String name);

	IWorkspaceSearchCriteria setPartialNameIgnoreCase(String name);

	String getPartialNameIgnoreCase();

	IWorkspaceSearchCriteria setExactOwnerName(String name);

	IWorkspaceSearchCriteria setPartialOwnerName(String name);

	IWorkspaceSearchCriteria setPartialOwnerNameIgnoreCase(String name);

	/**
	 * @param union whether an item matches when its name or its owner's name matches, rather than
	 * both
	 */
	IWorkspaceSearchCriteria setRequireNameFilterUnion(boolean union);

	/**
	 * @return the owners to search among; an empty list for any owner
	 */
	List<IAuditableHandle> getFilterByOwnerOptional();

	IWorkspaceSearchCriteria setModifiedBeforeOptional(Date date);

	IWorkspaceSearchCriteria setModifiedAfterOptional(Date date);

	IWorkspaceSearchCriteria setOldestFirst(boolean oldestFirst);

	/**
	 * Finds only the workspaces that have a flow to the given workspace with the given flags.
	 */
	IWorkspaceSearchCriteria setFlowFilter(IWorkspaceHandle workspace, int flowFlags);
}
