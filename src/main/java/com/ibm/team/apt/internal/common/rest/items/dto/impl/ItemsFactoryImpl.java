/*
 * Makes the two DTO implementations of the items metamodel, either through their own create
 * methods or reflectively through create. create maps a class id to a new instance: 0 gives a
 * UIItemDTOImpl and 1 a ResultDTOImpl, which are the ids that ItemsPackageImpl assigns with
 * createEClass.
 */
package com.ibm.team.apt.internal.common.rest.items.dto.impl;

import com.ibm.team.apt.internal.common.rest.items.dto.ItemsFactory;
import com.ibm.team.apt.internal.common.rest.items.dto.ItemsPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Makes the objects of ItemsPackage by class id.
 */
public class ItemsFactoryImpl extends EFactoryImpl implements ItemsFactory {
	/**
	 * The factory registered under the package's namespace URI, else a new one.
	 */
	public static ItemsFactory init() {
		// A factory already registered under the namespace URI wins, so callers share it; anything
		// else, null included, leads to a new instance.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(ItemsPackage.eNS_URI);
		if (registered instanceof ItemsFactory)
			return (ItemsFactory) registered;
		return new ItemsFactoryImpl();
	}

	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return createUIItemDTO();
			case 1: return createResultDTO();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public UIItemDTO createUIItemDTO() {
		return new UIItemDTOImpl();
	}

	public ResultDTO createResultDTO() {
		return new ResultDTOImpl();
	}

}
