/*
 * Builds and registers the runtime Ecore metadata for three data types: contributor availability
 * details, an availability search result that lists them, and allocation buckets holding hours,
 * dates and a percentage. The static init method creates or reuses the one package instance,
 * builds its contents in two phases alongside the items package, freezes it and records it in the
 * global EPackage registry under its namespace URI. createPackageContents must run before
 * initializePackageContents, because the second finds the features the first made by list
 * position, as do the feature getters. Each phase runs at most once per instance, guarded by its
 * own flag.
 */
package com.ibm.team.tpt.internal.common.rest.dto.impl;

import com.ibm.team.tpt.internal.common.items.dto.ItemsPackage;
import com.ibm.team.tpt.internal.common.items.dto.impl.ItemsPackageImpl;
import com.ibm.team.tpt.internal.common.rest.dto.AllocationBucket;
import com.ibm.team.tpt.internal.common.rest.dto.AvailabilitySearchResultDTO;
import com.ibm.team.tpt.internal.common.rest.dto.ContributorAvailabilityDetails;
import com.ibm.team.tpt.internal.common.rest.dto.RestFactory;
import com.ibm.team.tpt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class RestPackageImpl extends EPackageImpl implements RestPackage {

	/**
	 * Set by createPackageContents; the class getters return null until that has run.
	 */
	private EClass contributorAvailabilityDetailsEClass = null;

	private EClass availabilitySearchResultDTOEClass = null;

	private EClass allocationBucketEClass = null;

	/**
	 * Private so instances come only through init; the namespace URI and factory passed here make
	 * getRestFactory's cast hold.
	 */
	private RestPackageImpl() {
		super("com.ibm.team.tpt.rest.dto", RestFactory.eINSTANCE);
	}

	/**
	 * Shared by every caller in the JVM, so the package is built once no matter how many times
	 * init is called.
	 */
	private static boolean isInited = false;

	public static RestPackage init() {
		// Later calls skip construction and hand back whatever the registry holds under the
		// namespace URI.
		if (isInited)
			return (RestPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.tpt.rest.dto");

		// Reuses an instance already placed in the registry under this URI; any other entry, or
		// none, leads to a fresh instance.
		RestPackageImpl theRestPackageImpl = (RestPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.tpt.rest.dto") instanceof RestPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.tpt.rest.dto") : new RestPackageImpl());

		// Raised before the contents are built, so a re-entrant call to init while building
		// returns early instead of making a second instance.
		isInited = true;
		// The items package is reused from the registry if present, otherwise taken from
		// ItemsPackage.eINSTANCE, so both packages are built in the same pass.
		ItemsPackageImpl theItemsPackageImpl = (ItemsPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.tpt.rest.items") instanceof ItemsPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.tpt.rest.items") : ItemsPackage.eINSTANCE);
		// Both packages create their classes and features before either initializes, so whichever
		// initialize step points at the other package's classes finds them already in place.
		theRestPackageImpl.createPackageContents();
		theItemsPackageImpl.createPackageContents();
		theRestPackageImpl.initializePackageContents();
		theItemsPackageImpl.initializePackageContents();
		// Marks the metadata as complete once both phases are done; it is registered only after
		// this.
		theRestPackageImpl.freeze();
		EPackage.Registry.INSTANCE.put("com.ibm.team.tpt.rest.dto", theRestPackageImpl);
		return theRestPackageImpl;
	}

	@Override
	public EClass getContributorAvailabilityDetails() {
		return contributorAvailabilityDetailsEClass;
	}

	@Override
	public EAttribute getContributorAvailabilityDetails_FinishDate() {
		// Each index matches the order of the createEAttribute and createEReference calls in
		// createPackageContents: 0 is the first attribute made for this class, so reordering those
		// calls silently shifts every getter.
		return (EAttribute)contributorAvailabilityDetailsEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getContributorAvailabilityDetails_ContributorItemId() {
		return (EAttribute)contributorAvailabilityDetailsEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getContributorAvailabilityDetails_ContributorUserId() {
		return (EAttribute)contributorAvailabilityDetailsEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getContributorAvailabilityDetails_ContributorName() {
		return (EAttribute)contributorAvailabilityDetailsEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getContributorAvailabilityDetails_ContributorHandle() {
		return (EAttribute)contributorAvailabilityDetailsEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getContributorAvailabilityDetails_ContributorPhotoURI() {
		return (EAttribute)contributorAvailabilityDetailsEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EReference getContributorAvailabilityDetails_AllocationDetails() {
		// Index 6 is the only reference of this class, created last, after the six attributes at 0
		// to 5.
		return (EReference)contributorAvailabilityDetailsEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EClass getAvailabilitySearchResultDTO() {
		return availabilitySearchResultDTOEClass;
	}

	@Override
	public EReference getAvailabilitySearchResultDTO_AvailabilityDetails() {
		// The search result class has one feature, a reference at index 0.
		return (EReference)availabilitySearchResultDTOEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getAllocationBucket() {
		return allocationBucketEClass;
	}

	@Override
	public EAttribute getAllocationBucket_HoursAvailable() {
		// Indices 0 to 3 follow the four attributes created for allocationBucketEClass,
		// hoursAvailable first and percentAllocation last.
		return (EAttribute)allocationBucketEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getAllocationBucket_StartDate() {
		return (EAttribute)allocationBucketEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getAllocationBucket_EndDate() {
		return (EAttribute)allocationBucketEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getAllocationBucket_PercentAllocation() {
		return (EAttribute)allocationBucketEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public RestFactory getRestFactory() {
		// Safe only because the constructor registered RestFactory.eINSTANCE as this package's
		// factory.
		return (RestFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * First phase: only allocates classes and features with their ids; names, types and bounds
	 * come later in initializePackageContents.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;
		// Classifier ids 0, 1 and 2 are handed out in this order to the three classes; the feature
		// ids restart at 0 for each class.
		contributorAvailabilityDetailsEClass = createEClass(0);
		createEAttribute(contributorAvailabilityDetailsEClass, 0);
		createEAttribute(contributorAvailabilityDetailsEClass, 1);
		createEAttribute(contributorAvailabilityDetailsEClass, 2);
		createEAttribute(contributorAvailabilityDetailsEClass, 3);
		createEAttribute(contributorAvailabilityDetailsEClass, 4);
		createEAttribute(contributorAvailabilityDetailsEClass, 5);
		createEReference(contributorAvailabilityDetailsEClass, 6);
		availabilitySearchResultDTOEClass = createEClass(1);
		createEReference(availabilitySearchResultDTOEClass, 0);
		allocationBucketEClass = createEClass(2);
		createEAttribute(allocationBucketEClass, 0);
		createEAttribute(allocationBucketEClass, 1);
		createEAttribute(allocationBucketEClass, 2);
		createEAttribute(allocationBucketEClass, 3);
	}

	private boolean isInitialized = false;

	/**
	 * Second phase: names the package, gives each class and feature its type, name and bounds,
	 * then attaches a resource and annotations. Calling it before createPackageContents would pass
	 * null classes to initEClass.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;
		setName("rest");
		setNsPrefix("tptRESTDTO");
		setNsURI("com.ibm.team.tpt.rest.dto");
		// The trailing flags make the class concrete, not an interface, and backed by the
		// ContributorAvailabilityDetails instance class.
		initEClass(contributorAvailabilityDetailsEClass, ContributorAvailabilityDetails.class, "ContributorAvailabilityDetails", false, false, true);
		// Bounds 0 and 1 make a single optional value; the flags mark it non-transient,
		// non-volatile, changeable, unsettable, not an ID, unique, not derived and ordered, and
		// every attribute here uses the same flags.
		initEAttribute(getContributorAvailabilityDetails_FinishDate(), ecorePackage.getEDate(), "finishDate", null, 0, 1, ContributorAvailabilityDetails.class, false, false, true, true, false, true, false, true);
		initEAttribute(getContributorAvailabilityDetails_ContributorItemId(), ecorePackage.getEString(), "contributorItemId", null, 0, 1, ContributorAvailabilityDetails.class, false, false, true, true, false, true, false, true);
		initEAttribute(getContributorAvailabilityDetails_ContributorUserId(), ecorePackage.getEString(), "contributorUserId", null, 0, 1, ContributorAvailabilityDetails.class, false, false, true, true, false, true, false, true);
		initEAttribute(getContributorAvailabilityDetails_ContributorName(), ecorePackage.getEString(), "contributorName", null, 0, 1, ContributorAvailabilityDetails.class, false, false, true, true, false, true, false, true);
		initEAttribute(getContributorAvailabilityDetails_ContributorHandle(), ecorePackage.getEString(), "contributorHandle", null, 0, 1, ContributorAvailabilityDetails.class, false, false, true, true, false, true, false, true);
		initEAttribute(getContributorAvailabilityDetails_ContributorPhotoURI(), ecorePackage.getEString(), "contributorPhotoURI", null, 0, 1, ContributorAvailabilityDetails.class, false, false, true, true, false, true, false, true);
		// Upper bound -1 means an unbounded list of AllocationBucket; the flags make it
		// changeable, non-containment, proxy-resolving, unsettable, unique and ordered, with no
		// opposite end.
		initEReference(getContributorAvailabilityDetails_AllocationDetails(), getAllocationBucket(), null, "AllocationDetails", null, 0, -1, ContributorAvailabilityDetails.class, false, false, true, false, true, true, true, false, true);
		initEClass(availabilitySearchResultDTOEClass, AvailabilitySearchResultDTO.class, "AvailabilitySearchResultDTO", false, false, true);
		// Same list settings as AllocationDetails, here holding ContributorAvailabilityDetails
		// entries, which is how a search result carries many contributors.
		initEReference(getAvailabilitySearchResultDTO_AvailabilityDetails(), getContributorAvailabilityDetails(), null, "availabilityDetails", null, 0, -1, AvailabilitySearchResultDTO.class, false, false, true, false, true, true, true, false, true);
		initEClass(allocationBucketEClass, AllocationBucket.class, "AllocationBucket", false, false, true);
		// hoursAvailable is typed as a string while percentAllocation below is an int, so callers
		// read the two differently.
		initEAttribute(getAllocationBucket_HoursAvailable(), ecorePackage.getEString(), "hoursAvailable", null, 0, 1, AllocationBucket.class, false, false, true, true, false, true, false, true);
		initEAttribute(getAllocationBucket_StartDate(), ecorePackage.getEDate(), "startDate", null, 0, 1, AllocationBucket.class, false, false, true, true, false, true, false, true);
		initEAttribute(getAllocationBucket_EndDate(), ecorePackage.getEDate(), "endDate", null, 0, 1, AllocationBucket.class, false, false, true, true, false, true, false, true);
		initEAttribute(getAllocationBucket_PercentAllocation(), ecorePackage.getEInt(), "percentAllocation", null, 0, 1, AllocationBucket.class, false, false, true, true, false, true, false, true);
		// Puts the package in a resource under its namespace URI, so objects of these classes can
		// be resolved and serialized against it.
		createResource("com.ibm.team.tpt.rest.dto");
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createTeamAttributeAnnotations();
	}

	/**
	 * The details array alternates keys and values, here five pairs under the teamPackage source,
	 * attached to the package itself.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation(this,
				source,
				new String[] {
				"clientBasePackage", "com.ibm.team.tpt.internal.common",
				"clientPackageSuffix", "dto",
				"dbMapQueryablePropertiesOnly", "false",
				"jdojoPackage", "com.ibm.team.tpt.web.client.internal.dto",
				"version", "0.2",
				});
	}

	/**
	 * Each of the three classes gets an identical teamClass detail set, including dbPersistable
	 * false and hasHandle false.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation
		(contributorAvailabilityDetailsEClass,
				source,
				new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "false",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE",
				});
		addAnnotation
		(availabilitySearchResultDTOEClass,
				source,
				new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "false",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE",
				});
		addAnnotation
		(allocationBucketEClass,
				source,
				new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "false",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE",
				});
	}

	/**
	 * Only six attributes get teamAttribute details: finishDate, contributorItemId and the four
	 * allocation bucket attributes; contributorUserId, contributorName, contributorHandle and
	 * contributorPhotoURI are left without them.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		addAnnotation
		(getContributorAvailabilityDetails_FinishDate(),
				source,
				new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE",
				});
		addAnnotation
		(getContributorAvailabilityDetails_ContributorItemId(),
				source,
				new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE",
				});
		addAnnotation
		(getAllocationBucket_HoursAvailable(),
				source,
				new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE",
				});
		addAnnotation
		(getAllocationBucket_StartDate(),
				source,
				new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE",
				});
		addAnnotation
		(getAllocationBucket_EndDate(),
				source,
				new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE",
				});
		addAnnotation
		(getAllocationBucket_PercentAllocation(),
				source,
				new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE",
				});
	}

}
