package com.ibm.team.tpt.internal.common.items.dto;

import com.ibm.team.tpt.internal.common.items.dto.impl.ItemsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains
 * accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.ibm.team.tpt.internal.common.items.dto.ItemsFactory
 * @model kind="package"
 * @generated
 */
public interface ItemsPackage extends EPackage {
	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "items";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "com.ibm.team.tpt.rest.items";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "tptRESTDTO";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	ItemsPackage eINSTANCE = ItemsPackageImpl
			.init();

	/**
	 * The meta object id for the '{@link com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl <em>UI Item DTO</em>}' class.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl
	 * @see com.ibm.team.tpt.internal.common.items.dto.impl.ItemsPackageImpl#getUIItemDTO()
	 * @generated
	 */
	int UI_ITEM_DTO = 0;

	/**
	 * The feature id for the '<em><b>Label</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int UI_ITEM_DTO__LABEL = 0;

	/**
	 * The feature id for the '<em><b>Default</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int UI_ITEM_DTO__DEFAULT = 1;

	/**
	 * The feature id for the '<em><b>Item Id</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int UI_ITEM_DTO__ITEM_ID = 2;

	/**
	 * The number of structural features of the '<em>UI Item DTO</em>' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int UI_ITEM_DTO_FEATURE_COUNT = 3;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO <em>UI Item DTO</em>}'.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for class '<em>UI Item DTO</em>'.
	 * @see com.ibm.team.tpt.internal.common.items.dto.UIItemDTO
	 * @generated
	 */
	EClass getUIItemDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getLabel <em>Label</em>}'.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>Label</em>'.
	 * @see com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getLabel()
	 * @see #getUIItemDTO()
	 * @generated
	 */
	EAttribute getUIItemDTO_Label();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getDefault <em>Default</em>}'.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>Default</em>'.
	 * @see com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getDefault()
	 * @see #getUIItemDTO()
	 * @generated
	 */
	EAttribute getUIItemDTO_Default();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getItemId <em>Item Id</em>}'.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the meta object for the attribute '<em>Item Id</em>'.
	 * @see com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getItemId()
	 * @see #getUIItemDTO()
	 * @generated
	 */
	EAttribute getUIItemDTO_ItemId();

	/**
	 * Returns the factory that creates the instances of the model. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ItemsFactory getItemsFactory();

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that
	 * represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each operation of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl <em>UI Item DTO</em>}' class.
		 * <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * @see com.ibm.team.tpt.internal.common.items.dto.impl.UIItemDTOImpl
		 * @see com.ibm.team.tpt.internal.common.items.dto.impl.ItemsPackageImpl#getUIItemDTO()
		 * @generated
		 */
		EClass UI_ITEM_DTO = eINSTANCE.getUIItemDTO();

		/**
		 * The meta object literal for the '<em><b>Label</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute UI_ITEM_DTO__LABEL = eINSTANCE.getUIItemDTO_Label();

		/**
		 * The meta object literal for the '<em><b>Default</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute UI_ITEM_DTO__DEFAULT = eINSTANCE.getUIItemDTO_Default();

		/**
		 * The meta object literal for the '<em><b>Item Id</b></em>' attribute feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute UI_ITEM_DTO__ITEM_ID = eINSTANCE.getUIItemDTO_ItemId();

	}

} //ItemsPackage
