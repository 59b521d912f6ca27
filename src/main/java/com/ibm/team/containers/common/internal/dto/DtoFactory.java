package com.ibm.team.containers.common.internal.dto;

import com.ibm.team.containers.common.internal.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.containers.common.internal.dto.DtoPackage
 * @generated
 */
public interface DtoFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	DtoFactory eINSTANCE = DtoFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Item Container Query Params</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Item Container Query Params</em>'.
	 * @generated
	 */
	ItemContainerQueryParams createItemContainerQueryParams();

	/**
	 * Returns a new object of class '<em>Item Container Query Result</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Item Container Query Result</em>'.
	 * @generated
	 */
	ItemContainerQueryResult createItemContainerQueryResult();

	/**
	 * Returns a new object of class '<em>Filtered Item Container Query Params</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Filtered Item Container Query Params</em>'.
	 * @generated
	 */
	FilteredItemContainerQueryParams createFilteredItemContainerQueryParams();

	/**
	 * Returns a new object of class '<em>Item Container Response</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Item Container Response</em>'.
	 * @generated
	 */
	ItemContainerResponse createItemContainerResponse();

	/**
	 * Returns a new object of class '<em>Item Container Create Response</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Item Container Create Response</em>'.
	 * @generated
	 */
	ItemContainerCreateResponse createItemContainerCreateResponse();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	DtoPackage getDtoPackage();

} //DtoFactory
