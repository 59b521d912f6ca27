/*
 * Renders, as JSON, the work items of one project area that were modified in the last 24 hours and
 * match either a defect branch (type, state list and resolution list) or a non-defect branch (type
 * list and state list). render builds these predicates on a single shared query context, runs the
 * query through the auditable server and loads every matching handle into one page.
 * convertDataToEObject then picks the properties to output and delegates to the IDataConverter
 * service. getProjectArea turns the "projectArea" request parameter into the handle used for
 * filtering, sorting and conversion.
 */
package com.ibm.team.qp.views.services.internal.data.renderers.list;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.PagedData;
import com.ibm.team.qp.data.queries.internal.WorkItemItemQueryContext;
import com.ibm.team.qp.data.queries.internal.WorkItemPredicateBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryBuilder;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.qp.views.services.data.IRenderer;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.qp.views.services.internal.data.EObjectResponse;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class TrashedData extends AbstractService implements IRenderer {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, well inside int range, so the product does not overflow
	 * before widening to long; render subtracts it from the current time to get the lower bound of
	 * the modification window.
	 */
	private static long MSECS_PER_DAY = 24 * 60 * 60 * 1000;
	private static final String DEFECT_TYPE = "defect"; //$NON-NLS-1$
	/**
	 * State ids used only in the defect branch, together with DEFECT_TYPE and
	 * DEFECT_INVALID_RESOLUTIONS.
	 */
	private static String[] DEFECT_INVALID_STATES = {
			"com.ibm.team.workitem.defectWorkflow.state.s3", //$NON-NLS-1$
			"3" }; //$NON-NLS-1$
	private static String[] DEFECT_INVALID_RESOLUTIONS = { "5" }; //$NON-NLS-1$

	/**
	 * Type ids for the second branch; NON_DEFECT_INVALID_STATES is applied in the same builder, so
	 * these states are matched only for items of these types.
	 */
	private static String[] NON_DEFECT_TYPES = {
			"com.ibm.team.apt.workItemType.epic", //$NON-NLS-1$
			"com.ibm.team.workItemType.buildtrackingitem", //$NON-NLS-1$
			"task", //$NON-NLS-1$
			"com.ibm.team.apt.workItemType.story", //$NON-NLS-1$
			"com.ibm.team.workitem.workItemType.impediment", //$NON-NLS-1$
			"com.ibm.team.workitem.workItemType.retrospective", //$NON-NLS-1$
			"com.ibm.team.workItemType.adoption" }; //$NON-NLS-1$
	
	private static String[] NON_DEFECT_INVALID_STATES = {
			"com.ibm.team.workitem.impedimentWorkflow.state.s3", //$NON-NLS-1$
			"com.ibm.team.workitem.taskWorkflow.state.s4", //$NON-NLS-1$
			"com.ibm.team.apt.storyWorkflow.state.s2", //$NON-NLS-1$
			"com.ibm.team.apt.epic.workflow.state.s6", //$NON-NLS-1$
			"com.ibm.team.workitem.buildTrackingWorkflow.state.s7", //$NON-NLS-1$
			"com.ibm.team.rtc.workflow.adoption.state.s3", //$NON-NLS-1$
			"com.ibm.team.workitem.retrospectiveWorkflow.state.s1" }; //$NON-NLS-1$
	
	

	
	
	
	@Override
	public IResponse render(IRequest request, ISessionContext context) throws TeamRepositoryException {
		
		IProjectAreaHandle projectArea = getProjectArea(request);
		

		IServiceProvider provider = context.getServiceProvider();
		// Every predicate builder below and the final query share this context, and its
		// getParameters() later supplies the query's parameter values, so all of them must use
		// this same instance.
		WorkItemItemQueryContext qc = new WorkItemItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, provider);


		
	   // Work items of the project area modified within the last day that are either
	   // defects in an invalid state and resolution, or other types in an invalid state
		WorkItemPredicateBuilder invalidDefect = new WorkItemPredicateBuilder(qc).type(DEFECT_TYPE).states(DEFECT_INVALID_STATES).resolutions(DEFECT_INVALID_RESOLUTIONS);
		WorkItemPredicateBuilder invalidOthers = new WorkItemPredicateBuilder(qc).type(NON_DEFECT_TYPES).states(NON_DEFECT_INVALID_STATES);
		
   	    WorkItemPredicateBuilder pb = new WorkItemPredicateBuilder(qc)
   	    							.projectArea(projectArea)
   	    						    .modifiedSince(new Timestamp(System.currentTimeMillis() - MSECS_PER_DAY))
   	    						    .predicate(
   	    						    				new WorkItemPredicateBuilder(qc, WorkItemPredicateBuilder.Operator.OR)
   	    						    				.predicate(invalidDefect)
   	    									    	.predicate(invalidOthers)
   	    						    			);
   	    						 	    						    			

		// The "sortBy" values are passed straight through to the sort together with the project
		// area.
		IItemQuery query = new WorkItemQueryBuilder(qc, provider).predicate(pb).sort(projectArea, false, request.getParameterValues("sortBy")).build(); //$NON-NLS-1$
		
		IAuditableServer server = (IAuditableServer) provider
				.getService(IAuditableServer.class);
		// The parameters gathered on qc while the predicates were built are handed over here
		// alongside the query.
		QueryIterator<IItemHandle> queryResults = server.getItemQueryIterator(
				query, qc.getParameters(), null, null);
		
		List<IWorkItemHandle> data = new ArrayList<IWorkItemHandle>();
		// toList loads all results at once; the cast below holds because the query is rooted at
		// the work item model.
		for(IItemHandle handle : queryResults.toList(null))
		{
			data.add((IWorkItemHandle) handle);
		}
		
    	// All results form a single page starting at index 0 with a total equal to the list size,
    	// so an empty result yields an empty page with a total of 0.
    	PagedData<IWorkItemHandle> pagedData = new PagedData.PagedDataBuilder<IWorkItemHandle>().data(data)
		  .currentPageStartIndex(0)
		  .totalResults(data.size())
		  .build();
		EObject result = convertDataToEObject(pagedData, projectArea, request, provider);
		return new EObjectResponse(result, HttpUtil.MediaType.JSON);
	}
	

	/**
	 * Uses the "columns" parameter values as the output properties when set, otherwise the small
	 * work item profile's property array.
	 */
	private EObject convertDataToEObject(PagedData<IWorkItemHandle> treeData, IProjectAreaHandle projectArea, IRequest request, IServiceProvider serviceProvider) throws TeamRepositoryException {
		/////////////////////////////
		//// Parse Request
	
		String[] profileProperties = request.isParameterSet("columns") ? request //$NON-NLS-1$
						.getParameterValues("columns") : IWorkItem.SMALL_PROFILE //$NON-NLS-1$
						.getPropertiesArray();
		
		
		
		IDataConverter.WorkItemConverterParams params = new IDataConverter.WorkItemConverterParams(
				profileProperties,
				IDataConverter.ViewType.LIST_VIEW,
				projectArea);

		IDataConverter dataConverter = (IDataConverter) getService(IDataConverter.class);
		return dataConverter.convertWorkItemsToEObject(treeData, params,
				serviceProvider);

	}


	private IProjectAreaHandle getProjectArea(IRequest request) {

		// The same handle is used by render for the project area filter, the sort and the
		// conversion.
		return (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(request.getParameter("projectArea")), null); //$NON-NLS-1$
						
	}
}
