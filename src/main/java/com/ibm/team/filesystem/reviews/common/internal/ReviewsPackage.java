/*
 * Describes the reviews model as an EMF package: it publishes the package name, namespace URI and
 * prefix, one shared package instance, and integer IDs for twenty classifiers and their structural
 * features. Each classifier block gives a class ID, then feature IDs numbered from zero, then a
 * feature count one past the last ID. Getter methods return the EClass, EAttribute or EReference
 * objects for those classifiers and features. The nested Literals interface stores the same
 * objects in constants by calling those getters on eINSTANCE. Because eINSTANCE comes from
 * ReviewsPackageImpl.init() when this interface is first initialized, reading any literal forces
 * that setup to run first.
 */
package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.internal.impl.ReviewsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extending EPackage lets the package object be used wherever EMF expects a package. The int IDs
 * below are compile-time constants that Java inlines into the code using them, so changing one
 * means recompiling those users. The getters and eINSTANCE need the implementation class at run
 * time.
 */
public interface ReviewsPackage extends EPackage {

    /**
     * eNAME and eNS_PREFIX hold the same text, while eNS_URI is the longer dotted name.
     */
    String eNAME = "reviews"; //$NON-NLS-1$

    String eNS_URI = "com.ibm.team.filesystem.reviews"; //$NON-NLS-1$

    String eNS_PREFIX = "reviews"; //$NON-NLS-1$

    /**
     * Set once, from whatever ReviewsPackageImpl.init() returns, when this interface is
     * initialized. Every Literals initializer reads this field, so init() has to finish before any
     * literal exists. An exception thrown there surfaces as an initialization error on first use
     * of the interface.
     */
    ReviewsPackage eINSTANCE = ReviewsPackageImpl.init();

    /**
     * Class ID of the code review classifier. Class IDs run from 0 through 19 in the order the
     * blocks appear, one for each of the twenty getters below that return EClass.
     */
    int CODE_REVIEW = 0;
    /**
     * IDs 0 to 3 carry the same names and numbers as the four CODE_REVIEW_HANDLE features, so each
     * of those features has one ID in both classes. Keep the two blocks in step if either changes.
     */
    int CODE_REVIEW__STATE_ID = 0;
    int CODE_REVIEW__ITEM_ID = 1;
    int CODE_REVIEW__ORIGIN = 2;
    int CODE_REVIEW__IMMUTABLE = 3;
    /**
     * IDs 4 to 20 have no getter in this interface and no entry in Literals; here they exist only
     * as numbers.
     */
    int CODE_REVIEW__CONTEXT_ID = 4;
    int CODE_REVIEW__MODIFIED = 5;
    int CODE_REVIEW__MODIFIED_BY = 6;
    int CODE_REVIEW__WORKING_COPY = 7;
    int CODE_REVIEW__STRING_EXTENSIONS = 8;
    int CODE_REVIEW__INT_EXTENSIONS = 9;
    int CODE_REVIEW__BOOLEAN_EXTENSIONS = 10;
    int CODE_REVIEW__TIMESTAMP_EXTENSIONS = 11;
    int CODE_REVIEW__LONG_EXTENSIONS = 12;
    int CODE_REVIEW__LARGE_STRING_EXTENSIONS = 13;
    int CODE_REVIEW__MEDIUM_STRING_EXTENSIONS = 14;
    int CODE_REVIEW__BIG_DECIMAL_EXTENSIONS = 15;
    int CODE_REVIEW__FLOAT_EXTENSIONS = 16;
    int CODE_REVIEW__MERGE_PREDECESSOR = 17;
    int CODE_REVIEW__WORKING_COPY_PREDECESSOR = 18;
    int CODE_REVIEW__WORKING_COPY_MERGE_PREDECESSOR = 19;
    int CODE_REVIEW__PREDECESSOR = 20;
    /**
     * From CHANGE_SETS at 21 onward, every feature has a matching getter and Literals constant, in
     * the same order as these IDs.
     */
    int CODE_REVIEW__CHANGE_SETS = 21;
    int CODE_REVIEW__TARGET_WORKSPACE = 22;
    int CODE_REVIEW__VERSIONABLE_ISSUES = 23;
    int CODE_REVIEW__GENERAL_ISSUES = 24;
    int CODE_REVIEW__WORK_ITEM = 25;
    int CODE_REVIEW__REVIEWER_VIEWED_FILE_STATES = 26;
    int CODE_REVIEW__REVIEWER_VIEWED_FILES = 27;
    int CODE_REVIEW__CREATION_DATE = 28;
    int CODE_REVIEW__CREATION_TIMESTAMP = 29;
    int CODE_REVIEW__AUTHOR = 30;
    int CODE_REVIEW__REVIEW_STATUS_ID = 31;
    int CODE_REVIEW__REVIEW_ITERATIONS = 32;
    int CODE_REVIEW__CODE_REVIEW_EVENTS = 33;
    int CODE_REVIEW__REVIEW_CLOSE_TIME = 34;
    int CODE_REVIEW__CLOSE_TIMESTAMP = 35;
    /**
     * Equals the number of IDs above: they run from 0 to 35, so the count is 36. Inserting a
     * feature in the middle means shifting every later ID up by one and raising this count to 37.
     */
    int CODE_REVIEW_FEATURE_COUNT = 36;

