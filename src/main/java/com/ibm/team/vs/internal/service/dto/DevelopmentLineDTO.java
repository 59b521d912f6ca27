package com.ibm.team.vs.internal.service.dto;

import java.util.Date;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Development Line</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getSummary <em>Summary</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#isProjectTimeline <em>Project Timeline</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getStartDate <em>Start Date</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getEndDate <em>End Date</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#isArchived <em>Archived</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getCurrentIterationItemId <em>Current Iteration Item Id</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO()
 * @model kind="class"
 * @generated
 */

public interface DevelopmentLineDTO extends RepoItemDTO
{
  /**
   * Returns the value of the '<em><b>Description</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Description</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Description</em>' attribute.
   * @see #isSetDescription()
   * @see #unsetDescription()
   * @see #setDescription(String)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_Description()
   * @model unique="false" unsettable="true"
   * @generated
   */
  String getDescription();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getDescription <em>Description</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Description</em>' attribute.
   * @see #isSetDescription()
   * @see #unsetDescription()
   * @see #getDescription()
   * @generated
   */
  void setDescription(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getDescription <em>Description</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetDescription()
   * @see #getDescription()
   * @see #setDescription(String)
   * @generated
   */
  void unsetDescription();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getDescription <em>Description</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Description</em>' attribute is set.
   * @see #unsetDescription()
   * @see #getDescription()
   * @see #setDescription(String)
   * @generated
   */
  boolean isSetDescription();

  /**
   * Returns the value of the '<em><b>Label</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Label</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Label</em>' attribute.
   * @see #isSetLabel()
   * @see #unsetLabel()
   * @see #setLabel(String)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_Label()
   * @model unique="false" unsettable="true"
   * @generated
   */
  String getLabel();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getLabel <em>Label</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Label</em>' attribute.
   * @see #isSetLabel()
   * @see #unsetLabel()
   * @see #getLabel()
   * @generated
   */
  void setLabel(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getLabel <em>Label</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetLabel()
   * @see #getLabel()
   * @see #setLabel(String)
   * @generated
   */
  void unsetLabel();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getLabel <em>Label</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Label</em>' attribute is set.
   * @see #unsetLabel()
   * @see #getLabel()
   * @see #setLabel(String)
   * @generated
   */
  boolean isSetLabel();

  /**
   * Returns the value of the '<em><b>Summary</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Summary</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Summary</em>' attribute.
   * @see #isSetSummary()
   * @see #unsetSummary()
   * @see #setSummary(String)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_Summary()
   * @model unique="false" unsettable="true"
   * @generated
   */
  String getSummary();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getSummary <em>Summary</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Summary</em>' attribute.
   * @see #isSetSummary()
   * @see #unsetSummary()
   * @see #getSummary()
   * @generated
   */
  void setSummary(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getSummary <em>Summary</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetSummary()
   * @see #getSummary()
   * @see #setSummary(String)
   * @generated
   */
  void unsetSummary();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getSummary <em>Summary</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Summary</em>' attribute is set.
   * @see #unsetSummary()
   * @see #getSummary()
   * @see #setSummary(String)
   * @generated
   */
  boolean isSetSummary();

  /**
   * Returns the value of the '<em><b>Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Id</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Id</em>' attribute.
   * @see #isSetId()
   * @see #unsetId()
   * @see #setId(String)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_Id()
   * @model unique="false" unsettable="true"
   * @generated
   */
  String getId();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getId <em>Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Id</em>' attribute.
   * @see #isSetId()
   * @see #unsetId()
   * @see #getId()
   * @generated
   */
  void setId(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getId <em>Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetId()
   * @see #getId()
   * @see #setId(String)
   * @generated
   */
  void unsetId();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getId <em>Id</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Id</em>' attribute is set.
   * @see #unsetId()
   * @see #getId()
   * @see #setId(String)
   * @generated
   */
  boolean isSetId();

  /**
   * Returns the value of the '<em><b>Project Timeline</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Project Timeline</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Project Timeline</em>' attribute.
   * @see #isSetProjectTimeline()
   * @see #unsetProjectTimeline()
   * @see #setProjectTimeline(boolean)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_ProjectTimeline()
   * @model unsettable="true"
   * @generated
   */
  boolean isProjectTimeline();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#isProjectTimeline <em>Project Timeline</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Project Timeline</em>' attribute.
   * @see #isSetProjectTimeline()
   * @see #unsetProjectTimeline()
   * @see #isProjectTimeline()
   * @generated
   */
  void setProjectTimeline(boolean value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#isProjectTimeline <em>Project Timeline</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetProjectTimeline()
   * @see #isProjectTimeline()
   * @see #setProjectTimeline(boolean)
   * @generated
   */
  void unsetProjectTimeline();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#isProjectTimeline <em>Project Timeline</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Project Timeline</em>' attribute is set.
   * @see #unsetProjectTimeline()
   * @see #isProjectTimeline()
   * @see #setProjectTimeline(boolean)
   * @generated
   */
  boolean isSetProjectTimeline();

  /**
   * Returns the value of the '<em><b>Start Date</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Start Date</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Start Date</em>' attribute.
   * @see #isSetStartDate()
   * @see #unsetStartDate()
   * @see #setStartDate(Date)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_StartDate()
   * @model unsettable="true"
   * @generated
   */
  Date getStartDate();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getStartDate <em>Start Date</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Start Date</em>' attribute.
   * @see #isSetStartDate()
   * @see #unsetStartDate()
   * @see #getStartDate()
   * @generated
   */
  void setStartDate(Date value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getStartDate <em>Start Date</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetStartDate()
   * @see #getStartDate()
   * @see #setStartDate(Date)
   * @generated
   */
  void unsetStartDate();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getStartDate <em>Start Date</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Start Date</em>' attribute is set.
   * @see #unsetStartDate()
   * @see #getStartDate()
   * @see #setStartDate(Date)
   * @generated
   */
  boolean isSetStartDate();

  /**
   * Returns the value of the '<em><b>End Date</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>End Date</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>End Date</em>' attribute.
   * @see #isSetEndDate()
   * @see #unsetEndDate()
   * @see #setEndDate(Date)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_EndDate()
   * @model unsettable="true"
   * @generated
   */
  Date getEndDate();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getEndDate <em>End Date</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>End Date</em>' attribute.
   * @see #isSetEndDate()
   * @see #unsetEndDate()
   * @see #getEndDate()
   * @generated
   */
  void setEndDate(Date value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getEndDate <em>End Date</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetEndDate()
   * @see #getEndDate()
   * @see #setEndDate(Date)
   * @generated
   */
  void unsetEndDate();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getEndDate <em>End Date</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>End Date</em>' attribute is set.
   * @see #unsetEndDate()
   * @see #getEndDate()
   * @see #setEndDate(Date)
   * @generated
   */
  boolean isSetEndDate();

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
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_Archived()
   * @model unsettable="true"
   * @generated
   */
  boolean isArchived();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#isArchived <em>Archived</em>}' attribute.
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
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#isArchived <em>Archived</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetArchived()
   * @see #isArchived()
   * @see #setArchived(boolean)
   * @generated
   */
  void unsetArchived();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#isArchived <em>Archived</em>}' attribute is set.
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
   * Returns the value of the '<em><b>Current Iteration Item Id</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <p>
   * If the meaning of the '<em>Current Iteration Item Id</em>' attribute isn't clear,
   * there really should be more of a description here...
   * </p>
   * <!-- end-user-doc -->
   * @return the value of the '<em>Current Iteration Item Id</em>' attribute.
   * @see #isSetCurrentIterationItemId()
   * @see #unsetCurrentIterationItemId()
   * @see #setCurrentIterationItemId(String)
   * @see com.ibm.team.vs.internal.service.dto.DtoPackage#getDevelopmentLineDTO_CurrentIterationItemId()
   * @model unique="false" unsettable="true"
   * @generated
   */
  String getCurrentIterationItemId();

  /**
   * Sets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getCurrentIterationItemId <em>Current Iteration Item Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Current Iteration Item Id</em>' attribute.
   * @see #isSetCurrentIterationItemId()
   * @see #unsetCurrentIterationItemId()
   * @see #getCurrentIterationItemId()
   * @generated
   */
  void setCurrentIterationItemId(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getCurrentIterationItemId <em>Current Iteration Item Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetCurrentIterationItemId()
   * @see #getCurrentIterationItemId()
   * @see #setCurrentIterationItemId(String)
   * @generated
   */
  void unsetCurrentIterationItemId();

  /**
   * Returns whether the value of the '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO#getCurrentIterationItemId <em>Current Iteration Item Id</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Current Iteration Item Id</em>' attribute is set.
   * @see #unsetCurrentIterationItemId()
   * @see #getCurrentIterationItemId()
   * @see #setCurrentIterationItemId(String)
   * @generated
   */
  boolean isSetCurrentIterationItemId();

} // DevelopmentLineDTO
