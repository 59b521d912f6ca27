/*
 * Creates instances of the nested helper-list model classes. init() asks the global EPackage
 * registry for a factory registered under this model's namespace URI. It builds a new factory only
 * when none is registered or the lookup throws, and it logs the exception in that case.
 * create(EClass) switches on the classifier ID defined in NestedhelperlistsPackage and calls the
 * matching typed create method. Each typed method just instantiates its implementation class, so
 * new objects start with no contents.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists.impl;

import com.ibm.team.repository.internal.tests.nestedhelperlists.Level1;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level2;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level3;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperLists;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedHelperListsHandle;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsFactory;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class NestedhelperlistsFactoryImpl extends EFactoryImpl implements NestedhelperlistsFactory {

	public static NestedhelperlistsFactory init() {
		try {
			// If the registry holds an object of another type under this URI, the cast throws
			// ClassCastException. The catch below logs it and a fresh factory is still returned.
			NestedhelperlistsFactory theNestedhelperlistsFactory = (NestedhelperlistsFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests.nestedhelperlists"); 
			if (theNestedhelperlistsFactory != null) {
				return theNestedhelperlistsFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new NestedhelperlistsFactoryImpl();
	}

	public NestedhelperlistsFactoryImpl() {
		super();
	}

	/**
	 * Only the classifier ID is compared, not the EClass itself. An ID with no case here, for
	 * example a class added to the package without a matching branch, throws
	 * IllegalArgumentException naming that class.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case NestedhelperlistsPackage.NESTED_HELPER_LISTS: return (EObject)createNestedHelperLists();
			case NestedhelperlistsPackage.NESTED_HELPER_LISTS_HANDLE: return (EObject)createNestedHelperListsHandle();
			case NestedhelperlistsPackage.LEVEL1: return (EObject)createLevel1();
			case NestedhelperlistsPackage.LEVEL2: return (EObject)createLevel2();
			case NestedhelperlistsPackage.LEVEL3: return (EObject)createLevel3();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public NestedHelperLists createNestedHelperLists() {
		NestedHelperListsImpl nestedHelperLists = new NestedHelperListsImpl();
		return nestedHelperLists;
	}

	public NestedHelperListsHandle createNestedHelperListsHandle() {
		NestedHelperListsHandleImpl nestedHelperListsHandle = new NestedHelperListsHandleImpl();
		return nestedHelperListsHandle;
	}

	public Level1 createLevel1() {
		Level1Impl level1 = new Level1Impl();
		return level1;
	}

	public Level2 createLevel2() {
		Level2Impl level2 = new Level2Impl();
		return level2;
	}

	public Level3 createLevel3() {
		Level3Impl level3 = new Level3Impl();
		return level3;
	}

	public NestedhelperlistsPackage getNestedhelperlistsPackage() {
		// getEPackage returns the package this factory is attached to. The cast assumes it is the
		// nested helper lists package, which the package constructor sets up by passing this
		// factory.
		return (NestedhelperlistsPackage)getEPackage();
	}

	public static NestedhelperlistsPackage getPackage() {
		return NestedhelperlistsPackage.eINSTANCE;
	}

}
