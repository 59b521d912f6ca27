package com.ibm.team.containers.common.internal.rest.dto;

import com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage
 * @generated
 */
public interface RestDtoFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    RestDtoFactory eINSTANCE = RestDtoFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Item Container Query Result DTO</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Item Container Query Result DTO</em>'.
     * @generated
     */
    ItemContainerQueryResultDTO createItemContainerQueryResultDTO();

    /**
     * Returns a new object of class '<em>Item Container List DTO</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Item Container List DTO</em>'.
     * @generated
     */
    ItemContainerListDTO createItemContainerListDTO();

    /**
     * Returns a new object of class '<em>Item Handle DTO</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Item Handle DTO</em>'.
     * @generated
     */
    ItemHandleDTO createItemHandleDTO();

    /**
     * Returns a new object of class '<em>Item Container DTO</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Item Container DTO</em>'.
     * @generated
     */
    ItemContainerDTO createItemContainerDTO();

    /**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the package supported by this factory.
     * @generated
     */
    RestDtoPackage getRestDtoPackage();

} //RestDtoFactory
