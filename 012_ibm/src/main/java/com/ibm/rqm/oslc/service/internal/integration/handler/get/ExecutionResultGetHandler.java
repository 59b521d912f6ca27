/*
 * Serves GET requests for execution results by turning a stored result item into its JAXB
 * Executionresult form, and supports the listing, lookup and prefetch paths around that. A request
 * reaches a handle through getItem or runPagedQuery, whose field filters come from the lazily
 * built predicateBindingMap. handlePrefetch then gathers related items in bulk;
 * getSelectionElements, getPredicate and createInfo choose the columns, the row restriction and
 * the row decoding for each prefetch property name, so all three must agree on column order.
 * marshal then writes each selected field, using cached info where present and fetching items
 * otherwise, and passes every step result through copyERElementtoJaxbERElement and addProperties.
 * Rich text, plain text and nested OSLC properties come from the three producer interface methods.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rational.test.lm.common.model.AssetConfigurationHandle;
import com.ibm.rational.test.lm.common.model.Channel;
import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rational.test.lm.common.model.LabResource;
import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.query.BaseChannelQueryModel.ChannelQueryModel;
import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.common.service.IInternalOslcService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.ItemsVisitor;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.execution.common.IExecutionElementResult;
import com.ibm.rqm.execution.common.IExecutionElementResultHandle;
import com.ibm.rqm.execution.common.IExecutionRecord;
import com.ibm.rqm.execution.common.IExecutionRecordHandle;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.IExecutionResultStateHandle;
import com.ibm.rqm.execution.common.ITestExecutionSuiteElement;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.links.LinkEndpoints;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultQueryModel.ExecutionResultQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseTestcaseExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.service.rest.IExecutionResultGroupRestService;
import com.ibm.rqm.execution.common.service.rest.IExecutionResultRestService;
import com.ibm.rqm.execution.service.ExecutionRestServiceUtil;
import com.ibm.rqm.execution.service.integration.jaxb.util.ExecutionElementResultUtils;
import com.ibm.rqm.execution.service.internal.rest.ExecutionBuildInfoUtil;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.INestedPropertiesSelectionProducer;
import com.ibm.rqm.integration.common.IPlainTextProducer;
import com.ibm.rqm.integration.common.IRichTextProducer;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.integration.service.JaxbUtils;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.BooleanPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.BooleanPredicatePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ExtensionValuePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.LongDateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsCompoundPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.ManyItemsFilterPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemsPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.IntegrationServiceUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemNameUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ItemOidUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.LinkEndpointCalmUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.LinkEndpointCmUriDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ProjectAreaAliasDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.QueriedStringsCompoundDeserializer;
import com.ibm.rqm.integration.service.fields.deserialzier.ReferencingIntegrationServiceUriDeserializer;
import com.ibm.rqm.oslc.common.IOslcLifecycleManager;
import com.ibm.rqm.oslc.common.IOslcQmService;
import com.ibm.rqm.oslc.common.IOslcServiceUri;
import com.ibm.rqm.oslc.internal.util.RdfUtils;
import com.ibm.rqm.oslc.properties.OslcPropertyList;
import com.ibm.rqm.oslc.properties.ParseException;
import com.ibm.rqm.oslc.service.internal.integration.handler.util.NestedPropertiesHelper;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.ICategory;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.model.Attachment;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.VersionedTestCase;
import com.ibm.rqm.planning.common.model.query.BaseAttachmentQueryModel.AttachmentQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon.EndpointType;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.planning.service.integration.PlanningRestPathConstants;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.ICalmRequirementHandle;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnableGetHandler;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Approvalstate;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.Esignatures;
import com.ibm.rqm.xml.bind.Executionresult;
import com.ibm.rqm.xml.bind.ObjectFactory;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.StepResult;
import com.ibm.rqm.xml.bind.StepResults;
import com.ibm.rqm.xml.bind.Testcasestateatexecution;
import com.ibm.rqm.xml.bind.Testedby;
import com.ibm.rqm.xml.bind.Tester;
import com.ibm.rqm.xml.bind.Testplanstateatexecution;
import com.ibm.rqm.xml.bind.Testscriptstateatexecution;
import com.ibm.rqm.xml.bind.jazz.process.TeamArea;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import org.apache.xpath.NodeSet;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * GET handler for execution results.
 */

