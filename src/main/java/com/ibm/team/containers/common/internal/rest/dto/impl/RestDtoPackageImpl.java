/*
 * Builds and registers the EMF metadata for four REST transfer classes: a query result, a
 * container list, an item handle, and a container that extends the handle. init() is the entry
 * point. It reuses or constructs the package, then calls createPackageContents to allocate the
 * classes and features by numeric id. It then calls initializePackageContents to name, type and
 * annotate them, freezes the package, and registers it under its namespace URI. The feature
 * getters read each class's own feature list by position, so they depend on the order in which
 * createPackageContents adds features.
 */
package com.ibm.team.containers.common.internal.rest.dto.impl;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoFactory;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class RestDtoPackageImpl extends EPackageImpl implements RestDtoPackage {
	private EClass itemContainerQueryResultDTOEClass = null;

	private EClass itemContainerListDTOEClass = null;

	private EClass itemHandleDTOEClass = null;

	private EClass itemContainerDTOEClass = null;

	/**
	 * Passes the namespace URI and the factory singleton to EPackageImpl; being private, instances
	 * come only from init().
	 */
	private RestDtoPackageImpl() {
		super("com.ibm.team.containers.rest.dto", RestDtoFactory.eINSTANCE);
	}

	/**
	 * Once true, later init() calls skip building and return whatever the global registry holds
	 * for the namespace URI.
	 */
	private static boolean isInited = false;

	public static RestDtoPackage init() {
		if (isInited)
			return (RestDtoPackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.containers.rest.dto");

		// Reuses a RestDtoPackageImpl already registered under the URI, otherwise constructs one;
		// any other kind of entry there is overwritten by the put below.
		RestDtoPackageImpl theRestDtoPackage = (RestDtoPackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.containers.rest.dto") instanceof RestDtoPackageImpl
				? EPackage.Registry.INSTANCE.get("com.ibm.team.containers.rest.dto")
				: new RestDtoPackageImpl());

		// Set before the contents are built, so a call to init() made while building is under way
		// takes the early return instead of starting again.
		isInited = true;

		// Creation must come first: initialization reads the EClass fields and fetches features by
		// position, which are null or absent until createPackageContents has run.
		theRestDtoPackage.createPackageContents();
		theRestDtoPackage.initializePackageContents();

		// Freezing marks the package and its contents as finished before other code can reach it
		// through the registry.
		theRestDtoPackage.freeze();

		EPackage.Registry.INSTANCE.put("com.ibm.team.containers.rest.dto",
				theRestDtoPackage);
		return theRestDtoPackage;
	}

	public EClass getItemContainerQueryResultDTO() {
		return itemContainerQueryResultDTOEClass;
	}

	/**
	 * Index 0 matches createEAttribute(itemContainerQueryResultDTOEClass, 0); positions 0, 1 and 2
	 * are nextPageToken, inaccessibleItemIds and items.
	 */
	public EAttribute getItemContainerQueryResultDTO_NextPageToken() {
		return (EAttribute) itemContainerQueryResultDTOEClass
				.getEStructuralFeatures().get(0);
	}

	public EAttribute getItemContainerQueryResultDTO_InaccessibleItemIds() {
		return (EAttribute) itemContainerQueryResultDTOEClass
				.getEStructuralFeatures().get(1);
	}

	public EReference getItemContainerQueryResultDTO_Items() {
		return (EReference) itemContainerQueryResultDTOEClass
				.getEStructuralFeatures().get(2);
	}

	public EClass getItemContainerListDTO() {
		return itemContainerListDTOEClass;
	}

	public EReference getItemContainerListDTO_ItemContainers() {
		return (EReference) itemContainerListDTOEClass
				.getEStructuralFeatures().get(0);
	}

	public EAttribute getItemContainerListDTO_InaccessibleItemIds() {
		return (EAttribute) itemContainerListDTOEClass
				.getEStructuralFeatures().get(1);
	}

	public EClass getItemHandleDTO() {
		return itemHandleDTOEClass;
	}

	public EAttribute getItemHandleDTO_ItemId() {
		return (EAttribute) itemHandleDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getItemHandleDTO_ItemType() {
		return (EAttribute) itemHandleDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getItemHandleDTO_ItemNamespace() {
		return (EAttribute) itemHandleDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	public EClass getItemContainerDTO() {
		return itemContainerDTOEClass;
	}

	/**
	 * getEStructuralFeatures holds only the class's own features, so although name and owner were
	 * created with feature ids 3 and 4, they sit at local positions 0 and 1.
	 */
	public EAttribute getItemContainerDTO_Name() {
		return (EAttribute) itemContainerDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	public EReference getItemContainerDTO_Owner() {
		return (EReference) itemContainerDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	public RestDtoFactory getRestDtoFactory() {
		return (RestDtoFactory) getEFactoryInstance();
	}

	/**
	 * Guards against a second call adding duplicate classes and features.
	 */
	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// The createEClass argument is the classifier id and the createEAttribute/createEReference
		// argument is the feature id; the getters above assume this exact order.
		itemContainerQueryResultDTOEClass = createEClass(0);
		createEAttribute(itemContainerQueryResultDTOEClass, 0);
		createEAttribute(itemContainerQueryResultDTOEClass, 1);
		createEReference(itemContainerQueryResultDTOEClass, 2);

		itemContainerListDTOEClass = createEClass(1);
		createEReference(itemContainerListDTOEClass, 0);
		createEAttribute(itemContainerListDTOEClass, 1);

		itemHandleDTOEClass = createEClass(2);
		createEAttribute(itemHandleDTOEClass, 0);
		createEAttribute(itemHandleDTOEClass, 1);
		createEAttribute(itemHandleDTOEClass, 2);

		// feature ids continue after the three inherited ItemHandleDTO features
		itemContainerDTOEClass = createEClass(3);
		createEAttribute(itemContainerDTOEClass, 3);
		createEReference(itemContainerDTOEClass, 4);
	}

	/**
	 * Guards against a second call re-adding the supertype, which would list ItemHandleDTO twice,
	 * and re-adding annotations.
	 */
	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName("dto");
		setNsPrefix("containersRestDto");
		setNsURI("com.ibm.team.containers.rest.dto");

		// ItemContainerDTO inherits itemId, itemType and itemNamespace through this supertype,
		// which is why its own feature ids start at 3.
		itemContainerDTOEClass.getESuperTypes().add(getItemHandleDTO());

		initEClass(itemContainerQueryResultDTOEClass,
				ItemContainerQueryResultDTO.class,
				"ItemContainerQueryResultDTO", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// Bounds 0..1 make it single-valued and optional; unsettable means an explicitly unset
		// value is told apart from one set to null.
		initEAttribute(getItemContainerQueryResultDTO_NextPageToken(),
				ecorePackage.getEString(), "nextPageToken", null, 0, 1,
				ItemContainerQueryResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getItemContainerQueryResultDTO_InaccessibleItemIds(),
				ecorePackage.getEString(), "inaccessibleItemIds", null, 0, -1,
				ItemContainerQueryResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				!IS_ORDERED);
		// Non-composite and proxy-resolving, so the handles are referenced rather than owned by
		// the result.
		initEReference(getItemContainerQueryResultDTO_Items(),
				this.getItemHandleDTO(), null, "items", null, 0, -1,
				ItemContainerQueryResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(itemContainerListDTOEClass, ItemContainerListDTO.class,
				"ItemContainerListDTO", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// The element type is ItemContainerDTO, so a list carries full containers, each of which
		// is also a handle through its supertype.
		initEReference(getItemContainerListDTO_ItemContainers(),
				this.getItemContainerDTO(), null, "itemContainers", null, 0,
				-1, ItemContainerListDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getItemContainerListDTO_InaccessibleItemIds(),
				ecorePackage.getEString(), "inaccessibleItemIds", null, 0, -1,
				ItemContainerListDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(itemHandleDTOEClass, ItemHandleDTO.class, "ItemHandleDTO",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getItemHandleDTO_ItemId(),
				ecorePackage.getEString(), "itemId", null, 0, 1,
				ItemHandleDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getItemHandleDTO_ItemType(),
				ecorePackage.getEString(), "itemType", null, 0, 1,
				ItemHandleDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getItemHandleDTO_ItemNamespace(),
				ecorePackage.getEString(), "itemNamespace", null, 0, 1,
				ItemHandleDTO.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(itemContainerDTOEClass, ItemContainerDTO.class,
				"ItemContainerDTO", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getItemContainerDTO_Name(), ecorePackage.getEString(),
				"name", null, 0, 1, ItemContainerDTO.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// A single non-composite reference to a handle, so the owner is referenced and not
		// contained.
		initEReference(getItemContainerDTO_Owner(), this.getItemHandleDTO(),
				null, "owner", null, 0, 1, ItemContainerDTO.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		// Creates a resource with the namespace URI and places the package in it.
		createResource("com.ibm.team.containers.rest.dto");

		// Annotations are attached last, after every class and feature has been initialized.
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
	}

	protected void createTeamPackageAnnotations() {
		// addAnnotation takes alternating key/value pairs; clientPackageSuffix has a null value.
		String source = "teamPackage";		
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.containers.common.internal.rest",
			 "clientPackagePrefix", "RestDto",
			 "clientPackageSuffix", null,
			 "dbMapQueryablePropertiesOnly", "false"
		   });		
	}

	/**
	 * Only three classes get a teamClass annotation here; itemContainerDTOEClass receives none.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";	
		addAnnotation
		  (itemContainerQueryResultDTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false",
			 "hasHandle", "false"
		   });	
		addAnnotation
		  (itemContainerListDTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false",
			 "hasHandle", "false"
		   });	
		addAnnotation
		  (itemHandleDTOEClass, 
		   source, 
		   new String[] {
			 "dbPersistable", "false",
			 "hasHandle", "false"
		   });	
	}

} //RestDtoPackageImpl
