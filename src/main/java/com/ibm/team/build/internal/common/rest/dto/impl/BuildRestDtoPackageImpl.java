/*
 * Builds and registers the EMF metamodel for the build REST data-transfer objects: twenty-five
 * classes, each with its attributes and references, their types, bounds, defaults and key/value
 * annotations. The static init method is the entry point. It reuses a registered instance or
 * constructs one, forces the build model package to load, then runs two steps.
 * createPackageContents makes the empty classes and features; initializePackageContents sets
 * supertypes, types, bounds, defaults and annotations. init then freezes the package and stores it
 * in the global registry. The many getters return metaclass objects by position in each class's
 * own feature list, so they only work after createPackageContents, and those positions must keep
 * matching the order in which features are created.
 */
package com.ibm.team.build.internal.common.rest.dto.impl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildNonAttachmentContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildPropertyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPruningPolicyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildStateDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileComponentDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.CompilePackageChildrenDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileSummaryDTO;
import com.ibm.team.build.internal.common.rest.dto.FileContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.InProgressBuildDTO;
import com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO;
import com.ibm.team.build.internal.common.rest.dto.JUnitComponentDTO;
import com.ibm.team.build.internal.common.rest.dto.JUnitSummaryDTO;
import com.ibm.team.build.internal.common.rest.dto.LinkContributionDTO;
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
public class BuildRestDtoPackageImpl extends EPackageImpl implements BuildRestDtoPackage {
	/**
	 * Metaclass for BuildResultContributionDTO, assigned in createPackageContents and null until
	 * then. It holds three features in this order: a contained contribution reference, then the
	 * contentUri and buildResultItemId string attributes.
	 */
	private EClass buildResultContributionDTOEClass = null;

	/**
	 * Metaclass for BuildStateDTO: a non-containment reference to a build result handle at
	 * position 0, then the buildState string at position 1.
	 */
	private EClass buildStateDTOEClass = null;

	/**
	 * Metaclass for BuildResultContributionsDTO: a required contained build result, then an
	 * unbounded, unordered list that contains BuildResultContributionDTO objects.
	 */
	private EClass buildResultContributionsDTOEClass = null;

	/**
	 * Metaclass for BuildResultContributionContentDTO, whose single feature points to a
	 * BuildResultContributionDTO without owning it.
	 */
	private EClass buildResultContributionContentDTOEClass = null;

	/**
	 * Metaclass for FileContributionDTO, made of ten optional string attributes and no references.
	 */
	private EClass fileContributionDTOEClass = null;

	/**
	 * Metaclass for LinkContributionDTO, made of five optional string attributes and no
	 * references.
	 */
	private EClass linkContributionDTOEClass = null;

	/**
	 * Metaclass for BuildActivityDTO: eight attributes, of which two are booleans and two are
	 * required longs; the rest are optional strings.
	 */
	private EClass buildActivityDTOEClass = null;

	/**
	 * Metaclass for BuildDefinitionStatusRecordDTO: a required contained build definition and a
	 * required status string.
	 */
	private EClass buildDefinitionStatusRecordDTOEClass = null;

	/**
	 * Metaclass for BuildResultRecordDTO: thirteen features, nine references and four attributes
	 * in an interleaved order. It is also the supertype of BuildResultPresentationDTO, so its
	 * feature layout affects that class too.
	 */
	private EClass buildResultRecordDTOEClass = null;

	/**
	 * Metaclass for BuildResultPresentationDTO, which declares one reference of its own and
	 * inherits the rest from BuildResultRecordDTO.
	 */
	private EClass buildResultPresentationDTOEClass = null;

	/**
	 * Metaclass for BuildRequestParamsDTO: seven features, including two containment lists of
	 * BuildPropertyDTO.
	 */
	private EClass buildRequestParamsDTOEClass = null;

	/**
	 * Metaclass for BuildPropertyDTO: six attributes. It is the only class given the repository
	 * Helper supertype and the only one marked by createComAnnotations.
	 */
	private EClass buildPropertyDTOEClass = null;

	/**
	 * Metaclass for BuildEngineStatusRecordDTO: two references, to in-progress builds and to the
	 * engine, then two required attributes.
	 */
	private EClass buildEngineStatusRecordDTOEClass = null;

	/**
	 * Metaclass for InProgressBuildDTO: two required handle references followed by three required
	 * strings.
	 */
	private EClass inProgressBuildDTOEClass = null;

	/**
	 * Metaclass for BuildEngineStatusRecordsDTO, whose single feature is a non-containment list of
	 * engine status records.
	 */
	private EClass buildEngineStatusRecordsDTOEClass = null;

	/**
	 * Metaclass for CompileSummaryDTO: four required int counts and then a build result handle at
	 * position 4.
	 */
	private EClass compileSummaryDTOEClass = null;

	/**
	 * Metaclass for CompileContributionDTO: a contribution handle reference first, then seven
	 * attributes.
	 */
	private EClass compileContributionDTOEClass = null;

	/**
	 * Metaclass for CompileComponentDTO: a name, three int counts and a build result handle last.
	 */
	private EClass compileComponentDTOEClass = null;

	/**
	 * Metaclass for CompilePackageChildrenDTO, made of four non-containment references and no
	 * attributes.
	 */
	private EClass compilePackageChildrenDTOEClass = null;

	/**
	 * Metaclass for JUnitSummaryDTO: four required int counts, then a build result handle.
	 */
	private EClass jUnitSummaryDTOEClass = null;

	/**
	 * Metaclass for JUnitComponentDTO: a name, three int counts and a build result handle, the
	 * same layout as CompileComponentDTO.
	 */
	private EClass jUnitComponentDTOEClass = null;

	/**
	 * Metaclass for BuildNonAttachmentContentDTO, whose single required reference points to
	 * repository content.
	 */
	private EClass buildNonAttachmentContentDTOEClass = null;

	/**
	 * Metaclass for BuildRequestCheckingResultDTO: a required result string, a multi-valued
	 * errorCodes attribute and an optional definition item id.
	 */
	private EClass buildRequestCheckingResultDTOEClass = null;

	/**
	 * Metaclass for BuildResultPruningPolicyDTO: two int limits defaulting to 10 and an enabled
	 * flag.
	 */
	private EClass buildResultPruningPolicyDTOEClass = null;

