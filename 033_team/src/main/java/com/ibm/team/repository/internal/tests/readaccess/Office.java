package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Office</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.Office#getFurniture <em>Furniture</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getOffice()
 * @model
 * @generated
 */
public interface Office extends Capital, OfficeHandle {

	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			ReadaccessPackage.eINSTANCE.getOffice().getName(), "com.ibm.team.repository.tests.readaccess");

	/**
	 * Returns the value of the '<em><b>Furniture</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.tests.readaccess.FurnitureHandle}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Furniture</em>' reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Furniture</em>' reference list.
	 * @see #isSetFurniture()
	 * @see #unsetFurniture()
	 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getOffice_Furniture()
	 * @model unsettable="true"
	 * @generated
	 */
	List getFurniture();

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Office#getFurniture <em>Furniture</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetFurniture()
	 * @see #getFurniture()
	 * @generated
	 */
	void unsetFurniture();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.readaccess.Office#getFurniture <em>Furniture</em>}' reference list is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Furniture</em>' reference list is set.
	 * @see #unsetFurniture()
	 * @see #getFurniture()
	 * @generated
	 */
	boolean isSetFurniture();

} // Office
