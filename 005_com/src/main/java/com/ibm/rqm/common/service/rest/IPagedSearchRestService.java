package com.ibm.rqm.common.service.rest;

import com.ibm.rqm.common.rest.dto.AllPagedItemResultsDTO;
import com.ibm.rqm.common.rest.dto.PagedSearchResultDTO;
import com.ibm.rqm.common.service.IPagedSearchService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.transport.IParameterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Service contract for paged searches. Its parameter types form one chain: QueryTokenParamWrapper,
 * then PagingParamWrapper, then PagedSearchConstrainParamWrapper, then PagedSearchParamWrapper. A
 * field added to a base class is therefore carried by every request type below it.
 */
public interface IPagedSearchRestService {

	/**
	 * Paging and sorting fields shared by every paged request, on top of the inherited query
	 * token.
	 */
	public class PagingParamWrapper extends QueryTokenParamWrapper {
		/**
		 * page and pageSize are primitives, so a caller that never sets them sends 0, not null.
		 */
		public int page;                                //The index of the page to be returned
		public int pageSize;
		public int resultLimit = 0;                      //Used by our services to decide whether reaching the result limit
		/**
		 * Starts at -1, a value no real count can have, so an unset total can be told apart from
		 * an empty result.
		 */
		public int totalSize = -1;
		/**
		 * Defaults to true, so a caller must set it to false explicitly to opt out.
		 */
		public boolean handleQueryExpired = true;
		public String []  sortColumns;
		public String   groupBy;
		
		public PagingParamWrapper() {
		}
	}

	/**
	 * Narrowing constraints plus the resolve flags. Most constraint fields are object types, and
	 * by their own comments a null one is not applied. includeParentVTestCase and
	 * childrenPlansOnly are boxed Booleans, so each has three states: null, true and false.
	 */
	public class PagedSearchConstrainParamWrapper extends PagingParamWrapper {
		public String constrainToCase;                  //Only if non-null results are expected to contain iID of this test case
		public String constrainToPlan;                  //Only if non-null results are expected to contain iID of this test plan
		public UUID parentVTestCase;                   //Only if non-null and resolveResult  returned results will be VTestPlanRequests related this test case
		public Boolean includeParentVTestCase;                   //Only if non-null and resolveResult  returned results will be VTestPlan related test case
		public UUID parentVTestPlan;                   //Only if non-null and resolveResult  returned results will be VTestPlanRequests related this test plan
		public UUID constrainParentVTestPlan;          //Only VTestCases included by parent test plan will be returned
		public String[] parentVTestPlans;            //Only if non-null and resolveResult returnes results must be included by test suite or plan
		public UUID constrainParentVTestSuite;         //Only VTestCases included by parent test suite will be returned
		public Boolean childrenPlansOnly;			   //THIS FLAG, combined with constrainParentVTestSuite, is used to get the children test plans of specific test suite  
		public UUID constrainArtifactItemId;             //Only requirements and docs associated with artifact represented by this item id will be included
		public String constrainArtifactType;        //constrain requirements and docs to be associated with this type of artifact
		/**
		 * Resolve flags mostly default to true, so a bare wrapper asks for the fullest result.
		 * resolveScripts, resolveDefects, resolveParentAttributes and traceabilityViewType stay
		 * false unless set.
		 */
		public boolean resolveResult = true;            //Only if true, resolve result, default true
		public boolean resolveScripts = false;          //Only if true, will include the script used in the results
		public boolean resolveCategories = true;        //Only if true, resolve the test case categories, default true
		public boolean resolveAttributes = true;
		public boolean resolveParentAttributes;
		//Indicates if compound keywords need to include script records.
		public boolean includeScriptElementInKeyword = true; 
		public boolean resolveDefects = false;
		public boolean traceabilityViewType;
		public PagedSearchConstrainParamWrapper() {
			super();
			
		}
	}

	/**
	 * The full filter set for paged searches. Boxed Long bounds can each be left null on their
	 * own, while primitive fields always carry a value.
	 */
	public class PagedSearchParamWrapper extends PagedSearchConstrainParamWrapper {
		public PagedSearchParamWrapper() {
			super();
		}

		public String textSearch;
		public String projectArea;
		public String processArea;
		/**
		 * A primitive int, so an unset id reads as 0 and cannot be told from an explicit zero.
		 */
		public int id;
		public String name;
		public String scriptName;
		public String tags;
		public String[] ownerUUIDs;
		public String[] testedBy;
		public String[] owner;
		public String[] originatorUUIDs;
		public String[] stateIds; //workitem status i.e. Approved/In Progress
		public String[] statusIds;
		public String[] categories;
		public String[] parentArtifactCategories; //Parent artifact categories
		
