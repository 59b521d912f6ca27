package com.ibm.team.scm.common.dto;

import java.util.List;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * What a search for the locks held in streams asks for: the streams, components and versionables
 * to look in (each list empty for any), and the contributor who holds the locks (null for anyone).
 */
public interface ILockSearchCriteria extends IItemSearchCriteria {

	/**
	 * Creates search criteria for locks.
	 */
	interface IFactory {

		/**
		 * @return new criteria with empty lists and no contributor
		 */
		ILockSearchCriteria newInstance();
	}

	IFactory FACTORY = new IFactory() {
		public ILockSearchCriteria newInstance() {
			return ScmDtoFactory.eINSTANCE.createLockSearchCriteria();
		}
	};

	/**
	 * @return the streams whose locks are searched, to be added to
	 */
	List<IWorkspaceHandle> getStreams();

	/**
	 * @return the components whose locks are searched, to be added to
	 */
	List<IComponentHandle> getComponents();

	/**
	 * @return the versionables whose locks are searched, to be added to
	 */
	List<IVersionableHandle> getVersionables();

	/**
	 * @return the contributor whose locks are searched, or null for anyone's
	 */
	IContributorHandle getContributor();

	void setContributor(IContributorHandle contributor);
}
