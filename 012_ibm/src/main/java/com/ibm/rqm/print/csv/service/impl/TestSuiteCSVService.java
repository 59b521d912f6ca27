/*
 * Exports test suites to CSV through an anonymous category handler and writer. The handler turns
 * fetched items into test suite DTOs. When any execution column is requested, it fetches the
 * execution status of all suites in one call and stores it in executionLookup, keyed by DTO. The
 * writer reads that map for execution columns. It runs a query per suite for the linked test case
 * and script ids, leaves copy columns to copyHelper, and formats state, owner, priority, dates,
 * estimates, team area and creator. For execution columns, toSummaryDTO must run before the writer
 * uses them, because executionLookup stays null until then.
 */
package com.ibm.rqm.print.csv.service.impl;

import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.execution.common.service.rest.IExecutionRestService;
import com.ibm.rqm.execution.common.web.rest.dto.TestSuiteExecutionStatusDTO;
import com.ibm.rqm.planning.common.ITestSuite;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestSuiteQueryModel;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.rest.ITestSuiteRestService;
import com.ibm.rqm.planning.common.web.rest.dto.RestPackage;
import com.ibm.rqm.planning.common.web.rest.dto.TestSuiteDTO;
import com.ibm.rqm.print.csv.service.ITestSuiteCSVService;
import com.ibm.rqm.risk.common.model.RiskPackage;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class TestSuiteCSVService extends AbstractCategoryCSVService implements ITestSuiteCSVService {
    
	@Override
	protected CSVHandler createCSVHandler() {

		return new CategoryCSVHandler(this) {
			
			// Builds the execution query parameters and the execution column list, and formats
			// execution column values.
			private CSVExecutionHelper executionHelper = new CSVExecutionHelper();
			private static final String LINKED_TEST_CASE_AND_TEST_SCRIPT_IDS = "linkedTestCaseAndTestScriptIDs";         
					
			// Filled in toSummaryDTO and keyed by the same DTO objects that the writer later
			// receives as eObject.
			private Map<TestSuiteDTO, TestSuiteExecutionStatusDTO> executionLookup = null;			
			// Handles the copy columns based on the copied-root and copied-from DTO features.
			private CSVCopyHelper copyHelper = new CSVCopyHelper(RestPackage.eINSTANCE.getTestSuiteDTO_CopiedRootArtifact(), RestPackage.eINSTANCE.getTestSuiteDTO_CopiedFromArtifact()); 		    
			@Override
			protected List toSummaryDTO(IItem[] items)
					throws TeamRepositoryException {
				
		        // Each IItem is also an IItemHandle, so the fetched items are passed straight to
		        // the REST service.
		        List<IItemHandle> itemHandles = new ArrayList<IItemHandle>(items.length);
		        for (IItem item : items) {
		            itemHandles.add(item);
		        }
		        ITestSuiteRestService restService = (ITestSuiteRestService) TestSuiteCSVService.this.getService(ITestSuiteRestService.class);
		        IPagedSearchRestService.PagedSearchParamWrapper params = new IPagedSearchRestService.PagedSearchParamWrapper();
		        List dto = restService.toSearchResultsDTO(itemHandles, params);
		        
		        // Maps the versionable item id to its DTO, so each execution status can be paired
		        // with its suite by id.
		        Map<String, TestSuiteDTO> testSuiteLookup = new HashMap<String, TestSuiteDTO>();
		        for (int i = 0; i < dto.size(); ++i) {
					TestSuiteDTO testSuite = (TestSuiteDTO) dto.get(i);
					testSuiteLookup.put(testSuite.getVersionableItemId(), testSuite);
				}
		        
		        // The execution status query runs only when at least one execution column is
		        // requested.
		        if( Column.isExecution(columns)) {
		        	IExecutionRestService executionRestService = (IExecutionRestService) TestSuiteCSVService.this.getService(IExecutionRestService.class);
		        	// fetch the execution status of all suites up front and cache it per suite

		        	IExecutionRestService.ParametersGetTestSuiteExecStatus executionParams = executionHelper.getBaseSuiteQuery(columns);
		        	executionParams.processArea = printJobDTO.getProjectArea().getItemId();
		        	
		        	// One UUID per fetched item, in item order.
		        	executionParams.versionedTestSuiteUUIDs = new UUID[items.length];
		        	for(int i = 0; i < executionParams.versionedTestSuiteUUIDs.length; ++i) {
		        		executionParams.versionedTestSuiteUUIDs[i] = items[i].getItemId();
		        	}		        	
		        	TestSuiteExecutionStatusDTO[] executionDTOs = executionRestService.getTestSuiteExecutionStatusDTOs(executionParams);
			        executionLookup = new HashMap<TestSuiteDTO, TestSuiteExecutionStatusDTO>();
		        	// Iterates dto.size() times over executionDTOs and pairs each status with its
		        	// DTO through the versionable id, not by position, so executionDTOs must have
		        	// at least that many entries.
		        	for(int i = 0; i < dto.size(); ++i) {		        					        	
		        		String itemId = executionDTOs[i].getTestSuiteVersionableItemId().getUuidValue(); 		        		
		        		executionLookup.put(testSuiteLookup.get(itemId), executionDTOs[i]);
		        	}				      
		        	return dto;
		        }		        
				return dto;

			}
			
			protected String getCategoryScope() {
				return ITestSuite.ITEM_TYPE.getName();
			}

			protected EStructuralFeature getCategoryFeature() {
				return RestPackage.eINSTANCE.getTestSuiteDTO_Categories();
			}

			protected EStructuralFeature getCustomAttributesFeature() {
				return RestPackage.eINSTANCE.getTestSuiteDTO_CustomAttributes();
			}

			protected String getCustomAttributeScope() {
				return ItemScope.TEST_SUITE_LITERAL.getName();
			}
			
			@Override
			protected List<Column> getDefaultColumns() {
				// Default columns in the order built here: id with the feed URL child, risk, suite
				// fields, category and custom attribute columns, modified, the linked ids column,
				// then copy and execution columns.
				List<Column> defaultColumns = new ArrayList<Column>();
				Column id = new Column(RestPackage.eINSTANCE.getTestSuiteDTO_Id().getName());
				defaultColumns.add(id);
				// Adds the feed URL as a child column after the id.
				id.newChildAfter(FEED_URL);
				
				defaultColumns.add(new Column(RiskPackage.eINSTANCE.getRisk_CommunityRisk().getName()));
				defaultColumns.add(new Column(RiskPackage.eINSTANCE.getRisk_CalculatedRisk().getName()));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_Priority().getName()));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_Name().getName()));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_State().getName()));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_Owner().getName()));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_CreatedBy().getName(), "originator"));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_Weight().getName()));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_Locked().getName()));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_TeamAreaName().getName(), RestPackage.eINSTANCE.getTestSuiteDTO_TeamArea().getName()));
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_Estimate().getName()));
				defaultColumns.addAll(getDefaultCategoryColumns());
				defaultColumns.addAll(getDefaultCustomAttributeColumns());
				defaultColumns.add(new Column(RestPackage.eINSTANCE.getTestSuiteDTO_Modified().getName()));
				// A synthetic column, recognised by name in getCSVFieldString and filled by a
				// per-suite query.
				defaultColumns.add(new Column(LINKED_TEST_CASE_AND_TEST_SCRIPT_IDS, null));
				copyHelper.addCopyColumns(defaultColumns);
				defaultColumns.addAll(executionHelper.getAllSuiteColumns());
				return defaultColumns;
			}
			
			
			
			@Override
			protected CSVWriter createCSVWriter(CSVHandler csvHandler) {
			    return new CategoryCSVWriter(this, csvHandler) {
			    	private CSVWorkflowHelper workflowHelper;
			    	{
			    		// Instance initializer that creates the workflow helper for the print
			    		// job's project area with the test suite workflow type.
			    		workflowHelper = new CSVWorkflowHelper(csvHandler.printJobDTO.getProjectArea(), TestSuiteCSVService.this, IWorkflowService.WorkflowType.TESTSUITE);
			    	}
			    	
					@Override
					protected EClass getEClass() {
						return RestPackage.eINSTANCE.getTestSuiteDTO();
					}
					
					@Override
					protected EStructuralFeature getRiskFeature() {
						return RestPackage.eINSTANCE.getTestSuiteDTO_RiskSummary();
					}
					    			    			    	
					protected String getCSVFieldString(EObject eObject, Column column) {	
						// Execution values come from the cache built in toSummaryDTO; this needs
						// that map to be populated first.
						if (column.isExecution() ) {
							TestSuiteExecutionStatusDTO dto = executionLookup.get(eObject);							
							return executionHelper.getCSVFieldString((EObject) dto, column);
						}
						 						
						String columnName = column.getName();						
						if(columnName.equals(LINKED_TEST_CASE_AND_TEST_SCRIPT_IDS)) {	
							
							TestSuiteDTO dto = (TestSuiteDTO) eObject;
							// The DTO holds the versionable id as a string, and it is parsed for
							// the query argument.
							UUID uuid = UUID.valueOf(dto.getVersionableItemId());
							
							BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel model = BaseVersionedTestSuiteQueryModel.VersionedTestSuiteQueryModel.ROOT;
			                IDataQuery query = IDataQuery.FACTORY.newInstance(model);

							// Selects the test case id and execution script id of each step of
							// this versioned suite. The filter binds a single UUID argument, and
							// distinct drops repeated pairs.
							query.select(model.steps().vTestCase().testCase().id() );
							query.select(model.steps().vScript().executionScript().id() );	
							List<Object> queryParams = new ArrayList<Object>();	
							
							IPredicate predicate = model.itemId()._eq(query.newUUIDArg());							
							queryParams.add(uuid);
							
							query.filter(predicate);
							query.distinct();
							
							// collate runs the query with these parameters and joins the rows into
							// one field string.
							return collate(query, queryParams);
						}
						
						 if (copyHelper.isCopyColumn(columnName)) {
                            return copyHelper.getCopyColumnStringValue(eObject, columnName);
                        }					
						
						return super.getCSVFieldString(eObject, column);
					}
					
					@Override
					protected String getString(IDataRow row, int fieldIndex) {
						// A step without a script has a null second field, which is written as -1
						// instead of being formatted by the superclass.
						if (fieldIndex == 1 && row.getObject(1) == null){
							return Integer.toString(-1);
						}
						return super.getString(row, fieldIndex);
					}
					
					@Override
					protected String getCSVFieldString(EObject eObject, EStructuralFeature feature) {
						
						// The DTO stores a workflow state id, which the workflow helper turns into
						// a display name.
						if (feature == RestPackage.eINSTANCE.getTestSuiteDTO_State()) {
							String workflowState = (String) eObject.eGet(feature);	
							String workflowName = workflowHelper.getWorkflowName(workflowState);
							return workflowName; 
						}else if(feature == RestPackage.eINSTANCE.getTestSuiteDTO_Modified()) {
							return getCSVFieldDateString(eObject, feature);
						}else if (feature == RestPackage.eINSTANCE.getTestSuiteDTO_Owner()) {
							TestSuiteDTO dto = (TestSuiteDTO)eObject;
							String ownerName = dto.getOwner().getName();
							// A null owner name or the literal "Unassigned" is replaced by the
							// localized unassigned label.
							if (ownerName == null || ownerName.equals("Unassigned")) {
								ownerName = Messages.getClientString("labelUnassigned", clientLocale);
							}
							return ownerName;
						}else if (feature == RestPackage.eINSTANCE.getTestSuiteDTO_Priority()) {
							return getCSVFieldPriority(eObject, feature);
						}else if (feature == RestPackage.eINSTANCE.getTestSuiteDTO_Estimate()) {
							return getCSVFieldTimeString(eObject, feature);
						}else if (feature == RestPackage.eINSTANCE.getTestSuiteDTO_TeamAreaName()) {
							return getCSVFieldTeamAreaString(eObject, feature);
						} else if (feature == RestPackage.eINSTANCE.getTestSuiteDTO_CreatedBy()) {
							return getCSVFieldOriginatorString(eObject, feature);
						}
						// Features not handled above use the category writer's default formatting.
						return super.getCSVFieldString(eObject, feature);
				    }
			    };
			}
		};	
    }
}
