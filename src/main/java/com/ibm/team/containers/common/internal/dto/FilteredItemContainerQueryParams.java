package com.ibm.team.containers.common.internal.dto;

import com.ibm.team.containers.common.IFilteredItemContainerQueryParams;
import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.repository.common.IItemHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Filtered Item Container Query Params</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getOwner <em>Owner</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getDirection <em>Direction</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getContainer <em>Container</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getFlags <em>Flags</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getFilteredItemContainerQueryParams()
 * @model kind="class"
 * @generated
 */
public interface FilteredItemContainerQueryParams extends IFilteredItemContainerQueryParams {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #setName(String)
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getFilteredItemContainerQueryParams_Name()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	String getName();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 * @generated
	 */
	@Override
	void setName(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getName <em>Name</em>}' attribute is set.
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
	 * Returns the value of the '<em><b>Owner</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Owner</em>' reference.
	 * @see #isSetOwner()
	 * @see #unsetOwner()
	 * @see #setOwner(IItemHandle)
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getFilteredItemContainerQueryParams_Owner()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	IItemHandle getOwner();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getOwner <em>Owner</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Owner</em>' reference.
	 * @see #isSetOwner()
	 * @see #unsetOwner()
	 * @see #getOwner()
	 * @generated
	 */
	@Override
	void setOwner(IItemHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getOwner <em>Owner</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetOwner()
	 * @see #getOwner()
	 * @see #setOwner(IItemHandle)
	 * @generated
	 */
	void unsetOwner();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getOwner <em>Owner</em>}' reference is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Owner</em>' reference is set.
	 * @see #unsetOwner()
	 * @see #getOwner()
	 * @see #setOwner(IItemHandle)
	 * @generated
	 */
	boolean isSetOwner();

	/**
	 * Returns the value of the '<em><b>Direction</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Direction</em>' attribute.
	 * @see #isSetDirection()
	 * @see #unsetDirection()
	 * @see #setDirection(int)
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getFilteredItemContainerQueryParams_Direction()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	int getDirection();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getDirection <em>Direction</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Direction</em>' attribute.
	 * @see #isSetDirection()
	 * @see #unsetDirection()
	 * @see #getDirection()
	 * @generated
	 */
	@Override
	void setDirection(int value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getDirection <em>Direction</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDirection()
	 * @see #getDirection()
	 * @see #setDirection(int)
	 * @generated
	 */
	void unsetDirection();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getDirection <em>Direction</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Direction</em>' attribute is set.
	 * @see #unsetDirection()
	 * @see #getDirection()
	 * @see #setDirection(int)
	 * @generated
	 */
	boolean isSetDirection();

	/**
	 * Returns the value of the '<em><b>Container</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Container</em>' reference.
	 * @see #isSetContainer()
	 * @see #unsetContainer()
	 * @see #setContainer(IItemContainerHandle)
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getFilteredItemContainerQueryParams_Container()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	IItemContainerHandle getContainer();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getContainer <em>Container</em>}' reference.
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
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getContainer <em>Container</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetContainer()
	 * @see #getContainer()
	 * @see #setContainer(IItemContainerHandle)
	 * @generated
	 */
	void unsetContainer();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getContainer <em>Container</em>}' reference is set.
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
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getFilteredItemContainerQueryParams_NextPageToken()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	String getNextPageToken();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}' attribute.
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
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetNextPageToken()
	 * @see #getNextPageToken()
	 * @see #setNextPageToken(String)
	 * @generated
	 */
	void unsetNextPageToken();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getNextPageToken <em>Next Page Token</em>}' attribute is set.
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
	 * @see com.ibm.team.containers.common.internal.dto.DtoPackage#getFilteredItemContainerQueryParams_Flags()
	 * @model unsettable="true"
	 * @generated
	 */
	@Override
	int getFlags();

	/**
	 * Sets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getFlags <em>Flags</em>}' attribute.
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
	 * Unsets the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getFlags <em>Flags</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetFlags()
	 * @see #getFlags()
	 * @see #setFlags(int)
	 * @generated
	 */
	void unsetFlags();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams#getFlags <em>Flags</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Flags</em>' attribute is set.
	 * @see #unsetFlags()
	 * @see #getFlags()
	 * @see #setFlags(int)
	 * @generated
	 */
	boolean isSetFlags();

} // FilteredItemContainerQueryParams
