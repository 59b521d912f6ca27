package com.ibm.rqm.common.service.rest;

import com.ibm.rqm.common.rest.dto.AllPagedItemResultsDTO;
import com.ibm.rqm.common.rest.dto.PagedSearchResultDTO;
import com.ibm.rqm.common.service.IPagedSearchService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.transport.IParameterWrapper;

import java.util.ArrayList;
import java.util.List;

public interface IPagedSearchRestService {

    public PagedSearchResultDTO getPagedSearchResult(PagedSearchParamWrapper searchParam) throws TeamRepositoryException;

    PagedSearchParamWrapper toPagedSearchParam(UUID ownerItemId) throws TeamRepositoryException;

    public PagedSearchResultDTO[] getPagedSearchResultsByQueries(PagedSearchByQueryFilterParam
                                      searchParam) throws TeamRepositoryException;

    AllPagedItemResultsDTO getAllItemHandles(AllItemHandlesParamWrapper searchParam)
            throws TeamRepositoryException;

    public class AllItemHandlesParamWrapper extends QueryTokenParamWrapper {

        public String kindOfHandles; // e.g. ITestCase

        // where clause - if any
        public UUID constraintParentArtifactUUID = null;
        public boolean includeArchived = false;
    }

    public class QueryTokenParamWrapper implements IParameterWrapper {
        public UUID queryToken;
    }

    public class PagingParamWrapper extends QueryTokenParamWrapper {
        public int page; // Minus 1
        public int pageSize;
        public int resultLimit = 0; //within which results are compared.
        public int totalSize = -1; // Total size of the list
        public boolean handleQueryExpired = true;    //used by compare API
        public String[] sortColumns;
        public String groupBy;
    }

    public class PagedSearchConstrainParamWrapper extends PagingParamWrapper {
        public String   constrainToCase;
        public String   constrainToPlan;
        public UUID parentVTestCase;
        public Boolean       includeParentVTestCase;
        public UUID parentVTestPlan;
        public UUID constrainParentVTestPlan;
        public String[] parentVTestPlans;
        public UUID constrainParentVTestSuite;
        public Boolean childrenPlansOnly;
        public UUID constrainArtifactItemId;
        public String constrainArtifactType;
        public boolean resolveResult             = true;               //resolve paged search result
        public boolean resolveScripts    = false;
        public boolean resolveCategories         = true;
        public boolean resolveAttributes         = true;
        public boolean includeScriptElementInKeyword     = true; //include script and children steps in keyword suggestions
        public boolean resolveDefects = false;
        public boolean traceabilityViewType;
    }

    public class PagedSearchByQueryFilterParam extends PagingParamWrapper {
        public String projectArea;              // Proj area name that owns the queries
        public UUID[] queryFilterItemId;       // Query Item IDs
        public boolean resolveResult = true; //resolve paged search result
    }

    public class PagedSearchParamWrapper extends PagedSearchConstrainParamWrapper {

        public String textSearch;                     //for the new common text search element in WPF
        public String projectArea;             //return only info within this project
        public String processArea;

        public int id;
        public String name;                     //  name attribute to search on
        public String scriptName;
        public String tags;
        public String[] ownerUUIDs;            //associated with IPerson users that are owners
        public String[] testedBy;    //owner, case tested by
        public String[] owner;
        public String[] originatorUUIDs;
        public String[] stateIds;
        public String[] statusIds;              //vTestExecRecord & vTestCaseResult record to search on said status
        public String[] categories;
        public String[] parentArtifactCategories;
        public String weightComparator;
        public String weightValue;
        public String idComparator;
        public String idValue;
        public String progressComparator;
        public String progressValue;
        public Boolean suspect;
        public String isCurrent;
        public String communityRisk = "-1"; //-1 could be over written so that these 3 parameters will be strings for now
        public String calculatedRisk = "-1";
        public Long modifiedFrom;               //search range of modified date (specified from)
        public Long modifiedTo;                 //search range of modified date
        public String modifiedBy;
        public boolean myItemsOnly;
        public String locked;
        public boolean includeArchived = false;         //set to true to include archived items where necessary
        public boolean isArchived = false;      //this is an alternative way, archive flag could be true, false, or null
        public boolean isPurged = false;

        public boolean includeSnapshots      = false;        //include snapshots (yes/no/only)
        public String policy;                     //policy Id
        public String externalId;
        public UUID itemId;
        public String[] scriptTypeIds;
        public UUID associatedReq;
        public String requirementLink;
        public boolean includeUnassignedTestPlan;
        public String configuration;             //look in only these configurations
        public String defaultScriptName; //the filter on Default Script
        //End TC/TP/TS Filter Values

        //TC specific attributes
        public String isBlocking; //the filter on Is Blocking
        //End TC specific attributes

        //Test Plan Specific attributes
        public String description;                //test plan filter parameter
        //End Test Plan Specific Attributes


        //Test Suite specific attributes
        public String[] bvtStatus;              //e.g. "Success", "Failure", "Error"
        public int buildDefId;
        public Long startTime;                  //the building start time from UI, it will take time zone into account, will be comparable with TEST_RESULTS.build_started_on
        public Long endTime;                    //the building end time from UI, it will take time zone into account, will be comparable with TEST_RESULTS.build_started_on
        public Boolean potentialChildren; //whether hasNoChildren comes in i.e. no children, so whether to include children suites and plans
        //End Test Suite specific attributes

