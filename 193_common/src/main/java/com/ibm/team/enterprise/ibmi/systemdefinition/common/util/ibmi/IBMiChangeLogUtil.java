/*
 * Builds change-log deltas for the referenced libraries of an IBM i search path by comparing the
 * old and new lists of library names. An anonymous CompareListResult subclass turns each item pair
 * the comparison reports into a delta tagged with the referenced-library tag name, and the deltas
 * are appended to the caller's changes list.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.util.ibmi;

import com.ibm.team.enterprise.systemdefinition.common.dto.ChangeLogDelta;
import com.ibm.team.enterprise.systemdefinition.common.dto.DTOFactory;
import com.ibm.team.enterprise.systemdefinition.common.dto.DeltaType;
import com.ibm.team.enterprise.systemdefinition.common.util.ChangeLogUtil;
import com.ibm.team.enterprise.systemdefinition.common.util.CompareListResult;

import java.util.ArrayList;
import java.util.List;

public class IBMiChangeLogUtil extends ChangeLogUtil {

	public static void generateReferencedLibChanges(List<ChangeLogDelta> changes, String id, List<String> oldRefLibs,
			List<String> thisRefLibs, DeltaType type, boolean isNew) {

		CompareListResult<String> refLibCompareResult = new CompareListResult<String>(true) {

			@Override
			protected void generateListItemChangLogDelta(List<ChangeLogDelta> resultDeltas, String oldOne, String newOne,
					boolean isNew, DeltaType type) {
				// Sub-changes are collected in a scratch list first, so the wrapper delta is only
				// created when there is something to hold.
				List<ChangeLogDelta> subchanges = new ArrayList<ChangeLogDelta>();
				IBMiChangeLogUtil.addValuesChangeLogDelta(subchanges,
						IBMiSystemDefinitionUtil.ISEARCHPATH_REFERENCED_LIBRARY_TAG.getWholeTagName(), oldOne, newOne,
						DeltaType.UUID, false, !isNew);
				// When the old and new values yield no sub-change, no wrapper is added, so the
				// result has no empty deltas.
				if (subchanges.size() > 0) {
					ChangeLogDelta vChangeDelta = DTOFactory.eINSTANCE.createChangeLogDelta();
					vChangeDelta.setId(IBMiSystemDefinitionUtil.ISEARCHPATH_REFERENCED_LIBRARY_TAG.getWholeTagName());
					vChangeDelta.setType(type);
					vChangeDelta.getSubChanges().addAll(subchanges);
					resultDeltas.add(vChangeDelta);
				}

			}

			protected void generateChangedLists(List<String> fromList, List<String> checkList,
					List<String> fromChangeList, List<String> checkChangeList) {
			}
		};
		// The comparison adds its deltas straight into the caller's changes list, under the
		// referenced-library tag rather than the given id.
		refLibCompareResult.generateListChangeLogDelta(changes,
				IBMiSystemDefinitionUtil.ISEARCHPATH_REFERENCED_LIBRARY_TAG.getWholeTagName(),
				oldRefLibs, thisRefLibs, isNew, null);
	}

}
