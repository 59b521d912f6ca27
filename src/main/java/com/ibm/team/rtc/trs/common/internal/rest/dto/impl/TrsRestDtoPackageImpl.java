/*
 * Builds and serves the Ecore description of the validation REST transfer objects: seven classes
 * with their attributes and references. The static init finds or constructs the single instance.
 * It then runs createPackageContents to make each class and its features in a fixed order, and
 * initializePackageContents to set names, types, multiplicities and supertypes. Last, it freezes
 * the package and registers it under its namespace URI. The accessor methods return the class
 * fields and fetch features by their position in each class's own feature list, so they depend on
 * that creation order and give usable results only after init has run.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.AttributeRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ETagRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.MissingBaseEntryRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoFactory;
import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationEntryDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultsDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The package of the REST data transfer objects of the tracked resource set validation: its
 * classes and their features, with the ids, names and order that {@link TrsRestDtoPackage} gives.
 * Every feature is unsettable; the lists and the data reference refer to objects they do not
 * contain.
 */
public class TrsRestDtoPackageImpl extends EPackageImpl implements TrsRestDtoPackage {
	/**
	 * Each class field stays null until createPackageContents assigns it, so the class accessors
	 * return null and the feature accessors throw a NullPointerException if called on an instance
	 * that has not been built.
	 */
	private EClass validationResultDTOEClass = null;
	private EClass validationEntryDTOEClass = null;
	private EClass validationDataDTOEClass = null;
	private EClass eTagRepairDataDTOEClass = null;
	private EClass attributeRepairDataDTOEClass = null;
	private EClass validationResultsDTOEClass = null;
	private EClass missingBaseEntryRepairDataDTOEClass = null;

	/**
	 * Static, so it is shared by every caller of init; once true, init stops building and answers
	 * from the package registry instead.
	 */
	private static boolean isInited = false;

	/**
	 * Per-instance guard that lets createPackageContents run its body at most once for this
	 * object.
	 */
	private boolean isCreated = false;

	/**
	 * Per-instance guard that lets initializePackageContents run its body at most once for this
	 * object.
	 */
	private boolean isInitialized = false;

	/**
	 * Private, so instances come only from init; the namespace URI and the factory singleton are
	 * handed to the EMF base class here, which is where getTrsRestDtoFactory later reads the
	 * factory back from.
	 */
	private TrsRestDtoPackageImpl() {
		super(eNS_URI, TrsRestDtoFactory.eINSTANCE);
	}

	/**
	 * Creates, registers and initializes the package once; later calls return the registered
	 * package.
	 */
	public static TrsRestDtoPackage init() {
		// On any call after the first, nothing is built; the result is whatever the global
		// registry holds under the namespace URI, which init itself put there on the first call.
		if (isInited)
			return (TrsRestDtoPackage) EPackage.Registry.INSTANCE.getEPackage(TrsRestDtoPackage.eNS_URI);

		// Reuses an instance already in the registry under this URI when it is of this class, and
		// constructs a new one otherwise; any other kind of registry entry is ignored and later
		// replaced by the put below.
		TrsRestDtoPackageImpl theTrsRestDtoPackage = (TrsRestDtoPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof TrsRestDtoPackageImpl ? EPackage.Registry.INSTANCE
				.get(eNS_URI) : new TrsRestDtoPackageImpl());

		// The static flag is raised before the contents are built, so a call to init made while
		// building is under way takes the registry branch above instead of starting a second
		// build.
		isInited = true;

		// Creation must come before initialization: initializePackageContents reads the class
		// fields and the feature lists that createPackageContents fills, and would fail on null
		// fields otherwise.
		theTrsRestDtoPackage.createPackageContents();
		theTrsRestDtoPackage.initializePackageContents();

		// Freezing marks the finished model as no longer under construction, which is why it
		// happens only after both building steps are done.
		theTrsRestDtoPackage.freeze();

		// Registering last means the registry lookup in the first branch finds the fully built and
		// frozen package.
		EPackage.Registry.INSTANCE.put(TrsRestDtoPackage.eNS_URI, theTrsRestDtoPackage);
		return theTrsRestDtoPackage;
	}

	public EClass getValidationResultDTO() {
		return validationResultDTOEClass;
	}

