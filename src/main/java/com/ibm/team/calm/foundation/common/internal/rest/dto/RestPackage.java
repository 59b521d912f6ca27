package com.ibm.team.calm.foundation.common.internal.rest.dto;

import com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestFactory
 */
public interface RestPackage extends EPackage {
  /**
   * The package name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   */
  String eNAME = "rest";

  /**
   * The package namespace URI.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   */
  String eNS_URI = "com.ibm.team.calm.foundation.rest.dto";

  /**
   * The package namespace name.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   */
  String eNS_PREFIX = "calmfoundation.restDTO";

  /**
   * The singleton instance of the package.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   */
  RestPackage eINSTANCE = RestPackageImpl.init();

  /**
   * The meta object id for the '<em>Picker Description DTO</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getPickerDescriptionDTO()
   */
  int PICKER_DESCRIPTION_DTO = 0;

  /**
   * The feature id for the '<em><b>Title</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int PICKER_DESCRIPTION_DTO__TITLE = 0;

  /**
   * The feature id for the '<em><b>Label</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int PICKER_DESCRIPTION_DTO__LABEL = 1;

  /**
   * The feature id for the '<em><b>Url</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int PICKER_DESCRIPTION_DTO__URL = 2;

  /**
   * The feature id for the '<em><b>Width Hint</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int PICKER_DESCRIPTION_DTO__WIDTH_HINT = 3;

  /**
   * The feature id for the '<em><b>Height Hint</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int PICKER_DESCRIPTION_DTO__HEIGHT_HINT = 4;

  /**
   * The feature id for the '<em><b>Namespace</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int PICKER_DESCRIPTION_DTO__NAMESPACE = 5;

  /**
   * The feature id for the '<em><b>Picker Type</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int PICKER_DESCRIPTION_DTO__PICKER_TYPE = 6;

  /**
   * The number of structural features of the '<em>Picker Description DTO</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int PICKER_DESCRIPTION_DTO_FEATURE_COUNT = 7;

  /**
   * The meta object id for the '<em>Service Provider DTO</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getServiceProviderDTO()
   */
  int SERVICE_PROVIDER_DTO = 1;

  /**
   * The feature id for the '<em><b>Service Document Url</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int SERVICE_PROVIDER_DTO__SERVICE_DOCUMENT_URL = 0;

  /**
   * The feature id for the '<em><b>Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int SERVICE_PROVIDER_DTO__NAME = 1;

  /**
   * The feature id for the '<em><b>Item Link Type</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int SERVICE_PROVIDER_DTO__ITEM_LINK_TYPE = 2;

  /**
   * The feature id for the '<em><b>Item Link Name</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int SERVICE_PROVIDER_DTO__ITEM_LINK_NAME = 3;

  /**
   * The feature id for the '<em><b>Project Link Type</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int SERVICE_PROVIDER_DTO__PROJECT_LINK_TYPE = 4;

  /**
   * The feature id for the '<em><b>Has Selection Dialog</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int SERVICE_PROVIDER_DTO__HAS_SELECTION_DIALOG = 5;

  /**
   * The feature id for the '<em><b>Has Creation Dialog</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int SERVICE_PROVIDER_DTO__HAS_CREATION_DIALOG = 6;

  /**
   * The number of structural features of the '<em>Service Provider DTO</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int SERVICE_PROVIDER_DTO_FEATURE_COUNT = 7;

  /**
   * The meta object id for the '<em>Resource Result DTO</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getResourceResultDTO()
   */
  int RESOURCE_RESULT_DTO = 2;

  /**
   * The feature id for the '<em><b>Content</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int RESOURCE_RESULT_DTO__CONTENT = 0;

  /**
   * The feature id for the '<em><b>Error Message</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int RESOURCE_RESULT_DTO__ERROR_MESSAGE = 1;

  /**
   * The feature id for the '<em><b>Version</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int RESOURCE_RESULT_DTO__VERSION = 2;

  /**
   * The number of structural features of the '<em>Resource Result DTO</em>' class.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @ordered
   */
  int RESOURCE_RESULT_DTO_FEATURE_COUNT = 3;

