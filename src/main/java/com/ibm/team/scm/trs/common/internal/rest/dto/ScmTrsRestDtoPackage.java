package com.ibm.team.scm.trs.common.internal.rest.dto;

import com.ibm.team.scm.trs.common.internal.rest.dto.impl.ScmTrsRestDtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <p>
 * <!-- end-user-doc -->
 * @see com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoFactory
 */
public interface ScmTrsRestDtoPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 */
	String eNAME = "rest";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 */
	String eNS_URI = "com.ibm.team.scm.trs.rest.dto";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 */
	String eNS_PREFIX = "scm.trs.RestDTO";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 */
	ScmTrsRestDtoPackage eINSTANCE = ScmTrsRestDtoPackageImpl.init();

	/**
	 * The meta object id for the '<em>Published Item List DTO</em>' class.
	 */
	int PUBLISHED_ITEM_LIST_DTO = 0;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemListDTO <em>Published Item List DTO</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class 'Published Item List DTO'.
	 */
	EClass getPublishedItemListDTO();

	/**
	 * The feature id for the '<em><b>Published Items</b></em>' containment reference list.
	 */
	int PUBLISHED_ITEM_LIST_DTO__PUBLISHED_ITEMS = 0;

	/**
	 * The feature id for the '<em><b>Next Page Descriptor</b></em>' attribute.
	 */
	int PUBLISHED_ITEM_LIST_DTO__NEXT_PAGE_DESCRIPTOR = 1;

	/**
	 * The number of structural features of the '<em>Published Item List DTO</em>' class.
	 */
	int PUBLISHED_ITEM_LIST_DTO_FEATURE_COUNT = 2;

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemListDTO#getPublishedItems <em>Published Items</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Published Items</em>'.
	 */
	EReference getPublishedItemListDTO_PublishedItems();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemListDTO#getNextPageDescriptor <em>Next Page Descriptor</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Next Page Descriptor</em>'.
	 */
	EAttribute getPublishedItemListDTO_NextPageDescriptor();

	/**
	 * The meta object id for the '<em>Published Item DTO</em>' class.
	 */
	int PUBLISHED_ITEM_DTO = 1;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO <em>Published Item DTO</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class 'Published Item DTO'.
	 */
	EClass getPublishedItemDTO();

	/**
	 * The feature id for the '<em><b>Item</b></em>' containment reference.
	 */
	int PUBLISHED_ITEM_DTO__ITEM = 0;

	/**
	 * The feature id for the '<em><b>Item Type</b></em>' attribute.
	 */
	int PUBLISHED_ITEM_DTO__ITEM_TYPE = 1;

	/**
	 * The feature id for the '<em><b>Status Description</b></em>' attribute.
	 */
	int PUBLISHED_ITEM_DTO__STATUS_DESCRIPTION = 2;

	/**
	 * The feature id for the '<em><b>Status</b></em>' attribute.
	 */
	int PUBLISHED_ITEM_DTO__STATUS = 3;

	/**
	 * The feature id for the '<em><b>Validation Id</b></em>' attribute.
	 */
	int PUBLISHED_ITEM_DTO__VALIDATION_ID = 4;

	/**
	 * The feature id for the '<em><b>Validation Type</b></em>' attribute.
	 */
	int PUBLISHED_ITEM_DTO__VALIDATION_TYPE = 5;

	/**
	 * The feature id for the '<em><b>Validation Time</b></em>' attribute.
	 */
	int PUBLISHED_ITEM_DTO__VALIDATION_TIME = 6;

	/**
	 * The number of structural features of the '<em>Published Item DTO</em>' class.
	 */
	int PUBLISHED_ITEM_DTO_FEATURE_COUNT = 7;

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO#getItem <em>Item</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the containment reference '<em>Item</em>'.
	 */
	EReference getPublishedItemDTO_Item();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO#getItemType <em>Item Type</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Item Type</em>'.
	 */
	EAttribute getPublishedItemDTO_ItemType();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO#getStatusDescription <em>Status Description</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Status Description</em>'.
	 */
	EAttribute getPublishedItemDTO_StatusDescription();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO#getStatus <em>Status</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Status</em>'.
	 */
	EAttribute getPublishedItemDTO_Status();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO#getValidationId <em>Validation Id</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Validation Id</em>'.
	 */
	EAttribute getPublishedItemDTO_ValidationId();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO#getValidationType <em>Validation Type</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Validation Type</em>'.
	 */
	EAttribute getPublishedItemDTO_ValidationType();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO#getValidationTime <em>Validation Time</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Validation Time</em>'.
	 */
	EAttribute getPublishedItemDTO_ValidationTime();

	/**
	 * The meta object id for the '<em>Trs Status DTO</em>' class.
	 */
	int TRS_STATUS_DTO = 2;

	/**
	 * Returns the meta object for class '{@link com.ibm.team.scm.trs.common.internal.rest.dto.TrsStatusDTO <em>Trs Status DTO</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for class 'Trs Status DTO'.
	 */
	EClass getTrsStatusDTO();

	/**
	 * The feature id for the '<em><b>Resource Uri</b></em>' attribute.
	 */
	int TRS_STATUS_DTO__RESOURCE_URI = 0;

	/**
	 * The feature id for the '<em><b>Publication Status</b></em>' attribute.
	 */
	int TRS_STATUS_DTO__PUBLICATION_STATUS = 1;

	/**
	 * The number of structural features of the '<em>Trs Status DTO</em>' class.
	 */
	int TRS_STATUS_DTO_FEATURE_COUNT = 2;

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.TrsStatusDTO#getResourceUri <em>Resource Uri</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Resource Uri</em>'.
	 */
	EAttribute getTrsStatusDTO_ResourceUri();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.scm.trs.common.internal.rest.dto.TrsStatusDTO#getPublicationStatus <em>Publication Status</em>}'.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Publication Status</em>'.
	 */
	EAttribute getTrsStatusDTO_PublicationStatus();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 */
	ScmTrsRestDtoFactory getScmTrsRestDtoFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.trs.common.internal.rest.dto.impl.PublishedItemListDTOImpl <em>Published Item List DTO</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.scm.trs.common.internal.rest.dto.impl.PublishedItemListDTOImpl
		 */
		EClass PUBLISHED_ITEM_LIST_DTO = eINSTANCE.getPublishedItemListDTO();

		/**
		 * The meta object literal for the '<em><b>Published Items</b></em>' containment reference list feature.
		 */
		EReference PUBLISHED_ITEM_LIST_DTO__PUBLISHED_ITEMS = eINSTANCE.getPublishedItemListDTO_PublishedItems();

		/**
		 * The meta object literal for the '<em><b>Next Page Descriptor</b></em>' attribute feature.
		 */
		EAttribute PUBLISHED_ITEM_LIST_DTO__NEXT_PAGE_DESCRIPTOR = eINSTANCE.getPublishedItemListDTO_NextPageDescriptor();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.trs.common.internal.rest.dto.impl.PublishedItemDTOImpl <em>Published Item DTO</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.scm.trs.common.internal.rest.dto.impl.PublishedItemDTOImpl
		 */
		EClass PUBLISHED_ITEM_DTO = eINSTANCE.getPublishedItemDTO();

		/**
		 * The meta object literal for the '<em><b>Item</b></em>' containment reference feature.
		 */
		EReference PUBLISHED_ITEM_DTO__ITEM = eINSTANCE.getPublishedItemDTO_Item();

		/**
		 * The meta object literal for the '<em><b>Item Type</b></em>' attribute feature.
		 */
		EAttribute PUBLISHED_ITEM_DTO__ITEM_TYPE = eINSTANCE.getPublishedItemDTO_ItemType();

		/**
		 * The meta object literal for the '<em><b>Status Description</b></em>' attribute feature.
		 */
		EAttribute PUBLISHED_ITEM_DTO__STATUS_DESCRIPTION = eINSTANCE.getPublishedItemDTO_StatusDescription();

		/**
		 * The meta object literal for the '<em><b>Status</b></em>' attribute feature.
		 */
		EAttribute PUBLISHED_ITEM_DTO__STATUS = eINSTANCE.getPublishedItemDTO_Status();

		/**
		 * The meta object literal for the '<em><b>Validation Id</b></em>' attribute feature.
		 */
		EAttribute PUBLISHED_ITEM_DTO__VALIDATION_ID = eINSTANCE.getPublishedItemDTO_ValidationId();

		/**
		 * The meta object literal for the '<em><b>Validation Type</b></em>' attribute feature.
		 */
		EAttribute PUBLISHED_ITEM_DTO__VALIDATION_TYPE = eINSTANCE.getPublishedItemDTO_ValidationType();

		/**
		 * The meta object literal for the '<em><b>Validation Time</b></em>' attribute feature.
		 */
		EAttribute PUBLISHED_ITEM_DTO__VALIDATION_TIME = eINSTANCE.getPublishedItemDTO_ValidationTime();

		/**
		 * The meta object literal for the '{@link com.ibm.team.scm.trs.common.internal.rest.dto.impl.TrsStatusDTOImpl <em>Trs Status DTO</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * @see com.ibm.team.scm.trs.common.internal.rest.dto.impl.TrsStatusDTOImpl
		 */
		EClass TRS_STATUS_DTO = eINSTANCE.getTrsStatusDTO();

		/**
		 * The meta object literal for the '<em><b>Resource Uri</b></em>' attribute feature.
		 */
		EAttribute TRS_STATUS_DTO__RESOURCE_URI = eINSTANCE.getTrsStatusDTO_ResourceUri();

		/**
		 * The meta object literal for the '<em><b>Publication Status</b></em>' attribute feature.
		 */
		EAttribute TRS_STATUS_DTO__PUBLICATION_STATUS = eINSTANCE.getTrsStatusDTO_PublicationStatus();

	}

} //ScmTrsRestDtoPackage
