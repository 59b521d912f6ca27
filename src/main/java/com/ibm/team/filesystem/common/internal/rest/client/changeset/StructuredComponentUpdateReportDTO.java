/*
 * Reports one component inside a StructuredUpdateReportDTO: its item id and name, the baselines
 * and change sets it took in, and a current patch. Its conflicts appear both as bare item ids and
 * as StructuredComponentConflictItemDTO entries that list loaded shareables.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The structured component update report data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface StructuredComponentUpdateReportDTO extends EObject {

	/**
	 * This list and getBaselines() both hold StructuredBaselineUpdateReportDTO entries, each with
	 * an int id, an item id and a name; only the property name tells the two lists apart.
	 */
	public List<StructuredBaselineUpdateReportDTO> getAcceptedBaselines();

	public List<ChangeSetSyncDTO> getAcceptedChangeSets();

	public List<StructuredBaselineUpdateReportDTO> getBaselines();

	public List<String> getChangeSetItemIds();

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public String getComponentName();

	public void setComponentName(String value);

	public List<String> getConflictedItemIds();

	public List<StructuredComponentConflictItemDTO> getConflictedItems();

	public CurrentPatchDTO getCurrentPatch();

	public void setCurrentPatch(CurrentPatchDTO value);
}