  /**
   * The meta object id for the '<em>GC Info DTO</em>' class.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getGCInfo_DTO()
   */
  int GC_INFO_DTO = 3;

  int GC_INFO_DTO__SERVER_URI = 0;

  int GC_INFO_DTO__PICKER_DIALOG = 1;

  int GC_INFO_DTO_FEATURE_COUNT = 2;

  /**
   * The meta object id for the '<em>Oslc Dialog DTO</em>' class.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getOslcDialog_DTO()
   */
  int OSLC_DIALOG_DTO = 4;

  int OSLC_DIALOG_DTO__TITLE = 0;

  int OSLC_DIALOG_DTO__LABEL = 1;

  int OSLC_DIALOG_DTO__DIALOG_URI = 2;

  int OSLC_DIALOG_DTO__HINT_WIDTH = 3;

  int OSLC_DIALOG_DTO__HINT_HEIGHT = 4;

  int OSLC_DIALOG_DTO__RESOURCE_TYPE_URI = 5;

  int OSLC_DIALOG_DTO__DOMAIN_USAGE_URI = 6;

  int OSLC_DIALOG_DTO_FEATURE_COUNT = 7;

  /**
   * The meta object id for the '<em>Link Type Owner DTO</em>' class.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getLinkTypeOwnerDTO()
   */
  int LINK_TYPE_OWNER_DTO = 5;

  int LINK_TYPE_OWNER_DTO__OWNER_DISPLAY_NAME = 0;

  int LINK_TYPE_OWNER_DTO_FEATURE_COUNT = 1;


  /**
   * Returns the meta object for class '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO <em>Picker Description DTO</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Picker Description DTO</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO
   */
  EClass getPickerDescriptionDTO();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getTitle <em>Title</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Title</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getTitle()
   * @see #getPickerDescriptionDTO()
   */
  EAttribute getPickerDescriptionDTO_Title();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getLabel <em>Label</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Label</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getLabel()
   * @see #getPickerDescriptionDTO()
   */
  EAttribute getPickerDescriptionDTO_Label();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getUrl <em>Url</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Url</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getUrl()
   * @see #getPickerDescriptionDTO()
   */
  EAttribute getPickerDescriptionDTO_Url();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getWidthHint <em>Width Hint</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Width Hint</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getWidthHint()
   * @see #getPickerDescriptionDTO()
   */
  EAttribute getPickerDescriptionDTO_WidthHint();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getHeightHint <em>Height Hint</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Height Hint</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getHeightHint()
   * @see #getPickerDescriptionDTO()
   */
  EAttribute getPickerDescriptionDTO_HeightHint();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getNamespace <em>Namespace</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Namespace</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getNamespace()
   * @see #getPickerDescriptionDTO()
   */
  EAttribute getPickerDescriptionDTO_Namespace();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getPickerType <em>Picker Type</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Picker Type</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getPickerType()
   * @see #getPickerDescriptionDTO()
   */
  EAttribute getPickerDescriptionDTO_PickerType();

