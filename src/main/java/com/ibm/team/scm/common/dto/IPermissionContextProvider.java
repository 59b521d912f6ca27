package com.ibm.team.scm.common.dto;

import com.ibm.team.process.common.IAccessGroupHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.internal.dto.PermissionContextProvider;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * The read access that versionables are given: the contributor, process area or access group
 * whose read access they follow, or none (cleared), so that they follow their component again.
 */
public interface IPermissionContextProvider {

	/**
	 * Creates the read access contexts.
	 */
	interface IFactory {

		/**
		 * @return a context that limits reading to the given contributor
		 */
		IPermissionContextProvider create(IContributorHandle contributor);

		/**
		 * @return a context that limits reading to the members of the given process area
		 */
		IPermissionContextProvider create(IProcessAreaHandle processArea);

		/**
		 * @return a context that limits reading to the members of the given access group
		 */
		IPermissionContextProvider create(IAccessGroupHandle accessGroup);

		/**
		 * @return a context without a read context, which clears the one given before
		 */
		IPermissionContextProvider createClear();
	}

	IFactory FACTORY = new IFactory() {
		public IPermissionContextProvider create(IContributorHandle contributor) {
			return withReadContext(contributor);
		}

		public IPermissionContextProvider create(IProcessAreaHandle processArea) {
			return withReadContext(processArea);
		}

		public IPermissionContextProvider create(IAccessGroupHandle accessGroup) {
			return withReadContext(accessGroup);
		}

		public IPermissionContextProvider createClear() {
			return ScmDtoFactory.eINSTANCE.createPermissionContextProvider();
		}

		private IPermissionContextProvider withReadContext(IAuditableHandle readContext) {
			PermissionContextProvider result = ScmDtoFactory.eINSTANCE.createPermissionContextProvider();
			result.setReadContext(readContext);
			return result;
		}
	};

	/**
	 * @return the contributor, process area or access group whose read access is given, or null
	 *         when the context clears it
	 */
	IAuditableHandle getReadContext();
}