    /**
     * The handle classifier lists only the four features it shares by name and number with
     * CODE_REVIEW, hence its count of 4.
     */
    int CODE_REVIEW_HANDLE = 1;
    int CODE_REVIEW_HANDLE__STATE_ID = 0;
    int CODE_REVIEW_HANDLE__ITEM_ID = 1;
    int CODE_REVIEW_HANDLE__ORIGIN = 2;
    int CODE_REVIEW_HANDLE__IMMUTABLE = 3;
    int CODE_REVIEW_HANDLE_FEATURE_COUNT = 4;

    /**
     * Each facade classifier in this interface declares no features, so its count is 0 and its
     * only getter returns the EClass.
     */
    int CODE_REVIEW_HANDLE_FACADE = 2;
    int CODE_REVIEW_HANDLE_FACADE_FEATURE_COUNT = 0;

    int CODE_REVIEW_FACADE = 3;
    int CODE_REVIEW_FACADE_FEATURE_COUNT = 0;

    /**
     * Like every later non-facade block, issue event features begin with INTERNAL_ID at 0.
     * INTERNAL_ID has no getter or literal, so the getters cover IDs 1 to 6 only.
     */
    int ISSUE_EVENT = 4;
    int ISSUE_EVENT__INTERNAL_ID = 0;
    int ISSUE_EVENT__COMMENT = 1;
    int ISSUE_EVENT__DATE_MODIFIED = 2;
    int ISSUE_EVENT__MODIFIED_TIMESTAMP = 3;
    int ISSUE_EVENT__AUTHOR = 4;
    int ISSUE_EVENT__EVENT_TYPE = 5;
    int ISSUE_EVENT__VERSIONABLE_STATE_AT_CREATION_TIME = 6;
    /**
     * Seven IDs, 0 to 6, give a count of 7.
     */
    int ISSUE_EVENT_FEATURE_COUNT = 7;

    /**
     * VERSIONABLE and ISSUES are both references, as the EReference return type of their getters
     * shows.
     */
    int VERSIONABLE_ISSUE_GROUP = 5;
    int VERSIONABLE_ISSUE_GROUP__INTERNAL_ID = 0;
    int VERSIONABLE_ISSUE_GROUP__VERSIONABLE = 1;
    int VERSIONABLE_ISSUE_GROUP__ISSUES = 2;
    int VERSIONABLE_ISSUE_GROUP_FEATURE_COUNT = 3;

    int VERSIONABLE_ISSUE_GROUP_FACADE = 6;
    int VERSIONABLE_ISSUE_GROUP_FACADE_FEATURE_COUNT = 0;

    /**
     * Date fields come in adjacent pairs: RESOLVED_DATE at 6 with RESOLVED_TIMESTAMP at 7, and
     * CREATION_DATE at 15 with CREATION_TIMESTAMP at 16. Both members of each pair are separate
     * attributes with their own IDs.
     */
    int ISSUE = 7;
    int ISSUE__INTERNAL_ID = 0;
    int ISSUE__CATEGORY = 1;
    int ISSUE__SUMMARY = 2;
    /**
     * ISSUE_CHANGES is one of four references in this class, along with RESOLVED_USER, AUTHOR and
     * VERSIONABLE. Every other Issue feature that has a getter is an attribute.
     */
    int ISSUE__ISSUE_CHANGES = 3;
    int ISSUE__MUST_FIX = 4;
    int ISSUE__RESOLVED = 5;
    int ISSUE__RESOLVED_DATE = 6;
    int ISSUE__RESOLVED_TIMESTAMP = 7;
    int ISSUE__RESOLVED_USER = 8;
    int ISSUE__AUTHOR = 9;
    int ISSUE__VERSIONABLE = 10;
    int ISSUE__LINE_NUMBER = 11;
    int ISSUE__STATE = 12;
    int ISSUE__ISSUE_ID = 13;
    int ISSUE__ISSUE_NUMBER = 14;
    int ISSUE__CREATION_DATE = 15;
    int ISSUE__CREATION_TIMESTAMP = 16;
    int ISSUE__ASSOCIATED_WORK_ITEMS = 17;
    int ISSUE__RAISED_ON_CHANGE_SET_ID = 18;
    int ISSUE__TAGS = 19;
    int ISSUE__DESCRIPTION = 20;
    int ISSUE__RESOLUTION = 21;
    int ISSUE__ISSUE_TYPE = 22;
    /**
     * IDs 0 to 22 give a count of 23.
     */
    int ISSUE_FEATURE_COUNT = 23;