public class ExecutionResultGetHandler extends AbstractProcessEnableGetHandler<Executionresult>
	implements IRichTextProducer<IExecutionResult>, INestedPropertiesSelectionProducer<IExecutionResult>, IPlainTextProducer<IExecutionResult>, 
		PlanningRestPathConstants {

    /**
     * Table from query-field path to predicate binding, shared by every instance of the handler.
     * getPredicateBindingMap builds it once and reads it without a lock afterwards, which is why
     * the field is volatile.
     */
    static private volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;
 
    /**
     * Property type stamped in addProperties on step properties made from incoming defect links.
     * Stored properties of this type are skipped there, so link-based defects are not listed
     * twice.
     */
    private static final String RTC_DEFECT_VIEW_TYPE = "rtcdefectView";
    /**
     * Stored step properties of this type hold a local work item number. For CALM link requests,
     * addProperties turns that number into a defect link.
     */
    private static final String DEFECT_VIEW_TYPE = "defectView";
    /**
     * Relation value written on every defect entry built from a link, at both result and step
     * level.
     */
    private static final String EXECUTION_RESULT_DEFECT_REL = "affectedBy";
    /**
     * Path fragment that, like "/attachment/", marks an inline image src value as an attachment
     * URL in resolveInlineImagesForOfflineExecution.
     */
    private static final String ATTACHMENT_RESR_SERVICE= "com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService/";
    
    /**
     * Prefetch property names. Each one is matched in getSelectionElements, getPredicate and
     * createInfo, so adding one means handling it in all three with the same column order.
     */
    private static final String PROPERTY_EWI = "ExecutionResultEWI";
    private static final String PROPERTY_BUILD = "ExecutionResultBuild";
    private static final String PROPERTY_DATAPOOL = "ExecutionResultDataPool";
    private static final String PROPERTY_EXECUTIONSTATE = "ExecutionResultExecutionState";
    private static final String PROPERTY_CHANNEL = "Channel";

    /**
     * Returns the bindings that turn query-field paths named in a request filter into predicates
     * on the execution result query model. The map depends only on the item type and on services
     * fetched here, not on the request, so it is built on first use and then shared by all calls.
     */
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
        // Double-checked locking: the unlocked test keeps later calls cheap, and the second test
        // under the class lock stops two threads that both saw null from building the map twice.
        if ( predicateBindingMap == null) {
            synchronized (ExecutionResultGetHandler.class) {
                if ( predicateBindingMap == null) {
                    // All bindings below refer to attributes of this one root query model.
                    BaseExecutionResultQueryModel.ExecutionResultQueryModel executionResultQueryModel = BaseExecutionResultQueryModel.ExecutionResultQueryModel.ROOT;
                    ILinkService linkService = (ILinkService) getService(ILinkService.class);
                    IInteropService interopService = (IInteropService) getService(IInteropService.class);
                    IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
                    IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
                    IContributorService contributorService = (IContributorService) getService(IContributorService.class);
                    IProjectAliasService projectAliasService = (IProjectAliasService) getService(IProjectAliasService.class);
                    IQueryService queryService = (IQueryService) getService(IQueryService.class);
                    BaseCategoryQueryModel.CategoryQueryModel categoryQueryModel = BaseCategoryQueryModel.CategoryQueryModel.ROOT;

                    // Finds categories whose category type has a given name, passed as the single
                    // string argument, among categories scoped to the execution result item type.
                    // It feeds the category/@term binding.
                    IItemQuery categoryTypeItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel); 
                    categoryTypeItemQuery.filter(categoryQueryModel.categoryType().name()._eq(categoryTypeItemQuery.
                            newStringArg())._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
                    // distinct() keeps a category that matches through several joins from being
                    // returned more than once.
                    categoryTypeItemQuery.distinct();
                    
                    // Same scope as the query above, but it matches on the category's own name. It
                    // is used when category/@value gives a bare value with no term.
                    IItemQuery categoryItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel); 
                    categoryItemQuery.filter(categoryQueryModel.name()._eq(categoryItemQuery.
                            newStringArg())._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
                    categoryItemQuery.distinct();
                    
                    // Takes two string arguments in this order: category name, then category type
                    // name. It is used when category/@value is qualified by its term.
                    IItemQuery compoundCategoryItemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(categoryQueryModel); 
                    compoundCategoryItemQuery.filter(categoryQueryModel.name()._eq(compoundCategoryItemQuery.
                            newStringArg())._and(categoryQueryModel.categoryType().name()._eq(compoundCategoryItemQuery.
                            newStringArg()))
                            ._and(categoryQueryModel.categoryType().scope()._eq(getItemType().getName())));
                    compoundCategoryItemQuery.distinct();

                    // The map is assigned before it is filled, all within the lock.
                    predicateBindingMap = new HashMap<String, IPredicateBinding>();
                    // Keys are paths in the result XML as a caller names them in a filter. Each
                    // value pairs a query model attribute with a deserializer that turns the
                    // caller's text into the value the attribute is compared against.
                    predicateBindingMap.put("title", new StringPredicateBinding( executionResultQueryModel.name())) ;
                    // The project area can be filtered by alias or by item URI. Both bind to the
                    // same attribute and differ only in how the given text is resolved.
                    predicateBindingMap.put("projectArea/@alias", new SingleItemPredicateBinding( executionResultQueryModel.processArea().projectArea(), new ProjectAreaAliasDeserializer( projectAliasService)));
                    predicateBindingMap.put("projectArea/@href", new SingleItemPredicateBinding( executionResultQueryModel.processArea().projectArea(), new ItemOidUriDeserializer()));
                    // Plain creator and owner filters compare a contributor user id. The
                    // /@resource forms first reduce a contributor URI to its name, then resolve it
                    // the same way.
                    predicateBindingMap.put("creator", new SingleItemPredicateBinding( executionResultQueryModel.originator(),
                            new ContributorIdDeserializer( contributorService)));
                    predicateBindingMap.put("creator/@resource", new SingleItemPredicateBinding( executionResultQueryModel.originator(),
                            new ItemNameUriDeserializer( new ContributorIdDeserializer( contributorService))));
                    predicateBindingMap.put("owner", new SingleItemPredicateBinding(executionResultQueryModel.owner(),
                            new ContributorIdDeserializer( contributorService)));
                    predicateBindingMap.put("owner/@resource", new SingleItemPredicateBinding(executionResultQueryModel.owner(),
                            new ItemNameUriDeserializer( new ContributorIdDeserializer( contributorService))));
                    // creationDate and updated are date-time attributes.
                    predicateBindingMap.put("creationDate", new DateTimePredicateBinding( executionResultQueryModel.creationDate()));
                    predicateBindingMap.put("updated", new DateTimePredicateBinding( executionResultQueryModel.modified()));
                    predicateBindingMap.put("state", new StringPredicateBinding( executionResultQueryModel.state().id()));
                    predicateBindingMap.put("locked", new BooleanPredicateBinding( executionResultQueryModel.locked()));
                    // starttime and endtime use the long binding because the item keeps them as
                    // epoch milliseconds, as marshal's reading of getStartTime and getEndTime also
                    // shows.
                    predicateBindingMap.put("starttime", new LongDateTimePredicateBinding( executionResultQueryModel.startTime()));
                    predicateBindingMap.put("endtime", new LongDateTimePredicateBinding( executionResultQueryModel.endTime()));
                    
                    // True when the result's execution record names this very result as its
                    // current one. marshal computes the same flag for a single item by fetching
                    // the record.
                    IPredicate currentPredicate = executionResultQueryModel.executionRecord()._target(BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel.ROOT).currentResult().itemId()._eq(executionResultQueryModel.itemId());
                    predicateBindingMap.put("isCurrent", new BooleanPredicatePredicateBinding(currentPredicate ) );

                    // Defects are not attributes of the result. The binding therefore matches
                    // results through the named link type, resolving the given change management
                    // URI to link endpoints.
                    predicateBindingMap.put("defect/@href", new SingleItemsPredicateBinding( executionResultQueryModel, 
                            new LinkEndpointCmUriDeserializer(linkService, interopService, new String[]{"com.ibm.rqm.execution.linktype.eresultrelatedtodefect"})) );
                    // An execution work item URI is resolved through the integration service and
                    // compared with the result's execution record.
                    predicateBindingMap.put("executionworkitem/@href", new SingleItemPredicateBinding( executionResultQueryModel.executionRecord() , new IntegrationServiceUriDeserializer( integrationService)));
                    // A test suite URI is resolved to the test cases it references through its
                    // steps and versioned test cases, and results are matched on their test case.
                    predicateBindingMap.put("testsuite/@href", new SingleItemsPredicateBinding( executionResultQueryModel.testCase(), new ReferencingIntegrationServiceUriDeserializer( integrationService, repositoryItemService, new String[]{"steps", "vTestCase"})));
                    predicateBindingMap.put("testplan/@href", new SingleItemPredicateBinding( executionResultQueryModel.vTestPlan(), new IntegrationServiceUriDeserializer( integrationService)));
                    predicateBindingMap.put("testcase/@href", new SingleItemPredicateBinding( executionResultQueryModel.testCase(), new IntegrationServiceUriDeserializer( integrationService)));
                    // category/@term matches results that have any category whose type name equals
                    // the term. category/@value uses the plain query for a bare value and the
                    // compound query when a term is also given.
                    predicateBindingMap.put("category/@term", new ManyItemsFilterPredicateBinding( executionResultQueryModel.collections(), new QueriedStringDeserializer( queryService, categoryTypeItemQuery)));
                    predicateBindingMap.put("category/@value", new ManyItemsCompoundPredicateBinding( executionResultQueryModel.collections(), new QueriedStringsCompoundDeserializer(queryService, categoryItemQuery, compoundCategoryItemQuery)));
                    // A custom attribute name filter compares the attribute's name.
                    predicateBindingMap.put("customAttributes/customAttribute/name", new StringPredicateBinding(executionResultQueryModel.customAttributes().name()));
                    // A custom attribute value may sit in any of four extension tables depending
                    // on its type, so all four are handed to the binding.
                    predicateBindingMap.put("customAttributes/customAttribute/value", new ExtensionValuePredicateBinding(executionResultQueryModel.stringExtensions().value(),
                            executionResultQueryModel.mediumStringExtensions().value(),
                            executionResultQueryModel.intExtensions().value(),
                            executionResultQueryModel.timestampExtensions().value()));
                    // Deployments are linked rather than stored, so this filter goes through the
                    // link type and the CALM URI of the link target.
                    predicateBindingMap.put("executedOnDeployment/@href", new SingleItemsPredicateBinding( executionResultQueryModel, new LinkEndpointCalmUriDeserializer(linkService, new String[]{"com.ibm.rqm.execution.linktype.executedondeployment"})));
                    // The test phase filter resolves an integration service URI and compares it
                    // with the result's phase.
                    predicateBindingMap.put("testphase/@href", new SingleItemPredicateBinding(
                    		        executionResultQueryModel.phase(), new IntegrationServiceUriDeserializer(integrationService)));
                    // The configuration belongs to the execution record, so the filter follows the
                    // result's execution record to reach it.
                    predicateBindingMap.put("configuration/@href", new SingleItemPredicateBinding(
                            executionResultQueryModel.executionRecord().configuration(), new IntegrationServiceUriDeserializer(integrationService)));
                }
            }
        }
        return predicateBindingMap;
    }

	@Override
	protected Map<IItemType,Map<UUID, ItemInfo>> handlePrefetch(List<IItemHandle> handles, boolean abbreviate) throws TeamRepositoryException {
		Map<IItemType, Map<UUID, ItemInfo>> cacheMap;
		// Abbreviated output reads none of these items, so it gets an immutable empty map and no
		// query runs.
		if ( ! abbreviate){
			cacheMap = new HashMap<IItemType, Map<UUID, ItemInfo>>();
			cacheMap.put(ICategory.ITEM_TYPE, prefetch(handles, ExecutionResultQueryModel.ROOT, "Category"));
			cacheMap.put(IVersionedExecutionScript.ITEM_TYPE, prefetch(handles, ExecutionResultQueryModel.ROOT, "Script"));
			cacheMap.put(IVersionedTestCase.ITEM_TYPE, prefetch(handles, ExecutionResultQueryModel.ROOT, "Case"));
			cacheMap.put(ITestcaseExecutionRecord.ITEM_TYPE, prefetch(handles, ExecutionResultQueryModel.ROOT, PROPERTY_EWI));
			cacheMap.put(IContributor.ITEM_TYPE, prefetch(handles, ExecutionResultQueryModel.ROOT, "Owner"));
			// The lab resource item type is looked up in the registry by the lab model's class
			// name and namespace, because no interface constant is used for it here.
			cacheMap.put(IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getLabResource().getName(), "com.ibm.rational.test.lm"), prefetch(handles, ExecutionResultQueryModel.ROOT, "LabResource"));
            cacheMap.put(IBuildRecord.ITEM_TYPE, prefetch(handles, ExecutionResultQueryModel.ROOT, PROPERTY_BUILD));
            cacheMap.put(IDatapool.ITEM_TYPE, prefetch(handles, ExecutionResultQueryModel.ROOT, PROPERTY_DATAPOOL));
            cacheMap.put(IExecutionResultState.ITEM_TYPE, prefetch(handles, ExecutionResultQueryModel.ROOT, PROPERTY_EXECUTIONSTATE));
		}else{
			cacheMap = Collections.emptyMap();
		}

		return cacheMap;
	}

	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
	    if ( uri.isOslcLinksRequest()) {
            return createOslcURI( uri.getProjectAreaHandle(), item).toString();
	    } else {
    		IExecutionResult executionResult = (IExecutionResult) item;
    		String resourceId = executionResult.getExternalId();
    		// trim() makes an id made only of spaces count as missing too.
    		if (resourceId == null || resourceId.trim().isEmpty() ) {
    			resourceId = getIRIPrefix() + getURIPrefix() + ":" + executionResult.getId();
    		}
    		IIntegrationServiceURI resourceUri = uri.resolve(uri.getResourceType(), resourceId);
    		String revision = uri.getRevision();
    		if (revision != null) {
    			resourceUri.setRevision(revision);
    		}
    		return resourceUri.toString(true);
	    }
	}
	

    /**
	 * Get an Execution Result item and map the information to a Jaxb Execution Result
     * @throws TeamRepositoryException 
	 */
	@Override
	protected Executionresult marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {
	    // Fills a JAXB execution result from the item one field at a time. A null fields means
	    // every field is wanted; otherwise each block runs only when fields.select names it.
	    // Abbreviated output keeps identifier, title, updated and the step data when fields asks
	    // for it, and skips everything in the large block below. Related items come from the
	    // request cache when present and are fetched otherwise. Block timings go to PerfLog when
	    // detail logging is on.
	    IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
	    IProcessServerService processSvc = (IProcessServerService) this.getService(IProcessServerService.class);
	    IWorkflowService workflowService = (IWorkflowService) this.getService(IWorkflowService.class);
	    // Collects the data pool row numbers met while walking the steps. A TreeSet keeps them
	    // sorted and unique, so rows met as 3, 1, 3 are written as 1, 3. The variable is final so
	    // the anonymous visitor below can add to it.
	    final Set<Integer> datapoolRowNumberSet = new TreeSet<Integer>();

	    long startS = System.currentTimeMillis();
		// The handle may carry no full state; in that case the item is fetched from the
		// repository.
		IExecutionResult er = (IExecutionResult) item.getFullState();
		if ( er == null ) {
		    er = (IExecutionResult) RepositoryUtils.fetchItem(itemService, item);
		}

		Executionresult jaxbExecutionresult = new Executionresult();
		// When the request metadata is UUID, the links written below also carry the target's item
		// UUID as their id.
		final boolean includeVegaId =  "UUID".equals(uri.getMetadata());

		IIntegrationService integrationService = (IIntegrationService) this.getService(IIntegrationService.class);
		// Looked up once here and passed to every step conversion, instead of being looked up for
		// each step.
		final IURIHandler<AttachmentURIGETHandler> attachmentGetHandler = integrationService.getHandler(
				"attachment",
				"GET");
        
        if ( fields == null || fields.select( "identifier")){
            jaxbExecutionresult.setIdentifier(resolveIdentifierProperty( uri, er));
        }

        if ( fields == null || fields.select("title")){
            jaxbExecutionresult.setTitle(er.getName());
        }
        if ( fields == null || fields.select("updated")){
    		Date modified = er.modified();
    		if (modified != null){
    		    // uri.isEtlMode() is passed to every date conversion in this class, so all dates
    		    // in one response are formatted the same way.
    		    XMLGregorianCalendar calendar = Util.getGregorianCalendar( modified, uri.isEtlMode());
                jaxbExecutionresult.setUpdated(calendar);
    		}
        }
         
        // Include and Expandable by default, exclude when abbreviated
        if ( includeSteps(fields, abbreviate)){
            long startE = System.currentTimeMillis();
            
            // The noSteps flag on the request suppresses the step list even when it is selected.
            // The test data row block below still runs, but with no steps walked the row set is
            // empty and nothing is written.
            if ( ! uri.isNoSteps()) {
                List<IExecutionElementResultHandle> elements = er.getStepResults();
                if (elements != null && !elements.isEmpty()){
            	    IRepositoryItemService rSvc = (IRepositoryItemService) this
                        .getService(IRepositoryItemService.class);
            	    IAttachmentRestService attachService = (IAttachmentRestService) this
                        .getService(IAttachmentRestService.class);
            	    IQueryService qSvc = (IQueryService) this
                        .getService(IQueryService.class);
                    final ILinkService linkService = (ILinkService) this.getService(ILinkService.class);
                    // A true offline parameter makes rich text step content point its inline
                    // images at local file names; see resolveInlineImagesForOfflineExecution.
                    final boolean isOffline = Boolean.valueOf(uri.getParameter("offline"));
            	    jaxbExecutionresult.setStepResults(new StepResults());
                    // The visitor appends to this live list, so the StepResults element has to be
                    // set on the result before the walk starts.
                    final List<StepResult> jaxbStepResultList = jaxbExecutionresult
                        .getStepResults().getStepResult();

                    // Turns each fetched step element into a StepResult and nests keyword steps.
                    // Type 0 and 2 elements are top-level steps, a type 1 element opens a keyword
                    // container, and type 3 and 4 elements go inside the container opened last.
                    ItemsVisitor iv = new ItemsVisitor() {

                        // These two are fields of the visitor object, not locals of processItems,
                        // so they keep their values between calls to it. The counters inside
                        // processItems start over on each call.
                        List<StepResult> jaxbKeywordStepResultList = null;
                        StepResult manualKeyWordStepResult = null;

                        @Override
                        public void processItems(IItem[] items) throws TeamRepositoryException {
                            // Row 0 stands for no data pool row. The step index restarts at 1
                            // whenever a step names a row different from the last non-zero row
                            // seen.
                            Integer currentDatapoolRow = 0;
                            int indexCount = 1;
                            int indexCount_keyword = 1;
                            for (int index = 0; index < items.length; index++) { 
                                IExecutionElementResult element = (IExecutionElementResult) items[index];
                                // Elements that could not be fetched arrive as null and are
                                // skipped without using up an index.
                                if ( element == null) {
                                    continue;
                                }
                                // Example: steps with rows 1, 1, 2, 2 get indexes 1, 2, 1, 2. A
                                // row-0 step after row-1 steps also differs from the remembered 1
                                // and restarts at 1; currentDatapoolRow itself changes only on a
                                // non-zero row.
                                if (currentDatapoolRow.intValue() != element
                                        .getDatapoolRowNumber()) {
                                    indexCount = 1;
                                }

                                StepResult stepresult = new StepResult();
                                
                                // With CALM links and defect-linked-step filtering on, steps with
                                // no linked defect are dropped. Type 1 elements are kept
                                // regardless, so their nested keyword steps still have a
                                // container.
                                if (uri.isCalmLinksRequest() && uri.isDefectLinkedSteps()
                                        && ! ExecutionElementResultUtils.hasStepResultLinkedDefects(element, linkService)
                                        && element.getKeywordType().getValue() != 1) {
                                    //not linked to defects, leave out if we do defect filter
                                    continue;
                                }

                                // Fills the step's own content, links, attachments and tester
                                // before the step is placed in a list.
                                copyERElementtoJaxbERElement(rSvc, qSvc, attachService, uri,
                                        attachmentGetHandler, element, stepresult,
                                        includeVegaId, isOffline); 
                                // Requirement links are written only when fields names them
                                // explicitly. A null fields, which elsewhere means every field,
                                // leaves them out.
                                if ( uri.isCalmLinksRequest() 
                                        && fields != null && fields.select( "stepResults/stepResult/requirement")) {
                                    List<ILink> reqLinks = Util.findLinksFrom("com.ibm.rqm.calmrequirement.linkType.testResultStep", element, linkService);
                                    for (ILink reqLink : reqLinks) {
                                        IReference target = reqLink.getTargetRef();
                                        // Only item references can be fetched as requirements. URI
                                        // references, and fetched items of any other type, are
                                        // logged and skipped.
                                        if ( target.isItemReference() ) {
                                            ICalmRequirementHandle calmReqHandle = (ICalmRequirementHandle) target.resolve();
                                            IItem targetItem = itemService.fetchItem( calmReqHandle, IRepositoryItemService.COMPLETE);
                                            if ( targetItem instanceof ICalmRequirement ) {
                                                ICalmRequirement calmReq = (ICalmRequirement) targetItem;
                                                StepResult.Requirement requirement = new StepResult.Requirement();
                                                requirement.setHref( calmReq.getCalmLink());
                                                requirement.setSummary( target.getComment());
                                                stepresult.getRequirement().add( requirement);
                                            } else {
                                                log.warn( "Skipping the execution step result " + element.getItemId()
                                                        + "to requirement link, since the target reference can not be resolved to ICalmRequirement type."
                                                        + " It is type " + targetItem.getClass().getName());
                                            }
                                        } else {
                                            log.warn( "Skipping the execution step result " + element.getItemId()
                                                    + "to requirement link, since the target reference is not an ItemReference."
                                                    + " It is type " + target.getClass().getName());
                                        }
                                    }
                                }

                                // The keyword type value decides where the step goes: the
                                // top-level list, a new container, or the open container.
                                switch (element.getKeywordType().getValue()) {
                                    // Type 0 and 2 steps go straight into the top-level list. They
                                    // also end any open keyword container, so later type 3 or 4
                                    // steps cannot attach to it.
                                    case 0:
                                    case 2:{
                                        Integer dpRow = element.getDatapoolRowNumber();
                                        stepresult.setStepIndex(indexCount++);
                                        // A null or 0 row number means no data pool row, so no row
                                        // number is written and the row is not recorded.
                                        if (dpRow != null && dpRow != 0) {
                                            stepresult.setTestdatarownumber(dpRow);
                                            datapoolRowNumberSet.add(dpRow);
                                            currentDatapoolRow = dpRow;
                                        }
                                        jaxbStepResultList.add(stepresult);
                                        jaxbKeywordStepResultList = null;
                                        break;
                                    }
                                    // A type 1 element gets its own StepResults list, which later
                                    // type 3 and 4 elements fill. It is not added to the top-level
                                    // list here; that happens when its first nested step arrives.
                                    case 1: {
                                        stepresult
                                            .setStepResults(new StepResults());
                                        jaxbKeywordStepResultList = stepresult
                                            .getStepResults().getStepResult();
                                        Integer dpRow = element
                                            .getDatapoolRowNumber();
                                        // The container takes the next top-level index, like a
                                        // plain step.
                                        stepresult.setStepIndex(indexCount++);
                                        if (dpRow != null && dpRow != 0) {
                                            stepresult
                                                .setTestdatarownumber(dpRow);
                                            datapoolRowNumberSet.add(dpRow);
                                            currentDatapoolRow = dpRow;
                                        }
                                        manualKeyWordStepResult = stepresult;
                                        // Nested steps are numbered from 1 inside each container,
                                        // separately from the top-level index.
                                        indexCount_keyword = 1;
                                        break;
                                    }

                                    case 3:
                                    case 4: {
                                        // On the first nested step the pending container is placed
                                        // in the top-level list and then cleared, so it is added
                                        // once even when it has several nested steps. A container
                                        // with no nested step after it is not added.
                                        if (manualKeyWordStepResult != null) {
                                            // Second (non-initial) Keyword in a
                                            // chain (or last keyword).
                                            // Do not set Manual Keyword Outer Data.
                                            // ManualStep Index or Datapool Row.
                                            // As KeywordStep.
                                            jaxbStepResultList
                                                .add(manualKeyWordStepResult);
                                            manualKeyWordStepResult = null;
                                        }
                                        Integer dpRow_keyword = element.getDatapoolRowNumber();
                                        // Nested steps write their own row number, but they do not
                                        // add it to datapoolRowNumberSet or change
                                        // currentDatapoolRow. They therefore neither feed
                                        // testdatarows nor restart the top-level numbering.
                                        stepresult.setStepIndex(indexCount_keyword++);
                                        if (dpRow_keyword != null && dpRow_keyword != 0) {
                                            stepresult.setTestdatarownumber(dpRow_keyword);
                                        }
                                        jaxbKeywordStepResultList.add(stepresult);
                                    }
                                }
                            }
                        }

                    };

                    // Fetches the step elements through the repository service and hands them to
                    // processItems.
                    iv.fetchAndProcess( 
                            elements.toArray(new IExecutionElementResultHandle[elements.size()]), 
                            itemService);
                }

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(),
                        "ExecutionResultGetHandler.marshal_jaxbElements",
                        System.currentTimeMillis() - startE);
                }
        	}

            //Test data rows
            if (!datapoolRowNumberSet.isEmpty() && (fields == null || fields.select( "testdatarows"))) {
                Executionresult.Testdatarows testDataRows = new Executionresult.Testdatarows();
                // Row numbers come out of the TreeSet in ascending order.
                Iterator iter = datapoolRowNumberSet.iterator();
                while (iter.hasNext()) {
                    testDataRows.getRownumber().add(
                        (Integer)iter.next());
                }

                jaxbExecutionresult.setTestdatarows(testDataRows);
            }
        }
        
        
        if (PerfLog.isDetailEnabled()) {
            PerfLog.logDetail(uri.getResourceType(),
                "ExecutionResultGetHandler.marshal_jaxbSimple",
                System.currentTimeMillis() - startS);
        }
        
        // Everything from here to the end of marshal is skipped for abbreviated output.
        if (!abbreviate) {
        	
		    if ( fields == null || fields.select( "webId")){
	            jaxbExecutionresult.setWebId(er.getId());
	        }
             
		    // The alias uses the same prefixed numeric form as the fallback identifier, whether or
		    // not an external id exists.
		    if ( fields == null || fields.select( "alias")){
	    		jaxbExecutionresult.getAlias().add(
	    			createAlias(getIRIPrefix() + getURIPrefix() + ":" + er.getId()));
	        }

        	// "unknown" marks a result with no state handle; with that value the state element is
        	// left out. The state is resolved even when the state field is not selected.
        	String resultStateId = "unknown";
    		IExecutionResultStateHandle stateHandle = er.getState();
	    	if (stateHandle != null){
	    		// For the execution state prefetch, createExecutionResultPropInfo stores the
	    		// state's id string in the externalId slot, which is why the id is read from
	    		// there.
	    		ItemInfo itemInfo = uri.getCachedItem(stateHandle);
	    		if (itemInfo != null){
	    			resultStateId = itemInfo.externalId;
	    		}
	    		else{
	    		    // On a cache miss the complete state item is fetched just to read its id.
	    		    resultStateId = getExecutionState(stateHandle).getId();
	    		}
	    	}
		    if ( (fields == null || fields.select( "state")) && !resultStateId.equals("unknown")){
		    	State state = new State();
	            state.setContent(resultStateId);
	            jaxbExecutionresult.setState(state);
	        }
		    if (fields == null || fields.select( "stateid")) {
	            // stateid is resolved from the handle by a shared helper, separately from the
	            // state element above.
	            jaxbExecutionresult.setStateid(CommonUtils.resolveStateIdValue(item, itemService));    
	        }
		    if ( fields == null || fields.select( "creationDate")){
		        Date creationDate = er.getCreationDate();
		        if (creationDate != null){
		            jaxbExecutionresult.setCreationDate(Util.getGregorianCalendar( creationDate, uri.isEtlMode()));
		        }
	        }
             
		    if ( fields == null || fields.select( "creator")){
		    	IContributorHandle creatorHandle = er.getOriginator();
		    	if (creatorHandle != null){
		    		// A cache hit gives the user id without fetching the contributor, and the
		    		// resource URI is built from the handle and that id. On a miss the contributor
		    		// is fetched, and its URI and user id are taken from the item.
		    		ContributorInfo creatorInfo = uri.getCachedItem(creatorHandle);
		    		if (creatorInfo != null){
		    			Creator creator = new Creator();
		    			creator.setContent(creatorInfo.userId);
		                URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService)getService(IServerDescriptionService.class), creatorHandle, creatorInfo.userId);
		                creator.setResource(contributorUri == null ? null : contributorUri.toString());
		    			jaxbExecutionresult.setCreator(creator);
		    		}
		    		else{
							IContributor creatorContributor = (IContributor) RepositoryUtils.fetchItem(itemService, creatorHandle);
							Creator creator = new Creator();
							creator.setResource(getContributorURI(creatorContributor));
							creator.setContent(creatorContributor.getUserId());
							jaxbExecutionresult.setCreator(creator);
		    		}
		    	}
		    }
             
		    if ( fields == null || fields.select( "owner")){
		        // The owner element is built by the shared contributor helper from the owner
		        // handle.
		        jaxbExecutionresult.setOwner( utilGetJazzUser( uri, itemService, er.getOwner()));
		    }
             
		    if ( fields == null || fields.select( "locked")){
		    	jaxbExecutionresult.setLocked(er.isLocked());
		    }

	        if (fields == null || fields.select("approvals")) {
	            IApprovalService approvalService = (IApprovalService) this.getService(IApprovalService.class);
	            // The owner is passed along with the result; a null return means no approvals
	            // element is written.
	            Approvals jaxbApprovals = getJaxbApprovals(itemService, approvalService, er, uri, er.getOwner());
	            if (jaxbApprovals != null) {
	                jaxbExecutionresult.setApprovals(jaxbApprovals);
	            }
	        }
	        
	        if (fields == null || fields.select("approvalstate")) {
                Approvalstate state = new Approvalstate();
                // Looks up the result's workflow state in the test case result workflow of the
                // request's project area.
                StateInfo stateInfo = workflowService.getStateInfo( uri.getProjectAreaHandle(), IWorkflowService.WorkflowType.TESTCASERESULT.name(), er.getWorkflowState());
                if ( stateInfo != null ) {
                    String resourceURI = integrationService.createProcessResourceURI( uri.getProjectAreaHandle(),
                            IntegrationFrameworkConstants.ProcessResourceType.workflowstate,
                            new String[] { stateInfo.getWorkflowId(), stateInfo.getId()});
                    state.setResource(resourceURI);
                }
                // The content is always written, even when the workflow does not know the state
                // and so no resource link could be made.
                state.setContent( er.getWorkflowState());
                jaxbExecutionresult.setApprovalstate(state);
            }
            
            // startF times the whole full-field block, reported at the end of marshal.
            long startF = System.currentTimeMillis();

		    // A null or empty build id is left out.
		    if (( fields == null || fields.select( "buildid")) && isSet(er.getBuildId())){
		        jaxbExecutionresult.setBuildid(er.getBuildId());
		    }
		    
			if ( fields == null || fields.select( "iterations")){
				jaxbExecutionresult.setIterations(er.getIterations());
			}
			
            // The log is read from stored content and is written only when it is non-empty.
            if ( fields == null || fields.select( "log")){
                long startL = System.currentTimeMillis();
                IContent logContent = er.getLog();
                String logString = "";
                    if (logContent != null){
                        logString = fromIContent(logContent);
                    if (isSet(logString)){
                        jaxbExecutionresult.setLog(logString);
                    }
                }
                        
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(),
                        "ExecutionResultGetHandler.marshal_logs",
                        System.currentTimeMillis() - startL);
                }
            }
			
            // One Calendar is reused for both times. A value of 0 means the time was never set,
            // and that time is left out.
            Calendar calendar= Calendar.getInstance();

		    if ( fields == null || fields.select( "starttime")){
		        long startTime = er.getStartTime();
	            if (startTime != 0) {
	                calendar.setTimeInMillis(startTime);
	                Date dStartTime = calendar.getTime();
	                jaxbExecutionresult.setStarttime(Util.getGregorianCalendar( dStartTime, uri.isEtlMode()));
	            }
	        }
			if ( fields == null || fields.select( "endtime")){
	            long endTime = er.getEndTime();
	            if (endTime != 0) {
	                calendar.setTimeInMillis(endTime);
	                Date dEndTime = calendar.getTime();
	                jaxbExecutionresult.setEndtime(Util.getGregorianCalendar( dEndTime, uri.isEtlMode()));
	            }
		    }
			
			// isCurrent is not produced in ETL mode. Only the current-result property of the
			// execution record is fetched, and the flag is written only when that record has a
			// current result. The result is current when that handle's item id equals its own.
			if ( ! uri.isEtlMode() && ( fields == null || fields.select( "isCurrent"))){
                ITestcaseExecutionRecordHandle tcerh = (ITestcaseExecutionRecordHandle) er.getExecutionRecord();
                if ( tcerh != null) {
                    ITestcaseExecutionRecord tcer = (ITestcaseExecutionRecord) itemService.fetchItem( tcerh,
                            new String[] { ITestcaseExecutionRecord.CURRENTRESULT_PROPERTY });
                    if ( tcer != null) {
                        IExecutionResultHandle erh = tcer.getCurrentResult();
                        if ( erh != null) {
                            jaxbExecutionresult.setIsCurrent( er.getItemId().equals( erh.getItemId()));
                        }
                    }
                }
			}
			
			// The point counters and weight are copied as stored, with no check on their range.
			if ( fields == null || fields.select( "pointspassed")){
			    jaxbExecutionresult.setPointspassed(er.getPointsPassed());
		    }
			if ( fields == null || fields.select( "pointsfailed")){
			    jaxbExecutionresult.setPointsfailed(er.getPointsFailed());
		    }
			if ( fields == null || fields.select( "pointsattempted")){
			    jaxbExecutionresult.setPointsattempted(er.getPointsAttempted());
		    }
			if ( fields == null || fields.select( "pointsblocked")){
		        jaxbExecutionresult.setPointsblocked(er.getPointsBlocked());
		    }
			if ( fields == null || fields.select( "pointsinconclusive")){
		        jaxbExecutionresult.setPointsinconclusive(er.getPointsInconclusive());
		    }
			if ( fields == null || fields.select( "pointspermfailed")){
		        jaxbExecutionresult.setPointspermfailed(er.getPointsPermFailed());
		    }
			if ( fields == null || fields.select( "pointsdeferred")){
		        jaxbExecutionresult.setPointsdeferred(er.getPointsDeferred());
		    }
			if ( fields == null || fields.select( "weight")){
			    jaxbExecutionresult.setWeight(er.getWeight());
		    }

			// Execution variables are gathered from the result and converted by the planning JAXB
			// helper.
			if ( fields == null || fields.select( "variables")){
			    jaxbExecutionresult.setVariables(com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.toJaxbVariables( ExecutionRestServiceUtil.getExecutionVariablesFromResult(er, itemService)));
			}
			
			if ( fields == null || fields.select( "customAttributes")){
				// An empty custom attribute list is not written.
				CustomAttributes cAttributes = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getJaxbCustomAttributes(itemService, er, uri.isEtlMode());
				if (cAttributes.getCustomAttribute().size()>0){
					jaxbExecutionresult.setCustomAttributes(cAttributes);
				}
			}
             
			if ( fields == null || fields.select( "category")){
                long startCat = System.currentTimeMillis();
				// Null category handles are skipped. Categories come from the cache when present;
				// otherwise the category and its type are fetched, and a CatInfo is built only
				// when neither is archived, so an archived fetched one leaves cat null.
				for (ICategoryHandle categoryHandle : er.getCollections()) {
					if ( categoryHandle == null) {
					    continue;
					}
					String valueUUID = categoryHandle.getItemId().getUuidValue();
					CatInfo cat = uri.getCachedItem(categoryHandle);
					if (cat == null) {
						ICategory category = (ICategory) RepositoryUtils.fetchItem(itemService, categoryHandle);
	                    ICategoryType type = (ICategoryType) RepositoryUtils.fetchItem( itemService, category.getCategoryType(), IRepositoryItemService.COMPLETE);
	                    if (!category.isArchived() && !type.isArchived()) {
							cat = new CatInfo(category.getName(),
									type.getName(),
									type.getItemId().getUuidValue(),
									category.isArchived() || type.isArchived(),
									category.getExternalId());
					    }
					}

					// Cached entries can be archived, so the flag is checked again before the
					// category is written.
					if (cat != null && !cat.isArchived) {
    					Executionresult.Category jaxbCategory = new Executionresult.Category();
    					jaxbCategory.setTerm(cat.typeName);
    					jaxbCategory.setValue(cat.name);
                        // With UUID metadata both the category type's and the category's UUIDs are
                        // written.
                        if (includeVegaId) {
                            jaxbCategory.setTermUUID(cat.typeUUID);
                            jaxbCategory.setValueUUID(valueUUID);
                        }
    					jaxbExecutionresult.getCategory().add(jaxbCategory);
					}
				}

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(),
                        "ExecutionResultGetHandler.marshal_buildJaxbFull_cat",
                        System.currentTimeMillis() - startCat);
                }
             
		    }

			if ( fields == null || fields.select( "testcase")){
                long startTC = System.currentTimeMillis();
			    // For an OSLC link request a cache miss fetches nothing, because the OSLC URI
			    // below needs only the handle. Otherwise the versioned test case and its test case
			    // are fetched for their numeric and external ids.
			    IVersionedTestCaseHandle testcaseHandle = er.getTestCase();
			    if (testcaseHandle != null)
			    {
			    	CaseInfo caseInfo = uri.getCachedItem(testcaseHandle);
			    	if (caseInfo == null) {
						IVersionedTestCaseHandle vTestcaseHandle =  er.getTestCase();
                        if (vTestcaseHandle != null && !uri.isOslcLinksRequest()) {
							IVersionedTestCase vTestCase = (IVersionedTestCase)RepositoryUtils.fetchItem(itemService,vTestcaseHandle);
							ITestCase testcase = (ITestCase) RepositoryUtils.fetchItem(itemService, vTestCase.getTestCase(), null);
							caseInfo = new CaseInfo(vTestCase.getItemId(), testcase.getId(), testcase.getExternalId());
						}
			    	}
                    if ( uri.isOslcLinksRequest() || caseInfo != null) {
                        Executionresult.Testcase jaxbTestcase = new Executionresult.Testcase();
                        if ( uri.isOslcLinksRequest()) {
                            // The OSLC URI is built from a versioned test case handle made from
                            // the stored handle's item id.
                            IItemHandle vtcHandle = VersionedTestCase.ITEM_TYPE.createItemHandle( testcaseHandle.getItemId(), null);
                            URI oslcURI = createOslcURI( uri.getProjectAreaHandle(), vtcHandle);
                            jaxbTestcase.setHref( oslcURI.toString());
                        } else {
                            String tcId = caseInfo.externalId;
                            // Without an external id the link falls back to '<IRI
                            // prefix>testcase:<id>'; test case 17 gives '<IRI prefix>testcase:17'.
                            if (tcId == null || tcId.trim().length() == 0) {
                                tcId = getIRIPrefix() + "testcase" + ":" + caseInfo.id;
                            }
                            IIntegrationServiceURI testcaseUri = uri.resolve("testcase", tcId);
                            jaxbTestcase.setHref(testcaseUri.toString());
                        }
                        if (includeVegaId) {
                            jaxbTestcase.setId(testcaseHandle.getItemId().getUuidValue());
                        }
                        jaxbExecutionresult.setTestcase(jaxbTestcase);
			    }
			    }

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(),
                        "ExecutionResultGetHandler.marshal_testCase",
                        System.currentTimeMillis() - startTC);
                }
			}

            if (fields == null || fields.select("testscript")) {
                long startSC = System.currentTimeMillis();
                IVersionedExecutionScriptHandle scriptHandle = er.getVScript();
                if (scriptHandle != null) {
                    ScriptInfo scriptInfo = uri.getCachedItem(scriptHandle);
                    // On a cache miss the script is read through the execution script service,
                    // which also tells whether it is manual.
                    if (scriptInfo == null) {
                        IVersionedExecutionScriptHandle vTestscriptHandle = er.getVScript();
                        if (vTestscriptHandle != null) {
                            IExecutionScriptService scriptSvc = (IExecutionScriptService) getService(IExecutionScriptService.class);
                            IExecutionScript script = scriptSvc.getExecutionScriptByHandle(vTestscriptHandle);
                            scriptInfo = new ScriptInfo(vTestscriptHandle.getItemId(), script.getId(), script.getExternalId(), script instanceof IManualExecutionScript);
                        }
                    }
                    if (scriptInfo != null) {
                        String scriptHref = null;
                        if ( uri.isOslcLinksRequest()) {
                            URI oslcURI = createOslcURI( uri.getProjectAreaHandle(), scriptHandle);
                            scriptHref = oslcURI.toString();
                        } else {
                            // Manual scripts are linked as testscript and all others as
                            // remotescript. The fallback id uses the same word, so manual script 5
                            // without an external id gives '<IRI prefix>testscript:5'.
                            String scriptType = scriptInfo.isManual ? "testscript" : "remotescript";
                            String tsId = scriptInfo.externalId;
                            if (tsId == null || tsId.trim().length() == 0) {
                                tsId = getIRIPrefix() + scriptType + ":" + scriptInfo.id;
                            }
                            IIntegrationServiceURI scriptUri = uri.resolve(scriptType, tsId);
                            scriptHref = scriptUri.toString();
                        }
                        Executionresult.Testscript jaxbTestscript = new Executionresult.Testscript();
                        jaxbTestscript.setHref(scriptHref);
                        if (includeVegaId) {
                            jaxbTestscript.setId(scriptInfo.itemId.getUuidValue());
                        }
                        jaxbExecutionresult.setTestscript(jaxbTestscript);
                    }
                }

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionResultGetHandler.marshal_script",
                        System.currentTimeMillis() - startSC);
                }
            }
             
		    if ( fields == null || fields.select( "executionworkitem")){
                long startEWI = System.currentTimeMillis();
			    ITestcaseExecutionRecordHandle ewiHandle = (ITestcaseExecutionRecordHandle) er.getExecutionRecord();
			    if (ewiHandle != null) {
					Executionresult.Executionworkitem jaxbEwi = new Executionresult.Executionworkitem();
					String ewiId = null;
					String ewiUuid = null;
                    // OSLC links are built from the handle alone, so neither the cache nor the
                    // item is consulted.
                    if ( uri.isOslcLinksRequest()) {  // Don't use cache
                        URI oslcURI = createOslcURI( uri.getProjectAreaHandle(), ewiHandle);
                        jaxbEwi.setHref( oslcURI.toString());
                    } else {
						// On a cache miss the execution record is fetched and wrapped in an
						// ItemInfo of the same shape as the prefetched ones.
						ItemInfo itemInfo = uri.getCachedItem(ewiHandle);
						if (itemInfo == null) {
						    ITestcaseExecutionRecord ewi = (ITestcaseExecutionRecord) RepositoryUtils.fetchItem(itemService, ewiHandle);
							itemInfo = new ItemInfo(ewi.getItemId(),ewi.getId(),ewi.getExternalId());
						}
						ewiId = itemInfo.externalId;
						ewiUuid = itemInfo.itemId.getUuidValue();
						// Both null and empty external ids fall back to '<IRI
						// prefix>executionworkitem:<id>'.
						if (ewiId == null || ewiId.equals("")){
							ewiId = getIRIPrefix() + "executionworkitem"
									+ ":" + itemInfo.id;
						}
						
						IIntegrationServiceURI ewiUri = uri.resolve("executionworkitem", ewiId);
						jaxbEwi.setHref(ewiUri.toString());
					}
					if (includeVegaId) {
					    jaxbEwi.setId(ewiUuid);
					}
					jaxbExecutionresult.setExecutionworkitem(jaxbEwi);
	    		}
			    if (PerfLog.isDetailEnabled()) {
					PerfLog.logDetail(uri.getResourceType(), "ExecutionResultGetHandler.marshal_ewi",
							System.currentTimeMillis() - startEWI);
				}
			}

            if ( fields == null || fields.select( "attachment")){
                long startA = System.currentTimeMillis();
                // The attachments are copied into a list of item handles so that prefetch can take
                // them.
                List<IItemHandle> attachemnts = new ArrayList<IItemHandle>();
                attachemnts.addAll(er.getAttachments());
                if ( attachemnts != null && ! attachemnts.isEmpty()) {
                    // One bulk query covers all the attachments; any that are missing from the map
                    // are fetched one at a time.
                    Map<UUID, ItemInfo> attachMap = prefetch( attachemnts, AttachmentQueryModel.ROOT, "Attachment");
                    for (IItemHandle attHandle : attachemnts) {
                        if (attHandle == null) {
                            continue;
                        }
                        AttachmentInfo attachInfo = (AttachmentInfo) attachMap.get( attHandle.getItemId());
                        if (attachInfo == null) {
                            Attachment attachment = (Attachment) RepositoryUtils.fetchItem(itemService, attHandle);
                            attachInfo = new AttachmentInfo( attachment.getItemId().getUuidValue(), attachment.getId(), attachment.getExternalId());
                        }
                        Executionresult.Attachment jaxbAttachment = new Executionresult.Attachment();
                        String id = attachInfo.externalId;
                        // Attachments without an external id are addressed as '<IRI
                        // prefix>attachment:<id>'.
                        if (attachInfo.externalId == null || attachInfo.externalId.length() == 0) {
                            id = getIRIPrefix()
                                    + "attachment" + ":"
                                    + Integer.toString(attachInfo.id);
                        }
                        IIntegrationServiceURI attachmentUri = uri.resolve("attachment", id);
                        jaxbAttachment.setHref(attachmentUri.toString());
                        if (includeVegaId) {
                            jaxbAttachment.setId(attachInfo.itemId);
                        }
                        jaxbExecutionresult.getAttachment().add(jaxbAttachment);
                    }
                }

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(),
                        "ExecutionResultGetHandler.marshal_attach",
                        System.currentTimeMillis() - startA);
                }
            }

            if (fields == null || fields.select("contributions")) {
                long startLC = System.currentTimeMillis();
                // Contributions are links whose target is this result. Only sources that are URI
                // references with both a comment and a URI are written, and the comment becomes
                // the name.
                Collection<ILink> linkContributions = findLinks(er, LinkEndpoints.ER_LINK_CONTRIBUTION.getLinkType(),EndpointType.TARGET);
                for (ILink link : linkContributions) {
                    if (link.getSourceRef() instanceof IURIReference) {
                        IURIReference sourceRef = (IURIReference)link.getSourceRef();
                        if (sourceRef.getComment() != null && sourceRef.getURI() != null) {
                            Executionresult.Contribution contribution = new Executionresult.Contribution();
                            contribution.setName(sourceRef.getComment());
                            contribution.setHref(sourceRef.getURI().toString());
                            jaxbExecutionresult.getContribution().add(contribution);
                        }
                    }
                }

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(),
                        "ExecutionResultGetHandler.marshal_contributions",
                        System.currentTimeMillis() - startLC);
                }
            }

            if (fields == null || fields.select("testphase")) {
              long startPH = System.currentTimeMillis();
              try {
                  // The helper builds the phase link. If the phase item no longer exists, its
                  // ItemNotFoundException is caught and no testphase is written.
                  String phaseHRef = com.ibm.rqm.execution.service.integration.jaxb.util.JaxbUtils.createTestPhaseHRef(uri, er.getPhase(), integrationService, itemService, getIRIPrefix());
                  if (phaseHRef != null) {
                      Executionresult.Testphase jaxbTestphase = new Executionresult.Testphase();
                      jaxbTestphase.setHref(phaseHRef);
                      if (includeVegaId) {
                          jaxbTestphase.setId(er.getPhase().getItemId().getUuidValue());
                      }
                      jaxbExecutionresult.setTestphase(jaxbTestphase);
                  }
              } catch (ItemNotFoundException e) {
                  // Link cannot resolve target item in the repository.
              }
            
              if (PerfLog.isDetailEnabled()) {
                PerfLog.logDetail(uri.getResourceType(), "ExecutionResultGetHandler.marshal_phase",
                    System.currentTimeMillis() - startPH);
              }
            } 
            
            if (fields == null || fields.select( "testplan")){
                long startPL = System.currentTimeMillis();

                // The plan link is always built this way first, and only a set result lets the
                // element be written. For OSLC link requests the href is then replaced by the OSLC
                // URI.
                String planHRef = com.ibm.rqm.execution.service.integration.jaxb.util.JaxbUtils.createTestPlanHRef(uri, er.getVTestPlan(), integrationService, itemService, getIRIPrefix());
                if (isSet(planHRef)) {
                  Executionresult.Testplan jaxbLinkTestplan = new Executionresult.Testplan();
                  if (uri.isOslcLinksRequest()) {
                    URI oslcURI = createOslcURI( uri.getProjectAreaHandle(), er.getVTestPlan());
                    jaxbLinkTestplan.setHref(oslcURI.toString());
                  } else {
                    jaxbLinkTestplan.setHref(planHRef);
                  }
                    if ( includeVegaId) {
                        jaxbLinkTestplan.setId(er.getVTestPlan().getItemId().getUuidValue());
                    }
                  jaxbExecutionresult.setTestplan(jaxbLinkTestplan );
                }
                
                
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionResultGetHandler.marshal_plan",
                        System.currentTimeMillis() - startPL);
                }
        	}
            
            // executedOn stays null unless the lab resource is fetched below; the machine block
            // depends on that.
            LabResourceHandle labResource = er.getExecutedOn();
            LabResource executedOn = null;
            if (labResource != null && (fields == null || fields.select( "labresource"))) {
                Executionresult.Labresource jaxbLr = new Executionresult.Labresource();
                String id = null;
                // A cache hit supplies the external id directly. On a miss the lab resource is
                // fetched and the labresource GET handler is asked for its external id.
                ItemInfo itemInfo = uri.getCachedItem(labResource);
                if (itemInfo != null){
                    id = itemInfo.externalId;
                    if ( includeVegaId) {
                        jaxbLr.setId(itemInfo.itemId.getUuidValue());
                    }
                }
                else{
                    IURIHandler<?> labResourceGetHandler = integrationService.getHandler("labresource", "GET");
                    executedOn = (LabResource) RepositoryUtils.fetchItem(itemService, labResource);
                    id = labResourceGetHandler.getExternalId(executedOn, false);
                    if ( includeVegaId) {
                        jaxbLr.setId(labResource.getItemId().getUuidValue());
                    }
                }
                IIntegrationServiceURI lrUri = uri.resolve("labresource", id);
                jaxbLr.setHref(lrUri.toString());
                jaxbExecutionresult.setLabresource(jaxbLr);
            }

            // With a fields selection, machine is written only when named. With no selection it is
            // written only when executedOn is still null, meaning no lab resource item was fetched
            // above. In that case the machine name stored on the result is used if it is
            // non-empty.
            if ((fields != null && fields.select("machine")) || (fields == null && executedOn == null)) {
                if (executedOn != null){
                    jaxbExecutionresult.setMachine(executedOn.getName());
                } else {
                    if ( isSet(er.getMachine())){ 
                        jaxbExecutionresult.setMachine(er.getMachine());
                    }
                }
            }

            if ( fields == null || fields.select( "testsuitelog")){
                long startGRP = System.currentTimeMillis();
                // The result group is looked up by the result's numeric id, scoped to its process
                // area when the result has one.
                IExecutionResultGroupRestService ergService = (IExecutionResultGroupRestService) this.getService(IExecutionResultGroupRestService.class);
                IExecutionResultGroupRestService.ParamsGetExecResultGroup paramsErg = new IExecutionResultGroupRestService.ParamsGetExecResultGroup();
                IProcessAreaHandle processAreaHandle = er.getProcessArea();
                if (processAreaHandle != null) {
                    paramsErg.projectArea = processAreaHandle.getItemId().getUuidValue();                    
                }
                paramsErg.resultId = er.getId();
                IExecutionResultGroup[] erg = ergService.getExecutionResultGroup(paramsErg);
                // Only the first group returned is used.
                if (erg != null && erg.length>0){
                	int index = -1;
                	// Scans the group's suite elements for the one whose task result is this
                	// result. Its index becomes elementindex; when none matches, elementindex
                	// stays -1.
                	for (Iterator<?> iterator = erg[0].getElements().iterator(); iterator.hasNext();){
                		ITestExecutionSuiteElement element = (ITestExecutionSuiteElement)iterator.next();
                		if (er.sameItemId(element.getTaskResult())){
                			index = element.getIndex();
                			break;
                		}
                	}
                	
                	Executionresult.Testsuitelog jaxbtsl = new Executionresult.Testsuitelog();
                	// The group link always uses the '<IRI prefix>testsuitelog:<id>' form, with no
                	// external id lookup.
                	String id = getIRIPrefix() + "testsuitelog" + ":" + erg[0].getId();
                    IIntegrationServiceURI testsuiteUri = uri.resolveHref("testsuitelog" + "/" +id);
                    jaxbtsl.setHref(testsuiteUri.toString());
                    if (includeVegaId) {
                          jaxbtsl.setId(erg[0].getItemId().getUuidValue());
                    }
                	jaxbtsl.setElementindex(index);
                	jaxbExecutionresult.setTestsuitelog(jaxbtsl);
                }
                
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(),
                        "ExecutionResultGetHandler.marshal_suiteLogs",
                        System.currentTimeMillis() - startGRP);
                }
            }
            
         if ( fields == null || fields.select( "defect")){
                long startDEF = System.currentTimeMillis();
                // Defect links target this result. For CALM link requests, URI references are
                // written directly as defects. Otherwise work item references are collected, so
                // they can be prefetched and written together below.
                Collection<ILink> defectLinks = getDefectList(er);
                List<IItemHandle> wiHandles = new ArrayList<IItemHandle>();
                for ( ILink defectLink : defectLinks ) {
                    IReference sourceReference = defectLink.getSourceRef();
                    IItemHandle defectHandle = (IItemHandle)defectLink.getSourceRef().resolve();
                    
                    Executionresult.Defect jaxbDefect = new Executionresult.Defect();
                    try {
	                // A ClassCastException from handling the reference is logged, and only that
	                // link is skipped.
	                if ( uri.isCalmLinksRequest() && sourceReference != null && sourceReference.isURIReference() ) {
	                    IURIReference defectUri = (IURIReference) sourceReference;
	                    if ( defectUri != null && defectUri.getURI() != null) {
	                        jaxbDefect.setHref( defectUri.getURI().toString());
	                        if ( defectUri.getComment() != null) {
	                            jaxbDefect.setSummary( defectUri.getComment());
	                        }
	                        jaxbDefect.setRel( EXECUTION_RESULT_DEFECT_REL);
	                        jaxbExecutionresult.getDefect().add(jaxbDefect);
	                    }else {
	                    	log.warn("Skipping the defect link to the execution result " + 
	                    			 er.getItemId().getUuidValue() + " since defectUri is null");
	                    }
	                } else if ( defectHandle != null && defectHandle.getItemType() == IWorkItem.ITEM_TYPE ) {
	                    // The type is compared by identity with the work item type constant.
	                    wiHandles.add(defectHandle);
	                }
                    } catch (ClassCastException cce) {
                    	log.warn("skipping defect link", cce);
                    }
                }
                if ( wiHandles != null && ! wiHandles.isEmpty()) {
                    Map<UUID, ItemInfo> wiMap = prefetch( wiHandles, BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, "Workitem");
                    for (IItemHandle wiHandle : wiHandles) {
                        if (wiHandle == null) {
                            continue;
                        }
                        Executionresult.Defect jaxbDefect = new Executionresult.Defect();
                        
                        // Prefetched work items are linked as '<IRI prefix>workitem:<id>'. Those
                        // missing from the map are fetched. CALM link requests get the work item's
                        // named location on the public repository URL; others get the same
                        // workitem link form, built from the fetched id.
                        WorkitemInfo wiInfo = (WorkitemInfo) wiMap.get( wiHandle.getItemId());
                        if (wiInfo != null) {
                            String id = getIRIPrefix()
                                    + "workitem" + ":"
                                    + wiInfo.id;
                            IIntegrationServiceURI workitemUri = uri.resolveHref("workitem" +
                                    "/" + id);
                            jaxbDefect.setHref(workitemUri.toString());
                            if (includeVegaId) {
                                jaxbDefect.setId(wiHandle.getItemId().getUuidValue());
                            }
                            jaxbExecutionresult.getDefect().add(jaxbDefect);
                        } else if ( uri.isCalmLinksRequest() && wiHandle != null && wiHandle.getItemType() == IWorkItem.ITEM_TYPE){
                            IWorkItem workitem = (IWorkItem) RepositoryUtils.fetchItem((IRepositoryItemService)getService(IRepositoryItemService.class), wiHandle, null);
                            Location location = Location.namedLocation(workitem, this.getPublicRepositoryURL());
                            jaxbDefect.setHref(location.toString());
                            jaxbExecutionresult.getDefect().add(jaxbDefect);
                        } else if (wiHandle != null && wiHandle.getItemType() == IWorkItem.ITEM_TYPE) {
                            IWorkItem workitem = (IWorkItem) RepositoryUtils.fetchItem((IRepositoryItemService)getService(IRepositoryItemService.class), wiHandle, null);
                            IIntegrationServiceURI workitemUri = uri.resolveHref("workitem" + "/" + getIRIPrefix() + "workitem"+":" + workitem.getId());
                            jaxbDefect.setHref(workitemUri.toString());
                            if (includeVegaId) {
                                jaxbDefect.setId(workitem.getItemId().getUuidValue());
                            }
                            jaxbExecutionresult.getDefect().add(jaxbDefect);
                        } 
                    }
                }
                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(),
                        "ExecutionResultGetHandler.marshal_defect",
                        System.currentTimeMillis() - startDEF);
                }
            }
            
            if (fields == null || fields.select( "buildrecord")) {
                long startBLD = System.currentTimeMillis();
                Executionresult.Buildrecord jaxbBuildRecord = new Executionresult.Buildrecord();
                // The build record comes from one of three places, tried in order: the result's
                // own build record field, a local build record found through
                // ExecutionBuildInfoUtil, or the first executedonbuild link, whose target URI is
                // written as it is.
                if (er.getBuildRecord() != null) {
                    ItemInfo itemInfo = uri.getCachedItem(er.getBuildRecord());
                    String id = null;
                    if (itemInfo != null) {
                        id = itemInfo.externalId;
                        // Null or empty external ids fall back to '<IRI prefix>buildrecord:<id>'.
                        if (id == null || id.length() == 0) {
                            id = getIRIPrefix() + "buildrecord" + ":" + itemInfo.id;
                        }
                
                        if (includeVegaId) {
                            jaxbBuildRecord.setId(itemInfo.itemId.getUuidValue());
                        }
                    } else {
                        IBuildRecord buildRecord = (IBuildRecord) RepositoryUtils.fetchItem((IRepositoryItemService) this.getService(IRepositoryItemService.class),
                                er.getBuildRecord(), null);
                        id = buildRecord.getExternalId();
                        if (id == null || id.length() == 0) {
                            id = getIRIPrefix() + "buildrecord" + ":" + buildRecord.getId();
                        }
                        if (includeVegaId) {
                            jaxbBuildRecord.setId(buildRecord.getItemId().getUuidValue());
                        }

                    }
                    IIntegrationServiceURI bRecordUri = uri.resolveHref("buildrecord" + "/" + id);
                    jaxbBuildRecord.setHref(bRecordUri.toString());
                    log.debug( "Href for build record is from execution result:" + bRecordUri.toString());
                    jaxbExecutionresult.setBuildrecord(jaxbBuildRecord);
                } else {
                    IInternalOslcService internalOslcSvc = (IInternalOslcService) this.getService(IInternalOslcService.class);
                    IItemHandle buildRecordH = ExecutionBuildInfoUtil.resolveLocalBuildRec(this.getPublicRepositoryURL(), er, er,
                        (ILinkService) this.getService(ILinkService.class), integrationService, internalOslcSvc, itemService);
                    if (buildRecordH != null) {
                        IBuildRecord buildRecord = (IBuildRecord) ((IRepositoryItemService) this.getService(IRepositoryItemService.class)).fetchItem(
                            buildRecordH, null);
                        String id = buildRecord.getExternalId();
                        if (id == null || id.length() == 0) {
                            id = getIRIPrefix() + "buildrecord" + ":" + buildRecord.getId();
                        }

                        IIntegrationServiceURI bRecordUri = uri.resolveHref("buildrecord" + "/" + id);
                        jaxbBuildRecord.setHref(bRecordUri.toString());
                        log.debug( "Href for build record is from target:" + bRecordUri.toString());
                        if (includeVegaId) {
                            jaxbBuildRecord.setId(buildRecord.getItemId().getUuidValue());
                        }
                        jaxbExecutionresult.setBuildrecord(jaxbBuildRecord);
                    } else {
                        // Only the first executedonbuild link is used, and it carries no UUID id.
                        List<ILink> buildLinks = Util.findLinksFrom("com.ibm.rqm.execution.linktype.executedonbuild", er,(ILinkService) getService(ILinkService.class));
                        if (!buildLinks.isEmpty()){
                            IReference targetRef = buildLinks.get(0).getTargetRef();
                            jaxbBuildRecord.setHref(targetRef.createURI().toString()); //only building link for the first build record
                            log.debug( "Href is remote:" + targetRef.createURI().toString());
                            jaxbExecutionresult.setBuildrecord(jaxbBuildRecord);
                        }
                    }
                }

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionResultGetHandler.marshal_build", System.currentTimeMillis() - startBLD);
                }
            }
            
            if (fields == null || fields.select( "datapool")){
                long startDP = System.currentTimeMillis();
                // The datapool href is assembled from the public repository URL, the integration
                // service path, the project alias and the external id, rather than through
                // uri.resolve as the other links are.
                if ( er.getDatapool() != null ) {
                    ItemInfo itemInfo = uri.getCachedItem(er.getDatapool());
                    String id = null;
                    Executionresult.Datapool jaxbDatapool = new Executionresult.Datapool();
                    if (itemInfo != null) {
                        if (includeVegaId) {
                            jaxbDatapool.setId(itemInfo.itemId.getUuidValue());
                        }
                        id = itemInfo.externalId;
                    } else {
                        IDatapool datapool = (IDatapool) RepositoryUtils.fetchItem((IRepositoryItemService) this.getService(IRepositoryItemService.class),
                            er.getDatapool(), null);
                        if (includeVegaId) {
                            jaxbDatapool.setId(datapool.getItemId().getUuidValue());
                        }
                        id = datapool.getExternalId();
                }
                    String datapoolHref = getPublicRepositoryURL()+
                    "service/" + IIntegrationService.class.getName() + "/resources/" + uri.getProjectAlias() + "/" + "datapool" + "/" + id;
                    jaxbDatapool.setHref(datapoolHref);
                    jaxbExecutionresult.setDatapool(jaxbDatapool);
                }

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionResultGetHandler.marshal_datapool", System.currentTimeMillis()-startDP);
                }
            }

            // Only results owned by a team area, rather than a project area, get a team-area
            // element.
            if ((fields == null || fields.select( "team-area")) && er.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) {
                String teamAreaUri = processSvc.getURIForProcessArea(er.getProcessArea());
                TeamArea teamArea = new TeamArea();
                teamArea.setUrl(teamAreaUri);
                jaxbExecutionresult.setTeamArea(teamArea);
            }
            
            if ((fields == null || fields.select( "channel"))) {
                long startSC = System.currentTimeMillis();
                // Channels are prefetched in one query keyed by item id. A channel missing from
                // the map is fetched to learn whether it is deleted, and deleted channels are left
                // out.
                List<ChannelHandle> channelHndls = er.getChannels();
                if ( channelHndls != null && channelHndls.size() > 0) {
                    IURIHandler<?> channelUriHandler = integrationService.getHandler("channel", "GET");
                    List<IItemHandle> handles = new ArrayList<IItemHandle>();
                    handles.addAll(channelHndls);
                    Map<UUID, ItemInfo> channelMap = prefetch( handles, ChannelQueryModel.ROOT, PROPERTY_CHANNEL);

                    for ( ChannelHandle channelH : channelHndls ) {
                        ChannelInfo channelInfo = (ChannelInfo) channelMap.get(channelH.getItemId());
                        // The external id comes from the channel GET handler for every channel,
                        // deleted or not.
                        String channelId = channelUriHandler.getExternalId(channelH, false);
                        Executionresult.Channel jaxbChannel = new Executionresult.Channel();
                        if ( channelInfo == null) {
                            Channel channel = (Channel) RepositoryUtils.fetchItem((IRepositoryItemService)getService(IRepositoryItemService.class), channelH, null);
                            channelInfo = new ChannelInfo( channel.getItemId(), channel.isDeleted());
                        }
                        boolean isDeleted = channelInfo.deleted;
                        if (!isDeleted) {
                            String channelHref = uri.resolve("channel", channelId).toString();
                            jaxbChannel.setHref(channelHref);
                            if (includeVegaId) {
                                jaxbChannel.setId(channelInfo.itemId.getUuidValue());
                            }
                            jaxbExecutionresult.getChannel().add( jaxbChannel);
                        }
                    }
                }

                if (PerfLog.isDetailEnabled()) {
                    PerfLog.logDetail(uri.getResourceType(), "ExecutionResultGetHandler.marshal_channel",
                        System.currentTimeMillis() - startSC);
                }
            }

            // The three state-at-execution elements are written only when the result keeps the
            // historical state and that state id is found in the matching workflow. Otherwise the
            // element is left out, unlike approvalstate above.
            if ( (fields == null || fields.select( "testcasestateatexecution")) && er.isSetHistoricalTestCase()) {
                Testcasestateatexecution state = new Testcasestateatexecution();
                StateInfo stateInfo = workflowService.getStateInfo( uri.getProjectAreaHandle(), IWorkflowService.WorkflowType.TESTCASE.name(), er.getHistoricalTestCaseWorkflowStateId());
                if ( stateInfo != null ) {
                    String resourceURI = integrationService.createProcessResourceURI( uri.getProjectAreaHandle(),
                            IntegrationFrameworkConstants.ProcessResourceType.workflowstate,
                            new String[] { stateInfo.getWorkflowId(), stateInfo.getId()});
                    state.setResource(resourceURI);
                    state.setContent( er.getHistoricalTestCaseWorkflowStateId());
                    jaxbExecutionresult.setTestcasestateatexecution(state);
                }
            }
            
            if ( (fields == null || fields.select( "testplanstateatexecution")) && er.isSetHistoricalTestPlan()) {
                Testplanstateatexecution state = new Testplanstateatexecution();
                StateInfo stateInfo = workflowService.getStateInfo(uri.getProjectAreaHandle(), IWorkflowService.WorkflowType.TESTPLAN.name(),  er.getHistoricalTestPlanWorkflowStateId());
                if ( stateInfo != null ) {
                    String resourceURI = integrationService.createProcessResourceURI( uri.getProjectAreaHandle(),
                            IntegrationFrameworkConstants.ProcessResourceType.workflowstate,
                            new String[] { stateInfo.getWorkflowId(), stateInfo.getId()});
                    state.setResource(resourceURI);
                    state.setContent( er.getHistoricalTestPlanWorkflowStateId());
                    jaxbExecutionresult.setTestplanstateatexecution(state);
                }
            }

            if ( (fields == null || fields.select("testscriptstateatexecution")) && er.isSetHistoricalTestScript()) {
                Testscriptstateatexecution state = new Testscriptstateatexecution();
                StateInfo stateInfo = workflowService.getStateInfo( uri.getProjectAreaHandle(), IWorkflowService.WorkflowType.TESTSCRIPT.name(), er.getHistoricalTestScriptWorkflowStateId());
                if ( stateInfo != null ) {
                    String resourceURI = integrationService.createProcessResourceURI( uri.getProjectAreaHandle(),
                            IntegrationFrameworkConstants.ProcessResourceType.workflowstate,
                            new String[] { stateInfo.getWorkflowId(), stateInfo.getId()});
                    state.setResource(resourceURI);
                    state.setContent( er.getHistoricalTestScriptWorkflowStateId());
                    jaxbExecutionresult.setTestscriptstateatexecution(state);
                }
            }
            
            // testedby and executedOnDeployment are filled by the helper methods below.
            if ( fields == null || fields.select( "testedby" )) {
                addTestedByContributors( uri, jaxbExecutionresult, er);
            }
            
            if ( ( fields == null || fields.select("executedOnDeployment") ) ) {
                addExecutedOnDeploymentLinks(uri,jaxbExecutionresult,er);
            }
            
            // esignatures is written only when the helper returns at least one signature.
            if (fields == null || fields.select( "esignatures")){
                Esignatures sign = utilGetEsignatureElements(uri,itemService,er.getESignatureRecords());
                if ( sign != null && sign.getEsignature() != null && sign.getEsignature().size() > 0){
                    jaxbExecutionresult.setEsignatures(sign);
                }
            }
            
            // The configuration is read from the execution record with only its configuration
            // property fetched. It is written only when the configuration handler returns a set
            // external id.
            if (fields == null || fields.select("configuration")){
                IExecutionRecordHandle executionRecordHandle = er.getExecutionRecord();
                if(executionRecordHandle != null){
                    IExecutionRecord executionRecord =
                        (IExecutionRecord)itemService.fetchItem(executionRecordHandle, new String[]{ITestcaseExecutionRecord.CONFIGURATION_PROPERTY});
                    if(executionRecord != null){
                        AssetConfigurationHandle configurationHandle = executionRecord.getConfiguration();
                        if(configurationHandle != null) {
                            String configurationExternalId = integrationService.getHandler("configuration",
                                "GET").getExternalId(configurationHandle, false);
                            if(RestUtils.isParameterSet(configurationExternalId)){
                                Executionresult.Configuration configuration = new Executionresult.Configuration();
                                configuration.setHref(uri.resolveHref(
                                    "configuration" + "/" + configurationExternalId).toString());
                                jaxbExecutionresult.setConfiguration(configuration);
                            }
                        }
                    }
                }
            }

            if (PerfLog.isDetailEnabled()) {
                PerfLog.logDetail(uri.getResourceType(),
                    "ExecutionResultGetHandler.marshal_jaxbfull",
                    System.currentTimeMillis() - startF);
        	}
        }

        return jaxbExecutionresult;
	}
	
	/**
	 * Adds one testedby entry for each non-null tester handle, in list order. A cached contributor
	 * supplies the user id, and the URI is built from the handle. Otherwise the contributor is
	 * fetched and its URI and user id are taken from the item; a null fetch result is skipped.
	 */
	private void addTestedByContributors(IIntegrationServiceURI uri,
            Executionresult jaxbExecutionresult, IExecutionResult er) throws TeamRepositoryException {
	    List<IContributorHandle> testes = er.getTestedBy();
        IRepositoryItemService itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
	    
        for (IContributorHandle testerHandle : testes) {
            if ( testerHandle != null) {
                ContributorInfo testerInfo = uri.getCachedItem(testerHandle);
                if (testerInfo != null) {
                    Tester testerContrib = new Tester();
                    testerContrib.setContent(testerInfo.userId);
                    URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService)getService(IServerDescriptionService.class), testerHandle, testerInfo.userId);
                    testerContrib.setResource(contributorUri == null ? null : contributorUri.toString());
                    
                    Testedby testedByContrib = new Testedby();
                    testedByContrib.setTester( testerContrib);
                    jaxbExecutionresult.getTestedby().add(testedByContrib);
                } else {
    				IContributor testerContributor = (IContributor) RepositoryUtils.fetchItem(itemService, testerHandle);
    				if ( testerContributor != null) {
                        Tester testerContrib = new Tester();
                        testerContrib.setResource(getContributorURI(testerContributor));
                        testerContrib.setContent( testerContributor.getUserId());
                        
                        Testedby testedByContrib = new Testedby();
                    testedByContrib.setTester( testerContrib);
                        jaxbExecutionresult.getTestedby().add(testedByContrib);
				    }
			    }
    		}
	    }
    }

    /**
     * Adds one ExecutedOnDeployment entry for each executedondeployment link from the result. Each
     * link target is treated as a URI reference. A null URI or comment leaves that attribute
     * unset, but the entry is still added.
     */
    private void addExecutedOnDeploymentLinks(IIntegrationServiceURI uri, Executionresult jaxbExecutionresult, IExecutionResult er) throws TeamRepositoryException{
        ILinkService linkSvc = (ILinkService) getService(ILinkService.class);
        Collection<ILink> executedOnLinks = Util.findLinksFrom("com.ibm.rqm.execution.linktype.executedondeployment", er,linkSvc);
        List<Executionresult.ExecutedOnDeployment> executedOnDeps = jaxbExecutionresult.getExecutedOnDeployment();
        for (ILink executedOnLink : executedOnLinks){
            IReference executedOnReference = executedOnLink.getTargetRef();
            Executionresult.ExecutedOnDeployment executedOnDep = new Executionresult.ExecutedOnDeployment();
            IURIReference executedOnUriRef = (IURIReference)executedOnReference;
            Object href = executedOnUriRef.getURI();
            if (href != null) {
                executedOnDep.setHref(href.toString());
            }
            Object summary = executedOnUriRef.getComment();
            if (summary != null) {
                executedOnDep.setSummary(summary.toString());
            }
            executedOnDeps.add(executedOnDep);
        }
    }

    /**
     * Builds and runs the paged query for a listing. The predicate starts from the project area
     * filter and is then narrowed in order by non-null id, snapshot and archive flags, an optional
     * modifiedSince header and the request's field filters. parameters collects argument values in
     * the same order their placeholders were created, which the query service relies on.
     */
    @Override
    public IQueryPage runPagedQuery( IIntegrationServiceURI iuri,
            Map<String, String> requestHeaders, int maxPageSize,
            boolean includeArchived, boolean includeSnapshot,
            IFields fields) throws TeamRepositoryException {
        ExecutionResultQueryModel queryModel = ExecutionResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY
                .newInstance(queryModel);
        List<Object> parameters = new ArrayList<Object>();
        IPredicate predicate = resolveProjectAreasFilter( iuri, query, parameters, queryModel.processArea().projectArea());
        // A project area filter that cannot be resolved yields an empty page without running a
        // query.
        if ( predicate == null) {
            return IItemQueryPage.EMPTY_RESULT;
        }
        // Items without an id are excluded.
        predicate = predicate._and(queryModel.id()._isNull()._not());
        // Snapshot clones are excluded unless includeSnapshot is set.
        if ( ! includeSnapshot) {
            predicate = predicate._and(queryModel.clonedForSnapshot()._isFalse());
        }
        // Archived results are included when either flag is set, so a snapshot listing includes
        // archived items even when includeArchived is false.
        if ( ! includeArchived && ! includeSnapshot) {
            predicate =  predicate._and(queryModel.archived()._isFalse());
        }
        // modifiedSince is read from the request headers. An unparsable value is logged, and the
        // IllegalArgumentException is rethrown to the caller.
        String date_str = requestHeaders
                .get("modifiedSince");
        if (date_str != null) {
            try {
                java.sql.Timestamp modifiedDate = new java.sql.Timestamp(
                        Util.parseDate(date_str).getTime());
                // The comparison is strict, so an item modified exactly at the given time is not
                // returned.
                predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
                parameters.add(modifiedDate);
            } catch (IllegalArgumentException e) {
                log.warn("Cannot parse modifiedSince request parameter: "
                        + date_str, e);
                throw e;
            }
        }
        // The field filters use the bindings from getPredicateBindingMap and may append more
        // parameters.
        predicate = resolveFieldsFilter( iuri, fields, query, predicate, parameters);
        query.filter(predicate);
        // Sorting is applied before distinct() and the query run, with the project area attribute
        // passed along.
        sortQueryResults(iuri, query, queryModel, queryModel.processArea().projectArea());
        query.distinct();
        IQueryService qSvc = (IQueryService) this.getService(IQueryService.class);
        IItemQueryPage queryPage = qSvc.queryItems(query, parameters
                .toArray(new Object[parameters.size()]), maxPageSize);
        return queryPage;
    }

    /**
     * Finds the result named by the request's id. An id of the form '<IRI prefix><URI
     * prefix>:<n>', which resolveIdentifierProperty writes, is parsed to the numeric id n. Any
     * other id, including null, is treated as an external id. The first match is returned.
     */
    @Override
    public IItemHandle getItem( IIntegrationServiceURI iuri) throws TeamRepositoryException {
        IItemHandle itemHandle =null; 
        
        String externalId = iuri.getId();
        IExecutionResultRestService erRestService = (IExecutionResultRestService) this.getService(IExecutionResultRestService.class);
        IExecutionResultRestService.ParamsGetExecResult getParams = new IExecutionResultRestService.ParamsGetExecResult();
        String iriPrefix = getIRIPrefix() + getURIPrefix() + ":";
        if (externalId == null || !externalId.startsWith(iriPrefix)){
            getParams.externalId = externalId;
        }
        else{
            String idString = externalId.substring(iriPrefix.length());
            // Integer.valueOf throws NumberFormatException when the rest of the id is not a
            // number; that exception is not caught here.
            getParams.id = Integer.valueOf(idString);
        }
        // Items cloned for a snapshot are included only in PDF mode.
        getParams.includeCloneForSnapshot = iuri.isPdfMode();

        try{
        	// With neither an external id nor a non-zero numeric id, no lookup runs and null is
        	// returned. The project area is read only when a lookup runs.
        	if (isSet(getParams.externalId) || (getParams.id != 0)){
                getParams.projectArea = iuri.getProjectArea().getItemId().getUuidValue();
        	    IExecutionResult[] results = erRestService.getExecutionResult(getParams);
	            if ( results != null && results.length > 0) {
		        itemHandle = results[0];
	            }
		}
	    }
	    catch (ItemNotFoundException e) {
		// not found, a null handle is returned
            }
        return itemHandle;
    }

    /**
     * Copies one step element into its StepResult: a link to the element by UUID, the result,
     * start and end times, the three rich text parts, comment, compare, properties, step type,
     * attachments and tester. The result and the times are written both as elements and as extra
     * attributes of the same name.
     */
    private void copyERElementtoJaxbERElement(IRepositoryItemService rSvc,
        IQueryService qSvc, IAttachmentRestService attachService,
        IIntegrationServiceURI uri, IURIHandler<?> attachmentGetHandler,
        IExecutionElementResult erElement, StepResult jaxbStepresult,
        boolean includeVegaId, boolean isOffline) throws TeamRepositoryException{

        ObjectFactory objectFactory = new ObjectFactory();

        // The element is addressed by its UUID rather than by a numeric id.
        jaxbStepresult.setHref(uri.resolve("executionelementresult",
            erElement.getItemId().getUuidValue()).toString(false));
        jaxbStepresult.setResult(erElement.getResult());
        
        jaxbStepresult.getOtherAttributes().put(new QName("result"), erElement.getResult());
        
		// A time of 0 means unset and is left out. One Calendar is reused for start and end.
		Calendar calendar= Calendar.getInstance();
        long startTime = erElement.getStartTime();
        if (startTime != 0){
        	calendar.setTimeInMillis(startTime);
        	Date dStartTime = calendar.getTime();
        	jaxbStepresult.setStartTime(Util.getGregorianCalendar( dStartTime, uri.isEtlMode()));
        	jaxbStepresult.getOtherAttributes().put(new QName("startTime"), Util.getGregorianCalendar( dStartTime, uri.isEtlMode()).toString());
        }
        
	long endTime = erElement.getEndTime();        
	if (endTime != 0){
        	calendar.setTimeInMillis(endTime);
        	Date dEndTime = calendar.getTime();
        	jaxbStepresult.setEndTime(Util.getGregorianCalendar( dEndTime, uri.isEtlMode()));
        	jaxbStepresult.getOtherAttributes().put(new QName("endTime"), Util.getGregorianCalendar( dEndTime, uri.isEtlMode()).toString());
        }

        jaxbStepresult.setId(erElement.getItemId().getUuidValue());
        
        // Expected result, actual result and description follow the same steps: skip empty or
        // oversized content, act only for rich text requests, unescape, rewrite inline images when
        // offline, then add either plain text or a parsed node.
        if ( erElement.getExpectedResult() != null && erElement.getExpectedResult().getRawLength() > 0) {
            if (isWithinRichtextSizeLimit(erElement.getExpectedResult().getRawLength(), uri)) {
                if (uri.isRichText()) {
                  StepResult.ExpectedResult expectedResult = objectFactory
                    .createStepResultExpectedResult();
                    // fromIContent is followed by an unescape pass and then a Unicode unescape
                    // pass before parsing.
                    String unescapedExpectedResult = CommonUtils.unEscapeUnicode(CommonUtils
                    .unescape(fromIContent(erElement.getExpectedResult(),true)));
                    if (isOffline) {
                        unescapedExpectedResult = resolveInlineImagesForOfflineExecution(
                                rSvc, attachService, qSvc, unescapedExpectedResult);
                    }

                    // When the request asks for stripped tags, the markup is reduced to its plain
                    // text; otherwise it is parsed into DOM nodes.
                    if (uri.isStripRichTextTags()) {
                        if (unescapedExpectedResult != null) {
                            expectedResult.getContent().add(
                                    XMLString.createFromXMLText(
                                            unescapedExpectedResult).getPlainText());
                        }
                    } else {
                        Node richtextNode = null;
                        try {
            			    // The text is wrapped in a throwaway 'temp' element so it can be
            			    // parsed, and only the element's first child is kept.
            			    byte[] content = unescapedExpectedResult.getBytes("UTF-8");
            			    Element richTextElement = createRichTextElement(
            				    "temp", "temp", content, "UTF-8");

            			    richtextNode = richTextElement.getFirstChild();
            		    } catch (UnsupportedEncodingException e){
            			    Element richTextElement = createRichTextElement(
            				    "temp", "temp", unescapedExpectedResult.getBytes(), "UTF-8");
            			    richtextNode = richTextElement.getFirstChild();
            		    }

                        // A child that is an element is kept as a node; any other child is reduced
                        // to its text content.
                        if ( richtextNode.getNodeType() == Node.ELEMENT_NODE) {
                            expectedResult.getContent().add(richtextNode);
                        } else {
                            expectedResult.getContent().add(richtextNode.getTextContent());                           
                        }
                    }

                    jaxbStepresult.setExpectedResult(expectedResult);
          } 
            }
        }

        // Same handling as the expected result above, applied to the actual result content.
        if (erElement.getActualResult() != null && erElement.getActualResult().getRawLength() > 0) {
            if (isWithinRichtextSizeLimit(erElement.getActualResult().getRawLength(), uri)) {
                if (uri.isRichText()) {
            String unescapedActualResult = CommonUtils.unEscapeUnicode(CommonUtils
            .unescape(fromIContent(erElement.getActualResult(),true)));
                    if (isOffline) {
                        unescapedActualResult = resolveInlineImagesForOfflineExecution(rSvc,attachService, qSvc, unescapedActualResult);
                    }
          StepResult.ActualResult actualResult = objectFactory.createStepResultActualResult();

                    if (uri.isStripRichTextTags()) {
                        if (unescapedActualResult != null) {
                            actualResult.getContent().add(
                                    XMLString.createFromXMLText(
                                            unescapedActualResult).getPlainText());
                        }
                    } else {
                        Node richtextNode = null;
                        try {
            	byte[] content = unescapedActualResult.getBytes("UTF-8");
            				Element richTextElement = createRichTextElement("temp",
                        "etmp", content, "UTF-8");
            				richtextNode = richTextElement.getFirstChild();
            	} catch (UnsupportedEncodingException e) {
            				Element richTextElement = createRichTextElement("temp",
                        "etmp", unescapedActualResult.getBytes(), "UTF-8");
            				richtextNode = richTextElement.getFirstChild();
            	}
                        if ( richtextNode.getNodeType() == Node.ELEMENT_NODE) {
                            actualResult.getContent().add(richtextNode);
                        } else {
                            actualResult.getContent().add(richtextNode.getTextContent());                           
                        }
                    }
                    jaxbStepresult.setActualResult(actualResult);
          }
          }
          }

        // Same handling again, applied to the step description.
        if (erElement.getDescription() != null && erElement.getDescription().getRawLength() > 0) {
            if (isWithinRichtextSizeLimit(erElement.getDescription().getRawLength(), uri)) {
                if (uri.isRichText()) {
              String unescapedDescription = CommonUtils.unEscapeUnicode(CommonUtils
              .unescape(fromIContent(erElement.getDescription(),true)));
                    if (isOffline) {
                        unescapedDescription = resolveInlineImagesForOfflineExecution(rSvc, attachService, qSvc, unescapedDescription);
                    }
            StepResult.Description stepDescription = objectFactory
            .createStepResultDescription();

                    if (uri.isStripRichTextTags()) {
                        if (unescapedDescription != null) {
                            stepDescription.getContent().add(
                                    XMLString
                                            .createFromXMLText(
                                                    unescapedDescription)
                                            .getPlainText());
                        }
		    } else {
                        Node richtextNode = null;
                        try {
	                byte[] content = unescapedDescription.getBytes("UTF-8");
	                Element richTextElement = createRichTextElement("temp",
	                    "temp", content, "UTF-8");
	                richtextNode = richTextElement.getFirstChild();
			} catch (UnsupportedEncodingException e) {
			    Element richTextElement = createRichTextElement("temp",
				"temp", unescapedDescription.getBytes(), "UTF-8");
			    richtextNode = richTextElement.getFirstChild();
			}
			if ( richtextNode.getNodeType() == Node.ELEMENT_NODE) {
				stepDescription.getContent().add(richtextNode);
			} else {
				stepDescription.getContent().add(richtextNode.getTextContent());                           
			}
                    }
          jaxbStepresult.setDescription(stepDescription);
          }
          }
          }
		
        // comment2 is used when it has non-blank text; otherwise the comment field is used, which
        // may itself be null.
        String comment = erElement.getComment2();
        if ( comment == null || comment.trim().length() == 0) {
            comment = erElement.getComment();
          }
        jaxbStepresult.setComment( comment);
        jaxbStepresult.setCompare(erElement.getCompare());
        // Fills the properties and the step-level defect entries from links and stored properties.
        addProperties(erElement, jaxbStepresult, uri);
        jaxbStepresult.setStepType(erElement.getStepType());

        // Both attachment lists of the step are merged and prefetched in one query; misses are
        // fetched one at a time.
        List<IItemHandle> attachments = new ArrayList<IItemHandle>();
        attachments.addAll( erElement.getAttachments());
        attachments.addAll( erElement.getStepAttachments());
        if ( attachments != null && ! attachments.isEmpty()) {
            Map<UUID, ItemInfo> attachMap = prefetch( attachments, AttachmentQueryModel.ROOT, "Attachment");
            for (IItemHandle attachmentHandle : attachments) {
                if (attachmentHandle == null) {
                    continue;
                }
                AttachmentInfo attachInfo = (AttachmentInfo) attachMap.get( attachmentHandle.getItemId());
                if (attachInfo == null) {
                    Attachment attachment = (Attachment) RepositoryUtils.fetchItem(rSvc, attachmentHandle);
                    attachInfo = new AttachmentInfo( attachment.getItemId().getUuidValue(), attachment.getId(), attachment.getExternalId());
                }
                StepResult.StepAttachment jaxbAttachment = new StepResult.StepAttachment();
                String id = null;
                // Without an external id the attachment is linked as '<IRI
                // prefix>attachment:<id>'.
                if (attachInfo.externalId == null || attachInfo.externalId.length() == 0) {
                    id = getIRIPrefix()
                            + "attachment" + ":"
                            + Integer.toString(attachInfo.id);
                } else {
                    id = attachInfo.externalId;
                }
                IIntegrationServiceURI attachmentUri = uri.resolve("attachment", id);
                jaxbAttachment.setHref(attachmentUri.toString());
                // At step level the attachment UUID is always written, whereas result-level
                // attachments write it only with UUID metadata.
                jaxbAttachment.setId(attachInfo.itemId);
                jaxbStepresult.getStepAttachment().add(jaxbAttachment);
            }
        }
        
        // The tester comes from the cache when present, and from the fetched contributor
        // otherwise.
        if ( erElement.getTestedBy() != null ) {
            ContributorInfo testerInfo = uri.getCachedItem(erElement.getTestedBy());
            if (testerInfo != null) {
                Tester testerContrib = new Tester();
                testerContrib.setContent(testerInfo.userId);
                URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService)getService(IServerDescriptionService.class), erElement.getTestedBy(), testerInfo.userId);
                testerContrib.setResource(contributorUri == null ? null : contributorUri.toString());
                jaxbStepresult.setTester( testerContrib );
            } else {
                IContributor creatorContributor = (IContributor) RepositoryUtils.fetchItem(rSvc, erElement.getTestedBy());
                Tester testerContrib = new Tester();
                testerContrib.setResource(getContributorURI(creatorContributor));
                testerContrib.setContent( creatorContributor.getUserId());
                jaxbStepresult.setTester( testerContrib );
        		}
    		}
	}
    
    /**
     * Fills the step's properties in two passes. First, defect links that point at the step
     * element become RTC_DEFECT_VIEW_TYPE properties, named by the link comment and valued with
     * the defect URI, plus a defect entry for CALM link requests. Then the stored entries are
     * copied, skipping RTC_DEFECT_VIEW_TYPE ones already covered by links. DEFECT_VIEW_TYPE values
     * are turned into work item defect links for CALM link requests.
     */
    private void addProperties( IExecutionElementResult erElement, StepResult jaxbStepresult, IIntegrationServiceURI uri) throws TeamRepositoryException {
        ILinkService linkService = (ILinkService) this.getService(ILinkService.class);
        List<IPropertyEntry> propElements = erElement.getProperties();
        IWorkItemServer wiServer = (IWorkItemServer) this.getService(IWorkItemServer.class);
        String publicRepoUrl = this.getPublicRepositoryURL();
        
        List<ILink> links = Util.findLinksTo("com.ibm.rqm.execution.linktype.defect.relatedToExecutionElementResult", erElement, linkService);
        if ( links != null && links.size() > 0 ) {
            // The Properties element is created here only when links exist; the second pass
            // creates it if it is still missing.
            jaxbStepresult.setProperties(new StepResult.Properties());
            
            for ( ILink link : links ) {
                // Link sources are cast to URI references, and a null source is skipped quietly.
                IURIReference sourceRef = (IURIReference) link.getSourceRef();
                if ( sourceRef != null) {
                    URI defectUri = sourceRef.getURI();
                    String comment = sourceRef.getComment();
                    
                    // A link lacking either its URI or its comment is logged with both values and
                    // left out.
                    if (defectUri != null && comment != null) {
                        // found a defect that relates to the execution failure;
                        StepResult.Properties.Property property = new StepResult.Properties.Property();
                        property.setPropertyName( comment);
                        property.setPropertyType( RTC_DEFECT_VIEW_TYPE);
                        property.setPropertyValue( defectUri.toString());
                        jaxbStepresult.getProperties().getProperty().add(property);

                        if (uri.isCalmLinksRequest()) {
                            StepResult.Defect defect = new StepResult.Defect();
                            defect.setHref(property.getPropertyValue());
                            defect.setSummary(property.getPropertyName());
                            defect.setRel(EXECUTION_RESULT_DEFECT_REL);
                            jaxbStepresult.getDefect().add(defect);
                        }
                    } else {
                        // fall through and scan for more properties
                        log.warn("Omitting defect link to step result "+erElement.getItemId().getUuidValue()+" from the resource xml with defectUri-> "+(defectUri == null ? "null" : defectUri)+", Defect Comment ->"+comment);
                        continue;
                    }
                }
            }
        }
        
        // With no stored properties the method ends here, keeping any properties already built
        // from links.
        if ( propElements == null || propElements.isEmpty()) {
            return;
        }
        
        if ( jaxbStepresult.getProperties() == null) {
            jaxbStepresult.setProperties(new StepResult.Properties());
        }
        
        for ( IPropertyEntry propElement : propElements) {
            String propertyType = propElement.getPropertyType();
            // Stored entries of this type repeat the defect links handled above.
            if ( propertyType != null && propertyType.equals(RTC_DEFECT_VIEW_TYPE)) { //we already did it above
                continue;
            }
        StepResult.Properties.Property property = new StepResult.Properties.Property();
        property.setPropertyName( propElement.getKey());
	    property.setPropertyType( propElement.getPropertyType());
        property.setPropertyValue( propElement.getValue());
        jaxbStepresult.getProperties().getProperty().add(property);
        
        // The value is parsed as a work item number and looked up with the small profile. Its
        // named location on the public repository URL becomes the defect href. Any failure, such
        // as a non-numeric value, is logged and only the defect entry is skipped; the property
        // itself stays.
        if (propertyType!= null &&  DEFECT_VIEW_TYPE.equals(propertyType) && uri.isCalmLinksRequest()) {
            try {
                int id = Integer.parseInt(property.getPropertyValue());
                IWorkItem workitem = wiServer.findWorkItemById(id, IWorkItem.SMALL_PROFILE, null);
               
                Location location = Location.namedLocation(workitem, publicRepoUrl);
                StepResult.Defect defect = new StepResult.Defect();
                defect.setHref(location.toString());
                defect.setRel(EXECUTION_RESULT_DEFECT_REL);
                jaxbStepresult.getDefect().add(defect);
            } catch (Exception e) {
                log.warn("cannot find local work item " +property.getPropertyValue()+ ". It will be ommitted from the resource XML.", e);
            }
        }
      }
    }
    
    /**
     * Reads the archive flag straight from the item, which must be an execution result.
     */
    @Override
    public boolean isArchived(IItem item) {
        IExecutionResult er = (IExecutionResult) item;
        return er.isArchived();
    }
     
    /**
     * True only for a non-null string with at least one character, so a string of spaces counts as
     * set.
     */
    @Override
    protected boolean isSet( String attribute) {
        if (attribute != null && attribute.length() != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Finds the links that have the item at the given end: TARGET or SOURCE restricts the search
     * to that end, and any other value searches both. When a link type is given, only links of
     * that type id are returned. An immutable empty list is returned when nothing is found.
     */
    public Collection<ILink> findLinks( IItemHandle item, ILinkType linkType, EndpointType findBy) throws TeamRepositoryException {
        ILinkService linkService = (ILinkService) this.getService(ILinkService.class);
        ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService
                .getServiceLibrary(ILinkServiceLibrary.class);
        IReference reference = linkServiceLibrary.referenceFactory()
                .createReferenceToItem(item);
        ILinkCollection allLinks = null;
        if ( findBy == EndpointType.TARGET) {
            allLinks = linkServiceLibrary.findLinksByTarget(reference).getAllLinksFromHereOn();
        } else if ( findBy == EndpointType.SOURCE) {
            allLinks = linkServiceLibrary.findLinksBySource(reference).getAllLinksFromHereOn();
        } else {
            allLinks = linkServiceLibrary.findLinks(reference).getAllLinksFromHereOn();
        }
        if (allLinks != null && allLinks.size()>0){
            if(linkType != null){
                return allLinks.getLinksById(linkType.getLinkTypeId());
            }
            return allLinks;
        }
        return Collections.emptyList();
    }

    /**
     * Defect links point at the result, so they are looked up with the result as the target.
     */
    private Collection<ILink> getDefectList(IExecutionResult result) throws TeamRepositoryException {
        return findLinks(result, LinkEndpoints.RESULT_RELATEDTO_DEFECT.getLinkType(), EndpointType.TARGET);
    }
    
    /**
     * Fetches the complete execution state item; marshal uses it when the state is not in the
     * cache.
     */
    private IExecutionResultState getExecutionState(IExecutionResultStateHandle handle) throws TeamRepositoryException {
    	IRepositoryItemService itemService = (IRepositoryItemService) this
			.getService(IRepositoryItemService.class);
    	return (IExecutionResultState) RepositoryUtils.fetchItem(itemService, handle,IRepositoryItemService.COMPLETE);
    }

    /**
     * Adds a view-result sub-action and the result's UUID to the web URL.
     */
    @Override
    protected String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException
    {
        return "&subAction=viewResult&resultItemId=" + itemHandle.getItemId().getUuidValue();
    }

	/**
	 * Returns the result's content as a single 'details' rich text element, or an empty list when
	 * there is no content or it exceeds the size limit; richtextMaxLengthOverwrite is passed to
	 * that check. The text is encoded with the content's own character encoding, and an
	 * unsupported encoding is rethrown as a TeamRepositoryException.
	 */
	@Override
	public List<Element> getRichTextElements(
			IExecutionResult executionResult, boolean isETLMode, Long richtextMaxLengthOverwrite)
			throws TeamRepositoryException {
        if (log.isTraceEnabled())
        {
            log.trace("ENTER: " + ExecutionResultGetHandler.class + ":getRichTextElements: " + executionResult);
        }

        List<Element> richtextElements = new ArrayList<Element>();
        try {
            IContent content = executionResult.getContent();
            if (content != null && isWithinRichtextSizeLimit(content.getRawLength(), richtextMaxLengthOverwrite)) 
            {

                String contentString = fromIContent(content,true);
        		Element richTextElement = createRichTextElement(
					"details",
					"http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1", contentString
							.getBytes(content.getCharacterEncoding()), content.getCharacterEncoding());

			        richtextElements.add(richTextElement);
    	    }
        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException(e);
        }

        if (log.isTraceEnabled())
        {
            log.trace("EXIT: " + ExecutionResultGetHandler.class + ":getRichTextElements");
        }

        return richtextElements;
	}

	/**
	 * Turns each stored property of the result into a plain text element. The element name is the
	 * property key, the namespace is the property type and the text is the value. Properties with
	 * a null or empty key are skipped, and a result with no properties gives an empty list.
	 */
	@Override
	public List<Element> getPlainTextElements(IExecutionResult executionResult)
			throws TeamRepositoryException {
		List<Element> plainTextElements = new ArrayList<Element>();
        List<IPropertyEntry> resultProps = executionResult.getProperties();
        if (resultProps == null || resultProps.isEmpty()) {
            return plainTextElements;
        }
        
        for (IPropertyEntry propEntry : resultProps) {
            String elementName =  propEntry.getKey();
            String elementNamespace =  propEntry.getPropertyType();
            String textContent = propEntry.getValue();
            if (elementName != null && elementName.length() > 0) {
                plainTextElements.add(createPlainTextElement(elementName, elementNamespace, textContent));
            }
        }
		
		return plainTextElements;
	}
	
    /**
     * Chooses the columns fetched for a prefetch property. createInfo reads these columns by
     * index, so the two must change together.
     */
    @Override
    protected ISelectionElement[] getSelectionElements(IQueryModel model, String prefetchProp) {
        if ( prefetchProp.equals( PROPERTY_EWI)) {
            return getExecutionResultEWISelectionElements( model);
        } else if ( prefetchProp.equals( PROPERTY_BUILD)) {
            return getExecutionResultBuildSelectionElements( model);
        } else if ( prefetchProp.equals( PROPERTY_DATAPOOL)) {
            return getExecutionResultDataPoolSelectionElements( model);
        } else if ( prefetchProp.equals( PROPERTY_EXECUTIONSTATE)) {
            return getExecutionResultExecutionStateSelectionElements( model);
        } else if ( prefetchProp.equals( PROPERTY_CHANNEL)) {
            return getExecutionResultChannelSelectionElements(model);
        } else {
            return super.getSelectionElements(model, prefetchProp);
        }
    }
    
    /**
     * Channel columns are item id, then deleted flag, and createChannelInfo reads them in that
     * order. Returns null for any other model.
     */
    protected ISelectionElement[] getExecutionResultChannelSelectionElements(IQueryModel model) {
        if (model instanceof ChannelQueryModel) {
            ChannelQueryModel channelModel = (ChannelQueryModel) model;
            return new ISelectionElement[] {
                          channelModel.itemId(),
                          channelModel.deleted()};
        }
        return null;
    }
    
    /**
     * Reuses the superclass column choice, applied to the categories collection of the execution
     * result model.
     */
    @Override
    protected ISelectionElement[] getCategorySelectionElements(IQueryModel model) {
        if (model instanceof ExecutionResultQueryModel) {
            BaseCategoryQueryModel.ManyCategoryQueryModel catModel = ((ExecutionResultQueryModel)model).collections();
            return super.getCategorySelectionElements(catModel);
        }
        return null;
    }
    
    /**
     * Creator columns are taken from the result's originator.
     */
    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
        if (model instanceof ExecutionResultQueryModel) {
            BaseContributorQueryModel.ContributorQueryModel contributorModel = ((ExecutionResultQueryModel) model).originator();
            return super.getCreatorSelectionElements(contributorModel);
        }
        return null;
    }
    

    /**
     * Owner columns are taken from the result's owner.
     */
    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
        if (model instanceof ExecutionResultQueryModel) {
            BaseContributorQueryModel.ContributorQueryModel contributorModel = ((ExecutionResultQueryModel) model).owner();
            return super.getOwnerSelectionElements(contributorModel);
        }
        return null;
    }
    
    
	/**
	 * Chooses which rows a prefetch query returns for a property, dispatching on the same names as
	 * getSelectionElements.
	 */
	@Override
    protected IPredicate getPredicate(List<IItemHandle> handles, IQueryModel model,
        IDataQuery dQry, String prefetchProp, List<Object> queryParams) {
        if ( prefetchProp.equals( PROPERTY_EWI)) {
            return getExecutionResultEWIPredicate( handles, dQry, model, queryParams);
        } else if ( prefetchProp.equals( PROPERTY_BUILD)) {
            return getExecutionResultBuildPredicate( handles, dQry, model, queryParams);
        } else if ( prefetchProp.equals( PROPERTY_DATAPOOL)) {
            return getExecutionResultDataPoolPredicate( handles, dQry, model, queryParams);
        } else if ( prefetchProp.equals( PROPERTY_EXECUTIONSTATE)) {
            return getExecutionResultExecutionStatePredicate( handles, dQry, model, queryParams);
        } else if ( prefetchProp.equals( PROPERTY_CHANNEL)) {
            return getExecutionResultChannelPredicate( handles, dQry, model, queryParams);
        } else {
            return super.getPredicate(handles, model, dQry, prefetchProp, queryParams);
        }
    }
	
	/**
	 * Matches channels whose item id is among the given handles, with the UUIDs bound as query
	 * parameters.
	 */
	protected IPredicate getExecutionResultChannelPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams){
        if (model instanceof ChannelQueryModel) {
            ChannelQueryModel channelModel = (ChannelQueryModel) model;
            IPredicate predicate =  CommonUtils.getBoundInListUUIDPredicate(channelModel.itemId(), handles, queryParams, dQry);
            return predicate;
        }
        return null;
    }
	    
    /**
     * Adds the non-archived condition on the execution result to the superclass contributor
     * predicate, when the superclass returns one.
     */
    @Override
    protected IPredicate getContributorPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if (model instanceof ExecutionResultQueryModel) {
            IPredicate predicate = super.getContributorPredicate(handles, dQry, model, queryParams);
            if ( predicate != null) {
                ExecutionResultQueryModel erModel = (ExecutionResultQueryModel)model;
                predicate = predicate._and(erModel.archived()._isFalse());
            }
            return predicate;
        }
        return null;
    }
        
    /**
     * Decodes prefetch query pages into info objects keyed by UUID. The four result property names
     * share one decoder, channels get their own, and every other name goes to the superclass.
     */
    @Override
    protected Map<UUID, ItemInfo> createInfo(IQueryModel model,
        IQueryService qrySvc, IDataQueryPage dPage, String prefetchProp)
        throws TeamRepositoryException {
        if ( prefetchProp.equals(PROPERTY_EWI) ||
              prefetchProp.equals(PROPERTY_BUILD) ||
              prefetchProp.equals(PROPERTY_DATAPOOL)||
              prefetchProp.equals(PROPERTY_EXECUTIONSTATE)) {
          return createExecutionResultPropInfo( model, qrySvc, dPage, prefetchProp);
        } else if ( prefetchProp.equals(PROPERTY_CHANNEL)) {
          return createChannelInfo(model, qrySvc, dPage);
        } else {
              return super.createInfo(model, qrySvc, dPage, prefetchProp);
          }
      }
    
     /**
      * Reads every page of the channel query into ChannelInfo objects. Column 0 is the UUID and
      * column 1 the deleted flag, as chosen in getExecutionResultChannelSelectionElements.
      */
     private Map<UUID,ItemInfo> createChannelInfo(IQueryModel model,
             IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException {
         HashMap<UUID, ItemInfo> channelMap = new HashMap<UUID, ItemInfo>();
         // Loops until the last page, fetching each following page 512 rows at a time with the
         // query token.
         for (;;) {
             for (int i = 0; i < dPage.getSize(); i++) {
                 IDataRow row = dPage.getRow(i);
                 UUID uuid = row.getUUID(0);
                 boolean isDeleted = row.getBoolean(1);
                 channelMap.put(uuid, new ChannelInfo(uuid, isDeleted));
             }
             if (!dPage.hasNext()) {
                 break;
             }
             dPage = (IDataQueryPage) qrySvc.fetchPage(dPage.getToken(), dPage
                     .getNextStartPosition(), 512);
         }
         return channelMap;
     }
    
    /**
     * Script columns are the versioned script item id, then the execution script's id, external id
     * and script type.
     */
    @Override
    protected ISelectionElement[] getScriptSelectionElements(IQueryModel model) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            return new ISelectionElement[] {erModel.vScript().itemId(),
                      erModel.vScript().executionScript().id(),
                      erModel.vScript().executionScript().externalId(),
                      erModel.vScript().executionScript().scriptType()};           
        } 
        return null;
    }

    /**
     * Case columns are the versioned test case item id, then its test case's id and external id.
     */
    @Override
    protected ISelectionElement[] getCaseSelectionElements(IQueryModel model) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            return new ISelectionElement[] {erModel.testCase().itemId(),
                      erModel.testCase().testCase().id(),
                      erModel.testCase().testCase().externalId()};           
        } 
        return null;
    }

    /**
     * Execution record columns are item id, id and external id, the layout
     * createExecutionResultPropInfo expects for PROPERTY_EWI.
     */
    private ISelectionElement[] getExecutionResultEWISelectionElements(IQueryModel model) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            return new ISelectionElement[] {erModel.executionRecord().itemId(),
                      erModel.executionRecord().id(),
                      erModel.executionRecord().externalId()};           
        }
        return null;
    }

    /**
     * Lab resource columns are the item id and internal id of the resource the result was executed
     * on.
     */
    @Override
    protected ISelectionElement[] getLabResourceSelectionElements( IQueryModel model) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
        return new ISelectionElement[] { erModel.executedOn().itemId(), erModel.executedOn().internalId() };
        }
        return null;
    }

    /**
     * Build record columns are item id, id and external id.
     */
    private ISelectionElement[] getExecutionResultBuildSelectionElements(IQueryModel model) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            return new ISelectionElement[] {erModel.buildRecord().itemId(),
                      erModel.buildRecord().id(),
                      erModel.buildRecord().externalId()};
        }
        return null;
    }

    /**
     * Datapool rows have only item id and external id, so createExecutionResultPropInfo reads the
     * external id from column 1 and leaves id at -1.
     */
    private ISelectionElement[] getExecutionResultDataPoolSelectionElements(IQueryModel model) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            return new ISelectionElement[] {erModel.datapool().itemId(), erModel.datapool().externalId()};
        }
        return null;
    }

    /**
     * Execution state rows have item id and the state's id string. createExecutionResultPropInfo
     * reads column 1 into externalId, which marshal then uses as the state id.
     */
    private ISelectionElement[] getExecutionResultExecutionStateSelectionElements(IQueryModel model) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            return new ISelectionElement[] {erModel.state().itemId(),erModel.state().id()};
        }
        return null;
    }
    
    /**
     * Restricts the rows to the given non-archived execution results whose versioned script is not
     * archived.
     */
    @Override
    protected IPredicate getScriptPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(erModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = erModel.archived()._isFalse()
                                   ._and(inListPredicate)._and(erModel.vScript().archived()._isFalse());
            return predicate;       
        }
        return null;
    }
    
    /**
     * Same restriction as for scripts, applied to the result's test case.
     */
    @Override
    protected IPredicate getCasePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(erModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = erModel.archived()._isFalse()
                                   ._and(inListPredicate)._and(erModel.testCase().archived()._isFalse());
            return predicate;       
        }
        return null;
    }



    /**
     * Same restriction, applied to the result's execution record.
     */
    private IPredicate getExecutionResultEWIPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(erModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = erModel.archived()._isFalse()
                                   ._and(inListPredicate)._and(erModel.executionRecord().archived()._isFalse());
            return predicate;       
        }
        return null;
    }

        /**
         * Restricts the rows to the given non-archived results that have a lab resource.
         */
        @Override
    protected IPredicate getLabResourcePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(erModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = erModel.archived()._isFalse()
                                   ._and(inListPredicate)
                                   ._and(erModel.executedOn().itemId()._isNull()._not());
            return predicate;
        }
        return null;
    }

    /**
     * Same restriction as the others, applied to the result's build record.
     */
    private IPredicate getExecutionResultBuildPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(erModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = erModel.archived()._isFalse()
                                   ._and(inListPredicate)._and(erModel.buildRecord().archived()._isFalse());
            return predicate;       
        }
        return null;
    }

    /**
     * Same restriction, applied to the result's datapool.
     */
    private IPredicate getExecutionResultDataPoolPredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(erModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = erModel.archived()._isFalse()
                                   ._and(inListPredicate)._and(erModel.datapool().archived()._isFalse());
            return predicate;
        }
        return null;
    }

    /**
     * Restricts the rows to the given non-archived results only; whether the state itself is
     * archived is not checked.
     */
    private IPredicate getExecutionResultExecutionStatePredicate(List<IItemHandle> handles, IDataQuery dQry, IQueryModel model, List<Object> queryParams) {
        if ( model instanceof ExecutionResultQueryModel) {
            ExecutionResultQueryModel erModel = (ExecutionResultQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(erModel.itemId(), handles, queryParams, dQry);
            IPredicate predicate = erModel.archived()._isFalse()
                                   ._and(inListPredicate);
            return predicate;
        }
            return null;
        }


    /**
     * Builds ItemInfo objects from all pages of a result property prefetch. Execution record and
     * build rows are read as item id, numeric id and external id. Datapool and execution state
     * rows have only two columns, so id stays -1 and column 1 is read as the external id; for
     * states that column holds the state id.
     */
    private Map<UUID, ItemInfo> createExecutionResultPropInfo( IQueryModel model,IQueryService qrySvc, IDataQueryPage dPage, String prefetchProp)throws TeamRepositoryException {
        HashMap<UUID, ItemInfo> itemMap = new HashMap<UUID, ItemInfo>();
        for (;;) {
            for (int i = 0; i < dPage.getSize(); i++) {
                IDataRow row = dPage.getRow(i);
                UUID uuid = row.getUUID(0);
                int id =-1;
                String externalId = null;
                if( !prefetchProp.equals(PROPERTY_DATAPOOL) && !prefetchProp.equals(PROPERTY_EXECUTIONSTATE))
                    id = row.getInt(1);
                if( !prefetchProp.equals(PROPERTY_DATAPOOL) && !prefetchProp.equals(PROPERTY_EXECUTIONSTATE))
                    externalId = row.getString(2);
                else
                externalId = row.getString(1);
                // Rows are keyed by UUID, so a later row for the same UUID replaces an earlier
                // one.
                itemMap.put(uuid, new ItemInfo(uuid, id, externalId ));
            }
            if (!dPage.hasNext()) {
                break;
            }
            // Following pages are fetched 512 rows at a time.
            dPage = (IDataQueryPage) qrySvc.fetchPage(dPage.getToken(), dPage.getNextStartPosition(),
                512);
        }
        return itemMap;
    }

	@Override
	public IItemType getItemType() {
		return IExecutionResult.ITEM_TYPE;
	}

	/**
	 * With a fields selection, step results are included only when named. With no selection they
	 * are included unless the output is abbreviated.
	 */
	private boolean includeSteps(IFields fields, boolean isAbbreviate) throws TeamRepositoryException {
		if (fields != null){
			return fields.select( "stepResults");
		}
		return !isAbbreviate;
	}

	/**
	 * Prefetch info for a channel. Only the item id and the deleted flag are set; id and external
	 * id keep their defaults.
	 */
	public class ChannelInfo extends ItemInfo{
	    public boolean deleted;
	    public ChannelInfo( UUID itemId, boolean deleted) {
	        this.itemId = itemId;
	        this.deleted = deleted;
	    }
	}

    /**
     * For offline execution, rewrites src attributes that point at attachments so they name local
     * files 'inlineimages/<attachment UUID><extension>'. A first pass finds each such URL,
     * resolves it to an attachment handle and records where its value starts. A second pass
     * replaces the values in order. Content that is null, blank or has no src attribute is
     * returned unchanged.
     */
    private String resolveInlineImagesForOfflineExecution(IRepositoryItemService rSvc,
            IAttachmentRestService attachService, IQueryService qSvc,
            String stepContent) {
        if ( stepContent != null  && stepContent.trim().length() > 0) {
            StringBuffer buffer = new StringBuffer(stepContent);
            // A src value counts only when '/attachment/' or ATTACHMENT_RESR_SERVICE occurs before
            // its closing quote.
            int startLinkIndex = buffer.indexOf("src=\"");
            if (startLinkIndex == -1){
                return stepContent;
            }
            List<IItemHandle> attachHandles = new ArrayList<IItemHandle>();
            List<Integer> startAttachmentUrls = new ArrayList<Integer>();
            List<String> attachmentUrls = new ArrayList<String>();
            while(startLinkIndex>-1){
                int startAttachmentUrl = startLinkIndex+"src=\"".length();
                // If a src has no closing quote, scanning stops and the text is returned with no
                // replacement made.
                int endLinkIndex = buffer.indexOf("\"", startAttachmentUrl+1);
                if (endLinkIndex == -1){
                    return buffer.toString();
                }
                int attachmentIndex = buffer.indexOf("/attachment/", startAttachmentUrl);
                if (attachmentIndex == -1 || attachmentIndex > endLinkIndex){
                    attachmentIndex = buffer.indexOf(ATTACHMENT_RESR_SERVICE, startAttachmentUrl);
                    if (attachmentIndex == -1 || attachmentIndex > endLinkIndex) {
                        startLinkIndex = buffer.indexOf("src=\"", startLinkIndex+"src=\"".length());
                        continue;
                    }
                }
                // The whole quoted value is the URL passed on for resolving.
                String attachmentURL = buffer.substring(startAttachmentUrl, endLinkIndex);
                if ( attachmentURL != null) {
                    try {
                        // A URL that cannot be resolved is logged and left as it is. Only resolved
                        // URLs are recorded for replacement, which keeps the three lists the same
                        // length and in the same order.
                        IAttachmentHandle attachmentH = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.getAttachment(qSvc,
                                attachService, attachmentURL,
                                "urn:com.ibm.rqm:");
                        if ( attachmentH != null) {
                            attachHandles.add(attachmentH);
                            startAttachmentUrls.add(Integer.valueOf(startAttachmentUrl));
                            attachmentUrls.add(attachmentURL);
                        }
                    } catch (TeamRepositoryException e) {
                        LogUtils.error(
                                "com.ibm.rqm.execution.service", e,
                                "EXEC_RESULT_REST_SVC_ERROR4",
                                new Object[] { attachmentURL });
                    }
                }
                // The next search starts from the start of this src value.
                startLinkIndex = buffer.indexOf("src=\"", startAttachmentUrl);
            }
            if ( attachHandles != null && ! attachHandles.isEmpty()) {
                Map<UUID, ItemInfo> attachMap = null;
                try {
                    attachMap = prefetch( attachHandles, AttachmentQueryModel.ROOT, "Attachment");
                } catch (TeamRepositoryException e) {
                    // prefetch failed, each attachment is fetched on its own below
                    attachMap = new HashMap<UUID, ItemInfo>(attachHandles.size());
                }
                // i walks the recorded positions in step with the handles. offset holds the total
                // change in length from the replacements made so far.
                int i = 0;
                int offset = 0;
                for (IItemHandle attHandle : attachHandles) {
                    if (attHandle == null) {
                        continue;
                    }
                    try {
                        AttachmentInfo attachInfo = (AttachmentInfo) attachMap.get( attHandle.getItemId());
                        if (attachInfo == null) {
                            Attachment attachment = (Attachment) RepositoryUtils.fetchItem(rSvc, attHandle);
                            attachInfo = new AttachmentInfo( attachment.getItemId().getUuidValue(), attachment.getId(), attachment.getExternalId());
                        }
                        // earlier replacements shift the recorded positions
                        int startAttachmentUrl = startAttachmentUrls.get(i) + offset;
                        // The attachment is fetched again with only its name, so the file
                        // extension can be taken from it.
                        Attachment attachment = (Attachment) RepositoryUtils.fetchItem(rSvc, attHandle, new String[] { PlanningPackage.eINSTANCE.getAttachment_Name().getName() });
                        String name = attachment.getName();
                        // The extension runs from the last period, so 'screen.png' gives '.png'; a
                        // name with no period gives no extension.
                        int periodIndex = name.lastIndexOf(".");
                        String extension = periodIndex > -1? name.substring(periodIndex): null;
                        String fileName = null;
                        if (extension != null){
                            fileName = "inlineimages/"+attachInfo.itemId + extension;
                        }
                        else{
                            fileName = "inlineimages/"+attachInfo.itemId;
                        }
                        
                        // The value's end is found again in the current buffer and the whole value
                        // is replaced. Example: a 60-character URL starting at 10, replaced by a
                        // 50-character name, makes offset -10, so a URL recorded at 100 is now
                        // sought at 90.
                        int srcEnd = buffer.indexOf("\"", startAttachmentUrl+1);
                        buffer.replace(startAttachmentUrl, srcEnd, fileName);
                        offset += fileName.length() - (srcEnd - startAttachmentUrl);
                        i++;

                    } catch (TeamRepositoryException e) {
                        // A failure is logged with the matching URL, and i is still advanced so
                        // later positions stay paired with their handles.
                        LogUtils.error(
                                "com.ibm.rqm.execution.service", e,
                                "EXEC_RESULT_REST_SVC_ERROR4",
                                new Object[] { attachmentUrls.get(i++) });
                    }
                }
            }
            return buffer.toString();
        }        
        return stepContent;
    }

	/**
	 * Fetches selected properties of the test plan, test case, test script and execution record
	 * the result points to. It reads the result through the OSLC lifecycle manager with a nested
	 * oslc.properties selection and returns the child nodes of its TestResult element. An empty
	 * NodeSet is returned when fields is null or selects none of them.
	 */
	@Override
	public NodeList getNestedProperties(IExecutionResult itemHandle, IIntegrationServiceURI uri, IFields fields) throws TeamRepositoryException {
	  if (log.isTraceEnabled()) {
		  log.trace("ENTER: " + ExecutionResultGetHandler.class + ":getNestedProperties: " + itemHandle);
	  }
    long start = System.currentTimeMillis();
    try{
      if (fields != null &&
          (fields.select("reportsOnTestPlan/TestPlan") ||
              fields.select("reportsOnTestCase/TestCase") ||
              fields.select("executesTestScript/TestScript") ||
              fields.select("producedByTestExecutionRecord/TestExecutionRecord"))) {
        // One helper is added per link property with at least one nested property selected; a link
        // selected with no nested property adds nothing.
        List<NestedPropertiesHelper> nestedPropsHelpers = new ArrayList<NestedPropertiesHelper>(4); //reportsOnTestPlan, reportsOnTestCase, executesTestScript, producedByTestExecutionRecord
        // check nested properties under reportsOnTestPlan
        if (fields.select("reportsOnTestPlan/TestPlan")) {
          List<String> properties =new ArrayList<String>();
          // Each selected nested field maps to an OSLC or Dublin Core property name. The execution
          // record list has no description entry.
          if (fields.select("reportsOnTestPlan/TestPlan/title")) { properties.add("dcterms:title"); }
          if (fields.select("reportsOnTestPlan/TestPlan/description")) { properties.add("dcterms:description"); }
          if (fields.select("reportsOnTestPlan/TestPlan/shortId")) { properties.add("oslc:shortId"); }
          if (fields.select("reportsOnTestPlan/TestPlan/created")) { properties.add("dcterms:created"); }
          if (fields.select("reportsOnTestPlan/TestPlan/modified")) { properties.add("dcterms:modified"); }
          if (fields.select("reportsOnTestPlan/TestPlan/creator")) { properties.add("dcterms:creator"); }
          if (fields.select("reportsOnTestPlan/TestPlan/contributor")) { properties.add("dcterms:contributor"); }
          if (!properties.isEmpty()) {
            NestedPropertiesHelper testplanHelper = new NestedPropertiesHelper("oslc_qm:reportsOnTestPlan", properties);
            nestedPropsHelpers.add(testplanHelper);
          }
        }
        
        // check nested properties under reportsOnTestCase
        if (fields.select("reportsOnTestCase/TestCase")) {
          List<String> properties =new ArrayList<String>();
          if (fields.select("reportsOnTestCase/TestCase/title")) { properties.add("dcterms:title"); }
          if (fields.select("reportsOnTestCase/TestCase/description")) { properties.add("dcterms:description"); }
          if (fields.select("reportsOnTestCase/TestCase/shortId")) { properties.add("oslc:shortId"); }
          if (fields.select("reportsOnTestCase/TestCase/created")) { properties.add("dcterms:created"); }
          if (fields.select("reportsOnTestCase/TestCase/modified")) { properties.add("dcterms:modified"); }
          if (fields.select("reportsOnTestCase/TestCase/creator")) { properties.add("dcterms:creator"); }
          if (fields.select("reportsOnTestCase/TestCase/contributor")) { properties.add("dcterms:contributor"); }
          if (!properties.isEmpty()) {
            NestedPropertiesHelper testcaseHelper = new NestedPropertiesHelper("oslc_qm:reportsOnTestCase", properties);
            nestedPropsHelpers.add(testcaseHelper);
          }
        }
        
        // check nested properties under executesTestScript
        if (fields.select("executesTestScript/TestScript")) {
          List<String> properties =new ArrayList<String>();
          if (fields.select("executesTestScript/TestScript/title")) { properties.add("dcterms:title"); }
          if (fields.select("executesTestScript/TestScript/description")) { properties.add("dcterms:description"); }
          if (fields.select("executesTestScript/TestScript/shortId")) { properties.add("oslc:shortId"); }
          if (fields.select("executesTestScript/TestScript/created")) { properties.add("dcterms:created"); }
          if (fields.select("executesTestScript/TestScript/modified")) { properties.add("dcterms:modified"); }
          if (fields.select("executesTestScript/TestScript/creator")) { properties.add("dcterms:creator"); }
          if (fields.select("executesTestScript/TestScript/contributor")) { properties.add("dcterms:contributor"); }
          if (!properties.isEmpty()) {
            NestedPropertiesHelper testscriptHelper = new NestedPropertiesHelper("oslc_qm:executesTestScript", properties);
            nestedPropsHelpers.add(testscriptHelper);
          }
        }
        
        // check nested properties under producedByTestExecutionRecord
        if (fields.select("producedByTestExecutionRecord/TestExecutionRecord")) {
          List<String> properties =new ArrayList<String>();
          if (fields.select("producedByTestExecutionRecord/TestExecutionRecord/title")) { properties.add("dcterms:title"); }
          if (fields.select("producedByTestExecutionRecord/TestExecutionRecord/shortId")) { properties.add("oslc:shortId"); }
          if (fields.select("producedByTestExecutionRecord/TestExecutionRecord/created")) { properties.add("dcterms:created"); }
          if (fields.select("producedByTestExecutionRecord/TestExecutionRecord/modified")) { properties.add("dcterms:modified"); }
          if (fields.select("producedByTestExecutionRecord/TestExecutionRecord/creator")) { properties.add("dcterms:creator"); }
          if (fields.select("producedByTestExecutionRecord/TestExecutionRecord/contributor")) { properties.add("dcterms:contributor"); }
          if (!properties.isEmpty()) {
            NestedPropertiesHelper tcerHelper = new NestedPropertiesHelper("oslc_qm:producedByTestExecutionRecord", properties);
            nestedPropsHelpers.add(tcerHelper);
          }
        }
        
        // With no nested property selected at all, an empty node list is returned without reading
        // the resource.
        int helpersSize = nestedPropsHelpers.size();
        if (helpersSize==0) {
          return new NodeSet();
        }

        // The helper expressions are joined with commas into one oslc.properties value.
        StringBuffer propertiesSelection = new StringBuffer();
        for (int i=0; i<helpersSize; i++) {
          String expression = nestedPropsHelpers.get(i).toExpression();
          if (expression != null) {
            propertiesSelection.append(expression);
            if (i != helpersSize-1) {
              propertiesSelection.append(",");
            }
          }
        }
        String propertiesSelectionExpression = propertiesSelection.toString();
        if (log.isTraceEnabled()) {
          log.trace("oslc.properties parameter to fetch nested properties in ExecutionResultGetHandler:"+propertiesSelectionExpression);
        }
        
        if (propertiesSelectionExpression.length() == 0) {
          return new NodeSet();
        }

        IOslcQmService oslcService = (IOslcQmService) this.getService(IOslcQmService.class);
        // The result is addressed by its item id within the request's project area.
        IOslcServiceUri oslcUri = oslcService.createResourceUri( uri.getProjectAreaHandle(), IExecutionResult.ITEM_TYPE, itemHandle.getItemId());
        // A selection that does not parse throws ParseException, which is logged and rethrown
        // below as a TeamRepositoryException.
        oslcUri.setPropertyList(OslcPropertyList.parseRequestParameter(propertiesSelectionExpression));
        IOslcLifecycleManager executionResultLifecycleManager = oslcService.getLifecycleManager(IExecutionResult.ITEM_TYPE);
        // Reads the result as an RDF resource limited to the parsed property list.
        Resource executionResultResource = (Resource)executionResultLifecycleManager.read(oslcUri, true);
        
        StringWriter strWriter = new StringWriter();
        // The model is written out as RDF/XML and parsed back, so that the nested values can be
        // selected as DOM nodes.
        RdfUtils.write(strWriter, executionResultResource.getModel(), "RDF/XML-ABBREV");
        InputStream is = new ByteArrayInputStream(strWriter.getBuffer().toString().getBytes("UTF-8"));
        strWriter.flush();

        // Selects every child element of the TestResult element.
        NodeList nodeList = getNodeListFromDoc(is, "//rdf:RDF/oslc_qm:TestResult/*");
        
        // Errors while closing are ignored, since the node list has already been built.
        try {
    				is.close();
            strWriter.close();
  					is = null;
            strWriter = null;
    			} 
        catch (IOException ioe) 
        {
    				is = null;
            strWriter = null;
    			}
    			
        return nodeList;
      }
      else{
          return new NodeSet();
        }
    } 
      catch (ParseException e) {
      // Parse errors and RDF write errors are both logged and wrapped, so callers see only
      // TeamRepositoryException.
      log.error("An exception is occurred when parsing oslc.properties parameter to fetch nested properties.", e);
      throw new TeamRepositoryException(e);
    }
    catch (IOException e) {
    	log.error("An exception is occurred when writing test result RDF resource model.", e);
    	throw new TeamRepositoryException(e);
    }
    finally {
      // Timing and exit tracing run on every exit path, including the early empty returns and
      // exceptions.
      if (PerfLog.isDetailEnabled()) {
        PerfLog.logDetail(uri.getResourceType(), "ExecutionResultGetHandler.getNestedProperties", System.currentTimeMillis()-start);
      }
  	  if (log.isTraceEnabled()) {
  		  log.trace("EXIT: " + ExecutionResultGetHandler.class + ":getNestedProperties");
  	  }
    }
  }
}
