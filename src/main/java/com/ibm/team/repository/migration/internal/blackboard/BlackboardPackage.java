package com.ibm.team.repository.migration.internal.blackboard;

import com.ibm.team.repository.migration.internal.blackboard.impl.BlackboardPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The package of the blackboard model: the classes, and the features of each, of the records that
 * a migration keeps of what it could not import as it is.
 * 
 * @see BlackboardFactory
 * @model kind="package"
 */
public interface BlackboardPackage extends EPackage {

	String eNAME = "blackboard"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.migration.blackboard"; //$NON-NLS-1$

	String eNS_PREFIX = "blackboard"; //$NON-NLS-1$

	/**
	 * The singleton instance of the package.
	 */
	BlackboardPackage eINSTANCE = BlackboardPackageImpl.init();

	// The classifier ids, in the order in which the package creates its classes.

	int DYNAMIC_ELEMENT = 0;

	int DYNAMIC_ITEM_HANDLE = 1;

	int DYNAMIC_ITEM = 2;

	int ELEMENT_PROPERTY = 3;

	int REFERENCE_COLLECTION = 4;

	int UNKNOWN_PROPERTIES = 5;

	int WRAPPED_ELEMENT = 6;

	int ARBITRARY_PROPERTIES = 7;

	// The feature ids of each class; the classes below ArbitraryProperties inherit its properties.

	int ARBITRARY_PROPERTIES__PROPERTIES = 0;

	int ARBITRARY_PROPERTIES_FEATURE_COUNT = 1;

	int UNKNOWN_PROPERTIES__PROPERTIES = ARBITRARY_PROPERTIES__PROPERTIES;

	int UNKNOWN_PROPERTIES_FEATURE_COUNT = ARBITRARY_PROPERTIES_FEATURE_COUNT;

	int DYNAMIC_ELEMENT__PROPERTIES = UNKNOWN_PROPERTIES__PROPERTIES;

	int DYNAMIC_ELEMENT_FEATURE_COUNT = UNKNOWN_PROPERTIES_FEATURE_COUNT;

	int DYNAMIC_ITEM_HANDLE__PROPERTIES = DYNAMIC_ELEMENT__PROPERTIES;

	int DYNAMIC_ITEM_HANDLE_FEATURE_COUNT = DYNAMIC_ELEMENT_FEATURE_COUNT;

	int DYNAMIC_ITEM__PROPERTIES = DYNAMIC_ITEM_HANDLE__PROPERTIES;

	int DYNAMIC_ITEM_FEATURE_COUNT = DYNAMIC_ITEM_HANDLE_FEATURE_COUNT;

	int ELEMENT_PROPERTY__KEY = 0;

	int ELEMENT_PROPERTY__VALUE = 1;

	int ELEMENT_PROPERTY_FEATURE_COUNT = 2;

	int REFERENCE_COLLECTION__ITEMS = 0;

	int REFERENCE_COLLECTION_FEATURE_COUNT = 1;

	int WRAPPED_ELEMENT__UNKNOWN_PROPERTIES = 0;

	int WRAPPED_ELEMENT__ELEMENT = 1;

	int WRAPPED_ELEMENT_FEATURE_COUNT = 2;

	EClass getDynamicElement();

	EClass getDynamicItemHandle();

	EClass getDynamicItem();

	EClass getElementProperty();

	EAttribute getElementProperty_Key();

	EAttribute getElementProperty_Value();

	EClass getReferenceCollection();

	EReference getReferenceCollection_Items();

	EClass getUnknownProperties();

	EClass getWrappedElement();

	EReference getWrappedElement_UnknownProperties();

	EReference getWrappedElement_Element();

	EClass getArbitraryProperties();

	EReference getArbitraryProperties_Properties();

	BlackboardFactory getBlackboardFactory();

	/**
	 * The meta objects of each class and feature.
	 */
	interface Literals {

		EClass DYNAMIC_ELEMENT = eINSTANCE.getDynamicElement();

		EClass DYNAMIC_ITEM_HANDLE = eINSTANCE.getDynamicItemHandle();

		EClass DYNAMIC_ITEM = eINSTANCE.getDynamicItem();

		EClass ELEMENT_PROPERTY = eINSTANCE.getElementProperty();

		EAttribute ELEMENT_PROPERTY__KEY = eINSTANCE.getElementProperty_Key();

		EAttribute ELEMENT_PROPERTY__VALUE = eINSTANCE.getElementProperty_Value();

		EClass REFERENCE_COLLECTION = eINSTANCE.getReferenceCollection();

		EReference REFERENCE_COLLECTION__ITEMS = eINSTANCE.getReferenceCollection_Items();

		EClass UNKNOWN_PROPERTIES = eINSTANCE.getUnknownProperties();

		EClass WRAPPED_ELEMENT = eINSTANCE.getWrappedElement();

		EReference WRAPPED_ELEMENT__UNKNOWN_PROPERTIES = eINSTANCE.getWrappedElement_UnknownProperties();

		EReference WRAPPED_ELEMENT__ELEMENT = eINSTANCE.getWrappedElement_Element();

		EClass ARBITRARY_PROPERTIES = eINSTANCE.getArbitraryProperties();

		EReference ARBITRARY_PROPERTIES__PROPERTIES = eINSTANCE.getArbitraryProperties_Properties();
	}
}
