/*
 * Declares the EMF factory that creates the root item, its handle and the three helper levels.
 * eINSTANCE comes from the implementation's static init, and getNestedhelperlistsPackage leads
 * back to the matching metadata.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists;

import com.ibm.team.repository.internal.tests.nestedhelperlists.impl.NestedhelperlistsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface NestedhelperlistsFactory extends EFactory {

	NestedhelperlistsFactory eINSTANCE = NestedhelperlistsFactoryImpl.init();

	NestedHelperLists createNestedHelperLists();

	NestedHelperListsHandle createNestedHelperListsHandle();

	Level1 createLevel1();

	Level2 createLevel2();

	Level3 createLevel3();

	NestedhelperlistsPackage getNestedhelperlistsPackage();
}
