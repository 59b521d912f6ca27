package com.ibm.team.containers.common.internal.dto;

import com.ibm.team.containers.common.IItemContainerResponse;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Item Container Response</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.ItemContainerResponse#getModifiedContainers <em>Modified Containers</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerResponse()
 * @model kind="class"
 * @generated
 */
public interface ItemContainerResponse extends IItemContainerResponse {
	/**
	 * Returns the value of the '<em><b>Modified Containers</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Modified Containers</em>' reference list.
	 * @see #isSetModifiedContainers()
	 * @see #unsetModifiedContainers()
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerResponse_ModifiedContainers()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	List getModifiedContainers();

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerResponse#getModifiedContainers <em>Modified Containers</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetModifiedContainers()
	 * @see #getModifiedContainers()
	 * @generated
	 */
	void unsetModifiedContainers();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerResponse#getModifiedContainers <em>Modified Containers</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Modified Containers</em>' reference list is set.
	 * @see #unsetModifiedContainers()
	 * @see #getModifiedContainers()
	 * @generated
	 */
	boolean isSetModifiedContainers();

} // ItemContainerResponse
