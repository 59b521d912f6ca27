package com.ibm.team.filesystem.common.internal.rest.client.locks;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The locked resources data the filesystem REST client exchanges with the daemon (locks).
 */
public interface LockedResourcesDTO extends EObject {

	public List<LockedShareableDTO> getLockedShareables();

	public List<ContributorNameDTO> getOwners();

	public List<StreamLockReportDTO> getTeamLocks();

	public List<StreamLockReportDTO> getUserLocks();
}
