/*
 * Describes, as EMF metadata, the data-transfer objects used for code reviews: save results,
 * validation failures, collisions, added and updated issues and comments, metadata changes, and
 * search criteria and results. The int constants give each class a classifier ID and give each of
 * its features an index within that class. The getters return the matching EClass, EAttribute and
 * EReference objects from the single package instance. The nested Literals interface holds those
 * same objects as constants. Generic EMF access such as eGet(int), and the DtoFactory returned by
 * getDtoFactory, depend on these numbers agreeing with the order in which the implementation
 * builds the model.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.internal.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DtoPackage extends EPackage {
    /**
     * Package name reported by this EPackage, kept together with the namespace URI and prefix
     * below that identify the package in serialized data.
     */
    String eNAME = "dto";

    /**
     * Namespace URI under which the package is known to EMF and which is written into serialized
     * instances, so data written under one value will not resolve to this package if the value
     * changes.
     */
    String eNS_URI = "com.ibm.team.filesystem.reviews.dto";

    /**
     * Prefix paired with eNS_URI when instances are written as XML.
     */
    String eNS_PREFIX = "reviews";

    /**
     * Set by DtoPackageImpl.init() the first time a non-constant member of this interface is used.
     * The int and String fields here are compile-time constants that Java inlines, so reading them
     * alone does not trigger that initialization.
     */
    DtoPackage eINSTANCE = DtoPackageImpl.init();

    /**
     * Classifier ID 0. The nineteen classes use IDs 0 through 18 with no gaps, but they are not
     * declared in numeric order: the facade with ID 2 appears before the save result with ID 1.
     * Each ID has to match the position of its EClass in the classifier list that the
     * implementation builds.
     */
    int CODE_REVIEW_UPDATE_COLLISION = 0;

    /**
     * Feature indices start again at 0 in every class, so one number names different features in
     * different classes: FIELD_NAME here is 0, and so is CODE_REVIEW_SAVE_RESULT__NEW_STATE.
     */
    int CODE_REVIEW_UPDATE_COLLISION__FIELD_NAME = 0;

    /**
     * Each FEATURE_COUNT is the highest feature index of its class plus one; here the single
     * feature at index 0 gives a count of 1.
     */
    int CODE_REVIEW_UPDATE_COLLISION_FEATURE_COUNT = 1;

    /**
     * Facade classes declare no features, so their feature count is 0 and they have only a class
     * getter below.
     */
    int CODE_REVIEW_SAVE_RESULT_FACADE = 2;

    int CODE_REVIEW_SAVE_RESULT_FACADE_FEATURE_COUNT = 0;

    int CODE_REVIEW_SAVE_RESULT = 1;

    int CODE_REVIEW_SAVE_RESULT__NEW_STATE = 0;

    int CODE_REVIEW_SAVE_RESULT__SAVE_SUCCEEDED = 1;

    int CODE_REVIEW_SAVE_RESULT__VALIDATION_PROBLEMS = 2;

    int CODE_REVIEW_SAVE_RESULT__COLLISIONS = 3;

    /**
     * From index 4 onward the save-result lists come in seven New/Since pairs. The order within a
     * pair is not fixed: ADDED_COMMENTS_NEW is 4 before ADDED_COMMENTS_SINCE at 5, but from index
     * 8 on the Since member comes first.
     */
    int CODE_REVIEW_SAVE_RESULT__ADDED_COMMENTS_NEW = 4;

    int CODE_REVIEW_SAVE_RESULT__ADDED_COMMENTS_SINCE = 5;

    int CODE_REVIEW_SAVE_RESULT__ADDED_ISSUES_NEW = 6;

    int CODE_REVIEW_SAVE_RESULT__ADDED_ISSUES_SINCE = 7;

    int CODE_REVIEW_SAVE_RESULT__ADDED_GENERAL_ISSUE_COMMENTS_SINCE = 8;

    int CODE_REVIEW_SAVE_RESULT__ADDED_GENERAL_ISSUE_COMMENTS_NEW = 9;

    int CODE_REVIEW_SAVE_RESULT__ADDED_GENERAL_ISSUES_SINCE = 10;

    int CODE_REVIEW_SAVE_RESULT__ADDED_GENERAL_ISSUES_NEW = 11;

    int CODE_REVIEW_SAVE_RESULT__CHANGED_METADATA_SINCE = 12;

    int CODE_REVIEW_SAVE_RESULT__CHANGED_METADATA_NEW = 13;

    int CODE_REVIEW_SAVE_RESULT__CHANGED_ISSUES_SINCE = 14;

    int CODE_REVIEW_SAVE_RESULT__CHANGED_ISSUES_NEW = 15;

    int CODE_REVIEW_SAVE_RESULT__CHANGED_GENERAL_ISSUES_SINCE = 16;

    int CODE_REVIEW_SAVE_RESULT__CHANGED_GENERAL_ISSUES_NEW = 17;

    /**
     * 18 covers indices 0 through 17: new state, the success flag, validation problems, collisions
     * and the fourteen paired lists.
     */
    int CODE_REVIEW_SAVE_RESULT_FEATURE_COUNT = 18;

    int CODE_REVIEW_SAVE_VALIDATION_FAILURE = 3;

    int CODE_REVIEW_SAVE_VALIDATION_FAILURE__FIELD_NAME = 0;

    int CODE_REVIEW_SAVE_VALIDATION_FAILURE__ERROR_MESSAGE = 1;

    /**
     * Two features, field name at 0 and error message at 1, both plain attributes according to
     * their getters.
     */
    int CODE_REVIEW_SAVE_VALIDATION_FAILURE_FEATURE_COUNT = 2;

    int CODE_REVIEW_SEARCH_RESULT_FACADE = 5;

    int CODE_REVIEW_SEARCH_RESULT_FACADE_FEATURE_COUNT = 0;

    /**
     * The search result holds only the reviews reference at index 0, and its facade takes the next
     * classifier ID, 5.
     */
    int CODE_REVIEW_SEARCH_RESULT = 4;

    int CODE_REVIEW_SEARCH_RESULT__REVIEWS = 0;

    int CODE_REVIEW_SEARCH_RESULT_FEATURE_COUNT = 1;

    int ADDED_ISSUE_FACADE = 7;

    int ADDED_ISSUE_FACADE_FEATURE_COUNT = 0;

    /**
     * ADDED_ISSUE and ADDED_COMMENT share one layout: file index at 0, issue index at 1 and the
     * carried object at 2, for a count of 3.
     */
    int ADDED_ISSUE = 6;

    int ADDED_ISSUE__FILE_INDEX = 0;

    int ADDED_ISSUE__ISSUE_INDEX = 1;

    int ADDED_ISSUE__ISSUE = 2;

    int ADDED_ISSUE_FEATURE_COUNT = 3;

    int UPDATED_ISSUE_CHANGE_FACADE = 9;

    int UPDATED_ISSUE_CHANGE_FACADE_FEATURE_COUNT = 0;

    /**
     * Fifteen features with indices 0 through 14. All except FILE_INDEX (6) and ISSUE_INDEX (7)
     * carry the AFTER suffix.
     */
    int UPDATED_ISSUE_CHANGE = 8;

    int UPDATED_ISSUE_CHANGE__SUMMARY_AFTER = 0;

    int UPDATED_ISSUE_CHANGE__CATEGORY_AFTER = 1;

    int UPDATED_ISSUE_CHANGE__MUST_FIX_AFTER = 2;

    int UPDATED_ISSUE_CHANGE__RESOLVED_AFTER = 3;

    int UPDATED_ISSUE_CHANGE__RESOLVED_DATE_AFTER = 4;

    int UPDATED_ISSUE_CHANGE__RESOLVED_USER_AFTER = 5;

    int UPDATED_ISSUE_CHANGE__FILE_INDEX = 6;

    int UPDATED_ISSUE_CHANGE__ISSUE_INDEX = 7;

    int UPDATED_ISSUE_CHANGE__LINE_AFTER = 8;

    int UPDATED_ISSUE_CHANGE__TAGS_AFTER = 9;

    int UPDATED_ISSUE_CHANGE__TAGS_ADDED_AFTER = 10;

    int UPDATED_ISSUE_CHANGE__TAGS_REMOVED_AFTER = 11;

    int UPDATED_ISSUE_CHANGE__DESCRIPTION_AFTER = 12;

    int UPDATED_ISSUE_CHANGE__RESOLUTION_AFTER = 13;

    int UPDATED_ISSUE_CHANGE__TYPE_AFTER = 14;

    /**
     * 15 is the highest index, TYPE_AFTER at 14, plus one.
     */
    int UPDATED_ISSUE_CHANGE_FEATURE_COUNT = 15;

    int ADDED_COMMENT_FACADE = 11;

    int ADDED_COMMENT_FACADE_FEATURE_COUNT = 0;

    int ADDED_COMMENT = 10;

    int ADDED_COMMENT__FILE_INDEX = 0;

    int ADDED_COMMENT__ISSUE_INDEX = 1;

    int ADDED_COMMENT__COMMENT = 2;

    int ADDED_COMMENT_FEATURE_COUNT = 3;

    int UPDATED_METADATA_CHANGE_FACADE = 13;

    int UPDATED_METADATA_CHANGE_FACADE_FEATURE_COUNT = 0;

    /**
     * One feature, UPDATED at index 0, so the feature count is 1.
     */
    int UPDATED_METADATA_CHANGE = 12;

    int UPDATED_METADATA_CHANGE__UPDATED = 0;

    int UPDATED_METADATA_CHANGE_FEATURE_COUNT = 1;

    /**
     * The issue collision has 25 features: FIELD_NAME at 0, FILE_INDEX and ISSUE_INDEX at 15 and
     * 16, and eleven Cur/New pairs. The order within a pair varies: MUST_FIX_CUR (1) comes before
     * MUST_FIX_NEW (2), but RESOLVED_DATE_NEW (5) comes before RESOLVED_DATE_CUR (6).
     */
    int ISSUE_COLLISION = 14;

    int ISSUE_COLLISION__FIELD_NAME = 0;

    int ISSUE_COLLISION__MUST_FIX_CUR = 1;

    int ISSUE_COLLISION__MUST_FIX_NEW = 2;

    int ISSUE_COLLISION__RESOLVED_CUR = 3;

    int ISSUE_COLLISION__RESOLVED_NEW = 4;

    int ISSUE_COLLISION__RESOLVED_DATE_NEW = 5;

    int ISSUE_COLLISION__RESOLVED_DATE_CUR = 6;

    int ISSUE_COLLISION__RESOLVED_USER_NEW = 7;

    int ISSUE_COLLISION__RESOLVED_USER_CUR = 8;

    int ISSUE_COLLISION__LINE_CUR = 9;

    int ISSUE_COLLISION__LINE_NEW = 10;

    int ISSUE_COLLISION__SUMMARY_NEW = 11;

    int ISSUE_COLLISION__SUMMARY_CUR = 12;

    int ISSUE_COLLISION__CATEGORY_NEW = 13;

    int ISSUE_COLLISION__CATEGORY_CUR = 14;

    int ISSUE_COLLISION__FILE_INDEX = 15;

    int ISSUE_COLLISION__ISSUE_INDEX = 16;

    int ISSUE_COLLISION__TAGS_NEW = 17;

    int ISSUE_COLLISION__TAGS_CUR = 18;

    int ISSUE_COLLISION__DESCRIPTION_NEW = 19;

    int ISSUE_COLLISION__DESCRIPTION_CUR = 20;

    int ISSUE_COLLISION__RESOLUTION_CUR = 21;

    int ISSUE_COLLISION__RESOLUTION_NEW = 22;

    int ISSUE_COLLISION__TYPE_CUR = 23;

    int ISSUE_COLLISION__TYPE_NEW = 24;

    /**
     * 25 is the highest index, TYPE_NEW at 24, plus one.
     */
    int ISSUE_COLLISION_FEATURE_COUNT = 25;

    int ISSUE_COLLISION_FACADE = 15;

    int ISSUE_COLLISION_FACADE_FEATURE_COUNT = 0;

    /**
     * Same single-feature layout as CODE_REVIEW_UPDATE_COLLISION: FIELD_NAME at 0 and a count of
     * 1.
     */
    int METADATA_COLLISION = 16;

    int METADATA_COLLISION__FIELD_NAME = 0;

    int METADATA_COLLISION_FEATURE_COUNT = 1;

    int METADATA_COLLISION_FACADE = 17;

    int METADATA_COLLISION_FACADE_FEATURE_COUNT = 0;

    /**
     * ID 18 is the highest classifier ID in the package.
     */
    int CODE_REVIEW_SEARCH_CRITERIA = 18;

    int CODE_REVIEW_SEARCH_CRITERIA__AUTHOR = 0;

    int CODE_REVIEW_SEARCH_CRITERIA__CODE_REVIEW_STATUS_IDS = 1;

    int CODE_REVIEW_SEARCH_CRITERIA__REVIEWER = 2;

    int CODE_REVIEW_SEARCH_CRITERIA__REVIEWER_STATUS_IDS = 3;

    int CODE_REVIEW_SEARCH_CRITERIA__CREATED_AFTER = 4;

    int CODE_REVIEW_SEARCH_CRITERIA__WORK_ITEM_RESOLUTION_STATE = 5;

    /**
     * Six features at indices 0 through 5; according to the getters, author and reviewer are
     * references and the other four are attributes.
     */
    int CODE_REVIEW_SEARCH_CRITERIA_FEATURE_COUNT = 6;

    /**
     * Each getter returns the metadata object for the class or feature with the matching constant.
     * Class getters return EClass. Feature getters return EAttribute when the feature holds a
     * plain value and EReference when it points to other model objects.
     */
    EClass getCodeReviewUpdateCollision();

    EAttribute getCodeReviewUpdateCollision_FieldName();

    EClass getCodeReviewSaveResult();

    /**
     * NewState is a reference while SaveSucceeded is an attribute, which is why their getters have
     * different return types.
     */
    EReference getCodeReviewSaveResult_NewState();

    EAttribute getCodeReviewSaveResult_SaveSucceeded();

    EReference getCodeReviewSaveResult_ValidationProblems();

    /**
     * Collisions and validation problems are references, so the save result links to collision and
     * validation-failure objects instead of holding their values directly.
     */
    EReference getCodeReviewSaveResult_Collisions();

    EReference getCodeReviewSaveResult_AddedCommentsNew();

    EReference getCodeReviewSaveResult_AddedCommentsSince();

    EReference getCodeReviewSaveResult_AddedIssuesNew();

    EReference getCodeReviewSaveResult_AddedIssuesSince();

    EReference getCodeReviewSaveResult_AddedGeneralIssueCommentsSince();

    EReference getCodeReviewSaveResult_AddedGeneralIssueCommentsNew();

    EReference getCodeReviewSaveResult_AddedGeneralIssuesSince();

    EReference getCodeReviewSaveResult_AddedGeneralIssuesNew();

    EReference getCodeReviewSaveResult_ChangedMetadataSince();

    EReference getCodeReviewSaveResult_ChangedMetadataNew();

    EReference getCodeReviewSaveResult_ChangedIssuesSince();

    EReference getCodeReviewSaveResult_ChangedIssuesNew();

    EReference getCodeReviewSaveResult_ChangedGeneralIssuesSince();

    EReference getCodeReviewSaveResult_ChangedGeneralIssuesNew();

    /**
     * As a facade, this class has only its class getter, which matches its zero feature count.
     */
    EClass getCodeReviewSaveResultFacade();

    EClass getCodeReviewSaveValidationFailure();

    EAttribute getCodeReviewSaveValidationFailure_FieldName();

    EAttribute getCodeReviewSaveValidationFailure_ErrorMessage();

    EClass getCodeReviewSearchResult();

    /**
     * Reviews is the only feature of the search result and is a reference.
     */
    EReference getCodeReviewSearchResult_Reviews();

    EClass getCodeReviewSearchResultFacade();

    EClass getAddedIssue();

    EAttribute getAddedIssue_FileIndex();

    EAttribute getAddedIssue_IssueIndex();

    /**
     * The added issue carries its issue by reference, and its two indices are attributes.
     */
    EReference getAddedIssue_Issue();

    EClass getAddedIssueFacade();

    EClass getUpdatedIssueChange();

    EAttribute getUpdatedIssueChange_SummaryAfter();

    EAttribute getUpdatedIssueChange_CategoryAfter();

    EAttribute getUpdatedIssueChange_MustFixAfter();

    EAttribute getUpdatedIssueChange_ResolvedAfter();

    EAttribute getUpdatedIssueChange_ResolvedDateAfter();

    /**
     * ResolvedUserAfter is the only reference among the AFTER features; the resolved date and the
     * rest are attributes.
     */
    EReference getUpdatedIssueChange_ResolvedUserAfter();

    EAttribute getUpdatedIssueChange_FileIndex();

    EAttribute getUpdatedIssueChange_IssueIndex();

    EAttribute getUpdatedIssueChange_LineAfter();

    EAttribute getUpdatedIssueChange_TagsAfter();

    EAttribute getUpdatedIssueChange_TagsAddedAfter();

    EAttribute getUpdatedIssueChange_TagsRemovedAfter();

    EAttribute getUpdatedIssueChange_DescriptionAfter();

    EAttribute getUpdatedIssueChange_ResolutionAfter();

    EAttribute getUpdatedIssueChange_TypeAfter();

    EClass getUpdatedIssueChangeFacade();

    EClass getAddedComment();

    EAttribute getAddedComment_FileIndex();

    EAttribute getAddedComment_IssueIndex();

    /**
     * The added comment mirrors the added issue: two index attributes and one reference to the
     * carried comment.
     */
    EReference getAddedComment_Comment();

    EClass getAddedCommentFacade();

    EClass getUpdatedMetadataChange();

    /**
     * The single metadata-change feature is an attribute.
     */
    EAttribute getUpdatedMetadataChange_Updated();

    EClass getUpdatedMetadataChangeFacade();

    EClass getIssueCollision();

    EAttribute getIssueCollision_MustFixCur();

    EAttribute getIssueCollision_MustFixNew();

    EAttribute getIssueCollision_ResolvedCur();

    EAttribute getIssueCollision_ResolvedNew();

    EAttribute getIssueCollision_ResolvedDateNew();

    EAttribute getIssueCollision_ResolvedDateCur();

    /**
     * The resolved-user pair is the only reference pair in the issue collision; every other
     * Cur/New pair is made of attributes.
     */
    EReference getIssueCollision_ResolvedUserNew();

    EReference getIssueCollision_ResolvedUserCur();

    EAttribute getIssueCollision_LineCur();

    EAttribute getIssueCollision_LineNew();

    EAttribute getIssueCollision_SummaryNew();

    EAttribute getIssueCollision_SummaryCur();

    EAttribute getIssueCollision_CategoryNew();

    EAttribute getIssueCollision_CategoryCur();

    EAttribute getIssueCollision_FileIndex();

    EAttribute getIssueCollision_IssueIndex();

    EAttribute getIssueCollision_TagsNew();

    EAttribute getIssueCollision_TagsCur();

    EAttribute getIssueCollision_DescriptionNew();

    EAttribute getIssueCollision_DescriptionCur();

    EAttribute getIssueCollision_ResolutionCur();

    EAttribute getIssueCollision_ResolutionNew();

    EAttribute getIssueCollision_TypeCur();

    EAttribute getIssueCollision_TypeNew();

    EClass getIssueCollisionFacade();

    /**
     * The metadata collision exposes only its class getter.
     */
    EClass getMetadataCollision();

    EClass getMetadataCollisionFacade();

    EClass getCodeReviewSearchCriteria();

    /**
     * Author and reviewer are references, while the status ID lists, the created-after value and
     * the work item resolution state are attributes.
     */
    EReference getCodeReviewSearchCriteria_Author();

    EAttribute getCodeReviewSearchCriteria_CodeReviewStatusIds();

    EReference getCodeReviewSearchCriteria_Reviewer();

    EAttribute getCodeReviewSearchCriteria_ReviewerStatusIds();

    EAttribute getCodeReviewSearchCriteria_CreatedAfter();

    EAttribute getCodeReviewSearchCriteria_WorkItemResolutionState();

    /**
     * Returns the factory that creates instances of the classes described above, reached through
     * the same package instance.
     */
    DtoFactory getDtoFactory();

    /**
     * Holds every class and feature metadata object as a constant, so callers can write
     * DtoPackage.Literals.X instead of calling a getter. These fields are set the first time
     * Literals is used. Setting them reads eINSTANCE, which first initializes DtoPackage and runs
     * DtoPackageImpl.init(), so the model is built before any literal is read.
     */
    public interface Literals {
        /**
         * The literals reuse the names of the int constants but hold metadata objects instead of
         * numbers: DtoPackage.CODE_REVIEW_UPDATE_COLLISION is the int 0, while
         * Literals.CODE_REVIEW_UPDATE_COLLISION is the EClass.
         */
        EClass CODE_REVIEW_UPDATE_COLLISION = eINSTANCE.getCodeReviewUpdateCollision();

        EAttribute CODE_REVIEW_UPDATE_COLLISION__FIELD_NAME = eINSTANCE.getCodeReviewUpdateCollision_FieldName();

        /**
         * Each literal holds whatever its getter returned when Literals was initialized, so it
         * takes the same EClass, EAttribute or EReference type as that getter.
         */
        EClass CODE_REVIEW_SAVE_RESULT = eINSTANCE.getCodeReviewSaveResult();

        EReference CODE_REVIEW_SAVE_RESULT__NEW_STATE = eINSTANCE.getCodeReviewSaveResult_NewState();

        EAttribute CODE_REVIEW_SAVE_RESULT__SAVE_SUCCEEDED = eINSTANCE.getCodeReviewSaveResult_SaveSucceeded();

        EReference CODE_REVIEW_SAVE_RESULT__VALIDATION_PROBLEMS = eINSTANCE.getCodeReviewSaveResult_ValidationProblems();

        EReference CODE_REVIEW_SAVE_RESULT__COLLISIONS = eINSTANCE.getCodeReviewSaveResult_Collisions();

        EReference CODE_REVIEW_SAVE_RESULT__ADDED_COMMENTS_NEW = eINSTANCE.getCodeReviewSaveResult_AddedCommentsNew();

        EReference CODE_REVIEW_SAVE_RESULT__ADDED_COMMENTS_SINCE = eINSTANCE.getCodeReviewSaveResult_AddedCommentsSince();

        EReference CODE_REVIEW_SAVE_RESULT__ADDED_ISSUES_NEW = eINSTANCE.getCodeReviewSaveResult_AddedIssuesNew();

        EReference CODE_REVIEW_SAVE_RESULT__ADDED_ISSUES_SINCE = eINSTANCE.getCodeReviewSaveResult_AddedIssuesSince();

        EReference CODE_REVIEW_SAVE_RESULT__ADDED_GENERAL_ISSUE_COMMENTS_SINCE = eINSTANCE.getCodeReviewSaveResult_AddedGeneralIssueCommentsSince();

        EReference CODE_REVIEW_SAVE_RESULT__ADDED_GENERAL_ISSUE_COMMENTS_NEW = eINSTANCE.getCodeReviewSaveResult_AddedGeneralIssueCommentsNew();

        EReference CODE_REVIEW_SAVE_RESULT__ADDED_GENERAL_ISSUES_SINCE = eINSTANCE.getCodeReviewSaveResult_AddedGeneralIssuesSince();

        EReference CODE_REVIEW_SAVE_RESULT__ADDED_GENERAL_ISSUES_NEW = eINSTANCE.getCodeReviewSaveResult_AddedGeneralIssuesNew();

        EReference CODE_REVIEW_SAVE_RESULT__CHANGED_METADATA_SINCE = eINSTANCE.getCodeReviewSaveResult_ChangedMetadataSince();

        EReference CODE_REVIEW_SAVE_RESULT__CHANGED_METADATA_NEW = eINSTANCE.getCodeReviewSaveResult_ChangedMetadataNew();

        EReference CODE_REVIEW_SAVE_RESULT__CHANGED_ISSUES_SINCE = eINSTANCE.getCodeReviewSaveResult_ChangedIssuesSince();

        EReference CODE_REVIEW_SAVE_RESULT__CHANGED_ISSUES_NEW = eINSTANCE.getCodeReviewSaveResult_ChangedIssuesNew();

        EReference CODE_REVIEW_SAVE_RESULT__CHANGED_GENERAL_ISSUES_SINCE = eINSTANCE.getCodeReviewSaveResult_ChangedGeneralIssuesSince();

        EReference CODE_REVIEW_SAVE_RESULT__CHANGED_GENERAL_ISSUES_NEW = eINSTANCE.getCodeReviewSaveResult_ChangedGeneralIssuesNew();

        /**
         * The save-result facade literal follows the save-result features, mirroring the getter
         * order rather than the classifier IDs, where the facade is 2.
         */
        EClass CODE_REVIEW_SAVE_RESULT_FACADE = eINSTANCE.getCodeReviewSaveResultFacade();

        EClass CODE_REVIEW_SAVE_VALIDATION_FAILURE = eINSTANCE.getCodeReviewSaveValidationFailure();

        EAttribute CODE_REVIEW_SAVE_VALIDATION_FAILURE__FIELD_NAME = eINSTANCE.getCodeReviewSaveValidationFailure_FieldName();

        EAttribute CODE_REVIEW_SAVE_VALIDATION_FAILURE__ERROR_MESSAGE = eINSTANCE.getCodeReviewSaveValidationFailure_ErrorMessage();

        EClass CODE_REVIEW_SEARCH_RESULT = eINSTANCE.getCodeReviewSearchResult();

        EReference CODE_REVIEW_SEARCH_RESULT__REVIEWS = eINSTANCE.getCodeReviewSearchResult_Reviews();

        EClass CODE_REVIEW_SEARCH_RESULT_FACADE = eINSTANCE.getCodeReviewSearchResultFacade();

        EClass ADDED_ISSUE = eINSTANCE.getAddedIssue();

        EAttribute ADDED_ISSUE__FILE_INDEX = eINSTANCE.getAddedIssue_FileIndex();

        EAttribute ADDED_ISSUE__ISSUE_INDEX = eINSTANCE.getAddedIssue_IssueIndex();

        EReference ADDED_ISSUE__ISSUE = eINSTANCE.getAddedIssue_Issue();

        EClass ADDED_ISSUE_FACADE = eINSTANCE.getAddedIssueFacade();

        EClass UPDATED_ISSUE_CHANGE = eINSTANCE.getUpdatedIssueChange();

        EAttribute UPDATED_ISSUE_CHANGE__SUMMARY_AFTER = eINSTANCE.getUpdatedIssueChange_SummaryAfter();

        EAttribute UPDATED_ISSUE_CHANGE__CATEGORY_AFTER = eINSTANCE.getUpdatedIssueChange_CategoryAfter();

        EAttribute UPDATED_ISSUE_CHANGE__MUST_FIX_AFTER = eINSTANCE.getUpdatedIssueChange_MustFixAfter();

        EAttribute UPDATED_ISSUE_CHANGE__RESOLVED_AFTER = eINSTANCE.getUpdatedIssueChange_ResolvedAfter();

        EAttribute UPDATED_ISSUE_CHANGE__RESOLVED_DATE_AFTER = eINSTANCE.getUpdatedIssueChange_ResolvedDateAfter();

        EReference UPDATED_ISSUE_CHANGE__RESOLVED_USER_AFTER = eINSTANCE.getUpdatedIssueChange_ResolvedUserAfter();

        EAttribute UPDATED_ISSUE_CHANGE__FILE_INDEX = eINSTANCE.getUpdatedIssueChange_FileIndex();

        EAttribute UPDATED_ISSUE_CHANGE__ISSUE_INDEX = eINSTANCE.getUpdatedIssueChange_IssueIndex();

        EAttribute UPDATED_ISSUE_CHANGE__LINE_AFTER = eINSTANCE.getUpdatedIssueChange_LineAfter();

        EAttribute UPDATED_ISSUE_CHANGE__TAGS_AFTER = eINSTANCE.getUpdatedIssueChange_TagsAfter();

        EAttribute UPDATED_ISSUE_CHANGE__TAGS_ADDED_AFTER = eINSTANCE.getUpdatedIssueChange_TagsAddedAfter();

        EAttribute UPDATED_ISSUE_CHANGE__TAGS_REMOVED_AFTER = eINSTANCE.getUpdatedIssueChange_TagsRemovedAfter();

        EAttribute UPDATED_ISSUE_CHANGE__DESCRIPTION_AFTER = eINSTANCE.getUpdatedIssueChange_DescriptionAfter();

        EAttribute UPDATED_ISSUE_CHANGE__RESOLUTION_AFTER = eINSTANCE.getUpdatedIssueChange_ResolutionAfter();

        EAttribute UPDATED_ISSUE_CHANGE__TYPE_AFTER = eINSTANCE.getUpdatedIssueChange_TypeAfter();

        EClass UPDATED_ISSUE_CHANGE_FACADE = eINSTANCE.getUpdatedIssueChangeFacade();

        EClass ADDED_COMMENT = eINSTANCE.getAddedComment();

        EAttribute ADDED_COMMENT__FILE_INDEX = eINSTANCE.getAddedComment_FileIndex();

        EAttribute ADDED_COMMENT__ISSUE_INDEX = eINSTANCE.getAddedComment_IssueIndex();

        EReference ADDED_COMMENT__COMMENT = eINSTANCE.getAddedComment_Comment();

        EClass ADDED_COMMENT_FACADE = eINSTANCE.getAddedCommentFacade();

        EClass UPDATED_METADATA_CHANGE = eINSTANCE.getUpdatedMetadataChange();

        EAttribute UPDATED_METADATA_CHANGE__UPDATED = eINSTANCE.getUpdatedMetadataChange_Updated();

        EClass UPDATED_METADATA_CHANGE_FACADE = eINSTANCE.getUpdatedMetadataChangeFacade();

        /**
         * Literal order follows the getters, not the feature indices, so a literal's position here
         * says nothing about its index; the int constants above give the indices.
         */
        EClass ISSUE_COLLISION = eINSTANCE.getIssueCollision();

        EAttribute ISSUE_COLLISION__MUST_FIX_CUR = eINSTANCE.getIssueCollision_MustFixCur();

        EAttribute ISSUE_COLLISION__MUST_FIX_NEW = eINSTANCE.getIssueCollision_MustFixNew();

        EAttribute ISSUE_COLLISION__RESOLVED_CUR = eINSTANCE.getIssueCollision_ResolvedCur();

        EAttribute ISSUE_COLLISION__RESOLVED_NEW = eINSTANCE.getIssueCollision_ResolvedNew();

        EAttribute ISSUE_COLLISION__RESOLVED_DATE_NEW = eINSTANCE.getIssueCollision_ResolvedDateNew();

        EAttribute ISSUE_COLLISION__RESOLVED_DATE_CUR = eINSTANCE.getIssueCollision_ResolvedDateCur();

        EReference ISSUE_COLLISION__RESOLVED_USER_NEW = eINSTANCE.getIssueCollision_ResolvedUserNew();

        EReference ISSUE_COLLISION__RESOLVED_USER_CUR = eINSTANCE.getIssueCollision_ResolvedUserCur();

        EAttribute ISSUE_COLLISION__LINE_CUR = eINSTANCE.getIssueCollision_LineCur();

        EAttribute ISSUE_COLLISION__LINE_NEW = eINSTANCE.getIssueCollision_LineNew();

        EAttribute ISSUE_COLLISION__SUMMARY_NEW = eINSTANCE.getIssueCollision_SummaryNew();

        EAttribute ISSUE_COLLISION__SUMMARY_CUR = eINSTANCE.getIssueCollision_SummaryCur();

        EAttribute ISSUE_COLLISION__CATEGORY_NEW = eINSTANCE.getIssueCollision_CategoryNew();

        EAttribute ISSUE_COLLISION__CATEGORY_CUR = eINSTANCE.getIssueCollision_CategoryCur();

        EAttribute ISSUE_COLLISION__FILE_INDEX = eINSTANCE.getIssueCollision_FileIndex();

        EAttribute ISSUE_COLLISION__ISSUE_INDEX = eINSTANCE.getIssueCollision_IssueIndex();

        EAttribute ISSUE_COLLISION__TAGS_NEW = eINSTANCE.getIssueCollision_TagsNew();

        EAttribute ISSUE_COLLISION__TAGS_CUR = eINSTANCE.getIssueCollision_TagsCur();

        EAttribute ISSUE_COLLISION__DESCRIPTION_NEW = eINSTANCE.getIssueCollision_DescriptionNew();

        EAttribute ISSUE_COLLISION__DESCRIPTION_CUR = eINSTANCE.getIssueCollision_DescriptionCur();

        EAttribute ISSUE_COLLISION__RESOLUTION_CUR = eINSTANCE.getIssueCollision_ResolutionCur();

        EAttribute ISSUE_COLLISION__RESOLUTION_NEW = eINSTANCE.getIssueCollision_ResolutionNew();

        EAttribute ISSUE_COLLISION__TYPE_CUR = eINSTANCE.getIssueCollision_TypeCur();

        EAttribute ISSUE_COLLISION__TYPE_NEW = eINSTANCE.getIssueCollision_TypeNew();

        EClass ISSUE_COLLISION_FACADE = eINSTANCE.getIssueCollisionFacade();

        EClass METADATA_COLLISION = eINSTANCE.getMetadataCollision();

        EClass METADATA_COLLISION_FACADE = eINSTANCE.getMetadataCollisionFacade();

        /**
         * Search-criteria literals come last, matching the last classifier ID.
         */
        EClass CODE_REVIEW_SEARCH_CRITERIA = eINSTANCE.getCodeReviewSearchCriteria();

        EReference CODE_REVIEW_SEARCH_CRITERIA__AUTHOR = eINSTANCE.getCodeReviewSearchCriteria_Author();

        EAttribute CODE_REVIEW_SEARCH_CRITERIA__CODE_REVIEW_STATUS_IDS = eINSTANCE.getCodeReviewSearchCriteria_CodeReviewStatusIds();

        EReference CODE_REVIEW_SEARCH_CRITERIA__REVIEWER = eINSTANCE.getCodeReviewSearchCriteria_Reviewer();

        EAttribute CODE_REVIEW_SEARCH_CRITERIA__REVIEWER_STATUS_IDS = eINSTANCE.getCodeReviewSearchCriteria_ReviewerStatusIds();

        EAttribute CODE_REVIEW_SEARCH_CRITERIA__CREATED_AFTER = eINSTANCE.getCodeReviewSearchCriteria_CreatedAfter();

        /**
         * Attribute literal for the sixth search-criteria feature, index 5, the final entry in the
         * package.
         */
        EAttribute CODE_REVIEW_SEARCH_CRITERIA__WORK_ITEM_RESOLUTION_STATE = eINSTANCE.getCodeReviewSearchCriteria_WorkItemResolutionState();

    }

}
