package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.expression.variables.StatusVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static builders for work item query expressions. The builders that take plan data return null
 * when the plan has no team repository.
 */
public class QueryHelper {

	/**
	 * Creates a SelectClause with the attributes specified by <code>attributes</code>
	 * 
	 * @param projectArea
	 * @param attributes
	 * @param monitor
	 * @return SelectClause with the IDs
	 * @throws TeamRepositoryException
	 */
	public static SelectClause createSelectClause(IProjectAreaHandle projectArea, List<String> attributes, IProgressMonitor monitor) throws TeamRepositoryException {
		// Select column for each attribute
		SelectClause select = new SelectClause();
		// One column per attribute id, in list order. An empty list gives a clause with no
		// columns.
		for (String attribute : attributes) {
			select.addColumnIdentifier(attribute);
		}
		return select;
	}
	
	/**
	 * Creates the SortCriteria for the list of attribute ids specified
	 * 
	 * @param projectArea
	 * @param attributes
	 * @param monitor
	 * @return an array of the SortCriteria for the list of attribute ids specified
	 * @throws TeamRepositoryException
	 */
	public static SortCriteria[] createSortCriteria(IProjectAreaHandle projectArea, List<String> attributes, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(projectArea);
		IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		
		// One criterion per id, in list order. Each one is built with the direction flag set to
		// true.
		SortCriteria[] result = new SortCriteria[attributes.size()];
		for (int i = 0; i < result.length; i++) {
			String attribute = attributes.get(i);
			IQueryableAttribute queryableAttribute = factory.findAttribute(projectArea, attribute, auditableClient, monitor);
			result[i] = new SortCriteria(queryableAttribute, true);
		}
		return result;
	}

	/**
	 * Builds the team-load query for one contributor. It ANDs the owner test, the open-state test
	 * and the first expression built for the first load iteration. The load information must hold
	 * at least one iteration.
	 */
	public static Expression createTeamLoadQuery(LoadItem item, boolean excludeEstimated, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = PlanningClientPlugin.getTeamRepository(item.getContributor());
		
		IProjectAreaHandle projectArea = item.getLoadInformation().getProjectArea();
		
		// Query for all the work items assigned to the contributor.
		Expression owner = createOwnerQuery(projectArea, item.getContributor(), monitor);
		
		// Query for all the open work items
		Expression state = createStateExpression(repository, projectArea, true, monitor);
		
		// Query for only the first iteration
		Collection<Expression> iteration = createPlanExpressions(projectArea, (IIterationHandle) item.getLoadInformation().getIterations().get(0), ItemCollections.<ICategoryHandle>emptyList(), monitor);
		
		// Combine the expressions
		Term term = new Term(Term.Operator.AND, new Expression[] {owner, state, iteration.iterator().next()});
		// Puts the base term in an outer AND with the no-estimate test, giving (owner AND state
		// AND plan expression) AND duration = -1.
		if (excludeEstimated) {
			IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(projectArea);
			IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(projectArea);
			Expression noEstimate = createEstimateExpression(projectArea, auditableClient, workItemClient, monitor);
			term = new Term(Term.Operator.AND, new Expression[] {term, noEstimate});
		}
		
		return term;
	}
	
	/**
	 * Matches work items whose duration equals -1.
	 */
	private static Expression createEstimateExpression(IProjectAreaHandle projectArea, IAuditableClient auditableClient, 
			IWorkItemClient workItemClient, IProgressMonitor monitor) throws TeamRepositoryException {
		IAttribute duration = workItemClient.findAttribute(projectArea, IWorkItem.DURATION_PROPERTY, monitor);
		// A duration of -1 means no estimate is set
		return new AttributeExpression(auditableClient, duration, AttributeOperation.EQUALS, -1);
	}
	
	/**
	 * Clients come from the contributor handle's origin repository, not from the project area, so
	 * the handle must carry a team repository origin.
	 */
	public static Expression createOwnerQuery(IProjectAreaHandle projectArea, IContributor contributorHandle, IProgressMonitor monitor) throws TeamRepositoryException {		
		// Get the clients of the contributor's repository
		ITeamRepository teamRepository = (ITeamRepository) contributorHandle.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);

