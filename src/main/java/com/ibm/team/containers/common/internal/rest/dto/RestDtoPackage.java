package com.ibm.team.containers.common.internal.rest.dto;

import com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl;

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
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.containers.common.internal.rest.dto.RestDtoFactory
 * @model kind="package"
 * @generated
 */
public interface RestDtoPackage extends EPackage {
    /**
     * The package name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNAME = "dto";

    /**
     * The package namespace URI.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_URI = "com.ibm.team.containers.rest.dto";

    /**
     * The package namespace name.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    String eNS_PREFIX = "containersRestDto";

    /**
     * The singleton instance of the package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    RestDtoPackage eINSTANCE = RestDtoPackageImpl.init();

    /**
     * The meta object id for the '{@link com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerQueryResultDTOImpl <em>Item Container Query Result DTO</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerQueryResultDTOImpl
     * @see com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl#getItemContainerQueryResultDTO()
     * @generated
     */
    int ITEM_CONTAINER_QUERY_RESULT_DTO = 0;

    /**
     * The feature id for the '<em><b>Next Page Token</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_QUERY_RESULT_DTO__NEXT_PAGE_TOKEN = 0;

    /**
     * The feature id for the '<em><b>Inaccessible Item Ids</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_QUERY_RESULT_DTO__INACCESSIBLE_ITEM_IDS = 1;

    /**
     * The feature id for the '<em><b>Items</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_QUERY_RESULT_DTO__ITEMS = 2;

    /**
     * The number of structural features of the '<em>Item Container Query Result DTO</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_QUERY_RESULT_DTO_FEATURE_COUNT = 3;

    /**
     * The meta object id for the '{@link com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerListDTOImpl <em>Item Container List DTO</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerListDTOImpl
     * @see com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl#getItemContainerListDTO()
     * @generated
     */
    int ITEM_CONTAINER_LIST_DTO = 1;

    /**
     * The feature id for the '<em><b>Item Containers</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_LIST_DTO__ITEM_CONTAINERS = 0;

    /**
     * The feature id for the '<em><b>Inaccessible Item Ids</b></em>' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_LIST_DTO__INACCESSIBLE_ITEM_IDS = 1;

    /**
     * The number of structural features of the '<em>Item Container List DTO</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_LIST_DTO_FEATURE_COUNT = 2;

    /**
     * The meta object id for the '{@link com.ibm.team.containers.common.internal.rest.dto.impl.ItemHandleDTOImpl <em>Item Handle DTO</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.containers.common.internal.rest.dto.impl.ItemHandleDTOImpl
     * @see com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl#getItemHandleDTO()
     * @generated
     */
    int ITEM_HANDLE_DTO = 2;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_HANDLE_DTO__ITEM_ID = 0;

    /**
     * The feature id for the '<em><b>Item Type</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_HANDLE_DTO__ITEM_TYPE = 1;

    /**
     * The feature id for the '<em><b>Item Namespace</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_HANDLE_DTO__ITEM_NAMESPACE = 2;

    /**
     * The number of structural features of the '<em>Item Handle DTO</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_HANDLE_DTO_FEATURE_COUNT = 3;

    /**
     * The meta object id for the '{@link com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerDTOImpl <em>Item Container DTO</em>}' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerDTOImpl
     * @see com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl#getItemContainerDTO()
     * @generated
     */
    int ITEM_CONTAINER_DTO = 3;

