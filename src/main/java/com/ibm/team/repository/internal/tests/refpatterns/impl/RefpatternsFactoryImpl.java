package com.ibm.team.repository.internal.tests.refpatterns.impl;

import com.ibm.team.repository.internal.tests.refpatterns.NoRefs;
import com.ibm.team.repository.internal.tests.refpatterns.RefHelper;
import com.ibm.team.repository.internal.tests.refpatterns.RefItem;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclass;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclassHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsFactory;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class RefpatternsFactoryImpl extends EFactoryImpl implements RefpatternsFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static RefpatternsFactory init() {
		try
		{
			RefpatternsFactory theRefpatternsFactory = (RefpatternsFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests.refpatterns"); 
			if (theRefpatternsFactory != null)
			{
				return theRefpatternsFactory;
			}
		}
		catch (Exception exception)
		{
			EcorePlugin.INSTANCE.log(exception);
		}
		return new RefpatternsFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public RefpatternsFactoryImpl() {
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
			case 0: return (EObject)createRefItemSubclass();
			case 1: return (EObject)createRefItemSubclassHandle();
			case 2: return (EObject)createRefItem();
			case 3: return (EObject)createRefItemHandle();
			case 4: return (EObject)createNoRefs();
			case 5: return (EObject)createRefHelper();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public RefItemSubclass createRefItemSubclass() {
		RefItemSubclassImpl refItemSubclass = new RefItemSubclassImpl();
		return refItemSubclass;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public RefItemSubclassHandle createRefItemSubclassHandle() {
		RefItemSubclassHandleImpl refItemSubclassHandle = new RefItemSubclassHandleImpl();
		return refItemSubclassHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public RefItem createRefItem() {
		RefItemImpl refItem = new RefItemImpl();
		return refItem;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public RefItemHandle createRefItemHandle() {
		RefItemHandleImpl refItemHandle = new RefItemHandleImpl();
		return refItemHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public NoRefs createNoRefs() {
		NoRefsImpl noRefs = new NoRefsImpl();
		return noRefs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public RefHelper createRefHelper() {
		RefHelperImpl refHelper = new RefHelperImpl();
		return refHelper;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public RefpatternsPackage getRefpatternsPackage() {
		return (RefpatternsPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static RefpatternsPackage getPackage() {
		return RefpatternsPackage.eINSTANCE;
	}

} //RefpatternsFactoryImpl
