package com.ibm.team.apt.internal.common.rest.items.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.impl.ItemsPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The metamodel of the items that the planning REST services hand out (UIItemDTO) and the result of a planning query.
 */
public interface ItemsPackage extends EPackage {
	String eNAME = "items"; //$NON-NLS-1$

	/**
	 * The namespace URI under which the package is registered.
	 */
	String eNS_URI = "com.ibm.team.apt.rest.items"; //$NON-NLS-1$

	String eNS_PREFIX = "aptRESTItems"; //$NON-NLS-1$

	ItemsPackage eINSTANCE = ItemsPackageImpl.init();

	EClass getUIItemDTO();

	EClass getResultDTO();

	/**
	 * The classes that the implementations name.
	 */
	interface Literals {
		EClass UI_ITEM_DTO = eINSTANCE.getUIItemDTO();

		EClass RESULT_DTO = eINSTANCE.getResultDTO();
	}
}
