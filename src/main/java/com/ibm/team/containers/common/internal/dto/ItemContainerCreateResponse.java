package com.ibm.team.containers.common.internal.dto;

import com.ibm.team.containers.common.IItemContainerCreateResponse;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Item Container Create Response</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse#getCreatedContainers <em>Created Containers</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerCreateResponse()
 * @model kind="class"
 * @generated
 */
public interface ItemContainerCreateResponse extends ItemContainerResponse, IItemContainerCreateResponse {
	/**
	 * Returns the value of the '<em><b>Created Containers</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Created Containers</em>' reference list.
	 * @see #isSetCreatedContainers()
	 * @see #unsetCreatedContainers()
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerCreateResponse_CreatedContainers()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	List getCreatedContainers();

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse#getCreatedContainers <em>Created Containers</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCreatedContainers()
	 * @see #getCreatedContainers()
	 * @generated
	 */
	void unsetCreatedContainers();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse#getCreatedContainers <em>Created Containers</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Created Containers</em>' reference list is set.
	 * @see #unsetCreatedContainers()
	 * @see #getCreatedContainers()
	 * @generated
	 */
	boolean isSetCreatedContainers();

} // ItemContainerCreateResponse
