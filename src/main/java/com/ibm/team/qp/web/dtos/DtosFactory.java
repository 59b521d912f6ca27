package com.ibm.team.qp.web.dtos;

import com.ibm.team.qp.web.dtos.impl.DtosFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface DtosFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    DtosFactory eINSTANCE = DtosFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Project Dto</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Project Dto</em>'.
     * @generated
     */
    ProjectDto createProjectDto();

    /**
     * Returns a new object of class '<em>Project Configuration Dto</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Project Configuration Dto</em>'.
     * @generated
     */
    ProjectConfigurationDto createProjectConfigurationDto();

    /**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the package supported by this factory.
     * @generated
     */
    DtosPackage getDtosPackage();

} //DtosFactory