    int ISSUE_FACADE = 8;
    int ISSUE_FACADE_FEATURE_COUNT = 0;

    /**
     * The two reviewer map-entry classifiers share one layout: INTERNAL_ID at 0, KEY at 1 as an
     * attribute and VALUE at 2 as a reference.
     */
    int REVIEWER_TO_FILE_STATES_MAP_ENTRY = 9;
    int REVIEWER_TO_FILE_STATES_MAP_ENTRY__INTERNAL_ID = 0;
    int REVIEWER_TO_FILE_STATES_MAP_ENTRY__KEY = 1;
    int REVIEWER_TO_FILE_STATES_MAP_ENTRY__VALUE = 2;
    int REVIEWER_TO_FILE_STATES_MAP_ENTRY_FEATURE_COUNT = 3;

    int REVIEWER_TO_FILE_ID_MAP_ENTRY = 10;
    int REVIEWER_TO_FILE_ID_MAP_ENTRY__INTERNAL_ID = 0;
    int REVIEWER_TO_FILE_ID_MAP_ENTRY__KEY = 1;
    int REVIEWER_TO_FILE_ID_MAP_ENTRY__VALUE = 2;
    int REVIEWER_TO_FILE_ID_MAP_ENTRY_FEATURE_COUNT = 3;

    /**
     * Holds one exposed feature, the reference FILE_ID_TO_STATE_LIST at 1, so with INTERNAL_ID the
     * count is 2.
     */
    int MAP_OF_FILE_ID_TO_STATE_LIST = 11;
    int MAP_OF_FILE_ID_TO_STATE_LIST__INTERNAL_ID = 0;
    int MAP_OF_FILE_ID_TO_STATE_LIST__FILE_ID_TO_STATE_LIST = 1;
    int MAP_OF_FILE_ID_TO_STATE_LIST_FEATURE_COUNT = 2;

    /**
     * A key/value pair shaped like the reviewer map entries: KEY is an attribute and VALUE is a
     * reference.
     */
    int FILE_ID_TO_STATES_LIST = 12;
    int FILE_ID_TO_STATES_LIST__INTERNAL_ID = 0;
    int FILE_ID_TO_STATES_LIST__KEY = 1;
    int FILE_ID_TO_STATES_LIST__VALUE = 2;
    int FILE_ID_TO_STATES_LIST_FEATURE_COUNT = 3;

    /**
     * STATES at 1 is an attribute, not a reference, since getStateList_States() returns
     * EAttribute.
     */
    int STATE_LIST = 13;
    int STATE_LIST__INTERNAL_ID = 0;
    int STATE_LIST__STATES = 1;
    int STATE_LIST_FEATURE_COUNT = 2;

    /**
     * Times come in adjacent pairs: submit time at 1 with its timestamp at 2, and done time at 3
     * with its timestamp at 4. CHANGE_SETS and REVIEWER_RECORDS, the last two IDs, are the only
     * references here.
     */
    int REVIEW_ITERATION = 14;
    int REVIEW_ITERATION__INTERNAL_ID = 0;
    int REVIEW_ITERATION__ITERATION_SUBMIT_TIME = 1;
    int REVIEW_ITERATION__SUBMIT_TIMESTAMP = 2;
    int REVIEW_ITERATION__ITERATION_DONE_TIME = 3;
    int REVIEW_ITERATION__DONE_TIMESTAMP = 4;
    int REVIEW_ITERATION__ITERATION_NUMBER = 5;
    int REVIEW_ITERATION__ACTIVE = 6;
    int REVIEW_ITERATION__SUBMIT_COMMENT = 7;
    int REVIEW_ITERATION__CHANGE_SETS = 8;
    int REVIEW_ITERATION__REVIEWER_RECORDS = 9;
    /**
     * IDs 0 to 9 give a count of 10.
     */
    int REVIEW_ITERATION_FEATURE_COUNT = 10;

    int REVIEW_ITERATION_FACADE = 15;
    int REVIEW_ITERATION_FACADE_FEATURE_COUNT = 0;

