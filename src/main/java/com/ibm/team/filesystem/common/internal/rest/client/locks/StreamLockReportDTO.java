package com.ibm.team.filesystem.common.internal.rest.client.locks;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The stream lock report data the filesystem REST client exchanges with the daemon (locks).
 */
public interface StreamLockReportDTO extends EObject {

	public List<ComponentLockReportDTO> getComponentLockReports();

	public void setStreamItemId(String value);

	public String getStreamName();

	public void setStreamName(String value);
}
