/*
 * Builds and registers the EMF metadata for the enterprise configuration model: a configuration
 * class, its handle class, two facade classes, a string-to-string map entry class and a code page
 * enum. init() runs two phases on a single instance. createPackageContents makes bare classifiers
 * and features in a fixed order, and initializePackageContents then fills in names, types, bounds,
 * supertypes, enum literals and annotations. The indexed feature getters depend on that creation
 * order. The isCreated and isInitialized flags make each phase return early once it has run on an
 * instance.
 */
package com.ibm.team.enterprise.internal.common.common.model.impl;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationHandle;
import com.ibm.team.enterprise.internal.common.common.model.CodePage;
import com.ibm.team.enterprise.internal.common.common.model.EnterpriseConfiguration;
import com.ibm.team.enterprise.internal.common.common.model.EnterpriseConfigurationHandle;
import com.ibm.team.enterprise.internal.common.common.model.ModelFactory;
import com.ibm.team.enterprise.internal.common.common.model.ModelPackage;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ModelPackageImpl extends EPackageImpl implements ModelPackage {
	/**
	 * Like the other classifier fields below, this stays null until createPackageContents runs, so
	 * the getters return null before init().
	 */
	private EClass enterpriseConfigurationEClass = null;

	private EClass enterpriseConfigurationHandleEClass = null;

	private EClass enterpriseConfigurationHandleFacadeEClass = null;

	private EClass enterpriseConfigurationFacadeEClass = null;

	private EClass stringToStringMapEntryEClass = null;

	private EEnum codePageEEnum = null;

	/**
	 * Private, so instances come only from init(); the namespace URI and the model factory are
	 * handed to EPackageImpl here.
	 */
	private ModelPackageImpl() {
		super("com.ibm.team.enterprise.common", ModelFactory.eINSTANCE);
	}

	/**
	 * Static guard: once set, init() returns whatever the global registry holds for the namespace
	 * URI instead of building a second package.
	 */
	private static boolean isInited = false;

	public static ModelPackage init() {
		if (isInited)
			return (ModelPackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.enterprise.common");
		// A registry value may be another kind of object, such as a lazy descriptor; only an
		// existing ModelPackageImpl is reused, otherwise a fresh instance is built and later
		// replaces it under the same URI.
		Object registeredModelPackage = EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.common");
		ModelPackageImpl theModelPackage = registeredModelPackage instanceof ModelPackageImpl ? (ModelPackageImpl) registeredModelPackage
				: new ModelPackageImpl();
		// Set before the other packages are touched, so a nested call to init() during their
		// initialization returns early instead of starting a second build.
		isInited = true;
		// eClass() forces the repository and process packages to initialize and register, because
		// initializePackageContents looks them up in the registry by URI and casts the result.
		RepositoryPackage.eINSTANCE.eClass();
		ProcessPackage.eINSTANCE.eClass();
		// Create must come before initialize, because the second phase adds supertypes and feature
		// types that refer to the objects made in the first.
		theModelPackage.createPackageContents();
		theModelPackage.initializePackageContents();
		// Freezing happens only after both phases are complete, and the package is registered last
		// under its namespace URI so later init() calls find it.
		theModelPackage.freeze();
		EPackage.Registry.INSTANCE.put("com.ibm.team.enterprise.common", theModelPackage);
		return theModelPackage;
	}

	public EClass getEnterpriseConfiguration() {
		return enterpriseConfigurationEClass;
	}

	/**
	 * Indexes 0 to 6 follow the order of the create calls: name, description, projectArea,
	 * codePage, nationalCharacters, properties, defaultItem. Reordering those calls breaks these
	 * casts or returns the wrong feature.
	 */
	public EAttribute getEnterpriseConfiguration_Name() {
		return (EAttribute) enterpriseConfigurationEClass
				.getEStructuralFeatures().get(0);
	}

	public EAttribute getEnterpriseConfiguration_Description() {
		return (EAttribute) enterpriseConfigurationEClass
				.getEStructuralFeatures().get(1);
	}

	public EReference getEnterpriseConfiguration_ProjectArea() {
		return (EReference) enterpriseConfigurationEClass
				.getEStructuralFeatures().get(2);
	}

	public EAttribute getEnterpriseConfiguration_CodePage() {
		return (EAttribute) enterpriseConfigurationEClass
				.getEStructuralFeatures().get(3);
	}

	public EAttribute getEnterpriseConfiguration_NationalCharacters() {
		return (EAttribute) enterpriseConfigurationEClass
				.getEStructuralFeatures().get(4);
	}

	public EReference getEnterpriseConfiguration_Properties() {
		return (EReference) enterpriseConfigurationEClass
				.getEStructuralFeatures().get(5);
	}

	public EAttribute getEnterpriseConfiguration_DefaultItem() {
		return (EAttribute) enterpriseConfigurationEClass
				.getEStructuralFeatures().get(6);
	}

	public EClass getEnterpriseConfigurationHandle() {
		return enterpriseConfigurationHandleEClass;
	}

	public EClass getEnterpriseConfigurationHandleFacade() {
		return enterpriseConfigurationHandleFacadeEClass;
	}

	public EClass getEnterpriseConfigurationFacade() {
		return enterpriseConfigurationFacadeEClass;
	}

	public EClass getStringToStringMapEntry() {
		return stringToStringMapEntryEClass;
	}

	/**
	 * The key is index 0 and the value index 1 of the map entry class, again by creation order.
	 */
	public EAttribute getStringToStringMapEntry_Key() {
		return (EAttribute) stringToStringMapEntryEClass
				.getEStructuralFeatures().get(0);
	}

	public EAttribute getStringToStringMapEntry_Value() {
		return (EAttribute) stringToStringMapEntryEClass
				.getEStructuralFeatures().get(1);
	}

	public EEnum getCodePage() {
		return codePageEEnum;
	}

	/**
	 * This is the factory passed to the constructor, cast back to the model's own factory type.
	 */
	public ModelFactory getModelFactory() {
		return (ModelFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Builds bare classifiers with IDs 0 to 5 in declaration order, plus their features with the
	 * given IDs; names, types and bounds stay unset until initializePackageContents runs. Each
	 * created feature is appended to its owner's feature list, which is what the indexed getters
	 * read.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;
		enterpriseConfigurationEClass = createEClass(0);
		createEAttribute(enterpriseConfigurationEClass,
				21);
		createEAttribute(enterpriseConfigurationEClass,
				22);
		createEReference(enterpriseConfigurationEClass,
				23);
		createEAttribute(enterpriseConfigurationEClass,
				24);
		createEAttribute(enterpriseConfigurationEClass,
				25);
		createEReference(enterpriseConfigurationEClass,
				26);
		createEAttribute(enterpriseConfigurationEClass,
				27);
		enterpriseConfigurationHandleEClass = createEClass(1);
		enterpriseConfigurationHandleFacadeEClass = createEClass(2);
		enterpriseConfigurationFacadeEClass = createEClass(3);
		stringToStringMapEntryEClass = createEClass(4);
		createEAttribute(stringToStringMapEntryEClass,
				1);
		createEAttribute(stringToStringMapEntryEClass,
				2);
		codePageEEnum = createEEnum(5);
	}

	private boolean isInitialized = false;

	/**
	 * Second phase: sets the package identity, wires supertypes, describes the classes, features
	 * and literals made in the first phase, and finally attaches annotations.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;
		setName("model");
		setNsPrefix("configuration");
		setNsURI("com.ibm.team.enterprise.common");
		// These lookups return the packages that init() forced into the registry; if either is
		// missing, the later getAuditable() or getProjectAreaHandleFacade() call fails with a
		// NullPointerException.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository");
		ProcessPackage theProcessPackage = (ProcessPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.process");
		// The configuration class extends the repository's auditable class, its own handle class
		// and the configuration facade; the handle class in turn extends the auditable handle and
		// the handle facade.
		enterpriseConfigurationEClass.getESuperTypes().add(
				theRepositoryPackage.getAuditable());
		enterpriseConfigurationEClass.getESuperTypes().add(
				getEnterpriseConfigurationHandle());
		enterpriseConfigurationEClass.getESuperTypes().add(
				getEnterpriseConfigurationFacade());
		enterpriseConfigurationHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getAuditableHandle());
		enterpriseConfigurationHandleEClass
				.getESuperTypes()
				.add(
						getEnterpriseConfigurationHandleFacade());
		// The map entry class builds on the repository helper type, which matches HelperImpl as
		// the base class of StringToStringMapEntryImpl.
		stringToStringMapEntryEClass.getESuperTypes().add(
				theRepositoryPackage.getHelper());
		initEClass(enterpriseConfigurationEClass,
				EnterpriseConfiguration.class, "EnterpriseConfiguration", false,
				false, true);
		// After the container class, the flags are in order transient, volatile, changeable,
		// unsettable, ID, unique, derived and ordered; name is required (bounds 1..1), unsettable,
		// and defaults to the empty string.
		initEAttribute(getEnterpriseConfiguration_Name(),
				ecorePackage.getEString(), "name", "", 1, 1,
				EnterpriseConfiguration.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getEnterpriseConfiguration_Description(),
				ecorePackage.getEString(), "description", "", 0, 1,
				EnterpriseConfiguration.class, false, false, true, true,
				false, false, false, true);
		// For references the flags are transient, volatile, changeable, containment, resolve
		// proxies, unsettable, unique, derived and ordered, so the project area is a required,
		// non-containing reference that resolves proxies.
		initEReference(getEnterpriseConfiguration_ProjectArea(),
				theProcessPackage.getProjectAreaHandleFacade(),
				null, "projectArea", null, 1, 1,
				EnterpriseConfiguration.class, false, false, true, false, true,
				true, true, false, false);
		// Typed by this package's CodePage enum, so its values are limited to the literals added
		// near the end of this method.
		initEAttribute(getEnterpriseConfiguration_CodePage(),
				this.getCodePage(), "codePage", "IBM-037", 0, 1,
				EnterpriseConfiguration.class, false, false, true, true,
				false, true, false, true);
		// Required, with a default of the three characters @, $ and #; unlike the other attributes
		// it is flagged as derived and as neither unique nor ordered.
		initEAttribute(getEnterpriseConfiguration_NationalCharacters(),
				ecorePackage.getEString(), "nationalCharacters", "@$#", 1, 1,
				EnterpriseConfiguration.class, false, false, true, true,
				false, false, true, false);
		// An upper bound of -1 means unbounded. The containment flag is true and the type is the
		// map entry class, so the configuration owns its string-to-string properties as an EMF
		// map.
		initEReference(getEnterpriseConfiguration_Properties(),
				this.getStringToStringMapEntry(), null, "properties", null, 0,
				-1, EnterpriseConfiguration.class, false, false, true, true,
				false, true, true, false, false);
		// The first flag is true here, so defaultItem is transient and left out of serialization;
		// it has no default value string.
		initEAttribute(getEnterpriseConfiguration_DefaultItem(),
				ecorePackage.getEBoolean(), "defaultItem", null, 1, 1,
				EnterpriseConfiguration.class, true, false, true, true, false,
				true, false, false);
		initEClass(enterpriseConfigurationHandleEClass,
				EnterpriseConfigurationHandle.class,
				"EnterpriseConfigurationHandle", false, false, true);
		// Both facade classes are abstract interfaces bound to the public handle and configuration
		// interfaces, and the last flag marks them as not generated.
		initEClass(enterpriseConfigurationHandleFacadeEClass,
				IEnterpriseConfigurationHandle.class,
				"EnterpriseConfigurationHandleFacade", true, true, false);
		initEClass(enterpriseConfigurationFacadeEClass,
				IEnterpriseConfiguration.class,
				"EnterpriseConfigurationFacade", true, true, false);
		// Using Map.Entry as the instance class makes EMF treat this class, with its key and value
		// features, as a map entry, which is what lets properties behave as a map.
		initEClass(stringToStringMapEntryEClass, Map.Entry.class,
				"StringToStringMapEntry", false, false,
				false);
		initEAttribute(getStringToStringMapEntry_Key(),
				ecorePackage.getEString(), "key", "", 0, 1,
				Map.Entry.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getStringToStringMapEntry_Value(),
				ecorePackage.getEString(), "value", "", 0,
				1, Map.Entry.class, false, false, true, true,
				false, true, false, true);
		// Literals are added in this order, which fixes their positions in the enum.
		initEEnum(codePageEEnum, CodePage.class, "CodePage");
		addEEnumLiteral(codePageEEnum, CodePage.IBM037_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1140_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1047_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM924_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM500_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1148_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM273_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1141_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM277_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1142_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM278_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1143_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM280_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1144_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM284_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1145_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM285_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1146_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM297_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1147_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM871_LITERAL);
		addEEnumLiteral(codePageEEnum, CodePage.IBM1149_LITERAL);
		// The resource is created under the namespace URI before the annotation groups are
		// attached; every detail array alternates keys and values.
		createResource("com.ibm.team.enterprise.common");
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
		createComAnnotations();
	}

	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		// For example, clientBasePackage maps to the string that follows it, and
		// dbMapQueryablePropertiesOnly maps to "true".
		addAnnotation(this, source, new String[] { "clientBasePackage",
				"com.ibm.team.enterprise.internal.common.common", "dbMapQueryablePropertiesOnly",
				"true", "queryModelPackage",
				"com.ibm.team.enterprise.common.common.model.query" });
	}

	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		// The configuration and handle classes get identical settings, while the two facade
		// classes only record the class named by facadeForClass.
		addAnnotation(enterpriseConfigurationEClass, source, new String[] {
				"allowsStateExtensions", "true", "dbPersistable", "true",
				"hasHandle", "false", "indices", "", "queryModelVisibility",
				"DEFAULT", "readAccessPolicy", "PUBLIC" });
		addAnnotation(enterpriseConfigurationHandleEClass, source, new String[] {
				"allowsStateExtensions", "true", "dbPersistable", "true",
				"hasHandle", "false", "indices", "", "queryModelVisibility",
				"DEFAULT", "readAccessPolicy", "PUBLIC" });
		addAnnotation(enterpriseConfigurationHandleFacadeEClass, source, new String[] {
			"facadeForClass", "EnterpriseConfigurationHandle"
		});
		addAnnotation(enterpriseConfigurationFacadeEClass, source, new String[] {
			"facadeForClass", "EnterpriseConfiguration"
		});
	}

	/**
	 * Only name, projectArea and codePage get a queryableProperty annotation, each non-unique with
	 * default visibility.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";
		addAnnotation(getEnterpriseConfiguration_Name(), source, new String[] {
				"unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getEnterpriseConfiguration_ProjectArea(), source, new String[] {
				"unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getEnterpriseConfiguration_CodePage(), source, new String[] {
				"unique", "false", "visibility", "DEFAULT" });
	}

	/**
	 * Name is the only attribute with a SMALL retrieval profile, while description, codePage and
	 * nationalCharacters use LARGE; description alone gets a MEDIUM string size.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		addAnnotation(getEnterpriseConfiguration_Name(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "SMALL" });
		addAnnotation(getEnterpriseConfiguration_Description(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "MEDIUM", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getEnterpriseConfiguration_CodePage(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getEnterpriseConfiguration_NationalCharacters(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
	}

	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";
		// An empty detail array still creates the annotation, so the map entry class carries this
		// source with no details.
		addAnnotation(stringToStringMapEntryEClass, source, new String[] {});
	}
}