    /**
     * REVIEWER at 8 is the only reference; every other feature here that has a getter is an
     * attribute, including the time and timestamp pairs at 1 to 4.
     */
    int REVIEWER_RECORD = 16;
    int REVIEWER_RECORD__INTERNAL_ID = 0;
    int REVIEWER_RECORD__REVIEWER_START_TIME = 1;
    int REVIEWER_RECORD__START_TIMESTAMP = 2;
    int REVIEWER_RECORD__REVIEWER_DONE_TIME = 3;
    int REVIEWER_RECORD__DONE_TIMESTAMP = 4;
    int REVIEWER_RECORD__REVIEWER_SUPPLIED_DURATION = 5;
    int REVIEWER_RECORD__DONE_COMMENT = 6;
    int REVIEWER_RECORD__REVIEWER_STATUS_ID = 7;
    int REVIEWER_RECORD__REVIEWER = 8;
    int REVIEWER_RECORD_FEATURE_COUNT = 9;

    int REVIEWER_RECORD_FACADE = 17;
    int REVIEWER_RECORD_FACADE_FEATURE_COUNT = 0;

    /**
     * ORIGINATOR at 1 is the only reference. Unlike the other date pairs, these two are not
     * adjacent: ITERATION_NUMBER at 5 sits between CREATION_DATE at 4 and CREATION_TIMESTAMP at 6,
     * and the getters and literals follow that same order.
     */
    int CODE_REVIEW_EVENT = 18;
    int CODE_REVIEW_EVENT__INTERNAL_ID = 0;
    int CODE_REVIEW_EVENT__ORIGINATOR = 1;
    int CODE_REVIEW_EVENT__TYPE = 2;
    int CODE_REVIEW_EVENT__DESCRIPTION = 3;
    int CODE_REVIEW_EVENT__CREATION_DATE = 4;
    int CODE_REVIEW_EVENT__ITERATION_NUMBER = 5;
    int CODE_REVIEW_EVENT__CREATION_TIMESTAMP = 6;
    /**
     * IDs 0 to 6 give a count of 7.
     */
    int CODE_REVIEW_EVENT_FEATURE_COUNT = 7;

    int CODE_REVIEW_EVENT_FACADE = 19;
    int CODE_REVIEW_EVENT_FACADE_FEATURE_COUNT = 0;

    /**
     * Each getter's name joins a classifier name and, after an underscore, a feature name. It
     * returns an EClass for a classifier, an EAttribute for a value feature or an EReference for a
     * link. The object comes from the implementation behind eINSTANCE.
     */
    EClass getCodeReview();

    /**
     * The fifteen CodeReview feature getters run from ChangeSets to CloseTimestamp, matching IDs
     * 21 to 35 in order.
     */
    EReference getCodeReview_ChangeSets();

    EReference getCodeReview_TargetWorkspace();

    EReference getCodeReview_VersionableIssues();

    EReference getCodeReview_GeneralIssues();

    EReference getCodeReview_WorkItem();

    EReference getCodeReview_ReviewerViewedFileStates();

    EReference getCodeReview_ReviewerViewedFiles();

    EAttribute getCodeReview_CreationDate();

    EAttribute getCodeReview_CreationTimestamp();

    EReference getCodeReview_Author();

    EAttribute getCodeReview_ReviewStatusId();

    EReference getCodeReview_ReviewIterations();

    EReference getCodeReview_CodeReviewEvents();

    EAttribute getCodeReview_ReviewCloseTime();

    EAttribute getCodeReview_CloseTimestamp();

    /**
     * The handle's four feature IDs have no getters here; only its EClass is exposed.
     */
    EClass getCodeReviewHandle();

    EClass getCodeReviewHandleFacade();

    EClass getCodeReviewFacade();

    EClass getIssueEvent();

    EAttribute getIssueEvent_Comment();

    EAttribute getIssueEvent_DateModified();

    EAttribute getIssueEvent_ModifiedTimestamp();

    EReference getIssueEvent_Author();

    EAttribute getIssueEvent_EventType();

    EReference getIssueEvent_VersionableStateAtCreationTime();

    EClass getVersionableIssueGroup();

    EReference getVersionableIssueGroup_Versionable();

    EReference getVersionableIssueGroup_Issues();

    EClass getVersionableIssueGroupFacade();

    EClass getIssue();

    EAttribute getIssue_Category();

    EAttribute getIssue_Summary();

    EReference getIssue_IssueChanges();

    EAttribute getIssue_MustFix();

    EAttribute getIssue_Resolved();

    EAttribute getIssue_ResolvedDate();

