package com.ibm.team.filesystem.common.internal.rest.client.locks;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The component lock report data the filesystem REST client exchanges with the daemon (locks).
 */
public interface ComponentLockReportDTO extends EObject {

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public List<VersionableLockDTO> getVersionableLocks();
}