		//start of test case:
		public String weightComparator;
		public String weightValue;
		public String idComparator;
		public String idValue;
		public String progressComparator;
		public String progressValue;
		public Boolean suspect;
		public String isCurrent;
		/**
		 * These two default to the string "-1" rather than null, so a null check will not show
		 * whether a caller set them.
		 */
		public String communityRisk = "-1";
		public String calculatedRisk = "-1";
		/**
		 * Boxed, so either end of the modified range can be left null without touching the other.
		 */
		public Long modifiedFrom;
		public Long modifiedTo;
		public String modifiedBy;
		public boolean myItemsOnly;
		public String locked;
		/**
		 * The archive, purge and snapshot switches all start false, so those records are left out
		 * unless a caller asks for them.
		 */
		public boolean includeArchived = false;
		public boolean isArchived = false;
		public boolean isPurged = false;
		public boolean includeSnapshots = false;
		public String policy;
		public String externalId;
		public UUID itemId;
		public String[] scriptTypeIds;
		public UUID associatedReq;
		public String requirementLink;
		public boolean includeUnassignedTestPlan;
		public String configuration;
		public String defaultScriptName;
		public String isBlocking;  //Indicates if search results only contain requirements that block their associated test cases.
		public String description;
		//end of test case
		
		public String []bvtStatus;
		// Start of test plans:
		public int buildDefId;
		public Long startTime;
		public Long endTime;
		// End of test plans
		public Boolean potentialChildren; // Tells the search operation to only
												// return a list of plans or
												// suites what can be children
												// of a given test plan (only
												// used in my plans)
		public String [] types;

		// start of Artifact explorer
		public String testCaseName;
		public String[] vTestCaseUUIDs;
		public String testSuiteName;
		public String[] vTestSuiteUUIDs;
		public String testScriptName;
		public Long startFrom; // Used in artifact explorer (start date from min_value, now to max_value)
		public Long startTo;
		public Boolean isCompleted;
		public Long completedFrom; // Used in artifact explorer (completion date from min_value, now to max_value)
		public Long completedTo;
		public Long resultModifiedFrom;
		public Long resultModifiedTo;
		public Long resultCompletedFrom;
		public Long resultCompletedTo;

		public String buildRecordName;
		public String testPlanName;
		
		public String[] vTestPlanItemIds;
		// used for Test Case Exploer - Test Phase filtering
		public String testPhaseName;
		public String[] testPhases;
		
		// end of Artifact explorer

		public String[] copiedRoot;
		public String[] copiedFrom;

		public boolean isForNoneScript = false;   			//if set to true, return the script records without associated test case.
		public String[] vScriptUUIDs;

		//start of test scripts
		public String[] usedInVScriptUUIDs;  //Return scripts that are used as children scripts in the specified parent script.
		public String tag;
		public String[] status;
		public String sourceId;
		public String[] sources;
		public String relatedTestCaseItemId;
		public String relatedTestPlanItemId;
		public boolean excludeDOORS = false; 
		public String packageName;
		public boolean isForNonePackage = false;
		public String[] strCustomAttributes;
		public String[] intCustomAttributes;
		public String[] timeCustomAttributes;
		
		// end of test script

		// start of requirement explorer
		public String requirementTypeID; 					// The requirement type id
		public String[] documentStateIds;
		// end of requirement explorer

		
		//start of jobs
		public UUID[] jobItemIds;
		public Long nextScheduledTimeFrom;
		public Long nextScheduledTimeTo;
		public String[] scheduleType;
		//end of jobs
		
		//start of adapter registration
		public Long activationDateFrom;
		public Long activationDateTo;
		public Long expiryDateFrom;
		public Long expiryDateTo;
		public String hostname; //local machine name
		public String adapterName;
		public String[] adapterTypes;
		public String machineName;
		public String pollingInterval;
		public UUID ergItemId;
		public Integer ergId; 
		public String[] requestTypes;
		//end of adapter registration
		
		//start of execution request
		public String[] resultStateIds;
		//end of execution request
		
		public boolean isLocalComputer;
		public String tserName;
		public String[] tserUUIDs;
		public Long heartbeatFrom;
		public Long heartbeatTo;
		
		public String[] priority;
		
		//start of results (ER)
		public String estimateComparator;
		public String estimateValue;
		public String timeSpentComparator;
		public String timeSpentValue;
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
		public String approval;
		//end of results
		
		/**
		 * The job types to search for.
		 */
		public String[] jobType;
		public String [] teamAreas;
		public boolean resolveParentTestPlans;
		public UUID relatedTestPlanForTestCaseItemId; //Return test plan has relations with this test case
		public UUID relatedTestPlanForTestSuiteItemId; //Return test plan has relations with this test suite
		public UUID keywordItemId; //Return keyword that this target keyword includes or uses
		public String channelName;
		public String[] channelIds;
		public UUID terItemId;
		
