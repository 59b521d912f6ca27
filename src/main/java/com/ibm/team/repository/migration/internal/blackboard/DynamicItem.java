package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IDynamicItem;

/**
 * An item state of a type that the repository no longer knows.
 * 
 * @model
 */
public interface DynamicItem extends DynamicItemHandle, IDynamicItem {
}
