/*
 * Converts in both directions between a view descriptor's stored filter settings and one work-item
 * query that spans several project areas. getFilterExpression builds a Statement whose conditions
 * AND together three Terms in a fixed order: project-area scope, the common CQL filter, and
 * per-project advanced filters. populateView reads that same three-slot layout back into the
 * descriptor, so the two methods must change together. adoptProjectScopedView turns a
 * single-project view into this form by folding its filter and target iteration into one advanced
 * CQL query for that project. Shared state lives in the descriptor's additional-filters map: the
 * project-area key holds a my/all marker or project item id strings, and keys from
 * getAdvancedProjectFilterKey hold one CQL string each.
 */
package com.ibm.team.qp.crossproject.views.services.internal;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IQueryParserService;
import com.ibm.team.qp.cql.workitem.services.internal.query.IExpressionUtilService;
import com.ibm.team.qp.crossproject.services.ICrossProjectQueryParserService;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.services.IProjectsService;
import com.ibm.team.qp.views.services.model.ModelFactory;
import com.ibm.team.qp.views.services.model.Status;
import com.ibm.team.qp.views.services.model.StatusSeverity;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.ProjectAreasVariable;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrossProjectFiltersService extends AbstractService implements ICrossProjectFiltersService {
	
	// items from 'All my projects' group:
	public static final String FILTER_MY_PROJECT_AREAS = "MY_PROJECTS"; //$NON-NLS-1$
	public static final String FILTER_ALL_PROJECT_AREAS = "ALL_PROJECTS"; //$NON-NLS-1$
	
	// items from 'Advanced' group:
	public static final String ADVANCED_FILTER_PROJECT_AREA_KEY_PREFIX = "advancedCqlFilter_" + IWorkItem.PROJECT_AREA_PROPERTY + "_"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Key for one CQL string that applies to every selected project area without a per-project
	 * advanced entry of its own. Like the per-project keys, it is ignored unless its list holds
	 * exactly one string.
	 */
	public static final String ADVANCED_FILTER_REMAINING_PROJECT_AREAS = "REMAININGL_PROJECTS"; //$NON-NLS-1$

	/**
	 * Resolves the project areas first because the attribute lookup and the CQL parsing both need
	 * them. If nothing resolves, it throws instead of building a query with no scope.
	 */
	@Override
	public Expression getFilterExpression(ViewDescriptor viewDescriptor,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		List<SortCriteria> sortCriteria = Collections.emptyList();
		List<IProjectAreaHandle> projectAreas = getProjectAreas(viewDescriptor, sessionContext);
		if (projectAreas.isEmpty()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.getString("CrossProjectFiltersService.VIEW_NO_PROJECT_AREAS"), viewDescriptor.getName())); //$NON-NLS-1$
		}
		Term projectAreasTerm = getProjectAreasTerm(viewDescriptor, projectAreas, sessionContext);
		Term commonCqlFilterTerm = getCommonCqlFilterTerm(viewDescriptor, projectAreas, sessionContext);
		Term advancedCqlFilterTerm = getAdvancedCqlFilterTerm(viewDescriptor, projectAreas, sessionContext);
		// Empty sub-terms are still added so the positions never shift: populateView reads index 0
		// as scope, 1 as the common filter and 2 as the advanced filters.
		Term conditions = new Term(Term.Operator.AND, new Expression[] {projectAreasTerm, commonCqlFilterTerm, advancedCqlFilterTerm});
		// The statement gets no select list and empty sort criteria; it carries only the
		// conditions.
		Statement statement = new Statement(null, conditions, sortCriteria);
		return statement;
	}
	
	/**
	 * Mutates and returns the same descriptor. Zero or several project areas fall back to the
	 * default my-projects view with a status. A project the session cannot see returns null, so
	 * the caller gets no view at all.
	 */
	@Override
	public ViewDescriptor adoptProjectScopedView(ViewDescriptor projectScopedView, ISessionContext sessionContext) throws TeamRepositoryException {
		List<IProjectAreaHandle> projectAreas = getProjectAreas(projectScopedView, sessionContext);
		if (projectAreas == null || projectAreas.isEmpty() || projectAreas.size() > 1) {
			return populateWithEmptyValues(projectScopedView);
		}
		/* Verify access to project area */
		IProjectAreaHandle projectArea = projectAreas.get(0);
		Collection<IProjectAreaHandle> availableProjectAreas = new ItemHandleAwareHashSet<IProjectAreaHandle>(
				getService(IProjectsService.class).getAllProjects(sessionContext));
		if (!availableProjectAreas.contains(projectArea)) {
			return null; // no access to project area 
		}
		/* Convert filters to a CQL query for the project area */
		String projectFilter = getCqlFilterForProjectScopedView(projectScopedView, projectArea, sessionContext);
		/* Store the advanced filter for the project area */
		Map<String, List<String>> additionalFilters = projectScopedView.getAdditionalFilters();
		// Clearing drops the target-iteration entry and any other old keys. Those were already
		// folded into projectFilter above, so getCqlFilterForProjectScopedView must run before
		// this point.
		additionalFilters.clear();
		// Stored as the item id string, the form getProjectAreas later parses back with
		// UUID.valueOf.
		additionalFilters.put(IWorkItem.PROJECT_AREA_PROPERTY, Arrays.asList(projectArea.getItemId().getUuidValue()));
		// projectFilter is null when the original filter was null or empty and no target was set.
		// In that case the descriptor's filter is left as it was.
		if (projectFilter != null && !projectFilter.isEmpty()) {
			additionalFilters.put(getAdvancedProjectFilterKey(projectArea), Arrays.asList(projectFilter));
			projectScopedView.setFilter(null);
		}
		return projectScopedView;
	}

	/**
	 * Inverse of getFilterExpression. It expects a Statement whose conditions Term holds the
	 * scope, common and advanced sub-terms at indexes 0, 1 and 2. Any other expression type throws
	 * IllegalArgumentException, and a Statement with another layout fails on the casts or index
	 * lookups.
	 */
	@Override
	public ViewDescriptor populateView(ViewDescriptor viewDescriptor,
			Expression filterExpression, ISessionContext sessionContext)
			throws TeamRepositoryException {
		
		if (!(filterExpression instanceof Statement)) throw new IllegalArgumentException(Expression.class.getName());
		
		Statement statement = (Statement)filterExpression;
		Term conditions = (Term)statement.getConditions();
		List<Expression> expressions = conditions.getExpressions();
		Term projectAreasTerm = (Term)expressions.get(0);
		// collects project areas with no access:
		Collection<IProjectAreaHandle> reportedProjects = new ItemHandleAwareHashSet<IProjectAreaHandle>();
		// Explicitly listed projects this session cannot see are dropped here and added to
		// reportedProjects. The my/all variables are resolved afresh from the service and report
		// nothing.
		List<IProjectAreaHandle> projectAreas = getProjectAreas(projectAreasTerm, reportedProjects, sessionContext);
		if (projectAreas == null || projectAreas.isEmpty()) {
			// On this path the reported projects are not turned into a status; the message set by
			// populateWithEmptyValues is the only one.
			return populateWithEmptyValues(viewDescriptor);
		}
		
		Term commonCqlFilterTerm = (Term)expressions.get(1);
		Term advancedCqlFilterTerm = (Term)expressions.get(2);
		// The scope is written from the already filtered list. setAdvancedCqlFilter can add more
		// hidden projects to reportedProjects, so the status check has to come after it.
		setProjectAreaFilters(viewDescriptor, projectAreasTerm, projectAreas, sessionContext);
		setCommonCqlFilter(viewDescriptor, commonCqlFilterTerm, projectAreas, sessionContext);
		setAdvancedCqlFilter(viewDescriptor, advancedCqlFilterTerm, projectAreas, reportedProjects, sessionContext);
		if (!reportedProjects.isEmpty()) {
			setReportedProjectAreasStatus(viewDescriptor, reportedProjects, sessionContext);
		}
		return viewDescriptor;
	}
	
	/**
	 * A marker returns the service's my or all project list. Otherwise each entry is parsed as an
	 * item id into a handle with no state id, and no access check is made at this stage. A missing
	 * or empty list throws through getProjectAreaFilters.
	 */
	private List<IProjectAreaHandle> getProjectAreas(ViewDescriptor viewDescriptor, ISessionContext sessionContext) throws TeamRepositoryException {
		List<String> projectAreaFilters = getProjectAreaFilters(viewDescriptor);
		if (projectAreaFilters.contains(FILTER_MY_PROJECT_AREAS)) {
			return getService(IProjectsService.class).getMyProjects(sessionContext);
		}
		if (projectAreaFilters.contains(FILTER_ALL_PROJECT_AREAS)) {
			return getService(IProjectsService.class).getAllProjects(sessionContext);
		}
		List<IProjectAreaHandle> projectAreas = new ArrayList<IProjectAreaHandle>();
		for (String projectAreaItemId : projectAreaFilters) {
			projectAreas.add((IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(projectAreaItemId), null));
		}
		return projectAreas;
	}
	
	/**
	 * Because projectAreas has already been filtered, hidden explicit projects are left out of the
	 * saved project-area list.
	 */
	private void setProjectAreaFilters(ViewDescriptor viewDescriptor, Term projectAreasTerm, List<IProjectAreaHandle> projectAreas,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		Expression projectAreasExpression = getProjectAreasExpression(projectAreasTerm, sessionContext);
		List<String> projectAreaFilters = getProjectAreaFilters(projectAreasExpression, projectAreas, sessionContext);
		viewDescriptor.getAdditionalFilters().put(IWorkItem.PROJECT_AREA_PROPERTY, projectAreaFilters);
	}
	
	/**
	 * Reverses getProjectAreasExpression. The first expression is a VariableAttributeExpression
	 * for the my/all cases; otherwise the code expects a Term of AttributeExpressions, one per
	 * project.
	 */
	private List<IProjectAreaHandle> getProjectAreas(Term projectAreasTerm, Collection<IProjectAreaHandle> reportedProjects, ISessionContext sessionContext) throws TeamRepositoryException {
		Expression projectAreasExpression = getProjectAreasExpression(projectAreasTerm, sessionContext);
		if (isMyProjectsExpression(projectAreasExpression)) {
			return getService(IProjectsService.class).getMyProjects(sessionContext);
		}
		if (isAllProjectsExpression(projectAreasExpression)) {
			return getService(IProjectsService.class).getAllProjects(sessionContext);
		}
		return getProjectAreasFromExpression(projectAreasExpression, reportedProjects, sessionContext);
	}
	
	/**
	 * Builds the visible set once from getAllProjects and then sorts each listed handle. Visible
	 * handles are kept in expression order and the rest are reported. Example: with A, B and C
	 * listed and only A and C visible, it returns [A, C] and reports B.
	 */
	private List<IProjectAreaHandle> getProjectAreasFromExpression(Expression projectAreasExpression, Collection<IProjectAreaHandle> reportedProjects, ISessionContext sessionContext) throws TeamRepositoryException {
		Collection<IProjectAreaHandle> availableProjectAreas = new ItemHandleAwareHashSet<IProjectAreaHandle>(
				getService(IProjectsService.class).getAllProjects(sessionContext));
		List<Expression> expressions = ((Term)projectAreasExpression).getExpressions();
		List<IProjectAreaHandle> projectAreas = new ArrayList<>(expressions.size());
		for (Expression expression : expressions) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)((AttributeExpression)expression).getValue();
			if (availableProjectAreas.contains(projectAreaHandle)) {
				projectAreas.add(projectAreaHandle);
			} else {
				reportedProjects.add(projectAreaHandle);
			}
		}
		return projectAreas;
	}
	
	/**
	 * The map has Object values, so the cast is unchecked; a value that is not a list under the
	 * project-area key fails with ClassCastException.
	 */
	private List<String> getProjectAreaFilters(ViewDescriptor viewDescriptor) throws TeamRepositoryException {
		Map<String, Object> additionalFilters = viewDescriptor.getAdditionalFilters();
		List<String> projectAreaFilters = (List<String>)additionalFilters.get(IWorkItem.PROJECT_AREA_PROPERTY);
		if (projectAreaFilters == null || projectAreaFilters.isEmpty()) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.getString("CrossProjectFiltersService.VIEW_NO_PROJECT_AREAS"), viewDescriptor.getName())); //$NON-NLS-1$
		}
		return projectAreaFilters;
	}
	
	/**
	 * For explicit selections the ids come from the resolved list and not from the expression, so
	 * only accessible projects are returned.
	 */
	private List<String> getProjectAreaFilters(Expression projectAreasExpression, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		if (isMyProjectsExpression(projectAreasExpression)) {
			return Arrays.asList(FILTER_MY_PROJECT_AREAS);
		}
		if (isAllProjectsExpression(projectAreasExpression)) {
			return Arrays.asList(FILTER_ALL_PROJECT_AREAS);
		}
		List<String> projectFilters = new ArrayList<String>();
		for (IProjectAreaHandle projectArea : projectAreas) {
			projectFilters.add(projectArea.getItemId().getUuidValue());
		}
		return projectFilters;
	}
	
	/**
	 * Assumes any VariableAttributeExpression here carries a ProjectAreasVariable; any other
	 * variable type fails the cast.
	 */
	private boolean isMyProjectsExpression(Expression projectAreasExpression) {
		if (projectAreasExpression instanceof VariableAttributeExpression) {
			ProjectAreasVariable variable = 
				(ProjectAreasVariable)((VariableAttributeExpression)projectAreasExpression).getVariable();
			return (ProjectAreasVariable.MY_PROJECTS.equals(variable));
		}
		return false;
	}
	
	/**
	 * Same cast assumption as isMyProjectsExpression, but it matches the all-projects variable.
	 */
	private boolean isAllProjectsExpression(Expression projectAreasExpression) {
		if (projectAreasExpression instanceof VariableAttributeExpression) {
			ProjectAreasVariable variable = 
				(ProjectAreasVariable)((VariableAttributeExpression)projectAreasExpression).getVariable();
			return (ProjectAreasVariable.ALL_PROJECTS.equals(variable));
		}
		return false;
	}
	
	/**
	 * Wraps the scope expression in its own Term so that getProjectAreasExpression(Term, ...) can
	 * take it back out at index 0.
	 */
	private Term getProjectAreasTerm(ViewDescriptor viewDescriptor, List<IProjectAreaHandle> projectAreas,
			ISessionContext sessionContext) throws TeamRepositoryException {
		Term term = new Term();
		Expression expression = getProjectAreasExpression(viewDescriptor, projectAreas, sessionContext);
		term.add(expression);
		return term;
	}

	/**
	 * The project-area attribute is looked up in the context of the first project, which relies on
	 * callers passing a non-empty list. For the markers, a variable is stored in place of fixed
	 * handles, and populateView resolves it again from the service.
	 */
	private Expression getProjectAreasExpression(ViewDescriptor viewDescriptor, List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		IQueryableAttribute projectAreaAttribute = getService(IQueryableAttributesService.class).getAttribute(IWorkItem.PROJECT_AREA_PROPERTY, projectAreas.get(0), sessionContext);
		List<String> projectAreaFilters = getProjectAreaFilters(viewDescriptor);
		if (projectAreaFilters.contains(FILTER_MY_PROJECT_AREAS)) {
			return new VariableAttributeExpression(projectAreaAttribute, AttributeOperation.EQUALS, ProjectAreasVariable.MY_PROJECTS);
		}
		if (projectAreaFilters.contains(FILTER_ALL_PROJECT_AREAS)) {
			return new VariableAttributeExpression(projectAreaAttribute, AttributeOperation.EQUALS, ProjectAreasVariable.ALL_PROJECTS);
		}
		// A copy of the resolved list is passed, so the caller's list is not handed on.
		return getService(IExpressionUtilService.class).createMultiValueExpression(
				projectAreaAttribute, AttributeOperation.EQUALS, new ArrayList<>(projectAreas));
	}
	
	private Expression getProjectAreasExpression(Term projectAreasTerm, ISessionContext sessionContext) throws TeamRepositoryException {
		// Index 0 is the only entry getProjectAreasTerm adds.
		return projectAreasTerm.getExpressions().get(0);
	}

	/**
	 * Parses the shared CQL against all resolved projects at once. A null or empty filter yields
	 * an empty Term, which still takes its slot in the statement.
	 */
	private Term getCommonCqlFilterTerm(ViewDescriptor viewDescriptor, List<IProjectAreaHandle> projectAreas,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		ICrossProjectQueryParserService queryParserService = getService(ICrossProjectQueryParserService.class);
		Term commonCqlFilterExpression = new Term();
		if (viewDescriptor.getFilter() != null && !viewDescriptor.getFilter().isEmpty()) { 
			commonCqlFilterExpression.add(queryParserService.parseCqlQuery(
					viewDescriptor.getFilter(), projectAreas, sessionContext));
		}
		return commonCqlFilterExpression;
	}
	
	private void setCommonCqlFilter(ViewDescriptor viewDescriptor, Term commonCqlFilterTerm,
			List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		
		// Only the first expression is rendered back, matching getCommonCqlFilterTerm, which adds
		// at most one. An empty term leaves the descriptor's filter unchanged.
		List<Expression> expressions = commonCqlFilterTerm.getExpressions();
		if (!expressions.isEmpty()) {
			Expression commonCqlExpression = expressions.get(0);
			String commonCqlQuery = getService(ICrossProjectQueryParserService.class).parseExpression(commonCqlExpression, projectAreas, sessionContext);
			viewDescriptor.setFilter(commonCqlQuery);
		}
	}
	
	/**
	 * Adds one sub-term per project. A project with its own advanced key gets that query, the
	 * others share the remaining query if there is one, and otherwise get nothing. Example: for
	 * projects A, B and C with a filter for B and a remaining query R, the result is [B-filter,
	 * A-R, C-R].
	 */
	private Term getAdvancedCqlFilterTerm(ViewDescriptor viewDescriptor, List<IProjectAreaHandle> projectAreas,
			ISessionContext sessionContext) throws TeamRepositoryException {
		Term term = new Term();
		Map<String, Object> additionalFilters = viewDescriptor.getAdditionalFilters();
		List<IProjectAreaHandle> used = new ArrayList<IProjectAreaHandle>();
		for (IProjectAreaHandle projectArea : projectAreas) {
			List<String> cqlQuery = (List<String>)additionalFilters.get(getAdvancedProjectFilterKey(projectArea));
			// A list with zero or several strings counts as no filter, so that project falls
			// through to the remaining query.
			if (cqlQuery != null && cqlQuery.size() == 1) {
				Term projectTerm = getCqlFilterTerm(cqlQuery.get(0), projectArea, sessionContext);
				term.add(projectTerm);
				used.add(projectArea);
			}
		}
		List<IProjectAreaHandle> remaining = getRemainingProjectAreas(projectAreas, used);
		List<Expression> remainingFilters = getRemainingAdvancedCqlFilterTerm(viewDescriptor, remaining, sessionContext);
		for (Expression expression : remainingFilters) {
			term.add(expression);
		}
		return term;
	}
	
	/**
	 * Each sub-term is expected to be a Term of [project equality, parsed CQL] as built by
	 * getCqlFilterTerm. A visible project gets its query saved under its own key, so projects that
	 * used the remaining query end up with explicit per-project entries. Hidden projects are
	 * reported instead.
	 */
	private void setAdvancedCqlFilter(ViewDescriptor viewDescriptor, Term advancedCqlFilterTerm,
			List<IProjectAreaHandle> projectAreas, Collection<IProjectAreaHandle> reportedProjects,
			ISessionContext sessionContext) throws TeamRepositoryException {
		
		Collection<IProjectAreaHandle> availableProjectAreas = new ItemHandleAwareHashSet<IProjectAreaHandle>(
				getService(IProjectsService.class).getAllProjects(sessionContext));
		List<Expression> advancedCqlFilterExpressions = advancedCqlFilterTerm.getExpressions();
		for (Expression expression : advancedCqlFilterExpressions) {
			IProjectAreaHandle projectArea = getProjectArea((Term)expression, sessionContext);
			if (availableProjectAreas.contains(projectArea)) {
				String cqlQuery = getCqlQuery((Term)expression, projectArea, sessionContext);
				viewDescriptor.getAdditionalFilters().put(getAdvancedProjectFilterKey(projectArea), Arrays.asList(cqlQuery));
			} else {
				reportedProjects.add(projectArea);
			}
		}
	}
	
	/**
	 * Returns an empty list when the remaining key is absent or does not hold exactly one query.
	 * Otherwise the same CQL is parsed separately against each remaining project.
	 */
	private List<Expression> getRemainingAdvancedCqlFilterTerm(ViewDescriptor viewDescriptor,
			List<IProjectAreaHandle> remaining, ISessionContext sessionContext) throws TeamRepositoryException {
		
		List<Expression> expressions = new ArrayList<Expression>();
		Map<String, Object> additionalFilters = viewDescriptor.getAdditionalFilters();
		@SuppressWarnings("unchecked")
		List<String> cqlQuery = (List<String>)additionalFilters.get(ADVANCED_FILTER_REMAINING_PROJECT_AREAS);
		if (cqlQuery != null && cqlQuery.size() == 1) {
			for (IProjectAreaHandle projectArea : remaining) {
				expressions.add(getCqlFilterTerm(cqlQuery.get(0), projectArea, sessionContext));
			}
			return expressions;
		}
		return expressions;
	}
	
	/**
	 * The project equality goes first and the parsed query second; getProjectArea and getCqlQuery
	 * read them back by those positions.
	 */
	private Term getCqlFilterTerm(String cqlQuery, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		IQueryableAttribute projectAreaAttribute = getService(IQueryableAttributesService.class).getAttribute(IWorkItem.PROJECT_AREA_PROPERTY, projectArea, sessionContext);
		Term term = new Term();
		term.add(new AttributeExpression(projectAreaAttribute, AttributeOperation.EQUALS, projectArea));
		term.add(getService(IQueryParserService.class).parseCqlQuery(cqlQuery, projectArea, sessionContext));
		return term;
	}
	
	private IProjectAreaHandle getProjectArea(Term advancedCqlFilterTerm, ISessionContext sessionContext) throws TeamRepositoryException {
		// Index 0 is the project equality that getCqlFilterTerm adds first.
		AttributeExpression attributeExpression = (AttributeExpression)advancedCqlFilterTerm.getExpressions().get(0);
		return (IProjectAreaHandle)attributeExpression.getValue();
	}
	
	private String getCqlQuery(Term advancedCqlFilterTerm, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		// Index 1 is the parsed per-project query, which is rendered back to CQL text in that
		// project's context.
		Expression cqlExpression = advancedCqlFilterTerm.getExpressions().get(1);
		return getService(IQueryParserService.class).parseExpression(cqlExpression, projectArea, sessionContext);
	}
	
	/**
	 * ANDs the existing filter with an optional target-iteration condition and renders the result
	 * as one CQL string. Returns null when neither is present.
	 */
	private String getCqlFilterForProjectScopedView(ViewDescriptor projectScopedView, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
		IQueryParserService queryParserService = getService(IQueryParserService.class);
		String cqlFilter = projectScopedView.getFilter();
		Expression expression = null;
		if (cqlFilter != null && !cqlFilter.isEmpty()) {
			expression = queryParserService.parseCqlQuery(cqlFilter, projectArea, sessionContext);
		}
		Expression additionalFiltersExpression = getAdditionalFiltersExpressionForProjectScopedView(projectScopedView, projectArea, sessionContext);
		expression = joinExpression(expression, additionalFiltersExpression);
		return (expression != null) ? queryParserService.parseExpression(expression, projectArea, sessionContext) : null;
	}
	
	private Expression getAdditionalFiltersExpressionForProjectScopedView(ViewDescriptor projectScopedView,
			IProjectAreaHandle projectArea, ISessionContext sessionContext)
			throws TeamRepositoryException {
		
		// The target condition is built with the target attribute resolved for this project, then
		// compared by equality to the stored iteration.
		IIterationHandle targetFilter = getTargetFilter(projectScopedView);
		if (targetFilter != null) {
			IQueryableAttributesService attributesService = getService(IQueryableAttributesService.class);
			IQueryableAttribute targetAttribute = attributesService.getAttribute(IWorkItem.TARGET_PROPERTY, projectArea, sessionContext);
			return new AttributeExpression(targetAttribute, AttributeOperation.EQUALS, targetFilter);
		}
		return null;
	}
	
	/**
	 * Only the first entry of the target list is read, and it is parsed as an iteration item id
	 * into a handle with no state id.
	 */
	@SuppressWarnings("unchecked")
	private IIterationHandle getTargetFilter(ViewDescriptor projectScopedView) {
		List<String> iterationFilter = (List<String>)projectScopedView.getAdditionalFilters().get(IWorkItem.TARGET_PROPERTY);
		if (iterationFilter != null) {
			return (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(
					UUID.valueOf(iterationFilter.get(0)), null);
		}
		return null;
	}
	
	/**
	 * Null acts as the identity on either side, so joining two nulls returns null.
	 */
	private Expression joinExpression(Expression mainExpression, Expression expressionToJoin) {
		if (mainExpression == null) return expressionToJoin;
		if (expressionToJoin == null) return mainExpression;
		return new Term(Term.Operator.AND, new Expression[] {mainExpression, expressionToJoin});
	}
	
	/**
	 * returns list of project areas, which are in "allProjectAreas" and are not in "toRemove" collection
	 */
	private List<IProjectAreaHandle> getRemainingProjectAreas(List<IProjectAreaHandle> allProjectAreas, List<IProjectAreaHandle> toRemove) {
		// Copies the list first so the caller's list is left unchanged. removeAll compares by the
		// handles' equals.
		List<IProjectAreaHandle> remaining = new ArrayList<IProjectAreaHandle>(allProjectAreas);
		remaining.removeAll(toRemove);
		return remaining;
	}
	
	private void setReportedProjectAreasStatus(ViewDescriptor viewDescriptor,
			Collection<IProjectAreaHandle> reportedProjectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		// Copied into a list so that handles and the returned names can be paired by index.
		String projectAreasNames = toProjectAreasNameList(new ArrayList<>(reportedProjectAreas), sessionContext);
		setStatus(viewDescriptor, 1, NLS.bind(Messages.getString("CrossProjectFiltersService.PROJECT_AREAS_NOT_ACCESSIBLE"), projectAreasNames)); //$NON-NLS-1$
	}
	
	private String toProjectAreasNameList(List<IProjectAreaHandle> projectAreas, ISessionContext sessionContext) throws TeamRepositoryException {
		List<String> projectAreaNames = getService(IProjectsService.class).getProjectAreaNames(projectAreas, sessionContext);
		StringBuilder sb = new StringBuilder();
		// Relies on getProjectAreaNames returning names in input order. A null name is replaced by
		// a label built from the project's item id.
		for (int i = 0; i < projectAreas.size(); ++i) {
			sb.append(projectAreaNames.get(i) != null ? projectAreaNames.get(i) : getNoAccessLabel(projectAreas, i));
			sb.append(", "); //$NON-NLS-1$
		}
		// Trimming two characters needs at least one project, which holds because populateView
		// only calls this for a non-empty set.
		return sb.substring(0, sb.length() - 2); // remove the last ", "
	}
	
	private String getNoAccessLabel(List<IProjectAreaHandle> projectAreas, int i) {
		return NLS.bind(Messages.getString("CrossProjectFiltersService.NO_ACCESS_PROJECT_AREA_LABEL"), projectAreas.get(i).getItemId().getUuidValue()); //$NON-NLS-1$
	}
	
	private void setStatus(ViewDescriptor viewDescriptor, int severity, String message) {
		Status status = ModelFactory.eINSTANCE.createStatus();
		status.setMessage(message);
		status.setSeverity(StatusSeverity.get(severity));
		viewDescriptor.setStatus(status);
	}
	
	/**
	 * Resets the view to the my-projects scope with no common or advanced filters and a status
	 * message. Used when there is no usable project to show.
	 */
	private ViewDescriptor populateWithEmptyValues(ViewDescriptor viewDescriptor) {
		viewDescriptor.setFilter(null);
		Map<String, List<String>> additionalFilters = viewDescriptor.getAdditionalFilters();
		additionalFilters.clear();
		additionalFilters.put(IWorkItem.PROJECT_AREA_PROPERTY, Arrays.asList(FILTER_MY_PROJECT_AREAS));
		setStatus(viewDescriptor, 1, Messages.getString("CrossProjectFiltersService.NO_PROJECT_AREA_NO_WORK_ITEMS")); //$NON-NLS-1$
		return viewDescriptor;
	}
	
	/**
	 * The prefix followed by the item id string. adoptProjectScopedView writes this key, and
	 * getAdvancedCqlFilterTerm and setAdvancedCqlFilter read it, so all three rely on the same
	 * format.
	 */
	public static String getAdvancedProjectFilterKey(IProjectAreaHandle projectArea) {
		return ADVANCED_FILTER_PROJECT_AREA_KEY_PREFIX + projectArea.getItemId().getUuidValue();
	}
}
