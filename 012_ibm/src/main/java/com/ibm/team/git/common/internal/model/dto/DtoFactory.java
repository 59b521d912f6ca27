package com.ibm.team.git.common.internal.model.dto;

import com.ibm.team.git.common.internal.model.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.git.common.internal.model.dto.DtoPackage
 * @generated
 */
public interface DtoFactory extends EFactory
{
   /**
    * The singleton instance of the factory.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
   DtoFactory eINSTANCE = DtoFactoryImpl.init();

   /**
    * Returns a new object of class '<em>Git Repository Descriptor DTO</em>'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return a new object of class '<em>Git Repository Descriptor DTO</em>'.
    * @generated
    */
   GitRepositoryDescriptorDTO createGitRepositoryDescriptorDTO();

   /**
    * Returns a new object of class '<em>Git Ref Descriptor DTO</em>'.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return a new object of class '<em>Git Ref Descriptor DTO</em>'.
    * @generated
    */
   GitRefDescriptorDTO createGitRefDescriptorDTO();

   /**
    * Returns the package supported by this factory.
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @return the package supported by this factory.
    * @generated
    */
   DtoPackage getDtoPackage();

} //DtoFactory