        //Test Case Result Filters
        public String[] types;                  //owner, enum{'testPath'}
        public String testCaseName;     //Test Case Name
        public String[] vTestCaseUUIDs;    //Test case UUIDs
        public String testSuiteName;    //name of vSuite
        public String[] vTestSuiteUUIDs;   //vSuite uuid(s)
        public String testScriptName;   //test script filter parameter
        public Long startFrom;          //Has this been executed from? Date
        public Long startTo;            //Has this been executed to? Date
        public Boolean isCompleted;      //Has the test been completed?
        public Long completedFrom;      //Or else executed within a date range... completed from
        public Long completedTo;        //completed to
        public Long resultModifiedFrom; //not the test case modified date, but rather the test result modified date
        public Long resultModifiedTo;
        public Long resultCompletedFrom;        //not the test case completed date, but rather the test result completed date
        public Long resultCompletedTo;
        public String buildRecordName;          //test result specific

        public String testPlanName;     //Test Plan name filter parameter
        public String[] vTestPlanItemIds;
        public String testPhaseName;    //Name of the test phase
        public String[] testPhases;     //UUIDs of the testphases
        public String[] copiedRoot;
        public String[] copiedFrom;
        public String[] strCustomAttributes;
        public String[] intCustomAttributes;
        public String[] timeCustomAttributes;

        public String[] documentStateIds;
        public boolean isForNoneScript = false;
        public String[] vScriptUUIDs;      //vScripts for a requirement search

        public String tag;                      //tag to search with
        public String[] status;                 //status for vTestExecRecord

        public String sourceId;         //source Id filters
        public String[] sources;

        public String relatedTestCaseItemId;
        public String relatedTestPlanItemId;
        public String requirementTypeID;        //Requirement type ID

        public boolean excludeDOORS = false;            //don't include DOORS results in the search
        public String packageName;                      //package name for any lists based off DOORS packages
        public boolean isForNonePackage = false;        //is for None package filter, will lead to ER/RS on RequirementPackageId being null

        /* --------------- Schedule Filters ---------------------- */

        public UUID[] jobItemIds;
        public Long nextScheduledTimeFrom;
        public Long nextScheduledTimeTo;
        public String[] scheduleType;

        public Long activationDateFrom;
        public Long activationDateTo;
        public Long expiryDateFrom;
        public Long expiryDateTo;

        public String hostname;
        public String adapterName;
        public String[] adapterTypes;
        public String machineName;
        public String pollingInterval;

        public UUID ergItemId;
        public Integer ergId;
        public String[] requestTypes;
        public String[] resultStateIds;

        /* --------------- End Filters Schedule ---------------------- */

        //for getting all commands of remote test agents






        public boolean isLocalComputer;

        //for build
        public String[] priority;              //priority for build

        //for remote tser
        public String tserName;
        public String[] tserUUIDs;
        public Long heartbeatFrom;
        public Long heartbeatTo;

        //Custom Attributes

        //filter operation and values for Qualitative mode
        public String approval;

        public String estimateComparator;
        public String estimateValue;
        public String timeSpentComparator;
        public String timeSpentValue;
        //Test Results
        public String passedPointComparator;
        public String passedPointValue;
        public String failedPointComparator;
        public String failedPointValue;
        public String blockedPointComparator;
        public String blockedPointValue;
        public String inconclusivePointComparator;
        public String inconclusivePointValue;
        public String deferredPointComparator;
        public String deferredPointValue;
        public String permFailedPointComparator;
        public String permFailedPointValue;
        public String attemptedPointComparator;
        public String attemptedPointValue;
        public String totalPointComparator;
        public String totalPointValue;

        //for build
        public String[] jobType;

        //for test cases in WPF failed view
        public String[] teamAreas;

        public boolean resolveParentTestPlans; //discovered that we need to resolve parent test plans for failed view

        public UUID relatedTestPlanForTestCaseItemId;
        public UUID relatedTestPlanForTestSuiteItemId;

        //for remote machine
        public UUID keywordItemId;

        //For remote conduit / remote test agent
        public String channelName;
        public String[] channelIds;
        public UUID terItemId;

        public UUID tserItemId;

        //For AtExecution DocumentStateIds
        public String[] testCaseAtExecutionDocumentStateIds;
        public String[] testPlanAtExecutionDocumentStateIds;
        public String[] testScriptAtExecutionDocumentStateIds;
        public String[] testSuiteAtExecutionDocumentStateIds;

        //Get last modified of an item (currently being used in Dev Plan Client)
        public UUID resultItemId;
        public String reqlLink;
        public String reqCollLink;
        public String devItemLink;
        public String devPlanLink;
        public String defects;
        // New virtual service configuration
        public String virtualService;
        public boolean isPrintCmd = false;

    } // End  class

    IPagedSearchService getPagedSearchService();

    IPredicate buildQueryPredicate(IQuery query, ArrayList<Object> stringifiedParameters,
                                   PagedSearchParamWrapper filterParam) throws TeamRepositoryException;

    List<?> toSearchResultsDTO(List<IItemHandle> queryResults, PagedSearchParamWrapper filterParam) throws TeamRepositoryException;



} // End class
