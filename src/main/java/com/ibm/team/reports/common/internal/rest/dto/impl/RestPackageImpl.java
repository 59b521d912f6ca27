/*
 * init() runs three steps once per class loader. createPackageContents makes the sixteen classes
 * and the slots for their attributes and references, numbered by the IDs in RestPackage.
 * initializePackageContents then names the package, makes ValueDTO the supertype of the nine value
 * classes, and fills in each class's instance interface and each feature's name, type and bounds
 * through the attribute and containment helpers. Last, the package is frozen and put into the EMF
 * package registry. The second step fetches features back by their position, so both steps must
 * keep the same order for each class.
 */
package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.DoubleValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.FloatValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.IntegerValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.LongValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.NullValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportParameterDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportParameterGroupDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportQueryDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestFactory;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.RowDTO;
import com.ibm.team.reports.common.internal.rest.dto.StringValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.TimestampValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.UUIDValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.ValueDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the reports' REST data-transfer metamodel: creates the classes and their features in the
 * order of the IDs the model objects use, then types them, and registers the package under its
 * namespace URI.
 */
public class RestPackageImpl extends EPackageImpl implements RestPackage {
	/**
	 * One field per class, null until createPackageContents assigns it; the getters below return
	 * them unchanged.
	 */
	private EClass reportQueryDescriptorDTOEClass;
	private EClass folderDescriptorDTOEClass;
	private EClass reportParameterGroupDTOEClass;
	private EClass reportParameterDTOEClass;
	private EClass valueDTOEClass;
	private EClass integerValueDTOEClass;
	private EClass stringValueDTOEClass;
	private EClass booleanValueDTOEClass;
	private EClass longValueDTOEClass;
	private EClass doubleValueDTOEClass;
	private EClass floatValueDTOEClass;
	private EClass timestampValueDTOEClass;
	private EClass uuidValueDTOEClass;
	private EClass rowDTOEClass;
	private EClass nullValueDTOEClass;
	private EClass reportDescriptorDTOEClass;

	/**
	 * Private, so the only way to obtain the package is init(); the namespace URI passed here is
	 * the same key init uses in the registry.
	 */
	private RestPackageImpl() {
		super(eNS_URI, RestFactory.eINSTANCE);
	}

	/**
	 * Static guard: once true, init() returns what the registry holds for eNS_URI instead of
	 * building again.
	 */
	private static boolean isInited = false;

