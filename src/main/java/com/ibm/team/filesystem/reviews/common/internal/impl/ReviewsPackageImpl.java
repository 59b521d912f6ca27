/*
 * Builds and registers the EMF metamodel for code reviews: the EClasses, attributes, references,
 * supertypes and annotations that describe reviews, issues, iterations, reviewer records, events
 * and the map-entry helpers that track viewed file states. The static init() is the entry point:
 * it reuses or creates the single package instance, forces the repository and SCM packages to
 * load, then runs createPackageContents() followed by initializePackageContents(), freezes the
 * result and puts it in the EPackage registry under its namespace URI. The private EClass fields
 * are shared state filled by the create step and read by every getter. Each feature getter picks a
 * feature by its position in the owning class's list, so those positions depend on the order of
 * the create calls.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewEvent;
import com.ibm.team.filesystem.reviews.common.ICodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IReviewIteration;
import com.ibm.team.filesystem.reviews.common.IReviewerRecord;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.CodeReview;
import com.ibm.team.filesystem.reviews.common.internal.CodeReviewEvent;
import com.ibm.team.filesystem.reviews.common.internal.CodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.internal.Issue;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewIteration;
import com.ibm.team.filesystem.reviews.common.internal.ReviewerRecord;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsFactory;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ReviewsPackageImpl extends EPackageImpl implements ReviewsPackage {
	/**
	 * Metaclass for the concrete review object; null until createPackageContents() runs, after
	 * which it owns fifteen features whose list positions the getCodeReview_* methods rely on.
	 */
	private EClass codeReviewEClass = null;

	/**
	 * Metaclass with no features of its own; during initialization it gains the repository's
	 * auditable-handle type and the handle facade as supertypes, and it is itself a supertype of
	 * the review metaclass.
	 */
	private EClass codeReviewHandleEClass = null;

	/**
	 * Abstract interface metaclass bound to ICodeReviewHandle; it adds no features and serves only
	 * as a supertype, so the public interface type sits in the model hierarchy.
	 */
	private EClass codeReviewHandleFacadeEClass = null;

	private EClass codeReviewFacadeEClass = null;

	/**
	 * Metaclass for one recorded change to an issue; Issue holds a contained, many-valued list of
	 * these rather than of a facade type.
	 */
	private EClass issueEventEClass = null;

	/**
	 * Metaclass grouping issues under one versionable; it contains its issues and refers to the
	 * versionable without containing it.
	 */
	private EClass versionableIssueGroupEClass = null;

	private EClass versionableIssueGroupFacadeEClass = null;

	/**
	 * Metaclass for a single issue, the class with the most features here (twenty-two), all
	 * created in one run so the getIssue_* indices 0 to 21 line up with the create calls.
	 */
	private EClass issueEClass = null;

	private EClass issueFacadeEClass = null;

	/**
	 * Map-entry metaclass (instance class Map.Entry) keyed by a UUID whose value is a many-valued,
	 * non-containment list of versionable handles.
	 */
	private EClass reviewerToFileStatesMapEntryEClass = null;

	/**
	 * Map-entry metaclass keyed by a UUID whose value is a single contained
	 * MapOfFileIdToStateList, giving a two-level map when combined with the file-id entries.
	 */
	private EClass reviewerToFileIdMapEntryEClass = null;

	/**
	 * Wrapper metaclass whose one feature is a contained list of FileIdToStatesList entries; it is
	 * the value side of the reviewer-to-file-id map.
	 */
	private EClass mapOfFileIdToStateListEClass = null;

	/**
	 * Inner map-entry metaclass keyed by a UUID whose value is one contained StateList.
	 */
	private EClass fileIdToStatesListEClass = null;

	/**
	 * Leaf of the nested map: holds a many-valued list of UUIDs under the single feature "states".
	 */
	private EClass stateListEClass = null;

	/**
	 * Metaclass for one submit/done cycle of a review; it contains its reviewer records and refers
	 * to change sets without containing them.
	 */
	private EClass reviewIterationEClass = null;

	private EClass reviewIterationFacadeEClass = null;

	/**
	 * Metaclass for one reviewer's participation in an iteration, with start/done dates, matching
	 * timestamps, a duration, a comment, a status id and the reviewer reference.
	 */
	private EClass reviewerRecordEClass = null;

	private EClass reviewerRecordFacadeEClass = null;

	/**
	 * Metaclass for an entry in a review's event log; reviews contain a list of these through the
	 * event facade type.
	 */
	private EClass codeReviewEventEClass = null;

	private EClass codeReviewEventFacadeEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b> for the package URI.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 */
	private ReviewsPackageImpl() {
		// Binds the namespace URI and the shared factory instance; the constructor is private, so
		// init() is the only place a fresh instance can come from.
		super("com.ibm.team.filesystem.reviews", ReviewsFactory.eINSTANCE);
	}

	/**
	 * Static guard shared by every call to init(); once set, later calls skip straight to the
	 * registry lookup.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the registered package, creating, initializing and registering it on first use.
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static ReviewsPackage init() {
		// Repeat calls return whatever the registry holds for the URI, so they never rebuild or
		// re-register the metamodel.
		if (isInited) return (ReviewsPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.filesystem.reviews");

		// Obtain or create the package
		Object registeredReviewsPackage = EPackage.Registry.INSTANCE.get("com.ibm.team.filesystem.reviews");
		// If something already registered an instance of this class under the URI, that instance
		// is reused and populated instead of constructing a second one.
		ReviewsPackageImpl theReviewsPackage = registeredReviewsPackage instanceof ReviewsPackageImpl ? (ReviewsPackageImpl)registeredReviewsPackage : new ReviewsPackageImpl();

		// The flag is set before the dependent packages are touched, so a nested call to init()
		// triggered while they load takes the early-return path instead of starting another build.
		isInited = true;

		// Ensure dependent packages are loaded
		com.ibm.team.repository.common.model.RepositoryPackage.eINSTANCE.eClass();
		// Reading eINSTANCE and calling eClass() forces both dependent packages to initialize and
		// register; initializePackageContents() later fetches them from the registry by URI and
		// casts them, and calls methods on them immediately.
		com.ibm.team.scm.common.internal.ScmPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theReviewsPackage.createPackageContents();

		// Initialize created meta-data
		theReviewsPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theReviewsPackage.freeze();


		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.filesystem.reviews", theReviewsPackage);
		// The returned instance is the one just registered, so callers and later registry lookups
		// see the same frozen object.
		return theReviewsPackage;
	}


	/**
	 * Returns the field set by createPackageContents(); before that runs, this and every other
	 * EClass getter return null.
	 */
	public EClass getCodeReview() {
		return codeReviewEClass;
	}

	/**
	 * Position 0 is the first feature created for the review class; the review getters read
	 * positions 0 through 14 in the order of the create calls, so inserting or reordering a create
	 * call shifts every later getter.
	 */
	public EReference getCodeReview_ChangeSets() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(0);
    }

	public EReference getCodeReview_TargetWorkspace() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(1);
    }

	public EReference getCodeReview_VersionableIssues() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(2);
    }

	public EReference getCodeReview_GeneralIssues() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(3);
    }

	public EReference getCodeReview_WorkItem() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(4);
    }

	public EReference getCodeReview_ReviewerViewedFileStates() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(5);
    }

	public EReference getCodeReview_ReviewerViewedFiles() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(6);
    }

	/**
	 * The cast must match the kind created at this position: position 7 was made by
	 * createEAttribute, so returning it as EReference would fail with a ClassCastException.
	 */
	public EAttribute getCodeReview_CreationDate() {
        return (EAttribute)codeReviewEClass.getEStructuralFeatures().get(7);
    }

	public EAttribute getCodeReview_CreationTimestamp() {
        return (EAttribute)codeReviewEClass.getEStructuralFeatures().get(8);
    }

	/**
	 * Attributes and references are interleaved in the list; position 9 is a reference again
	 * because the create calls switch back to createEReference there.
	 */
	public EReference getCodeReview_Author() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(9);
    }

	public EAttribute getCodeReview_ReviewStatusId() {
        return (EAttribute)codeReviewEClass.getEStructuralFeatures().get(10);
    }

	public EReference getCodeReview_ReviewIterations() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(11);
    }

	public EReference getCodeReview_CodeReviewEvents() {
        return (EReference)codeReviewEClass.getEStructuralFeatures().get(12);
    }

	public EAttribute getCodeReview_ReviewCloseTime() {
        return (EAttribute)codeReviewEClass.getEStructuralFeatures().get(13);
    }

	public EAttribute getCodeReview_CloseTimestamp() {
        return (EAttribute)codeReviewEClass.getEStructuralFeatures().get(14);
    }

	/**
	 * The handle metaclass has no features of its own, so there are no indexed getters for it.
	 */
	public EClass getCodeReviewHandle() {
		return codeReviewHandleEClass;
	}

	/**
	 * Facade metaclasses are interface-only types with no features; they are used as reference
	 * targets and supertypes.
	 */
	public EClass getCodeReviewHandleFacade() {
		return codeReviewHandleFacadeEClass;
	}

	public EClass getCodeReviewFacade() {
		return codeReviewFacadeEClass;
	}

	public EClass getIssueEvent() {
		return issueEventEClass;
	}

	/**
	 * IssueEvent features occupy positions 0 to 5 in the order they were created, even though the
	 * IDs passed at creation run from 1 to 6.
	 */
	public EAttribute getIssueEvent_Comment() {
        return (EAttribute)issueEventEClass.getEStructuralFeatures().get(0);
    }

	public EAttribute getIssueEvent_DateModified() {
        return (EAttribute)issueEventEClass.getEStructuralFeatures().get(1);
    }

	public EAttribute getIssueEvent_ModifiedTimestamp() {
        return (EAttribute)issueEventEClass.getEStructuralFeatures().get(2);
    }

	public EReference getIssueEvent_Author() {
        return (EReference)issueEventEClass.getEStructuralFeatures().get(3);
    }

	public EAttribute getIssueEvent_EventType() {
        return (EAttribute)issueEventEClass.getEStructuralFeatures().get(4);
    }

	public EReference getIssueEvent_VersionableStateAtCreationTime() {
        return (EReference)issueEventEClass.getEStructuralFeatures().get(5);
    }

	public EClass getVersionableIssueGroup() {
		return versionableIssueGroupEClass;
	}

	/**
	 * Position 0 is the versionable reference and position 1 the contained issues list, following
	 * the two create calls for this class.
	 */
	public EReference getVersionableIssueGroup_Versionable() {
        return (EReference)versionableIssueGroupEClass.getEStructuralFeatures().get(0);
    }

	public EReference getVersionableIssueGroup_Issues() {
        return (EReference)versionableIssueGroupEClass.getEStructuralFeatures().get(1);
    }

	public EClass getVersionableIssueGroupFacade() {
		return versionableIssueGroupFacadeEClass;
	}

	public EClass getIssue() {
		return issueEClass;
	}

	/**
	 * Issue features start here at position 0; positions 2, 7, 8 and 9 are references and the rest
	 * attributes, mirroring the mix of create calls.
	 */
	public EAttribute getIssue_Category() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(0);
    }

	public EAttribute getIssue_Summary() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(1);
    }

	public EReference getIssue_IssueChanges() {
        return (EReference)issueEClass.getEStructuralFeatures().get(2);
    }

	public EAttribute getIssue_MustFix() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(3);
    }

	public EAttribute getIssue_Resolved() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(4);
    }

	public EAttribute getIssue_ResolvedDate() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(5);
    }

	public EAttribute getIssue_ResolvedTimestamp() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(6);
    }

	public EReference getIssue_ResolvedUser() {
        return (EReference)issueEClass.getEStructuralFeatures().get(7);
    }

	public EReference getIssue_Author() {
        return (EReference)issueEClass.getEStructuralFeatures().get(8);
    }

	public EReference getIssue_Versionable() {
        return (EReference)issueEClass.getEStructuralFeatures().get(9);
    }

	public EAttribute getIssue_LineNumber() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(10);
    }

	public EAttribute getIssue_State() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(11);
    }

	public EAttribute getIssue_IssueId() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(12);
    }

	public EAttribute getIssue_IssueNumber() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(13);
    }

	public EAttribute getIssue_CreationDate() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(14);
    }

	public EAttribute getIssue_CreationTimestamp() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(15);
    }

	/**
	 * Unlike the other Issue attributes, this one is declared many-valued (upper bound -1), so its
	 * value is a list of UUIDs.
	 */
	public EAttribute getIssue_AssociatedWorkItems() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(16);
    }

	public EAttribute getIssue_RaisedOnChangeSetId() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(17);
    }

	public EAttribute getIssue_Tags() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(18);
    }

	public EAttribute getIssue_Description() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(19);
    }

	public EAttribute getIssue_Resolution() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(20);
    }

	public EAttribute getIssue_IssueType() {
        return (EAttribute)issueEClass.getEStructuralFeatures().get(21);
    }

	public EClass getIssueFacade() {
		return issueFacadeEClass;
	}

	public EClass getReviewerToFileStatesMapEntry() {
		return reviewerToFileStatesMapEntryEClass;
	}

	/**
	 * Map-entry classes put the key first and the value second, which is the shape EMF expects for
	 * Map.Entry-based classes.
	 */
	public EAttribute getReviewerToFileStatesMapEntry_Key() {
        return (EAttribute)reviewerToFileStatesMapEntryEClass.getEStructuralFeatures().get(0);
    }

	/**
	 * The value of this entry is a many-valued, non-containment list of versionable handles, not a
	 * nested map.
	 */
	public EReference getReviewerToFileStatesMapEntry_Value() {
        return (EReference)reviewerToFileStatesMapEntryEClass.getEStructuralFeatures().get(1);
    }

	public EClass getReviewerToFileIdMapEntry() {
		return reviewerToFileIdMapEntryEClass;
	}

	public EAttribute getReviewerToFileIdMapEntry_Key() {
        return (EAttribute)reviewerToFileIdMapEntryEClass.getEStructuralFeatures().get(0);
    }

	/**
	 * The value here is a single contained MapOfFileIdToStateList, the first level of the nested
	 * map.
	 */
	public EReference getReviewerToFileIdMapEntry_Value() {
        return (EReference)reviewerToFileIdMapEntryEClass.getEStructuralFeatures().get(1);
    }

	public EClass getMapOfFileIdToStateList() {
		return mapOfFileIdToStateListEClass;
	}

	/**
	 * The wrapper's only feature; its entries are FileIdToStatesList map entries.
	 */
	public EReference getMapOfFileIdToStateList_FileIdToStateList() {
        return (EReference)mapOfFileIdToStateListEClass.getEStructuralFeatures().get(0);
    }

	public EClass getFileIdToStatesList() {
		return fileIdToStatesListEClass;
	}

	/**
	 * Key of the inner map entry; its value at position 1 is a contained StateList.
	 */
	public EAttribute getFileIdToStatesList_Key() {
        return (EAttribute)fileIdToStatesListEClass.getEStructuralFeatures().get(0);
    }

	public EReference getFileIdToStatesList_Value() {
        return (EReference)fileIdToStatesListEClass.getEStructuralFeatures().get(1);
    }

	public EClass getStateList() {
		return stateListEClass;
	}

	/**
	 * StateList has a single feature, so this is position 0 and the list of UUIDs it describes.
	 */
	public EAttribute getStateList_States() {
        return (EAttribute)stateListEClass.getEStructuralFeatures().get(0);
    }

	public EClass getReviewIteration() {
		return reviewIterationEClass;
	}

	/**
	 * ReviewIteration features run from position 0 (submit date) to 8 (reviewer records);
	 * positions 7 and 8 are references because the last two create calls make references.
	 */
	public EAttribute getReviewIteration_IterationSubmitTime() {
        return (EAttribute)reviewIterationEClass.getEStructuralFeatures().get(0);
    }

	public EAttribute getReviewIteration_SubmitTimestamp() {
        return (EAttribute)reviewIterationEClass.getEStructuralFeatures().get(1);
    }

	public EAttribute getReviewIteration_IterationDoneTime() {
        return (EAttribute)reviewIterationEClass.getEStructuralFeatures().get(2);
    }

	public EAttribute getReviewIteration_DoneTimestamp() {
        return (EAttribute)reviewIterationEClass.getEStructuralFeatures().get(3);
    }

	public EAttribute getReviewIteration_IterationNumber() {
        return (EAttribute)reviewIterationEClass.getEStructuralFeatures().get(4);
    }

	public EAttribute getReviewIteration_Active() {
        return (EAttribute)reviewIterationEClass.getEStructuralFeatures().get(5);
    }

	public EAttribute getReviewIteration_SubmitComment() {
        return (EAttribute)reviewIterationEClass.getEStructuralFeatures().get(6);
    }

	public EReference getReviewIteration_ChangeSets() {
        return (EReference)reviewIterationEClass.getEStructuralFeatures().get(7);
    }

	public EReference getReviewIteration_ReviewerRecords() {
        return (EReference)reviewIterationEClass.getEStructuralFeatures().get(8);
    }

	public EClass getReviewIterationFacade() {
		return reviewIterationFacadeEClass;
	}

	public EClass getReviewerRecord() {
		return reviewerRecordEClass;
	}

	/**
	 * ReviewerRecord has seven attributes at positions 0 to 6 followed by one reference at
	 * position 7.
	 */
	public EAttribute getReviewerRecord_ReviewerStartTime() {
        return (EAttribute)reviewerRecordEClass.getEStructuralFeatures().get(0);
    }

	public EAttribute getReviewerRecord_StartTimestamp() {
        return (EAttribute)reviewerRecordEClass.getEStructuralFeatures().get(1);
    }

	public EAttribute getReviewerRecord_ReviewerDoneTime() {
        return (EAttribute)reviewerRecordEClass.getEStructuralFeatures().get(2);
    }

	public EAttribute getReviewerRecord_DoneTimestamp() {
        return (EAttribute)reviewerRecordEClass.getEStructuralFeatures().get(3);
    }

	public EAttribute getReviewerRecord_ReviewerSuppliedDuration() {
        return (EAttribute)reviewerRecordEClass.getEStructuralFeatures().get(4);
    }

	public EAttribute getReviewerRecord_DoneComment() {
        return (EAttribute)reviewerRecordEClass.getEStructuralFeatures().get(5);
    }

	public EAttribute getReviewerRecord_ReviewerStatusId() {
        return (EAttribute)reviewerRecordEClass.getEStructuralFeatures().get(6);
    }

	public EReference getReviewerRecord_Reviewer() {
        return (EReference)reviewerRecordEClass.getEStructuralFeatures().get(7);
    }

	public EClass getReviewerRecordFacade() {
		return reviewerRecordFacadeEClass;
	}

	public EClass getCodeReviewEvent() {
		return codeReviewEventEClass;
	}

	/**
	 * CodeReviewEvent starts with a reference at position 0, then five attributes at positions 1
	 * to 5.
	 */
	public EReference getCodeReviewEvent_Originator() {
        return (EReference)codeReviewEventEClass.getEStructuralFeatures().get(0);
    }

	public EAttribute getCodeReviewEvent_Type() {
        return (EAttribute)codeReviewEventEClass.getEStructuralFeatures().get(1);
    }

	public EAttribute getCodeReviewEvent_Description() {
        return (EAttribute)codeReviewEventEClass.getEStructuralFeatures().get(2);
    }

	public EAttribute getCodeReviewEvent_CreationDate() {
        return (EAttribute)codeReviewEventEClass.getEStructuralFeatures().get(3);
    }

	public EAttribute getCodeReviewEvent_IterationNumber() {
        return (EAttribute)codeReviewEventEClass.getEStructuralFeatures().get(4);
    }

	public EAttribute getCodeReviewEvent_CreationTimestamp() {
        return (EAttribute)codeReviewEventEClass.getEStructuralFeatures().get(5);
    }

	public EClass getCodeReviewEventFacade() {
		return codeReviewEventFacadeEClass;
	}

	/**
	 * The factory was passed to the constructor; the cast works because that instance is
	 * ReviewsFactory.eINSTANCE.
	 */
	public ReviewsFactory getReviewsFactory() {
		return (ReviewsFactory)getEFactoryInstance();
	}

	/**
	 * Instance guard so the metaclasses and features are created only once per package object.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
		// A second call returns at once, keeping the existing EClass objects that other code may
		// already hold.
		if (isCreated) return;
		isCreated = true;

		// Create classes and their features
		codeReviewEClass = createEClass(0);
        // The number passed is the feature ID, not the list position: IDs here run 21 to 35 while
        // the getters read positions 0 to 14, so the position comes only from call order; the ID
        // and kind of each call must stay in step with the matching getter.
        createEReference(codeReviewEClass, 21);
        createEReference(codeReviewEClass, 22);
        createEReference(codeReviewEClass, 23);
        createEReference(codeReviewEClass, 24);
        createEReference(codeReviewEClass, 25);
        createEReference(codeReviewEClass, 26);
        createEReference(codeReviewEClass, 27);
        createEAttribute(codeReviewEClass, 28);
        createEAttribute(codeReviewEClass, 29);
        createEReference(codeReviewEClass, 30);
        createEAttribute(codeReviewEClass, 31);
        createEReference(codeReviewEClass, 32);
        createEReference(codeReviewEClass, 33);
        createEAttribute(codeReviewEClass, 34);
        createEAttribute(codeReviewEClass, 35);

		// Classifier IDs go up by one from 0 to 19 in declaration order; classes with no create
		// calls after them have no features of their own.
		codeReviewHandleEClass = createEClass(1);

		codeReviewHandleFacadeEClass = createEClass(2);

		codeReviewFacadeEClass = createEClass(3);

		// IssueEvent's features use IDs 1 to 6, unlike the review class, whose IDs start at 21.
		issueEventEClass = createEClass(4);
        createEAttribute(issueEventEClass, 1);
        createEAttribute(issueEventEClass, 2);
        createEAttribute(issueEventEClass, 3);
        createEReference(issueEventEClass, 4);
        createEAttribute(issueEventEClass, 5);
        createEReference(issueEventEClass, 6);

		versionableIssueGroupEClass = createEClass(5);
        createEReference(versionableIssueGroupEClass, 1);
        createEReference(versionableIssueGroupEClass, 2);

		versionableIssueGroupFacadeEClass = createEClass(6);

		// Twenty-two create calls in the same order as getIssue_Category through
		// getIssue_IssueType; calls three, eight, nine and ten make references.
		issueEClass = createEClass(7);
        createEAttribute(issueEClass, 1);
        createEAttribute(issueEClass, 2);
        createEReference(issueEClass, 3);
        createEAttribute(issueEClass, 4);
        createEAttribute(issueEClass, 5);
        createEAttribute(issueEClass, 6);
        createEAttribute(issueEClass, 7);
        createEReference(issueEClass, 8);
        createEReference(issueEClass, 9);
        createEReference(issueEClass, 10);
        createEAttribute(issueEClass, 11);
        createEAttribute(issueEClass, 12);
        createEAttribute(issueEClass, 13);
        createEAttribute(issueEClass, 14);
        createEAttribute(issueEClass, 15);
        createEAttribute(issueEClass, 16);
        createEAttribute(issueEClass, 17);
        createEAttribute(issueEClass, 18);
        createEAttribute(issueEClass, 19);
        createEAttribute(issueEClass, 20);
        createEAttribute(issueEClass, 21);
        createEAttribute(issueEClass, 22);

		issueFacadeEClass = createEClass(8);

		// Each map-entry class gets exactly an attribute (key) then a reference (value), matching
		// the key/value getters at positions 0 and 1.
		reviewerToFileStatesMapEntryEClass = createEClass(9);
        createEAttribute(reviewerToFileStatesMapEntryEClass, 1);
        createEReference(reviewerToFileStatesMapEntryEClass, 2);

		reviewerToFileIdMapEntryEClass = createEClass(10);
        createEAttribute(reviewerToFileIdMapEntryEClass, 1);
        createEReference(reviewerToFileIdMapEntryEClass, 2);

		// One reference only; its getter reads position 0.
		mapOfFileIdToStateListEClass = createEClass(11);
        createEReference(mapOfFileIdToStateListEClass, 1);

		fileIdToStatesListEClass = createEClass(12);
        createEAttribute(fileIdToStatesListEClass, 1);
        createEReference(fileIdToStatesListEClass, 2);

		// One attribute only, read by getStateList_States at position 0.
		stateListEClass = createEClass(13);
        createEAttribute(stateListEClass, 1);

		// Seven attributes then two references, matching getReviewIteration_* positions 0 to 8.
		reviewIterationEClass = createEClass(14);
        createEAttribute(reviewIterationEClass, 1);
        createEAttribute(reviewIterationEClass, 2);
        createEAttribute(reviewIterationEClass, 3);
        createEAttribute(reviewIterationEClass, 4);
        createEAttribute(reviewIterationEClass, 5);
        createEAttribute(reviewIterationEClass, 6);
        createEAttribute(reviewIterationEClass, 7);
        createEReference(reviewIterationEClass, 8);
        createEReference(reviewIterationEClass, 9);

		reviewIterationFacadeEClass = createEClass(15);

		// Seven attributes then one reference, matching getReviewerRecord_* positions 0 to 7.
		reviewerRecordEClass = createEClass(16);
        createEAttribute(reviewerRecordEClass, 1);
        createEAttribute(reviewerRecordEClass, 2);
        createEAttribute(reviewerRecordEClass, 3);
        createEAttribute(reviewerRecordEClass, 4);
        createEAttribute(reviewerRecordEClass, 5);
        createEAttribute(reviewerRecordEClass, 6);
        createEAttribute(reviewerRecordEClass, 7);
        createEReference(reviewerRecordEClass, 8);

		reviewerRecordFacadeEClass = createEClass(17);

		// The reference comes first here, so getCodeReviewEvent_Originator reads position 0 and
		// the attributes follow.
		codeReviewEventEClass = createEClass(18);
        createEReference(codeReviewEventEClass, 1);
        createEAttribute(codeReviewEventEClass, 2);
        createEAttribute(codeReviewEventEClass, 3);
        createEAttribute(codeReviewEventEClass, 4);
        createEAttribute(codeReviewEventEClass, 5);
        createEAttribute(codeReviewEventEClass, 6);

		// The last classifier ID is 19, giving twenty EClasses in all, ten of them without
		// features.
		codeReviewEventFacadeEClass = createEClass(19);
	}

	/**
	 * Instance guard for the second phase; it is separate from isCreated so each phase can be
	 * guarded on its own.
	 */
	private boolean isInitialized = false;

	/**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
	public void initializePackageContents() {
		// Repeat calls are ignored, so supertypes, features and annotations are never added twice.
		if (isInitialized) return;
		isInitialized = true;

		// Initialize package
		setName("reviews");
		setNsPrefix("reviews");
		// The namespace URI set here matches the key init() uses for the registry and the
		// resource, so lookups by URI find this package.
		setNsURI("com.ibm.team.filesystem.reviews");

		// Obtain other dependent packages
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
		// Both lookups are by namespace URI and are cast without a null check, relying on init()
		// having forced these packages to load first.
		ScmPackage theScmPackage = (ScmPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm");

		// Add supertypes to classes
		codeReviewEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		// The review class gets three supertypes: the repository's auditable type, the local
		// handle class and the review facade interface.
		codeReviewEClass.getESuperTypes().add(this.getCodeReviewHandle());
		codeReviewEClass.getESuperTypes().add(this.getCodeReviewFacade());
		// The handle class mirrors the same pattern on the handle side: the repository's auditable
		// handle plus the handle facade.
		codeReviewHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		codeReviewHandleEClass.getESuperTypes().add(this.getCodeReviewHandleFacade());
		// The remaining concrete classes take the repository's helper type as supertype, and those
		// with a facade also add that facade as a second supertype.
		issueEventEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		versionableIssueGroupEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		versionableIssueGroupEClass.getESuperTypes().add(this.getVersionableIssueGroupFacade());
		issueEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		issueEClass.getESuperTypes().add(this.getIssueFacade());
		reviewerToFileStatesMapEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		reviewerToFileIdMapEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		mapOfFileIdToStateListEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		fileIdToStatesListEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		stateListEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		reviewIterationEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		reviewIterationEClass.getESuperTypes().add(this.getReviewIterationFacade());
		reviewerRecordEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		reviewerRecordEClass.getESuperTypes().add(this.getReviewerRecordFacade());
		codeReviewEventEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		codeReviewEventEClass.getESuperTypes().add(this.getCodeReviewEventFacade());

		// Initialize classes and features; add operations and parameters
		initEClass(codeReviewEClass, CodeReview.class, "CodeReview", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// In initEReference the arguments after the name are default value, lower bound, upper
		// bound (-1 for many), owning Java class, then the transient, volatile, changeable,
		// containment, resolve-proxies, unsettable, unique, derived and ordered flags; here change
		// sets are many-valued, not contained and proxy-resolving.
		initEReference(getCodeReview_ChangeSets(), theScmPackage.getChangeSetHandleFacade(), null, "changeSets", null, 0, -1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReview_TargetWorkspace(), theScmPackage.getWorkspaceHandleFacade(), null, "targetWorkspace", null, 0, 1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The containment flag is set and proxy resolution is turned off, so the issue groups are
		// owned by the review; this pairing is used for every contained list below.
		initEReference(getCodeReview_VersionableIssues(), this.getVersionableIssueGroupFacade(), null, "versionableIssues", null, 0, -1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReview_GeneralIssues(), this.getIssueFacade(), null, "generalIssues", null, 0, -1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReview_WorkItem(), theRepositoryPackage.getItemHandleFacade(), null, "workItem", null, 0, 1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The feature named reviewerViewedFileStates is typed by ReviewerToFileIdMapEntry, the
		// nested-map entry, while the next feature, reviewerViewedFiles, is typed by
		// ReviewerToFileStatesMapEntry.
		initEReference(getCodeReview_ReviewerViewedFileStates(), this.getReviewerToFileIdMapEntry(), null, "reviewerViewedFileStates", null, 0, -1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReview_ReviewerViewedFiles(), this.getReviewerToFileStatesMapEntry(), null, "reviewerViewedFiles", null, 0, -1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// In initEAttribute the arguments after the type are name, default literal, lower bound,
		// upper bound, owning class, then the transient, volatile, changeable, unsettable, ID,
		// unique, derived and ordered flags; no attribute here is marked as an ID.
		initEAttribute(getCodeReview_CreationDate(), ecorePackage.getEDate(), "creationDate", null, 0, 1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReview_CreationTimestamp(), theRepositoryPackage.getTimestamp(), "creationTimestamp", null, 0, 1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReview_Author(), theRepositoryPackage.getContributorHandleFacade(), null, "author", null, 0, 1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReview_ReviewStatusId(), ecorePackage.getEString(), "reviewStatusId", "", 0, 1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReview_ReviewIterations(), this.getReviewIterationFacade(), null, "reviewIterations", null, 0, -1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCodeReview_CodeReviewEvents(), this.getCodeReviewEventFacade(), null, "codeReviewEvents", null, 0, -1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReview_ReviewCloseTime(), ecorePackage.getEDate(), "reviewCloseTime", null, 0, 1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReview_CloseTimestamp(), theRepositoryPackage.getTimestamp(), "closeTimestamp", null, 0, 1, CodeReview.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Concrete classes use their generated implementation class as instance class, while the
		// facade classes use the public interface with the generated-instance flag cleared.
		initEClass(codeReviewHandleEClass, CodeReviewHandle.class, "CodeReviewHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Facade metaclasses are declared both abstract and interface, so they cannot be
		// instantiated through the factory.
		initEClass(codeReviewHandleFacadeEClass, ICodeReviewHandle.class, "CodeReviewHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(codeReviewFacadeEClass, ICodeReview.class, "CodeReviewFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(issueEventEClass, IssueEvent.class, "IssueEvent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIssueEvent_Comment(), ecorePackage.getEString(), "comment", null, 0, 1, IssueEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueEvent_DateModified(), ecorePackage.getEDate(), "dateModified", null, 0, 1, IssueEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssueEvent_ModifiedTimestamp(), theRepositoryPackage.getTimestamp(), "modifiedTimestamp", null, 0, 1, IssueEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIssueEvent_Author(), theRepositoryPackage.getContributorHandleFacade(), null, "author", null, 0, 1, IssueEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The default literal "0" gives eventType an initial value of zero; issueNumber below uses
		// the same default.
		initEAttribute(getIssueEvent_EventType(), ecorePackage.getEInt(), "eventType", "0", 0, 1, IssueEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIssueEvent_VersionableStateAtCreationTime(), theScmPackage.getVersionableHandleFacade(), null, "versionableStateAtCreationTime", null, 0, 1, IssueEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(versionableIssueGroupEClass, VersionableIssueGroup.class, "VersionableIssueGroup", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getVersionableIssueGroup_Versionable(), theScmPackage.getVersionableHandleFacade(), null, "versionable", null, 0, 1, VersionableIssueGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Issues inside a group are contained and typed by the issue facade, the same type used
		// for the review's general issues.
		initEReference(getVersionableIssueGroup_Issues(), this.getIssueFacade(), null, "issues", null, 0, -1, VersionableIssueGroup.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(versionableIssueGroupFacadeEClass, IVersionableIssueGroup.class, "VersionableIssueGroupFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(issueEClass, Issue.class, "Issue", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIssue_Category(), ecorePackage.getEString(), "category", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_Summary(), ecorePackage.getEString(), "summary", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The change history is typed by the concrete IssueEvent class, not a facade, and is
		// contained by the issue.
		initEReference(getIssue_IssueChanges(), this.getIssueEvent(), null, "issueChanges", null, 0, -1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_MustFix(), ecorePackage.getEBoolean(), "mustFix", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_Resolved(), ecorePackage.getEBoolean(), "resolved", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_ResolvedDate(), ecorePackage.getEDate(), "resolvedDate", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_ResolvedTimestamp(), theRepositoryPackage.getTimestamp(), "resolvedTimestamp", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIssue_ResolvedUser(), theRepositoryPackage.getContributorHandleFacade(), null, "resolvedUser", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIssue_Author(), theRepositoryPackage.getContributorHandleFacade(), null, "author", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIssue_Versionable(), theScmPackage.getVersionableHandleFacade(), null, "versionable", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_LineNumber(), ecorePackage.getEInt(), "lineNumber", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// State is declared as an EMF long, while lineNumber above is an int.
		initEAttribute(getIssue_State(), ecorePackage.getELong(), "state", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_IssueId(), theRepositoryPackage.getUUID(), "issueId", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_IssueNumber(), ecorePackage.getEInt(), "issueNumber", "0", 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_CreationDate(), ecorePackage.getEDate(), "creationDate", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_CreationTimestamp(), theRepositoryPackage.getTimestamp(), "creationTimestamp", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Many-valued UUID attribute, the only multi-valued attribute on Issue.
		initEAttribute(getIssue_AssociatedWorkItems(), theRepositoryPackage.getUUID(), "associatedWorkItems", null, 0, -1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_RaisedOnChangeSetId(), theRepositoryPackage.getUUID(), "raisedOnChangeSetId", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_Tags(), ecorePackage.getEString(), "tags", null, 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_Description(), ecorePackage.getEString(), "description", "", 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_Resolution(), ecorePackage.getEString(), "resolution", "", 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIssue_IssueType(), ecorePackage.getEString(), "issueType", "", 0, 1, Issue.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(issueFacadeEClass, IIssue.class, "IssueFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// Because the instance class is Map.Entry and the features are named key and value, EMF
		// treats instances of this class as map entries.
		initEClass(reviewerToFileStatesMapEntryEClass, Map.Entry.class, "ReviewerToFileStatesMapEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getReviewerToFileStatesMapEntry_Key(), theRepositoryPackage.getUUID(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getReviewerToFileStatesMapEntry_Value(), theScmPackage.getVersionableHandleFacade(), null, "value", null, 0, -1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(reviewerToFileIdMapEntryEClass, Map.Entry.class, "ReviewerToFileIdMapEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getReviewerToFileIdMapEntry_Key(), theRepositoryPackage.getUUID(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// This value reference is the one feature in the package with the unique flag cleared; it
		// is single-valued and contained.
		initEReference(getReviewerToFileIdMapEntry_Value(), this.getMapOfFileIdToStateList(), null, "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(mapOfFileIdToStateListEClass, MapOfFileIdToStateList.class, "MapOfFileIdToStateList", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The wrapper contains its inner entries, so removing a wrapper removes its file-id
		// entries with it.
		initEReference(getMapOfFileIdToStateList_FileIdToStateList(), this.getFileIdToStatesList(), null, "fileIdToStateList", null, 0, -1, MapOfFileIdToStateList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Another Map.Entry class, giving the inner level of the nested map from UUID to state
		// list.
		initEClass(fileIdToStatesListEClass, Map.Entry.class, "FileIdToStatesList", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFileIdToStatesList_Key(), theRepositoryPackage.getUUID(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFileIdToStatesList_Value(), this.getStateList(), null, "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(stateListEClass, StateList.class, "StateList", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A many-valued list of UUIDs held under the name "states".
		initEAttribute(getStateList_States(), theRepositoryPackage.getUUID(), "states", null, 0, -1, StateList.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(reviewIterationEClass, ReviewIteration.class, "ReviewIteration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getReviewIteration_IterationSubmitTime(), ecorePackage.getEDate(), "iterationSubmitTime", null, 0, 1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewIteration_SubmitTimestamp(), theRepositoryPackage.getTimestamp(), "submitTimestamp", null, 0, 1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewIteration_IterationDoneTime(), ecorePackage.getEDate(), "iterationDoneTime", null, 0, 1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewIteration_DoneTimestamp(), theRepositoryPackage.getTimestamp(), "doneTimestamp", null, 0, 1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewIteration_IterationNumber(), ecorePackage.getEInt(), "iterationNumber", null, 0, 1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewIteration_Active(), ecorePackage.getEBoolean(), "active", null, 0, 1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewIteration_SubmitComment(), ecorePackage.getEString(), "submitComment", null, 0, 1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getReviewIteration_ChangeSets(), theScmPackage.getChangeSetHandleFacade(), null, "changeSets", null, 0, -1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Reviewer records are contained by the iteration, while the change sets above are only
		// referenced.
		initEReference(getReviewIteration_ReviewerRecords(), this.getReviewerRecordFacade(), null, "reviewerRecords", null, 0, -1, ReviewIteration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(reviewIterationFacadeEClass, IReviewIteration.class, "ReviewIterationFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(reviewerRecordEClass, ReviewerRecord.class, "ReviewerRecord", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getReviewerRecord_ReviewerStartTime(), ecorePackage.getEDate(), "reviewerStartTime", null, 0, 1, ReviewerRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewerRecord_StartTimestamp(), theRepositoryPackage.getTimestamp(), "startTimestamp", null, 0, 1, ReviewerRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewerRecord_ReviewerDoneTime(), ecorePackage.getEDate(), "reviewerDoneTime", null, 0, 1, ReviewerRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewerRecord_DoneTimestamp(), theRepositoryPackage.getTimestamp(), "doneTimestamp", null, 0, 1, ReviewerRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewerRecord_ReviewerSuppliedDuration(), ecorePackage.getEInt(), "reviewerSuppliedDuration", null, 0, 1, ReviewerRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewerRecord_DoneComment(), ecorePackage.getEString(), "doneComment", null, 0, 1, ReviewerRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getReviewerRecord_ReviewerStatusId(), ecorePackage.getEString(), "reviewerStatusId", null, 0, 1, ReviewerRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getReviewerRecord_Reviewer(), theRepositoryPackage.getContributorHandleFacade(), null, "reviewer", null, 0, 1, ReviewerRecord.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Facade for reviewer records; it is the declared type of the iteration's contained
		// reviewerRecords list.
		initEClass(reviewerRecordFacadeEClass, IReviewerRecord.class, "ReviewerRecordFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(codeReviewEventEClass, CodeReviewEvent.class, "CodeReviewEvent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getCodeReviewEvent_Originator(), theRepositoryPackage.getContributorHandleFacade(), null, "originator", null, 0, 1, CodeReviewEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReviewEvent_Type(), ecorePackage.getEString(), "type", null, 0, 1, CodeReviewEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReviewEvent_Description(), ecorePackage.getEString(), "description", null, 0, 1, CodeReviewEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReviewEvent_CreationDate(), ecorePackage.getEDate(), "creationDate", null, 0, 1, CodeReviewEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReviewEvent_IterationNumber(), ecorePackage.getEInt(), "iterationNumber", null, 0, 1, CodeReviewEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCodeReviewEvent_CreationTimestamp(), theRepositoryPackage.getTimestamp(), "creationTimestamp", null, 0, 1, CodeReviewEvent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Final class initialization; everything after this only attaches the resource and
		// annotations.
		initEClass(codeReviewEventFacadeEClass, ICodeReviewEvent.class, "CodeReviewEventFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// Create resource
		createResource("com.ibm.team.filesystem.reviews");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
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
		// Package-level annotation; each details array is read as alternating key and value
		// strings.
		String source = "teamPackage";		
		// Attached to the package itself rather than to a class, and sets readAccessPolicy to
		// PUBLIC at package level.
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			"clientBasePackage", "com.ibm.team.filesystem",
			"clientPackagePrefix", "",
			"clientPackageSuffix", "common.internal",
			"dbMapQueryablePropertiesOnly", "false",
			"readAccessPolicy", "PUBLIC"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";		
		// The review class and its handle use APPLICATION_MANAGED for readAccessPolicy, whereas
		// the other concrete classes use USE_READ_ACCESS_POLICY_OF_PACKAGE.
		addAnnotation
		  (codeReviewEClass, 
		   source, 
		   new String[] {
			"allowsStateExtensions", "false",
			"dbPersistable", "true",
			"hasHandle", "false",
			"indices", "",
			"queryModelVisibility", "DEFAULT",
			"readAccessPolicy", "APPLICATION_MANAGED"
		   });		
		addAnnotation
		  (codeReviewHandleEClass, 
		   source, 
		   new String[] {
			"allowsStateExtensions", "false",
			"dbPersistable", "true",
			"hasHandle", "false",
			"indices", "",
			"queryModelVisibility", "DEFAULT",
			"readAccessPolicy", "APPLICATION_MANAGED"
		   });		
		// Facade classes carry only a facadeForClass entry naming the concrete class they stand
		// for.
		addAnnotation
		  (codeReviewHandleFacadeEClass, 
		   source, 
		   new String[] {
			"facadeForClass", "CodeReviewHandle"
		   });
		addAnnotation
		  (codeReviewFacadeEClass, 
		   source, 
		   new String[] {
			"facadeForClass", "CodeReview"
		   });
		// Concrete non-review classes all share the same six detail pairs, differing from the
		// review class only in readAccessPolicy.
		addAnnotation
		  (issueEventEClass, 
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
		  (versionableIssueGroupEClass, 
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
		  (versionableIssueGroupFacadeEClass, 
		   source, 
		   new String[] {
			"facadeForClass", "VersionableIssueGroup"
		   });
		addAnnotation
		  (issueEClass, 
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
		  (issueFacadeEClass, 
		   source, 
		   new String[] {
			"facadeForClass", "Issue"
		   });
		addAnnotation
		  (reviewerToFileStatesMapEntryEClass, 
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
		  (reviewerToFileIdMapEntryEClass, 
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
		  (mapOfFileIdToStateListEClass, 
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
		  (fileIdToStatesListEClass, 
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
		  (stateListEClass, 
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
		  (reviewIterationEClass, 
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
		  (reviewIterationFacadeEClass, 
		   source, 
		   new String[] {
			"facadeForClass", "ReviewIteration"
		   });
		addAnnotation
		  (reviewerRecordEClass, 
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
		  (reviewerRecordFacadeEClass, 
		   source, 
		   new String[] {
			"facadeForClass", "ReviewerRecord"
		   });
		addAnnotation
		  (codeReviewEventEClass, 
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
		  (codeReviewEventFacadeEClass, 
		   source, 
		   new String[] {
			"facadeForClass", "CodeReviewEvent"
		   });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 */
	protected void createQueryablePropertyAnnotations() {
		// Marks a chosen subset of features, not all of them; each gets the same two pairs, unique
		// false and visibility DEFAULT.
		String source = "queryableProperty";		
		// The feature objects are fetched through the indexed getters, so these annotations land
		// on the right features only while the getter positions match the create order.
		addAnnotation
		  (getCodeReview_ChangeSets(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_TargetWorkspace(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_VersionableIssues(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_GeneralIssues(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_WorkItem(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_CreationDate(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_CreationTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_Author(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_ReviewStatusId(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_ReviewIterations(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReview_CodeReviewEvents(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		// closeTimestamp is annotated here while reviewCloseTime is not; likewise creation
		// timestamps and dates are annotated selectively per class.
		addAnnotation
		  (getCodeReview_CloseTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssueEvent_ModifiedTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssueEvent_Author(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getVersionableIssueGroup_Issues(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_Category(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_MustFix(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_Resolved(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_ResolvedTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_ResolvedUser(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_Author(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_Versionable(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_CreationTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_RaisedOnChangeSetId(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_Tags(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_Resolution(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getIssue_IssueType(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewIteration_SubmitTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewIteration_DoneTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewIteration_IterationNumber(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewIteration_Active(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewIteration_ReviewerRecords(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewerRecord_StartTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewerRecord_DoneTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewerRecord_ReviewerStatusId(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getReviewerRecord_Reviewer(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReviewEvent_Originator(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReviewEvent_Type(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReviewEvent_IterationNumber(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });		
		addAnnotation
		  (getCodeReviewEvent_CreationTimestamp(), 
		   source, 
		   new String[] {
			"unique", "false",
			"visibility", "DEFAULT"
		   });
	}

	/**
	 * Initializes the annotations for <b>teamReference</b>.
	 */
	protected void createTeamReferenceAnnotations() {
		// Annotates references with belongsToHandle, forceNonHandleType and minRetrievalProfile
		// details.
		String source = "teamReference";		
		addAnnotation
		  (getCodeReview_ChangeSets(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_TargetWorkspace(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_VersionableIssues(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_GeneralIssues(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_WorkItem(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_ReviewerViewedFileStates(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_ReviewerViewedFiles(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		// The creationDate attribute is annotated here with the attribute-style key set
		// (dbStringSize and id instead of forceNonHandleType), the same pairs it also gets from
		// the teamAttribute annotations.
		addAnnotation
		  (getCodeReview_CreationDate(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_Author(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_ReviewIterations(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_CodeReviewEvents(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueEvent_Author(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueEvent_VersionableStateAtCreationTime(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getVersionableIssueGroup_Versionable(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getVersionableIssueGroup_Issues(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_IssueChanges(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_ResolvedUser(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_Author(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_Versionable(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerToFileStatesMapEntry_Value(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerToFileIdMapEntry_Value(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getMapOfFileIdToStateList_FileIdToStateList(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getFileIdToStatesList_Value(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_ChangeSets(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_ReviewerRecords(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerRecord_Reviewer(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewEvent_Originator(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"forceNonHandleType", "false",
			"minRetrievalProfile", "LARGE"
		   });
	}

	/**
	 * Initializes the annotations for <b>com.ibm.team.codegen.helperTypeMarker</b>.
	 */
	protected void createComAnnotations() {
		// Each entry has an empty details array, so the annotation only marks the element with
		// this source.
		String source = "com.ibm.team.codegen.helperTypeMarker";		
		// The eleven classes marked here are exactly the ones given the repository helper type as
		// supertype during initialization.
		addAnnotation
		  (issueEventEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (versionableIssueGroupEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (issueEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (reviewerToFileStatesMapEntryEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (reviewerToFileIdMapEntryEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (mapOfFileIdToStateListEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (fileIdToStatesListEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (stateListEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (reviewIterationEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (reviewerRecordEClass, 
		   source, 
		   new String[] {
		   });		
		addAnnotation
		  (codeReviewEventEClass, 
		   source, 
		   new String[] {
		   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
		// Annotates attributes; every entry has belongsToHandle false, id false and
		// minRetrievalProfile LARGE, and only dbStringSize varies.
		String source = "teamAttribute";		
		// Dates, timestamps, ids, numbers and flags use dbStringSize SMALL throughout.
		addAnnotation
		  (getCodeReview_CreationDate(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_CreationTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_ReviewStatusId(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_ReviewCloseTime(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReview_CloseTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		// The issue event comment is one of the attributes given dbStringSize LARGE, along with
		// the issue description, the submit comment and the done comment.
		addAnnotation
		  (getIssueEvent_Comment(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "LARGE",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueEvent_DateModified(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueEvent_ModifiedTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssueEvent_EventType(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_Category(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_Summary(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_MustFix(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_Resolved(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_ResolvedDate(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_ResolvedTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_LineNumber(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_State(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_IssueId(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_IssueNumber(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_CreationDate(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_CreationTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_AssociatedWorkItems(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_RaisedOnChangeSetId(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		// Tags is the only attribute with dbStringSize MEDIUM.
		addAnnotation
		  (getIssue_Tags(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "MEDIUM",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_Description(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "LARGE",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_Resolution(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getIssue_IssueType(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerToFileStatesMapEntry_Key(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerToFileIdMapEntry_Key(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getFileIdToStatesList_Key(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getStateList_States(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_IterationSubmitTime(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_SubmitTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_IterationDoneTime(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_DoneTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_IterationNumber(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_Active(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewIteration_SubmitComment(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "LARGE",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerRecord_ReviewerStartTime(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerRecord_StartTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerRecord_ReviewerDoneTime(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerRecord_DoneTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerRecord_ReviewerSuppliedDuration(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerRecord_DoneComment(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "LARGE",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getReviewerRecord_ReviewerStatusId(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewEvent_Type(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		// The event description stays SMALL even though the issue description is LARGE.
		addAnnotation
		  (getCodeReviewEvent_Description(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewEvent_CreationDate(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		addAnnotation
		  (getCodeReviewEvent_IterationNumber(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });		
		// Last teamAttribute entry; creationTimestamp is also annotated as queryable, so it
		// carries both annotation sources.
		addAnnotation
		  (getCodeReviewEvent_CreationTimestamp(), 
		   source, 
		   new String[] {
			"belongsToHandle", "false",
			"dbStringSize", "SMALL",
			"id", "false",
			"minRetrievalProfile", "LARGE"
		   });
	}

} //ReviewsPackageImpl
