/*
 * Builds the metamodel for the "models" package: one class, AllTypes, with 35 features (34
 * attributes and one reference), the SampleEnum enum, and the data types UUID, Timestamp and
 * ExtensionKind. The static init runs two phases on one package object. First
 * createPackageContents allocates each classifier and feature under a numeric ID. Then
 * initializePackageContents gives them names, types, bounds and flags, and freeze follows. Every
 * feature getter reads AllTypes' feature list by position, so the order of the creation calls
 * fixes what each getter returns. Three boolean guards keep init and each phase from doing its
 * work twice.
 */
package com.ibm.team.repository.common.serialize.tests.models.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ExtensionKind;
import com.ibm.team.repository.common.serialize.tests.models.AllTypes;
import com.ibm.team.repository.common.serialize.tests.models.ModelsFactory;
import com.ibm.team.repository.common.serialize.tests.models.ModelsPackage;
import com.ibm.team.repository.common.serialize.tests.models.SampleEnum;

import java.sql.Timestamp;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ModelsPackageImpl extends EPackageImpl implements ModelsPackage {
	/**
	 * This field and the four below stay null until createPackageContents runs, so their getters
	 * return null on an object that has not been through init.
	 */
	private EClass allTypesEClass = null;

	private EEnum sampleEnumEEnum = null;

	private EDataType uuidEDataType = null;

	private EDataType timestampEDataType = null;

	private EDataType extensionKindEDataType = null;

	/**
	 * The factory passed here is what getEFactoryInstance, and so getModelsFactory, later returns.
	 */
	private ModelsPackageImpl() {
		super("http:///com/ibm/team/repository/common/serialize/tests/models.ecore", ModelsFactory.eINSTANCE);
	}

	/**
	 * A static flag, shared by all instances, that marks whether init has already built the
	 * package once.
	 */
	private static boolean isInited = false;

	public static ModelsPackage init() {
		// On later calls this returns the registry's entry for the namespace URI instead of a
		// cached field, so the result depends on what the registry holds.
		if (isInited) return (ModelsPackage)EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/repository/common/serialize/tests/models.ecore");
		// A ModelsPackageImpl already in the registry under the URI is reused. Anything else,
		// including null or another type, leads to a new instance.
		ModelsPackageImpl theModelsPackage = (ModelsPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/repository/common/serialize/tests/models.ecore") instanceof ModelsPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/repository/common/serialize/tests/models.ecore") : new ModelsPackageImpl());
		// The flag is set before the two phases run. A nested init call made while they run
		// therefore takes the early return instead of starting a second build.
		isInited = true;
		theModelsPackage.createPackageContents();
		// This must come after createPackageContents, because it reads the classifier fields and
		// the feature list that creation fills.
		theModelsPackage.initializePackageContents();
		// Freezing happens only after both phases, once names, types and flags are all in place.
		theModelsPackage.freeze();
		return theModelsPackage;
	}

	@Override
	public EClass getAllTypes() {
		return allTypesEClass;
	}

	@Override
	public EAttribute getAllTypes_PByte() {
		// Index 0 is the first feature made by createPackageContents. Inserting or moving a
		// creation call there shifts the index for every getter after it.
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getAllTypes_OByte() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getAllTypes_PShort() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getAllTypes_OShort() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getAllTypes_PInt() {
		// Index 4 holds the primitive int attribute. Index 5 holds the Integer wrapper, following
		// the same primitive then wrapper pairing used from index 0 to 15.
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getAllTypes_OInteger() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getAllTypes_PLong() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getAllTypes_OLong() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getAllTypes_PFloat() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EAttribute getAllTypes_OFloat() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(9);
	}

	@Override
	public EAttribute getAllTypes_PDouble() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(10);
	}

	@Override
	public EAttribute getAllTypes_ODouble() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(11);
	}

	@Override
	public EAttribute getAllTypes_PChar() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(12);
	}

	@Override
	public EAttribute getAllTypes_OCharacter() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(13);
	}

	@Override
	public EAttribute getAllTypes_PBoolean() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(14);
	}

	@Override
	public EAttribute getAllTypes_OBoolean() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(15);
	}

	@Override
	public EAttribute getAllTypes_String() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(16);
	}

	@Override
	public EAttribute getAllTypes_UUID() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(17);
	}

	@Override
	public EAttribute getAllTypes_Date() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(18);
	}

	@Override
	public EAttribute getAllTypes_Timestamp() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(19);
	}

	@Override
	public EAttribute getAllTypes_ListByte() {
		// Index 20 starts the multi-valued attributes, which run through index 31.
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(20);
	}

	@Override
	public EAttribute getAllTypes_ListShort() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(21);
	}

	@Override
	public EAttribute getAllTypes_ListInteger() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(22);
	}

	@Override
	public EAttribute getAllTypes_ListLong() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(23);
	}

	@Override
	public EAttribute getAllTypes_ListFloat() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(24);
	}

	@Override
	public EAttribute getAllTypes_ListDouble() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(25);
	}

	@Override
	public EAttribute getAllTypes_ListCharacter() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(26);
	}

	@Override
	public EAttribute getAllTypes_ListBoolean() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(27);
	}

	@Override
	public EAttribute getAllTypes_ListString() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(28);
	}

	@Override
	public EAttribute getAllTypes_ListUUID() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(29);
	}

	@Override
	public EAttribute getAllTypes_ListDate() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(30);
	}

	@Override
	public EAttribute getAllTypes_ListTimestamp() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(31);
	}

	@Override
	public EReference getAllTypes_ListAllTypes() {
		// This is the only getter that casts to EReference, because index 32 is made by
		// createEReference. Casting it to EAttribute would fail at run time.
		return (EReference)allTypesEClass.getEStructuralFeatures().get(32);
	}

	@Override
	public EAttribute getAllTypes_SampleEnum() {
		// The enum features come after the reference, at indices 33 and 34.
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(33);
	}

	@Override
	public EAttribute getAllTypes_ListSampleEnum() {
		return (EAttribute)allTypesEClass.getEStructuralFeatures().get(34);
	}

	@Override
	public EEnum getSampleEnum() {
		return sampleEnumEEnum;
	}

	@Override
	public EDataType getUUID() {
		return uuidEDataType;
	}

	@Override
	public EDataType getTimestamp() {
		return timestampEDataType;
	}

	@Override
	public EDataType getExtensionKind() {
		return extensionKindEDataType;
	}

	@Override
	public ModelsFactory getModelsFactory() {
		// Returns the factory given to the constructor, cast to this package's factory interface.
		return (ModelsFactory)getEFactoryInstance();
	}

	/**
	 * This per-instance guard makes a second call to createPackageContents do nothing, so the
	 * classifiers are not duplicated.
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		// Class ID 0 is the value ModelsFactoryImpl.create switches on to build an AllTypes
		// object.
		allTypesEClass = createEClass(0);
		// Feature IDs 0 to 34 are positions within AllTypes. Each getter reads the same number
		// from getEStructuralFeatures.
		createEAttribute(allTypesEClass, 0);
		createEAttribute(allTypesEClass, 1);
		createEAttribute(allTypesEClass, 2);
		createEAttribute(allTypesEClass, 3);
		createEAttribute(allTypesEClass, 4);
		createEAttribute(allTypesEClass, 5);
		createEAttribute(allTypesEClass, 6);
		createEAttribute(allTypesEClass, 7);
		createEAttribute(allTypesEClass, 8);
		createEAttribute(allTypesEClass, 9);
		createEAttribute(allTypesEClass, 10);
		createEAttribute(allTypesEClass, 11);
		createEAttribute(allTypesEClass, 12);
		createEAttribute(allTypesEClass, 13);
		createEAttribute(allTypesEClass, 14);
		createEAttribute(allTypesEClass, 15);
		createEAttribute(allTypesEClass, 16);
		createEAttribute(allTypesEClass, 17);
		createEAttribute(allTypesEClass, 18);
		createEAttribute(allTypesEClass, 19);
		createEAttribute(allTypesEClass, 20);
		createEAttribute(allTypesEClass, 21);
		createEAttribute(allTypesEClass, 22);
		createEAttribute(allTypesEClass, 23);
		createEAttribute(allTypesEClass, 24);
		createEAttribute(allTypesEClass, 25);
		createEAttribute(allTypesEClass, 26);
		createEAttribute(allTypesEClass, 27);
		createEAttribute(allTypesEClass, 28);
		createEAttribute(allTypesEClass, 29);
		createEAttribute(allTypesEClass, 30);
		createEAttribute(allTypesEClass, 31);
		// ID 32 is created as a reference, not an attribute. Its initEReference call and its
		// getter both depend on this.
		createEReference(allTypesEClass, 32);
		createEAttribute(allTypesEClass, 33);
		createEAttribute(allTypesEClass, 34);
		// Data type IDs 1 to 4 match the cases in ModelsFactoryImpl.createFromString and
		// convertToString.
		sampleEnumEEnum = createEEnum(1);
		uuidEDataType = createEDataType(2);
		timestampEDataType = createEDataType(3);
		extensionKindEDataType = createEDataType(4);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		// This guard has the same purpose as isCreated: it stops the features being set up a
		// second time.
		if (isInitialized) return;
		isInitialized = true;
		setName("models");
		setNsPrefix("com.ibm.team.repository.common.serialize.tests.models");
		setNsURI("http:///com/ibm/team/repository/common/serialize/tests/models.ecore");
		// AllTypes is registered as a concrete, non-interface class, so the factory can
		// instantiate it.
		initEClass(allTypesEClass, AllTypes.class, "AllTypes", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Each single-valued feature has no default, a lower bound of 0 and an upper bound of 1.
		// It is also unsettable, so an object can tell never set apart from explicitly set to the
		// primitive's zero value.
		initEAttribute(getAllTypes_PByte(), ecorePackage.getEByte(), "pByte", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The object variants use Ecore's wrapper types, such as EByteObject here, and so they can
		// hold null. The primitive variant above cannot.
		initEAttribute(getAllTypes_OByte(), ecorePackage.getEByteObject(), "oByte", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_PShort(), ecorePackage.getEShort(), "pShort", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_OShort(), ecorePackage.getEShortObject(), "oShort", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_PInt(), ecorePackage.getEInt(), "pInt", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_OInteger(), ecorePackage.getEIntegerObject(), "oInteger", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_PLong(), ecorePackage.getELong(), "pLong", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_OLong(), ecorePackage.getELongObject(), "oLong", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_PFloat(), ecorePackage.getEFloat(), "pFloat", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_OFloat(), ecorePackage.getEFloatObject(), "oFloat", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_PDouble(), ecorePackage.getEDouble(), "pDouble", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ODouble(), ecorePackage.getEDoubleObject(), "oDouble", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_PChar(), ecorePackage.getEChar(), "pChar", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_OCharacter(), ecorePackage.getECharacterObject(), "oCharacter", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_PBoolean(), ecorePackage.getEBoolean(), "pBoolean", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_OBoolean(), ecorePackage.getEBooleanObject(), "oBoolean", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_String(), ecorePackage.getEString(), "string", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// UUID and Timestamp use this package's own data types rather than Ecore's. Their text
		// forms therefore pass through ModelsFactoryImpl's conversion methods.
		initEAttribute(getAllTypes_UUID(), this.getUUID(), "uUID", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_Date(), ecorePackage.getEDate(), "date", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_Timestamp(), this.getTimestamp(), "timestamp", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// An upper bound of -1 makes each list unbounded. Lists are not unsettable, and they hold
		// wrapper types.
		initEAttribute(getAllTypes_ListByte(), ecorePackage.getEByteObject(), "listByte", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListShort(), ecorePackage.getEShortObject(), "listShort", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListInteger(), ecorePackage.getEIntegerObject(), "listInteger", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListLong(), ecorePackage.getELongObject(), "listLong", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListFloat(), ecorePackage.getEFloatObject(), "listFloat", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListDouble(), ecorePackage.getEDoubleObject(), "listDouble", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListCharacter(), ecorePackage.getECharacterObject(), "listCharacter", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListBoolean(), ecorePackage.getEBooleanObject(), "listBoolean", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListString(), ecorePackage.getEString(), "listString", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListUUID(), this.getUUID(), "listUUID", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListDate(), ecorePackage.getEDate(), "listDate", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListTimestamp(), this.getTimestamp(), "listTimestamp", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The list references AllTypes itself, has no opposite and is not composite, so the
		// objects it points to are not contained by the referrer. Proxies in it are resolved on
		// access.
		initEReference(getAllTypes_ListAllTypes(), this.getAllTypes(), null, "listAllTypes", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The single enum feature is unsettable, as the other scalars are. The list form on the
		// next line is not.
		initEAttribute(getAllTypes_SampleEnum(), this.getSampleEnum(), "sampleEnum", null, 0, 1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAllTypes_ListSampleEnum(), this.getSampleEnum(), "listSampleEnum", null, 0, -1, AllTypes.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEEnum(sampleEnumEEnum, SampleEnum.class, "SampleEnum");
		// The literals are added in this order, so ONE_VALUE comes before ANOTHER_VALUE in the
		// enum's literal list.
		addEEnumLiteral(sampleEnumEEnum, SampleEnum.ONE_VALUE_LITERAL);
		addEEnumLiteral(sampleEnumEEnum, SampleEnum.ANOTHER_VALUE_LITERAL);
		// These three data types take existing Java classes as their instance classes and are
		// marked serializable, so their values can be written as text.
		initEDataType(uuidEDataType, UUID.class, "UUID", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(timestampEDataType, Timestamp.class, "Timestamp", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(extensionKindEDataType, ExtensionKind.class, "ExtensionKind", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		// Places the finished package in a resource whose URI equals the namespace URI.
		createResource("http:///com/ibm/team/repository/common/serialize/tests/models.ecore");
	}
} //ModelsPackageImpl
