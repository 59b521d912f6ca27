package com.ibm.team.scm.common.dto;

import java.util.Date;
import java.util.List;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * What a search for components asks for: their names, owners and modification times. Each setter
 * answers the criteria, so that calls can be chained.
 */
public interface IComponentSearchCriteria extends IItemSearchCriteria {

	/**
	 * Creates search criteria for components.
	 */
	interface IFactory {

		/**
		 * @return new criteria that match every component
		 */
		IComponentSearchCriteria newInstance();
	}

	IFactory FACTORY = new IFactory() {
		public IComponentSearchCriteria newInstance() {
			return ScmDtoFactory.eINSTANCE.createComponentSearchCriteria();
		}
	};

	/**
	 * Matches the components of exactly this name.
	 */
	IComponentSearchCriteria setExactName(String name);

	/**
	 * Matches the components whose names match this pattern.
	 */
	IComponentSearchCriteria setPartialName(String name);

	/**
	 * @return the pattern given {@link #setPartialName(String)}, or null
	 */
	String getPartialName();

	/**
	 * Matches the components whose names match this pattern, ignoring case.
	 */
	IComponentSearchCriteria setPartialNameIgnoreCase(String name);

	/**
	 * @return the owners (contributors, project and team areas) one of which a component must
	 *         have; empty for any owner
	 */
	List<IAuditableHandle> getFilterByOwnerOptional();

	/**
	 * Matches the components last modified before the given time.
	 */
	IComponentSearchCriteria setModifiedBeforeOptional(Date date);
}
