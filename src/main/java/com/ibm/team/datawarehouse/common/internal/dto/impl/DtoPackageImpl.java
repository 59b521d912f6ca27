/*
 * Holds one EClass per model class plus the StatusCode enum, filled in two guarded passes.
 * createPackageContents makes the bare classes and numbered features, then
 * initializePackageContents names and types them, reading the features back by list position. init
 * runs both passes once, attaches a factory, freezes the package and publishes it in the global
 * registry, and the feature getters depend on that having happened. The private attribute and
 * containment helpers give every feature the same shape.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;
import com.ibm.team.datawarehouse.common.IEtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.DtoFactory;
import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplicationData;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplications;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.PrecedenceDTO;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;
import com.ibm.team.datawarehouse.common.internal.dto.StatusCode;
import com.ibm.team.datawarehouse.common.internal.dto.StatusDTO;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the data warehouse's data-transfer metamodel: creates the classes and their features in
 * the order of DtoPackage's ids (the factory and the switch dispatch on them, the objects number
 * their features from 0 in the order given here), then types them, and registers the package under
 * its namespace URI.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
	/**
	 * Filled by createPackageContents and null until then; the two facade classes have no getters
	 * and serve only as supertypes and reference targets.
	 */
	private EClass snapshotDescriptorDTOEClass;
	private EClass statusDTOEClass;
	private EClass etlJobDTOEClass;
	private EClass etlApplicationDataEClass;
	private EClass etlApplicationDataFacadeEClass;
	private EClass etlJobDataEClass;
	private EClass etlJobDataFacadeEClass;
	private EClass stringToEtlJobDataEntryEClass;
	private EClass etlApplicationsEClass;
	private EClass diagnosticsDTOEClass;
	private EClass precedenceDTOEClass;
	private EEnum statusCodeEEnum;

	/**
	 * Private, so instances come only from init, either new or the DtoPackageImpl already in the
	 * registry.
	 */
	private DtoPackageImpl() {
		super(eNS_URI, DtoFactory.eINSTANCE);
	}

	/**
	 * Set before the contents are built, so a nested init call during building does not start a
	 * second build.
	 */
	private static boolean isInited = false;

	public static DtoPackage init() {
		if (isInited) return (DtoPackage) EPackage.Registry.INSTANCE.getEPackage(DtoPackage.eNS_URI);
		// Reuses a DtoPackageImpl already registered under the namespace URI, else builds one; any
		// other value under that URI is overwritten when the package is stored below.
		DtoPackageImpl thePackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new DtoPackageImpl());
		isInited = true;
		// Creation must come first: initializePackageContents reads features by position and would
		// fail on empty feature lists.
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new DtoFactoryImpl());
		// Frozen only once fully built and given its factory, then stored in the registry, where
		// later init calls find it.
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(DtoPackage.eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * Each feature getter returns the feature at a fixed list position, so the index must equal
	 * the order in which createPackageContents made it; e.g. getStatusDTO_Id takes position 4, the
	 * fifth StatusDTO attribute, which initialization types as long.
	 */
	public EClass getSnapshotDescriptorDTO() { return snapshotDescriptorDTOEClass; }
	public EAttribute getSnapshotDescriptorDTO_Name() { return attribute(snapshotDescriptorDTOEClass, 0); }
	public EAttribute getSnapshotDescriptorDTO_Enabled() { return attribute(snapshotDescriptorDTOEClass, 1); }
	public EAttribute getSnapshotDescriptorDTO_UserId() { return attribute(snapshotDescriptorDTOEClass, 2); }
	public EAttribute getSnapshotDescriptorDTO_Password() { return attribute(snapshotDescriptorDTOEClass, 3); }
	public EAttribute getSnapshotDescriptorDTO_DisplayName() { return attribute(snapshotDescriptorDTOEClass, 4); }
	public EAttribute getSnapshotDescriptorDTO_QualifiedClassName() { return attribute(snapshotDescriptorDTOEClass, 5); }
	public EAttribute getSnapshotDescriptorDTO_Configurable() { return attribute(snapshotDescriptorDTOEClass, 6); }
	public EClass getStatusDTO() { return statusDTOEClass; }
	public EAttribute getStatusDTO_Message() { return attribute(statusDTOEClass, 0); }
	public EAttribute getStatusDTO_Code() { return attribute(statusDTOEClass, 1); }
	public EAttribute getStatusDTO_InterfaceName() { return attribute(statusDTOEClass, 2); }
	public EAttribute getStatusDTO_Stacktrace() { return attribute(statusDTOEClass, 3); }
	public EAttribute getStatusDTO_Id() { return attribute(statusDTOEClass, 4); }
	public EEnum getStatusCode() { return statusCodeEEnum; }
	public EClass getEtlJobDTO() { return etlJobDTOEClass; }
	public EClass getEtlApplicationData() { return etlApplicationDataEClass; }
	public EClass getEtlJobData() { return etlJobDataEClass; }
	public EClass getStringToEtlJobDataEntry() { return stringToEtlJobDataEntryEClass; }
	public EClass getEtlApplications() { return etlApplicationsEClass; }
	public EClass getDiagnosticsDTO() { return diagnosticsDTOEClass; }
	public EClass getPrecedenceDTO() { return precedenceDTOEClass; }

	public DtoFactory getDtoFactory() {
		return (DtoFactory) getEFactoryInstance();
	}

	/**
	 * A position holding a reference instead of an attribute gives a ClassCastException, and a
	 * position past the class's features gives an IndexOutOfBoundsException.
	 */
	private static EAttribute attribute(EClass eClass, int index) {
		return (EAttribute) eClass.getEStructuralFeatures().get(index);
	}

	/**
	 * The counterpart of attribute for positions that createPackageContents filled with
	 * createEReference.
	 */
	private static EReference reference(EClass eClass, int index) {
		return (EReference) eClass.getEStructuralFeatures().get(index);
	}

	/**
	 * Guards against a second build, which would append duplicate classes and features.
	 */
	private boolean isCreated = false;

	/**
	 * Each createEClass appends a class carrying the given classifier ID, and each feature call
	 * appends a feature with the given feature ID; the factory's create switch and the objects'
	 * eGet switches rely on these numbers.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		snapshotDescriptorDTOEClass = createEClass(SNAPSHOT_DESCRIPTOR_DTO);
		for (int i = 0; i < SNAPSHOT_DESCRIPTOR_DTO_FEATURE_COUNT; i++)
			createEAttribute(snapshotDescriptorDTOEClass, i);
		statusDTOEClass = createEClass(STATUS_DTO);
		for (int i = 0; i < STATUS_DTO_FEATURE_COUNT; i++)
			createEAttribute(statusDTOEClass, i);
		etlJobDTOEClass = createEClass(ETL_JOB_DTO);
		// Four attributes, named during initialization as name, successful, startTime and endTime.
		for (int i = 0; i < 4; i++)
			createEAttribute(etlJobDTOEClass, i);
		etlApplicationDataEClass = createEClass(ETL_APPLICATION_DATA);
		// Two attributes, then the job map reference at position 2, matching the reference lookup
		// in initializePackageContents.
		createEAttribute(etlApplicationDataEClass, 0);
		createEAttribute(etlApplicationDataEClass, 1);
		createEReference(etlApplicationDataEClass, 2);
		// Classifier 4 here and 6 below are the abstract interface facades; the factory has no
		// case for them, so creating one throws.
		etlApplicationDataFacadeEClass = createEClass(4);
		etlJobDataEClass = createEClass(ETL_JOB_DATA);
		createEAttribute(etlJobDataEClass, 0);
		etlJobDataFacadeEClass = createEClass(6);
		// Key attribute at 0 and value reference at 1; initialization makes this class the element
		// type of the job data map.
		stringToEtlJobDataEntryEClass = createEClass(STRING_TO_ETL_JOB_DATA_ENTRY);
		createEAttribute(stringToEtlJobDataEntryEClass, 0);
		createEReference(stringToEtlJobDataEntryEClass, 1);
		etlApplicationsEClass = createEClass(ETL_APPLICATIONS);
		createEReference(etlApplicationsEClass, 0);
		diagnosticsDTOEClass = createEClass(DIAGNOSTICS_DTO);
		// Three attributes: name, location and valid.
		for (int i = 0; i < 3; i++)
			createEAttribute(diagnosticsDTOEClass, i);
		precedenceDTOEClass = createEClass(PRECEDENCE_DTO);
		createEAttribute(precedenceDTOEClass, 0);
		// Created last; its literals are added during initialization.
		statusCodeEEnum = createEEnum(STATUS_CODE);
	}

	/**
	 * The same guard for the typing pass, so supertypes and literals are not added twice.
	 */
	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Making the facades supertypes lets EtlApplicationData and EtlJobData objects fill the
		// references typed by the facades: applicationData and the map entry's value.
		etlApplicationDataEClass.getESuperTypes().add(etlApplicationDataFacadeEClass);
		etlJobDataEClass.getESuperTypes().add(etlJobDataFacadeEClass);
		EClassifier string = ecorePackage.getEString();
		EClassifier bool = ecorePackage.getEBoolean();
		// ELong serves both the millisecond times and the status id.
		EClassifier time = ecorePackage.getELong();
		initEClass(snapshotDescriptorDTOEClass, SnapshotDescriptorDTO.class, "SnapshotDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getSnapshotDescriptorDTO_Name(), string, "name", null); //$NON-NLS-1$
		// Default literals are converted by the Boolean type, so enabled, configurable and
		// currentlyRunning start true.
		attribute(getSnapshotDescriptorDTO_Enabled(), bool, "enabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		attribute(getSnapshotDescriptorDTO_UserId(), string, "userId", null); //$NON-NLS-1$
		attribute(getSnapshotDescriptorDTO_Password(), string, "password", null); //$NON-NLS-1$
		attribute(getSnapshotDescriptorDTO_DisplayName(), string, "displayName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		attribute(getSnapshotDescriptorDTO_QualifiedClassName(), string, "qualifiedClassName", null); //$NON-NLS-1$
		attribute(getSnapshotDescriptorDTO_Configurable(), bool, "configurable", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// This attribute has no getter among those defined here, so it is looked up by its
		// feature-ID constant.
		attribute(attribute(snapshotDescriptorDTOEClass, SNAPSHOT_DESCRIPTOR_DTO__CURRENTLY_RUNNING), bool, "currentlyRunning", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		initEClass(statusDTOEClass, StatusDTO.class, "StatusDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getStatusDTO_Message(), string, "message", null); //$NON-NLS-1$
		// The default literal goes through the factory's createStatusCodeFromString and yields
		// OK_LITERAL, the same value StatusDTOImpl starts with; a literal unknown to
		// StatusCode.get would throw there.
		attribute(getStatusDTO_Code(), statusCodeEEnum, "code", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		attribute(getStatusDTO_InterfaceName(), string, "interfaceName", null); //$NON-NLS-1$
		attribute(getStatusDTO_Stacktrace(), string, "stacktrace", null); //$NON-NLS-1$
		// No default literal is given; StatusDTOImpl treats an id of 0 as unset.
		attribute(getStatusDTO_Id(), time, "id", null); //$NON-NLS-1$
		initEClass(etlJobDTOEClass, EtlJobDTO.class, "EtlJobDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(attribute(etlJobDTOEClass, 0), string, "name", null); //$NON-NLS-1$
		attribute(attribute(etlJobDTOEClass, 1), bool, "successful", null); //$NON-NLS-1$
		attribute(attribute(etlJobDTOEClass, 2), time, "startTime", null); //$NON-NLS-1$
		attribute(attribute(etlJobDTOEClass, 3), time, "endTime", null); //$NON-NLS-1$
		initEClass(etlApplicationDataEClass, EtlApplicationData.class, "EtlApplicationData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(attribute(etlApplicationDataEClass, 0), string, "applicationType", null); //$NON-NLS-1$
		attribute(attribute(etlApplicationDataEClass, 1), string, "location", null); //$NON-NLS-1$
		// An upper bound of -1 makes the map unbounded; its entries are contained, so each belongs
		// to one application.
		containment(reference(etlApplicationDataEClass, 2), stringToEtlJobDataEntryEClass, "etlJobDataMap", -1); //$NON-NLS-1$
		// An abstract interface bound to the existing IEtlApplicationData type, so no
		// implementation class is generated for it.
		initEClass(etlApplicationDataFacadeEClass, IEtlApplicationData.class, "EtlApplicationDataFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(etlJobDataEClass, EtlJobData.class, "EtlJobData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(attribute(etlJobDataEClass, 0), string, "data", null); //$NON-NLS-1$
		initEClass(etlJobDataFacadeEClass, IEtlJobData.class, "EtlJobDataFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Instance class Map.Entry, together with the key and value features, is what lets EMF
		// treat the job data list as a map.
		initEClass(stringToEtlJobDataEntryEClass, Map.Entry.class, "StringToEtlJobDataEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(attribute(stringToEtlJobDataEntryEClass, 0), string, "key", null); //$NON-NLS-1$
		// Upper bound 1: each entry owns at most one job data value.
		containment(reference(stringToEtlJobDataEntryEClass, 1), etlJobDataFacadeEClass, "value", 1); //$NON-NLS-1$
		initEClass(etlApplicationsEClass, EtlApplications.class, "EtlApplications", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Typed by the facade, so any object whose class has the facade as a supertype fits, not
		// only EtlApplicationData.
		containment(reference(etlApplicationsEClass, 0), etlApplicationDataFacadeEClass, "applicationData", -1); //$NON-NLS-1$
		initEClass(diagnosticsDTOEClass, DiagnosticsDTO.class, "DiagnosticsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(attribute(diagnosticsDTOEClass, 0), string, "name", null); //$NON-NLS-1$
		attribute(attribute(diagnosticsDTOEClass, 1), string, "location", null); //$NON-NLS-1$
		attribute(attribute(diagnosticsDTOEClass, 2), bool, "valid", null); //$NON-NLS-1$
		initEClass(precedenceDTOEClass, PrecedenceDTO.class, "PrecedenceDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(attribute(precedenceDTOEClass, 0), string, "precedence", null); //$NON-NLS-1$
		initEEnum(statusCodeEEnum, StatusCode.class, "StatusCode"); //$NON-NLS-1$
		// Literals follow the enum's declaration order, so OK gets value 0 and ERROR gets 1, the
		// values the enum itself carries.
		for (StatusCode code : StatusCode.values())
			addEEnumLiteral(statusCodeEEnum, code);
		// The last step of initialization places the package in a resource under its namespace
		// URI.
		createResource(eNS_URI);
	}

	/**
	 * Every feature is optional and unsettable (the objects keep a flag of what was set); the list
	 * features are references.
	 */
	private void attribute(EAttribute attribute, EClassifier type, String name, String defaultValue) {
		// Bounds 0..1 make the attribute single and optional; its container class is the owning
		// class's Java interface.
		initEAttribute(attribute, type, name, defaultValue, 0, 1, attribute.getEContainingClass().getInstanceClass(), !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}

	/**
	 * The references all own their targets (the objects hold them in containment lists).
	 */
	private void containment(EReference reference, EClass type, String name, int upperBound) {
		// No opposite and no key; because the reference is composite, a target added to it is
		// moved out of any earlier container.
		initEReference(reference, type, null, name, null, 0, upperBound, reference.getEContainingClass().getInstanceClass(), !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}
}
