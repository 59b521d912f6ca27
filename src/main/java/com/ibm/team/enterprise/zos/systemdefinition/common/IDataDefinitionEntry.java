package com.ibm.team.enterprise.zos.systemdefinition.common;

/**
 * An entry of a DD allocation or concatenation in the older z/OS system definition form: its kind
 * (a constant, a data set definition, a substitution variable) and its value. The modeled form is
 * com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry.
 */
@Deprecated
public interface IDataDefinitionEntry {

	String getKind();

	String getValue();
}
