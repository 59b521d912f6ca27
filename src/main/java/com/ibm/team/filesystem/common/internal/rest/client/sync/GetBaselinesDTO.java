package com.ibm.team.filesystem.common.internal.rest.client.sync;

import com.ibm.team.filesystem.common.internal.rest.client.core.BaselineDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The get baselines data the filesystem REST client exchanges with the daemon (sync).
 */
public interface GetBaselinesDTO extends EObject {

	public List<BaselineHistoryEntryDTO> getBaselineHistoryEntriesInWorkspace();

	public List<BaselineDTO> getBaselinesInRepository();

	public void setTotalEntries(int value);
}
