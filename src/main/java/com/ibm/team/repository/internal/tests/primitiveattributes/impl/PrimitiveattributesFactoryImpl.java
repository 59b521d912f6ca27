package com.ibm.team.repository.internal.tests.primitiveattributes.impl;

import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesFactory;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class PrimitiveattributesFactoryImpl extends EFactoryImpl implements PrimitiveattributesFactory {

	/**
	 * @return the factory registered for the package's namespace URI, or a new one when none is
	 *         registered yet
	 */
	public static PrimitiveattributesFactory init() {
		try {
			PrimitiveattributesFactory thePrimitiveattributesFactory = (PrimitiveattributesFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.internal.tests.primitiveattributes"); //$NON-NLS-1$
			if (thePrimitiveattributesFactory != null) {
				return thePrimitiveattributesFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new PrimitiveattributesFactoryImpl();
	}

	public PrimitiveattributesFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case PrimitiveattributesPackage.PRIMITIVE_ITEM: return (EObject)createPrimitiveItem();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM_HANDLE: return (EObject)createPrimitiveItemHandle();
			case PrimitiveattributesPackage.PRIMITIVE_HELPER: return (EObject)createPrimitiveHelper();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public PrimitiveItem createPrimitiveItem() {
		return new PrimitiveItemImpl();
	}

	public PrimitiveItemHandle createPrimitiveItemHandle() {
		return new PrimitiveItemHandleImpl();
	}

	public PrimitiveHelper createPrimitiveHelper() {
		return new PrimitiveHelperImpl();
	}

	public PrimitiveattributesPackage getPrimitiveattributesPackage() {
		return (PrimitiveattributesPackage)getEPackage();
	}

} //PrimitiveattributesFactoryImpl
