package com.ibm.team.scm.common.dto;

import java.util.Date;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * What a search for baseline sets (snapshots) asks for: the workspace or stream that owns them,
 * the process area, their names, their creation times and the order. Each setter answers the
 * criteria, so that calls can be chained.
 */
public interface IBaselineSetSearchCriteria extends IItemSearchCriteria {

	/**
	 * Creates search criteria for baseline sets.
	 */
	interface IFactory {

		/**
		 * @return new criteria that match every baseline set
		 */
		IBaselineSetSearchCriteria newInstance();
	}

	IFactory FACTORY = new IFactory() {
		public IBaselineSetSearchCriteria newInstance() {
			return ScmDtoFactory.eINSTANCE.createBaselineSetSearchCriteria();
		}
	};

	IBaselineSetSearchCriteria setExactName(String name);

	/**
	 * @return the name given {@link #setExactName(String)}, or null
	 */
	String getExactName();

	IBaselineSetSearchCriteria setPartialName(String name);

	IBaselineSetSearchCriteria setPartialNameIgnoreCase(String name);

	/**
	 * @return the pattern given {@link #setPartialNameIgnoreCase(String)}, or null
	 */
	String getPartialNameIgnoreCase();

	/**
	 * @return the filter on the name, or null for any name
	 */
	NameFilter getOptionalNameFilter();

	/**
	 * Matches the baseline sets owned by this workspace or stream only.
	 */
	IBaselineSetSearchCriteria setOwnerWorkspaceOptional(IWorkspaceHandle workspace);

	IWorkspaceHandle getOwnerWorkspaceOptional();

	/**
	 * Matches the baseline sets of the streams of this process area only.
	 */
	IBaselineSetSearchCriteria setProcessArea(IProcessAreaHandle processArea);

	IBaselineSetSearchCriteria setModifiedAfterOptional(Date date);

	IBaselineSetSearchCriteria setModifiedBeforeOptional(Date date);

	void setOldestFirst(boolean oldestFirst);
}