	/**
	 * Features are fetched by position in this class's own feature list, which follows the
	 * createEAttribute and createEReference calls for the class; for example itemId is created
	 * first, so it sits at index 0, and eventTime is thirteenth, at index 12.
	 */
	public EAttribute getValidationResultDTO_ItemId() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getValidationResultDTO_FeedId() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getValidationResultDTO_FeedLabel() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getValidationResultDTO_Type() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getValidationResultDTO_Status() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getValidationResultDTO_Description() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getValidationResultDTO_TotalEntryCount() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Position 7 was made with createEReference, so this getter casts to EReference; moving that
	 * call in createPackageContents would shift the index and make this cast, or a neighbouring
	 * EAttribute cast, fail.
	 */
	public EReference getValidationResultDTO_PageOfEntries() {
		return (EReference) validationResultDTOEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getValidationResultDTO_NextPageDescriptor() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getValidationResultDTO_ReferencedItemTypeNamespace() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getValidationResultDTO_ReferencedItemTypeName() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(10);
	}

	public EAttribute getValidationResultDTO_ReferencedItemId() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(11);
	}

	public EAttribute getValidationResultDTO_EventTime() {
		return (EAttribute) validationResultDTOEClass.getEStructuralFeatures().get(12);
	}

	public EClass getValidationEntryDTO() {
		return validationEntryDTOEClass;
	}

	public EAttribute getValidationEntryDTO_ItemId() {
		return (EAttribute) validationEntryDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getValidationEntryDTO_ResourceUri() {
		return (EAttribute) validationEntryDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getValidationEntryDTO_Message() {
		return (EAttribute) validationEntryDTOEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getValidationEntryDTO_Severity() {
		return (EAttribute) validationEntryDTOEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getValidationEntryDTO_Resolved() {
		return (EAttribute) validationEntryDTOEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getValidationEntryDTO_Resolution() {
		return (EAttribute) validationEntryDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * The data reference is the seventh and last feature created for the entry class, hence index
	 * 6.
	 */
	public EReference getValidationEntryDTO_Data() {
		return (EReference) validationEntryDTOEClass.getEStructuralFeatures().get(6);
	}

	public EClass getValidationDataDTO() {
		return validationDataDTOEClass;
	}

	/**
	 * ValidationDataDTO has a single feature, so its entryId is at index 0.
	 */
	public EAttribute getValidationDataDTO_EntryId() {
		return (EAttribute) validationDataDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getETagRepairDataDTO() {
		return eTagRepairDataDTOEClass;
	}

	/**
	 * getEStructuralFeatures holds only the features declared on this class, not those inherited
	 * from ValidationDataDTO, so expectedValue is at index 0 even though the class has entryId as
	 * a supertype feature.
	 */
	public EAttribute getETagRepairDataDTO_ExpectedValue() {
		return (EAttribute) eTagRepairDataDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getAttributeRepairDataDTO() {
		return attributeRepairDataDTOEClass;
	}

	public EAttribute getAttributeRepairDataDTO_AttributeName() {
		return (EAttribute) attributeRepairDataDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getAttributeRepairDataDTO_ExpectedValue() {
		return (EAttribute) attributeRepairDataDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getValidationResultsDTO() {
		return validationResultsDTOEClass;
	}

	/**
	 * The results reference is created before nextPage for this class, so results is index 0 and
	 * nextPage index 1.
	 */
	public EReference getValidationResultsDTO_Results() {
		return (EReference) validationResultsDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getValidationResultsDTO_NextPage() {
		return (EAttribute) validationResultsDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getMissingBaseEntryRepairDataDTO() {
		return missingBaseEntryRepairDataDTOEClass;
	}

	public EAttribute getMissingBaseEntryRepairDataDTO_AttributeName() {
		// As with the attribute repair class, local features only: attributeName is 0 and
		// expectedValue 1; the inherited entryId does not count.
		return (EAttribute) missingBaseEntryRepairDataDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMissingBaseEntryRepairDataDTO_ExpectedValue() {
		return (EAttribute) missingBaseEntryRepairDataDTOEClass.getEStructuralFeatures().get(1);
	}

	public TrsRestDtoFactory getTrsRestDtoFactory() {
		// Returns the factory given to the constructor, cast back to its specific type.
		return (TrsRestDtoFactory) getEFactoryInstance();
	}

	/**
	 * Creates the classes and their features; the package's init does it, once.
	 */
	public void createPackageContents() {
		// A second call returns at once, so the classes are never created twice; the flag is set
		// before any creation.
		if (isCreated)
			return;
		isCreated = true;

		// The order of the calls below fixes each feature's index within its class, which the
		// accessor methods above rely on; a new feature must be appended after the existing ones
		// of its class, or the hard-coded indexes must change with it.
		validationResultDTOEClass = createEClass(VALIDATION_RESULT_DTO);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__ITEM_ID);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__FEED_ID);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__FEED_LABEL);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__TYPE);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__STATUS);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__DESCRIPTION);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__TOTAL_ENTRY_COUNT);
		// The one reference among the result class's features, created between the attributes so
		// it falls at index 7.
		createEReference(validationResultDTOEClass, VALIDATION_RESULT_DTO__PAGE_OF_ENTRIES);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__NEXT_PAGE_DESCRIPTOR);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__REFERENCED_ITEM_TYPE_NAMESPACE);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__REFERENCED_ITEM_TYPE_NAME);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__REFERENCED_ITEM_ID);
		createEAttribute(validationResultDTOEClass, VALIDATION_RESULT_DTO__EVENT_TIME);

		validationEntryDTOEClass = createEClass(VALIDATION_ENTRY_DTO);
		createEAttribute(validationEntryDTOEClass, VALIDATION_ENTRY_DTO__ITEM_ID);
		createEAttribute(validationEntryDTOEClass, VALIDATION_ENTRY_DTO__RESOURCE_URI);
		createEAttribute(validationEntryDTOEClass, VALIDATION_ENTRY_DTO__MESSAGE);
		createEAttribute(validationEntryDTOEClass, VALIDATION_ENTRY_DTO__SEVERITY);
		createEAttribute(validationEntryDTOEClass, VALIDATION_ENTRY_DTO__RESOLVED);
		createEAttribute(validationEntryDTOEClass, VALIDATION_ENTRY_DTO__RESOLUTION);
		createEReference(validationEntryDTOEClass, VALIDATION_ENTRY_DTO__DATA);

		// The base class of the three repair data classes; the supertype links are added later in
		// initializePackageContents, not here.
		validationDataDTOEClass = createEClass(VALIDATION_DATA_DTO);
		createEAttribute(validationDataDTOEClass, VALIDATION_DATA_DTO__ENTRY_ID);

		eTagRepairDataDTOEClass = createEClass(ETAG_REPAIR_DATA_DTO);
		createEAttribute(eTagRepairDataDTOEClass, ETAG_REPAIR_DATA_DTO__EXPECTED_VALUE);

		attributeRepairDataDTOEClass = createEClass(ATTRIBUTE_REPAIR_DATA_DTO);
		createEAttribute(attributeRepairDataDTOEClass, ATTRIBUTE_REPAIR_DATA_DTO__ATTRIBUTE_NAME);
		createEAttribute(attributeRepairDataDTOEClass, ATTRIBUTE_REPAIR_DATA_DTO__EXPECTED_VALUE);

		// The results reference comes first here, unlike the other classes, whose attributes
		// precede their references.
		validationResultsDTOEClass = createEClass(VALIDATION_RESULTS_DTO);
		createEReference(validationResultsDTOEClass, VALIDATION_RESULTS_DTO__RESULTS);
		createEAttribute(validationResultsDTOEClass, VALIDATION_RESULTS_DTO__NEXT_PAGE);

		missingBaseEntryRepairDataDTOEClass = createEClass(MISSING_BASE_ENTRY_REPAIR_DATA_DTO);
		createEAttribute(missingBaseEntryRepairDataDTOEClass, MISSING_BASE_ENTRY_REPAIR_DATA_DTO__ATTRIBUTE_NAME);
		createEAttribute(missingBaseEntryRepairDataDTOEClass, MISSING_BASE_ENTRY_REPAIR_DATA_DTO__EXPECTED_VALUE);
	}

	/**
	 * Completes the classes: names, supertypes, feature types and multiplicities.
	 */
	public void initializePackageContents() {
		// Same single-run guard as createPackageContents; it also keeps the supertypes below from
		// being added to the lists a second time.
		if (isInitialized)
			return;
		isInitialized = true;

		// Sets the package identity from the constants that TrsRestDtoPackage declares, the same
		// URI that init uses for the registry.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Each of the three repair data classes gains ValidationDataDTO as supertype, so it
		// inherits the entryId attribute in addition to its own features.
		eTagRepairDataDTOEClass.getESuperTypes().add(getValidationDataDTO());
		attributeRepairDataDTOEClass.getESuperTypes().add(getValidationDataDTO());
		missingBaseEntryRepairDataDTOEClass.getESuperTypes().add(getValidationDataDTO());

		// All seven classes are made concrete, non-interface classes tied to their Java
		// interfaces, and each feature below is single-valued (bounds 0 and 1), changeable and
		// unsettable, with no default value.
		initEClass(validationResultDTOEClass, ValidationResultDTO.class, "ValidationResultDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_ItemId(), ecorePackage.getEString(), "itemId", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_FeedId(), ecorePackage.getEString(), "feedId", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_FeedLabel(), ecorePackage.getEString(), "feedLabel", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_Type(), ecorePackage.getEString(), "type", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// status is an int-typed attribute, as are totalEntryCount and the entry's severity below;
		// the rest of this class's attributes are strings, apart from eventTime.
		initEAttribute(getValidationResultDTO_Status(), ecorePackage.getEInt(), "status", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_Description(), ecorePackage.getEString(), "description", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_TotalEntryCount(), ecorePackage.getEInt(), "totalEntryCount", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Upper bound -1 makes pageOfEntries a many-valued list of ValidationEntryDTO; it is not
		// composite, so the listed entries are referred to rather than contained, and proxies are
		// resolved on access.
		initEReference(getValidationResultDTO_PageOfEntries(), getValidationEntryDTO(), null, "pageOfEntries", null, 0, -1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_NextPageDescriptor(), ecorePackage.getEString(), "nextPageDescriptor", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_ReferencedItemTypeNamespace(), ecorePackage.getEString(), "referencedItemTypeNamespace", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_ReferencedItemTypeName(), ecorePackage.getEString(), "referencedItemTypeName", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultDTO_ReferencedItemId(), ecorePackage.getEString(), "referencedItemId", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// eventTime is typed as a long, unlike the string attributes around it.
		initEAttribute(getValidationResultDTO_EventTime(), ecorePackage.getELong(), "eventTime", null, 0, 1, ValidationResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(validationEntryDTOEClass, ValidationEntryDTO.class, "ValidationEntryDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getValidationEntryDTO_ItemId(), ecorePackage.getEString(), "itemId", null, 0, 1, ValidationEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationEntryDTO_ResourceUri(), ecorePackage.getEString(), "resourceUri", null, 0, 1, ValidationEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationEntryDTO_Message(), ecorePackage.getEString(), "message", null, 0, 1, ValidationEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationEntryDTO_Severity(), ecorePackage.getEInt(), "severity", null, 0, 1, ValidationEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// resolved is the only boolean-typed attribute in the package.
		initEAttribute(getValidationEntryDTO_Resolved(), ecorePackage.getEBoolean(), "resolved", null, 0, 1, ValidationEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationEntryDTO_Resolution(), ecorePackage.getEString(), "resolution", null, 0, 1, ValidationEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// data holds at most one ValidationDataDTO; since the three repair classes have it as
		// supertype, any of them can be stored here.
		initEReference(getValidationEntryDTO_Data(), getValidationDataDTO(), null, "data", null, 0, 1, ValidationEntryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(validationDataDTOEClass, ValidationDataDTO.class, "ValidationDataDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// entryId is the feature every repair data class inherits.
		initEAttribute(getValidationDataDTO_EntryId(), ecorePackage.getEString(), "entryId", null, 0, 1, ValidationDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(eTagRepairDataDTOEClass, ETagRepairDataDTO.class, "ETagRepairDataDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getETagRepairDataDTO_ExpectedValue(), ecorePackage.getEString(), "expectedValue", null, 0, 1, ETagRepairDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(attributeRepairDataDTOEClass, AttributeRepairDataDTO.class, "AttributeRepairDataDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getAttributeRepairDataDTO_AttributeName(), ecorePackage.getEString(), "attributeName", null, 0, 1, AttributeRepairDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getAttributeRepairDataDTO_ExpectedValue(), ecorePackage.getEString(), "expectedValue", null, 0, 1, AttributeRepairDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(validationResultsDTOEClass, ValidationResultsDTO.class, "ValidationResultsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// results is many-valued like pageOfEntries and, being non-composite, does not own the
		// ValidationResultDTO objects it lists.
		initEReference(getValidationResultsDTO_Results(), getValidationResultDTO(), null, "results", null, 0, -1, ValidationResultsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getValidationResultsDTO_NextPage(), ecorePackage.getEString(), "nextPage", null, 0, 1, ValidationResultsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(missingBaseEntryRepairDataDTOEClass, MissingBaseEntryRepairDataDTO.class, "MissingBaseEntryRepairDataDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getMissingBaseEntryRepairDataDTO_AttributeName(), ecorePackage.getEString(), "attributeName", null, 0, 1, MissingBaseEntryRepairDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getMissingBaseEntryRepairDataDTO_ExpectedValue(), ecorePackage.getEString(), "expectedValue", null, 0, 1, MissingBaseEntryRepairDataDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		// Creates a resource for the namespace URI to hold the package, the last step of
		// initialization.
		createResource(eNS_URI);
	}
}
