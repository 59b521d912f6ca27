package com.ibm.team.containers.common.internal.dto;

import com.ibm.team.containers.common.IItemContainerQueryResult;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Item Container Query Result</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getNextPageToken <em>Next Page Token</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getItems <em>Items</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getInaccessibleItems <em>Inaccessible Items</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerQueryResult()
 * @model kind="class"
 * @generated
 */
public interface ItemContainerQueryResult extends IItemContainerQueryResult {
	/**
	 * Returns the value of the '<em><b>Next Page Token</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Next Page Token</em>' attribute.
	 * @see #isSetNextPageToken()
	 * @see #unsetNextPageToken()
	 * @see #setNextPageToken(String)
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerQueryResult_NextPageToken()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	String getNextPageToken();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getNextPageToken <em>Next Page Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Next Page Token</em>' attribute.
	 * @see #isSetNextPageToken()
	 * @see #unsetNextPageToken()
	 * @see #getNextPageToken()
	 * @generated
	 */
	@Override
	void setNextPageToken(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getNextPageToken <em>Next Page Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetNextPageToken()
	 * @see #getNextPageToken()
	 * @see #setNextPageToken(String)
	 * @generated
	 */
	void unsetNextPageToken();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getNextPageToken <em>Next Page Token</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Next Page Token</em>' attribute is set.
	 * @see #unsetNextPageToken()
	 * @see #getNextPageToken()
	 * @see #setNextPageToken(String)
	 * @generated
	 */
	boolean isSetNextPageToken();

	/**
	 * Returns the value of the '<em><b>Items</b></em>' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Items</em>' reference list.
	 * @see #isSetItems()
	 * @see #unsetItems()
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerQueryResult_Items()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	List getItems();

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getItems <em>Items</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetItems()
	 * @see #getItems()
	 * @generated
	 */
	void unsetItems();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getItems <em>Items</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Items</em>' reference list is set.
	 * @see #unsetItems()
	 * @see #getItems()
	 * @generated
	 */
	boolean isSetItems();

	/**
	 * Returns the value of the '<em><b>Inaccessible Items</b></em>' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Inaccessible Items</em>' attribute list.
	 * @see #isSetInaccessibleItems()
	 * @see #unsetInaccessibleItems()
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerQueryResult_InaccessibleItems()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	List getInaccessibleItems();

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getInaccessibleItems <em>Inaccessible Items</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetInaccessibleItems()
	 * @see #getInaccessibleItems()
	 * @generated
	 */
	void unsetInaccessibleItems();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult#getInaccessibleItems <em>Inaccessible Items</em>}' attribute list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Inaccessible Items</em>' attribute list is set.
	 * @see #unsetInaccessibleItems()
	 * @see #getInaccessibleItems()
	 * @generated
	 */
	boolean isSetInaccessibleItems();

} // ItemContainerQueryResult
