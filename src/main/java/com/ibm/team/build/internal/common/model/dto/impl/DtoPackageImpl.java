/*
 * Builds the Ecore metamodel for the build DTO package and registers it: twenty EClasses, made up
 * of ten concrete record classes each paired with an abstract interface facade, plus their
 * attributes, references and annotations. init() is the entry point. It reuses a registered
 * instance or constructs one, runs createPackageContents to allocate empty classes and features,
 * and runs initializePackageContents to name and type them, set supertypes and attach annotations.
 * It then freezes the package and stores it in the global EPackage registry under its namespace
 * URI. The per-feature getters read features back by list position, so they depend on the creation
 * order in createPackageContents and work only after it has run. Types of referenced items come
 * from the repository, build and process packages, which must be in the registry when
 * initialization looks them up.
 */
package com.ibm.team.build.internal.common.model.dto.impl;

import com.ibm.team.build.internal.common.model.BuildPackage;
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
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildItemChangeResponse;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.IInProgressBuild;
import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.build.internal.common.model.dto.InProgressBuild;
import com.ibm.team.build.internal.common.model.dto.IncomingChangesResponse;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
	/**
	 * Private, so init() is the only way to get an instance. The namespace URI passed here is the
	 * same string init() uses as its registry key. DtoFactory.eINSTANCE becomes the factory
	 * instance that getDtoFactory casts back.
	 */
	private DtoPackageImpl() {
		super("com.ibm.team.build.dto", DtoFactory.eINSTANCE);
	}

	/**
	 * Static guard shared by every call to init(). Once true, init() skips construction and
	 * answers from the registry. It is raised before dependencies load and before the metamodel is
	 * filled, so a call to init() that arrives during those steps takes the early-return branch
	 * instead of starting a second build.
	 */
	private static boolean isInited = false;

	/**
	 * Simple dependencies are satisfied by calling this method.
	 */
	public static DtoPackage init() {
		// After the first run, the instance is not held in a field but looked up in the global
		// registry by namespace URI. That lookup returns the entry that init() put there at the
		// end of its first run, unless the entry was later replaced.
		if (isInited)
			return (DtoPackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.build.dto");

		// Obtain or create and register package
		DtoPackageImpl theDtoPackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.build.dto") instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE
				.get("com.ibm.team.build.dto") : new DtoPackageImpl());

		// Set here, ahead of loading BuildPackage and populating the metamodel, rather than after
		// the put at the end. Any nested call made while the steps below run sees the flag and
		// returns early.
		isInited = true;

		// Initialize simple dependencies
		BuildPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theDtoPackage.createPackageContents();

		// Initialize created meta-data
		theDtoPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theDtoPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.build.dto", theDtoPackage);
		// By this point the package is frozen and stored in the registry. Later init() calls
		// resolve to this same object through the lookup at the top.
		return theDtoPackage;
	}

	/**
	 * Concrete EClass for the definition status record. It stays null until createPackageContents
	 * runs, and each feature getter for this class dereferences it, so calling those getters
	 * earlier throws NullPointerException.
	 */
	private EClass buildDefinitionStatusRecordEClass = null;

	/**
	 * Returns the field set by createEClass(0), or null before creation.
	 */
	public EClass getBuildDefinitionStatusRecord() {
		return buildDefinitionStatusRecordEClass;
	}

	/**
	 * Index 0 of the feature list is the feature made by the first create call for this class,
	 * createEReference with id 1. initializePackageContents turns it into internalBuildDefinition,
	 * a required single containment of a build definition facade. Reordering the create calls
	 * would make this cast throw ClassCastException or return the wrong feature.
	 */
	public EReference getBuildDefinitionStatusRecord_InternalBuildDefinition() {
		return (EReference) buildDefinitionStatusRecordEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 1 is the attribute created second. It becomes the required string
	 * lastCompletedBuildStatus with an empty-string default literal.
	 */
	public EAttribute getBuildDefinitionStatusRecord_LastCompletedBuildStatus() {
		return (EAttribute) buildDefinitionStatusRecordEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * Abstract interface class for IBuildDefinitionStatusRecord. It owns no features and serves as
	 * the second supertype of the concrete record class.
	 */
	private EClass buildDefinitionStatusRecordFacadeEClass = null;

	public EClass getBuildDefinitionStatusRecordFacade() {
		return buildDefinitionStatusRecordFacadeEClass;
	}

	/**
	 * Concrete class for the engine status record. Its four features are created as reference,
	 * reference, attribute, attribute, and the getters below mirror that order by index.
	 */
	private EClass buildEngineStatusRecordEClass = null;

	public EClass getBuildEngineStatusRecord() {
		return buildEngineStatusRecordEClass;
	}

	/**
	 * Index 0 is the 0..many containment list internalInProgressBuilds. Its element type is this
	 * package's own InProgressBuild facade rather than a type from another package.
	 */
	public EReference getBuildEngineStatusRecord_InternalInProgressBuilds() {
		return (EReference) buildEngineStatusRecordEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 1 is a single contained build engine facade. createTeamReferenceAnnotations marks it
	 * with forceNonHandleType "true".
	 */
	public EReference getBuildEngineStatusRecord_InternalBuildEngine() {
		return (EReference) buildEngineStatusRecordEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * Index 2 is a required boolean. The cast to EAttribute holds because the third create call
	 * for this class is createEAttribute with id 3.
	 */
	public EAttribute getBuildEngineStatusRecord_MonitoringThresholdExceeded() {
		return (EAttribute) buildEngineStatusRecordEClass
				.getEStructuralFeatures().get(2);
	}

	/**
	 * Index 3 is lastContactTime. It is typed by the repository package's Timestamp data type, not
	 * by an Ecore primitive.
	 */
	public EAttribute getBuildEngineStatusRecord_LastContactTime() {
		return (EAttribute) buildEngineStatusRecordEClass
				.getEStructuralFeatures().get(3);
	}

	/**
	 * Interface facade for IBuildEngineStatusRecord, added as a supertype of the concrete engine
	 * status class.
	 */
	private EClass buildEngineStatusRecordFacadeEClass = null;

	public EClass getBuildEngineStatusRecordFacade() {
		return buildEngineStatusRecordFacadeEClass;
	}

	/**
	 * Concrete class for a running build. Its five features are two references followed by three
	 * string attributes.
	 */
	private EClass inProgressBuildEClass = null;

	public EClass getInProgressBuild() {
		return inProgressBuildEClass;
	}

	/**
	 * Index 0 is a contained, required build definition. It has the same name and declaration as
	 * the matching reference on the definition status record and the result record.
	 */
	public EReference getInProgressBuild_InternalBuildDefinition() {
		return (EReference) inProgressBuildEClass.getEStructuralFeatures().get(
				0);
	}

	/**
	 * Index 1 differs from index 0: it is a non-containment reference to a build result handle
	 * with proxy resolution on. The record points at the result instead of embedding it.
	 */
	public EReference getInProgressBuild_BuildResult() {
		return (EReference) inProgressBuildEClass.getEStructuralFeatures().get(
				1);
	}

	/**
	 * Indexes 2 to 4 are required string attributes with empty-string default literals. This one
	 * is label.
	 */
	public EAttribute getInProgressBuild_Label() {
		return (EAttribute) inProgressBuildEClass.getEStructuralFeatures().get(
				2);
	}

	/**
	 * Index 3 holds the label of the current build activity.
	 */
	public EAttribute getInProgressBuild_CurrentBuildActivityLabel() {
		return (EAttribute) inProgressBuildEClass.getEStructuralFeatures().get(
				3);
	}

	/**
	 * Index 4 is buildStatus, stored as a plain string rather than an enumerated type.
	 */
	public EAttribute getInProgressBuild_BuildStatus() {
		return (EAttribute) inProgressBuildEClass.getEStructuralFeatures().get(
				4);
	}

	/**
	 * Interface facade for IInProgressBuild. It is the element type of the engine status record's
	 * in-progress list, so concrete InProgressBuild objects fit that list through their supertype.
	 */
	private EClass inProgressBuildFacadeEClass = null;

	public EClass getInProgressBuildFacade() {
		return inProgressBuildFacadeEClass;
	}

	/**
	 * Concrete class with twelve features, the most in this package. Its attributes and references
	 * are interleaved, so each getter's cast must match the kind of create call at the same
	 * position.
	 */
	private EClass buildResultRecordEClass = null;

	public EClass getBuildResultRecord() {
		return buildResultRecordEClass;
	}

	/**
	 * Index 0 of twelve. Indexes 0 through 5 are references created by createEReference with ids 1
	 * to 6.
	 */
	public EReference getBuildResultRecord_InternalBuildDefinition() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * Index 1 is a contained, required build engine facade.
	 */
	public EReference getBuildResultRecord_InternalBuildEngine() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Index 2 is the requestor, a contained contributor facade from the repository package.
	 */
	public EReference getBuildResultRecord_InternalRequestor() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * Index 3 is the only unbounded list among indexes 0 to 5: a 0..many containment of build
	 * requests.
	 */
	public EReference getBuildResultRecord_InternalBuildRequests() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * Index 4 is the embedded build result itself. The project area at index 10, by contrast, is a
	 * handle.
	 */
	public EReference getBuildResultRecord_InternalBuildResult() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * Index 5 is contained average data from the build package.
	 */
	public EReference getBuildResultRecord_InternalBuildAverageData() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * Index 6 is the first attribute, buildCount, a required int. Worked order:
	 * createPackageContents calls createEReference six times with ids 1 to 6 and then
	 * createEAttribute with id 7, so the seventh list element, at index 6, is this attribute.
	 */
	public EAttribute getBuildResultRecord_BuildCount() {
		return (EAttribute) buildResultRecordEClass.getEStructuralFeatures()
				.get(6);
	}

	/**
	 * Index 7 switches back to a reference, the contained abandoning contributor, made by
	 * createEReference with id 8.
	 */
	public EReference getBuildResultRecord_InternalAbandoner() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(7);
	}

	/**
	 * Index 8 is percentComplete, an int attribute made by createEAttribute with id 9.
	 */
	public EAttribute getBuildResultRecord_PercentComplete() {
		return (EAttribute) buildResultRecordEClass.getEStructuralFeatures()
				.get(8);
	}

	/**
	 * Index 9 is a 0..many list of contained build activities.
	 */
	public EReference getBuildResultRecord_CurrentBuildActivities() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(9);
	}

	/**
	 * Index 10 is a non-containment, proxy-resolving handle to the project area from the process
	 * package.
	 */
	public EReference getBuildResultRecord_ProjectArea() {
		return (EReference) buildResultRecordEClass.getEStructuralFeatures()
				.get(10);
	}

	/**
	 * Index 11, the last, is lastModified, a long and the only feature of this class with a
	 * default literal ("0").
	 */
	public EAttribute getBuildResultRecord_LastModified() {
		return (EAttribute) buildResultRecordEClass.getEStructuralFeatures()
				.get(11);
	}

	/**
	 * Interface facade for IBuildResultRecord, added as the second supertype of the result record
	 * class.
	 */
	private EClass buildResultRecordFacadeEClass = null;

	public EClass getBuildResultRecordFacade() {
		return buildResultRecordFacadeEClass;
	}

	/**
	 * Concrete class for one build's status. Its only reference sits at index 3, between the
	 * string and long attributes and the later string and boolean ones.
	 */
	private EClass buildResultStatusRecordEClass = null;

	public EClass getBuildResultStatusRecord() {
		return buildResultStatusRecordEClass;
	}

	/**
	 * Index 0 is a required string label with an empty-string default.
	 */
	public EAttribute getBuildResultStatusRecord_Label() {
		return (EAttribute) buildResultStatusRecordEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 1 is the status, kept as a string.
	 */
	public EAttribute getBuildResultStatusRecord_InternalStatus() {
		return (EAttribute) buildResultStatusRecordEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * Index 2 is startTime, a long with no default literal.
	 */
	public EAttribute getBuildResultStatusRecord_StartTime() {
		return (EAttribute) buildResultStatusRecordEClass
				.getEStructuralFeatures().get(2);
	}

	/**
	 * Index 3 is the sole reference, a proxy-resolving build result handle. It is not a
	 * containment.
	 */
	public EReference getBuildResultStatusRecord_BuildResult() {
		return (EReference) buildResultStatusRecordEClass
				.getEStructuralFeatures().get(3);
	}

	/**
	 * Index 4 is the state, kept as a string.
	 */
	public EAttribute getBuildResultStatusRecord_InternalState() {
		return (EAttribute) buildResultStatusRecordEClass
				.getEStructuralFeatures().get(4);
	}

	/**
	 * Index 5 is the boolean personalBuild with default literal "false".
	 */
	public EAttribute getBuildResultStatusRecord_PersonalBuild() {
		return (EAttribute) buildResultStatusRecordEClass
				.getEStructuralFeatures().get(5);
	}

	/**
	 * Interface facade that serves as the element type of both neighbour lists in the status trend
	 * class.
	 */
	private EClass buildResultStatusRecordFacadeEClass = null;

	public EClass getBuildResultStatusRecordFacade() {
		return buildResultStatusRecordFacadeEClass;
	}

	/**
	 * Concrete class for a status trend: a current result handle, two lists of status records and
	 * an int type.
	 */
	private EClass buildResultStatusTrendEClass = null;

	public EClass getBuildResultStatusTrend() {
		return buildResultStatusTrendEClass;
	}

	/**
	 * Index 0 is a non-containment handle to the current build result.
	 */
	public EReference getBuildResultStatusTrend_CurrentBuildResult() {
		return (EReference) buildResultStatusTrendEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 1 is a 0..many containment list of status records before the current build. It has the
	 * same element type as index 2.
	 */
	public EReference getBuildResultStatusTrend_InternalPreviousBuilds() {
		return (EReference) buildResultStatusTrendEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * Index 2 is the matching list after the current build. Both lists are containment, and EMF
	 * gives an object only one container, so one status record cannot sit in both lists at the
	 * same time.
	 */
	public EReference getBuildResultStatusTrend_InternalNextBuilds() {
		return (EReference) buildResultStatusTrendEClass
				.getEStructuralFeatures().get(2);
	}

	/**
	 * Index 3 is the int type, with default literal "0".
	 */
	public EAttribute getBuildResultStatusTrend_Type() {
		return (EAttribute) buildResultStatusTrendEClass
				.getEStructuralFeatures().get(3);
	}

	/**
	 * Interface facade for IBuildResultStatusTrend.
	 */
	private EClass buildResultStatusTrendFacadeEClass = null;

	public EClass getBuildResultStatusTrendFacade() {
		return buildResultStatusTrendFacadeEClass;
	}

	/**
	 * Concrete class for search criteria. It is the only concrete class here without the
	 * repository Helper supertype, and its teamClass annotation marks it not persistable and
	 * without a handle.
	 */
	private EClass buildResultSearchCriteriaEClass = null;

	public EClass getBuildResultSearchCriteria() {
		return buildResultSearchCriteriaEClass;
	}

	/**
	 * Index 0, created with id 0, is an int of flags. The GenModel documentation annotation at the
	 * end of the file describes it.
	 */
	public EAttribute getBuildResultSearchCriteria_BuildDefinitionCriteriaFlags() {
		return (EAttribute) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 1 is an optional (0..1) boolean with default literal "false". It is the only attribute
	 * annotated with retrieval profile LARGE.
	 */
	public EAttribute getBuildResultSearchCriteria_OptionalPersonalBuildFiltered() {
		return (EAttribute) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * Index 2 is a 0..many list of proxy-resolving, non-containment handles to build definitions,
	 * so the criteria refer to definitions without owning them.
	 */
	public EReference getBuildResultSearchCriteria_OptionalBuildDefinitions() {
		return (EReference) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(2);
	}

	/**
	 * Index 3 is a 0..many list of tag strings, declared unique and ordered.
	 */
	public EAttribute getBuildResultSearchCriteria_OptionalTags() {
		return (EAttribute) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(3);
	}

	/**
	 * Index 4 holds build engine handles, declared the same way as index 2.
	 */
	public EReference getBuildResultSearchCriteria_OptionalBuildEngines() {
		return (EReference) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(4);
	}

	/**
	 * Index 5 holds contributor handles from the repository package.
	 */
	public EReference getBuildResultSearchCriteria_OptionalContributors() {
		return (EReference) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(5);
	}

	/**
	 * Index 6 holds process area handles from the process package.
	 */
	public EReference getBuildResultSearchCriteria_OptionalProcessAreas() {
		return (EReference) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(6);
	}

	/**
	 * Index 7 holds build states as strings. It is the one feature of this class declared not
	 * unique, so the list can hold the same state more than once.
	 */
	public EAttribute getBuildResultSearchCriteria_OptionalBuildStates() {
		return (EAttribute) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(7);
	}

	/**
	 * Index 8 holds project area handles. It has the same target type as the result record's
	 * projectArea but is many-valued.
	 */
	public EReference getBuildResultSearchCriteria_OptionalProjectAreas() {
		return (EReference) buildResultSearchCriteriaEClass
				.getEStructuralFeatures().get(8);
	}

	/**
	 * Interface facade for IBuildResultSearchCriteria, the only supertype of the criteria class.
	 */
	private EClass buildResultSearchCriteriaFacadeEClass = null;

	public EClass getBuildResultSearchCriteriaFacade() {
		return buildResultSearchCriteriaFacadeEClass;
	}

	/**
	 * Concrete class pairing one item handle with a name.
	 */
	private EClass buildItemNamePairEClass = null;

	public EClass getBuildItemNamePair() {
		return buildItemNamePairEClass;
	}

	/**
	 * Index 0 is a required, proxy-resolving, non-containment handle to any repository item.
	 */
	public EReference getBuildItemNamePair_Item() {
		return (EReference) buildItemNamePairEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * Index 1 is the required string name, without a default literal.
	 */
	public EAttribute getBuildItemNamePair_Name() {
		return (EAttribute) buildItemNamePairEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Interface facade for IBuildItemNamePair.
	 */
	private EClass buildItemNamePairFacadeEClass = null;

	public EClass getBuildItemNamePairFacade() {
		return buildItemNamePairFacadeEClass;
	}

	/**
	 * Concrete class with three 0..many lists of item handles for added, deleted and updated
	 * items.
	 */
	private EClass buildItemChangeResponseEClass = null;

	public EClass getBuildItemChangeResponse() {
		return buildItemChangeResponseEClass;
	}

	/**
	 * Index 0. The element type is an item handle facade, yet the list is declared containment
	 * with proxy resolution off, so the response owns these handle objects.
	 */
	public EReference getBuildItemChangeResponse_InternalAddedItems() {
		return (EReference) buildItemChangeResponseEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 1 is declared exactly like index 0.
	 */
	public EReference getBuildItemChangeResponse_InternalDeletedItems() {
		return (EReference) buildItemChangeResponseEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * Index 2 is declared exactly like indexes 0 and 1.
	 */
	public EReference getBuildItemChangeResponse_InternalUpdatedItems() {
		return (EReference) buildItemChangeResponseEClass
				.getEStructuralFeatures().get(2);
	}

	/**
	 * Interface facade for IBuildItemChangeResponse.
	 */
	private EClass buildItemChangeResponseFacadeEClass = null;

	public EClass getBuildItemChangeResponseFacade() {
		return buildItemChangeResponseFacadeEClass;
	}

	/**
	 * Concrete class holding two required booleans.
	 */
	private EClass incomingChangesResponseEClass = null;

	public EClass getIncomingChangesResponse() {
		return incomingChangesResponseEClass;
	}

	/**
	 * Index 0 is the boolean changes.
	 */
	public EAttribute getIncomingChangesResponse_Changes() {
		return (EAttribute) incomingChangesResponseEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * Index 1 is the boolean remoteFlowTargetSkipped.
	 */
	public EAttribute getIncomingChangesResponse_RemoteFlowTargetSkipped() {
		return (EAttribute) incomingChangesResponseEClass
				.getEStructuralFeatures().get(1);
	}

	/**
	 * Interface facade for IIncomingChangesResponse; the last class created.
	 */
	private EClass incomingChangesResponseFacadeEClass = null;

	public EClass getIncomingChangesResponseFacade() {
		return incomingChangesResponseFacadeEClass;
	}

	/**
	 * Returns the factory that the constructor passed to the superclass, typed as DtoFactory.
	 */
	public DtoFactory getDtoFactory() {
		return (DtoFactory) getEFactoryInstance();
	}

	/**
	 * Instance flag that lets createPackageContents run its body once. Without it a repeated call
	 * would create a new set of classes and overwrite every EClass field.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package. This method is guarded to
	 * have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		// Raised before any class is created, so a call made during creation also returns at the
		// guard.
		isCreated = true;

		// Create classes and their features
		buildDefinitionStatusRecordEClass = createEClass(0);
		// createEClass takes a class id, 0 to 19 in this method. Each createEReference or
		// createEAttribute after it appends a feature to the class just created, and that append
		// order is what the getters index. The second argument is the feature id.
		createEReference(buildDefinitionStatusRecordEClass, 1);
		createEAttribute(buildDefinitionStatusRecordEClass, 2);

		// Facade classes get no features. Their ids interleave with the concrete classes: even ids
		// for records, odd ids for facades.
		buildDefinitionStatusRecordFacadeEClass = createEClass(1);

		buildEngineStatusRecordEClass = createEClass(2);
		createEReference(buildEngineStatusRecordEClass, 1);
		createEReference(buildEngineStatusRecordEClass, 2);
		createEAttribute(buildEngineStatusRecordEClass, 3);
		createEAttribute(buildEngineStatusRecordEClass, 4);

		buildEngineStatusRecordFacadeEClass = createEClass(3);

		inProgressBuildEClass = createEClass(4);
		createEReference(inProgressBuildEClass, 1);
		createEReference(inProgressBuildEClass, 2);
		createEAttribute(inProgressBuildEClass, 3);
		createEAttribute(inProgressBuildEClass, 4);
		createEAttribute(inProgressBuildEClass, 5);

		inProgressBuildFacadeEClass = createEClass(5);

		// Twelve features in mixed order. The getters list the index each one lands at, from index
		// 0 for id 1 up to index 11 for id 12.
		buildResultRecordEClass = createEClass(6);
		createEReference(buildResultRecordEClass, 1);
		createEReference(buildResultRecordEClass, 2);
		createEReference(buildResultRecordEClass, 3);
		createEReference(buildResultRecordEClass, 4);
		createEReference(buildResultRecordEClass, 5);
		createEReference(buildResultRecordEClass, 6);
		createEAttribute(buildResultRecordEClass, 7);
		createEReference(buildResultRecordEClass, 8);
		createEAttribute(buildResultRecordEClass, 9);
		createEReference(buildResultRecordEClass, 10);
		createEReference(buildResultRecordEClass, 11);
		createEAttribute(buildResultRecordEClass, 12);

		buildResultRecordFacadeEClass = createEClass(7);

		// Here the reference is the fourth call, so getBuildResultStatusRecord_BuildResult reads
		// index 3.
		buildResultStatusRecordEClass = createEClass(8);
		createEAttribute(buildResultStatusRecordEClass, 1);
		createEAttribute(buildResultStatusRecordEClass, 2);
		createEAttribute(buildResultStatusRecordEClass, 3);
		createEReference(buildResultStatusRecordEClass, 4);
		createEAttribute(buildResultStatusRecordEClass, 5);
		createEAttribute(buildResultStatusRecordEClass, 6);

		buildResultStatusRecordFacadeEClass = createEClass(9);

		buildResultStatusTrendEClass = createEClass(10);
		createEReference(buildResultStatusTrendEClass, 1);
		createEReference(buildResultStatusTrendEClass, 2);
		createEReference(buildResultStatusTrendEClass, 3);
		createEAttribute(buildResultStatusTrendEClass, 4);

		buildResultStatusTrendFacadeEClass = createEClass(11);

		// Nine features with ids 0 to 8, which match their list positions.
		buildResultSearchCriteriaEClass = createEClass(12);
		createEAttribute(buildResultSearchCriteriaEClass, 0);
		createEAttribute(buildResultSearchCriteriaEClass, 1);
		createEReference(buildResultSearchCriteriaEClass, 2);
		createEAttribute(buildResultSearchCriteriaEClass, 3);
		createEReference(buildResultSearchCriteriaEClass, 4);
		createEReference(buildResultSearchCriteriaEClass, 5);
		createEReference(buildResultSearchCriteriaEClass, 6);
		createEAttribute(buildResultSearchCriteriaEClass, 7);
		createEReference(buildResultSearchCriteriaEClass, 8);

		buildResultSearchCriteriaFacadeEClass = createEClass(13);

		buildItemNamePairEClass = createEClass(14);
		createEReference(buildItemNamePairEClass, 1);
		createEAttribute(buildItemNamePairEClass, 2);

		buildItemNamePairFacadeEClass = createEClass(15);

		buildItemChangeResponseEClass = createEClass(16);
		createEReference(buildItemChangeResponseEClass, 1);
		createEReference(buildItemChangeResponseEClass, 2);
		createEReference(buildItemChangeResponseEClass, 3);

		buildItemChangeResponseFacadeEClass = createEClass(17);

		// Two attributes, ids 1 and 2, read back at indexes 0 and 1.
		incomingChangesResponseEClass = createEClass(18);
		createEAttribute(incomingChangesResponseEClass, 1);
		createEAttribute(incomingChangesResponseEClass, 2);

		// Last class id. createEClass adds each class to this package's classifier list in call
		// order.
		incomingChangesResponseFacadeEClass = createEClass(19);
	}

	/**
	 * Instance flag guarding initializePackageContents in the same way isCreated guards creation.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model. This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// Initialize package
		setName("dto");
		// The namespace prefix differs from the namespace URI. Only the URI is the registry key
		// used by init().
		setNsPrefix("com.ibm.team.build.common.dto");
		// Must equal the string used in the constructor and in init(), because the registry
		// lookups and the final put there all use it.
		setNsURI("com.ibm.team.build.dto");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository");
		// The three dependency packages are read from the global registry by URI. If one is
		// missing, the cast yields null and its first dereference below throws
		// NullPointerException. init() forces only BuildPackage to load, so the repository and
		// process entries also need to be present by this point.
		BuildPackage theBuildPackage = (BuildPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.build");
		ProcessPackage theProcessPackage = (ProcessPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.process");

		// Add supertypes to classes
		buildDefinitionStatusRecordEClass.getESuperTypes().add(
				theRepositoryPackage.getHelper());
		// Each concrete class here gets two supertypes: the repository Helper class first, then
		// its own facade. The facade link lets instances fit references typed by the facade. For
		// example, InProgressBuild objects fit the engine status record's list typed by
		// InProgressBuildFacade.
		buildDefinitionStatusRecordEClass
				.getESuperTypes()
				.add(getBuildDefinitionStatusRecordFacade());
		buildEngineStatusRecordEClass.getESuperTypes().add(
				theRepositoryPackage.getHelper());
		buildEngineStatusRecordEClass.getESuperTypes().add(
				getBuildEngineStatusRecordFacade());
		inProgressBuildEClass.getESuperTypes().add(
				theRepositoryPackage.getHelper());
		inProgressBuildEClass.getESuperTypes().add(
				getInProgressBuildFacade());
		buildResultRecordEClass.getESuperTypes().add(
				theRepositoryPackage.getHelper());
		buildResultRecordEClass.getESuperTypes().add(
				getBuildResultRecordFacade());
		buildResultStatusRecordEClass.getESuperTypes().add(
				theRepositoryPackage.getHelper());
		buildResultStatusRecordEClass.getESuperTypes().add(
				getBuildResultStatusRecordFacade());
		buildResultStatusTrendEClass.getESuperTypes().add(
				theRepositoryPackage.getHelper());
		buildResultStatusTrendEClass.getESuperTypes().add(
				getBuildResultStatusTrendFacade());
		// The search criteria class receives only its facade and not the repository Helper. It is
		// likewise left out of the helperTypeMarker annotations in createComAnnotations.
		buildResultSearchCriteriaEClass.getESuperTypes().add(getBuildResultSearchCriteriaFacade());
		buildItemNamePairEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		buildItemNamePairEClass.getESuperTypes().add(getBuildItemNamePairFacade());
		buildItemChangeResponseEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		buildItemChangeResponseEClass.getESuperTypes().add(getBuildItemChangeResponseFacade());
		incomingChangesResponseEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		incomingChangesResponseEClass.getESuperTypes().add(getIncomingChangesResponseFacade());
		// Initialize classes and features; add operations and parameters
		initEClass(buildDefinitionStatusRecordEClass,
				BuildDefinitionStatusRecord.class, "BuildDefinitionStatusRecord",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// initEReference arguments, in order: feature, target type, opposite (null here, so no
		// bidirectional link), name, default, lower bound, upper bound and container class. Then
		// come flags for transient, volatile, changeable, containment, resolve proxies,
		// unsettable, unique, derived and ordered. Bounds 1, 1 make this reference required and
		// single-valued. Containment with proxy resolution off embeds the definition in the
		// record.
		initEReference(getBuildDefinitionStatusRecord_InternalBuildDefinition(),
				theBuildPackage.getBuildDefinitionFacade(), null,
				"internalBuildDefinition", null, 1, 1,
				BuildDefinitionStatusRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// initEAttribute takes type, name, default literal, bounds and container class, then flags
		// for transient, volatile, changeable, unsettable, id, unique, derived and ordered.
		// Because the attribute is unsettable, the record can tell an unset value apart from one
		// explicitly set to the empty-string default.
		initEAttribute(getBuildDefinitionStatusRecord_LastCompletedBuildStatus(),
				ecorePackage.getEString(), "lastCompletedBuildStatus", "",
				1, 1, BuildDefinitionStatusRecord.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		// Each facade class is initialized as abstract and as an interface. Its instance class is
		// the I-prefixed interface, and the generated-instance-class flag is off.
		initEClass(buildDefinitionStatusRecordFacadeEClass, IBuildDefinitionStatusRecord.class,
				"BuildDefinitionStatusRecordFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// Concrete classes pass their implementation class, with both the abstract and interface
		// flags negated.
		initEClass(buildEngineStatusRecordEClass, BuildEngineStatusRecord.class,
				"BuildEngineStatusRecord", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// An upper bound of -1 means unbounded, making this a 0..many list. The element type is
		// this package's own facade, obtained through this.getInProgressBuildFacade().
		initEReference(getBuildEngineStatusRecord_InternalInProgressBuilds(),
				this.getInProgressBuildFacade(), null,
				"internalInProgressBuilds", null, 0, -1,
				BuildEngineStatusRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// A single contained engine. The reference annotation later sets forceNonHandleType "true"
		// on it.
		initEReference(getBuildEngineStatusRecord_InternalBuildEngine(),
				theBuildPackage.getBuildEngineFacade(), null,
				"internalBuildEngine", null, 1, 1,
				BuildEngineStatusRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// A required boolean with a null default literal.
		initEAttribute(getBuildEngineStatusRecord_MonitoringThresholdExceeded(),
				ecorePackage.getEBoolean(), "monitoringThresholdExceeded",
				null, 1, 1, BuildEngineStatusRecord.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// Typed by the repository package's Timestamp data type, so this line also needs
		// theRepositoryPackage to be non-null.
		initEAttribute(getBuildEngineStatusRecord_LastContactTime(),
				theRepositoryPackage.getTimestamp(), "lastContactTime", null,
				1, 1, BuildEngineStatusRecord.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(buildEngineStatusRecordFacadeEClass, IBuildEngineStatusRecord.class,
				"BuildEngineStatusRecordFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(inProgressBuildEClass, InProgressBuild.class,
				"InProgressBuild", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEReference(getInProgressBuild_InternalBuildDefinition(),
				theBuildPackage.getBuildDefinitionFacade(), null,
				"internalBuildDefinition", null, 1, 1,
				InProgressBuild.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// Compared with the contained references, this handle reference flips two flags:
		// containment off, proxy resolution on. Most handle-facade targets in this method follow
		// that pattern. The exceptions are the three item lists of BuildItemChangeResponse, which
		// are contained.
		initEReference(getInProgressBuild_BuildResult(),
				theBuildPackage.getBuildResultHandleFacade(), null,
				"buildResult", null, 1, 1, InProgressBuild.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		// Label, current activity label and status are all required strings with "" as the default
		// literal.
		initEAttribute(getInProgressBuild_Label(), ecorePackage.getEString(),
				"label", "", 1, 1, InProgressBuild.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getInProgressBuild_CurrentBuildActivityLabel(),
				ecorePackage.getEString(), "currentBuildActivityLabel", "",
				1, 1, InProgressBuild.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEAttribute(getInProgressBuild_BuildStatus(),
				ecorePackage.getEString(), "buildStatus", "", 1, 1,
				InProgressBuild.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		initEClass(inProgressBuildFacadeEClass, IInProgressBuild.class,
				"InProgressBuildFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(buildResultRecordEClass, BuildResultRecord.class,
				"BuildResultRecord", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEReference(getBuildResultRecord_InternalBuildDefinition(),
				theBuildPackage.getBuildDefinitionFacade(), null,
				"internalBuildDefinition", null, 1, 1,
				BuildResultRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecord_InternalBuildEngine(),
				theBuildPackage.getBuildEngineFacade(), null,
				"internalBuildEngine", null, 1, 1, BuildResultRecord.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		// The requestor, and the abandoner declared further down, share the contributor facade
		// type and are both contained.
		initEReference(getBuildResultRecord_InternalRequestor(),
				theRepositoryPackage.getContributorFacade(), null,
				"internalRequestor", null, 1, 1, BuildResultRecord.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		// A 0..many containment list of build requests. Its annotation still sets
		// forceNonHandleType "true".
		initEReference(getBuildResultRecord_InternalBuildRequests(),
				theBuildPackage.getBuildRequestFacade(), null,
				"internalBuildRequests", null, 0, -1,
				BuildResultRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecord_InternalBuildResult(),
				theBuildPackage.getBuildResultFacade(), null,
				"internalBuildResult", null, 1, 1, BuildResultRecord.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecord_InternalBuildAverageData(),
				theBuildPackage.getBuildAverageDataFacade(), null,
				"internalBuildAverageData", null, 1, 1,
				BuildResultRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// buildCount and percentComplete are both required ints with no default literal.
		initEAttribute(getBuildResultRecord_BuildCount(),
				ecorePackage.getEInt(), "buildCount", null, 1, 1,
				BuildResultRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecord_InternalAbandoner(),
				theRepositoryPackage.getContributorFacade(), null,
				"internalAbandoner", null, 1, 1, BuildResultRecord.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildResultRecord_PercentComplete(),
				ecorePackage.getEInt(), "percentComplete", null, 1, 1,
				BuildResultRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecord_CurrentBuildActivities(),
				theBuildPackage.getBuildActivityFacade(), null,
				"currentBuildActivities", null, 0, -1,
				BuildResultRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// The one non-containment reference of the result record class, a project area handle
		// resolved through proxies.
		initEReference(getBuildResultRecord_ProjectArea(),
				theProcessPackage.getProjectAreaHandleFacade(), null,
				"projectArea", null, 1, 1, BuildResultRecord.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		// The only default literal in this class, "0", given to a long.
		initEAttribute(getBuildResultRecord_LastModified(),
				ecorePackage.getELong(), "lastModified", "0", 1, 1,
				BuildResultRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		initEClass(buildResultRecordFacadeEClass, IBuildResultRecord.class,
				"BuildResultRecordFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(buildResultStatusRecordEClass, BuildResultStatusRecord.class,
				"BuildResultStatusRecord", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBuildResultStatusRecord_Label(),
				ecorePackage.getEString(), "label", "", 1, 1,
				BuildResultStatusRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildResultStatusRecord_InternalStatus(),
				ecorePackage.getEString(), "internalStatus", "", 1, 1,
				BuildResultStatusRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		// startTime is a long with no default literal, unlike lastModified in the result record
		// class.
		initEAttribute(getBuildResultStatusRecord_StartTime(),
				ecorePackage.getELong(), "startTime", null, 1, 1,
				BuildResultStatusRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultStatusRecord_BuildResult(),
				theBuildPackage.getBuildResultHandleFacade(), null,
				"buildResult", null, 1, 1, BuildResultStatusRecord.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildResultStatusRecord_InternalState(),
				ecorePackage.getEString(), "internalState", "", 1, 1,
				BuildResultStatusRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		// A boolean with default literal "false". The optional personal-build filter in the search
		// criteria class has the same literal.
		initEAttribute(getBuildResultStatusRecord_PersonalBuild(),
				ecorePackage.getEBoolean(), "personalBuild", "false", 1, 1,
				BuildResultStatusRecord.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		initEClass(buildResultStatusRecordFacadeEClass, IBuildResultStatusRecord.class,
				"BuildResultStatusRecordFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(buildResultStatusTrendEClass, BuildResultStatusTrend.class,
				"BuildResultStatusTrend", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// The current result is a non-containment handle, while the two lists that follow are
		// contained status records.
		initEReference(getBuildResultStatusTrend_CurrentBuildResult(),
				theBuildPackage.getBuildResultHandleFacade(), null,
				"currentBuildResult", null, 1, 1,
				BuildResultStatusTrend.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// Both neighbour lists are typed by this package's status record facade and declared
		// containment.
		initEReference(getBuildResultStatusTrend_InternalPreviousBuilds(),
				this.getBuildResultStatusRecordFacade(), null,
				"internalPreviousBuilds", null, 0, -1,
				BuildResultStatusTrend.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultStatusTrend_InternalNextBuilds(),
				this.getBuildResultStatusRecordFacade(), null,
				"internalNextBuilds", null, 0, -1,
				BuildResultStatusTrend.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// An int with default literal "0", required.
		initEAttribute(getBuildResultStatusTrend_Type(),
				ecorePackage.getEInt(), "type", "0", 1, 1,
				BuildResultStatusTrend.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		initEClass(buildResultStatusTrendFacadeEClass, IBuildResultStatusTrend.class,
				"BuildResultStatusTrendFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(buildResultSearchCriteriaEClass, BuildResultSearchCriteria.class,
				"BuildResultSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// The flags attribute, the personal-build filter and the tags are declared ordered. The
		// build-state list and every reference in this class are not.
		initEAttribute(getBuildResultSearchCriteria_BuildDefinitionCriteriaFlags(),
				ecorePackage.getEInt(), "buildDefinitionCriteriaFlags", "0",
				1, 1, BuildResultSearchCriteria.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		// A lower bound of 0 makes this attribute optional, whereas most attributes in this
		// package are 1..1.
		initEAttribute(getBuildResultSearchCriteria_OptionalPersonalBuildFiltered(),
				ecorePackage.getEBoolean(), "optionalPersonalBuildFiltered",
				"false", 0, 1, BuildResultSearchCriteria.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// A proxy-resolving, non-containment list, so the criteria hold only handles and never the
		// definitions themselves.
		initEReference(getBuildResultSearchCriteria_OptionalBuildDefinitions(), theBuildPackage.getBuildDefinitionHandleFacade(), null,
				"optionalBuildDefinitions", null, 0, -1,
				BuildResultSearchCriteria.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);

		// Tag strings with no default literal. The list is ordered and unique.
		initEAttribute(getBuildResultSearchCriteria_OptionalTags(),
				ecorePackage.getEString(), "optionalTags", null, 0, -1,
				BuildResultSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		
		initEReference(getBuildResultSearchCriteria_OptionalBuildEngines(), theBuildPackage.getBuildEngineHandleFacade(), null,
				"optionalBuildEngines", null, 0, -1,
				BuildResultSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				!IS_ORDERED);
		
		initEReference(getBuildResultSearchCriteria_OptionalContributors(), theRepositoryPackage.getContributorHandleFacade(), null,
				"optionalContributors", null, 0, -1,
				BuildResultSearchCriteria.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		
		initEReference(getBuildResultSearchCriteria_OptionalProcessAreas(), theProcessPackage.getProcessAreaHandleFacade(), null,
				"optionalProcessAreas", null, 0, -1,
				BuildResultSearchCriteria.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		
		// Declared not unique and not ordered, so the list accepts duplicate states and carries no
		// order.
		initEAttribute(getBuildResultSearchCriteria_OptionalBuildStates(),
				ecorePackage.getEString(), "optionalBuildStates", "", 0, -1,
				BuildResultSearchCriteria.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE,
				!IS_ID, !IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		
		initEReference(getBuildResultSearchCriteria_OptionalProjectAreas(), theProcessPackage.getProjectAreaHandleFacade(), null,
				"optionalProjectAreas", null, 0, -1,
				BuildResultSearchCriteria.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
				
		// Facade for the criteria class, initialized like the other facades.
		initEClass(buildResultSearchCriteriaFacadeEClass, IBuildResultSearchCriteria.class,
				"BuildResultSearchCriteriaFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		
		initEClass(buildItemNamePairEClass, BuildItemNamePair.class,
				"BuildItemNamePair", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A single non-containment item handle with proxy resolution on.
		initEReference(getBuildItemNamePair_Item(),
				theRepositoryPackage.getItemHandleFacade(), null, "item", null,
				1, 1, BuildItemNamePair.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildItemNamePair_Name(), ecorePackage.getEString(),
				"name", null, 1, 1, BuildItemNamePair.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(buildItemNamePairFacadeEClass, IBuildItemNamePair.class,
				"BuildItemNamePairFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(buildItemChangeResponseEClass, BuildItemChangeResponse.class,
				"BuildItemChangeResponse", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Here item handles are contained and proxy resolution is off, the opposite of the item
		// reference in BuildItemNamePair.
		initEReference(getBuildItemChangeResponse_InternalAddedItems(),
				theRepositoryPackage.getItemHandleFacade(), null, "internalAddedItems",
				null, 0, -1, BuildItemChangeResponse.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildItemChangeResponse_InternalDeletedItems(),
				theRepositoryPackage.getItemHandleFacade(), null, "internalDeletedItems",
				null, 0, -1, BuildItemChangeResponse.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildItemChangeResponse_InternalUpdatedItems(),
				theRepositoryPackage.getItemHandleFacade(), null, "internalUpdatedItems",
				null, 0, -1, BuildItemChangeResponse.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		
		initEClass(buildItemChangeResponseFacadeEClass, IBuildItemChangeResponse.class,
				"BuildItemChangeResponseFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(incomingChangesResponseEClass, IncomingChangesResponse.class,
				"IncomingChangesResponse", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Two required booleans with no default literals.
		initEAttribute(getIncomingChangesResponse_Changes(),
				ecorePackage.getEBoolean(), "changes", null, 1, 1, IncomingChangesResponse.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		initEAttribute(getIncomingChangesResponse_RemoteFlowTargetSkipped(),
				ecorePackage.getEBoolean(), "remoteFlowTargetSkipped", null, 1, 1, IncomingChangesResponse.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, !IS_ORDERED);
		
		// The last facade, initialized before the resource and the annotations are created.
		initEClass(incomingChangesResponseFacadeEClass, IIncomingChangesResponse.class,
				"IncomingChangesResponseFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		
		// Create resource
		createResource("com.ibm.team.build.dto");

		// Create annotations
		// teamModel
		createTeamModelAnnotations();
		// teamPackage
		createTeamPackageAnnotations();
		// com.ibm.team.codegen.helperTypeMarker
		createComAnnotations();
		// teamReference
		createTeamReferenceAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
		// GenModel
		createGenModel_1Annotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		// addAnnotation takes the element, the source, and a flat details array read as key-value
		// pairs. Here two pairs are attached to the package itself.
		String source = "teamPackage";		
		addAnnotation
		  (this, source, new String[] {
			   "clientBasePackage", "com.ibm.team.build.internal.common.model",
			   "dbMapQueryablePropertiesOnly", "false"
		   });	
	}

	/**
	 * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
	 */
	protected void createComAnnotations() {
		// Marks the nine concrete classes that received the repository Helper supertype, each with
		// an empty details array. The search criteria class has no Helper supertype and is not
		// marked.
		String source = "com.ibm.team.codegen.helperTypeMarker";		
		addAnnotation
		  (buildDefinitionStatusRecordEClass, 
		   source, 
		   new String[] {
		   });						
		addAnnotation
		  (buildEngineStatusRecordEClass, 
		   source, 
		   new String[] {
		   });						
		addAnnotation
		  (inProgressBuildEClass, 
		   source, 
		   new String[] {
		   });						
		addAnnotation
		  (buildResultRecordEClass, 
		   source, 
		   new String[] {
		   });						
		addAnnotation
		  (buildResultStatusRecordEClass, 
		   source, 
		   new String[] {
		   });						
		addAnnotation
		  (buildResultStatusTrendEClass, 
		   source, 
		   new String[] {
		   });						
		addAnnotation
		  (buildItemNamePairEClass, 
		   source, 
		   new String[] {
		   });						
		addAnnotation
		  (buildItemChangeResponseEClass, 
		   source, 
		   new String[] {
		   });						
		// The empty array adds an annotation with this source and no detail entries.
		addAnnotation
		  (incomingChangesResponseEClass, 
		   source, 
		   new String[] {
		   });						
	}

	/**
	 * Initializes the annotations for <b>teamModel</b>.
	 */
	protected void createTeamModelAnnotations() {
		// Package-level annotation with two key-value pairs.
		String source = "teamModel";		
		addAnnotation
		  (this, source, new String[] {
			   "clientProject", "com.ibm.team.build.common",
			   "clientSrcFolder", "src"
		   });	
	}
	/**
	 * Initializes the annotations for <b>teamReference</b>.
	 */
	protected void createTeamReferenceAnnotations() {
		// Each reference annotation carries four pairs. Each reference set to forceNonHandleType
		// "true" below is declared containment in initializePackageContents, and each one set to
		// "false" is a non-containment handle reference.
		String source = "teamReference";		
		addAnnotation
		  (getBuildDefinitionStatusRecord_InternalBuildDefinition(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildEngineStatusRecord_InternalBuildEngine(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getInProgressBuild_InternalBuildDefinition(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		// A handle reference, so forceNonHandleType is "false" here.
		addAnnotation
		  (getInProgressBuild_BuildResult(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "false",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildResultRecord_InternalBuildDefinition(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildResultRecord_InternalBuildEngine(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildResultRecord_InternalRequestor(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildResultRecord_InternalBuildRequests(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildResultRecord_InternalBuildResult(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildResultRecord_InternalBuildAverageData(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildResultRecord_InternalAbandoner(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "true",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		// The project area handle reference, also set to forceNonHandleType "false".
		addAnnotation
		  (getBuildResultRecord_ProjectArea(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "false",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		// The search criteria handle lists use minRetrievalProfile MEDIUM instead of DEFAULT.
		addAnnotation
		  (getBuildResultSearchCriteria_OptionalBuildDefinitions(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "false",
			   "minRetrievalProfile", "MEDIUM"
		   });								 
		addAnnotation
		  (getBuildResultSearchCriteria_OptionalBuildEngines(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "false",
			   "minRetrievalProfile", "MEDIUM"
		   });								 
		addAnnotation
		  (getBuildResultSearchCriteria_OptionalContributors(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "false",
			   "minRetrievalProfile", "MEDIUM"
		   });								 
		addAnnotation
		  (getBuildResultSearchCriteria_OptionalProcessAreas(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "false",
			   "minRetrievalProfile", "MEDIUM"
		   });								 
		// The fifth criteria list, annotated exactly like the other four.
		addAnnotation
		  (getBuildResultSearchCriteria_OptionalProjectAreas(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbReuseMembers", "false",
			   "forceNonHandleType", "false",
			   "minRetrievalProfile", "MEDIUM"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		// Facade classes get one facadeForClass entry that names their concrete class by the
		// EClass name given in initEClass.
		String source = "teamClass";		
		addAnnotation
		  (buildDefinitionStatusRecordFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "BuildDefinitionStatusRecord"
		   });								 
		addAnnotation
		  (buildEngineStatusRecordFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "BuildEngineStatusRecord"
		   });								 
		addAnnotation
		  (inProgressBuildFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "InProgressBuild"
		   });								 
		addAnnotation
		  (buildResultRecordFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "BuildResultRecord"
		   });								 
		addAnnotation
		  (buildResultStatusRecordFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "BuildResultStatusRecord"
		   });								 
		addAnnotation
		  (buildResultStatusTrendFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "BuildResultStatusTrend"
		   });								 
		// This entry targets the concrete search criteria class, not its facade, and holds six
		// pairs instead of facadeForClass. The facade gets its own entry next.
		addAnnotation
		  (buildResultSearchCriteriaEClass, 
		   source, 
		   new String[] {
			   "allowsStateExtensions", "false",
			   "dbPersistable", "false",
			   "hasHandle", "false",
			   "indices", "",
			   "queryModelVisibility", "DEFAULT",
			   "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });								 
		addAnnotation
		  (buildResultSearchCriteriaFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "BuildResultSearchCriteria"
		   });								 
		addAnnotation
		  (buildItemNamePairFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "BuildItemNamePair"
		   });								 
		addAnnotation
		  (buildItemChangeResponseFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "BuildItemChangeResponse"
		   });								 
		addAnnotation
		  (incomingChangesResponseFacadeEClass, 
		   source, 
		   new String[] {
			   "facadeForClass", "IncomingChangesResponse"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		// Six attributes are annotated in this method, each with dbStringSize SMALL, including the
		// boolean and timestamp ones.
		String source = "teamAttribute";		
		addAnnotation
		  (getBuildEngineStatusRecord_MonitoringThresholdExceeded(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbStringSize", "SMALL",
			   "id", "false",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getBuildEngineStatusRecord_LastContactTime(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbStringSize", "SMALL",
			   "id", "false",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getInProgressBuild_Label(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbStringSize", "SMALL",
			   "id", "false",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getInProgressBuild_CurrentBuildActivityLabel(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbStringSize", "SMALL",
			   "id", "false",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		addAnnotation
		  (getInProgressBuild_BuildStatus(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbStringSize", "SMALL",
			   "id", "false",
			   "minRetrievalProfile", "DEFAULT"
		   });								 
		// The only attribute annotated with minRetrievalProfile LARGE.
		addAnnotation
		  (getBuildResultSearchCriteria_OptionalPersonalBuildFiltered(), 
		   source, 
		   new String[] {
			   "belongsToHandle", "false",
			   "dbStringSize", "SMALL",
			   "id", "false",
			   "minRetrievalProfile", "LARGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>GenModel</b>.
	 */
	protected void createGenModel_1Annotations() {
		// Attaches documentation text to the criteria flags attribute under the GenModel source.
		String source = "GenModel";		
		addAnnotation
		  (getBuildResultSearchCriteria_BuildDefinitionCriteriaFlags(), 
		   source, 
		   new String[] {
			   "documentation", "This is the integer flag representation of which criteria have been set that will produce a build definition handle query filter IPredicate"
		   });
	}

} // DtoPackageImpl