  /**
   * Returns the meta object for class '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO <em>Service Provider DTO</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Service Provider DTO</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO
   */
  EClass getServiceProviderDTO();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getServiceDocumentUrl <em>Service Document Url</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Service Document Url</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getServiceDocumentUrl()
   * @see #getServiceProviderDTO()
   */
  EAttribute getServiceProviderDTO_ServiceDocumentUrl();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getName <em>Name</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Name</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getName()
   * @see #getServiceProviderDTO()
   */
  EAttribute getServiceProviderDTO_Name();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getItemLinkType <em>Item Link Type</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Item Link Type</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getItemLinkType()
   * @see #getServiceProviderDTO()
   */
  EAttribute getServiceProviderDTO_ItemLinkType();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getItemLinkName <em>Item Link Name</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Item Link Name</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getItemLinkName()
   * @see #getServiceProviderDTO()
   */
  EAttribute getServiceProviderDTO_ItemLinkName();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getProjectLinkType <em>Project Link Type</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Project Link Type</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#getProjectLinkType()
   * @see #getServiceProviderDTO()
   */
  EAttribute getServiceProviderDTO_ProjectLinkType();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#isHasSelectionDialog <em>Has Selection Dialog</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Has Selection Dialog</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#isHasSelectionDialog()
   * @see #getServiceProviderDTO()
   */
  EAttribute getServiceProviderDTO_HasSelectionDialog();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#isHasCreationDialog <em>Has Creation Dialog</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Has Creation Dialog</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO#isHasCreationDialog()
   * @see #getServiceProviderDTO()
   */
  EAttribute getServiceProviderDTO_HasCreationDialog();

  /**
   * Returns the meta object for class '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO <em>Resource Result DTO</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for class '<em>Resource Result DTO</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO
   */
  EClass getResourceResultDTO();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO#getContent <em>Content</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Content</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO#getContent()
   * @see #getResourceResultDTO()
   */
  EAttribute getResourceResultDTO_Content();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO#getErrorMessage <em>Error Message</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Error Message</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO#getErrorMessage()
   * @see #getResourceResultDTO()
   */
  EAttribute getResourceResultDTO_ErrorMessage();

  /**
   * Returns the meta object for the attribute '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO#getVersion <em>Version</em>}'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the meta object for the attribute '<em>Version</em>'.
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO#getVersion()
   * @see #getResourceResultDTO()
   */
  EAttribute getResourceResultDTO_Version();

  /**
   * Returns the meta object for class '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO <em>GC Info DTO</em>}'.
   */
  EClass getGCInfo_DTO();

  EAttribute getGCInfo_DTO_ServerUri();

  EReference getGCInfo_DTO_PickerDialog();

  /**
   * Returns the meta object for class '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO <em>Oslc Dialog DTO</em>}'.
   */
  EClass getOslcDialog_DTO();

  EAttribute getOslcDialog_DTO_Title();

  EAttribute getOslcDialog_DTO_Label();

  EAttribute getOslcDialog_DTO_DialogUri();

  EAttribute getOslcDialog_DTO_HintWidth();

  EAttribute getOslcDialog_DTO_HintHeight();

  EAttribute getOslcDialog_DTO_ResourceTypeUri();

  EAttribute getOslcDialog_DTO_DomainUsageUri();

  /**
   * Returns the meta object for class '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.LinkTypeOwnerDTO <em>Link Type Owner DTO</em>}'.
   */
  EClass getLinkTypeOwnerDTO();

  EAttribute getLinkTypeOwnerDTO_OwnerDisplayName();

  /**
   * Returns the factory that creates the instances of the model.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the factory that creates the instances of the model.
   */
  RestFactory getRestFactory();

  /**
   * <!-- begin-user-doc -->
   * Defines literals for the meta objects that represent
   * <ul>
   *   <li>each class,</li>
   *   <li>each feature of each class,</li>
   *   <li>each operation of each class,</li>
   *   <li>each enum,</li>
   *   <li>and each data type</li>
   * </ul>
   * <!-- end-user-doc -->
   */
  interface Literals {
    /**
     * The meta object literal for the '<em>Picker Description DTO</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getPickerDescriptionDTO()
     */
    EClass PICKER_DESCRIPTION_DTO = eINSTANCE.getPickerDescriptionDTO();

