package com.ibm.team.containers.common.internal.dto.impl;

import com.ibm.team.containers.common.IFilteredItemContainerQueryParams;
import com.ibm.team.containers.common.IItemContainerCreateResponse;
import com.ibm.team.containers.common.IItemContainerQueryParams;
import com.ibm.team.containers.common.IItemContainerQueryResult;
import com.ibm.team.containers.common.IItemContainerResponse;
import com.ibm.team.containers.common.internal.ContainersPackage;
import com.ibm.team.containers.common.internal.dto.DtoFactory;
import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult;
import com.ibm.team.containers.common.internal.dto.ItemContainerResponse;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The meta data of the item containers' DTO model: the query parameters and results and the
 * responses of the container service. Each class has an abstract facade bound to the public
 * interface it implements.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
	private EClass itemContainerQueryParamsEClass = null;
	private EClass itemContainerQueryParamsFacadeEClass = null;
	private EClass itemContainerQueryResultEClass = null;
	private EClass itemContainerQueryResultFacadeEClass = null;
	private EClass filteredItemContainerQueryParamsEClass = null;
	private EClass filteredItemContainerQueryParamsFacadeEClass = null;
	private EClass itemContainerResponseEClass = null;
	private EClass itemContainerResponseFacadeEClass = null;
	private EClass itemContainerCreateResponseEClass = null;
	private EClass itemContainerCreateResponseFacadeEClass = null;

	private DtoPackageImpl() {
		super(eNS_URI, DtoFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	public static DtoPackage init() {
		if (isInited) return (DtoPackage) EPackage.Registry.INSTANCE.getEPackage(DtoPackage.eNS_URI);

		// Obtain or create and register package
		DtoPackageImpl theDtoPackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new DtoPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		RepositoryPackage.eINSTANCE.eClass();
		ContainersPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theDtoPackage.createPackageContents();

		// Initialize created meta-data
		theDtoPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theDtoPackage.freeze();

		EPackage.Registry.INSTANCE.put(DtoPackage.eNS_URI, theDtoPackage);
		return theDtoPackage;
	}

	public EClass getItemContainerQueryParams() {
		return itemContainerQueryParamsEClass;
	}

	public EReference getItemContainerQueryParams_Container() {
		return (EReference) itemContainerQueryParamsEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getItemContainerQueryParams_NextPageToken() {
		return (EAttribute) itemContainerQueryParamsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getItemContainerQueryParams_Flags() {
		return (EAttribute) itemContainerQueryParamsEClass.getEStructuralFeatures().get(2);
	}

	public EClass getItemContainerQueryParamsFacade() {
		return itemContainerQueryParamsFacadeEClass;
	}

	public EClass getItemContainerQueryResult() {
		return itemContainerQueryResultEClass;
	}

	public EAttribute getItemContainerQueryResult_NextPageToken() {
		return (EAttribute) itemContainerQueryResultEClass.getEStructuralFeatures().get(0);
	}

	public EReference getItemContainerQueryResult_Items() {
		return (EReference) itemContainerQueryResultEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getItemContainerQueryResult_InaccessibleItems() {
		return (EAttribute) itemContainerQueryResultEClass.getEStructuralFeatures().get(2);
	}

	public EClass getItemContainerQueryResultFacade() {
		return itemContainerQueryResultFacadeEClass;
	}

	public EClass getFilteredItemContainerQueryParams() {
		return filteredItemContainerQueryParamsEClass;
	}

	public EAttribute getFilteredItemContainerQueryParams_Name() {
		return (EAttribute) filteredItemContainerQueryParamsEClass.getEStructuralFeatures().get(0);
	}

	public EReference getFilteredItemContainerQueryParams_Owner() {
		return (EReference) filteredItemContainerQueryParamsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getFilteredItemContainerQueryParams_Direction() {
		return (EAttribute) filteredItemContainerQueryParamsEClass.getEStructuralFeatures().get(2);
	}

	public EReference getFilteredItemContainerQueryParams_Container() {
		return (EReference) filteredItemContainerQueryParamsEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getFilteredItemContainerQueryParams_NextPageToken() {
		return (EAttribute) filteredItemContainerQueryParamsEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getFilteredItemContainerQueryParams_Flags() {
		return (EAttribute) filteredItemContainerQueryParamsEClass.getEStructuralFeatures().get(5);
	}

	public EClass getFilteredItemContainerQueryParamsFacade() {
		return filteredItemContainerQueryParamsFacadeEClass;
	}

	public EClass getItemContainerResponse() {
		return itemContainerResponseEClass;
	}

	public EReference getItemContainerResponse_ModifiedContainers() {
		return (EReference) itemContainerResponseEClass.getEStructuralFeatures().get(0);
	}

	public EClass getItemContainerResponseFacade() {
		return itemContainerResponseFacadeEClass;
	}

	public EClass getItemContainerCreateResponse() {
		return itemContainerCreateResponseEClass;
	}

	public EReference getItemContainerCreateResponse_CreatedContainers() {
		return (EReference) itemContainerCreateResponseEClass.getEStructuralFeatures().get(0);
	}

	public EClass getItemContainerCreateResponseFacade() {
		return itemContainerCreateResponseFacadeEClass;
	}

	public DtoFactory getDtoFactory() {
		return (DtoFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features; the IDs are those of DtoPackage.
		itemContainerQueryParamsEClass = createEClass(ITEM_CONTAINER_QUERY_PARAMS);
		createEReference(itemContainerQueryParamsEClass, ITEM_CONTAINER_QUERY_PARAMS__CONTAINER);
		createEAttribute(itemContainerQueryParamsEClass, ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN);
		createEAttribute(itemContainerQueryParamsEClass, ITEM_CONTAINER_QUERY_PARAMS__FLAGS);

		itemContainerQueryParamsFacadeEClass = createEClass(ITEM_CONTAINER_QUERY_PARAMS_FACADE);

		itemContainerQueryResultEClass = createEClass(ITEM_CONTAINER_QUERY_RESULT);
		createEAttribute(itemContainerQueryResultEClass, ITEM_CONTAINER_QUERY_RESULT__NEXT_PAGE_TOKEN);
		createEReference(itemContainerQueryResultEClass, ITEM_CONTAINER_QUERY_RESULT__ITEMS);
		createEAttribute(itemContainerQueryResultEClass, ITEM_CONTAINER_QUERY_RESULT__INACCESSIBLE_ITEMS);

		itemContainerQueryResultFacadeEClass = createEClass(ITEM_CONTAINER_QUERY_RESULT_FACADE);

		filteredItemContainerQueryParamsEClass = createEClass(FILTERED_ITEM_CONTAINER_QUERY_PARAMS);
		createEAttribute(filteredItemContainerQueryParamsEClass, FILTERED_ITEM_CONTAINER_QUERY_PARAMS__NAME);
		createEReference(filteredItemContainerQueryParamsEClass, FILTERED_ITEM_CONTAINER_QUERY_PARAMS__OWNER);
		createEAttribute(filteredItemContainerQueryParamsEClass, FILTERED_ITEM_CONTAINER_QUERY_PARAMS__DIRECTION);
		createEReference(filteredItemContainerQueryParamsEClass, FILTERED_ITEM_CONTAINER_QUERY_PARAMS__CONTAINER);
		createEAttribute(filteredItemContainerQueryParamsEClass, FILTERED_ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN);
		createEAttribute(filteredItemContainerQueryParamsEClass, FILTERED_ITEM_CONTAINER_QUERY_PARAMS__FLAGS);

		filteredItemContainerQueryParamsFacadeEClass = createEClass(FILTERED_ITEM_CONTAINER_QUERY_PARAMS_FACADE);

		itemContainerResponseEClass = createEClass(ITEM_CONTAINER_RESPONSE);
		createEReference(itemContainerResponseEClass, ITEM_CONTAINER_RESPONSE__MODIFIED_CONTAINERS);

		itemContainerResponseFacadeEClass = createEClass(ITEM_CONTAINER_RESPONSE_FACADE);

		itemContainerCreateResponseEClass = createEClass(ITEM_CONTAINER_CREATE_RESPONSE);
		createEReference(itemContainerCreateResponseEClass, ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS);

		itemContainerCreateResponseFacadeEClass = createEClass(ITEM_CONTAINER_CREATE_RESPONSE_FACADE);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);
		ContainersPackage theContainersPackage = (ContainersPackage) EPackage.Registry.INSTANCE.getEPackage(ContainersPackage.eNS_URI);

		// Add supertypes to classes; the create response keeps the features of the response first
		itemContainerQueryParamsEClass.getESuperTypes().add(this.getItemContainerQueryParamsFacade());
		itemContainerQueryResultEClass.getESuperTypes().add(this.getItemContainerQueryResultFacade());
		filteredItemContainerQueryParamsEClass.getESuperTypes().add(this.getFilteredItemContainerQueryParamsFacade());
		itemContainerResponseEClass.getESuperTypes().add(this.getItemContainerResponseFacade());
		itemContainerCreateResponseEClass.getESuperTypes().add(this.getItemContainerResponse());
		itemContainerCreateResponseEClass.getESuperTypes().add(this.getItemContainerCreateResponseFacade());

		// Initialize classes and features
		initEClass(itemContainerQueryParamsEClass, ItemContainerQueryParams.class, "ItemContainerQueryParams", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getItemContainerQueryParams_Container(), theContainersPackage.getItemContainerHandleFacade(), null, "container", null, 0, 1, ItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getItemContainerQueryParams_NextPageToken(), ecorePackage.getEString(), "nextPageToken", null, 0, 1, ItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getItemContainerQueryParams_Flags(), ecorePackage.getEInt(), "flags", null, 0, 1, ItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(itemContainerQueryParamsFacadeEClass, IItemContainerQueryParams.class, "ItemContainerQueryParamsFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(itemContainerQueryResultEClass, ItemContainerQueryResult.class, "ItemContainerQueryResult", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getItemContainerQueryResult_NextPageToken(), ecorePackage.getEString(), "nextPageToken", null, 0, 1, ItemContainerQueryResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getItemContainerQueryResult_Items(), theRepositoryPackage.getItemHandleFacade(), null, "items", null, 0, -1, ItemContainerQueryResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getItemContainerQueryResult_InaccessibleItems(), theRepositoryPackage.getUUID(), "inaccessibleItems", null, 0, -1, ItemContainerQueryResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(itemContainerQueryResultFacadeEClass, IItemContainerQueryResult.class, "ItemContainerQueryResultFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(filteredItemContainerQueryParamsEClass, FilteredItemContainerQueryParams.class, "FilteredItemContainerQueryParams", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getFilteredItemContainerQueryParams_Name(), ecorePackage.getEString(), "name", null, 0, 1, FilteredItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getFilteredItemContainerQueryParams_Owner(), theRepositoryPackage.getItemHandleFacade(), null, "owner", null, 0, 1, FilteredItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getFilteredItemContainerQueryParams_Direction(), ecorePackage.getEInt(), "direction", null, 0, 1, FilteredItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getFilteredItemContainerQueryParams_Container(), theContainersPackage.getItemContainerHandleFacade(), null, "container", null, 0, 1, FilteredItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getFilteredItemContainerQueryParams_NextPageToken(), ecorePackage.getEString(), "nextPageToken", null, 0, 1, FilteredItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getFilteredItemContainerQueryParams_Flags(), ecorePackage.getEInt(), "flags", null, 0, 1, FilteredItemContainerQueryParams.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(filteredItemContainerQueryParamsFacadeEClass, IFilteredItemContainerQueryParams.class, "FilteredItemContainerQueryParamsFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(itemContainerResponseEClass, ItemContainerResponse.class, "ItemContainerResponse", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getItemContainerResponse_ModifiedContainers(), theContainersPackage.getItemContainerFacade(), null, "modifiedContainers", null, 0, -1, ItemContainerResponse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(itemContainerResponseFacadeEClass, IItemContainerResponse.class, "ItemContainerResponseFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(itemContainerCreateResponseEClass, ItemContainerCreateResponse.class, "ItemContainerCreateResponse", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getItemContainerCreateResponse_CreatedContainers(), theContainersPackage.getItemContainerHandleFacade(), null, "createdContainers", null, 0, -1, ItemContainerCreateResponse.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(itemContainerCreateResponseFacadeEClass, IItemContainerCreateResponse.class, "ItemContainerCreateResponseFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// Create resource
		createResource(eNS_URI);

		// Create annotations
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
	}

	protected void createTeamPackageAnnotations() {
		String source = "teamPackage"; //$NON-NLS-1$
		addAnnotation(this, source, new String[] {
			"clientBasePackage", "com.ibm.team.containers.common.internal" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	protected void createTeamClassAnnotations() {
		String source = "teamClass"; //$NON-NLS-1$
		addAnnotation(itemContainerQueryParamsEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(itemContainerQueryParamsFacadeEClass, source, new String[] { "facadeForClass", "ItemContainerQueryParams" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(itemContainerQueryResultEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(itemContainerQueryResultFacadeEClass, source, new String[] { "facadeForClass", "ItemContainerQueryResult" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(filteredItemContainerQueryParamsEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(filteredItemContainerQueryParamsFacadeEClass, source, new String[] { "facadeForClass", "FilteredItemContainerQueryParams" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(itemContainerResponseEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(itemContainerResponseFacadeEClass, source, new String[] { "facadeForClass", "ItemContainerResponse" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(itemContainerCreateResponseEClass, source, new String[] { "dbPersistable", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
		addAnnotation(itemContainerCreateResponseFacadeEClass, source, new String[] { "facadeForClass", "ItemContainerCreateResponse" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

} //DtoPackageImpl
