package com.ibm.team.repository.internal.tests.twohelperinstances;

import com.ibm.team.repository.internal.tests.twohelperinstances.impl.TwohelperinstancesPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> of the two-helper-instances test model: an auditable with two contained
 * contents. It holds the id of each class and of each feature a class adds, and a getter for the
 * meta object of each.
 *
 * @see com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesFactory
 */
public interface TwohelperinstancesPackage extends EPackage {

	String eNAME = "twohelperinstances"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.repository.tests.twohelperinstances"; //$NON-NLS-1$

	String eNS_PREFIX = "twohelperinstances"; //$NON-NLS-1$

	/**
	 * The singleton instance of the package.
	 */
	TwohelperinstancesPackage eINSTANCE = TwohelperinstancesPackageImpl.init();

	/*
	 * The id of each class (its place in the package's classifiers), followed by the ids of the
	 * features it adds after the 20 an auditable has.
	 */

	int TWO_HELPER_INSTANCES = 0;
	int TWO_HELPER_INSTANCES__CONTENTS = 20;
	int TWO_HELPER_INSTANCES__MORE_CONTENTS = 21;

	int TWO_HELPER_INSTANCES_HANDLE = 1;

	EClass getTwoHelperInstances();

	EReference getTwoHelperInstances_Contents();

	EReference getTwoHelperInstances_MoreContents();

	EClass getTwoHelperInstancesHandle();

	/**
	 * @return the factory that creates the instances of the model
	 */
	TwohelperinstancesFactory getTwohelperinstancesFactory();

	/**
	 * The meta objects of each class and feature of the model.
	 */
	interface Literals {
		EClass TWO_HELPER_INSTANCES = eINSTANCE.getTwoHelperInstances();
		EReference TWO_HELPER_INSTANCES__CONTENTS = eINSTANCE.getTwoHelperInstances_Contents();
		EReference TWO_HELPER_INSTANCES__MORE_CONTENTS = eINSTANCE.getTwoHelperInstances_MoreContents();
		EClass TWO_HELPER_INSTANCES_HANDLE = eINSTANCE.getTwoHelperInstancesHandle();
	}

} // TwohelperinstancesPackage
