package com.ibm.team.enterprise.zos.systemdefinition.common;

/**
 * An entry of a DD allocation or concatenation in the older z/OS system definition form. The
 * modeled form is com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry.
 */
@Deprecated
public interface IDataDefinitionEntry {

}
