/*
 * Builds, registers and returns a single Ecore metamodel for a set of review data-transfer
 * classes: save results and their validation failures, update collisions, added and updated issue
 * and comment records, metadata changes, search results and search criteria. init() is the entry
 * point. It reuses or creates the one DtoPackageImpl and forces the review, repository and SCM
 * packages to load. It then calls createPackageContents, which makes empty classes and features
 * with numeric ids, and initializePackageContents, which gives them names, types, bounds,
 * supertypes, a resource and annotations. Finally it freezes the package and stores it in the
 * global registry under its namespace URI. Each feature getter reads its class's local feature
 * list by position, so those getters depend on the order of the create calls.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.ICodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.ICodeReviewSearchResult;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedComment;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveValidationFailure;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchCriteria;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSearchResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewUpdateCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoFactory;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.MetadataCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedMetadataChange;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Holds one EClass field per model class and serves every class and feature through the DtoPackage
 * accessors. The fields stay null until createPackageContents runs. Until then a class accessor
 * returns null, and a feature accessor throws a NullPointerException when it indexes the missing
 * class.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
	/**
	 * Concrete class with a single feature, the fieldName string. IssueCollision and
	 * MetadataCollision both list it as a supertype, which is why fieldName holds id 0 in those
	 * classes as well.
	 */
	private EClass codeReviewUpdateCollisionEClass = null;

	/**
	 * The largest class here: one boolean and seventeen references describing the outcome of a
	 * save, held at list positions 0 to 17.
	 */
	private EClass codeReviewSaveResultEClass = null;

	/**
	 * The facade classes are abstract interfaces with no features of their own. Most concrete
	 * classes list their facade as a supertype, so their instances can be typed by the public
	 * interface that initEClass names.
	 */
	private EClass codeReviewSaveResultFacadeEClass = null;

	private EClass codeReviewSaveValidationFailureEClass = null;

	private EClass codeReviewSearchResultEClass = null;

	private EClass codeReviewSearchResultFacadeEClass = null;

	private EClass addedIssueEClass = null;

	private EClass addedIssueFacadeEClass = null;

	private EClass updatedIssueChangeEClass = null;

	private EClass updatedIssueChangeFacadeEClass = null;

	private EClass addedCommentEClass = null;

	private EClass addedCommentFacadeEClass = null;

	private EClass updatedMetadataChangeEClass = null;

	private EClass updatedMetadataChangeFacadeEClass = null;

	/**
	 * Declares 24 features of its own. They sit at list positions 0 to 23 but are numbered 1 to
	 * 24, because the inherited fieldName takes id 0.
	 */
	private EClass issueCollisionEClass = null;

	private EClass issueCollisionFacadeEClass = null;

	/**
	 * Declares no features. Its only content is the inherited fieldName, so it differs from
	 * IssueCollision in class identity and facade alone.
	 */
	private EClass metadataCollisionEClass = null;

	private EClass metadataCollisionFacadeEClass = null;

	/**
	 * Like CodeReviewUpdateCollision and CodeReviewSaveValidationFailure, this class gets no
	 * supertype in initializePackageContents and has no facade class.
	 */
	private EClass codeReviewSearchCriteriaEClass = null;

	/**
	 * Private, so init() is the only way to obtain an instance. It hands EPackageImpl the
	 * namespace URI and the shared DtoFactory instance; getDtoFactory later returns that same
	 * factory.
	 */
	private DtoPackageImpl() {
		super("com.ibm.team.filesystem.reviews.dto", DtoFactory.eINSTANCE);
	}

	/**
	 * Static, so it records whether init() has run for this class at all, whichever instance ended
	 * up in the registry.
	 */
	private static boolean isInited = false;

	public static DtoPackage init() {
		// Every call after the first looks the package up in the global registry instead of
		// rebuilding it. The built package is only stored there at the end of the first call.
		if (isInited)
			return (DtoPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.filesystem.reviews.dto");

		// Obtain or create the package
		Object registeredDtoPackage = EPackage.Registry.INSTANCE.get("com.ibm.team.filesystem.reviews.dto");
		// Registry.get returns the raw entry, which may be a descriptor rather than a built
		// package. Only an existing DtoPackageImpl is reused; anything else leads to a new
		// instance, and the put at the end stores that instance over the old entry.
		DtoPackageImpl theDtoPackage = registeredDtoPackage instanceof DtoPackageImpl ? (DtoPackageImpl)registeredDtoPackage : new DtoPackageImpl();

		// Raised before the dependent packages are touched. A nested call to init() made while
		// they load therefore takes the registry branch above instead of starting a second build.
		isInited = true;

		// Initialize simple dependencies
		ReviewsPackage.eINSTANCE.eClass();
		// Calling eClass() on each dependency's eINSTANCE forces that package to be built and
		// registered first. initializePackageContents later fetches the review and repository
		// packages from the registry and uses their classes and data types as feature types, so
		// they have to exist before that step.
		RepositoryPackage.eINSTANCE.eClass();
		ScmPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theDtoPackage.createPackageContents();

		// Initialize created meta-data
		theDtoPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theDtoPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.filesystem.reviews.dto", theDtoPackage);
		// Returns the same object that was just registered. Later callers reach it through the
		// registry branch and therefore see one package.
		return theDtoPackage;
	}

	/**
	 * Class accessors like this one return the field set by createPackageContents, unchanged.
	 */
	@Override
	public EClass getCodeReviewUpdateCollision() {
		return codeReviewUpdateCollisionEClass;
	}

	@Override
	public EAttribute getCodeReviewUpdateCollision_FieldName() {
		// Feature getters index getEStructuralFeatures(), which holds only the class's own
		// features in creation order. Here position 0 is the fieldName attribute that
		// createPackageContents made with id 0.
		return (EAttribute)codeReviewUpdateCollisionEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getCodeReviewSaveResult() {
		return codeReviewSaveResultEClass;
	}

	@Override
	public EReference getCodeReviewSaveResult_NewState() {
		// Position 0 of CodeReviewSaveResult is a reference. The EReference cast holds only while
		// createPackageContents creates a reference first for this class; if the create calls were
		// swapped, this cast would throw ClassCastException.
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getCodeReviewSaveResult_SaveSucceeded() {
		// Position 1 holds the only attribute among CodeReviewSaveResult's eighteen features;
		// every other position holds a reference.
		return (EAttribute)codeReviewSaveResultEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getCodeReviewSaveResult_ValidationProblems() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EReference getCodeReviewSaveResult_Collisions() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getCodeReviewSaveResult_AddedCommentsNew() {
		// From here the save result holds New/Since pairs. The getter's position must follow the
		// order of the create calls, not the naming pattern.
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EReference getCodeReviewSaveResult_AddedCommentsSince() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EReference getCodeReviewSaveResult_AddedIssuesNew() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EReference getCodeReviewSaveResult_AddedIssuesSince() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EReference getCodeReviewSaveResult_AddedGeneralIssueCommentsSince() {
		// Example of that rule: the earlier pairs put New first, but here Since is at position 8
		// and New at position 9. The general-issue, metadata and changed-issue pairs keep Since
		// first as well, ending with ChangedGeneralIssuesNew at 17.
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EReference getCodeReviewSaveResult_AddedGeneralIssueCommentsNew() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(9);
	}

	@Override
	public EReference getCodeReviewSaveResult_AddedGeneralIssuesSince() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(10);
	}

	@Override
	public EReference getCodeReviewSaveResult_AddedGeneralIssuesNew() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(11);
	}

	@Override
	public EReference getCodeReviewSaveResult_ChangedMetadataSince() {
		// Positions 12 and 13 are declared 0..1 in initializePackageContents, so each holds at
		// most one UpdatedMetadataChangeFacade value. The other change and addition lists are
		// many-valued.
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(12);
	}

	@Override
	public EReference getCodeReviewSaveResult_ChangedMetadataNew() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(13);
	}

	@Override
	public EReference getCodeReviewSaveResult_ChangedIssuesSince() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(14);
	}

	@Override
	public EReference getCodeReviewSaveResult_ChangedIssuesNew() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(15);
	}

	@Override
	public EReference getCodeReviewSaveResult_ChangedGeneralIssuesSince() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(16);
	}

	@Override
	public EReference getCodeReviewSaveResult_ChangedGeneralIssuesNew() {
		return (EReference)codeReviewSaveResultEClass.getEStructuralFeatures().get(17);
	}

	@Override
	public EClass getCodeReviewSaveResultFacade() {
		// Facade accessors return classes with no features, so no getter in this class indexes
		// into them.
		return codeReviewSaveResultFacadeEClass;
	}

	@Override
	public EClass getCodeReviewSaveValidationFailure() {
		return codeReviewSaveValidationFailureEClass;
	}

	@Override
	public EAttribute getCodeReviewSaveValidationFailure_FieldName() {
		// CodeReviewSaveValidationFailure has two string attributes. fieldName is at 0 and
		// errorMessage at 1, the same order as their create calls.
		return (EAttribute)codeReviewSaveValidationFailureEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getCodeReviewSaveValidationFailure_ErrorMessage() {
		return (EAttribute)codeReviewSaveValidationFailureEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getCodeReviewSearchResult() {
		return codeReviewSearchResultEClass;
	}

	@Override
	public EReference getCodeReviewSearchResult_Reviews() {
		// The only feature of CodeReviewSearchResult: a many-valued reference whose type comes
		// from the review package.
		return (EReference)codeReviewSearchResultEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getCodeReviewSearchResultFacade() {
		return codeReviewSearchResultFacadeEClass;
	}

	@Override
	public EClass getAddedIssue() {
		return addedIssueEClass;
	}

	@Override
	public EAttribute getAddedIssue_FileIndex() {
		// AddedIssue holds two int indexes at positions 0 and 1, then the issue reference at 2.
		// AddedComment repeats this layout with a comment reference.
		return (EAttribute)addedIssueEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getAddedIssue_IssueIndex() {
		return (EAttribute)addedIssueEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getAddedIssue_Issue() {
		return (EReference)addedIssueEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getAddedIssueFacade() {
		return addedIssueFacadeEClass;
	}

	@Override
	public EClass getUpdatedIssueChange() {
		return updatedIssueChangeEClass;
	}

	@Override
	public EAttribute getUpdatedIssueChange_SummaryAfter() {
		// UpdatedIssueChange has fifteen features. Only position 5 is a reference; positions 0–4
		// and 6–14 are attributes.
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getUpdatedIssueChange_CategoryAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getUpdatedIssueChange_MustFixAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getUpdatedIssueChange_ResolvedAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getUpdatedIssueChange_ResolvedDateAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EReference getUpdatedIssueChange_ResolvedUserAfter() {
		// Position 5 sits between attributes, so the getters around it cast to EAttribute and this
		// one casts to EReference. The create calls at those positions follow the same
		// attribute/reference pattern.
		return (EReference)updatedIssueChangeEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getUpdatedIssueChange_FileIndex() {
		// fileIndex and issueIndex sit at positions 6 and 7 here, at 0 and 1 in AddedIssue and
		// AddedComment, and at 14 and 15 in IssueCollision. Each class numbers its own list, so
		// equal names do not mean equal positions.
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getUpdatedIssueChange_IssueIndex() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getUpdatedIssueChange_LineAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EAttribute getUpdatedIssueChange_TagsAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(9);
	}

	@Override
	public EAttribute getUpdatedIssueChange_TagsAddedAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(10);
	}

	@Override
	public EAttribute getUpdatedIssueChange_TagsRemovedAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(11);
	}

	@Override
	public EAttribute getUpdatedIssueChange_DescriptionAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(12);
	}

	@Override
	public EAttribute getUpdatedIssueChange_ResolutionAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(13);
	}

	@Override
	public EAttribute getUpdatedIssueChange_TypeAfter() {
		return (EAttribute)updatedIssueChangeEClass.getEStructuralFeatures().get(14);
	}

	@Override
	public EClass getUpdatedIssueChangeFacade() {
		return updatedIssueChangeFacadeEClass;
	}

	@Override
	public EClass getAddedComment() {
		return addedCommentEClass;
	}

	@Override
	public EAttribute getAddedComment_FileIndex() {
		return (EAttribute)addedCommentEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getAddedComment_IssueIndex() {
		return (EAttribute)addedCommentEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getAddedComment_Comment() {
		return (EReference)addedCommentEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getAddedCommentFacade() {
		return addedCommentFacadeEClass;
	}

	@Override
	public EClass getUpdatedMetadataChange() {
		return updatedMetadataChangeEClass;
	}

	@Override
	public EAttribute getUpdatedMetadataChange_Updated() {
		// UpdatedMetadataChange carries one boolean, updated, at position 0.
		return (EAttribute)updatedMetadataChangeEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getUpdatedMetadataChangeFacade() {
		return updatedMetadataChangeFacadeEClass;
	}

	@Override
	public EClass getIssueCollision() {
		return issueCollisionEClass;
	}

	@Override
	public EAttribute getIssueCollision_MustFixCur() {
		// get(0) returns the attribute created with id 1. getEStructuralFeatures lists only local
		// features, and the inherited fieldName is not among them, so for this class each position
		// is one less than the id passed to create. For example, TypeNew is read from position 23
		// and was created with id 24.
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getIssueCollision_MustFixNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getIssueCollision_ResolvedCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getIssueCollision_ResolvedNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getIssueCollision_ResolvedDateNew() {
		// The Cur/New order is not uniform. ResolvedDate, ResolvedUser, Summary, Category, Tags
		// and Description put New first, while MustFix, Resolved, Line, Resolution and Type put
		// Cur first. The position, not the suffix, decides which feature comes back.
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getIssueCollision_ResolvedDateCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EReference getIssueCollision_ResolvedUserNew() {
		// Positions 6 and 7 are the only references in IssueCollision, created with ids 7 and 8
		// through createEReference. Both getters therefore cast to EReference.
		return (EReference)issueCollisionEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EReference getIssueCollision_ResolvedUserCur() {
		return (EReference)issueCollisionEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getIssueCollision_LineCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EAttribute getIssueCollision_LineNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(9);
	}

	@Override
	public EAttribute getIssueCollision_SummaryNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(10);
	}

	@Override
	public EAttribute getIssueCollision_SummaryCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(11);
	}

	@Override
	public EAttribute getIssueCollision_CategoryNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(12);
	}

	@Override
	public EAttribute getIssueCollision_CategoryCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(13);
	}

	@Override
	public EAttribute getIssueCollision_FileIndex() {
		// The two indexes sit at positions 14 and 15, after the Category pair, rather than at the
		// start as in AddedIssue.
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(14);
	}

	@Override
	public EAttribute getIssueCollision_IssueIndex() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(15);
	}

	@Override
	public EAttribute getIssueCollision_TagsNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(16);
	}

	@Override
	public EAttribute getIssueCollision_TagsCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(17);
	}

	@Override
	public EAttribute getIssueCollision_DescriptionNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(18);
	}

	@Override
	public EAttribute getIssueCollision_DescriptionCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(19);
	}

	@Override
	public EAttribute getIssueCollision_ResolutionCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(20);
	}

	@Override
	public EAttribute getIssueCollision_ResolutionNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(21);
	}

	@Override
	public EAttribute getIssueCollision_TypeCur() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(22);
	}

	@Override
	public EAttribute getIssueCollision_TypeNew() {
		return (EAttribute)issueCollisionEClass.getEStructuralFeatures().get(23);
	}

	@Override
	public EClass getIssueCollisionFacade() {
		return issueCollisionFacadeEClass;
	}

	@Override
	public EClass getMetadataCollision() {
		// MetadataCollision has no getter for a feature of its own. Its fieldName is reached
		// through getCodeReviewUpdateCollision_FieldName, since the feature belongs to the
		// supertype.
		return metadataCollisionEClass;
	}

	@Override
	public EClass getMetadataCollisionFacade() {
		return metadataCollisionFacadeEClass;
	}

	@Override
	public EClass getCodeReviewSearchCriteria() {
		return codeReviewSearchCriteriaEClass;
	}

	@Override
	public EReference getCodeReviewSearchCriteria_Author() {
		// CodeReviewSearchCriteria mixes kinds: positions 0 and 2 are contributor references, and
		// positions 1, 3, 4 and 5 are attributes.
		return (EReference)codeReviewSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getCodeReviewSearchCriteria_CodeReviewStatusIds() {
		return (EAttribute)codeReviewSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getCodeReviewSearchCriteria_Reviewer() {
		return (EReference)codeReviewSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getCodeReviewSearchCriteria_ReviewerStatusIds() {
		return (EAttribute)codeReviewSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getCodeReviewSearchCriteria_CreatedAfter() {
		return (EAttribute)codeReviewSearchCriteriaEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getCodeReviewSearchCriteria_WorkItemResolutionState() {
		return (EAttribute)codeReviewSearchCriteriaEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public DtoFactory getDtoFactory() {
		// Casts the factory given to the constructor back to DtoFactory. It is
		// DtoFactory.eINSTANCE, the same object on every call.
		return (DtoFactory)getEFactoryInstance();
	}

	/**
	 * An instance flag, unlike the static isInited. Each DtoPackageImpl builds its contents once,
	 * even if this method is called again directly.
	 */
	private boolean isCreated = false;

	/**
	 * Creates each EClass with its classifier id, then appends that class's features with their
	 * ids. The call order fixes both the classifier ids and the list positions that every feature
	 * getter reads. Inserting a feature anywhere but at the end of its class would shift every
	 * getter after it.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		// Set before any work, so a repeated call returns at once instead of creating a second set
		// of classes and overwriting the fields.
		isCreated = true;

		// Create classes and their features
		codeReviewUpdateCollisionEClass = createEClass(0);
		// EPackageImpl's createEClass adds the class to this package's classifier list.
		// createEAttribute and createEReference set the given feature id and append the feature to
		// the owner's local list. Here id and position agree: fieldName is both id 0 and position
		// 0.
		createEAttribute(codeReviewUpdateCollisionEClass, 0);

		// Classifier ids run from 0 to 18 in the order of these createEClass calls. Where a
		// concrete class has a facade, the facade takes the next id, as CodeReviewSaveResult at 1
		// and its facade at 2 show.
		codeReviewSaveResultEClass = createEClass(1);
		// Eighteen features with ids 0 to 17. Only id 1 is an attribute, which matches the one
		// EAttribute cast among the CodeReviewSaveResult getters.
		createEReference(codeReviewSaveResultEClass, 0);
		createEAttribute(codeReviewSaveResultEClass, 1);
		createEReference(codeReviewSaveResultEClass, 2);
		createEReference(codeReviewSaveResultEClass, 3);
		createEReference(codeReviewSaveResultEClass, 4);
		createEReference(codeReviewSaveResultEClass, 5);
		createEReference(codeReviewSaveResultEClass, 6);
		createEReference(codeReviewSaveResultEClass, 7);
		createEReference(codeReviewSaveResultEClass, 8);
		createEReference(codeReviewSaveResultEClass, 9);
		createEReference(codeReviewSaveResultEClass, 10);
		createEReference(codeReviewSaveResultEClass, 11);
		createEReference(codeReviewSaveResultEClass, 12);
		createEReference(codeReviewSaveResultEClass, 13);
		createEReference(codeReviewSaveResultEClass, 14);
		createEReference(codeReviewSaveResultEClass, 15);
		createEReference(codeReviewSaveResultEClass, 16);
		createEReference(codeReviewSaveResultEClass, 17);

		// Facade classes get an id but no features. initializePackageContents later declares them
		// abstract and interface.
		codeReviewSaveResultFacadeEClass = createEClass(2);

		codeReviewSaveValidationFailureEClass = createEClass(3);
		// Two string attributes, fieldName then errorMessage, read back by the getters at
		// positions 0 and 1.
		createEAttribute(codeReviewSaveValidationFailureEClass, 0);
		createEAttribute(codeReviewSaveValidationFailureEClass, 1);

		codeReviewSearchResultEClass = createEClass(4);
		// A single reference, id 0, later typed as a many-valued list of review facades.
		createEReference(codeReviewSearchResultEClass, 0);

		codeReviewSearchResultFacadeEClass = createEClass(5);

		addedIssueEClass = createEClass(6);
		// Two attributes and then a reference. The same three-step shape appears again for
		// AddedComment.
		createEAttribute(addedIssueEClass, 0);
		createEAttribute(addedIssueEClass, 1);
		createEReference(addedIssueEClass, 2);

		addedIssueFacadeEClass = createEClass(7);

		updatedIssueChangeEClass = createEClass(8);
		// Id 5 is made with createEReference, while ids 0–4 and 6–14 are attributes. The
		// EReference and EAttribute casts in the UpdatedIssueChange getters depend on exactly this
		// mix.
		createEAttribute(updatedIssueChangeEClass, 0);
		createEAttribute(updatedIssueChangeEClass, 1);
		createEAttribute(updatedIssueChangeEClass, 2);
		createEAttribute(updatedIssueChangeEClass, 3);
		createEAttribute(updatedIssueChangeEClass, 4);
		createEReference(updatedIssueChangeEClass, 5);
		createEAttribute(updatedIssueChangeEClass, 6);
		createEAttribute(updatedIssueChangeEClass, 7);
		createEAttribute(updatedIssueChangeEClass, 8);
		createEAttribute(updatedIssueChangeEClass, 9);
		createEAttribute(updatedIssueChangeEClass, 10);
		createEAttribute(updatedIssueChangeEClass, 11);
		createEAttribute(updatedIssueChangeEClass, 12);
		createEAttribute(updatedIssueChangeEClass, 13);
		createEAttribute(updatedIssueChangeEClass, 14);

		updatedIssueChangeFacadeEClass = createEClass(9);

		addedCommentEClass = createEClass(10);
		// Same layout as AddedIssue: two int indexes, then one reference, at positions 0, 1 and 2.
		createEAttribute(addedCommentEClass, 0);
		createEAttribute(addedCommentEClass, 1);
		createEReference(addedCommentEClass, 2);

		addedCommentFacadeEClass = createEClass(11);

		updatedMetadataChangeEClass = createEClass(12);
		// One attribute only, the updated boolean.
		createEAttribute(updatedMetadataChangeEClass, 0);

		updatedMetadataChangeFacadeEClass = createEClass(13);

		// Feature ids start at 1; id 0 is the fieldName inherited from CodeReviewUpdateCollision
		issueCollisionEClass = createEClass(14);
		// Ids start at 1, but list positions still start at 0. The 24 create calls that follow
		// fill positions 0 to 23, which is the range the IssueCollision getters read.
		createEAttribute(issueCollisionEClass, 1);
		createEAttribute(issueCollisionEClass, 2);
		createEAttribute(issueCollisionEClass, 3);
		createEAttribute(issueCollisionEClass, 4);
		createEAttribute(issueCollisionEClass, 5);
		createEAttribute(issueCollisionEClass, 6);
		// Ids 7 and 8 are the two references, the resolved-user pair. Every other create call for
		// this class makes an attribute.
		createEReference(issueCollisionEClass, 7);
		createEReference(issueCollisionEClass, 8);
		createEAttribute(issueCollisionEClass, 9);
		createEAttribute(issueCollisionEClass, 10);
		createEAttribute(issueCollisionEClass, 11);
		createEAttribute(issueCollisionEClass, 12);
		createEAttribute(issueCollisionEClass, 13);
		createEAttribute(issueCollisionEClass, 14);
		createEAttribute(issueCollisionEClass, 15);
		createEAttribute(issueCollisionEClass, 16);
		createEAttribute(issueCollisionEClass, 17);
		createEAttribute(issueCollisionEClass, 18);
		createEAttribute(issueCollisionEClass, 19);
		createEAttribute(issueCollisionEClass, 20);
		createEAttribute(issueCollisionEClass, 21);
		createEAttribute(issueCollisionEClass, 22);
		createEAttribute(issueCollisionEClass, 23);
		createEAttribute(issueCollisionEClass, 24);

		issueCollisionFacadeEClass = createEClass(15);

		// No create calls follow, so the class's local feature list stays empty. The fieldName it
		// carries comes from the supertype added in initializePackageContents.
		metadataCollisionEClass = createEClass(16);

		metadataCollisionFacadeEClass = createEClass(17);

		codeReviewSearchCriteriaEClass = createEClass(18);
		// References at ids 0 and 2, attributes at ids 1, 3, 4 and 5, matching the casts in the
		// search criteria getters.
		createEReference(codeReviewSearchCriteriaEClass, 0);
		createEAttribute(codeReviewSearchCriteriaEClass, 1);
		createEReference(codeReviewSearchCriteriaEClass, 2);
		createEAttribute(codeReviewSearchCriteriaEClass, 3);
		createEAttribute(codeReviewSearchCriteriaEClass, 4);
		createEAttribute(codeReviewSearchCriteriaEClass, 5);
	}

	/**
	 * Guards initializePackageContents the same way isCreated guards creation. A second call would
	 * otherwise add the supertypes and annotations a second time.
	 */
	private boolean isInitialized = false;

	/**
	 * Fills in everything createPackageContents left blank: package naming, supertypes, each
	 * class's instance class and flags, each feature's name, type, bounds and flags, then the
	 * resource and four annotation groups. It must run after createPackageContents, because the
	 * getters it calls index feature lists that only that method fills. init() keeps this order.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("dto");
		// The namespace URI set here is the same string that the constructor, the registry calls
		// in init() and createResource use.
		setNsPrefix("reviews");
		setNsURI("com.ibm.team.filesystem.reviews.dto");

		// Obtain other dependent packages
		ReviewsPackage theReviewsPackage = (ReviewsPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.filesystem.reviews");
		// These lookups rely on init() having already forced the review and repository packages to
		// load. Their classes and data types serve below as reference types and as the
		// createdAfter type.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		codeReviewSaveResultEClass.getESuperTypes().add(this.getCodeReviewSaveResultFacade());
		// Each of these concrete classes gets its facade as a supertype. In the model, a save
		// result, search result or change record is therefore also an instance of the matching
		// public interface.
		codeReviewSearchResultEClass.getESuperTypes().add(this.getCodeReviewSearchResultFacade());
		addedIssueEClass.getESuperTypes().add(this.getAddedIssueFacade());
		updatedIssueChangeEClass.getESuperTypes().add(this.getUpdatedIssueChangeFacade());
		addedCommentEClass.getESuperTypes().add(this.getAddedCommentFacade());
		updatedMetadataChangeEClass.getESuperTypes().add(this.getUpdatedMetadataChangeFacade());
		// The two collision classes list CodeReviewUpdateCollision before their facade. Ecore
		// places inherited features ahead of local ones, in supertype order, so fieldName takes id
		// 0 and IssueCollision's own features continue from 1, as createPackageContents assumed. A
		// new feature on CodeReviewUpdateCollision would move those ids.
		issueCollisionEClass.getESuperTypes().add(this.getCodeReviewUpdateCollision());
		issueCollisionEClass.getESuperTypes().add(this.getIssueCollisionFacade());
		metadataCollisionEClass.getESuperTypes().add(this.getCodeReviewUpdateCollision());
		metadataCollisionEClass.getESuperTypes().add(this.getMetadataCollisionFacade());

		// Initialize classes and features
		initEClass(codeReviewUpdateCollisionEClass, CodeReviewUpdateCollision.class, "CodeReviewUpdateCollision", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// initEClass takes the Java instance class and name, then the abstract, interface and
		// IS_GENERATED_INSTANCE_CLASS flags; concrete classes pass the reverse flag values of the
		// facades. For attributes, the arguments are the type, name, null default, lower bound 0
		// and upper bound 1, or -1 for many, then flags. This one is unsettable, so an object can
		// tell "never set" apart from "set to null".
		initEAttribute(getCodeReviewUpdateCollision_FieldName(), ecorePackage.getEString(), "fieldName", null, 0, 1, CodeReviewUpdateCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(codeReviewSaveResultEClass, CodeReviewSaveResult.class, "CodeReviewSaveResult", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// References add a null opposite after the type, so nothing points back from the target.
		// Later come !IS_COMPOSITE and IS_RESOLVE_PROXIES: the save result does not contain the
		// code review it points to, and a proxy is resolved when read. newState is 0..1.
		initEReference(getCodeReviewSaveResult_NewState(), theReviewsPackage.getCodeReviewFacade(), null, "newState", null, 0, 1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Unsettable boolean: a saveSucceeded that was never set is distinguishable from one set
		// to false.
		initEAttribute(getCodeReviewSaveResult_SaveSucceeded(), ecorePackage.getEBoolean(), "saveSucceeded", null, 0, 1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_ValidationProblems(), this.getCodeReviewSaveValidationFailure(), null, "validationProblems", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The only reference in the package declared !IS_UNIQUE, so this list may hold the same
		// collision object more than once. It is typed with the base CodeReviewUpdateCollision, so
		// both IssueCollision and MetadataCollision instances fit.
		initEReference(getCodeReviewSaveResult_Collisions(), this.getCodeReviewUpdateCollision(), null, "collisions", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The added-comment and added-issue pairs have identical flags and differ only in name and
		// element type. The per-file lists hold AddedCommentFacade or AddedIssueFacade records,
		// which carry fileIndex and issueIndex.
		initEReference(getCodeReviewSaveResult_AddedCommentsNew(), this.getAddedCommentFacade(), null, "addedCommentsNew", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_AddedCommentsSince(), this.getAddedCommentFacade(), null, "addedCommentsSince", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_AddedIssuesNew(), this.getAddedIssueFacade(), null, "addedIssuesNew", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_AddedIssuesSince(), this.getAddedIssueFacade(), null, "addedIssuesSince", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The general-issue comment lists reuse AddedCommentFacade, the same record type as the
		// per-file comment lists.
		initEReference(getCodeReviewSaveResult_AddedGeneralIssueCommentsSince(), this.getAddedCommentFacade(), null, "addedGeneralIssueCommentsSince", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_AddedGeneralIssueCommentsNew(), this.getAddedCommentFacade(), null, "addedGeneralIssueCommentsNew", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Unlike addedIssuesNew and addedIssuesSince, these two lists take the review package's
		// IssueFacade directly, without the AddedIssue record and its indexes.
		initEReference(getCodeReviewSaveResult_AddedGeneralIssuesSince(), theReviewsPackage.getIssueFacade(), null, "addedGeneralIssuesSince", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_AddedGeneralIssuesNew(), theReviewsPackage.getIssueFacade(), null, "addedGeneralIssuesNew", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Both metadata changes are single-valued (upper bound 1), unlike every other change list
		// on the save result.
		initEReference(getCodeReviewSaveResult_ChangedMetadataSince(), this.getUpdatedMetadataChangeFacade(), null, "changedMetadataSince", null, 0, 1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_ChangedMetadataNew(), this.getUpdatedMetadataChangeFacade(), null, "changedMetadataNew", null, 0, 1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The changed-issue and changed-general-issue pairs all hold UpdatedIssueChangeFacade
		// values. Only the name separates file issues from general issues.
		initEReference(getCodeReviewSaveResult_ChangedIssuesSince(), this.getUpdatedIssueChangeFacade(), null, "changedIssuesSince", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_ChangedIssuesNew(), this.getUpdatedIssueChangeFacade(), null, "changedIssuesNew", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_ChangedGeneralIssuesSince(), this.getUpdatedIssueChangeFacade(), null, "changedGeneralIssuesSince", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSaveResult_ChangedGeneralIssuesNew(), this.getUpdatedIssueChangeFacade(), null, "changedGeneralIssuesNew", null, 0, -1, CodeReviewSaveResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// The instance class is the public ICodeReviewSaveResult interface, and the class is
		// flagged abstract and interface. CodeReviewSaveResult reaches it only as a supertype; it
		// has no features to initialise.
		initEClass(codeReviewSaveResultFacadeEClass, ICodeReviewSaveResult.class, "CodeReviewSaveResultFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(codeReviewSaveValidationFailureEClass, CodeReviewSaveValidationFailure.class, "CodeReviewSaveValidationFailure", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Both failure fields are single, unsettable strings with no default.
		initEAttribute(getCodeReviewSaveValidationFailure_FieldName(), ecorePackage.getEString(), "fieldName", null, 0, 1, CodeReviewSaveValidationFailure.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReviewSaveValidationFailure_ErrorMessage(), ecorePackage.getEString(), "errorMessage", null, 0, 1, CodeReviewSaveValidationFailure.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(codeReviewSearchResultEClass, CodeReviewSearchResult.class, "CodeReviewSearchResult", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// reviews is many-valued (upper bound -1), unique and non-composite, so the search result
		// points to code review facades without containing them.
		initEReference(getCodeReviewSearchResult_Reviews(), theReviewsPackage.getCodeReviewFacade(), null, "reviews", null, 0, -1, CodeReviewSearchResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(codeReviewSearchResultFacadeEClass, ICodeReviewSearchResult.class, "CodeReviewSearchResultFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(addedIssueEClass, AddedIssue.class, "AddedIssue", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The indexes are unsettable EInt values, so an index that was never set can be told apart
		// from an index of 0.
		initEAttribute(getAddedIssue_FileIndex(), ecorePackage.getEInt(), "fileIndex", null, 0, 1, AddedIssue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAddedIssue_IssueIndex(), ecorePackage.getEInt(), "issueIndex", null, 0, 1, AddedIssue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The issue is a single, non-composite reference to the review package's IssueFacade.
		initEReference(getAddedIssue_Issue(), theReviewsPackage.getIssueFacade(), null, "issue", null, 0, 1, AddedIssue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// The facade's instance class is an interface nested in ICodeReviewService, not a
		// standalone type.
		initEClass(addedIssueFacadeEClass, ICodeReviewService.IAddedIssue.class, "AddedIssueFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(updatedIssueChangeEClass, UpdatedIssueChange.class, "UpdatedIssueChange", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Each feature holds the value after the change: strings for text fields, EBoolean for the
		// flags, EDate for the resolved date and EInt for the line and the indexes.
		initEAttribute(getUpdatedIssueChange_SummaryAfter(), ecorePackage.getEString(), "summaryAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_CategoryAfter(), ecorePackage.getEString(), "categoryAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_MustFixAfter(), ecorePackage.getEBoolean(), "mustFixAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_ResolvedAfter(), ecorePackage.getEBoolean(), "resolvedAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_ResolvedDateAfter(), ecorePackage.getEDate(), "resolvedDateAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The resolving user is a contributor handle from the repository package, referenced
		// without containment.
		initEReference(getUpdatedIssueChange_ResolvedUserAfter(), theRepositoryPackage.getContributorHandleFacade(), null, "resolvedUserAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_FileIndex(), ecorePackage.getEInt(), "fileIndex", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_IssueIndex(), ecorePackage.getEInt(), "issueIndex", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_LineAfter(), ecorePackage.getEInt(), "lineAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The three tag values are each a single string (upper bound 1), not a many-valued list.
		initEAttribute(getUpdatedIssueChange_TagsAfter(), ecorePackage.getEString(), "tagsAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_TagsAddedAfter(), ecorePackage.getEString(), "tagsAddedAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_TagsRemovedAfter(), ecorePackage.getEString(), "tagsRemovedAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_DescriptionAfter(), ecorePackage.getEString(), "descriptionAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_ResolutionAfter(), ecorePackage.getEString(), "resolutionAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUpdatedIssueChange_TypeAfter(), ecorePackage.getEString(), "typeAfter", null, 0, 1, UpdatedIssueChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(updatedIssueChangeFacadeEClass, ICodeReviewService.IUpdatedIssueChange.class, "UpdatedIssueChangeFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(addedCommentEClass, AddedComment.class, "AddedComment", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getAddedComment_FileIndex(), ecorePackage.getEInt(), "fileIndex", null, 0, 1, AddedComment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAddedComment_IssueIndex(), ecorePackage.getEInt(), "issueIndex", null, 0, 1, AddedComment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The comment's type is the review package's IssueEvent, not one of the facade classes
		// used by the other records.
		initEReference(getAddedComment_Comment(), theReviewsPackage.getIssueEvent(), null, "comment", null, 0, 1, AddedComment.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(addedCommentFacadeEClass, ICodeReviewService.IAddedComment.class, "AddedCommentFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(updatedMetadataChangeEClass, UpdatedMetadataChange.class, "UpdatedMetadataChange", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The only feature of UpdatedMetadataChange, an unsettable boolean.
		initEAttribute(getUpdatedMetadataChange_Updated(), ecorePackage.getEBoolean(), "updated", null, 0, 1, UpdatedMetadataChange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(updatedMetadataChangeFacadeEClass, ICodeReviewService.IUpdatedMetadataChange.class, "UpdatedMetadataChangeFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// The init calls follow the getter positions 0 to 23 in the same irregular Cur/New order,
		// so each call configures the feature created with the matching id.
		initEClass(issueCollisionEClass, IssueCollision.class, "IssueCollision", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIssueCollision_MustFixCur(), ecorePackage.getEBoolean(), "mustFixCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_MustFixNew(), ecorePackage.getEBoolean(), "mustFixNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_ResolvedCur(), ecorePackage.getEBoolean(), "resolvedCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_ResolvedNew(), ecorePackage.getEBoolean(), "resolvedNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Both resolved dates are EDate, while the search criteria's createdAfter uses the
		// repository package's Timestamp type.
		initEAttribute(getIssueCollision_ResolvedDateNew(), ecorePackage.getEDate(), "resolvedDateNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_ResolvedDateCur(), ecorePackage.getEDate(), "resolvedDateCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The two contributor references keep the New-before-Cur order of their getters, at
		// positions 6 and 7.
		initEReference(getIssueCollision_ResolvedUserNew(), theRepositoryPackage.getContributorHandleFacade(), null, "resolvedUserNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIssueCollision_ResolvedUserCur(), theRepositoryPackage.getContributorHandleFacade(), null, "resolvedUserCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_LineCur(), ecorePackage.getEInt(), "lineCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_LineNew(), ecorePackage.getEInt(), "lineNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_SummaryNew(), ecorePackage.getEString(), "summaryNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_SummaryCur(), ecorePackage.getEString(), "summaryCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_CategoryNew(), ecorePackage.getEString(), "categoryNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_CategoryCur(), ecorePackage.getEString(), "categoryCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_FileIndex(), ecorePackage.getEInt(), "fileIndex", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_IssueIndex(), ecorePackage.getEInt(), "issueIndex", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_TagsNew(), ecorePackage.getEString(), "tagsNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_TagsCur(), ecorePackage.getEString(), "tagsCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_DescriptionNew(), ecorePackage.getEString(), "descriptionNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_DescriptionCur(), ecorePackage.getEString(), "descriptionCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_ResolutionCur(), ecorePackage.getEString(), "resolutionCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_ResolutionNew(), ecorePackage.getEString(), "resolutionNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_TypeCur(), ecorePackage.getEString(), "typeCur", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueCollision_TypeNew(), ecorePackage.getEString(), "typeNew", null, 0, 1, IssueCollision.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(issueCollisionFacadeEClass, ICodeReviewService.IIssueCollision.class, "IssueCollisionFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// No feature is initialised for MetadataCollision. Its only feature, fieldName, was set up
		// with CodeReviewUpdateCollision.
		initEClass(metadataCollisionEClass, MetadataCollision.class, "MetadataCollision", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(metadataCollisionFacadeEClass, ICodeReviewService.IMetadataCollision.class, "MetadataCollisionFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(codeReviewSearchCriteriaEClass, CodeReviewSearchCriteria.class, "CodeReviewSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getCodeReviewSearchCriteria_Author(), theRepositoryPackage.getContributorHandleFacade(), null, "author", null, 0, 1, CodeReviewSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Status ids are many-valued, unique strings, so a given id appears in the list at most
		// once.
		initEAttribute(getCodeReviewSearchCriteria_CodeReviewStatusIds(), ecorePackage.getEString(), "codeReviewStatusIds", null, 0, -1, CodeReviewSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReviewSearchCriteria_Reviewer(), theRepositoryPackage.getContributorHandleFacade(), null, "reviewer", null, 0, 1, CodeReviewSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReviewSearchCriteria_ReviewerStatusIds(), ecorePackage.getEString(), "reviewerStatusIds", null, 0, -1, CodeReviewSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The type comes from the repository package fetched above, not from ecorePackage as for
		// every other attribute here.
		initEAttribute(getCodeReviewSearchCriteria_CreatedAfter(), theRepositoryPackage.getTimestamp(), "createdAfter", null, 0, 1, CodeReviewSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// A single string, unlike the two status id lists above it.
		initEAttribute(getCodeReviewSearchCriteria_WorkItemResolutionState(), ecorePackage.getEString(), "workItemResolutionState", null, 0, 1, CodeReviewSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource("com.ibm.team.filesystem.reviews.dto");
		// The annotation steps run after createResource and, through init(), before freeze(), so
		// all four groups are in place before the package is frozen.
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createTeamAttributeAnnotations();
		createTeamReferenceAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		// addAnnotation reads the details array as alternating key/value pairs, so its length has
		// to stay even. Here five pairs attach package-wide settings under the source teamPackage.
		// Among them is readAccessPolicy PUBLIC, which the class entries defer to with
		// USE_READ_ACCESS_POLICY_OF_PACKAGE.
		String source = "teamPackage";				
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team.filesystem.reviews.common.internal",
			 "clientPackagePrefix", "",
			 "clientPackageSuffix", "",
			 "dbMapQueryablePropertiesOnly", "false",
			 "readAccessPolicy", "PUBLIC" //$NON-NLS-1$ //$NON-NLS-2$
		   });			
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		// Two shapes of detail map are used. Concrete classes get six keys with dbPersistable and
		// hasHandle both false. Facade classes get a single facadeForClass key whose value equals
		// the concrete class's name as given in initEClass.
		String source = "teamClass";				
		addAnnotation
		  (codeReviewUpdateCollisionEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });		
		addAnnotation
		  (codeReviewSaveResultEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });	
		// Facade entry pairing CodeReviewSaveResultFacade with CodeReviewSaveResult. The facade
		// entries below follow the same one-key pattern.
		addAnnotation
		  (codeReviewSaveResultFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "CodeReviewSaveResult"
		   });
		addAnnotation
		  (codeReviewSaveValidationFailureEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
		addAnnotation
		  (codeReviewSearchResultEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
		addAnnotation
		  (codeReviewSearchResultFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "CodeReviewSearchResult"
		   });
		addAnnotation
		  (addedIssueEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
		addAnnotation
		  (addedIssueFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "AddedIssue"
		   });
		addAnnotation
		  (updatedIssueChangeEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
		addAnnotation
		  (updatedIssueChangeFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "UpdatedIssueChange"
		   });
		addAnnotation
		  (addedCommentEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
		addAnnotation
		  (addedCommentFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "AddedComment"
		   });
		addAnnotation
		  (updatedMetadataChangeEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
		addAnnotation
		  (updatedMetadataChangeFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "UpdatedMetadataChange"
		   });
		addAnnotation
		  (issueCollisionEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
		addAnnotation
		  (issueCollisionFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "IssueCollision"
		   });
		// MetadataCollision gets the same six keys as the classes with their own features, even
		// though its local feature list is empty.
		addAnnotation
		  (metadataCollisionEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
		addAnnotation
		  (metadataCollisionFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "MetadataCollision"
		   });
		// The search criteria entry is the last class entry and has no facadeForClass partner, in
		// line with the missing facade class.
		addAnnotation
		  (codeReviewSearchCriteriaEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "false",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		// Each attribute made in createPackageContents gets one entry here, looked up through its
		// getter, so these calls depend on feature positions just as the getters do. All entries
		// set belongsToHandle and id to false and minRetrievalProfile to LARGE. They differ only
		// in dbStringSize.
		String source = "teamAttribute";				
		addAnnotation
		  (getCodeReviewUpdateCollision_FieldName(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// Non-string attributes such as this boolean still carry a dbStringSize, always SMALL for
		// them.
		addAnnotation
		  (getCodeReviewSaveResult_SaveSucceeded(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveValidationFailure_FieldName(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveValidationFailure_ErrorMessage(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getAddedIssue_FileIndex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getAddedIssue_IssueIndex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_SummaryAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_CategoryAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_MustFixAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_ResolvedAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_ResolvedDateAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_FileIndex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_IssueIndex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_LineAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// The three tag strings use MEDIUM, one step above the SMALL used for summary, category,
		// resolution and type.
		addAnnotation
		  (getUpdatedIssueChange_TagsAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_TagsAddedAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_TagsRemovedAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// Descriptions are the only attributes given LARGE, both here and for the Cur/New pair in
		// IssueCollision.
		addAnnotation
		  (getUpdatedIssueChange_DescriptionAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "LARGE",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_ResolutionAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedIssueChange_TypeAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getAddedComment_FileIndex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getAddedComment_IssueIndex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getUpdatedMetadataChange_Updated(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_MustFixCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_MustFixNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_ResolvedCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_ResolvedNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_ResolvedDateNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_ResolvedDateCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_LineCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_LineNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_SummaryNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_SummaryCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_CategoryNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_CategoryCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_FileIndex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_IssueIndex(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// The tag pair in IssueCollision uses MEDIUM, matching the tag attributes of
		// UpdatedIssueChange.
		addAnnotation
		  (getIssueCollision_TagsNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_TagsCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_DescriptionNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "LARGE",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_DescriptionCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "LARGE",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_ResolutionCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_ResolutionNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_TypeCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_TypeNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// Both many-valued status id lists use MEDIUM.
		addAnnotation
		  (getCodeReviewSearchCriteria_CodeReviewStatusIds(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSearchCriteria_ReviewerStatusIds(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSearchCriteria_CreatedAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// workItemResolutionState is the only single-valued non-tag string with MEDIUM rather than
		// SMALL.
		addAnnotation
		  (getCodeReviewSearchCriteria_WorkItemResolutionState(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "MEDIUM",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
	}

	/**
	 * Initializes the annotations for <b>teamReference</b>.
	 */
	protected void createTeamReferenceAnnotations() {
		// Every reference gets three keys. belongsToHandle is false and minRetrievalProfile is
		// LARGE throughout; only forceNonHandleType varies.
		String source = "teamReference";				
		// forceNonHandleType is true only here and on the search result's reviews, the two
		// references typed with the review package's CodeReviewFacade.
		addAnnotation
		  (getCodeReviewSaveResult_NewState(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_ValidationProblems(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// Collisions, the one non-unique list, gets the same reference settings as the unique
		// lists around it.
		addAnnotation
		  (getCodeReviewSaveResult_Collisions(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_AddedCommentsNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_AddedCommentsSince(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_AddedIssuesNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_AddedIssuesSince(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_AddedGeneralIssueCommentsSince(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_AddedGeneralIssueCommentsNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_AddedGeneralIssuesSince(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_AddedGeneralIssuesNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_ChangedMetadataSince(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_ChangedMetadataNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_ChangedIssuesSince(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_ChangedIssuesNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_ChangedGeneralIssuesSince(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSaveResult_ChangedGeneralIssuesNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// The second and last reference with forceNonHandleType true, again typed with
		// CodeReviewFacade.
		addAnnotation
		  (getCodeReviewSearchResult_Reviews(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "true",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getAddedIssue_Issue(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// The contributor handle references, here and on the collision and search criteria
		// classes, all keep forceNonHandleType false.
		addAnnotation
		  (getUpdatedIssueChange_ResolvedUserAfter(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getAddedComment_Comment(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_ResolvedUserNew(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueCollision_ResolvedUserCur(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		// The search criteria's two contributor references close the group with the same three
		// values as the others.
		addAnnotation
		  (getCodeReviewSearchCriteria_Author(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewSearchCriteria_Reviewer(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });		
	}

} //DtoPackageImpl
