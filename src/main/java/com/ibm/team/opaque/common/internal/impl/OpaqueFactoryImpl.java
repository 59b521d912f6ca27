package com.ibm.team.opaque.common.internal.impl;

import com.ibm.team.opaque.common.internal.Opaque;
import com.ibm.team.opaque.common.internal.OpaqueFactory;
import com.ibm.team.opaque.common.internal.OpaqueHandle;
import com.ibm.team.opaque.common.internal.OpaquePackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class OpaqueFactoryImpl extends EFactoryImpl implements OpaqueFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static OpaqueFactory init() {
		try {
			OpaqueFactory theOpaqueFactory = (OpaqueFactory) EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.opaque");
			if (theOpaqueFactory != null) {
				return theOpaqueFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new OpaqueFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public OpaqueFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case OpaquePackage.OPAQUE:
				return (EObject) createOpaque();
			case OpaquePackage.OPAQUE_HANDLE:
				return (EObject) createOpaqueHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Opaque createOpaque() {
		OpaqueImpl opaque = new OpaqueImpl();
		return opaque;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public OpaqueHandle createOpaqueHandle() {
		OpaqueHandleImpl opaqueHandle = new OpaqueHandleImpl();
		return opaqueHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public OpaquePackage getOpaquePackage() {
		return (OpaquePackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @deprecated
	 * @generated
	 */
	@Deprecated
	public static OpaquePackage getPackage() {
		return OpaquePackage.eINSTANCE;
	}

} //OpaqueFactoryImpl
