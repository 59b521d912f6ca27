package com.ibm.team.build.internal.ui.query;

/**
 * Enumeration values for the kinds of columns displayed for a query result.
 */
public enum BuildQueryColumnKind implements IBuildQueryColumnKind {

	BuildDefinition, State, Status, Label, CompletionTime, Requestor, BuildEngineId, Tags, TimeInQueue, EstimatedCompletionTime, Progress, StartTime, TimeTaken;

	@Override
	public String columnName() {
		// The enum constant name is the column name, so renaming a constant changes it.
		return name();
	}

}
