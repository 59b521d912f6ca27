package com.ibm.team.vs.internal.service.dto;

import com.ibm.team.vs.internal.service.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.vs.internal.service.dto.DtoPackage
 * @generated
 */
public interface DtoFactory extends EFactory
{
  public static final DtoFactory eINSTANCE =
    DtoFactoryImpl.init();

  /**
   * Returns a new object of class '<em>Contributor</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Contributor</em>'.
   * @generated
   */
  ContributorDTO createContributorDTO();

  /**
   * Returns a new object of class '<em>Development Line</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Development Line</em>'.
   * @generated
   */
  DevelopmentLineDTO createDevelopmentLineDTO();

  /**
   * Returns a new object of class '<em>Process Area</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Process Area</em>'.
   * @generated
   */
  ProcessAreaDTO createProcessAreaDTO();

  /**
   * Returns a new object of class '<em>Project Area</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Project Area</em>'.
   * @generated
   */
  ProjectAreaDTO createProjectAreaDTO();

  /**
   * Returns a new object of class '<em>Repo Item</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Repo Item</em>'.
   * @generated
   */
  RepoItemDTO createRepoItemDTO();

  /**
   * Returns a new object of class '<em>Team Area</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Team Area</em>'.
   * @generated
   */
  TeamAreaDTO createTeamAreaDTO();

  /**
   * Returns a new object of class '<em>Iteration</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Iteration</em>'.
   * @generated
   */
  IterationDTO createIterationDTO();

  /**
   * Returns a new object of class '<em>Result Set</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Result Set</em>'.
   * @generated
   */
  ResultSetDTO createResultSetDTO();

  /**
   * Returns a new object of class '<em>Compact Rendering Representation</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Compact Rendering Representation</em>'.
   * @generated
   */
  CompactRenderingRepresentationDTO createCompactRenderingRepresentationDTO();

  /**
   * Returns a new object of class '<em>Resolution Error</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Resolution Error</em>'.
   * @generated
   */
  ResolutionErrorDTO createResolutionErrorDTO();

  /**
   * Returns the package supported by this factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the package supported by this factory.
   * @generated
   */
  DtoPackage getDtoPackage();

} // DtoFactory
