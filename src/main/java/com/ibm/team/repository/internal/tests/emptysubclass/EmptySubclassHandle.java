/*
 * Declares no members; it is a handle type that derives from EmptySimpleItemHandle alone.
 */
package com.ibm.team.repository.internal.tests.emptysubclass;

public interface EmptySubclassHandle extends EmptySimpleItemHandle {
}
