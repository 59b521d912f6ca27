package com.ibm.team.repository.internal.tests.twohelperinstances.impl;

import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstances;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstancesHandle;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesFactory;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class TwohelperinstancesFactoryImpl extends EFactoryImpl implements TwohelperinstancesFactory {

	/**
	 * @return the factory registered for the package's namespace URI, or a new one when none is
	 *         registered yet
	 */
	public static TwohelperinstancesFactory init() {
		try {
			TwohelperinstancesFactory theTwohelperinstancesFactory = (TwohelperinstancesFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests.twohelperinstances"); //$NON-NLS-1$
			if (theTwohelperinstancesFactory != null) {
				return theTwohelperinstancesFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new TwohelperinstancesFactoryImpl();
	}

	public TwohelperinstancesFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case TwohelperinstancesPackage.TWO_HELPER_INSTANCES: return (EObject)createTwoHelperInstances();
			case TwohelperinstancesPackage.TWO_HELPER_INSTANCES_HANDLE: return (EObject)createTwoHelperInstancesHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public TwoHelperInstances createTwoHelperInstances() {
		return new TwoHelperInstancesImpl();
	}

	public TwoHelperInstancesHandle createTwoHelperInstancesHandle() {
		return new TwoHelperInstancesHandleImpl();
	}

	public TwohelperinstancesPackage getTwohelperinstancesPackage() {
		return (TwohelperinstancesPackage)getEPackage();
	}

} //TwohelperinstancesFactoryImpl
