/*
 * Builds and registers the EMF metadata for three transfer objects: a paged list of published
 * items, a single published item with its validation details, and a status record holding a
 * resource URI and an integer publication status. init is the entry point. It reuses a registered
 * instance or constructs one, then runs createPackageContents to allocate the classes and their
 * features by numeric ID. Next, initializePackageContents gives those classes and features names,
 * types and multiplicities. Finally init freezes the result and stores it in the global registry
 * under its namespace URI. The typed getters find each feature by its position in the class's
 * feature list, so they depend on creation order and only work after createPackageContents has
 * run.
 */
package com.ibm.team.scm.trs.common.internal.rest.dto.impl;

import com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO;
import com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemListDTO;
import com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoFactory;
import com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoPackage;
import com.ibm.team.scm.trs.common.internal.rest.dto.TrsStatusDTO;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ScmTrsRestDtoPackageImpl extends EPackageImpl implements
		ScmTrsRestDtoPackage {
	/**
	 * Null until createPackageContents allocates it as classifier 0; the feature getters
	 * dereference it, so calling them earlier throws a NullPointerException.
	 */
	private EClass publishedItemListDTOEClass = null;

	/**
	 * Classifier 1, with seven features numbered 0 to 6.
	 */
	private EClass publishedItemDTOEClass = null;

	/**
	 * Classifier 2, with two features whose IDs 0 and 1 are the same numbers TrsStatusDTOImpl uses
	 * in eGet, eSet and its notifications.
	 */
	private EClass trsStatusDTOEClass = null;

	/**
	 * Private, so instances are made only through init; passes the namespace URI and the generated
	 * factory singleton up to EPackageImpl.
	 */
	private ScmTrsRestDtoPackageImpl() {
		super("com.ibm.team.scm.trs.rest.dto", ScmTrsRestDtoFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared by every caller; once true, init skips construction and only looks
	 * up the registry.
	 */
	private static boolean isInited = false;

	public static ScmTrsRestDtoPackage init() {
		// On a repeat call this lookup returns the instance that the first call put into the
		// registry at its end.
		if (isInited)
			return (ScmTrsRestDtoPackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.scm.trs.rest.dto");

		// Obtain or create and register package
		ScmTrsRestDtoPackageImpl theScmTrsRestDtoPackage = (ScmTrsRestDtoPackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.scm.trs.rest.dto") instanceof ScmTrsRestDtoPackageImpl ? EPackage.Registry.INSTANCE
				.get("com.ibm.team.scm.trs.rest.dto")
				: new ScmTrsRestDtoPackageImpl());

		// Set before the contents are built, so a call to init made during the build takes the
		// early-return path instead of starting a second build.
		isInited = true;

		// Create package meta-data objects
		theScmTrsRestDtoPackage.createPackageContents();

		// Initialize created meta-data
		theScmTrsRestDtoPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theScmTrsRestDtoPackage.freeze();

		// Registered only after freeze, so registry readers get completed, unchangeable metadata;
		// the key equals the nsURI set in initializePackageContents.
		EPackage.Registry.INSTANCE.put("com.ibm.team.scm.trs.rest.dto",
				theScmTrsRestDtoPackage);
		return theScmTrsRestDtoPackage;
	}

	public EClass getPublishedItemListDTO() {
		return publishedItemListDTOEClass;
	}

	/**
	 * Index 0 is right only because createPackageContents creates the publishedItems reference
	 * first for this class; reordering those calls without changing the indices makes these casts
	 * throw ClassCastException or return the wrong feature.
	 */
	public EReference getPublishedItemListDTO_PublishedItems() {
		return (EReference) publishedItemListDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getPublishedItemListDTO_NextPageDescriptor() {
		return (EAttribute) publishedItemListDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	public EClass getPublishedItemDTO() {
		return publishedItemDTOEClass;
	}

	public EReference getPublishedItemDTO_Item() {
		return (EReference) publishedItemDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getPublishedItemDTO_ItemType() {
		return (EAttribute) publishedItemDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getPublishedItemDTO_StatusDescription() {
		return (EAttribute) publishedItemDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * Example: status is index 3 because it is the fourth feature created for classifier 1, after
	 * item (0), itemType (1) and statusDescription (2).
	 */
	public EAttribute getPublishedItemDTO_Status() {
		return (EAttribute) publishedItemDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	public EAttribute getPublishedItemDTO_ValidationId() {
		return (EAttribute) publishedItemDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	public EAttribute getPublishedItemDTO_ValidationType() {
		return (EAttribute) publishedItemDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	public EAttribute getPublishedItemDTO_ValidationTime() {
		return (EAttribute) publishedItemDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	public EClass getTrsStatusDTO() {
		return trsStatusDTOEClass;
	}

	public EAttribute getTrsStatusDTO_ResourceUri() {
		return (EAttribute) trsStatusDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getTrsStatusDTO_PublicationStatus() {
		return (EAttribute) trsStatusDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	public ScmTrsRestDtoFactory getScmTrsRestDtoFactory() {
		// The factory was handed to the constructor, so this casts the instance EPackageImpl holds
		// back to the generated factory type.
		return (ScmTrsRestDtoFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		// Per-instance guard, set before any work, so a repeat call returns at once instead of
		// creating duplicate features.
		isCreated = true;

		// Create classes and their features
		publishedItemListDTOEClass = createEClass(0);
		// Feature IDs count from 0 per class in call order and become the list positions the
		// getters read.
		createEReference(publishedItemListDTOEClass, 0);
		createEAttribute(publishedItemListDTOEClass, 1);

		publishedItemDTOEClass = createEClass(1);
		createEReference(publishedItemDTOEClass, 0);
		createEAttribute(publishedItemDTOEClass, 1);
		createEAttribute(publishedItemDTOEClass, 2);
		createEAttribute(publishedItemDTOEClass, 3);
		createEAttribute(publishedItemDTOEClass, 4);
		createEAttribute(publishedItemDTOEClass, 5);
		createEAttribute(publishedItemDTOEClass, 6);

		trsStatusDTOEClass = createEClass(2);
		createEAttribute(trsStatusDTOEClass, 0);
		createEAttribute(trsStatusDTOEClass, 1);
	}

	private boolean isInitialized = false;

	/**
	 * Must run after createPackageContents, because it reaches every feature through the
	 * positional getters; guarded like that method so it runs once per instance.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName("rest");
		setNsPrefix("scm.trs.RestDTO");
		// Same string as the registry key used in init and as the URI of the resource created
		// below.
		setNsURI("com.ibm.team.scm.trs.rest.dto");

		// Initialize classes and features; add operations and parameters
		initEClass(publishedItemListDTOEClass, PublishedItemListDTO.class,
				"PublishedItemListDTO", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// Lower bound 0 and upper bound -1 (unbounded) make this a list of any length; it is not
		// composite and resolves proxies, so it refers to PublishedItemDTO objects without
		// containing them.
		initEReference(getPublishedItemListDTO_PublishedItems(), this
				.getPublishedItemDTO(), null, "publishedItems", null, 0, -1,
				PublishedItemListDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Multiplicity 1..1 and unsettable, so an instance tracks whether the string was set apart
		// from its value.
		initEAttribute(getPublishedItemListDTO_NextPageDescriptor(), ecorePackage
				.getEString(), "nextPageDescriptor", null, 1, 1,
				PublishedItemListDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(publishedItemDTOEClass, PublishedItemDTO.class,
				"PublishedItemDTO", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// Typed as plain EObject, so any model object can be the referenced item.
		initEReference(getPublishedItemDTO_Item(), ecorePackage.getEObject(),
				null, "item", null, 1, 1, PublishedItemDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getPublishedItemDTO_ItemType(), ecorePackage.getEString(),
				"itemType", null, 1, 1, PublishedItemDTO.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getPublishedItemDTO_StatusDescription(), ecorePackage
				.getEString(), "statusDescription", null, 1, 1,
				PublishedItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		// status is an int and validationTime below is a long; the other attributes of this class
		// are strings.
		initEAttribute(getPublishedItemDTO_Status(), ecorePackage.getEInt(),
				"status", null, 1, 1, PublishedItemDTO.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getPublishedItemDTO_ValidationId(), ecorePackage
				.getEString(), "validationId", null, 1, 1,
				PublishedItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getPublishedItemDTO_ValidationType(), ecorePackage
				.getEString(), "validationType", null, 1, 1,
				PublishedItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getPublishedItemDTO_ValidationTime(), ecorePackage
				.getELong(), "validationTime", null, 1, 1,
				PublishedItemDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(trsStatusDTOEClass, TrsStatusDTO.class, "TrsStatusDTO",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTrsStatusDTO_ResourceUri(), ecorePackage.getEString(),
				"resourceUri", null, 1, 1, TrsStatusDTO.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// Int-typed, matching TrsStatusDTOImpl, where eGet boxes the value in an Integer and eSet
		// unboxes one.
		initEAttribute(getTrsStatusDTO_PublicationStatus(), ecorePackage
				.getEInt(), "publicationStatus", null, 1, 1,
				TrsStatusDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		// Create resource
		createResource("com.ibm.team.scm.trs.rest.dto");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// teamReference
		createTeamReferenceAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
	}

	/**
	 * Initializes the <b>teamPackage</b> annotations.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		// The array is read as alternating keys and values, giving four details under the
		// teamPackage source.
		addAnnotation(this, source, new String[] { "clientBasePackage",
				"com.ibm.team.scm.trs.common.internal", "clientPackagePrefix",
				"ScmTrsRestDto", "clientPackageSuffix", "dto",
				"dbMapQueryablePropertiesOnly", "true" });
	}

	/**
	 * Initializes the <b>teamClass</b> annotations.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		// All three classes receive identical details, each marked not persistable, without a
		// handle and with an empty indices value.
		addAnnotation(publishedItemListDTOEClass, source, new String[] {
				"allowsStateExtensions", "false", "dbPersistable", "false",
				"hasHandle", "false", "indices", "", "queryModelVisibility",
				"DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(publishedItemDTOEClass, source, new String[] {
				"allowsStateExtensions", "false", "dbPersistable", "false",
				"hasHandle", "false", "indices", "", "queryModelVisibility",
				"DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(trsStatusDTOEClass, source, new String[] {
				"allowsStateExtensions", "false", "dbPersistable", "false",
				"hasHandle", "false", "indices", "", "queryModelVisibility",
				"DEFAULT", "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
	}

	/**
	 * Initializes the <b>teamReference</b> annotations.
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";
		// publishedItems is the only reference created as a reference, so it is the only entry
		// under teamReference.
		addAnnotation(getPublishedItemListDTO_PublishedItems(), source,
				new String[] { "belongsToHandle", "false",
						"forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
	}

	/**
	 * Initializes the <b>teamAttribute</b> annotations.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		// The same four details are attached to each attribute in turn and, in the next call, to
		// the item reference as well.
		addAnnotation(getPublishedItemListDTO_NextPageDescriptor(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize",
						"SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPublishedItemDTO_Item(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPublishedItemDTO_ItemType(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPublishedItemDTO_StatusDescription(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPublishedItemDTO_Status(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPublishedItemDTO_ValidationId(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPublishedItemDTO_ValidationType(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getPublishedItemDTO_ValidationTime(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getTrsStatusDTO_ResourceUri(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		// Ten calls in all, one per feature except publishedItems, which is annotated under
		// teamReference instead.
		addAnnotation(getTrsStatusDTO_PublicationStatus(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
	}

}
