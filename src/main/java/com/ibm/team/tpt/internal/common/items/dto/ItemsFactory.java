package com.ibm.team.tpt.internal.common.items.dto;

import com.ibm.team.tpt.internal.common.items.dto.impl.ItemsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a
 * create method for each non-abstract class of the model. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.tpt.internal.common.items.dto.ItemsPackage
 * @generated
 */
public interface ItemsFactory extends EFactory {
	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	ItemsFactory eINSTANCE = ItemsFactoryImpl
			.init();

	/**
	 * Returns a new object of class '<em>UI Item DTO</em>'. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>UI Item DTO</em>'.
	 * @generated
	 */
	UIItemDTO createUIItemDTO();

	/**
	 * Returns the package supported by this factory. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	ItemsPackage getItemsPackage();

} //ItemsFactory