    /**
     * The feature id for the '<em><b>Item Id</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_DTO__ITEM_ID = ITEM_HANDLE_DTO__ITEM_ID;

    /**
     * The feature id for the '<em><b>Item Type</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_DTO__ITEM_TYPE = ITEM_HANDLE_DTO__ITEM_TYPE;

    /**
     * The feature id for the '<em><b>Item Namespace</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_DTO__ITEM_NAMESPACE = ITEM_HANDLE_DTO__ITEM_NAMESPACE;

    /**
     * The feature id for the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_DTO__NAME = ITEM_HANDLE_DTO_FEATURE_COUNT + 0;

    /**
     * The feature id for the '<em><b>Owner</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_DTO__OWNER = ITEM_HANDLE_DTO_FEATURE_COUNT + 1;

    /**
     * The number of structural features of the '<em>Item Container DTO</em>' class.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    int ITEM_CONTAINER_DTO_FEATURE_COUNT = ITEM_HANDLE_DTO_FEATURE_COUNT + 2;


    /**
     * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO <em>Item Container Query Result DTO</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Item Container Query Result DTO</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO
     * @generated
     */
    EClass getItemContainerQueryResultDTO();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO#getNextPageToken <em>Next Page Token</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Next Page Token</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO#getNextPageToken()
     * @see #getItemContainerQueryResultDTO()
     * @generated
     */
    EAttribute getItemContainerQueryResultDTO_NextPageToken();

    /**
     * Returns the meta object for the attribute list '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO#getInaccessibleItemIds <em>Inaccessible Item Ids</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute list '<em>Inaccessible Item Ids</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO#getInaccessibleItemIds()
     * @see #getItemContainerQueryResultDTO()
     * @generated
     */
    EAttribute getItemContainerQueryResultDTO_InaccessibleItemIds();

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO#getItems <em>Items</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the reference list '<em>Items</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO#getItems()
     * @see #getItemContainerQueryResultDTO()
     * @generated
     */
    EReference getItemContainerQueryResultDTO_Items();

    /**
     * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO <em>Item Container List DTO</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Item Container List DTO</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO
     * @generated
     */
    EClass getItemContainerListDTO();

    /**
     * Returns the meta object for the reference list '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO#getItemContainers <em>Item Containers</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the reference list '<em>Item Containers</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO#getItemContainers()
     * @see #getItemContainerListDTO()
     * @generated
     */
    EReference getItemContainerListDTO_ItemContainers();

    /**
     * Returns the meta object for the attribute list '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO#getInaccessibleItemIds <em>Inaccessible Item Ids</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute list '<em>Inaccessible Item Ids</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO#getInaccessibleItemIds()
     * @see #getItemContainerListDTO()
     * @generated
     */
    EAttribute getItemContainerListDTO_InaccessibleItemIds();

    /**
     * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO <em>Item Handle DTO</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Item Handle DTO</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO
     * @generated
     */
    EClass getItemHandleDTO();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO#getItemId <em>Item Id</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Item Id</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO#getItemId()
     * @see #getItemHandleDTO()
     * @generated
     */
    EAttribute getItemHandleDTO_ItemId();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO#getItemType <em>Item Type</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Item Type</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO#getItemType()
     * @see #getItemHandleDTO()
     * @generated
     */
    EAttribute getItemHandleDTO_ItemType();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO#getItemNamespace <em>Item Namespace</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Item Namespace</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO#getItemNamespace()
     * @see #getItemHandleDTO()
     * @generated
     */
    EAttribute getItemHandleDTO_ItemNamespace();

    /**
     * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO <em>Item Container DTO</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for class '<em>Item Container DTO</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO
     * @generated
     */
    EClass getItemContainerDTO();

    /**
     * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO#getName <em>Name</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the attribute '<em>Name</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO#getName()
     * @see #getItemContainerDTO()
     * @generated
     */
    EAttribute getItemContainerDTO_Name();

    /**
     * Returns the meta object for the reference '{@link com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO#getOwner <em>Owner</em>}'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the meta object for the reference '<em>Owner</em>'.
     * @see com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO#getOwner()
     * @see #getItemContainerDTO()
     * @generated
     */
    EReference getItemContainerDTO_Owner();