    EAttribute getIssue_ResolvedTimestamp();

    EReference getIssue_ResolvedUser();

    EReference getIssue_Author();

    EReference getIssue_Versionable();

    EAttribute getIssue_LineNumber();

    EAttribute getIssue_State();

    EAttribute getIssue_IssueId();

    EAttribute getIssue_IssueNumber();

    EAttribute getIssue_CreationDate();

    EAttribute getIssue_CreationTimestamp();

    EAttribute getIssue_AssociatedWorkItems();

    EAttribute getIssue_RaisedOnChangeSetId();

    EAttribute getIssue_Tags();

    EAttribute getIssue_Description();

    EAttribute getIssue_Resolution();

    EAttribute getIssue_IssueType();

    EClass getIssueFacade();

    /**
     * For both reviewer maps and for FileIdToStatesList, key getters return EAttribute and value
     * getters return EReference.
     */
    EClass getReviewerToFileStatesMapEntry();

    EAttribute getReviewerToFileStatesMapEntry_Key();

    EReference getReviewerToFileStatesMapEntry_Value();

    EClass getReviewerToFileIdMapEntry();

    EAttribute getReviewerToFileIdMapEntry_Key();

    EReference getReviewerToFileIdMapEntry_Value();

    EClass getMapOfFileIdToStateList();

    EReference getMapOfFileIdToStateList_FileIdToStateList();

    EClass getFileIdToStatesList();

    EAttribute getFileIdToStatesList_Key();

    EReference getFileIdToStatesList_Value();

    EClass getStateList();

    EAttribute getStateList_States();

    EClass getReviewIteration();

    EAttribute getReviewIteration_IterationSubmitTime();

    EAttribute getReviewIteration_SubmitTimestamp();

    EAttribute getReviewIteration_IterationDoneTime();

    EAttribute getReviewIteration_DoneTimestamp();

    EAttribute getReviewIteration_IterationNumber();

    EAttribute getReviewIteration_Active();

    EAttribute getReviewIteration_SubmitComment();

    EReference getReviewIteration_ChangeSets();

    EReference getReviewIteration_ReviewerRecords();

    EClass getReviewIterationFacade();

    EClass getReviewerRecord();

    EAttribute getReviewerRecord_ReviewerStartTime();

    EAttribute getReviewerRecord_StartTimestamp();

    EAttribute getReviewerRecord_ReviewerDoneTime();

    EAttribute getReviewerRecord_DoneTimestamp();

    EAttribute getReviewerRecord_ReviewerSuppliedDuration();

    EAttribute getReviewerRecord_DoneComment();

    EAttribute getReviewerRecord_ReviewerStatusId();

    EReference getReviewerRecord_Reviewer();

    EClass getReviewerRecordFacade();

    EClass getCodeReviewEvent();

    EReference getCodeReviewEvent_Originator();

    EAttribute getCodeReviewEvent_Type();

    EAttribute getCodeReviewEvent_Description();

    EAttribute getCodeReviewEvent_CreationDate();

    EAttribute getCodeReviewEvent_IterationNumber();

    EAttribute getCodeReviewEvent_CreationTimestamp();

    EClass getCodeReviewEventFacade();

    /**
     * Returns this package's ReviewsFactory. Like every other getter here, it is reached through
     * eINSTANCE or an instance of the implementation.
     */
    ReviewsFactory getReviewsFactory();

    /**
     * Holds each classifier and each exposed feature as a constant, so callers can write a name
     * such as Literals.ISSUE__SUMMARY instead of calling a getter. The fields are set in
     * declaration order when Literals is first initialized. Each initializer reads
     * ReviewsPackage.eINSTANCE, which initializes the outer interface and runs
     * ReviewsPackageImpl.init() before the first getter call. These are not compile-time
     * constants, so they are read at run time.
     */
    public interface Literals {

