/*
 * Work item source defined by a query expression. The constructor requires a repository and an
 * expression and creates a QueryWorkItemRetrievalStrategy for them. isResolved reports true only
 * after resolve has run; when no name was given, resolve also generates a description of the
 * expression, which getName then returns instead of the name. The view comes from computeView with
 * the name as custom view id. Editing is allowed only with a project area and no AST or similarity
 * parts.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;
import com.ibm.team.workitem.rcp.ui.internal.queries.ExpressionDescriptionGenerator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class ExpressionWorkItemSource extends AbstractWorkItemSource {
	
	private Expression fExpression;
	private ITeamRepository fTeamRepository;
	private IWorkItemRetrievalStrategy fRetrievalStrategy;
	private String fName;
	private ExpressionDescriptionGenerator fGenerator;
	private boolean fIsResolved;
	private IProjectAreaHandle fProjectArea;

	/**
	 * Constructs an <code>ExpressionWorkItemSource</code>
	 * 
	 * @param teamRepository
	 * @param projectArea
	 * @param expression
	 * @param name
	 */
	public ExpressionWorkItemSource(ITeamRepository teamRepository, IProjectAreaHandle projectArea, Expression expression, String name) {
		super();
		fProjectArea = projectArea;
		Assert.isNotNull(expression);
		Assert.isNotNull(teamRepository);
		fName = name;
		fExpression = expression;
		fTeamRepository = teamRepository;
		fRetrievalStrategy = new QueryWorkItemRetrievalStrategy(teamRepository, projectArea, expression, name);
		fIsResolved = false;
	}

	public String getName() {
		if (fGenerator != null)
			return fGenerator.getDescription();
		return fName;
	}

	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
		// A null or empty name is replaced by a generated description; with a given name,
		// resolving only sets the flag.
		if (fName == null || fName.length() == 0) {
			ExpressionDescriptionGenerator generator = new ExpressionDescriptionGenerator(getProjectArea(), fExpression);
			generator.resolve(monitor);
			fGenerator = generator;
		}
		fIsResolved = true;
	}
	
	public boolean isResolved() {
		return fIsResolved;
	}
	
	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}
	
	public IWorkItemRetrievalStrategy getRetrievalStrategy() {
		return fRetrievalStrategy;
	}

	public Object getDefinition() {
		return fExpression;
	}
	
	public boolean isScored() {
		// A source counts as scored exactly when its expression is a full text expression.
		return QueryUtils.isFullTextExpression(fExpression);
	}

	
	public QueryView getView(String defaultViewId) {
		// The name doubles as the custom view id; a null name keeps computeView from storing a
		// newly built custom view.
		return computeView(fExpression, defaultViewId, fName);
	}

	public boolean isEditable() {
		if (getProjectArea() == null || containsUnsupportedExpressions(fExpression)) {
			return false;
		}
		return true;
	}

	public Expression getExpression() {
		return fExpression;
	}

}
