package com.ibm.team.containers.common.internal.dto;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.IItemContainerQueryParams;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Item Container Query Params</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getContainer <em>Container</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getFlags <em>Flags</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerQueryParams()
 * @model kind="class"
 * @generated
 */
public interface ItemContainerQueryParams extends IItemContainerQueryParams {
	/**
	 * Returns the value of the '<em><b>Container</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Container</em>' reference.
	 * @see #isSetContainer()
	 * @see #unsetContainer()
	 * @see #setContainer(IItemContainerHandle)
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerQueryParams_Container()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	IItemContainerHandle getContainer();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getContainer <em>Container</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Container</em>' reference.
	 * @see #isSetContainer()
	 * @see #unsetContainer()
	 * @see #getContainer()
	 * @generated
	 */
	@Override
	void setContainer(IItemContainerHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getContainer <em>Container</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetContainer()
	 * @see #getContainer()
	 * @see #setContainer(IItemContainerHandle)
	 * @generated
	 */
	void unsetContainer();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getContainer <em>Container</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Container</em>' reference is set.
	 * @see #unsetContainer()
	 * @see #getContainer()
	 * @see #setContainer(IItemContainerHandle)
	 * @generated
	 */
	boolean isSetContainer();

	/**
	 * Returns the value of the '<em><b>Next Page Token</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Next Page Token</em>' attribute.
	 * @see #isSetNextPageToken()
	 * @see #unsetNextPageToken()
	 * @see #setNextPageToken(String)
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerQueryParams_NextPageToken()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	String getNextPageToken();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}' attribute.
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
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetNextPageToken()
	 * @see #getNextPageToken()
	 * @see #setNextPageToken(String)
	 * @generated
	 */
	void unsetNextPageToken();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}' attribute is set.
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
	 * Returns the value of the '<em><b>Flags</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Flags</em>' attribute.
	 * @see #isSetFlags()
	 * @see #unsetFlags()
	 * @see #setFlags(int)
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getItemContainerQueryParams_Flags()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	int getFlags();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getFlags <em>Flags</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Flags</em>' attribute.
	 * @see #isSetFlags()
	 * @see #unsetFlags()
	 * @see #getFlags()
	 * @generated
	 */
	@Override
	void setFlags(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getFlags <em>Flags</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetFlags()
	 * @see #getFlags()
	 * @see #setFlags(int)
	 * @generated
	 */
	void unsetFlags();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams#getFlags <em>Flags</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Flags</em>' attribute is set.
	 * @see #unsetFlags()
	 * @see #getFlags()
	 * @see #setFlags(int)
	 * @generated
	 */
	boolean isSetFlags();

} // ItemContainerQueryParams
