package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The structured update report data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface StructuredUpdateReportDTO extends EObject {

	public List<StructuredComponentUpdateReportDTO> getComponents();

	public boolean isHasConflicts();

	public void setHasConflicts(boolean value);

	public String getWorkspaceItemId();

	public void setWorkspaceItemId(String value);

	public String getWorkspaceName();

	public void setWorkspaceName(String value);
}
