package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;

/**
 * A handle to an item of a type that the repository no longer knows.
 * 
 * @model
 */
public interface DynamicItemHandle extends DynamicElement, IDynamicItemHandle {
}