	/**
	 * Metaclass for IncomingChangesResponseDTO: two required booleans and a required item handle.
	 * Its class annotation is the only one with dbPersistable set to false.
	 */
	private EClass incomingChangesResponseDTOEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 */
	private BuildRestDtoPackageImpl() {
		// The same URI string is the registry key in init and the nsURI set in
		// initializePackageContents, so every occurrence must stay identical or lookups will miss
		// this package.
		super("com.ibm.team.build.rest", BuildRestDtoFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared across all callers. Once it is true, init skips every construction
	 * step and returns whatever the registry holds under the namespace URI.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, and for any others upon which it depends.  Simple
	 * dependencies are satisfied by calling this method on all
	 * dependent packages before doing anything else.
	 * <p>Invocation of this method will not affect any packages that have
	 * already been initialized.
	 */
	public static BuildRestDtoPackage init() {
		// Repeat calls end here. The result is fetched from the registry rather than from a field,
		// so it is whatever is registered under that key at the moment of the call.
		if (isInited) return (BuildRestDtoPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.build.rest");

		// Obtain or create and register package
		BuildRestDtoPackageImpl theBuildRestDtoPackage = (BuildRestDtoPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.build.rest") instanceof BuildRestDtoPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.build.rest") : new BuildRestDtoPackageImpl());

		// Set before the dependency and content steps run, so a nested call to init made during
		// those steps takes the early return instead of building the package again.
		isInited = true;

		// Initialize simple dependencies
		BuildPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theBuildRestDtoPackage.createPackageContents();

		// Initialize created meta-data
		theBuildRestDtoPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theBuildRestDtoPackage.freeze();

		// Stores the frozen package under its namespace URI, replacing any entry already there, so
		// later lookups by that key, including the early return above, yield this instance.
		EPackage.Registry.INSTANCE.put("com.ibm.team.build.rest", theBuildRestDtoPackage);
		return theBuildRestDtoPackage;
	}


	/**
	 * Returns the field filled in by createPackageContents. initializePackageContents also calls
	 * this getter where other classes use this one as a reference type.
	 */
	public EClass getBuildResultContributionDTO() {
		return buildResultContributionDTOEClass;
	}

	/**
	 * Position 0 was created by createEReference, so the cast holds. initializePackageContents
	 * declares it an optional containment of a build result contribution, with proxy resolution
	 * off.
	 */
	public EReference getBuildResultContributionDTO_Contribution() {
		return (EReference)buildResultContributionDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, an optional string with no default. Like every feature in this package it is
	 * unsettable, so isSet tells a value never assigned apart from an explicit null.
	 */
	public EAttribute getBuildResultContributionDTO_ContentUri() {
		return (EAttribute)buildResultContributionDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2. FileContributionDTO, LinkContributionDTO and BuildActivityDTO each declare their
	 * own attribute with this name; these are distinct attribute objects, because none of these
	 * classes extends another.
	 */
	public EAttribute getBuildResultContributionDTO_BuildResultItemId() {
		return (EAttribute)buildResultContributionDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Class getter; its feature list holds a reference at position 0 and an attribute at position
	 * 1, and the getters below cast to match.
	 */
	public EClass getBuildStateDTO() {
		return buildStateDTOEClass;
	}

	/**
	 * Position 0, a non-containment reference to a build result handle that resolves proxies. In
	 * this package every containment reference has proxy resolution off and every non-containment
	 * reference has it on.
	 */
	public EReference getBuildStateDTO_BuildResult() {
		return (EReference)buildStateDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, the buildState string: optional, no default, annotated with SMALL string size.
	 */
	public EAttribute getBuildStateDTO_BuildState() {
		return (EAttribute)buildStateDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Class getter for the contributions container; both of its features are references.
	 */
	public EClass getBuildResultContributionsDTO() {
		return buildResultContributionsDTOEClass;
	}

	/**
	 * Position 0. Lower bound 1 makes the contained build result required, and its annotation sets
	 * forceNonHandleType to true.
	 */
	public EReference getBuildResultContributionsDTO_BuildResult() {
		return (EReference)buildResultContributionsDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, an unbounded list, since upper bound -1 is EMF's marker for no limit. It
	 * contains BuildResultContributionDTO objects, is declared unordered, and is unique, so the
	 * same object is not added twice.
	 */
	public EReference getBuildResultContributionsDTO_Contributions() {
		return (EReference)buildResultContributionsDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Class getter for the content wrapper; its feature list has exactly one entry.
	 */
	public EClass getBuildResultContributionContentDTO() {
		return buildResultContributionContentDTOEClass;
	}

	/**
	 * Position 0. It points to a BuildResultContributionDTO without containing it, so the target
	 * keeps whatever container it already has.
	 */
	public EReference getBuildResultContributionContentDTO_ContributionDTO() {
		return (EReference)buildResultContributionContentDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Class getter; the ten attributes of this class sit at positions 0 to 9 in creation order.
	 */
	public EClass getFileContributionDTO() {
		return fileContributionDTOEClass;
	}

	/**
	 * Position 0 of ten. Inserting a feature earlier in createPackageContents would shift every
	 * index from that point on, so these ten getters have to be renumbered together.
	 */
	public EAttribute getFileContributionDTO_Label() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, the status string, optional with no default.
	 */
	public EAttribute getFileContributionDTO_Status() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, contentUri. It is separate from the attribute of the same name on
	 * BuildResultContributionDTO.
	 */
	public EAttribute getFileContributionDTO_ContentUri() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, contentId, an optional string.
	 */
	public EAttribute getFileContributionDTO_ContentId() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4. Its default literal is the empty string, so an unset value reads as empty, not
	 * null. It is declared unordered, which only matters for multi-valued features.
	 */
	public EAttribute getFileContributionDTO_ComponentName() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Position 5, filename, an optional string with no default.
	 */
	public EAttribute getFileContributionDTO_Filename() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Position 6, linkUri, which LinkContributionDTO also declares independently.
	 */
	public EAttribute getFileContributionDTO_LinkUri() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Position 7. Like componentName, it has an empty-string default and is declared unordered.
	 */
	public EAttribute getFileContributionDTO_ContributionType() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Position 8, buildResultItemId, an optional string.
	 */
	public EAttribute getFileContributionDTO_BuildResultItemId() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * Position 9, the last feature of this class; a new attribute appended after it would take
	 * position 10.
	 */
	public EAttribute getFileContributionDTO_InternalId() {
		return (EAttribute)fileContributionDTOEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Class getter; the five link attributes sit at positions 0 to 4.
	 */
	public EClass getLinkContributionDTO() {
		return linkContributionDTOEClass;
	}

	/**
	 * Position 0, label, an optional string.
	 */
	public EAttribute getLinkContributionDTO_Label() {
		return (EAttribute)linkContributionDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, linkUri, an optional string.
	 */
	public EAttribute getLinkContributionDTO_LinkUri() {
		return (EAttribute)linkContributionDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, componentName. It has an empty-string default and is unordered, matching the
	 * same-named attribute of FileContributionDTO.
	 */
	public EAttribute getLinkContributionDTO_ComponentName() {
		return (EAttribute)linkContributionDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, buildResultItemId.
	 */
	public EAttribute getLinkContributionDTO_BuildResultItemId() {
		return (EAttribute)linkContributionDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, internalId, the last link attribute.
	 */
	public EAttribute getLinkContributionDTO_InternalId() {
		return (EAttribute)linkContributionDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Class getter; all eight activity features are attributes, at positions 0 to 7.
	 */
	public EClass getBuildActivityDTO() {
		return buildActivityDTOEClass;
	}

	/**
	 * Position 0, parentId. It has an empty-string default and is unordered, unlike most activity
	 * attributes.
	 */
	public EAttribute getBuildActivityDTO_ParentId() {
		return (EAttribute)buildActivityDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, label, an optional string with no default.
	 */
	public EAttribute getBuildActivityDTO_Label() {
		return (EAttribute)buildActivityDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, an EBoolean with no default literal, so an unset value reads as the data type's
	 * own default.
	 */
	public EAttribute getBuildActivityDTO_AutoComplete() {
		return (EAttribute)buildActivityDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, named id but declared with IS_ID off, so EMF does not treat it as the object's
	 * identifier.
	 */
	public EAttribute getBuildActivityDTO_Id() {
		return (EAttribute)buildActivityDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, buildResultItemId, an optional string.
	 */
	public EAttribute getBuildActivityDTO_BuildResultItemId() {
		return (EAttribute)buildActivityDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Position 5, the complete flag, declared the same way as autoComplete.
	 */
	public EAttribute getBuildActivityDTO_Complete() {
		return (EAttribute)buildActivityDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Position 6, an ELong with lower bound 1, so it is required. Its annotation uses the MEDIUM
	 * retrieval profile, where the earlier activity attributes use LARGE.
	 */
	public EAttribute getBuildActivityDTO_StartTime() {
		return (EAttribute)buildActivityDTOEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Position 7, timeTaken, a required long with the same MEDIUM profile as startTime.
	 */
	public EAttribute getBuildActivityDTO_TimeTaken() {
		return (EAttribute)buildActivityDTOEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Class getter; it holds one reference followed by one attribute.
	 */
	public EClass getBuildDefinitionStatusRecordDTO() {
		return buildDefinitionStatusRecordDTOEClass;
	}

	/**
	 * Position 0, a required containment of a build definition facade, with proxy resolution off.
	 */
	public EReference getBuildDefinitionStatusRecordDTO_BuildDefinition() {
		return (EReference)buildDefinitionStatusRecordDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, a required string whose default literal is the empty string.
	 */
	public EAttribute getBuildDefinitionStatusRecordDTO_LastCompletedBuildStatus() {
		return (EAttribute)buildDefinitionStatusRecordDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Class getter; initializePackageContents also uses it as the supertype of
	 * BuildResultPresentationDTO.
	 */
	public EClass getBuildResultRecordDTO() {
		return buildResultRecordDTOEClass;
	}

	/**
	 * Position 0, the first of six leading references. It is a required containment of a build
	 * definition facade, declared unordered.
	 */
	public EReference getBuildResultRecordDTO_BuildDefinition() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, a required contained build engine facade.
	 */
	public EReference getBuildResultRecordDTO_BuildEngine() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, a required contained contributor facade from the repository package. abandoner
	 * at position 7 has the same type.
	 */
	public EReference getBuildResultRecordDTO_Requestor() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, an unbounded containment list of build request facades.
	 */
	public EReference getBuildResultRecordDTO_BuildRequests() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, a required contained build result facade.
	 */
	public EReference getBuildResultRecordDTO_BuildResult() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Position 5, a required contained build-average-data facade, the last of the leading six
	 * references.
	 */
	public EReference getBuildResultRecordDTO_BuildAverageData() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Position 6 is the first attribute after six references, so this getter casts to EAttribute
	 * while its neighbours cast to EReference. A mismatch with the create call at that position
	 * would throw ClassCastException.
	 */
	public EAttribute getBuildResultRecordDTO_BuildCount() {
		return (EAttribute)buildResultRecordDTOEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Position 7 is a reference again: a required contained contributor facade.
	 */
	public EReference getBuildResultRecordDTO_Abandoner() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Position 8, percentComplete, a required int.
	 */
	public EAttribute getBuildResultRecordDTO_PercentComplete() {
		return (EAttribute)buildResultRecordDTOEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * Position 9, an unbounded containment list of build activity facades.
	 */
	public EReference getBuildResultRecordDTO_CurrentBuildActivities() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Position 10. This is the record's only non-containment reference, typed by the process
	 * package's project area handle, so it resolves proxies.
	 */
	public EReference getBuildResultRecordDTO_ProjectArea() {
		return (EReference)buildResultRecordDTOEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * Position 11, lastModified, a required long.
	 */
	public EAttribute getBuildResultRecordDTO_LastModified() {
		return (EAttribute)buildResultRecordDTOEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * Position 12, the last record feature and the only one of the thirteen declared ordered.
	 */
	public EAttribute getBuildResultRecordDTO_ScheduledBuild() {
		return (EAttribute)buildResultRecordDTOEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * Class getter for the subclass of BuildResultRecordDTO.
	 */
	public EClass getBuildResultPresentationDTO() {
		return buildResultPresentationDTOEClass;
	}

	/**
	 * Reads position 0 of the class's own feature list, which holds only features declared
	 * locally. The inherited record features appear only in getEAllStructuralFeatures, so this
	 * index differs from the feature id used at creation.
	 */
	public EReference getBuildResultPresentationDTO_Contributions() {
		return (EReference)buildResultPresentationDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Class getter; the seven params features mix attributes and references.
	 */
	public EClass getBuildRequestParamsDTO() {
		return buildRequestParamsDTOEClass;
	}

	/**
	 * Position 0, definition, an optional string.
	 */
	public EAttribute getBuildRequestParamsDTO_Definition() {
		return (EAttribute)buildRequestParamsDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, definitionUUID, an optional string.
	 */
	public EAttribute getBuildRequestParamsDTO_DefinitionUUID() {
		return (EAttribute)buildRequestParamsDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, an unbounded, unordered containment list of BuildPropertyDTO objects.
	 */
	public EReference getBuildRequestParamsDTO_NewOrModifiedProperties() {
		return (EReference)buildRequestParamsDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, a second containment list of the same type. Under EMF containment, an object
	 * held by one container is removed from it when added to another, so one property object
	 * cannot sit in both lists.
	 */
	public EReference getBuildRequestParamsDTO_DeletedProperties() {
		return (EReference)buildRequestParamsDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, an optional boolean with no default literal.
	 */
	public EAttribute getBuildRequestParamsDTO_AllowDuplicateRequests() {
		return (EAttribute)buildRequestParamsDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Position 5, personalBuild, declared the same way as allowDuplicateRequests.
	 */
	public EAttribute getBuildRequestParamsDTO_PersonalBuild() {
		return (EAttribute)buildRequestParamsDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Position 6, requestItemId, the last params feature.
	 */
	public EAttribute getBuildRequestParamsDTO_RequestItemId() {
		return (EAttribute)buildRequestParamsDTOEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Class getter for the one class that extends Helper instead of Virtual.
	 */
	public EClass getBuildPropertyDTO() {
		return buildPropertyDTOEClass;
	}

	/**
	 * The first attribute created for this class: a required string with an empty-string default,
	 * annotated with the MEDIUM retrieval profile.
	 */
	public EAttribute getBuildPropertyDTO_Name() {
		return (EAttribute)buildPropertyDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * The second attribute. Its annotation sets dbStringSize to LARGE, one of only two attributes
	 * in this package that do.
	 */
	public EAttribute getBuildPropertyDTO_Value() {
		return (EAttribute)buildPropertyDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * The third attribute, also annotated with LARGE string size, with an empty-string default.
	 */
	public EAttribute getBuildPropertyDTO_Description() {
		return (EAttribute)buildPropertyDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * The fourth attribute, kind, an optional string with an empty-string default.
	 */
	public EAttribute getBuildPropertyDTO_Kind() {
		return (EAttribute)buildPropertyDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * The fifth attribute, a required boolean with default literal "false".
	 */
	public EAttribute getBuildPropertyDTO_Required() {
		return (EAttribute)buildPropertyDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * The sixth attribute, whose default literal "true" makes it the only boolean in the package
	 * that defaults to true.
	 */
	public EAttribute getBuildPropertyDTO_GenericEditAllowed() {
		return (EAttribute)buildPropertyDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Class getter; the first two features are references, the last two are attributes.
	 */
	public EClass getBuildEngineStatusRecordDTO() {
		return buildEngineStatusRecordDTOEClass;
	}

	/**
	 * Position 0, an unbounded, ordered, non-containment list of InProgressBuildDTO objects that
	 * resolves proxies.
	 */
	public EReference getBuildEngineStatusRecordDTO_InProgressBuilds() {
		return (EReference)buildEngineStatusRecordDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, a required non-containment build engine reference. Its annotation sets
	 * forceNonHandleType to true.
	 */
	public EReference getBuildEngineStatusRecordDTO_BuildEngine() {
		return (EReference)buildEngineStatusRecordDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, a required boolean with no default literal.
	 */
	public EAttribute getBuildEngineStatusRecordDTO_MonitoringThresholdExceeded() {
		return (EAttribute)buildEngineStatusRecordDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, typed by the repository package's Timestamp data type rather than an Ecore type.
	 */
	public EAttribute getBuildEngineStatusRecordDTO_LastContactTime() {
		return (EAttribute)buildEngineStatusRecordDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Class getter; two references come first, then three string attributes.
	 */
	public EClass getInProgressBuildDTO() {
		return inProgressBuildDTOEClass;
	}

	/**
	 * Position 0, a required build definition reference, annotated with forceNonHandleType true.
	 */
	public EReference getInProgressBuildDTO_BuildDefinition() {
		return (EReference)inProgressBuildDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, a required build result handle reference. Unlike buildDefinition, its annotation
	 * sets forceNonHandleType to false.
	 */
	public EReference getInProgressBuildDTO_BuildResult() {
		return (EReference)inProgressBuildDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, a required label string with no default.
	 */
	public EAttribute getInProgressBuildDTO_Label() {
		return (EAttribute)inProgressBuildDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, a required string.
	 */
	public EAttribute getInProgressBuildDTO_CurrentBuildActivityLabel() {
		return (EAttribute)inProgressBuildDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, a required string, the last of this class.
	 */
	public EAttribute getInProgressBuildDTO_BuildStatus() {
		return (EAttribute)inProgressBuildDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Class getter for the engine status list wrapper.
	 */
	public EClass getBuildEngineStatusRecordsDTO() {
		return buildEngineStatusRecordsDTOEClass;
	}

	/**
	 * Position 0, an unbounded, ordered, non-containment list of BuildEngineStatusRecordDTO
	 * objects.
	 */
	public EReference getBuildEngineStatusRecordsDTO_EngineStatusRecords() {
		return (EReference)buildEngineStatusRecordsDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Class getter; four attributes come before the single reference.
	 */
	public EClass getCompileSummaryDTO() {
		return compileSummaryDTOEClass;
	}

	/**
	 * Position 0, a required int.
	 */
	public EAttribute getCompileSummaryDTO_ComponentCount() {
		return (EAttribute)compileSummaryDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, errorCount, a required int.
	 */
	public EAttribute getCompileSummaryDTO_ErrorCount() {
		return (EAttribute)compileSummaryDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, warningCount, a required int.
	 */
	public EAttribute getCompileSummaryDTO_WarningCount() {
		return (EAttribute)compileSummaryDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, classCount, a required int.
	 */
	public EAttribute getCompileSummaryDTO_ClassCount() {
		return (EAttribute)compileSummaryDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, after the four counts. CompileComponentDTO, JUnitSummaryDTO and
	 * JUnitComponentDTO also place their build result handle at position 4.
	 */
	public EReference getCompileSummaryDTO_BuildResult() {
		return (EReference)compileSummaryDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Class getter; the reference sits first, followed by seven attributes.
	 */
	public EClass getCompileContributionDTO() {
		return compileContributionDTOEClass;
	}

	/**
	 * Position 0, a required non-containment compile contribution handle.
	 */
	public EReference getCompileContributionDTO_CompileContribution() {
		return (EReference)compileContributionDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, a required string with an empty-string default, annotated with the MEDIUM
	 * retrieval profile.
	 */
	public EAttribute getCompileContributionDTO_ComponentName() {
		return (EAttribute)compileContributionDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, label, declared the same way as componentName.
	 */
	public EAttribute getCompileContributionDTO_Label() {
		return (EAttribute)compileContributionDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, errorCount, a required int.
	 */
	public EAttribute getCompileContributionDTO_ErrorCount() {
		return (EAttribute)compileContributionDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, warningCount, a required int.
	 */
	public EAttribute getCompileContributionDTO_WarningCount() {
		return (EAttribute)compileContributionDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Position 5, packageCount, a required int.
	 */
	public EAttribute getCompileContributionDTO_PackageCount() {
		return (EAttribute)compileContributionDTOEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Position 6, a required boolean. Unlike every other attribute in the package, it has no
	 * teamAttribute annotation.
	 */
	public EAttribute getCompileContributionDTO_HasErrorData() {
		return (EAttribute)compileContributionDTOEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Position 7, the last feature, which also has no teamAttribute annotation.
	 */
	public EAttribute getCompileContributionDTO_HasWarningData() {
		return (EAttribute)compileContributionDTOEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Class getter; the name comes first and the reference last.
	 */
	public EClass getCompileComponentDTO() {
		return compileComponentDTOEClass;
	}

	/**
	 * Position 0, a required name with an empty-string default and the MEDIUM retrieval profile.
	 */
	public EAttribute getCompileComponentDTO_Name() {
		return (EAttribute)compileComponentDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, errorCount, a required int.
	 */
	public EAttribute getCompileComponentDTO_ErrorCount() {
		return (EAttribute)compileComponentDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, warningCount, a required int.
	 */
	public EAttribute getCompileComponentDTO_WarningCount() {
		return (EAttribute)compileComponentDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, classCount, a required int.
	 */
	public EAttribute getCompileComponentDTO_ClassCount() {
		return (EAttribute)compileComponentDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, a required build result handle.
	 */
	public EReference getCompileComponentDTO_BuildResult() {
		return (EReference)compileComponentDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Class getter; all four features of this class are references.
	 */
	public EClass getCompilePackageChildrenDTO() {
		return compilePackageChildrenDTOEClass;
	}

	/**
	 * Position 0, a required build result handle.
	 */
	public EReference getCompilePackageChildrenDTO_BuildResult() {
		return (EReference)compilePackageChildrenDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, a required compile package handle.
	 */
	public EReference getCompilePackageChildrenDTO_Package() {
		return (EReference)compilePackageChildrenDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, an unbounded list typed by the full compile package facade rather than its
	 * handle. Its annotation is the only LARGE reference entry with forceNonHandleType true.
	 */
	public EReference getCompilePackageChildrenDTO_SubPackages() {
		return (EReference)compilePackageChildrenDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, an unbounded list of compile source facades.
	 */
	public EReference getCompilePackageChildrenDTO_Sources() {
		return (EReference)compilePackageChildrenDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Class getter, laid out like CompileSummaryDTO.
	 */
	public EClass getJUnitSummaryDTO() {
		return jUnitSummaryDTOEClass;
	}

	/**
	 * Position 0, componentCount, a required int.
	 */
	public EAttribute getJUnitSummaryDTO_ComponentCount() {
		return (EAttribute)jUnitSummaryDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, errorCount, a required int.
	 */
	public EAttribute getJUnitSummaryDTO_ErrorCount() {
		return (EAttribute)jUnitSummaryDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, failureCount, a required int.
	 */
	public EAttribute getJUnitSummaryDTO_FailureCount() {
		return (EAttribute)jUnitSummaryDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, testCount, a required int.
	 */
	public EAttribute getJUnitSummaryDTO_TestCount() {
		return (EAttribute)jUnitSummaryDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, a required build result handle.
	 */
	public EReference getJUnitSummaryDTO_BuildResult() {
		return (EReference)jUnitSummaryDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Class getter, laid out like CompileComponentDTO.
	 */
	public EClass getJUnitComponentDTO() {
		return jUnitComponentDTOEClass;
	}

	/**
	 * Position 0, a required name with an empty-string default and the MEDIUM retrieval profile.
	 */
	public EAttribute getJUnitComponentDTO_Name() {
		return (EAttribute)jUnitComponentDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, errorCount, a required int.
	 */
	public EAttribute getJUnitComponentDTO_ErrorCount() {
		return (EAttribute)jUnitComponentDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, failureCount, a required int.
	 */
	public EAttribute getJUnitComponentDTO_FailureCount() {
		return (EAttribute)jUnitComponentDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3, testCount, a required int.
	 */
	public EAttribute getJUnitComponentDTO_TestCount() {
		return (EAttribute)jUnitComponentDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Position 4, a required build result handle.
	 */
	public EReference getJUnitComponentDTO_BuildResult() {
		return (EReference)jUnitComponentDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Class getter; this class has a single feature.
	 */
	public EClass getBuildNonAttachmentContentDTO() {
		return buildNonAttachmentContentDTOEClass;
	}

	/**
	 * Position 0, a required non-containment reference to a repository content facade.
	 */
	public EReference getBuildNonAttachmentContentDTO_Content() {
		return (EReference)buildNonAttachmentContentDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Class getter; all three of its features are attributes.
	 */
	public EClass getBuildRequestCheckingResultDTO() {
		return buildRequestCheckingResultDTOEClass;
	}

	/**
	 * Position 0, a required string with an empty-string default.
	 */
	public EAttribute getBuildRequestCheckingResultDTO_CheckingResult() {
		return (EAttribute)buildRequestCheckingResultDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, a multi-valued attribute with bounds 0 to unbounded, so reading it gives a list
	 * of strings. The list is unique, so a string already present is not added again.
	 */
	public EAttribute getBuildRequestCheckingResultDTO_ErrorCodes() {
		return (EAttribute)buildRequestCheckingResultDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, an optional string.
	 */
	public EAttribute getBuildRequestCheckingResultDTO_BuildDefinitionItemId() {
		return (EAttribute)buildRequestCheckingResultDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Class getter; it holds two int limits and a flag.
	 */
	public EClass getBuildResultPruningPolicyDTO() {
		return buildResultPruningPolicyDTOEClass;
	}

	/**
	 * Position 0. The default literal "10" is converted by the EInt data type into 10 when the
	 * default is read. This attribute is unordered.
	 */
	public EAttribute getBuildResultPruningPolicyDTO_SuccessfulResultsToKeep() {
		return (EAttribute)buildResultPruningPolicyDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, with the same default of 10 as successfulResultsToKeep but declared ordered.
	 */
	public EAttribute getBuildResultPruningPolicyDTO_FailedResultsToKeep() {
		return (EAttribute)buildResultPruningPolicyDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, a required boolean with no default literal.
	 */
	public EAttribute getBuildResultPruningPolicyDTO_Enabled() {
		return (EAttribute)buildResultPruningPolicyDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Class getter; its class annotation sets dbPersistable to false.
	 */
	public EClass getIncomingChangesResponseDTO() {
		return incomingChangesResponseDTOEClass;
	}

	/**
	 * Position 0, a required boolean with default literal "false".
	 */
	public EAttribute getIncomingChangesResponseDTO_Changes() {
		return (EAttribute)incomingChangesResponseDTOEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Position 1, also a required boolean defaulting to "false".
	 */
	public EAttribute getIncomingChangesResponseDTO_RemoteFlowTargetSkipped() {
		return (EAttribute)incomingChangesResponseDTOEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Position 2, a required item handle reference. It is the only reference with no teamReference
	 * annotation.
	 */
	public EReference getIncomingChangesResponseDTO_Item() {
		return (EReference)incomingChangesResponseDTOEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the factory given to the constructor, cast to the model's factory interface.
	 */
	public BuildRestDtoFactory getBuildRestDtoFactory() {
		return (BuildRestDtoFactory)getEFactoryInstance();
	}

	/**
	 * Per-instance guard, unlike the static isInited. It makes a second call a no-op, so the
	 * metaclass fields are not rebuilt and replaced.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// The flag is set before any object is made, so a later call returns immediately even if
		// an earlier run stopped partway.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		buildResultContributionDTOEClass = createEClass(0);
		// Each create call appends to its owner's feature list, so call order fixes the positions
		// the getters read; here that is reference 0, then attributes 1 and 2.
		createEReference(buildResultContributionDTOEClass, 0);
		createEAttribute(buildResultContributionDTOEClass, 1);
		createEAttribute(buildResultContributionDTOEClass, 2);

		// createEClass also adds the new class to this package's classifier list, so classifier
		// order follows these calls.
		buildStateDTOEClass = createEClass(1);
		createEReference(buildStateDTOEClass, 0);
		createEAttribute(buildStateDTOEClass, 1);

		// Both features are references, matching the EReference casts in the two getters of this
		// class.
		buildResultContributionsDTOEClass = createEClass(2);
		createEReference(buildResultContributionsDTOEClass, 0);
		createEReference(buildResultContributionsDTOEClass, 1);

		// A single feature, read by its getter at position 0.
		buildResultContributionContentDTOEClass = createEClass(3);
		createEReference(buildResultContributionContentDTOEClass, 0);

		// Ten attributes whose ids equal their list positions 0 to 9.
		fileContributionDTOEClass = createEClass(4);
		createEAttribute(fileContributionDTOEClass, 0);
		createEAttribute(fileContributionDTOEClass, 1);
		createEAttribute(fileContributionDTOEClass, 2);
		createEAttribute(fileContributionDTOEClass, 3);
		createEAttribute(fileContributionDTOEClass, 4);
		createEAttribute(fileContributionDTOEClass, 5);
		createEAttribute(fileContributionDTOEClass, 6);
		createEAttribute(fileContributionDTOEClass, 7);
		createEAttribute(fileContributionDTOEClass, 8);
		createEAttribute(fileContributionDTOEClass, 9);

		// Five attributes at positions 0 to 4.
		linkContributionDTOEClass = createEClass(5);
		createEAttribute(linkContributionDTOEClass, 0);
		createEAttribute(linkContributionDTOEClass, 1);
		createEAttribute(linkContributionDTOEClass, 2);
		createEAttribute(linkContributionDTOEClass, 3);
		createEAttribute(linkContributionDTOEClass, 4);

		// Eight attributes at positions 0 to 7.
		buildActivityDTOEClass = createEClass(6);
		createEAttribute(buildActivityDTOEClass, 0);
		createEAttribute(buildActivityDTOEClass, 1);
		createEAttribute(buildActivityDTOEClass, 2);
		createEAttribute(buildActivityDTOEClass, 3);
		createEAttribute(buildActivityDTOEClass, 4);
		createEAttribute(buildActivityDTOEClass, 5);
		createEAttribute(buildActivityDTOEClass, 6);
		createEAttribute(buildActivityDTOEClass, 7);

		// One reference, then one attribute.
		buildDefinitionStatusRecordDTOEClass = createEClass(7);
		createEReference(buildDefinitionStatusRecordDTOEClass, 0);
		createEAttribute(buildDefinitionStatusRecordDTOEClass, 1);

		// The sequence is references 0 to 5, attribute 6, reference 7, attribute 8, references 9
		// and 10, then attributes 11 and 12; the getters cast according to this same pattern.
		buildResultRecordDTOEClass = createEClass(8);
		createEReference(buildResultRecordDTOEClass, 0);
		createEReference(buildResultRecordDTOEClass, 1);
		createEReference(buildResultRecordDTOEClass, 2);
		createEReference(buildResultRecordDTOEClass, 3);
		createEReference(buildResultRecordDTOEClass, 4);
		createEReference(buildResultRecordDTOEClass, 5);
		createEAttribute(buildResultRecordDTOEClass, 6);
		createEReference(buildResultRecordDTOEClass, 7);
		createEAttribute(buildResultRecordDTOEClass, 8);
		createEReference(buildResultRecordDTOEClass, 9);
		createEReference(buildResultRecordDTOEClass, 10);
		createEAttribute(buildResultRecordDTOEClass, 11);
		createEAttribute(buildResultRecordDTOEClass, 12);

		// Feature ids continue after the 13 features inherited from BuildResultRecordDTO
		buildResultPresentationDTOEClass = createEClass(9);
		createEReference(buildResultPresentationDTOEClass, 13);

		// Attributes 0 and 1, references 2 and 3, then attributes 4 to 6.
		buildRequestParamsDTOEClass = createEClass(10);
		createEAttribute(buildRequestParamsDTOEClass, 0);
		createEAttribute(buildRequestParamsDTOEClass, 1);
		createEReference(buildRequestParamsDTOEClass, 2);
		createEReference(buildRequestParamsDTOEClass, 3);
		createEAttribute(buildRequestParamsDTOEClass, 4);
		createEAttribute(buildRequestParamsDTOEClass, 5);
		createEAttribute(buildRequestParamsDTOEClass, 6);

		// Six attributes and no references. initializePackageContents later gives this class the
		// Helper supertype.
		buildPropertyDTOEClass = createEClass(11);
		createEAttribute(buildPropertyDTOEClass, 1);
		createEAttribute(buildPropertyDTOEClass, 2);
		createEAttribute(buildPropertyDTOEClass, 3);
		createEAttribute(buildPropertyDTOEClass, 4);
		createEAttribute(buildPropertyDTOEClass, 5);
		createEAttribute(buildPropertyDTOEClass, 6);

		// References 0 and 1, then attributes 2 and 3.
		buildEngineStatusRecordDTOEClass = createEClass(12);
		createEReference(buildEngineStatusRecordDTOEClass, 0);
		createEReference(buildEngineStatusRecordDTOEClass, 1);
		createEAttribute(buildEngineStatusRecordDTOEClass, 2);
		createEAttribute(buildEngineStatusRecordDTOEClass, 3);

		// References 0 and 1, then attributes 2 to 4.
		inProgressBuildDTOEClass = createEClass(13);
		createEReference(inProgressBuildDTOEClass, 0);
		createEReference(inProgressBuildDTOEClass, 1);
		createEAttribute(inProgressBuildDTOEClass, 2);
		createEAttribute(inProgressBuildDTOEClass, 3);
		createEAttribute(inProgressBuildDTOEClass, 4);

		// A single reference.
		buildEngineStatusRecordsDTOEClass = createEClass(14);
		createEReference(buildEngineStatusRecordsDTOEClass, 0);

		// Four attributes, then a reference at position 4.
		compileSummaryDTOEClass = createEClass(15);
		createEAttribute(compileSummaryDTOEClass, 0);
		createEAttribute(compileSummaryDTOEClass, 1);
		createEAttribute(compileSummaryDTOEClass, 2);
		createEAttribute(compileSummaryDTOEClass, 3);
		createEReference(compileSummaryDTOEClass, 4);

		// A reference first, then seven attributes.
		compileContributionDTOEClass = createEClass(16);
		createEReference(compileContributionDTOEClass, 0);
		createEAttribute(compileContributionDTOEClass, 1);
		createEAttribute(compileContributionDTOEClass, 2);
		createEAttribute(compileContributionDTOEClass, 3);
		createEAttribute(compileContributionDTOEClass, 4);
		createEAttribute(compileContributionDTOEClass, 5);
		createEAttribute(compileContributionDTOEClass, 6);
		createEAttribute(compileContributionDTOEClass, 7);

		// Four attributes, then a reference at position 4.
		compileComponentDTOEClass = createEClass(17);
		createEAttribute(compileComponentDTOEClass, 0);
		createEAttribute(compileComponentDTOEClass, 1);
		createEAttribute(compileComponentDTOEClass, 2);
		createEAttribute(compileComponentDTOEClass, 3);
		createEReference(compileComponentDTOEClass, 4);

		// Four references and no attributes.
		compilePackageChildrenDTOEClass = createEClass(18);
		createEReference(compilePackageChildrenDTOEClass, 0);
		createEReference(compilePackageChildrenDTOEClass, 1);
		createEReference(compilePackageChildrenDTOEClass, 2);
		createEReference(compilePackageChildrenDTOEClass, 3);

		// Same layout as the compile summary class above.
		jUnitSummaryDTOEClass = createEClass(19);
		createEAttribute(jUnitSummaryDTOEClass, 0);
		createEAttribute(jUnitSummaryDTOEClass, 1);
		createEAttribute(jUnitSummaryDTOEClass, 2);
		createEAttribute(jUnitSummaryDTOEClass, 3);
		createEReference(jUnitSummaryDTOEClass, 4);

		// Same layout as the compile component class.
		jUnitComponentDTOEClass = createEClass(20);
		createEAttribute(jUnitComponentDTOEClass, 0);
		createEAttribute(jUnitComponentDTOEClass, 1);
		createEAttribute(jUnitComponentDTOEClass, 2);
		createEAttribute(jUnitComponentDTOEClass, 3);
		createEReference(jUnitComponentDTOEClass, 4);

		// A single reference.
		buildNonAttachmentContentDTOEClass = createEClass(21);
		createEReference(buildNonAttachmentContentDTOEClass, 0);

		// Three attributes.
		buildRequestCheckingResultDTOEClass = createEClass(22);
		createEAttribute(buildRequestCheckingResultDTOEClass, 0);
		createEAttribute(buildRequestCheckingResultDTOEClass, 1);
		createEAttribute(buildRequestCheckingResultDTOEClass, 2);

		// Three attributes.
		buildResultPruningPolicyDTOEClass = createEClass(23);
		createEAttribute(buildResultPruningPolicyDTOEClass, 0);
		createEAttribute(buildResultPruningPolicyDTOEClass, 1);
		createEAttribute(buildResultPruningPolicyDTOEClass, 2);

		// Two attributes, then one reference.
		incomingChangesResponseDTOEClass = createEClass(26);
		createEAttribute(incomingChangesResponseDTOEClass, 0);
		createEAttribute(incomingChangesResponseDTOEClass, 1);
		createEReference(incomingChangesResponseDTOEClass, 2);
	}

	/**
	 * Per-instance guard for initializePackageContents, separate from isCreated.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		// The flag is set first, so nested or repeated calls return at once. This method must run
		// after createPackageContents, because every getter it calls reads feature lists built
		// there.
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("rest");
		// EMF uses the prefix as the XML namespace prefix when it serializes instances. The URI
		// must equal the registry key used in init.
		setNsPrefix("build.rest");
		setNsURI("com.ibm.team.build.rest");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
		// These three packages are looked up, not initialized: init forces BuildPackage to load
		// first, but the repository and process packages must already be obtainable from the
		// registry, or the first supertype line will dereference null.
		BuildPackage theBuildPackage = (BuildPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.build");
		ProcessPackage theProcessPackage = (ProcessPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.process");

		// Add supertypes to classes
		buildResultContributionDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		// Twenty-three of the twenty-five classes get the repository Virtual supertype; the two
		// exceptions follow below.
		buildStateDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildResultContributionsDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildResultContributionContentDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		fileContributionDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		linkContributionDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildActivityDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildDefinitionStatusRecordDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildResultRecordDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		// Extends the record class from this package rather than Virtual directly, so it inherits
		// the record's thirteen features along with whatever the record itself inherits.
		buildResultPresentationDTOEClass.getESuperTypes().add(this.getBuildResultRecordDTO());
		buildRequestParamsDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		// The only class based on Helper; it is also the one class that createComAnnotations
		// marks.
		buildPropertyDTOEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		buildEngineStatusRecordDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		inProgressBuildDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildEngineStatusRecordsDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		compileSummaryDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		compileContributionDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		compileComponentDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		compilePackageChildrenDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		jUnitSummaryDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		jUnitComponentDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildNonAttachmentContentDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildRequestCheckingResultDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		buildResultPruningPolicyDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		incomingChangesResponseDTOEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());

		// Initialize classes and features
		initEClass(buildResultContributionDTOEClass, BuildResultContributionDTO.class, "BuildResultContributionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// After the type, opposite, name and default come the lower and upper bounds, the owning
		// interface, then the transient, volatile, changeable, containment, resolve-proxies,
		// unsettable, unique, derived and ordered flags. Here containment is on and proxy
		// resolution off.
		initEReference(getBuildResultContributionDTO_Contribution(), theBuildPackage.getBuildResultContributionFacade(), null, "contribution", null, 0, 1, BuildResultContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The attribute form passes type, name, default literal (null means none), bounds and
		// owner, then the transient, volatile, changeable, unsettable, id, unique, derived and
		// ordered flags.
		initEAttribute(getBuildResultContributionDTO_ContentUri(), ecorePackage.getEString(), "contentUri", null, 0, 1, BuildResultContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildResultContributionDTO_BuildResultItemId(), ecorePackage.getEString(), "buildResultItemId", null, 0, 1, BuildResultContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// initEClass binds each metaclass to its Java interface and name, and declares it concrete
		// and not an interface.
		initEClass(buildStateDTOEClass, BuildStateDTO.class, "BuildStateDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A non-containment handle reference, so resolve-proxies is on.
		initEReference(getBuildStateDTO_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 0, 1, BuildStateDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildStateDTO_BuildState(), ecorePackage.getEString(), "buildState", null, 0, 1, BuildStateDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildResultContributionsDTOEClass, BuildResultContributionsDTO.class, "BuildResultContributionsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Lower bound 1 marks this as required. EMF's multiplicity validation reports it when
		// unset, but assignment itself does not enforce it.
		initEReference(getBuildResultContributionsDTO_BuildResult(), theBuildPackage.getBuildResultFacade(), null, "buildResult", null, 1, 1, BuildResultContributionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Upper bound -1 means unbounded. The list is unordered and unique, and it contains its
		// elements.
		initEReference(getBuildResultContributionsDTO_Contributions(), this.getBuildResultContributionDTO(), null, "contributions", null, 0, -1, BuildResultContributionsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(buildResultContributionContentDTOEClass, BuildResultContributionContentDTO.class, "BuildResultContributionContentDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Targets a class from this package, obtained through this package's own getter.
		initEReference(getBuildResultContributionContentDTO_ContributionDTO(), this.getBuildResultContributionDTO(), null, "contributionDTO", null, 0, 1, BuildResultContributionContentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(fileContributionDTOEClass, FileContributionDTO.class, "FileContributionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFileContributionDTO_Label(), ecorePackage.getEString(), "label", null, 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFileContributionDTO_Status(), ecorePackage.getEString(), "status", null, 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFileContributionDTO_ContentUri(), ecorePackage.getEString(), "contentUri", null, 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFileContributionDTO_ContentId(), ecorePackage.getEString(), "contentId", null, 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The empty-string default literal means an unset value reads as empty, not null.
		initEAttribute(getFileContributionDTO_ComponentName(), ecorePackage.getEString(), "componentName", "", 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getFileContributionDTO_Filename(), ecorePackage.getEString(), "filename", null, 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFileContributionDTO_LinkUri(), ecorePackage.getEString(), "linkUri", null, 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFileContributionDTO_ContributionType(), ecorePackage.getEString(), "contributionType", "", 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getFileContributionDTO_BuildResultItemId(), ecorePackage.getEString(), "buildResultItemId", null, 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFileContributionDTO_InternalId(), ecorePackage.getEString(), "internalId", null, 0, 1, FileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(linkContributionDTOEClass, LinkContributionDTO.class, "LinkContributionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLinkContributionDTO_Label(), ecorePackage.getEString(), "label", null, 0, 1, LinkContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getLinkContributionDTO_LinkUri(), ecorePackage.getEString(), "linkUri", null, 0, 1, LinkContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getLinkContributionDTO_ComponentName(), ecorePackage.getEString(), "componentName", "", 0, 1, LinkContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getLinkContributionDTO_BuildResultItemId(), ecorePackage.getEString(), "buildResultItemId", null, 0, 1, LinkContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getLinkContributionDTO_InternalId(), ecorePackage.getEString(), "internalId", null, 0, 1, LinkContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildActivityDTOEClass, BuildActivityDTO.class, "BuildActivityDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An empty-string default and unordered, unlike the other string attributes of this class.
		initEAttribute(getBuildActivityDTO_ParentId(), ecorePackage.getEString(), "parentId", "", 0, 1, BuildActivityDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildActivityDTO_Label(), ecorePackage.getEString(), "label", null, 0, 1, BuildActivityDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildActivityDTO_AutoComplete(), ecorePackage.getEBoolean(), "autoComplete", null, 0, 1, BuildActivityDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// IS_ID is off even though the attribute is named id.
		initEAttribute(getBuildActivityDTO_Id(), ecorePackage.getEString(), "id", null, 0, 1, BuildActivityDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildActivityDTO_BuildResultItemId(), ecorePackage.getEString(), "buildResultItemId", null, 0, 1, BuildActivityDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildActivityDTO_Complete(), ecorePackage.getEBoolean(), "complete", null, 0, 1, BuildActivityDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Lower bound 1 makes this long required, as is timeTaken on the next line.
		initEAttribute(getBuildActivityDTO_StartTime(), ecorePackage.getELong(), "startTime", null, 1, 1, BuildActivityDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildActivityDTO_TimeTaken(), ecorePackage.getELong(), "timeTaken", null, 1, 1, BuildActivityDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(buildDefinitionStatusRecordDTOEClass, BuildDefinitionStatusRecordDTO.class, "BuildDefinitionStatusRecordDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A required containment of a build definition facade.
		initEReference(getBuildDefinitionStatusRecordDTO_BuildDefinition(), theBuildPackage.getBuildDefinitionFacade(), null, "buildDefinition", null, 1, 1, BuildDefinitionStatusRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Required, with the empty string as its default literal.
		initEAttribute(getBuildDefinitionStatusRecordDTO_LastCompletedBuildStatus(), ecorePackage.getEString(), "lastCompletedBuildStatus", "", 1, 1, BuildDefinitionStatusRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildResultRecordDTOEClass, BuildResultRecordDTO.class, "BuildResultRecordDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Every record feature except scheduledBuild is unordered, and eight of its nine
		// references, all but projectArea, are containment.
		initEReference(getBuildResultRecordDTO_BuildDefinition(), theBuildPackage.getBuildDefinitionFacade(), null, "buildDefinition", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecordDTO_BuildEngine(), theBuildPackage.getBuildEngineFacade(), null, "buildEngine", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// requestor and abandoner share the contributor facade type from the repository package.
		initEReference(getBuildResultRecordDTO_Requestor(), theRepositoryPackage.getContributorFacade(), null, "requestor", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecordDTO_BuildRequests(), theBuildPackage.getBuildRequestFacade(), null, "buildRequests", null, 0, -1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecordDTO_BuildResult(), theBuildPackage.getBuildResultFacade(), null, "buildResult", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecordDTO_BuildAverageData(), theBuildPackage.getBuildAverageDataFacade(), null, "buildAverageData", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildResultRecordDTO_BuildCount(), ecorePackage.getEInt(), "buildCount", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecordDTO_Abandoner(), theRepositoryPackage.getContributorFacade(), null, "abandoner", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildResultRecordDTO_PercentComplete(), ecorePackage.getEInt(), "percentComplete", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildResultRecordDTO_CurrentBuildActivities(), theBuildPackage.getBuildActivityFacade(), null, "currentBuildActivities", null, 0, -1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// The only non-containment record reference, typed from the process package.
		initEReference(getBuildResultRecordDTO_ProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null, "projectArea", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildResultRecordDTO_LastModified(), ecorePackage.getELong(), "lastModified", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildResultRecordDTO_ScheduledBuild(), ecorePackage.getEBoolean(), "scheduledBuild", null, 1, 1, BuildResultRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildResultPresentationDTOEClass, BuildResultPresentationDTO.class, "BuildResultPresentationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The same target type and flags as the contributions list of BuildResultContributionsDTO.
		initEReference(getBuildResultPresentationDTO_Contributions(), this.getBuildResultContributionDTO(), null, "contributions", null, 0, -1, BuildResultPresentationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(buildRequestParamsDTOEClass, BuildRequestParamsDTO.class, "BuildRequestParamsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBuildRequestParamsDTO_Definition(), ecorePackage.getEString(), "definition", null, 0, 1, BuildRequestParamsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildRequestParamsDTO_DefinitionUUID(), ecorePackage.getEString(), "definitionUUID", null, 0, 1, BuildRequestParamsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Both property lists contain BuildPropertyDTO objects, so one object can be in only one
		// of them at a time.
		initEReference(getBuildRequestParamsDTO_NewOrModifiedProperties(), this.getBuildPropertyDTO(), null, "newOrModifiedProperties", null, 0, -1, BuildRequestParamsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEReference(getBuildRequestParamsDTO_DeletedProperties(), this.getBuildPropertyDTO(), null, "deletedProperties", null, 0, -1, BuildRequestParamsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildRequestParamsDTO_AllowDuplicateRequests(), ecorePackage.getEBoolean(), "allowDuplicateRequests", null, 0, 1, BuildRequestParamsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildRequestParamsDTO_PersonalBuild(), ecorePackage.getEBoolean(), "personalBuild", null, 0, 1, BuildRequestParamsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildRequestParamsDTO_RequestItemId(), ecorePackage.getEString(), "requestItemId", null, 0, 1, BuildRequestParamsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildPropertyDTOEClass, BuildPropertyDTO.class, "BuildPropertyDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A required name with an empty-string default.
		initEAttribute(getBuildPropertyDTO_Name(), ecorePackage.getEString(), "name", "", 1, 1, BuildPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildPropertyDTO_Value(), ecorePackage.getEString(), "value", "", 0, 1, BuildPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildPropertyDTO_Description(), ecorePackage.getEString(), "description", "", 0, 1, BuildPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildPropertyDTO_Kind(), ecorePackage.getEString(), "kind", "", 0, 1, BuildPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// The default literal "false" is converted by the EBoolean data type.
		initEAttribute(getBuildPropertyDTO_Required(), ecorePackage.getEBoolean(), "required", "false", 1, 1, BuildPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// The only boolean default of "true" in the package.
		initEAttribute(getBuildPropertyDTO_GenericEditAllowed(), ecorePackage.getEBoolean(), "genericEditAllowed", "true", 1, 1, BuildPropertyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		initEClass(buildEngineStatusRecordDTOEClass, BuildEngineStatusRecordDTO.class, "BuildEngineStatusRecordDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A non-containment list, so the in-progress build objects are not owned by this record.
		initEReference(getBuildEngineStatusRecordDTO_InProgressBuilds(), this.getInProgressBuildDTO(), null, "inProgressBuilds", null, 0, -1, BuildEngineStatusRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBuildEngineStatusRecordDTO_BuildEngine(), theBuildPackage.getBuildEngineFacade(), null, "buildEngine", null, 1, 1, BuildEngineStatusRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildEngineStatusRecordDTO_MonitoringThresholdExceeded(), ecorePackage.getEBoolean(), "monitoringThresholdExceeded", null, 1, 1, BuildEngineStatusRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Typed by a data type taken from the repository package.
		initEAttribute(getBuildEngineStatusRecordDTO_LastContactTime(), theRepositoryPackage.getTimestamp(), "lastContactTime", null, 1, 1, BuildEngineStatusRecordDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(inProgressBuildDTOEClass, InProgressBuildDTO.class, "InProgressBuildDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getInProgressBuildDTO_BuildDefinition(), theBuildPackage.getBuildDefinitionFacade(), null, "buildDefinition", null, 1, 1, InProgressBuildDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getInProgressBuildDTO_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 1, 1, InProgressBuildDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getInProgressBuildDTO_Label(), ecorePackage.getEString(), "label", null, 1, 1, InProgressBuildDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getInProgressBuildDTO_CurrentBuildActivityLabel(), ecorePackage.getEString(), "currentBuildActivityLabel", null, 1, 1, InProgressBuildDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getInProgressBuildDTO_BuildStatus(), ecorePackage.getEString(), "buildStatus", null, 1, 1, InProgressBuildDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildEngineStatusRecordsDTOEClass, BuildEngineStatusRecordsDTO.class, "BuildEngineStatusRecordsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A non-containment list of records from this package.
		initEReference(getBuildEngineStatusRecordsDTO_EngineStatusRecords(), this.getBuildEngineStatusRecordDTO(), null, "engineStatusRecords", null, 0, -1, BuildEngineStatusRecordsDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(compileSummaryDTOEClass, CompileSummaryDTO.class, "CompileSummaryDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCompileSummaryDTO_ComponentCount(), ecorePackage.getEInt(), "componentCount", null, 1, 1, CompileSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileSummaryDTO_ErrorCount(), ecorePackage.getEInt(), "errorCount", null, 1, 1, CompileSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileSummaryDTO_WarningCount(), ecorePackage.getEInt(), "warningCount", null, 1, 1, CompileSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileSummaryDTO_ClassCount(), ecorePackage.getEInt(), "classCount", null, 1, 1, CompileSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// A required build result handle, not contained.
		initEReference(getCompileSummaryDTO_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 1, 1, CompileSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(compileContributionDTOEClass, CompileContributionDTO.class, "CompileContributionDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getCompileContributionDTO_CompileContribution(), theBuildPackage.getCompileContributionHandleFacade(), null, "compileContribution", null, 1, 1, CompileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileContributionDTO_ComponentName(), ecorePackage.getEString(), "componentName", "", 1, 1, CompileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getCompileContributionDTO_Label(), ecorePackage.getEString(), "label", "", 1, 1, CompileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getCompileContributionDTO_ErrorCount(), ecorePackage.getEInt(), "errorCount", null, 1, 1, CompileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileContributionDTO_WarningCount(), ecorePackage.getEInt(), "warningCount", null, 1, 1, CompileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileContributionDTO_PackageCount(), ecorePackage.getEInt(), "packageCount", null, 1, 1, CompileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileContributionDTO_HasErrorData(), ecorePackage.getEBoolean(), "hasErrorData", null, 1, 1, CompileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileContributionDTO_HasWarningData(), ecorePackage.getEBoolean(), "hasWarningData", null, 1, 1, CompileContributionDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(compileComponentDTOEClass, CompileComponentDTO.class, "CompileComponentDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCompileComponentDTO_Name(), ecorePackage.getEString(), "name", "", 1, 1, CompileComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getCompileComponentDTO_ErrorCount(), ecorePackage.getEInt(), "errorCount", null, 1, 1, CompileComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileComponentDTO_WarningCount(), ecorePackage.getEInt(), "warningCount", null, 1, 1, CompileComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCompileComponentDTO_ClassCount(), ecorePackage.getEInt(), "classCount", null, 1, 1, CompileComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCompileComponentDTO_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 1, 1, CompileComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(compilePackageChildrenDTOEClass, CompilePackageChildrenDTO.class, "CompilePackageChildrenDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getCompilePackageChildrenDTO_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 1, 1, CompilePackageChildrenDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCompilePackageChildrenDTO_Package(), theBuildPackage.getCompilePackageHandleFacade(), null, "package", null, 1, 1, CompilePackageChildrenDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Typed by the full compile package facade, while package on the line above uses the
		// handle facade.
		initEReference(getCompilePackageChildrenDTO_SubPackages(), theBuildPackage.getCompilePackageFacade(), null, "subPackages", null, 0, -1, CompilePackageChildrenDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCompilePackageChildrenDTO_Sources(), theBuildPackage.getCompileSourceFacade(), null, "sources", null, 0, -1, CompilePackageChildrenDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(jUnitSummaryDTOEClass, JUnitSummaryDTO.class, "JUnitSummaryDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getJUnitSummaryDTO_ComponentCount(), ecorePackage.getEInt(), "componentCount", null, 1, 1, JUnitSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJUnitSummaryDTO_ErrorCount(), ecorePackage.getEInt(), "errorCount", null, 1, 1, JUnitSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJUnitSummaryDTO_FailureCount(), ecorePackage.getEInt(), "failureCount", null, 1, 1, JUnitSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJUnitSummaryDTO_TestCount(), ecorePackage.getEInt(), "testCount", null, 1, 1, JUnitSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getJUnitSummaryDTO_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 1, 1, JUnitSummaryDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(jUnitComponentDTOEClass, JUnitComponentDTO.class, "JUnitComponentDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getJUnitComponentDTO_Name(), ecorePackage.getEString(), "name", "", 1, 1, JUnitComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getJUnitComponentDTO_ErrorCount(), ecorePackage.getEInt(), "errorCount", null, 1, 1, JUnitComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJUnitComponentDTO_FailureCount(), ecorePackage.getEInt(), "failureCount", null, 1, 1, JUnitComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJUnitComponentDTO_TestCount(), ecorePackage.getEInt(), "testCount", null, 1, 1, JUnitComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getJUnitComponentDTO_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 1, 1, JUnitComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildNonAttachmentContentDTOEClass, BuildNonAttachmentContentDTO.class, "BuildNonAttachmentContentDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A required reference to repository content, resolving proxies.
		initEReference(getBuildNonAttachmentContentDTO_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 1, 1, BuildNonAttachmentContentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildRequestCheckingResultDTOEClass, BuildRequestCheckingResultDTO.class, "BuildRequestCheckingResultDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBuildRequestCheckingResultDTO_CheckingResult(), ecorePackage.getEString(), "checkingResult", "", 1, 1, BuildRequestCheckingResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Bounds 0 to -1 make this a multi-valued string attribute.
		initEAttribute(getBuildRequestCheckingResultDTO_ErrorCodes(), ecorePackage.getEString(), "errorCodes", null, 0, -1, BuildRequestCheckingResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildRequestCheckingResultDTO_BuildDefinitionItemId(), ecorePackage.getEString(), "buildDefinitionItemId", null, 0, 1, BuildRequestCheckingResultDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(buildResultPruningPolicyDTOEClass, BuildResultPruningPolicyDTO.class, "BuildResultPruningPolicyDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The literal "10" becomes the int default.
		initEAttribute(getBuildResultPruningPolicyDTO_SuccessfulResultsToKeep(), ecorePackage.getEInt(), "successfulResultsToKeep", "10", 1, 1, BuildResultPruningPolicyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBuildResultPruningPolicyDTO_FailedResultsToKeep(), ecorePackage.getEInt(), "failedResultsToKeep", "10", 1, 1, BuildResultPruningPolicyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBuildResultPruningPolicyDTO_Enabled(), ecorePackage.getEBoolean(), "enabled", null, 1, 1, BuildResultPruningPolicyDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(incomingChangesResponseDTOEClass, IncomingChangesResponseDTO.class, "IncomingChangesResponseDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIncomingChangesResponseDTO_Changes(), ecorePackage.getEBoolean(), "changes", "false", 1, 1, IncomingChangesResponseDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getIncomingChangesResponseDTO_RemoteFlowTargetSkipped(), ecorePackage.getEBoolean(), "remoteFlowTargetSkipped", "false", 1, 1, IncomingChangesResponseDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// A required item handle from the repository package.
		initEReference(getIncomingChangesResponseDTO_Item(), theRepositoryPackage.getItemHandleFacade(), null, "item", null, 1, 1, IncomingChangesResponseDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

		// Create resource
		createResource("com.ibm.team.build.rest");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// teamReference
		createTeamReferenceAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
		// com.ibm.team.codegen.helperTypeMarker
		createComAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		// addAnnotation reads the details array as flat pairs, key then value, so the array must
		// keep an even length.
		String source = "teamPackage";
		// Attaches four package-level key/value pairs to this package itself.
		addAnnotation
		  (this,
		   source,
		   new String[] {
			 "clientBasePackage", "com.ibm.team.build.internal.common",
			 "clientPackagePrefix", "BuildRestDto",
			 "clientPackageSuffix", "dto",
			 "dbMapQueryablePropertiesOnly", "true"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		// Every class entry in this method carries the same six keys.
		String source = "teamClass";
		// Values match across classes except dbPersistable, which is true everywhere but the last
		// entry.
		addAnnotation
		  (buildResultContributionDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildStateDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildResultContributionsDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildResultContributionContentDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (fileContributionDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (linkContributionDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildActivityDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildDefinitionStatusRecordDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildResultRecordDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		// The subclass gets its own entry, because EMF annotations belong to one element and are
		// not inherited from the supertype.
		addAnnotation
		  (buildResultPresentationDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildRequestParamsDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		// This class is also marked separately in createComAnnotations.
		addAnnotation
		  (buildPropertyDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildEngineStatusRecordDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (inProgressBuildDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildEngineStatusRecordsDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (compileSummaryDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (compileContributionDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (compileComponentDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (compilePackageChildrenDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (jUnitSummaryDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (jUnitComponentDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildNonAttachmentContentDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildRequestCheckingResultDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		addAnnotation
		  (buildResultPruningPolicyDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
		// The only class annotated with dbPersistable false.
		addAnnotation
		  (incomingChangesResponseDTOEClass,
		   source,
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamReference</b>.
	 */
	protected void createTeamReferenceAnnotations() {
		// MEDIUM-profile entries add dbReuseMembers false, while LARGE-profile entries leave that
		// key out.
		String source = "teamReference";
		// Each getter call here reads a list filled by createPackageContents, which is why the
		// annotation methods run at the end of initializePackageContents.
		addAnnotation
		  (getBuildResultContributionDTO_Contribution(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildStateDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// A contained build result, given MEDIUM retrieval and forceNonHandleType true.
		addAnnotation
		  (getBuildResultContributionsDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildResultContributionsDTO_Contributions(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultContributionContentDTO_ContributionDTO(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildDefinitionStatusRecordDTO_BuildDefinition(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		// This entry and the six after it share identical details for the record's contained
		// facade references.
		addAnnotation
		  (getBuildResultRecordDTO_BuildDefinition(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_BuildEngine(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_Requestor(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_BuildRequests(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_BuildAverageData(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_Abandoner(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		// The activity list gets the LARGE profile and no dbReuseMembers key.
		addAnnotation
		  (getBuildResultRecordDTO_CurrentBuildActivities(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// MEDIUM like its neighbours, but forceNonHandleType is false, matching its declaration as
		// a non-containment handle.
		addAnnotation
		  (getBuildResultRecordDTO_ProjectArea(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildResultPresentationDTO_Contributions(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestParamsDTO_NewOrModifiedProperties(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestParamsDTO_DeletedProperties(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildEngineStatusRecordDTO_InProgressBuilds(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildEngineStatusRecordDTO_BuildEngine(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getInProgressBuildDTO_BuildDefinition(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "MEDIUM"
		   });
		// Unlike buildDefinition above it, forceNonHandleType is false here.
		addAnnotation
		  (getInProgressBuildDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbReuseMembers", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildEngineStatusRecordsDTO_EngineStatusRecords(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileSummaryDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileContributionDTO_CompileContribution(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileComponentDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompilePackageChildrenDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompilePackageChildrenDTO_Package(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// The only LARGE reference entry with forceNonHandleType true.
		addAnnotation
		  (getCompilePackageChildrenDTO_SubPackages(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompilePackageChildrenDTO_Sources(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitSummaryDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitComponentDTO_BuildResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// The last reference entry; the item reference of IncomingChangesResponseDTO gets none.
		addAnnotation
		  (getBuildNonAttachmentContentDTO_Content(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		// Each attribute entry has four keys. The id key here is annotation data, separate from
		// EMF's IS_ID flag.
		String source = "teamAttribute";
		addAnnotation
		  (getBuildResultContributionDTO_ContentUri(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultContributionDTO_BuildResultItemId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildStateDTO_BuildState(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_Label(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_Status(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_ContentUri(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_ContentId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_ComponentName(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_Filename(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_LinkUri(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_ContributionType(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_BuildResultItemId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getFileContributionDTO_InternalId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLinkContributionDTO_Label(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLinkContributionDTO_LinkUri(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLinkContributionDTO_ComponentName(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLinkContributionDTO_BuildResultItemId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getLinkContributionDTO_InternalId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildActivityDTO_ParentId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildActivityDTO_Label(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildActivityDTO_AutoComplete(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildActivityDTO_Id(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildActivityDTO_BuildResultItemId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildActivityDTO_Complete(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// startTime and timeTaken use MEDIUM, while the other activity attributes use LARGE.
		addAnnotation
		  (getBuildActivityDTO_StartTime(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildActivityDTO_TimeTaken(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildDefinitionStatusRecordDTO_LastCompletedBuildStatus(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_BuildCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_PercentComplete(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_LastModified(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultRecordDTO_ScheduledBuild(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestParamsDTO_Definition(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestParamsDTO_DefinitionUUID(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestParamsDTO_AllowDuplicateRequests(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestParamsDTO_PersonalBuild(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestParamsDTO_RequestItemId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// Every BuildPropertyDTO attribute uses the MEDIUM profile.
		addAnnotation
		  (getBuildPropertyDTO_Name(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		// One of only two LARGE string sizes; the other is description just below.
		addAnnotation
		  (getBuildPropertyDTO_Value(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "LARGE",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildPropertyDTO_Description(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "LARGE",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildPropertyDTO_Kind(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildPropertyDTO_Required(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildPropertyDTO_GenericEditAllowed(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getBuildEngineStatusRecordDTO_MonitoringThresholdExceeded(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildEngineStatusRecordDTO_LastContactTime(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getInProgressBuildDTO_Label(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getInProgressBuildDTO_CurrentBuildActivityLabel(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getInProgressBuildDTO_BuildStatus(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileSummaryDTO_ComponentCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileSummaryDTO_ErrorCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileSummaryDTO_WarningCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileSummaryDTO_ClassCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// componentName and label of this class use MEDIUM, while its counts use LARGE.
		addAnnotation
		  (getCompileContributionDTO_ComponentName(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getCompileContributionDTO_Label(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getCompileContributionDTO_ErrorCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileContributionDTO_WarningCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// The last entry for the compile contribution class; its two boolean has-data attributes
		// have no entry.
		addAnnotation
		  (getCompileContributionDTO_PackageCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// Component names use MEDIUM in both the compile and the JUnit component classes.
		addAnnotation
		  (getCompileComponentDTO_Name(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getCompileComponentDTO_ErrorCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileComponentDTO_WarningCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getCompileComponentDTO_ClassCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitSummaryDTO_ComponentCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitSummaryDTO_ErrorCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitSummaryDTO_FailureCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitSummaryDTO_TestCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitComponentDTO_Name(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "MEDIUM"
		   });
		addAnnotation
		  (getJUnitComponentDTO_ErrorCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitComponentDTO_FailureCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getJUnitComponentDTO_TestCount(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestCheckingResultDTO_CheckingResult(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// Multi-valued, yet annotated like the single-valued strings.
		addAnnotation
		  (getBuildRequestCheckingResultDTO_ErrorCodes(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildRequestCheckingResultDTO_BuildDefinitionItemId(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultPruningPolicyDTO_SuccessfulResultsToKeep(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultPruningPolicyDTO_FailedResultsToKeep(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getBuildResultPruningPolicyDTO_Enabled(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		// The booleans of IncomingChangesResponseDTO are annotated, but its item reference is not.
		addAnnotation
		  (getIncomingChangesResponseDTO_Changes(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
		addAnnotation
		  (getIncomingChangesResponseDTO_RemoteFlowTargetSkipped(),
		   source,
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
	 */
	protected void createComAnnotations() {
		// A marker annotation: the source alone carries the meaning.
		String source = "com.ibm.team.codegen.helperTypeMarker";
		// The empty details array adds zero pairs, and only BuildPropertyDTO is marked.
		addAnnotation
		  (buildPropertyDTOEClass,
		   source,
		   new String[] {
		   });
	}

} //BuildRestDtoPackageImpl
