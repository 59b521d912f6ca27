package com.ibm.team.repository.internal.tests.emptysubclass.impl;

import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditableHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItem;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySimpleItemHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclass;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionableHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassFactory;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class EmptysubclassFactoryImpl extends EFactoryImpl implements EmptysubclassFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static EmptysubclassFactory init() {
		try {
			EmptysubclassFactory theEmptysubclassFactory = (EmptysubclassFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests.emptysubclass"); 
			if (theEmptysubclassFactory != null) {
				return theEmptysubclassFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new EmptysubclassFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptysubclassFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case EmptysubclassPackage.EMPTY_AUDITABLE: return (EObject)createEmptyAuditable();
		case EmptysubclassPackage.EMPTY_AUDITABLE_HANDLE: return (EObject)createEmptyAuditableHandle();
		case EmptysubclassPackage.EMPTY_SIMPLE_ITEM: return (EObject)createEmptySimpleItem();
		case EmptysubclassPackage.EMPTY_SIMPLE_ITEM_HANDLE: return (EObject)createEmptySimpleItemHandle();
		case EmptysubclassPackage.EMPTY_VERSIONABLE: return (EObject)createEmptyVersionable();
		case EmptysubclassPackage.EMPTY_VERSIONABLE_HANDLE: return (EObject)createEmptyVersionableHandle();
		case EmptysubclassPackage.EMPTY_SUBCLASS: return (EObject)createEmptySubclass();
		case EmptysubclassPackage.EMPTY_SUBCLASS_HANDLE: return (EObject)createEmptySubclassHandle();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptyAuditable createEmptyAuditable() {
		EmptyAuditableImpl emptyAuditable = new EmptyAuditableImpl();
		return emptyAuditable;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptyAuditableHandle createEmptyAuditableHandle() {
		EmptyAuditableHandleImpl emptyAuditableHandle = new EmptyAuditableHandleImpl();
		return emptyAuditableHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptySimpleItem createEmptySimpleItem() {
		EmptySimpleItemImpl emptySimpleItem = new EmptySimpleItemImpl();
		return emptySimpleItem;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptySimpleItemHandle createEmptySimpleItemHandle() {
		EmptySimpleItemHandleImpl emptySimpleItemHandle = new EmptySimpleItemHandleImpl();
		return emptySimpleItemHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptyVersionable createEmptyVersionable() {
		EmptyVersionableImpl emptyVersionable = new EmptyVersionableImpl();
		return emptyVersionable;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptyVersionableHandle createEmptyVersionableHandle() {
		EmptyVersionableHandleImpl emptyVersionableHandle = new EmptyVersionableHandleImpl();
		return emptyVersionableHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptySubclass createEmptySubclass() {
		EmptySubclassImpl emptySubclass = new EmptySubclassImpl();
		return emptySubclass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptySubclassHandle createEmptySubclassHandle() {
		EmptySubclassHandleImpl emptySubclassHandle = new EmptySubclassHandleImpl();
		return emptySubclassHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EmptysubclassPackage getEmptysubclassPackage() {
		return (EmptysubclassPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static EmptysubclassPackage getPackage() {
		return EmptysubclassPackage.eINSTANCE;
	}

} //EmptysubclassFactoryImpl