        /**
         * Literal names reuse the outer int names. ReviewsPackage.CODE_REVIEW is the int ID 0,
         * while ReviewsPackage.Literals.CODE_REVIEW is the EClass object. Inside Literals the
         * simple name means the EClass, so qualify the name when the ID is wanted.
         */
        EClass CODE_REVIEW = ReviewsPackage.eINSTANCE.getCodeReview();
        EReference CODE_REVIEW__CHANGE_SETS = ReviewsPackage.eINSTANCE.getCodeReview_ChangeSets();
        EReference CODE_REVIEW__TARGET_WORKSPACE = ReviewsPackage.eINSTANCE.getCodeReview_TargetWorkspace();
        EReference CODE_REVIEW__VERSIONABLE_ISSUES = ReviewsPackage.eINSTANCE.getCodeReview_VersionableIssues();
        EReference CODE_REVIEW__GENERAL_ISSUES = ReviewsPackage.eINSTANCE.getCodeReview_GeneralIssues();
        EReference CODE_REVIEW__WORK_ITEM = ReviewsPackage.eINSTANCE.getCodeReview_WorkItem();
        EReference CODE_REVIEW__REVIEWER_VIEWED_FILE_STATES = ReviewsPackage.eINSTANCE.getCodeReview_ReviewerViewedFileStates();
        EReference CODE_REVIEW__REVIEWER_VIEWED_FILES = ReviewsPackage.eINSTANCE.getCodeReview_ReviewerViewedFiles();
        EAttribute CODE_REVIEW__CREATION_DATE = ReviewsPackage.eINSTANCE.getCodeReview_CreationDate();
        EAttribute CODE_REVIEW__CREATION_TIMESTAMP = ReviewsPackage.eINSTANCE.getCodeReview_CreationTimestamp();
        EReference CODE_REVIEW__AUTHOR = ReviewsPackage.eINSTANCE.getCodeReview_Author();
        EAttribute CODE_REVIEW__REVIEW_STATUS_ID = ReviewsPackage.eINSTANCE.getCodeReview_ReviewStatusId();
        EReference CODE_REVIEW__REVIEW_ITERATIONS = ReviewsPackage.eINSTANCE.getCodeReview_ReviewIterations();
        EReference CODE_REVIEW__CODE_REVIEW_EVENTS = ReviewsPackage.eINSTANCE.getCodeReview_CodeReviewEvents();
        EAttribute CODE_REVIEW__REVIEW_CLOSE_TIME = ReviewsPackage.eINSTANCE.getCodeReview_ReviewCloseTime();
        EAttribute CODE_REVIEW__CLOSE_TIMESTAMP = ReviewsPackage.eINSTANCE.getCodeReview_CloseTimestamp();

        /**
         * Classifiers with no exposed features get a single literal for the EClass, as do the
         * facades.
         */
        EClass CODE_REVIEW_HANDLE = ReviewsPackage.eINSTANCE.getCodeReviewHandle();

        EClass CODE_REVIEW_HANDLE_FACADE = ReviewsPackage.eINSTANCE.getCodeReviewHandleFacade();

        EClass CODE_REVIEW_FACADE = ReviewsPackage.eINSTANCE.getCodeReviewFacade();

        EClass ISSUE_EVENT = ReviewsPackage.eINSTANCE.getIssueEvent();
        EAttribute ISSUE_EVENT__COMMENT = ReviewsPackage.eINSTANCE.getIssueEvent_Comment();
        EAttribute ISSUE_EVENT__DATE_MODIFIED = ReviewsPackage.eINSTANCE.getIssueEvent_DateModified();
        EAttribute ISSUE_EVENT__MODIFIED_TIMESTAMP = ReviewsPackage.eINSTANCE.getIssueEvent_ModifiedTimestamp();
        EReference ISSUE_EVENT__AUTHOR = ReviewsPackage.eINSTANCE.getIssueEvent_Author();
        EAttribute ISSUE_EVENT__EVENT_TYPE = ReviewsPackage.eINSTANCE.getIssueEvent_EventType();
        EReference ISSUE_EVENT__VERSIONABLE_STATE_AT_CREATION_TIME = ReviewsPackage.eINSTANCE.getIssueEvent_VersionableStateAtCreationTime();

        EClass VERSIONABLE_ISSUE_GROUP = ReviewsPackage.eINSTANCE.getVersionableIssueGroup();
        EReference VERSIONABLE_ISSUE_GROUP__VERSIONABLE = ReviewsPackage.eINSTANCE.getVersionableIssueGroup_Versionable();
        EReference VERSIONABLE_ISSUE_GROUP__ISSUES = ReviewsPackage.eINSTANCE.getVersionableIssueGroup_Issues();

        EClass VERSIONABLE_ISSUE_GROUP_FACADE = ReviewsPackage.eINSTANCE.getVersionableIssueGroupFacade();

