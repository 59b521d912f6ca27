/*
 * Creates a LocalLinkUpdateOperation for a team repository, a source UUID and a revision number.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.repository.client.ITeamRepository;

public interface IOperationFactory {

    LocalLinkUpdateOperation createLocalLinkUpdateOperation(ITeamRepository repository, String sourceUUID, long revision);
}
