/*
 * Describes the EMF metamodel of a set of build data-transfer types and gives typed access to it.
 * Each type has an integer classifier ID, and each of its structural features has an index and a
 * feature count. The getter methods return the matching EClass, EReference or EAttribute objects
 * from the single instance built by DtoPackageImpl.init(). The nested Literals interface caches
 * those same objects in constants, so code can name a class or feature without calling a getter.
 * The ID tables and the getters must describe the same layout, because both point at one model.
 */
package com.ibm.team.build.internal.common.model.dto;

import com.ibm.team.build.internal.common.model.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DtoPackage extends EPackage {
    /**
     * The package's name, namespace URI and prefix are fixed strings, and code elsewhere can
     * compare against them by value. A change to any of them changes the identity that this
     * package presents.
     */
    String eNAME = "dto";

    String eNS_URI = "com.ibm.team.build.dto";

    String eNS_PREFIX = "com.ibm.team.build.common.dto";

    /**
     * Set when the interface is first initialized. Any failure inside DtoPackageImpl.init() then
     * surfaces as an ExceptionInInitializerError on first use of DtoPackage, and later uses fail
     * as well.
     */
    DtoPackage eINSTANCE = DtoPackageImpl.init();

    /**
     * The classifier IDs run from 0 to 19 in pairs: each record or response type has an even ID
     * and its facade has the next odd ID. These int constants are compile-time constants that Java
     * copies into the code that uses them, so changing a value means recompiling that code too.
     */
    int BUILD_DEFINITION_STATUS_RECORD = 0;

    /**
     * Feature IDs start again at 0 inside each classifier and count up in declaration order. No
     * getter or literal is declared here for the INTERNAL_ID features, although each table with
     * one places it at index 0.
     */
    int BUILD_DEFINITION_STATUS_RECORD__INTERNAL_ID = 0;

    int BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION = 1;

    int BUILD_DEFINITION_STATUS_RECORD__LAST_COMPLETED_BUILD_STATUS = 2;

    /**
     * A feature count is always one more than the highest feature ID of its class: here the IDs 0,
     * 1 and 2 give 3. Adding a feature means adding a new ID and raising the count to match.
     */
    int BUILD_DEFINITION_STATUS_RECORD_FEATURE_COUNT = 3;

    int BUILD_DEFINITION_STATUS_RECORD_FACADE = 1;

    /**
     * Every facade classifier declares a feature count of 0, so facades carry no structural
     * features of their own in this table.
     */
    int BUILD_DEFINITION_STATUS_RECORD_FACADE_FEATURE_COUNT = 0;

    int BUILD_ENGINE_STATUS_RECORD = 2;

    int BUILD_ENGINE_STATUS_RECORD__INTERNAL_ID = 0;

    int BUILD_ENGINE_STATUS_RECORD__INTERNAL_IN_PROGRESS_BUILDS = 1;

    int BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE = 2;

    int BUILD_ENGINE_STATUS_RECORD__MONITORING_THRESHOLD_EXCEEDED = 3;

    int BUILD_ENGINE_STATUS_RECORD__LAST_CONTACT_TIME = 4;

    /**
     * The engine status record uses indexes 0 to 4, which gives a count of 5. The last-contact
     * time comes last, at index 4.
     */
    int BUILD_ENGINE_STATUS_RECORD_FEATURE_COUNT = 5;

    int BUILD_ENGINE_STATUS_RECORD_FACADE = 3;

    int BUILD_ENGINE_STATUS_RECORD_FACADE_FEATURE_COUNT = 0;

    int IN_PROGRESS_BUILD = 4;

    int IN_PROGRESS_BUILD__INTERNAL_ID = 0;

    int IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION = 1;

    int IN_PROGRESS_BUILD__BUILD_RESULT = 2;

    int IN_PROGRESS_BUILD__LABEL = 3;

    int IN_PROGRESS_BUILD__CURRENT_BUILD_ACTIVITY_LABEL = 4;

    int IN_PROGRESS_BUILD__BUILD_STATUS = 5;

    /**
     * The in-progress build has six features at indexes 0 to 5, one of them the build status at
     * index 5.
     */
    int IN_PROGRESS_BUILD_FEATURE_COUNT = 6;

    int IN_PROGRESS_BUILD_FACADE = 5;

    int IN_PROGRESS_BUILD_FACADE_FEATURE_COUNT = 0;

    /**
     * The build result record is the largest class. Its thirteen features run from INTERNAL_ID at
     * 0 to LAST_MODIFIED at 12.
     */
    int BUILD_RESULT_RECORD = 6;

    int BUILD_RESULT_RECORD__INTERNAL_ID = 0;

    int BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION = 1;

    int BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE = 2;

    int BUILD_RESULT_RECORD__INTERNAL_REQUESTOR = 3;

    int BUILD_RESULT_RECORD__INTERNAL_BUILD_REQUESTS = 4;

    int BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT = 5;

    int BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA = 6;

    int BUILD_RESULT_RECORD__BUILD_COUNT = 7;

    int BUILD_RESULT_RECORD__INTERNAL_ABANDONER = 8;

    int BUILD_RESULT_RECORD__PERCENT_COMPLETE = 9;

    int BUILD_RESULT_RECORD__CURRENT_BUILD_ACTIVITIES = 10;

    int BUILD_RESULT_RECORD__PROJECT_AREA = 11;

    int BUILD_RESULT_RECORD__LAST_MODIFIED = 12;

    /**
     * Worked example: PERCENT_COMPLETE sits at 9, and three more features follow at 10, 11 and 12,
     * so the count is 12 + 1 = 13.
     */
    int BUILD_RESULT_RECORD_FEATURE_COUNT = 13;

    int BUILD_RESULT_RECORD_FACADE = 7;

    int BUILD_RESULT_RECORD_FACADE_FEATURE_COUNT = 0;

    /**
     * The status record mixes data attributes, such as label, start time and personal-build, with
     * a single reference to a build result at index 4.
     */
    int BUILD_RESULT_STATUS_RECORD = 8;

    int BUILD_RESULT_STATUS_RECORD__INTERNAL_ID = 0;

    int BUILD_RESULT_STATUS_RECORD__LABEL = 1;

    int BUILD_RESULT_STATUS_RECORD__INTERNAL_STATUS = 2;

    int BUILD_RESULT_STATUS_RECORD__START_TIME = 3;

    int BUILD_RESULT_STATUS_RECORD__BUILD_RESULT = 4;

    int BUILD_RESULT_STATUS_RECORD__INTERNAL_STATE = 5;

    int BUILD_RESULT_STATUS_RECORD__PERSONAL_BUILD = 6;

    int BUILD_RESULT_STATUS_RECORD_FEATURE_COUNT = 7;

    int BUILD_RESULT_STATUS_RECORD_FACADE = 9;

    int BUILD_RESULT_STATUS_RECORD_FACADE_FEATURE_COUNT = 0;

    /**
     * The status trend keeps the current build result at 1 and lists of previous and next builds
     * at 2 and 3, with a type attribute at 4.
     */
    int BUILD_RESULT_STATUS_TREND = 10;

    int BUILD_RESULT_STATUS_TREND__INTERNAL_ID = 0;

    int BUILD_RESULT_STATUS_TREND__CURRENT_BUILD_RESULT = 1;

    int BUILD_RESULT_STATUS_TREND__INTERNAL_PREVIOUS_BUILDS = 2;

    int BUILD_RESULT_STATUS_TREND__INTERNAL_NEXT_BUILDS = 3;

    int BUILD_RESULT_STATUS_TREND__TYPE = 4;

    int BUILD_RESULT_STATUS_TREND_FEATURE_COUNT = 5;

    int BUILD_RESULT_STATUS_TREND_FACADE = 11;

    int BUILD_RESULT_STATUS_TREND_FACADE_FEATURE_COUNT = 0;

    /**
     * The facade (13) is declared ahead of its criteria type (12), but the even/odd pairing still
     * holds. Only the order of the lines differs.
     */
    int BUILD_RESULT_SEARCH_CRITERIA_FACADE = 13;

    int BUILD_RESULT_SEARCH_CRITERIA_FACADE_FEATURE_COUNT = 0;

    int BUILD_RESULT_SEARCH_CRITERIA = 12;

    /**
     * Unlike the other classes, the search criteria have no INTERNAL_ID entry. Their features
     * start at 0 with the definition flags, so the OPTIONAL_ features fill indexes 1 to 8.
     */
    int BUILD_RESULT_SEARCH_CRITERIA__BUILD_DEFINITION_CRITERIA_FLAGS = 0;

    int BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PERSONAL_BUILD_FILTERED = 1;

    int BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_DEFINITIONS = 2;

    int BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_TAGS = 3;

    int BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_ENGINES = 4;

    int BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_CONTRIBUTORS = 5;

    int BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREAS = 6;

    int BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_STATES = 7;

    int BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROJECT_AREAS = 8;

    /**
     * Nine search features (0 to 8) give a count of 9, two fewer than the 11 that the FACADE
     * constants would suggest if they were read as counts.
     */
    int BUILD_RESULT_SEARCH_CRITERIA_FEATURE_COUNT = 9;

    /**
     * The item/name pair is the smallest non-facade class: an ID, one reference (ITEM) and one
     * attribute (NAME).
     */
    int BUILD_ITEM_NAME_PAIR = 14;

    int BUILD_ITEM_NAME_PAIR__INTERNAL_ID = 0;

    int BUILD_ITEM_NAME_PAIR__ITEM = 1;

    int BUILD_ITEM_NAME_PAIR__NAME = 2;

    int BUILD_ITEM_NAME_PAIR_FEATURE_COUNT = 3;

    int BUILD_ITEM_NAME_PAIR_FACADE = 15;

    int BUILD_ITEM_NAME_PAIR_FACADE_FEATURE_COUNT = 0;

    /**
     * Added, deleted and updated items are three separate references, at indexes 1, 2 and 3.
     */
    int BUILD_ITEM_CHANGE_RESPONSE = 16;

    int BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ID = 0;

    int BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ADDED_ITEMS = 1;

    int BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_DELETED_ITEMS = 2;

    int BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_UPDATED_ITEMS = 3;

    int BUILD_ITEM_CHANGE_RESPONSE_FEATURE_COUNT = 4;

    int BUILD_ITEM_CHANGE_RESPONSE_FACADE = 17;

    int BUILD_ITEM_CHANGE_RESPONSE_FACADE_FEATURE_COUNT = 0;

    /**
     * The incoming-changes response is the last pair. Its facade, at 19, has the highest
     * classifier ID in the package.
     */
    int INCOMING_CHANGES_RESPONSE = 18;

    int INCOMING_CHANGES_RESPONSE__INTERNAL_ID = 0;

    int INCOMING_CHANGES_RESPONSE__CHANGES = 1;

    int INCOMING_CHANGES_RESPONSE__REMOTE_FLOW_TARGET_SKIPPED = 2;

    int INCOMING_CHANGES_RESPONSE_FEATURE_COUNT = 3;

    int INCOMING_CHANGES_RESPONSE_FACADE = 19;

    int INCOMING_CHANGES_RESPONSE_FACADE_FEATURE_COUNT = 0;

    /**
     * Each getter below returns the metamodel object for a class or feature from the eINSTANCE
     * model. An EReference return type marks a feature that points to other model objects. An
     * EAttribute return type marks a feature that holds a plain data value.
     */
    EClass getBuildDefinitionStatusRecord();

    EReference getBuildDefinitionStatusRecord_InternalBuildDefinition();

    /**
     * The last completed build status is an attribute, so a definition record stores it as a value
     * and not as a link to a result object.
     */
    EAttribute getBuildDefinitionStatusRecord_LastCompletedBuildStatus();

    EClass getBuildDefinitionStatusRecordFacade();

    EClass getBuildEngineStatusRecord();

    EReference getBuildEngineStatusRecord_InternalInProgressBuilds();

    EReference getBuildEngineStatusRecord_InternalBuildEngine();

    EAttribute getBuildEngineStatusRecord_MonitoringThresholdExceeded();

    EAttribute getBuildEngineStatusRecord_LastContactTime();

    EClass getBuildEngineStatusRecordFacade();

    EClass getInProgressBuild();

    EReference getInProgressBuild_InternalBuildDefinition();

    EReference getInProgressBuild_BuildResult();

    EAttribute getInProgressBuild_Label();

    EAttribute getInProgressBuild_CurrentBuildActivityLabel();

    EAttribute getInProgressBuild_BuildStatus();

    EClass getInProgressBuildFacade();

    /**
     * The getters for this class follow the same order as the feature IDs above. BuildCount,
     * PercentComplete and LastModified are the only attributes among its features.
     */
    EClass getBuildResultRecord();

    EReference getBuildResultRecord_InternalBuildDefinition();

    EReference getBuildResultRecord_InternalBuildEngine();

    EReference getBuildResultRecord_InternalRequestor();

    EReference getBuildResultRecord_InternalBuildRequests();

    EReference getBuildResultRecord_InternalBuildResult();

    EReference getBuildResultRecord_InternalBuildAverageData();

    EAttribute getBuildResultRecord_BuildCount();

    EReference getBuildResultRecord_InternalAbandoner();

    EAttribute getBuildResultRecord_PercentComplete();

    EReference getBuildResultRecord_CurrentBuildActivities();

    EReference getBuildResultRecord_ProjectArea();

    EAttribute getBuildResultRecord_LastModified();

    EClass getBuildResultRecordFacade();

    EClass getBuildResultStatusRecord();

    EAttribute getBuildResultStatusRecord_Label();

    EAttribute getBuildResultStatusRecord_InternalStatus();

    EAttribute getBuildResultStatusRecord_StartTime();

    EReference getBuildResultStatusRecord_BuildResult();

    EAttribute getBuildResultStatusRecord_InternalState();

    EAttribute getBuildResultStatusRecord_PersonalBuild();

    EClass getBuildResultStatusRecordFacade();

    EClass getBuildResultStatusTrend();

    EReference getBuildResultStatusTrend_CurrentBuildResult();

    EReference getBuildResultStatusTrend_InternalPreviousBuilds();

    EReference getBuildResultStatusTrend_InternalNextBuilds();

    EAttribute getBuildResultStatusTrend_Type();

    EClass getBuildResultStatusTrendFacade();

    /**
     * Tags, build states and the personal-build filter are attributes. Definitions, engines,
     * contributors, process areas and project areas are references.
     */
    EClass getBuildResultSearchCriteria();

    EAttribute getBuildResultSearchCriteria_BuildDefinitionCriteriaFlags();

    EAttribute getBuildResultSearchCriteria_OptionalPersonalBuildFiltered();

    EReference getBuildResultSearchCriteria_OptionalBuildDefinitions();

    EAttribute getBuildResultSearchCriteria_OptionalTags();

    EReference getBuildResultSearchCriteria_OptionalBuildEngines();

    EReference getBuildResultSearchCriteria_OptionalContributors();

    EReference getBuildResultSearchCriteria_OptionalProcessAreas();

    EAttribute getBuildResultSearchCriteria_OptionalBuildStates();

    EReference getBuildResultSearchCriteria_OptionalProjectAreas();

    EClass getBuildResultSearchCriteriaFacade();

    EClass getBuildItemNamePair();

    EReference getBuildItemNamePair_Item();

    EAttribute getBuildItemNamePair_Name();

    EClass getBuildItemNamePairFacade();

    EClass getBuildItemChangeResponse();

    EReference getBuildItemChangeResponse_InternalAddedItems();

    EReference getBuildItemChangeResponse_InternalDeletedItems();

    EReference getBuildItemChangeResponse_InternalUpdatedItems();

    EClass getBuildItemChangeResponseFacade();

    EClass getIncomingChangesResponse();

    /**
     * Changes is declared as an EAttribute, so a response holds its changes as data values and not
     * as references to model objects.
     */
    EAttribute getIncomingChangesResponse_Changes();

    EAttribute getIncomingChangesResponse_RemoteFlowTargetSkipped();

    EClass getIncomingChangesResponseFacade();

    /**
     * This typed accessor returns the DtoFactory that goes with this package.
     */
    DtoFactory getDtoFactory();

    /**
     * Fields of an interface are implicitly public, static and final. These constants are filled
     * in declaration order the first time Literals is used, and each one calls a getter on
     * eINSTANCE. Touching Literals therefore first initializes DtoPackage and runs
     * DtoPackageImpl.init(), if that has not already happened.
     */
    public interface Literals {
        /**
         * Each literal holds the same object that the matching getter returns. Code can use either
         * form, but the cached constant avoids a method call each time.
         */
        EClass BUILD_DEFINITION_STATUS_RECORD = eINSTANCE
            .getBuildDefinitionStatusRecord();

        EReference BUILD_DEFINITION_STATUS_RECORD__INTERNAL_BUILD_DEFINITION = eINSTANCE
            .getBuildDefinitionStatusRecord_InternalBuildDefinition();

        EAttribute BUILD_DEFINITION_STATUS_RECORD__LAST_COMPLETED_BUILD_STATUS = eINSTANCE
            .getBuildDefinitionStatusRecord_LastCompletedBuildStatus();

        EClass BUILD_DEFINITION_STATUS_RECORD_FACADE = eINSTANCE
            .getBuildDefinitionStatusRecordFacade();

        EClass BUILD_ENGINE_STATUS_RECORD = eINSTANCE
            .getBuildEngineStatusRecord();

        EReference BUILD_ENGINE_STATUS_RECORD__INTERNAL_IN_PROGRESS_BUILDS = eINSTANCE
            .getBuildEngineStatusRecord_InternalInProgressBuilds();

        EReference BUILD_ENGINE_STATUS_RECORD__INTERNAL_BUILD_ENGINE = eINSTANCE
            .getBuildEngineStatusRecord_InternalBuildEngine();

        EAttribute BUILD_ENGINE_STATUS_RECORD__MONITORING_THRESHOLD_EXCEEDED = eINSTANCE
            .getBuildEngineStatusRecord_MonitoringThresholdExceeded();

        EAttribute BUILD_ENGINE_STATUS_RECORD__LAST_CONTACT_TIME = eINSTANCE
            .getBuildEngineStatusRecord_LastContactTime();

        EClass BUILD_ENGINE_STATUS_RECORD_FACADE = eINSTANCE
            .getBuildEngineStatusRecordFacade();

        /**
         * The classes with a literal each have one for the class and one for its facade, next to a
         * literal for each feature that has a getter.
         */
        EClass IN_PROGRESS_BUILD = eINSTANCE.getInProgressBuild();

        EReference IN_PROGRESS_BUILD__INTERNAL_BUILD_DEFINITION = eINSTANCE
            .getInProgressBuild_InternalBuildDefinition();

        EReference IN_PROGRESS_BUILD__BUILD_RESULT = eINSTANCE
            .getInProgressBuild_BuildResult();

        EAttribute IN_PROGRESS_BUILD__LABEL = eINSTANCE
            .getInProgressBuild_Label();

        EAttribute IN_PROGRESS_BUILD__CURRENT_BUILD_ACTIVITY_LABEL = eINSTANCE
            .getInProgressBuild_CurrentBuildActivityLabel();

        EAttribute IN_PROGRESS_BUILD__BUILD_STATUS = eINSTANCE
            .getInProgressBuild_BuildStatus();

        EClass IN_PROGRESS_BUILD_FACADE = eINSTANCE.getInProgressBuildFacade();

        EClass BUILD_RESULT_RECORD = eINSTANCE.getBuildResultRecord();

        EReference BUILD_RESULT_RECORD__INTERNAL_BUILD_DEFINITION = eINSTANCE
            .getBuildResultRecord_InternalBuildDefinition();

        EReference BUILD_RESULT_RECORD__INTERNAL_BUILD_ENGINE = eINSTANCE
            .getBuildResultRecord_InternalBuildEngine();

        EReference BUILD_RESULT_RECORD__INTERNAL_REQUESTOR = eINSTANCE
            .getBuildResultRecord_InternalRequestor();

        EReference BUILD_RESULT_RECORD__INTERNAL_BUILD_REQUESTS = eINSTANCE
            .getBuildResultRecord_InternalBuildRequests();

        EReference BUILD_RESULT_RECORD__INTERNAL_BUILD_RESULT = eINSTANCE
            .getBuildResultRecord_InternalBuildResult();

        EReference BUILD_RESULT_RECORD__INTERNAL_BUILD_AVERAGE_DATA = eINSTANCE
            .getBuildResultRecord_InternalBuildAverageData();

        EAttribute BUILD_RESULT_RECORD__BUILD_COUNT = eINSTANCE
            .getBuildResultRecord_BuildCount();

        EReference BUILD_RESULT_RECORD__INTERNAL_ABANDONER = eINSTANCE
            .getBuildResultRecord_InternalAbandoner();

        EAttribute BUILD_RESULT_RECORD__PERCENT_COMPLETE = eINSTANCE
            .getBuildResultRecord_PercentComplete();

        EReference BUILD_RESULT_RECORD__CURRENT_BUILD_ACTIVITIES = eINSTANCE
            .getBuildResultRecord_CurrentBuildActivities();

        EReference BUILD_RESULT_RECORD__PROJECT_AREA = eINSTANCE
            .getBuildResultRecord_ProjectArea();

        EAttribute BUILD_RESULT_RECORD__LAST_MODIFIED = eINSTANCE
            .getBuildResultRecord_LastModified();

        EClass BUILD_RESULT_RECORD_FACADE = eINSTANCE.getBuildResultRecordFacade();

        /**
         * The status record literals below cover the six getters for that class, from label
         * through personal-build, but not its INTERNAL_ID feature.
         */
        EClass BUILD_RESULT_STATUS_RECORD = eINSTANCE.getBuildResultStatusRecord();

        EAttribute BUILD_RESULT_STATUS_RECORD__LABEL = eINSTANCE.getBuildResultStatusRecord_Label();

        EAttribute BUILD_RESULT_STATUS_RECORD__INTERNAL_STATUS = eINSTANCE.getBuildResultStatusRecord_InternalStatus();

        EAttribute BUILD_RESULT_STATUS_RECORD__START_TIME = eINSTANCE.getBuildResultStatusRecord_StartTime();

        EReference BUILD_RESULT_STATUS_RECORD__BUILD_RESULT = eINSTANCE.getBuildResultStatusRecord_BuildResult();

        EAttribute BUILD_RESULT_STATUS_RECORD__INTERNAL_STATE = eINSTANCE.getBuildResultStatusRecord_InternalState();

        EAttribute BUILD_RESULT_STATUS_RECORD__PERSONAL_BUILD = eINSTANCE.getBuildResultStatusRecord_PersonalBuild();

        EClass BUILD_RESULT_STATUS_RECORD_FACADE = eINSTANCE.getBuildResultStatusRecordFacade();

        EClass BUILD_RESULT_STATUS_TREND = eINSTANCE.getBuildResultStatusTrend();

        EReference BUILD_RESULT_STATUS_TREND__CURRENT_BUILD_RESULT = eINSTANCE
            .getBuildResultStatusTrend_CurrentBuildResult();

        EReference BUILD_RESULT_STATUS_TREND__INTERNAL_PREVIOUS_BUILDS = eINSTANCE
            .getBuildResultStatusTrend_InternalPreviousBuilds();

        EReference BUILD_RESULT_STATUS_TREND__INTERNAL_NEXT_BUILDS = eINSTANCE
            .getBuildResultStatusTrend_InternalNextBuilds();

        EAttribute BUILD_RESULT_STATUS_TREND__TYPE = eINSTANCE
            .getBuildResultStatusTrend_Type();

        EClass BUILD_RESULT_STATUS_TREND_FACADE = eINSTANCE
            .getBuildResultStatusTrendFacade();

        /**
         * The search criteria literals keep the same split between attributes and references that
         * the getters declare, so a change to the kind of a feature must be made in both places.
         */
        EClass BUILD_RESULT_SEARCH_CRITERIA = eINSTANCE
            .getBuildResultSearchCriteria();

        EAttribute BUILD_RESULT_SEARCH_CRITERIA__BUILD_DEFINITION_CRITERIA_FLAGS = eINSTANCE
            .getBuildResultSearchCriteria_BuildDefinitionCriteriaFlags();

        EAttribute BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PERSONAL_BUILD_FILTERED = eINSTANCE
            .getBuildResultSearchCriteria_OptionalPersonalBuildFiltered();

        EReference BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_DEFINITIONS = eINSTANCE
            .getBuildResultSearchCriteria_OptionalBuildDefinitions();

        EAttribute BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_TAGS = eINSTANCE
            .getBuildResultSearchCriteria_OptionalTags();

        EReference BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_ENGINES = eINSTANCE
            .getBuildResultSearchCriteria_OptionalBuildEngines();

        EReference BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_CONTRIBUTORS = eINSTANCE
            .getBuildResultSearchCriteria_OptionalContributors();

        EReference BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREAS = eINSTANCE
            .getBuildResultSearchCriteria_OptionalProcessAreas();

        EAttribute BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_BUILD_STATES = eINSTANCE
            .getBuildResultSearchCriteria_OptionalBuildStates();

        EReference BUILD_RESULT_SEARCH_CRITERIA__OPTIONAL_PROJECT_AREAS = eINSTANCE
            .getBuildResultSearchCriteria_OptionalProjectAreas();

        EClass BUILD_RESULT_SEARCH_CRITERIA_FACADE = eINSTANCE
            .getBuildResultSearchCriteriaFacade();

        EClass BUILD_ITEM_NAME_PAIR = eINSTANCE.getBuildItemNamePair();

        EReference BUILD_ITEM_NAME_PAIR__ITEM = eINSTANCE
            .getBuildItemNamePair_Item();

        EAttribute BUILD_ITEM_NAME_PAIR__NAME = eINSTANCE
            .getBuildItemNamePair_Name();

        EClass BUILD_ITEM_NAME_PAIR_FACADE = eINSTANCE
            .getBuildItemNamePairFacade();

        EClass BUILD_ITEM_CHANGE_RESPONSE = eINSTANCE
            .getBuildItemChangeResponse();

        EReference BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_ADDED_ITEMS = eINSTANCE
            .getBuildItemChangeResponse_InternalAddedItems();

        EReference BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_DELETED_ITEMS = eINSTANCE
            .getBuildItemChangeResponse_InternalDeletedItems();

        EReference BUILD_ITEM_CHANGE_RESPONSE__INTERNAL_UPDATED_ITEMS = eINSTANCE
            .getBuildItemChangeResponse_InternalUpdatedItems();

        EClass BUILD_ITEM_CHANGE_RESPONSE_FACADE = eINSTANCE
            .getBuildItemChangeResponseFacade();

        EClass INCOMING_CHANGES_RESPONSE = eINSTANCE
            .getIncomingChangesResponse();

        EAttribute INCOMING_CHANGES_RESPONSE__CHANGES = eINSTANCE
            .getIncomingChangesResponse_Changes();

        EAttribute INCOMING_CHANGES_RESPONSE__REMOTE_FLOW_TARGET_SKIPPED = eINSTANCE
            .getIncomingChangesResponse_RemoteFlowTargetSkipped();

        /**
         * This is the last literal to be set. By the time it is assigned, every getter above has
         * been called once on eINSTANCE.
         */
        EClass INCOMING_CHANGES_RESPONSE_FACADE = eINSTANCE
            .getIncomingChangesResponseFacade();
    }
}
