package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalProxyHandle;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.ExternalStateContent;
import com.ibm.team.interop.common.internal.ExternalStateHandle;
import com.ibm.team.interop.common.internal.InteropFactory;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.PropertyMapping;
import com.ibm.team.interop.common.internal.SyncDirection;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.internal.SyncRuleHandle;
import com.ibm.team.interop.common.internal.SyncStatus;
import com.ibm.team.interop.common.internal.ValueMapping;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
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
public class InteropFactoryImpl extends EFactoryImpl implements InteropFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static InteropFactory init() {
		try {
			InteropFactory theInteropFactory = (InteropFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.interop"); 
			if (theInteropFactory != null) {
				return theInteropFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new InteropFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public InteropFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createExternalProxy();
			case 1: return (EObject)createExternalProxyHandle();
			case 4: return (EObject)createSyncRule();
			case 5: return (EObject)createSyncRuleHandle();
			case 8: return (EObject)createPropertyMapping();
			case 10: return (EObject)createExternalState();
			case 11: return (EObject)createExternalStateHandle();
			case 14: return (EObject)createExternalStateContent();
			case 15: return (EObject)createValueMapping();
			case 17: return (EObject)createSyncInfo();
			case 18: return (EObject)createSyncInfoHandle();
			case 19: return (EObject)createExternalRepositoryConnection();
			case 20: return (EObject)createExternalRepositoryConnectionHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 23:
				return createSyncStatusFromString(eDataType, initialValue);
			case 24:
				return createSyncDirectionFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 23:
				return convertSyncStatusToString(eDataType, instanceValue);
			case 24:
				return convertSyncDirectionToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExternalProxy createExternalProxy() {
		ExternalProxyImpl externalProxy = new ExternalProxyImpl();
		return externalProxy;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExternalProxyHandle createExternalProxyHandle() {
		ExternalProxyHandleImpl externalProxyHandle = new ExternalProxyHandleImpl();
		return externalProxyHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SyncRule createSyncRule() {
		SyncRuleImpl syncRule = new SyncRuleImpl();
		return syncRule;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SyncRuleHandle createSyncRuleHandle() {
		SyncRuleHandleImpl syncRuleHandle = new SyncRuleHandleImpl();
		return syncRuleHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public PropertyMapping createPropertyMapping() {
		PropertyMappingImpl propertyMapping = new PropertyMappingImpl();
		return propertyMapping;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExternalState createExternalState() {
		ExternalStateImpl externalState = new ExternalStateImpl();
		return externalState;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExternalStateHandle createExternalStateHandle() {
		ExternalStateHandleImpl externalStateHandle = new ExternalStateHandleImpl();
		return externalStateHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExternalStateContent createExternalStateContent() {
		ExternalStateContentImpl externalStateContent = new ExternalStateContentImpl();
		return externalStateContent;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ValueMapping createValueMapping() {
		ValueMappingImpl valueMapping = new ValueMappingImpl();
		return valueMapping;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SyncInfo createSyncInfo() {
		SyncInfoImpl syncInfo = new SyncInfoImpl();
		return syncInfo;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SyncInfoHandle createSyncInfoHandle() {
		SyncInfoHandleImpl syncInfoHandle = new SyncInfoHandleImpl();
		return syncInfoHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExternalRepositoryConnection createExternalRepositoryConnection() {
		ExternalRepositoryConnectionImpl externalRepositoryConnection = new ExternalRepositoryConnectionImpl();
		return externalRepositoryConnection;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ExternalRepositoryConnectionHandle createExternalRepositoryConnectionHandle() {
		ExternalRepositoryConnectionHandleImpl externalRepositoryConnectionHandle = new ExternalRepositoryConnectionHandleImpl();
		return externalRepositoryConnectionHandle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SyncStatus createSyncStatusFromString(EDataType eDataType, String initialValue) {
		SyncStatus result = SyncStatus.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertSyncStatusToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public SyncDirection createSyncDirectionFromString(EDataType eDataType, String initialValue) {
		SyncDirection result = SyncDirection.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String convertSyncDirectionToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public InteropPackage getInteropPackage() {
		return (InteropPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static InteropPackage getPackage() {
		return InteropPackage.eINSTANCE;
	}

} //InteropFactoryImpl