        EClass ISSUE = ReviewsPackage.eINSTANCE.getIssue();
        EAttribute ISSUE__CATEGORY = ReviewsPackage.eINSTANCE.getIssue_Category();
        EAttribute ISSUE__SUMMARY = ReviewsPackage.eINSTANCE.getIssue_Summary();
        EReference ISSUE__ISSUE_CHANGES = ReviewsPackage.eINSTANCE.getIssue_IssueChanges();
        EAttribute ISSUE__MUST_FIX = ReviewsPackage.eINSTANCE.getIssue_MustFix();
        EAttribute ISSUE__RESOLVED = ReviewsPackage.eINSTANCE.getIssue_Resolved();
        EAttribute ISSUE__RESOLVED_DATE = ReviewsPackage.eINSTANCE.getIssue_ResolvedDate();
        EAttribute ISSUE__RESOLVED_TIMESTAMP = ReviewsPackage.eINSTANCE.getIssue_ResolvedTimestamp();
        EReference ISSUE__RESOLVED_USER = ReviewsPackage.eINSTANCE.getIssue_ResolvedUser();
        EReference ISSUE__AUTHOR = ReviewsPackage.eINSTANCE.getIssue_Author();
        EReference ISSUE__VERSIONABLE = ReviewsPackage.eINSTANCE.getIssue_Versionable();
        EAttribute ISSUE__LINE_NUMBER = ReviewsPackage.eINSTANCE.getIssue_LineNumber();
        EAttribute ISSUE__STATE = ReviewsPackage.eINSTANCE.getIssue_State();
        EAttribute ISSUE__ISSUE_ID = ReviewsPackage.eINSTANCE.getIssue_IssueId();
        EAttribute ISSUE__ISSUE_NUMBER = ReviewsPackage.eINSTANCE.getIssue_IssueNumber();
        EAttribute ISSUE__CREATION_DATE = ReviewsPackage.eINSTANCE.getIssue_CreationDate();
        EAttribute ISSUE__CREATION_TIMESTAMP = ReviewsPackage.eINSTANCE.getIssue_CreationTimestamp();
        EAttribute ISSUE__ASSOCIATED_WORK_ITEMS = ReviewsPackage.eINSTANCE.getIssue_AssociatedWorkItems();
        EAttribute ISSUE__RAISED_ON_CHANGE_SET_ID = ReviewsPackage.eINSTANCE.getIssue_RaisedOnChangeSetId();
        EAttribute ISSUE__TAGS = ReviewsPackage.eINSTANCE.getIssue_Tags();
        EAttribute ISSUE__DESCRIPTION = ReviewsPackage.eINSTANCE.getIssue_Description();
        EAttribute ISSUE__RESOLUTION = ReviewsPackage.eINSTANCE.getIssue_Resolution();
        EAttribute ISSUE__ISSUE_TYPE = ReviewsPackage.eINSTANCE.getIssue_IssueType();

        EClass ISSUE_FACADE = ReviewsPackage.eINSTANCE.getIssueFacade();

        /**
         * These literals mirror the getters: KEY literals are EAttribute and VALUE literals are
         * EReference.
         */
        EClass REVIEWER_TO_FILE_STATES_MAP_ENTRY = ReviewsPackage.eINSTANCE.getReviewerToFileStatesMapEntry();
        EAttribute REVIEWER_TO_FILE_STATES_MAP_ENTRY__KEY = ReviewsPackage.eINSTANCE.getReviewerToFileStatesMapEntry_Key();
        EReference REVIEWER_TO_FILE_STATES_MAP_ENTRY__VALUE = ReviewsPackage.eINSTANCE.getReviewerToFileStatesMapEntry_Value();

        EClass REVIEWER_TO_FILE_ID_MAP_ENTRY = ReviewsPackage.eINSTANCE.getReviewerToFileIdMapEntry();
        EAttribute REVIEWER_TO_FILE_ID_MAP_ENTRY__KEY = ReviewsPackage.eINSTANCE.getReviewerToFileIdMapEntry_Key();
        EReference REVIEWER_TO_FILE_ID_MAP_ENTRY__VALUE = ReviewsPackage.eINSTANCE.getReviewerToFileIdMapEntry_Value();

        EClass MAP_OF_FILE_ID_TO_STATE_LIST = ReviewsPackage.eINSTANCE.getMapOfFileIdToStateList();
        EReference MAP_OF_FILE_ID_TO_STATE_LIST__FILE_ID_TO_STATE_LIST = ReviewsPackage.eINSTANCE.getMapOfFileIdToStateList_FileIdToStateList();

        EClass FILE_ID_TO_STATES_LIST = ReviewsPackage.eINSTANCE.getFileIdToStatesList();
        EAttribute FILE_ID_TO_STATES_LIST__KEY = ReviewsPackage.eINSTANCE.getFileIdToStatesList_Key();
        EReference FILE_ID_TO_STATES_LIST__VALUE = ReviewsPackage.eINSTANCE.getFileIdToStatesList_Value();

        EClass STATE_LIST = ReviewsPackage.eINSTANCE.getStateList();
        EAttribute STATE_LIST__STATES = ReviewsPackage.eINSTANCE.getStateList_States();

