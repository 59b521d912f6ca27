package com.ibm.team.filesystem.common.internal.rest.client.patch;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The update current patch result data the filesystem REST client exchanges with the daemon (patch).
 */
public interface UpdateCurrentPatchResultDTO extends EObject {

	public boolean isCancelled();

	public void setCancelled(boolean value);

	public CurrentPatchDTO getCurrentPatch();

	public void setCurrentPatch(CurrentPatchDTO value);

	public List<String> getResolvedChangeDetailIds();

	public List<String> getResolvedVersionableIds();
}
