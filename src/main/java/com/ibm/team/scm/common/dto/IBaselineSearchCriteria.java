package com.ibm.team.scm.common.dto;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * What a search for baselines asks for: the component they belong to (required), their creators,
 * their names, their creation times and the order. Each setter answers the criteria, so that calls
 * can be chained.
 */
public interface IBaselineSearchCriteria extends IItemSearchCriteria {

	/**
	 * Creates search criteria for baselines.
	 */
	interface IFactory {

		/**
		 * @return new criteria; a component must be set before they are searched with
		 */
		IBaselineSearchCriteria newInstance();
	}

	IFactory FACTORY = new IFactory() {
		public IBaselineSearchCriteria newInstance() {
			return ScmDtoFactory.eINSTANCE.createBaselineSearchCriteria();
		}
	};

	/**
	 * Matches the baselines of this component only.
	 */
	IBaselineSearchCriteria setComponentRequired(IComponentHandle component);

	IComponentHandle getRequiredComponent();

	/**
	 * @return the contributors one of whom created a baseline, to be added to; empty for anyone
	 */
	List<IContributorHandle> getFilterByCreatorOptional();

	IBaselineSearchCriteria setExactName(String name);

	IBaselineSearchCriteria setPartialName(String name);

	IBaselineSearchCriteria setPartialNameIgnoreCase(String name);

	/**
	 * @return the filter on the name, or null for any name
	 */
	NameFilter getOptionalNameFilter();

	IBaselineSearchCriteria setModifiedAfterOptional(Date date);

	IBaselineSearchCriteria setModifiedBeforeOptional(Date date);

	Timestamp getModifiedAfterOptional();

	Timestamp getModifiedBeforeOptional();

	void setOldestFirst(boolean oldestFirst);
}