    /**
     * The meta object literal for the '<em><b>Title</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute PICKER_DESCRIPTION_DTO__TITLE = eINSTANCE.getPickerDescriptionDTO_Title();

    /**
     * The meta object literal for the '<em><b>Label</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute PICKER_DESCRIPTION_DTO__LABEL = eINSTANCE.getPickerDescriptionDTO_Label();

    /**
     * The meta object literal for the '<em><b>Url</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute PICKER_DESCRIPTION_DTO__URL = eINSTANCE.getPickerDescriptionDTO_Url();

    /**
     * The meta object literal for the '<em><b>Width Hint</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute PICKER_DESCRIPTION_DTO__WIDTH_HINT = eINSTANCE.getPickerDescriptionDTO_WidthHint();

    /**
     * The meta object literal for the '<em><b>Height Hint</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute PICKER_DESCRIPTION_DTO__HEIGHT_HINT = eINSTANCE.getPickerDescriptionDTO_HeightHint();

    /**
     * The meta object literal for the '<em><b>Namespace</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute PICKER_DESCRIPTION_DTO__NAMESPACE = eINSTANCE.getPickerDescriptionDTO_Namespace();

    /**
     * The meta object literal for the '<em><b>Picker Type</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute PICKER_DESCRIPTION_DTO__PICKER_TYPE = eINSTANCE.getPickerDescriptionDTO_PickerType();

    /**
     * The meta object literal for the '<em>Service Provider DTO</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getServiceProviderDTO()
     */
    EClass SERVICE_PROVIDER_DTO = eINSTANCE.getServiceProviderDTO();

    /**
     * The meta object literal for the '<em><b>Service Document Url</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute SERVICE_PROVIDER_DTO__SERVICE_DOCUMENT_URL = eINSTANCE.getServiceProviderDTO_ServiceDocumentUrl();

    /**
     * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute SERVICE_PROVIDER_DTO__NAME = eINSTANCE.getServiceProviderDTO_Name();

    /**
     * The meta object literal for the '<em><b>Item Link Type</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute SERVICE_PROVIDER_DTO__ITEM_LINK_TYPE = eINSTANCE.getServiceProviderDTO_ItemLinkType();

    /**
     * The meta object literal for the '<em><b>Item Link Name</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute SERVICE_PROVIDER_DTO__ITEM_LINK_NAME = eINSTANCE.getServiceProviderDTO_ItemLinkName();

    /**
     * The meta object literal for the '<em><b>Project Link Type</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute SERVICE_PROVIDER_DTO__PROJECT_LINK_TYPE = eINSTANCE.getServiceProviderDTO_ProjectLinkType();

    /**
     * The meta object literal for the '<em><b>Has Selection Dialog</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute SERVICE_PROVIDER_DTO__HAS_SELECTION_DIALOG = eINSTANCE.getServiceProviderDTO_HasSelectionDialog();

    /**
     * The meta object literal for the '<em><b>Has Creation Dialog</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute SERVICE_PROVIDER_DTO__HAS_CREATION_DIALOG = eINSTANCE.getServiceProviderDTO_HasCreationDialog();

    /**
     * The meta object literal for the '<em>Resource Result DTO</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestPackageImpl#getResourceResultDTO()
     */
    EClass RESOURCE_RESULT_DTO = eINSTANCE.getResourceResultDTO();

    /**
     * The meta object literal for the '<em><b>Content</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute RESOURCE_RESULT_DTO__CONTENT = eINSTANCE.getResourceResultDTO_Content();

    /**
     * The meta object literal for the '<em><b>Error Message</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute RESOURCE_RESULT_DTO__ERROR_MESSAGE = eINSTANCE.getResourceResultDTO_ErrorMessage();

    /**
     * The meta object literal for the '<em><b>Version</b></em>' attribute feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    EAttribute RESOURCE_RESULT_DTO__VERSION = eINSTANCE.getResourceResultDTO_Version();

    EClass GC_INFO_DTO = eINSTANCE.getGCInfo_DTO();

    EClass OSLC_DIALOG_DTO = eINSTANCE.getOslcDialog_DTO();

    EClass LINK_TYPE_OWNER_DTO = eINSTANCE.getLinkTypeOwnerDTO();


  }

} //RestPackage
