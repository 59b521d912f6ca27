package com.ibm.team.build.internal.common.model.dto.impl;

import com.ibm.team.build.internal.common.model.dto.BuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildItemChangeResponse;
import com.ibm.team.build.internal.common.model.dto.BuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.BuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.BuildResultStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.build.internal.common.model.dto.InProgressBuild;
import com.ibm.team.build.internal.common.model.dto.IncomingChangesResponse;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b>. <!--
 * end-user-doc -->
 * 
 * @generated
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {
	/**
	 * Creates the default factory implementation. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public static DtoFactory init() {
		try {
			DtoFactory theDtoFactory = (DtoFactory) EPackage.Registry.INSTANCE
					.getEFactory("com.ibm.team.build.dto"); //$NON-NLS-1$ 
			if (theDtoFactory != null) {
				return theDtoFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DtoFactoryImpl();
	}

	/**
	 * Creates an instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public DtoFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case 0:
			return (EObject) createBuildDefinitionStatusRecord();
		case 2:
			return (EObject) createBuildEngineStatusRecord();
		case 4:
			return (EObject) createInProgressBuild();
		case 6:
			return (EObject) createBuildResultRecord();
		case 8:
			return (EObject) createBuildResultStatusRecord();
		case 10:
			return (EObject) createBuildResultStatusTrend();
		case 12:
			return (EObject) createBuildResultSearchCriteria();
		case 14:
			return (EObject) createBuildItemNamePair();
		case 16:
			return (EObject) createBuildItemChangeResponse();
		case 18:
			return (EObject) createIncomingChangesResponse();
		default:
			throw new IllegalArgumentException(
					"The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildDefinitionStatusRecord createBuildDefinitionStatusRecord() {
		BuildDefinitionStatusRecordImpl buildDefinitionStatusRecord = new BuildDefinitionStatusRecordImpl();
		return buildDefinitionStatusRecord;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildEngineStatusRecord createBuildEngineStatusRecord() {
		BuildEngineStatusRecordImpl buildEngineStatusRecord = new BuildEngineStatusRecordImpl();
		return buildEngineStatusRecord;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public InProgressBuild createInProgressBuild() {
		InProgressBuildImpl inProgressBuild = new InProgressBuildImpl();
		return inProgressBuild;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildResultRecord createBuildResultRecord() {
		BuildResultRecordImpl buildResultRecord = new BuildResultRecordImpl();
		return buildResultRecord;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildResultStatusRecord createBuildResultStatusRecord() {
		BuildResultStatusRecordImpl buildResultStatusRecord = new BuildResultStatusRecordImpl();
		return buildResultStatusRecord;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildResultStatusTrend createBuildResultStatusTrend() {
		BuildResultStatusTrendImpl buildResultStatusTrend = new BuildResultStatusTrendImpl();
		return buildResultStatusTrend;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildResultSearchCriteria createBuildResultSearchCriteria() {
		BuildResultSearchCriteriaImpl buildResultSearchCriteria = new BuildResultSearchCriteriaImpl();
		return buildResultSearchCriteria;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildItemNamePair createBuildItemNamePair() {
		BuildItemNamePairImpl buildItemNamePair = new BuildItemNamePairImpl();
		return buildItemNamePair;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public BuildItemChangeResponse createBuildItemChangeResponse() {
		BuildItemChangeResponseImpl buildItemChangeResponse = new BuildItemChangeResponseImpl();
		return buildItemChangeResponse;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public IncomingChangesResponse createIncomingChangesResponse() {
		IncomingChangesResponseImpl incomingChangesResponse = new IncomingChangesResponseImpl();
		return incomingChangesResponse;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public DtoPackage getDtoPackage() {
		return (DtoPackage) getEPackage();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static DtoPackage getPackage() {
		return DtoPackage.eINSTANCE;
	}

} // DtoFactoryImpl
