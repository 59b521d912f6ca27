package com.ibm.team.repository.migration.blackboard;

/**
 * An element that an unknown property refers to: a referenced item or helper, or where its type is
 * no longer known, the unknown properties it was flattened into.
 */
public interface IWrappedElement {
}
