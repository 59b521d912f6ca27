/*
 * Extends EmptySimpleItem and EmptySubclassHandle without adding any members of its own.
 */
package com.ibm.team.repository.internal.tests.emptysubclass;

public interface EmptySubclass extends EmptySimpleItem, EmptySubclassHandle {
}
