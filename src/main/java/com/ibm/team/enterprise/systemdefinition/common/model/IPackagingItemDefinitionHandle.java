package com.ibm.team.enterprise.systemdefinition.common.model;

/**
 * A handle to a packaging item definition: an item that packaging ships.
 */
public interface IPackagingItemDefinitionHandle extends ISystemDefinitionHandle {
}
