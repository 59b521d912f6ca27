package com.ibm.team.containers.common.internal.dto;

import com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl;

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
 * @see com.ibm.team.containers.common.internal.dto.DtoFactory
 * @model kind="package"
 * @generated
 */
public interface DtoPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "dto"; //$NON-NLS-1$

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "com.ibm.team.containers.dto"; //$NON-NLS-1$

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "containersDto"; //$NON-NLS-1$

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	DtoPackage eINSTANCE = DtoPackageImpl.init();

	/**
	 * The meta object id for the '<em>Item Container Query Params Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerQueryParamsFacade()
	 * @generated
	 */
	int ITEM_CONTAINER_QUERY_PARAMS_FACADE = 1;

	/**
	 * The number of structural features of the '<em>Item Container Query Params Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryParamsImpl <em>Item Container Query Params</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryParamsImpl
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerQueryParams()
	 * @generated
	 */
	int ITEM_CONTAINER_QUERY_PARAMS = 0;

	/**
	 * The feature id for the '<em><b>Container</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_PARAMS__CONTAINER = ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Next Page Token</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN = ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>Flags</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_PARAMS__FLAGS = ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 2;

	/**
	 * The number of structural features of the '<em>Item Container Query Params</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_PARAMS_FEATURE_COUNT = ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 3;

	/**
	 * The meta object id for the '<em>Item Container Query Result Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerQueryResultFacade()
	 * @generated
	 */
	int ITEM_CONTAINER_QUERY_RESULT_FACADE = 3;

	/**
	 * The number of structural features of the '<em>Item Container Query Result Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_RESULT_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryResultImpl <em>Item Container Query Result</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryResultImpl
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerQueryResult()
	 * @generated
	 */
	int ITEM_CONTAINER_QUERY_RESULT = 2;

	/**
	 * The feature id for the '<em><b>Next Page Token</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_RESULT__NEXT_PAGE_TOKEN = ITEM_CONTAINER_QUERY_RESULT_FACADE_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Items</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_RESULT__ITEMS = ITEM_CONTAINER_QUERY_RESULT_FACADE_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>Inaccessible Items</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_RESULT__INACCESSIBLE_ITEMS = ITEM_CONTAINER_QUERY_RESULT_FACADE_FEATURE_COUNT + 2;

	/**
	 * The number of structural features of the '<em>Item Container Query Result</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_QUERY_RESULT_FEATURE_COUNT = ITEM_CONTAINER_QUERY_RESULT_FACADE_FEATURE_COUNT + 3;

	/**
	 * The meta object id for the '{@link com.ibm.team.containers.common.internal.dto.impl.FilteredItemContainerQueryParamsImpl <em>Filtered Item Container Query Params</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.FilteredItemContainerQueryParamsImpl
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getFilteredItemContainerQueryParams()
	 * @generated
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS = 4;

	/**
	 * The meta object id for the '<em>Filtered Item Container Query Params Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getFilteredItemContainerQueryParamsFacade()
	 * @generated
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE = 5;

	/**
	 * The number of structural features of the '<em>Filtered Item Container Query Params Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS__NAME = FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>Owner</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS__OWNER = FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>Direction</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS__DIRECTION = FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 2;

	/**
	 * The feature id for the '<em><b>Container</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS__CONTAINER = FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 3;

	/**
	 * The feature id for the '<em><b>Next Page Token</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN = FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 4;

	/**
	 * The feature id for the '<em><b>Flags</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS__FLAGS = FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 5;

	/**
	 * The number of structural features of the '<em>Filtered Item Container Query Params</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FEATURE_COUNT = FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE_FEATURE_COUNT + 6;

	/**
	 * The meta object id for the '<em>Item Container Response Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerResponseFacade()
	 * @generated
	 */
	int ITEM_CONTAINER_RESPONSE_FACADE = 7;

	/**
	 * The number of structural features of the '<em>Item Container Response Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_RESPONSE_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerResponseImpl <em>Item Container Response</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.ItemContainerResponseImpl
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerResponse()
	 * @generated
	 */
	int ITEM_CONTAINER_RESPONSE = 6;

	/**
	 * The feature id for the '<em><b>Modified Containers</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_RESPONSE__MODIFIED_CONTAINERS = ITEM_CONTAINER_RESPONSE_FACADE_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Item Container Response</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_RESPONSE_FEATURE_COUNT = ITEM_CONTAINER_RESPONSE_FACADE_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerCreateResponseImpl <em>Item Container Create Response</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.ItemContainerCreateResponseImpl
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerCreateResponse()
	 * @generated
	 */
	int ITEM_CONTAINER_CREATE_RESPONSE = 8;

	/**
	 * The meta object id for the '<em>Item Container Create Response Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerCreateResponseFacade()
	 * @generated
	 */
	int ITEM_CONTAINER_CREATE_RESPONSE_FACADE = 9;

	/**
	 * The number of structural features of the '<em>Item Container Create Response Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_CREATE_RESPONSE_FACADE_FEATURE_COUNT = ITEM_CONTAINER_RESPONSE__MODIFIED_CONTAINERS;

	/**
	 * The feature id for the '<em><b>Modified Containers</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_CREATE_RESPONSE__MODIFIED_CONTAINERS = ITEM_CONTAINER_RESPONSE__MODIFIED_CONTAINERS;

	/**
	 * The feature id for the '<em><b>Created Containers</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS = ITEM_CONTAINER_RESPONSE_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Item Container Create Response</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_CONTAINER_CREATE_RESPONSE_FEATURE_COUNT = ITEM_CONTAINER_RESPONSE_FEATURE_COUNT + 1;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams <em>Item Container Query Params</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Container Query Params</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams
	 * @generated
	 */
	EClass getItemContainerQueryParams();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getContainer <em>Container</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Container</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getContainer()
	 * @see #getItemContainerQueryParams()
	 * @generated
	 */
	EReference getItemContainerQueryParams_Container();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Next Page Token</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getNextPageToken()
	 * @see #getItemContainerQueryParams()
	 * @generated
	 */
	EAttribute getItemContainerQueryParams_NextPageToken();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getFlags <em>Flags</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Flags</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getFlags()
	 * @see #getItemContainerQueryParams()
	 * @generated
	 */
	EAttribute getItemContainerQueryParams_Flags();

	/**
	 * Returns the meta object for class '<em>Item Container Query Params Facade</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Container Query Params Facade</em>'.
	 * @generated
	 */
	EClass getItemContainerQueryParamsFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult <em>Item Container Query Result</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Container Query Result</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult
	 * @generated
	 */
	EClass getItemContainerQueryResult();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getNextPageToken <em>Next Page Token</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Next Page Token</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getNextPageToken()
	 * @see #getItemContainerQueryResult()
	 * @generated
	 */
	EAttribute getItemContainerQueryResult_NextPageToken();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getItems <em>Items</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Items</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getItems()
	 * @see #getItemContainerQueryResult()
	 * @generated
	 */
	EReference getItemContainerQueryResult_Items();

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getInaccessibleItems <em>Inaccessible Items</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute list '<em>Inaccessible Items</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getInaccessibleItems()
	 * @see #getItemContainerQueryResult()
	 * @generated
	 */
	EAttribute getItemContainerQueryResult_InaccessibleItems();

	/**
	 * Returns the meta object for class '<em>Item Container Query Result Facade</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Container Query Result Facade</em>'.
	 * @generated
	 */
	EClass getItemContainerQueryResultFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams <em>Filtered Item Container Query Params</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Filtered Item Container Query Params</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams
	 * @generated
	 */
	EClass getFilteredItemContainerQueryParams();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getName <em>Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getName()
	 * @see #getFilteredItemContainerQueryParams()
	 * @generated
	 */
	EAttribute getFilteredItemContainerQueryParams_Name();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getOwner <em>Owner</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Owner</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getOwner()
	 * @see #getFilteredItemContainerQueryParams()
	 * @generated
	 */
	EReference getFilteredItemContainerQueryParams_Owner();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getDirection <em>Direction</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Direction</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getDirection()
	 * @see #getFilteredItemContainerQueryParams()
	 * @generated
	 */
	EAttribute getFilteredItemContainerQueryParams_Direction();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getContainer <em>Container</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Container</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getContainer()
	 * @see #getFilteredItemContainerQueryParams()
	 * @generated
	 */
	EReference getFilteredItemContainerQueryParams_Container();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Next Page Token</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getNextPageToken()
	 * @see #getFilteredItemContainerQueryParams()
	 * @generated
	 */
	EAttribute getFilteredItemContainerQueryParams_NextPageToken();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getFlags <em>Flags</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Flags</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getFlags()
	 * @see #getFilteredItemContainerQueryParams()
	 * @generated
	 */
	EAttribute getFilteredItemContainerQueryParams_Flags();

	/**
	 * Returns the meta object for class '<em>Filtered Item Container Query Params Facade</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Filtered Item Container Query Params Facade</em>'.
	 * @generated
	 */
	EClass getFilteredItemContainerQueryParamsFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.dto.ItemContainerResponse <em>Item Container Response</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Container Response</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerResponse
	 * @generated
	 */
	EClass getItemContainerResponse();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.containers.common.internal.dto.ItemContainerResponse#getModifiedContainers <em>Modified Containers</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Modified Containers</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerResponse#getModifiedContainers()
	 * @see #getItemContainerResponse()
	 * @generated
	 */
	EReference getItemContainerResponse_ModifiedContainers();

	/**
	 * Returns the meta object for class '<em>Item Container Response Facade</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Container Response Facade</em>'.
	 * @generated
	 */
	EClass getItemContainerResponseFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse <em>Item Container Create Response</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Container Create Response</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse
	 * @generated
	 */
	EClass getItemContainerCreateResponse();

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse#getCreatedContainers <em>Created Containers</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference list '<em>Created Containers</em>'.
	 * @see com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse#getCreatedContainers()
	 * @see #getItemContainerCreateResponse()
	 * @generated
	 */
	EReference getItemContainerCreateResponse_CreatedContainers();

	/**
	 * Returns the meta object for class '<em>Item Container Create Response Facade</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Container Create Response Facade</em>'.
	 * @generated
	 */
	EClass getItemContainerCreateResponseFacade();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	DtoFactory getDtoFactory();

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
		 * The meta object literal for the '{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryParamsImpl <em>Item Container Query Params</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryParamsImpl
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerQueryParams()
		 * @generated
		 */
		EClass ITEM_CONTAINER_QUERY_PARAMS = eINSTANCE.getItemContainerQueryParams();

		/**
		 * The meta object literal for the '<em><b>Container</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference ITEM_CONTAINER_QUERY_PARAMS__CONTAINER = eINSTANCE.getItemContainerQueryParams_Container();

		/**
		 * The meta object literal for the '<em><b>Next Page Token</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN = eINSTANCE.getItemContainerQueryParams_NextPageToken();

		/**
		 * The meta object literal for the '<em><b>Flags</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ITEM_CONTAINER_QUERY_PARAMS__FLAGS = eINSTANCE.getItemContainerQueryParams_Flags();

		/**
		 * The meta object literal for the '<em>Item Container Query Params Facade</em>' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerQueryParamsFacade()
		 * @generated
		 */
		EClass ITEM_CONTAINER_QUERY_PARAMS_FACADE = eINSTANCE.getItemContainerQueryParamsFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryResultImpl <em>Item Container Query Result</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryResultImpl
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerQueryResult()
		 * @generated
		 */
		EClass ITEM_CONTAINER_QUERY_RESULT = eINSTANCE.getItemContainerQueryResult();

		/**
		 * The meta object literal for the '<em><b>Next Page Token</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ITEM_CONTAINER_QUERY_RESULT__NEXT_PAGE_TOKEN = eINSTANCE.getItemContainerQueryResult_NextPageToken();

		/**
		 * The meta object literal for the '<em><b>Items</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference ITEM_CONTAINER_QUERY_RESULT__ITEMS = eINSTANCE.getItemContainerQueryResult_Items();

		/**
		 * The meta object literal for the '<em><b>Inaccessible Items</b></em>' attribute list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ITEM_CONTAINER_QUERY_RESULT__INACCESSIBLE_ITEMS = eINSTANCE.getItemContainerQueryResult_InaccessibleItems();

		/**
		 * The meta object literal for the '<em>Item Container Query Result Facade</em>' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerQueryResultFacade()
		 * @generated
		 */
		EClass ITEM_CONTAINER_QUERY_RESULT_FACADE = eINSTANCE.getItemContainerQueryResultFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.containers.common.internal.dto.impl.FilteredItemContainerQueryParamsImpl <em>Filtered Item Container Query Params</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.FilteredItemContainerQueryParamsImpl
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getFilteredItemContainerQueryParams()
		 * @generated
		 */
		EClass FILTERED_ITEM_CONTAINER_QUERY_PARAMS = eINSTANCE.getFilteredItemContainerQueryParams();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute FILTERED_ITEM_CONTAINER_QUERY_PARAMS__NAME = eINSTANCE.getFilteredItemContainerQueryParams_Name();

		/**
		 * The meta object literal for the '<em><b>Owner</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference FILTERED_ITEM_CONTAINER_QUERY_PARAMS__OWNER = eINSTANCE.getFilteredItemContainerQueryParams_Owner();

		/**
		 * The meta object literal for the '<em><b>Direction</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute FILTERED_ITEM_CONTAINER_QUERY_PARAMS__DIRECTION = eINSTANCE.getFilteredItemContainerQueryParams_Direction();

		/**
		 * The meta object literal for the '<em><b>Container</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference FILTERED_ITEM_CONTAINER_QUERY_PARAMS__CONTAINER = eINSTANCE.getFilteredItemContainerQueryParams_Container();

		/**
		 * The meta object literal for the '<em><b>Next Page Token</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute FILTERED_ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN = eINSTANCE.getFilteredItemContainerQueryParams_NextPageToken();

		/**
		 * The meta object literal for the '<em><b>Flags</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute FILTERED_ITEM_CONTAINER_QUERY_PARAMS__FLAGS = eINSTANCE.getFilteredItemContainerQueryParams_Flags();

		/**
		 * The meta object literal for the '<em>Filtered Item Container Query Params Facade</em>' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getFilteredItemContainerQueryParamsFacade()
		 * @generated
		 */
		EClass FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE = eINSTANCE.getFilteredItemContainerQueryParamsFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerResponseImpl <em>Item Container Response</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.ItemContainerResponseImpl
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerResponse()
		 * @generated
		 */
		EClass ITEM_CONTAINER_RESPONSE = eINSTANCE.getItemContainerResponse();

		/**
		 * The meta object literal for the '<em><b>Modified Containers</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference ITEM_CONTAINER_RESPONSE__MODIFIED_CONTAINERS = eINSTANCE.getItemContainerResponse_ModifiedContainers();

		/**
		 * The meta object literal for the '<em>Item Container Response Facade</em>' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerResponseFacade()
		 * @generated
		 */
		EClass ITEM_CONTAINER_RESPONSE_FACADE = eINSTANCE.getItemContainerResponseFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerCreateResponseImpl <em>Item Container Create Response</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.ItemContainerCreateResponseImpl
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerCreateResponse()
		 * @generated
		 */
		EClass ITEM_CONTAINER_CREATE_RESPONSE = eINSTANCE.getItemContainerCreateResponse();

		/**
		 * The meta object literal for the '<em><b>Created Containers</b></em>' reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS = eINSTANCE.getItemContainerCreateResponse_CreatedContainers();

		/**
		 * The meta object literal for the '<em>Item Container Create Response Facade</em>' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.containers.common.internal.dto.impl.DtoPackageImpl#getItemContainerCreateResponseFacade()
		 * @generated
		 */
		EClass ITEM_CONTAINER_CREATE_RESPONSE_FACADE = eINSTANCE.getItemContainerCreateResponseFacade();

	}

} //DtoPackage
