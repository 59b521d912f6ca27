package com.ibm.team.repository.internal.tests.twohelperinstances;

import com.ibm.team.repository.internal.tests.twohelperinstances.impl.TwohelperinstancesFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each non-abstract class of
 * the model.
 *
 * @see com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesPackage
 */
public interface TwohelperinstancesFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 */
	TwohelperinstancesFactory eINSTANCE = TwohelperinstancesFactoryImpl.init();

	TwoHelperInstances createTwoHelperInstances();

	TwoHelperInstancesHandle createTwoHelperInstancesHandle();

	TwohelperinstancesPackage getTwohelperinstancesPackage();

} // TwohelperinstancesFactory