		// Expression for all the work items assigned to the contributor.
		IAttribute ownerAttribute = workItemClient.findAttribute(projectArea, IWorkItem.OWNER_PROPERTY, monitor);
		return new AttributeExpression(auditableClient, ownerAttribute, AttributeOperation.EQUALS, contributorHandle);
	}

	/**
	 * Creates an Expression that represents a query for all work items, open or closed, in the specified iteration
	 * @param planData
	 * @param interval
	 * @param monitor
	 * @return Expression object of the specified query, or null if there is no team repository
	 * @throws TeamRepositoryException
	 */
	public static Expression createAllWorkItemsQuery(IterationPlanData planData, IIterationHandle interval, IProgressMonitor monitor)
	throws TeamRepositoryException {
		// Returns null when the plan has no repository or when the iteration handle has no origin
		// repository.
		ITeamRepository teamRepository = planData.getTeamRepository();
		if (null != teamRepository) {
			// Get the query expressions from the plan information
			Collection<Expression> planExps = createPlanExpressions(planData.getProjectArea(), interval, planData.getCategories(), monitor);
			
			// Create a query for all work items from the plan information.
			if (null != planExps) { 
				// ANDs the project area, the iteration (PART_OF_INTERVAL) and the OR of the plan
				// categories.
				return new Term(Term.Operator.AND, planExps.toArray(new Expression[0]));
			}
		}
		return null;
	}
		
	/**
	 * Creates an Expression that represents a query for all open work items in the record's iteration.
	 * @param planData 
	 * @param monitor
	 * @return Expression object of the specified query, or null if there is no team repository.
	 * @throws TeamRepositoryException 
	 */
	public static Expression createOpenWorkItemsQuery(IterationPlanData planData, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		IIterationPlanRecord planRecord = planData.getPlanRecord();
		ITeamRepository teamRepository = planData.getTeamRepository();
		if (null != teamRepository) {
			
			IProjectAreaHandle projectArea = (IProjectAreaHandle) planData.getProjectArea().getItemHandle();
	
			// Get the query expressions from the plan record.
			Collection<Expression> planExps = createPlanExpressions(projectArea, planRecord.getIteration(), planData.getCategories(), monitor);
			// true selects open states.
			Expression stateExp = createStateExpression(teamRepository, projectArea, true, monitor);
			
			// Create a query for all open work items from the plan record.
			if (null != planExps && null != stateExp) { 
				// createPlanExpressions returns a new list on each call, so the state test can be
				// appended to it directly.
				planExps.add(stateExp);
				return new Term(Term.Operator.AND, planExps.toArray(new Expression[0]));
			}
		}
		return null;
	}
	
	/**
	 * Create an Expression that represents a query for all closed work items in the record's iteration.
	 * @param planData 
	 * @param monitor
	 * @return Expression object of the specified query, or null if there is no team repository.
	 * @throws TeamRepositoryException 
	 */
	public static Expression createClosedWorkItemsQuery(IterationPlanData planData, IProgressMonitor monitor) 
	throws TeamRepositoryException {
		IIterationPlanRecord planRecord = planData.getPlanRecord();
		ITeamRepository teamRepository = planData.getTeamRepository();
		if (null != teamRepository) {
			IProjectAreaHandle projectArea = (IProjectAreaHandle) planData.getProjectArea().getItemHandle();
			
			// Get the query expressions from the plan record.
			Collection<Expression> planExps = createPlanExpressions(projectArea, planRecord.getIteration(), planData.getCategories(), monitor);
			// false selects closed states. Otherwise this builds the same query as the open-items
			// builder.
			Expression stateExp = createStateExpression(teamRepository, projectArea, false, monitor);
			
			// Create a query for all closed work items from the plan record.
			if (null != planExps && null != stateExp) { 
				planExps.add(stateExp);
				return new Term(Term.Operator.AND, planExps.toArray(new Expression[0]));
			}
		}
		return null;
	}
	
	/**
	 * Creates an Expression that represents a query for all open work items in the specified categories
	 * that have no iteration set or are planned for a future iteration.
	 * @param planData 
	 * @param monitor
	 * @return Expression object of the specified query, or null if there is no team repository.
	 * @throws TeamRepositoryException 
	 */
	public static Expression createBacklogQuery(IterationPlanData planData, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository = planData.getTeamRepository();
		if (null != teamRepository) {
			// Build a query for all open work items that have a category value set from the categories list in the
			// plan data and have no target or a future iteration as target
			IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
			IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);

			Collection<Expression> expressions = new ArrayList<Expression>();
			expressions.add(createCategoryExpression(teamRepository, planData.getCategories(), auditableClient, workItemClient, monitor));
			
			Expression stateExp = createStateExpression(teamRepository, planData.getProjectArea(), true, monitor);
			if (null != stateExp) {
				expressions.add(stateExp);
			}
			
			IAttribute targetAttribute = workItemClient.findAttribute(planData.getProjectArea(), IWorkItem.TARGET_PROPERTY, monitor);
			Collection<Expression> intervalExps = new ArrayList<Expression>();
			// No target set is always one alternative, so the OR has at least this operand.
			intervalExps.add(new AttributeExpression(auditableClient, targetAttribute, AttributeOperation.EQUALS, null));
			List<? extends IIteration> intervals = planData.getFutureIterations();
			for (IIteration interval : intervals) {
				AttributeExpression targetExpression = new AttributeExpression(auditableClient, targetAttribute, AttributeOperation.EQUALS, interval);
				intervalExps.add(targetExpression);
			}
			
			// With no future iterations, only the null-target test remains and is ANDed in
			// directly. With two future iterations, for example, the OR holds three tests: no
			// target, the first iteration, the second iteration.
			if (intervalExps.size() > 1) {
				expressions.add(new Term(Term.Operator.OR, (Expression[]) intervalExps.toArray(new Expression[intervalExps.size()])));
			} else {
				expressions.addAll(intervalExps);
			}
			
			
			return new Term(Term.Operator.AND, expressions.toArray(new Expression[0]));
		}
		return null;
		
	}
	
	/**
	 * Creates an Expression that represents a query for all closed work items in the plan's categories that
	 * were resolved within the plan's iteration dates and have no target set.
	 * @param planData 
	 * @param monitor
	 * @return Expression object of the specified query, or null if there is no team repository.
	 * @throws TeamRepositoryException 
	 */
	public static Expression createUnplannedCloseQuery(IterationPlanData planData, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository teamRepository = planData.getTeamRepository();
		if (null != teamRepository) {
			IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
			IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
			
			Collection<Expression> expressions = new ArrayList<Expression>();
			expressions.add(createCategoryExpression(teamRepository, planData.getCategories(), auditableClient, workItemClient, monitor));
			// If there is a state add it to the expression
			Expression stateExp = createStateExpression(teamRepository, planData.getProjectArea(), false, monitor);
			if (null != stateExp) {
				expressions.add(stateExp);
			}
			
			// The plan record's auditable client is used only to get the target attribute's null
			// value for the no-target test.
			IAuditableCommon auditableCommon = PlanningClientPlugin.getAuditableClient(planData.getPlanRecord());
			IAttribute resolutionDateAttribute = workItemClient.findAttribute(planData.getProjectArea(), IWorkItem.RESOLUTION_DATE_PROPERTY, monitor);
			IAttribute targetAttribute = workItemClient.findAttribute(planData.getProjectArea(), IWorkItem.TARGET_PROPERTY, monitor);
			// The resolution date must fall between the iteration's start and end dates, both
			// bounds inclusive.
			AttributeExpression endDateExp = new AttributeExpression(auditableClient, resolutionDateAttribute, AttributeOperation.SMALLER_OR_EQUALS, planData.getIteration().getEndDate());
			AttributeExpression startDateExp = new AttributeExpression(auditableClient, resolutionDateAttribute, AttributeOperation.GREATER_OR_EQUALS, planData.getIteration().getStartDate());
			AttributeExpression noIntervalExp = new AttributeExpression(auditableClient, targetAttribute, AttributeOperation.EQUALS, targetAttribute.getNullValue(auditableCommon));
			
			expressions.add(endDateExp);
			expressions.add(startDateExp);
			expressions.add(noIntervalExp);
			
			return new Term(Term.Operator.AND, expressions.toArray(new Expression[0]));
		}
		return null;
	}
	
	/**
	 * Create the Expressions for the projectArea, iteration and categories of the specified plan record.
	 * @param projectArea project area to restrict results to
	 * @param interval iteration for the query
	 * @param categories categories to restrict results to
	 * @param monitor
	 * @return Collection of expressions, or null if the iteration has no team repository
	 * @throws TeamRepositoryException 
	 */
	private static Collection<Expression> createPlanExpressions(IProjectAreaHandle projectArea, IIterationHandle interval, 
	        ItemCollection<? extends ICategoryHandle> categories, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// The origin of the iteration handle decides which repository's clients build all three
		// expressions. A handle with no origin gives null, and every builder that uses this method
		// then returns null too.
		ITeamRepository teamRepository = (ITeamRepository) interval.getOrigin();
		if (teamRepository != null) {
			IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
			IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
			// The order is project area, target iteration, then categories. Callers get this new
			// list on each call and may append to it.
			Collection<Expression> expressions = new ArrayList<Expression>();
			
			// Build the expression for the projectArea to search in.
			IAttribute paAttribute = workItemClient.findAttribute(projectArea, IWorkItem.PROJECT_AREA_PROPERTY, monitor);
			AttributeExpression paExpression = new AttributeExpression(auditableClient, paAttribute, AttributeOperation.EQUALS, projectArea);
			expressions.add(paExpression);
			
			// Build the expression for the iteration to search in.
			IAttribute targetAttribute = workItemClient.findAttribute(projectArea, IWorkItem.TARGET_PROPERTY, monitor);
			AttributeExpression targetExpression = new AttributeExpression(auditableClient, targetAttribute, AttributeOperation.PART_OF_INTERVAL, interval);
			expressions.add(targetExpression);
			
			// Build the expression for the categories to search in.
			expressions.add(createCategoryExpression(teamRepository,categories, auditableClient, workItemClient, monitor));
			
			return expressions;
		}
		return null;
	}
	
	/**
	 * Create an Expression that represents a query for all open/closed work items in the specified projectArea.
	 * @param teamRepository to resolve queries against.
	 * @param projectArea project area that the query will be performed against.
	 * @param fetchOpen if true the expression will be for open work items, else expression will be for closed work items.
	 * @param monitor
	 * @return Expression for all open or closed work items.
	 * @throws TeamRepositoryException 
	 */
	private static Expression createStateExpression(ITeamRepository teamRepository, IProjectAreaHandle projectArea, boolean fetchOpen, IProgressMonitor monitor) 
					throws TeamRepositoryException {
		// This always returns a new expression. The repository is used only to get the work item
		// client, and the state attribute is looked up in the given project area.
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);

		// Find the query project area state information
		IAttribute stateAttribute = workItemClient.findAttribute(projectArea, IWorkItem.STATE_PROPERTY, monitor);
		
		// Status comparison context: 5 for open states, 2 for closed states
		IAttributeVariable statusVariable = new StatusVariable(fetchOpen ? 5 : 2);
		Expression stateExpression = new VariableAttributeExpression(stateAttribute, AttributeOperation.EQUALS, statusVariable);
		
		return stateExpression;
		
	}
	
	/**
	 * Create an Expression that represents a query for all work items that are in the specified categories.
	 * @param teamRepository repository of the categories.
	 * @param categories is the collection that contains all the categories that the expression will be generated for.
	 * @param auditableClient used to resolve the expression.
	 * @param workItemClient workItemClient used to resolve the query.
	 * @param monitor
	 * @return Expression object that represents a query for all of the categories.
	 * @throws TeamRepositoryException 
	 */
	private static Expression createCategoryExpression(ITeamRepository teamRepository, ItemCollection<? extends ICategoryHandle> categories, IAuditableClient auditableClient, IWorkItemClient workItemClient, IProgressMonitor monitor) 
		throws TeamRepositoryException {
		// Each category is resolved, one call per category, to read its own project area. That
		// area supplies the category attribute. The per-category tests are ORed, so an empty
		// collection gives an OR term with no operands.
		Collection<Expression> expressions = new ArrayList<Expression>();
		Iterator<? extends ICategoryHandle> iter = categories.iterator();
		while (iter.hasNext()) {
			ICategoryHandle category = iter.next();
			ICategory item = (ICategory) auditableClient.resolveAuditable(category,
						ICategory.SMALL_PROFILE, monitor);
			IAttribute categoryAttribute = workItemClient.findAttribute(item.getProjectArea(),
					IWorkItem.CATEGORY_PROPERTY, monitor);
			AttributeExpression categoryExpression = new AttributeExpression(auditableClient,
					categoryAttribute, AttributeOperation.EQUALS, category);
			expressions.add(categoryExpression);
		}
		return new Term(Term.Operator.OR, expressions.toArray(new Expression[0]));
	}
	


}
