package com.ibm.team.tpt.internal.common.items.dto.impl;

import com.ibm.team.tpt.internal.common.items.dto.ItemsFactory;
import com.ibm.team.tpt.internal.common.items.dto.ItemsPackage;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b>. <!--
 * end-user-doc -->
 * @generated
 */
public class ItemsFactoryImpl extends EFactoryImpl implements ItemsFactory {
	/**
	 * Creates the default factory implementation. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 */
	public static ItemsFactory init() {
		try {
			ItemsFactory theItemsFactory = (ItemsFactory) EPackage.Registry.INSTANCE
					.getEFactory("com.ibm.team.tpt.rest.items");
			if (theItemsFactory != null) {
				return theItemsFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ItemsFactoryImpl();
	}

	/**
	 * Creates an instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public ItemsFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case ItemsPackage.UI_ITEM_DTO:
				return (EObject)createUIItemDTO();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public UIItemDTO createUIItemDTO() {
		UIItemDTOImpl uiItemDTO = new UIItemDTOImpl();
		return uiItemDTO;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ItemsPackage getItemsPackage() {
		return (ItemsPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public static ItemsPackage getPackage() {
		return ItemsPackage.eINSTANCE;
	}

} //ItemsFactoryImpl
