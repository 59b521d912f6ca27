package com.ibm.team.enterprise.promotion.common;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Interface
 * IPackagePromotionService is the public API for package promotion.
 *
 */
public interface IPackagePromotionService {

	/**
	 * Delivers change sets from a SCM workspace to a stream.
	 * @return A delivery report.
	 */
	IDeliveryReport deliverChangeSets(IWorkspaceHandle sourceWorkspace,
			IWorkspaceHandle targetStream, IChangeSetHandle[] changeSets,
			boolean deliverTheLatest) throws TeamRepositoryException;

}