		//Start ER search
		public UUID tserItemId;
		public String [] testCaseAtExecutionDocumentStateIds;
		public String [] testPlanAtExecutionDocumentStateIds;
		public String [] testScriptAtExecutionDocumentStateIds;
		public String [] testSuiteAtExecutionDocumentStateIds;
		public UUID resultItemId;
		//End of ER search
		
		//For advanced search
		public String reqlLink;
		public String reqCollLink;
		public String devItemLink;
		public String devPlanLink;
		public String defects; 
		public String virtualService; 
		public boolean isBaseline = false;
		public boolean isStream = false;
		public boolean topLevel = false; 	  //Specify whether search on top level keys
		public UUID parent;
		public UUID grandParent;
		public String parentName;
		//Start VVC searches
		public UUID[] vvcConfigurationItemIds;
		public String gcConfigValue; 
		//End VVC searches
		
		public String[] relatedExecutionScripts;
		public String[] parentVTestSuites;
		public String[] parentVTestCases;
		public String[] parentKeywords;
		public String[] usedKeywords;
		public boolean resolveParentTestSuites;
		public boolean resolveParentTestCases;
		public boolean resolveParentKeywords;
		public boolean resolveUsedKeywords; 
		public boolean resolveUsedInScripts; 
		public boolean resolveTSERs;
		public String[] tserItemUUIDs;
		public boolean isMaster;
		
		public boolean resolveRequirements; //if set to true, service will also return the list of associated requirements (VTestCaseRequest)
		
		public boolean serviceOnlyOverrideNoResultLimit = false; //Override the application-level no-result-limit setting, don't use it for any User Interface scenario

		public String suspectedByCalmLinks;
		/**
		 * A separate field from hostname above. Java names are case-sensitive, so setting one
		 * leaves the other null.
		 */
		public String hostName;
		public boolean includeTestCaseCounts;
		public boolean isWebUI;
	}
	
	/**
	 * Extends PagingParamWrapper directly, not the constrain wrapper. None of the search filters
	 * apply here, and resolveResult is declared again with its own default of true.
	 */
	public class PagedSearchByQueryFilterParam extends PagingParamWrapper {
		public String projectArea;
		public UUID[] queryFilterItemId;
		public boolean resolveResult = true;
	}
	
	/**
	 * Carries the query token of a paged search
	 * 
	 */
	public class QueryTokenParamWrapper implements IParameterWrapper {
		/**
		 * Sits at the top of the parameter chain, so every paged and handle request can carry a
		 * token.
		 */
		public UUID queryToken;
	}
	

	/**
	 * Parameters for the search item handles use case
	 * 
	 * 
	 */
	public class AllItemHandlesParamWrapper extends QueryTokenParamWrapper {
		public String kindOfHandles;
		/**
		 * Null by default, which leaves the handle search unconstrained by a parent artifact.
		 */
		public UUID constraintParentArtifactUUID = null;
		public boolean includeArchived = false;
	}
	
	PagedSearchResultDTO getPagedSearchResult(PagedSearchParamWrapper param)
	throws TeamRepositoryException;
	
	/**
	 * Rebuilds a full PagedSearchParamWrapper from a single id.
	 */
	PagedSearchParamWrapper toPagedSearchParam(UUID id) throws TeamRepositoryException;

	PagedSearchResultDTO[] getPagedSearchResultsByQueries(PagedSearchByQueryFilterParam paramSearchParam) throws TeamRepositoryException;

	AllPagedItemResultsDTO getAllItemHandles(AllItemHandlesParamWrapper param) throws TeamRepositoryException;

	IPagedSearchService getPagedSearchService();

	/**
	 * The caller supplies both the query and the mutable arList. The predicate is built from the
	 * filters in searchParamWrapper.
	 */
	IPredicate buildQueryPredicate(IQuery query, ArrayList<Object> arList, PagedSearchParamWrapper searchParamWrapper) throws TeamRepositoryException;

	/**
	 * Converts the given item handles into search result DTOs.
	 *
	 * @param ar the item handles to convert
	 * @param param the search parameters
	 * @return the search result DTOs
	 * @throws TeamRepositoryException 
	 */
	List<?> toSearchResultsDTO(List<IItemHandle> ar, PagedSearchParamWrapper param) throws TeamRepositoryException;

	/**
	 * Takes the count service's parameter type rather than a paged one. It differs from the next
	 * method only in including results.
	 */
	public IDataQuery getPointSearchQueryWithResult(ICountSearchRestService.CountSearchParamWrapper searchParamWrapper, ArrayList<Object> arList) throws TeamRepositoryException;

	public IDataQuery getPointSearchQueryWithoutResult(ICountSearchRestService.CountSearchParamWrapper searchParamWrapper, ArrayList<Object> arList) throws TeamRepositoryException;
}