    /**
     * Returns the factory that creates the instances of the model.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the factory that creates the instances of the model.
     * @generated
     */
    RestDtoFactory getRestDtoFactory();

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
         * The meta object literal for the '{@link com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerQueryResultDTOImpl <em>Item Container Query Result DTO</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerQueryResultDTOImpl
         * @see com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl#getItemContainerQueryResultDTO()
         * @generated
         */
        EClass ITEM_CONTAINER_QUERY_RESULT_DTO = eINSTANCE.getItemContainerQueryResultDTO();

        /**
         * The meta object literal for the '<em><b>Next Page Token</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute ITEM_CONTAINER_QUERY_RESULT_DTO__NEXT_PAGE_TOKEN = eINSTANCE.getItemContainerQueryResultDTO_NextPageToken();

        /**
         * The meta object literal for the '<em><b>Inaccessible Item Ids</b></em>' attribute list feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute ITEM_CONTAINER_QUERY_RESULT_DTO__INACCESSIBLE_ITEM_IDS = eINSTANCE.getItemContainerQueryResultDTO_InaccessibleItemIds();

        /**
         * The meta object literal for the '<em><b>Items</b></em>' reference list feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference ITEM_CONTAINER_QUERY_RESULT_DTO__ITEMS = eINSTANCE.getItemContainerQueryResultDTO_Items();

        /**
         * The meta object literal for the '{@link com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerListDTOImpl <em>Item Container List DTO</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerListDTOImpl
         * @see com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl#getItemContainerListDTO()
         * @generated
         */
        EClass ITEM_CONTAINER_LIST_DTO = eINSTANCE.getItemContainerListDTO();

        /**
         * The meta object literal for the '<em><b>Item Containers</b></em>' reference list feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference ITEM_CONTAINER_LIST_DTO__ITEM_CONTAINERS = eINSTANCE.getItemContainerListDTO_ItemContainers();

        /**
         * The meta object literal for the '<em><b>Inaccessible Item Ids</b></em>' attribute list feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute ITEM_CONTAINER_LIST_DTO__INACCESSIBLE_ITEM_IDS = eINSTANCE.getItemContainerListDTO_InaccessibleItemIds();

        /**
         * The meta object literal for the '{@link com.ibm.team.containers.common.internal.rest.dto.impl.ItemHandleDTOImpl <em>Item Handle DTO</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.containers.common.internal.rest.dto.impl.ItemHandleDTOImpl
         * @see com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl#getItemHandleDTO()
         * @generated
         */
        EClass ITEM_HANDLE_DTO = eINSTANCE.getItemHandleDTO();

        /**
         * The meta object literal for the '<em><b>Item Id</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute ITEM_HANDLE_DTO__ITEM_ID = eINSTANCE.getItemHandleDTO_ItemId();

        /**
         * The meta object literal for the '<em><b>Item Type</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute ITEM_HANDLE_DTO__ITEM_TYPE = eINSTANCE.getItemHandleDTO_ItemType();

        /**
         * The meta object literal for the '<em><b>Item Namespace</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute ITEM_HANDLE_DTO__ITEM_NAMESPACE = eINSTANCE.getItemHandleDTO_ItemNamespace();

        /**
         * The meta object literal for the '{@link com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerDTOImpl <em>Item Container DTO</em>}' class.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @see com.ibm.team.containers.common.internal.rest.dto.impl.ItemContainerDTOImpl
         * @see com.ibm.team.containers.common.internal.rest.dto.impl.RestDtoPackageImpl#getItemContainerDTO()
         * @generated
         */
        EClass ITEM_CONTAINER_DTO = eINSTANCE.getItemContainerDTO();

        /**
         * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EAttribute ITEM_CONTAINER_DTO__NAME = eINSTANCE.getItemContainerDTO_Name();

        /**
         * The meta object literal for the '<em><b>Owner</b></em>' reference feature.
         * <!-- begin-user-doc -->
         * <!-- end-user-doc -->
         * @generated
         */
        EReference ITEM_CONTAINER_DTO__OWNER = eINSTANCE.getItemContainerDTO_Owner();

    }

} //RestDtoPackage
