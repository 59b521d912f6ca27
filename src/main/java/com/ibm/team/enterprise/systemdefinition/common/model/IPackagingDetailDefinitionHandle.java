package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a packaging detail definition: how packaging ships an item.
 */
public interface IPackagingDetailDefinitionHandle extends ISystemDefinitionHandle {
}
