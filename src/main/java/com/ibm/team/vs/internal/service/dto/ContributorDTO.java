package com.ibm.team.vs.internal.service.dto;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Contributor</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#isArchived <em>Archived</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getEmailAddress <em>Email Address</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getRoles <em>Roles</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getUserId <em>User Id</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getProcessAreas <em>Process Areas</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getContributorDTO()
 * @model kind="class"
 * @generated
 */

public interface ContributorDTO extends RepoItemDTO
{
  /**
   * Returns the value of the '<em><b>Archived</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Archived</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Archived</em>' attribute.
   * @see #isSetArchived()
   * @see #unsetArchived()
   * @see #setArchived(boolean)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getContributorDTO_Archived()
   * @model unsettable="true"
   * @generated
   */
  boolean isArchived();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#isArchived <em>Archived</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Archived</em>' attribute.
   * @see #isSetArchived()
   * @see #unsetArchived()
   * @see #isArchived()
   * @generated
   */
  void setArchived(boolean value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#isArchived <em>Archived</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetArchived()
   * @see #isArchived()
   * @see #setArchived(boolean)
   * @generated
   */
  void unsetArchived();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#isArchived <em>Archived</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Archived</em>' attribute is set.
   * @see #unsetArchived()
   * @see #isArchived()
   * @see #setArchived(boolean)
   * @generated
   */
  boolean isSetArchived();

  /**
   * Returns the value of the '<em><b>Email Address</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Email Address</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Email Address</em>' attribute.
   * @see #isSetEmailAddress()
   * @see #unsetEmailAddress()
   * @see #setEmailAddress(String)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getContributorDTO_EmailAddress()
   * @model unique="false" unsettable="true"
   * @generated
   */
  String getEmailAddress();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getEmailAddress <em>Email Address</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Email Address</em>' attribute.
   * @see #isSetEmailAddress()
   * @see #unsetEmailAddress()
   * @see #getEmailAddress()
   * @generated
   */
  void setEmailAddress(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getEmailAddress <em>Email Address</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetEmailAddress()
   * @see #getEmailAddress()
   * @see #setEmailAddress(String)
   * @generated
   */
  void unsetEmailAddress();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getEmailAddress <em>Email Address</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Email Address</em>' attribute is set.
   * @see #unsetEmailAddress()
   * @see #getEmailAddress()
   * @see #setEmailAddress(String)
   * @generated
   */
  boolean isSetEmailAddress();

  /**
   * Returns the value of the '<em><b>Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Name</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Name</em>' attribute.
   * @see #isSetName()
   * @see #unsetName()
   * @see #setName(String)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getContributorDTO_Name()
   * @model unique="false" unsettable="true"
   * @generated
   */
  String getName();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getName <em>Name</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Name</em>' attribute.
   * @see #isSetName()
   * @see #unsetName()
   * @see #getName()
   * @generated
   */
  void setName(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getName <em>Name</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetName()
   * @see #getName()
   * @see #setName(String)
   * @generated
   */
  void unsetName();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getName <em>Name</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Name</em>' attribute is set.
   * @see #unsetName()
   * @see #getName()
   * @see #setName(String)
   * @generated
   */
  boolean isSetName();

  /**
   * Returns the value of the '<em><b>Roles</b></em>' attribute list.
   * The list contents are of type {@link java.lang.String}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Roles</em>' attribute list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Roles</em>' attribute list.
   * @see #isSetRoles()
   * @see #unsetRoles()
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getContributorDTO_Roles()
   * @model unique="false" unsettable="true"
   * @generated
   */
  List getRoles();

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getRoles <em>Roles</em>}' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetRoles()
   * @see #getRoles()
   * @generated
   */
  void unsetRoles();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getRoles <em>Roles</em>}' attribute list is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Roles</em>' attribute list is set.
   * @see #unsetRoles()
   * @see #getRoles()
   * @generated
   */
  boolean isSetRoles();

  /**
   * Returns the value of the '<em><b>User Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>User Id</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>User Id</em>' attribute.
   * @see #isSetUserId()
   * @see #unsetUserId()
   * @see #setUserId(String)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getContributorDTO_UserId()
   * @model unique="false" unsettable="true"
   * @generated
   */
  String getUserId();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getUserId <em>User Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>User Id</em>' attribute.
   * @see #isSetUserId()
   * @see #unsetUserId()
   * @see #getUserId()
   * @generated
   */
  void setUserId(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getUserId <em>User Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetUserId()
   * @see #getUserId()
   * @see #setUserId(String)
   * @generated
   */
  void unsetUserId();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getUserId <em>User Id</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>User Id</em>' attribute is set.
   * @see #unsetUserId()
   * @see #getUserId()
   * @see #setUserId(String)
   * @generated
   */
  boolean isSetUserId();

  /**
   * Returns the value of the '<em><b>Process Areas</b></em>' attribute list.
   * The list contents are of type {@link java.lang.String}.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Process Areas</em>' attribute list isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Process Areas</em>' attribute list.
   * @see #isSetProcessAreas()
   * @see #unsetProcessAreas()
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getContributorDTO_ProcessAreas()
   * @model unique="false" unsettable="true"
   * @generated
   */
  List getProcessAreas();

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getProcessAreas <em>Process Areas</em>}' attribute list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetProcessAreas()
   * @see #getProcessAreas()
   * @generated
   */
  void unsetProcessAreas();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO#getProcessAreas <em>Process Areas</em>}' attribute list is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Process Areas</em>' attribute list is set.
   * @see #unsetProcessAreas()
   * @see #getProcessAreas()
   * @generated
   */
  boolean isSetProcessAreas();

} // ContributorDTO