	public static RestPackage init() {
		// A later call takes this path, as does a call that re-enters init while the package is
		// still being built.
		if (isInited) return (RestPackage) EPackage.Registry.INSTANCE.getEPackage(RestPackage.eNS_URI);
		// An instance already in the registry under this URI is reused if it is a RestPackageImpl;
		// anything else there, or nothing, leads to a fresh package.
		RestPackageImpl thePackage = (RestPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof RestPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new RestPackageImpl());
		// Raised before the contents are built, so re-entering init during the build does not
		// start a second build.
		isInited = true;
		// Reached through the registry from RestFactory's own start, the package finds no factory yet.
		if (thePackage.getEFactoryInstance() == null) thePackage.setEFactoryInstance(new RestFactoryImpl());
		// The UUID and timestamp values are the repository's data types.
		RepositoryPackage.eINSTANCE.eClass();
		// Runs after the repository package has been made to initialize, because the typing step
		// fetches that package from the registry to type the timestamp and UUID values.
		thePackage.createPackageContents();
		// Typing must come after creation, because it reads each class's features back by position
		// from the lists filled in the step before.
		thePackage.initializePackageContents();
		// Freezing comes only once both steps have completed the metamodel.
		thePackage.freeze();
		// Registered last, so a lookup by RestPackage.eNS_URI after init returns the finished
		// package.
		EPackage.Registry.INSTANCE.put(RestPackage.eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * Each getter returns null if called before createPackageContents has run.
	 */
	public EClass getReportQueryDescriptorDTO() { return reportQueryDescriptorDTOEClass; }
	public EClass getFolderDescriptorDTO() { return folderDescriptorDTOEClass; }
	public EClass getReportParameterGroupDTO() { return reportParameterGroupDTOEClass; }
	public EClass getReportParameterDTO() { return reportParameterDTOEClass; }
	public EClass getValueDTO() { return valueDTOEClass; }
	public EClass getIntegerValueDTO() { return integerValueDTOEClass; }
	public EClass getStringValueDTO() { return stringValueDTOEClass; }
	public EClass getBooleanValueDTO() { return booleanValueDTOEClass; }
	public EClass getLongValueDTO() { return longValueDTOEClass; }
	public EClass getDoubleValueDTO() { return doubleValueDTOEClass; }
	public EClass getFloatValueDTO() { return floatValueDTOEClass; }
	public EClass getTimestampValueDTO() { return timestampValueDTOEClass; }
	public EClass getUUIDValueDTO() { return uuidValueDTOEClass; }
	public EClass getRowDTO() { return rowDTOEClass; }
	public EClass getNullValueDTO() { return nullValueDTOEClass; }
	public EClass getReportDescriptorDTO() { return reportDescriptorDTOEClass; }

	/**
	 * Guard so that a second call leaves the existing classes and features in place.
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		// createEClass takes the RestPackage ID, and the calls run in ID order 0 to 15. Each
		// createEAttribute or createEReference adds to the class's feature list, so the number on
		// each call is also the index initializePackageContents uses to fetch that feature.
		reportQueryDescriptorDTOEClass = createEClass(REPORT_QUERY_DESCRIPTOR_DTO);
		createEAttribute(reportQueryDescriptorDTOEClass, 0); // queryUUID
		createEAttribute(reportQueryDescriptorDTOEClass, 1); // name
		createEAttribute(reportQueryDescriptorDTOEClass, 2); // description
		createEAttribute(reportQueryDescriptorDTOEClass, 3); // reportUUID
		createEAttribute(reportQueryDescriptorDTOEClass, 4); // folderUUID
		createEAttribute(reportQueryDescriptorDTOEClass, 5); // parameterNames
		createEAttribute(reportQueryDescriptorDTOEClass, 6); // parameterValues
		folderDescriptorDTOEClass = createEClass(FOLDER_DESCRIPTOR_DTO);
		createEAttribute(folderDescriptorDTOEClass, 0); // folderUUID
		createEAttribute(folderDescriptorDTOEClass, 1); // name
		createEAttribute(folderDescriptorDTOEClass, 2); // description
		createEAttribute(folderDescriptorDTOEClass, 3); // parentUUID
		createEAttribute(folderDescriptorDTOEClass, 4); // teamAreaUUID
		createEAttribute(folderDescriptorDTOEClass, 5); // shared
		createEAttribute(folderDescriptorDTOEClass, 6); // system
		reportParameterGroupDTOEClass = createEClass(REPORT_PARAMETER_GROUP_DTO);
		createEAttribute(reportParameterGroupDTOEClass, 0); // groupName
		// The group's only reference sits at index 1, after groupName, and is cast to EReference
		// when typed.
		createEReference(reportParameterGroupDTOEClass, 1); // parameters
		reportParameterDTOEClass = createEClass(REPORT_PARAMETER_DTO);
		createEAttribute(reportParameterDTOEClass, 0); // parameterName
		createEAttribute(reportParameterDTOEClass, 1); // flags
		createEAttribute(reportParameterDTOEClass, 2); // values
		// Index 3 is a reference between attributes, so the typing step casts get(3) to EReference
		// and the others to EAttribute; reordering these calls without changing that step would
		// break the casts.
		createEReference(reportParameterDTOEClass, 3); // children
		createEAttribute(reportParameterDTOEClass, 4); // labels
		// ValueDTO gets no features of its own, so each subclass's value attribute starts at index
		// 0.
		valueDTOEClass = createEClass(VALUE_DTO);
		integerValueDTOEClass = createEClass(INTEGER_VALUE_DTO);
		createEAttribute(integerValueDTOEClass, 0); // value
		stringValueDTOEClass = createEClass(STRING_VALUE_DTO);
		createEAttribute(stringValueDTOEClass, 0); // value
		booleanValueDTOEClass = createEClass(BOOLEAN_VALUE_DTO);
		createEAttribute(booleanValueDTOEClass, 0); // value
		longValueDTOEClass = createEClass(LONG_VALUE_DTO);
		createEAttribute(longValueDTOEClass, 0); // value
		doubleValueDTOEClass = createEClass(DOUBLE_VALUE_DTO);
		createEAttribute(doubleValueDTOEClass, 0); // value
		floatValueDTOEClass = createEClass(FLOAT_VALUE_DTO);
		createEAttribute(floatValueDTOEClass, 0); // value
		timestampValueDTOEClass = createEClass(TIMESTAMP_VALUE_DTO);
		createEAttribute(timestampValueDTOEClass, 0); // value
		uuidValueDTOEClass = createEClass(UUID_VALUE_DTO);
		createEAttribute(uuidValueDTOEClass, 0); // value
		// RowDTO has a single feature, the reference to its values, and NullValueDTO after it has
		// none.
		rowDTOEClass = createEClass(ROW_DTO);
		createEReference(rowDTOEClass, 0); // values
		nullValueDTOEClass = createEClass(NULL_VALUE_DTO);
		reportDescriptorDTOEClass = createEClass(REPORT_DESCRIPTOR_DTO);
		createEAttribute(reportDescriptorDTOEClass, 0); // name
		createEAttribute(reportDescriptorDTOEClass, 1); // description
		createEAttribute(reportDescriptorDTOEClass, 2); // shared
		createEAttribute(reportDescriptorDTOEClass, 3); // reportId
		createEAttribute(reportDescriptorDTOEClass, 4); // reportUUID
	}

	/**
	 * Same guard as isCreated, for the typing step.
	 */
	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		// Name, prefix and URI come from the RestPackage constants, so the package's own URI and
		// its registry key stay the same.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Fetched from the registry; init() makes the repository package initialize before this
		// step runs, so it is found here.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);
		// Supertypes are set before the classes are typed: the nine value classes, from
		// IntegerValueDTO to NullValueDTO, all extend ValueDTO, and since ValueDTO has no features
		// this adds none ahead of their own.
		integerValueDTOEClass.getESuperTypes().add(getValueDTO());
		stringValueDTOEClass.getESuperTypes().add(getValueDTO());
		booleanValueDTOEClass.getESuperTypes().add(getValueDTO());
		longValueDTOEClass.getESuperTypes().add(getValueDTO());
		doubleValueDTOEClass.getESuperTypes().add(getValueDTO());
		floatValueDTOEClass.getESuperTypes().add(getValueDTO());
		timestampValueDTOEClass.getESuperTypes().add(getValueDTO());
		uuidValueDTOEClass.getESuperTypes().add(getValueDTO());
		nullValueDTOEClass.getESuperTypes().add(getValueDTO());
		// Each initEClass comes before that class's features are typed, because the attribute and
		// containment helpers read the class's instance class, which initEClass sets.
		initEClass(reportQueryDescriptorDTOEClass, ReportQueryDescriptorDTO.class, "ReportQueryDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "queryUUID", 1); //$NON-NLS-1$
		attribute((EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "name", 1); //$NON-NLS-1$
		attribute((EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "description", 1); //$NON-NLS-1$
		attribute((EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "reportUUID", 1); //$NON-NLS-1$
		attribute((EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "folderUUID", 1); //$NON-NLS-1$
		// Upper bound -1 makes parameterNames and parameterValues many-valued string lists; the
		// other query features hold a single string each.
		attribute((EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(5), ecorePackage.getEString(), "parameterNames", -1); //$NON-NLS-1$
		attribute((EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(6), ecorePackage.getEString(), "parameterValues", -1); //$NON-NLS-1$
		initEClass(folderDescriptorDTOEClass, FolderDescriptorDTO.class, "FolderDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "folderUUID", 1); //$NON-NLS-1$
		attribute((EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "name", 1); //$NON-NLS-1$
		attribute((EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "description", 1); //$NON-NLS-1$
		attribute((EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "parentUUID", 1); //$NON-NLS-1$
		attribute((EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "teamAreaUUID", 1); //$NON-NLS-1$
		// shared and system are booleans; every other folder feature is a single string.
		attribute((EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(5), ecorePackage.getEBoolean(), "shared", 1); //$NON-NLS-1$
		attribute((EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(6), ecorePackage.getEBoolean(), "system", 1); //$NON-NLS-1$
		initEClass(reportParameterGroupDTOEClass, ReportParameterGroupDTO.class, "ReportParameterGroupDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) reportParameterGroupDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "groupName", 1); //$NON-NLS-1$
		// A group owns its parameters as an ordered list of ReportParameterDTO objects.
		containment((EReference) reportParameterGroupDTOEClass.getEStructuralFeatures().get(1), getReportParameterDTO(), "parameters", -1); //$NON-NLS-1$
		initEClass(reportParameterDTOEClass, ReportParameterDTO.class, "ReportParameterDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "parameterName", 1); //$NON-NLS-1$
		// flags is a single integer, while values and labels are string lists.
		attribute((EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEInt(), "flags", 1); //$NON-NLS-1$
		attribute((EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "values", -1); //$NON-NLS-1$
		// children points back to ReportParameterDTO, so parameters can nest into a tree of any
		// depth, each child owned by its parent.
		containment((EReference) reportParameterDTOEClass.getEStructuralFeatures().get(3), getReportParameterDTO(), "children", -1); //$NON-NLS-1$
		attribute((EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "labels", -1); //$NON-NLS-1$
		// ValueDTO is the only class marked abstract; it serves as the common supertype that
		// RowDTO's values reference.
		initEClass(valueDTOEClass, ValueDTO.class, "ValueDTO", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(integerValueDTOEClass, IntegerValueDTO.class, "IntegerValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) integerValueDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEInt(), "value", 1); //$NON-NLS-1$
		initEClass(stringValueDTOEClass, StringValueDTO.class, "StringValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) stringValueDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "value", 1); //$NON-NLS-1$
		initEClass(booleanValueDTOEClass, BooleanValueDTO.class, "BooleanValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) booleanValueDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEBoolean(), "value", 1); //$NON-NLS-1$
		initEClass(longValueDTOEClass, LongValueDTO.class, "LongValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) longValueDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getELong(), "value", 1); //$NON-NLS-1$
		initEClass(doubleValueDTOEClass, DoubleValueDTO.class, "DoubleValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) doubleValueDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEDouble(), "value", 1); //$NON-NLS-1$
		initEClass(floatValueDTOEClass, FloatValueDTO.class, "FloatValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) floatValueDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEFloat(), "value", 1); //$NON-NLS-1$
		initEClass(timestampValueDTOEClass, TimestampValueDTO.class, "TimestampValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Timestamp and UUID values use data types from the repository package fetched above
		// instead of the Ecore ones.
		attribute((EAttribute) timestampValueDTOEClass.getEStructuralFeatures().get(0), theRepositoryPackage.getTimestamp(), "value", 1); //$NON-NLS-1$
		initEClass(uuidValueDTOEClass, UUIDValueDTO.class, "UUIDValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) uuidValueDTOEClass.getEStructuralFeatures().get(0), theRepositoryPackage.getUUID(), "value", 1); //$NON-NLS-1$
		initEClass(rowDTOEClass, RowDTO.class, "RowDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// A row owns an ordered list whose elements may be of any ValueDTO subclass, for example
		// an IntegerValueDTO, a StringValueDTO and a NullValueDTO side by side.
		containment((EReference) rowDTOEClass.getEStructuralFeatures().get(0), getValueDTO(), "values", -1); //$NON-NLS-1$
		initEClass(nullValueDTOEClass, NullValueDTO.class, "NullValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(reportDescriptorDTOEClass, ReportDescriptorDTO.class, "ReportDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute((EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "name", 1); //$NON-NLS-1$
		attribute((EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "description", 1); //$NON-NLS-1$
		attribute((EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEBoolean(), "shared", 1); //$NON-NLS-1$
		attribute((EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "reportId", 1); //$NON-NLS-1$
		attribute((EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "reportUUID", 1); //$NON-NLS-1$
	}

	/**
	 * Every attribute gets lower bound 0 and no default literal, and is stored, changeable,
	 * unsettable, not an ID, unique and ordered; only its type, name and upper bound (1 or -1)
	 * differ. The containing class's instance class is passed as the container class.
	 */
	private void attribute(EAttribute attribute, EClassifier type, String name, int upperBound) {
		initEAttribute(attribute, type, name, null, 0, upperBound, attribute.getEContainingClass().getInstanceClass(), !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}

	/**
	 * The references all own their targets (the objects hold them in containment lists).
	 */
	private void containment(EReference reference, EClass type, String name, int upperBound) {
		// No opposite reference and no default; proxies are not resolved, and like the attributes
		// each reference is unsettable, unique and ordered, with lower bound 0.
		initEReference(reference, type, null, name, null, 0, upperBound, reference.getEContainingClass().getInstanceClass(), !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}
}
