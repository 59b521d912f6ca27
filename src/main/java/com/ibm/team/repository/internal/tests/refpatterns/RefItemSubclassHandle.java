package com.ibm.team.repository.internal.tests.refpatterns;

/**
 * Handle for the {@link RefItemSubclass} interface.
 */
public interface RefItemSubclassHandle extends RefItemHandle {
}
