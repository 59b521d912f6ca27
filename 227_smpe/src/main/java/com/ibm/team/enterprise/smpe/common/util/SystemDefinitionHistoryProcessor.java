package com.ibm.team.enterprise.smpe.common.util;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHistoryProcessor;
import com.ibm.team.enterprise.systemdefinition.common.dto.ChangeLogDTO;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;

/**
 * This is the implementation of a {@link ISystemDefinitionHistoryProcessor}
 * that knows how to take a {@link ChangeLogDTO} and add changes to it based on
 * system definition data that has changed.
 */
public class SystemDefinitionHistoryProcessor implements ISystemDefinitionHistoryProcessor {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(ISystemDefinition oldSystemDefinition, ISystemDefinition newSystemDefinition, ChangeLogDTO changeLog) {
		// Only function and version definitions add entries; any other definition type leaves the
		// change log as it was. A definition implementing both interfaces is handled as a function
		// definition, because that test comes first.
		if (newSystemDefinition instanceof IFunctionDefinition) {
			addFunctionDeltas(oldSystemDefinition, (IFunctionDefinition) newSystemDefinition, changeLog);
		} else if (newSystemDefinition instanceof IVersionDefinition) {
			addVersionDeltas(oldSystemDefinition, (IVersionDefinition) newSystemDefinition, changeLog);
		}
	}

	/**
	 * Compares the attributes of the old and new function definitions, adding
	 * any changes to the ChangeLogDTO.
	 * 
	 * @param oldSystemDefinition
	 *            The old system definition
	 * @param newFunctionDefinition
	 *            The new function definition
	 * @param changeLog
	 *            The current change log that deltas should be added to.
	 */
	private void addFunctionDeltas(ISystemDefinition oldSystemDefinition, IFunctionDefinition newFunctionDefinition, ChangeLogDTO changeLog) {
		// A null change log returns before the delta is generated, so no comparison is done at
		// all.
		if (changeLog == null) {
			return;
		}

		// The modifier and modification time are taken from the new definition, so every generated
		// entry is credited to whoever produced the new state.
		ChangeLogDTO result = newFunctionDefinition.generateChangeLogDTO(oldSystemDefinition, newFunctionDefinition.getModifiedBy(),
				newFunctionDefinition.modified());
		// Entries are appended, so changes already in the log are kept and nothing is
		// de-duplicated.
		changeLog.getChanges().addAll(result.getChanges());
	}

	/**
	 * Compares the attributes of the old and new version definitions, adding
	 * any changes to the ChangeLogDTO.
	 * 
	 * @param oldSystemDefinition
	 *            The old system definition
	 * @param newVersionDefinition
	 *            The new version definition
	 * @param changeLog
	 *            The current change log that deltas should be added to.
	 */
	private void addVersionDeltas(ISystemDefinition oldSystemDefinition, IVersionDefinition newVersionDefinition, ChangeLogDTO changeLog) {
		// Same rule as for functions: a null change log skips the comparison entirely.
		if (changeLog == null) {
			return;
		}

		ChangeLogDTO result = newVersionDefinition.generateChangeLogDTO(oldSystemDefinition, newVersionDefinition.getModifiedBy(),
				newVersionDefinition.modified());
		changeLog.getChanges().addAll(result.getChanges());
	}

}