        EClass REVIEW_ITERATION = ReviewsPackage.eINSTANCE.getReviewIteration();
        EAttribute REVIEW_ITERATION__ITERATION_SUBMIT_TIME = ReviewsPackage.eINSTANCE.getReviewIteration_IterationSubmitTime();
        EAttribute REVIEW_ITERATION__SUBMIT_TIMESTAMP = ReviewsPackage.eINSTANCE.getReviewIteration_SubmitTimestamp();
        EAttribute REVIEW_ITERATION__ITERATION_DONE_TIME = ReviewsPackage.eINSTANCE.getReviewIteration_IterationDoneTime();
        EAttribute REVIEW_ITERATION__DONE_TIMESTAMP = ReviewsPackage.eINSTANCE.getReviewIteration_DoneTimestamp();
        EAttribute REVIEW_ITERATION__ITERATION_NUMBER = ReviewsPackage.eINSTANCE.getReviewIteration_IterationNumber();
        EAttribute REVIEW_ITERATION__ACTIVE = ReviewsPackage.eINSTANCE.getReviewIteration_Active();
        EAttribute REVIEW_ITERATION__SUBMIT_COMMENT = ReviewsPackage.eINSTANCE.getReviewIteration_SubmitComment();
        EReference REVIEW_ITERATION__CHANGE_SETS = ReviewsPackage.eINSTANCE.getReviewIteration_ChangeSets();
        EReference REVIEW_ITERATION__REVIEWER_RECORDS = ReviewsPackage.eINSTANCE.getReviewIteration_ReviewerRecords();

        EClass REVIEW_ITERATION_FACADE = ReviewsPackage.eINSTANCE.getReviewIterationFacade();

        EClass REVIEWER_RECORD = ReviewsPackage.eINSTANCE.getReviewerRecord();
        EAttribute REVIEWER_RECORD__REVIEWER_START_TIME = ReviewsPackage.eINSTANCE.getReviewerRecord_ReviewerStartTime();
        EAttribute REVIEWER_RECORD__START_TIMESTAMP = ReviewsPackage.eINSTANCE.getReviewerRecord_StartTimestamp();
        EAttribute REVIEWER_RECORD__REVIEWER_DONE_TIME = ReviewsPackage.eINSTANCE.getReviewerRecord_ReviewerDoneTime();
        EAttribute REVIEWER_RECORD__DONE_TIMESTAMP = ReviewsPackage.eINSTANCE.getReviewerRecord_DoneTimestamp();
        EAttribute REVIEWER_RECORD__REVIEWER_SUPPLIED_DURATION = ReviewsPackage.eINSTANCE.getReviewerRecord_ReviewerSuppliedDuration();
        EAttribute REVIEWER_RECORD__DONE_COMMENT = ReviewsPackage.eINSTANCE.getReviewerRecord_DoneComment();
        EAttribute REVIEWER_RECORD__REVIEWER_STATUS_ID = ReviewsPackage.eINSTANCE.getReviewerRecord_ReviewerStatusId();
        EReference REVIEWER_RECORD__REVIEWER = ReviewsPackage.eINSTANCE.getReviewerRecord_Reviewer();

        EClass REVIEWER_RECORD_FACADE = ReviewsPackage.eINSTANCE.getReviewerRecordFacade();

        EClass CODE_REVIEW_EVENT = ReviewsPackage.eINSTANCE.getCodeReviewEvent();
        EReference CODE_REVIEW_EVENT__ORIGINATOR = ReviewsPackage.eINSTANCE.getCodeReviewEvent_Originator();
        EAttribute CODE_REVIEW_EVENT__TYPE = ReviewsPackage.eINSTANCE.getCodeReviewEvent_Type();
        EAttribute CODE_REVIEW_EVENT__DESCRIPTION = ReviewsPackage.eINSTANCE.getCodeReviewEvent_Description();
        EAttribute CODE_REVIEW_EVENT__CREATION_DATE = ReviewsPackage.eINSTANCE.getCodeReviewEvent_CreationDate();
        EAttribute CODE_REVIEW_EVENT__ITERATION_NUMBER = ReviewsPackage.eINSTANCE.getCodeReviewEvent_IterationNumber();
        EAttribute CODE_REVIEW_EVENT__CREATION_TIMESTAMP = ReviewsPackage.eINSTANCE.getCodeReviewEvent_CreationTimestamp();

        /**
         * The last literal matches class ID 19, the highest class ID in the outer interface.
         */
        EClass CODE_REVIEW_EVENT_FACADE = ReviewsPackage.eINSTANCE.getCodeReviewEventFacade();

    }

}
