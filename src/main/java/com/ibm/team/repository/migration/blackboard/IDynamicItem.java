package com.ibm.team.repository.migration.blackboard;

/**
 * An item, read during a migration, whose type is not known to the repository.
 */
public interface IDynamicItem extends IDynamicItemHandle, IDynamicElement {
}
