package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.List;

/**
 * A concatenation of a z/OS translator: a DD name that joins several data definitions.
 */
public interface IConcatenation {

	String getName();

	void setName(String name);

	String getCondition();

	void setCondition(String condition);

	List<IDataDefinitionEntry> getDataDefinitionEntries();
}
