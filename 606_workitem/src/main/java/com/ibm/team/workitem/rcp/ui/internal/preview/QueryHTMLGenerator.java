/*
 * Renders an HTML preview of a work item query, built from either an in-memory Query or a query
 * descriptor handle whose descriptor is fetched from the repository on first use. createControl
 * chooses which parts to emit from the login state and the hover or embeddable flags. The teaser,
 * results, conditions and sort order parts all read the name, expression and project area through
 * getters that prefer fQuery and otherwise fall back to the descriptor. The descriptor and the
 * result set are cached in fields, so repeated getter calls reuse one server round trip.
 * Conditions are rendered by a nested expression visitor that nests CustomTable grids, and
 * CustomTable turns its children into rows of a fixed column count.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.internal.query.util.ExpressionResolver;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.queries.ExpressionDescriptionGenerator;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.progress.UIJob;

/**
 * Generates the <code>HTML</code> for previewing the execution of a query.
 * 
 */
public class QueryHTMLGenerator extends HTMLGenerator {

	/**
	 * The CSS for the query preview elements.
	 */
	private static final String GENERAL_CSS = "GENERAL_QUERY_CSS"; //$NON-NLS-1$
	
	/**
	 * Used as the page size of the result set and as the cap on the count shown in the results
	 * heading; e.g. 37 matches give a heading built from 10 and 37.
	 */
	private static final int MAX_RESULT_COUNT = 10;
	
	/**
	 * Each constructor sets only one of fQuery and fQueryDescriptorHandle. Every getter checks
	 * fQuery first, and getTeamRepository reads the handle's origin when fQuery is null.
	 */
	private Query fQuery;
	private IQueryDescriptorHandle fQueryDescriptorHandle;
	/**
	 * Filled once by getQueryDescriptor and reused afterwards.
	 */
	private IQueryDescriptor fQueryDescriptor;
	/**
	 * Created once by getQueryResult, so the results heading and the listed rows come from the
	 * same result object.
	 */
	private IQueryResult<IResolvedResult<IWorkItem>> fQueryResult;
	
	
	/**
	 * A {@link QueryHTMLGenerator} that uses a {@link Query} to retrieve the 
	 * information to be rendered.
	 * 
	 * @param query The query
	 */
	public QueryHTMLGenerator(Query query) {
		fQuery = query;
	}
	
	
	/**
	 * A {@link QueryHTMLGenerator} that uses a {@link IQueryDescriptor} to retrieve 
	 * the information to be rendered.
	 * 
	 * @param queryDescriptorHandle The handle of the query descriptor
	 */
	public QueryHTMLGenerator(IQueryDescriptorHandle queryDescriptorHandle) {
		fQueryDescriptorHandle = queryDescriptorHandle;
	}

	
	/**
	 * Create the page controls in the specified composite.
	 */
	protected void createControl(Composite composite) {
		// Progress is neither reported nor cancellable on this path.
		createControl(composite, new NullProgressMonitor());
	}
	
	
	/**
	 * Create the page controls in the specified composite using the specified progress monitor to
	 * report progress on fetching data from the server. 
	 * 
	 * @param composite The composite into which the controls are placed.
	 * @param monitor The progress monitor. 
	 */
	protected void createControl(Composite composite, IProgressMonitor monitor) {
		try {
			// Checked first, so a logged-out repository gets a single message and no server calls.
			if (!getTeamRepository().loggedIn()) {
				createLabel(composite, Messages.QueryHTMLGenerator_LOGGED_OUT_MESSAGE);
			} 
			else if (getInfo().isHoverTooltip) {
				createTeaserHTML(composite, monitor);
				if (fQuery != null) 
					createResultsHTMLInNewSection(composite, monitor);
				else 
					createQueryHTML(composite, monitor);
			}
			else if (getInfo().isEmbeddeble ) {
		    	// createEmbeddableHTML has an empty body, so this branch adds no content.
		    	createEmbeddableHTML(composite);
		    } else{   
		    	// Default view: the teaser and results always appear; conditions and order are
		    	// added only for descriptor-based previews.
		    	createTeaserHTML(composite, monitor);
		    	createResultsHTMLInNewSection(composite, monitor);
		    	if (fQuery == null) 
		    		createQueryHTML(composite, monitor);
		    }
			
		} 
		catch (PermissionDeniedException e) {
			createLabel(composite, Messages.QueryHTMLGenerator_PERMISSION_DENIED);
		} 
		catch (TeamRepositoryException e) {
			log(e);
			createLabel(composite, Messages.QueryHTMLGenerator_COULD_NOT_CREATE_HOVER);
		}
	}
	
	
	/**
	 * Create the part describing the query.
	 */
	protected void createQueryHTML(Composite composite, IProgressMonitor monitor) throws TeamRepositoryException {
	    // The heading label is built without a parent and handed to the Section; the conditions
	    // section is filled before the order section.
	    Section conditions = new Section(this, composite, createLabel(null, Messages.QueryHTMLGenerator_CONDITIONS));
	    createExpressionHTML(conditions, monitor);
	    
	    Section order = new Section(this, composite, createLabel(null, Messages.QueryHTMLGenerator_ORDER));
	    createOrderHTML(order, monitor);
	}
	
	
	/**
	 * Create the part holding the results of the query.
	 */
	protected void createResultsHTMLInNewSection(Composite composite, IProgressMonitor monitor) throws TeamRepositoryException {
		// The heading needs the total match count, so this runs the query through getQueryResult
		// before any rows are rendered.
		Section results = new Section(this, composite, createLabel(null, getResultSectionName(monitor)));
		createResultsHTML(results, monitor);
	}

	/**
	 * Creates the part holding the results of the query without making a new section.
	 */
	protected void createResultsHTML(Composite composite, IProgressMonitor monitor) throws TeamRepositoryException {
		// One column for the type icon and one for the link. Without a project area the type
		// cannot be looked up, so each row holds only the link.
		int columns = 2;
		IProjectAreaHandle projectArea = getProjectArea(monitor);
		if (projectArea == null) {
			columns--;
		}
		
		CustomTable table = createResultsTable(composite, columns);
		
		IQueryResult<IResolvedResult<IWorkItem>> resultSet = getQueryResult(monitor);
		// Only the first page is read, which holds at most MAX_RESULT_COUNT items because
		// getQueryResult sets the page size.
		List<IResolvedResult<IWorkItem>> page = resultSet.nextPage(null);
		for (IResolvedResult<IWorkItem> result : page) {
		    IWorkItem workItem = (IWorkItem) result.getItem();

		    // The absolute item URI becomes the link target of the row.
		    URI itemUri = Location.itemLocation(workItem, getTeamRepository().getRepositoryURI()).toAbsoluteUri();
		    
		    if (columns > 1) {
		    	// Each row makes its own type lookup, passing the monitor through.
		    	IWorkItemType workItemType = resolveWorkItemType(workItem, monitor);
		    	URL imageUrl = WorkItemUI.createImageURL(workItemType);
		    	
		    	// The empty text skips escaping; the cell carries only the type image.
		    	createLabel(table, "") //$NON-NLS-1$
		    		.setImage(JazzResources.getConformingURL(imageUrl));
		    }
		    
			Link link = new Link(this, table, itemUri.toString());
			createLabel(link, WorkItemTextUtilities.getWorkItemText(workItem));
		}
	}

	
	/**
	 * Obtain the expression resolver for all variables and add it to the composite.
	 */
	protected void createExpressionHTML(Composite composite, IProgressMonitor monitor) throws TeamRepositoryException {
		// With no project area the conditions section is left empty, without even the
		// all-work-items label.
		IProjectAreaHandle projectArea = getProjectArea(monitor);
		if (projectArea == null) {
			return;
		}
		
		// A null expression after restrictions are removed means nothing narrows the query, so a
		// single all-work-items label stands in for conditions.
		final Expression expression = QueryUtils.removeRestrictions(getExpression(monitor));
		if (expression == null) {
			createLabel(composite, Messages.QueryHTMLGenerator_ALL_WORK_ITEMS);
			return;
		}
		
		final ExpressionResolver resolver = 
			new ExpressionResolver(
					new ClientEvaluationContext(projectArea));
		// The resolver visits the expression first, using the monitor, so the HTML visitor can
		// describe variables from already resolved values.
		expression.accept(resolver, monitor);

		final ExpressionHTMLGenerator htmlGenerator =
			new ExpressionHTMLGenerator(
					composite,
					resolver);
		
		// The HTML is built inside a UI job; the inner monitor parameter shadows the outer one and
		// is unused.
		UIJob job = new FoundationUIJob(Messages.QueryHTMLGenerator_JOB_NAME_CREATE_HTML) {
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				expression.accept(htmlGenerator);
				return Status.OK_STATUS;
			}
		};
		// A system job is not shown to the user in the progress views.
		job.setSystem(true);
		try {
			// schedule then join blocks the caller until the conditions are rendered, so they are
			// in place before createQueryHTML moves on to the order section.
			job.schedule();
			job.join();
		}
		catch(InterruptedException ie) {
			// An interrupted wait adds a message label to the conditions section.
			createLabel(composite, Messages.QueryHTMLGenerator_HOVER_CREATION_INTERRUPTED);
		}
	}
	
	
	/**
	 * Create the teaser part.
	 */
	protected void createTeaserHTML(Composite composite, IProgressMonitor monitor) throws TeamRepositoryException {
		// The "name" class is styled in generateHead as bold, two points larger than the default
		// font.
		createLabel(composite, getName(monitor)).setCSSClass("name"); //$NON-NLS-1$
		new LineBreak(this, composite);
		String description = getDescription(monitor);
		// A Query-based preview always has an empty description, so only the name and blank lines
		// are emitted; the descriptor is cached, so the second getDescription call does not reach
		// the server.
		if(description.length() > 0) {
			createLabel(composite, getDescription(monitor));
			new LineBreak(this, composite);
		}
		// The extra break separates the teaser from the section that follows.
		new LineBreak(this, composite);
	}

	
	/**
	 * Emits all sort criteria as one label, or the default label when there are none.
	 */
	protected void createOrderHTML(final Section composite, IProgressMonitor monitor) throws TeamRepositoryException {
		List<SortCriteria> sortCriteria = QueryUtils.getSortCriteria(getExpression(monitor));
		if(sortCriteria.isEmpty()) {
		    createLabel(composite, Messages.QueryHTMLGenerator_DEFAULT);
			return;
		}

		// Supplies the project area in which each sort attribute's display name is looked up.
		ClientEvaluationContext context = new ClientEvaluationContext(getProjectArea(monitor));
		
		String label = ""; //$NON-NLS-1$
		for (int i = 0; i < sortCriteria.size(); i++) {
			SortCriteria criteria = sortCriteria.get(i);
			String sortPropertyName = criteria.getAttribute(context, null).getDisplayName();
			
			String sortOrder;  // ascending/descending
			if(criteria.isAscending()) {
				// Each criterion becomes one phrase from the ascending or descending pattern
				// filled with the attribute's display name.
				sortOrder = NLS.bind(Messages.QueryHTMLGenerator_PATTERN_ASCENDING, sortPropertyName);
			} 
			else {
				sortOrder = NLS.bind(Messages.QueryHTMLGenerator_PATTERN_DESCENDING, sortPropertyName);
			}

			// The first phrase stands alone; each later one is folded in through the list pattern,
			// e.g. A ascending then B descending gives the list pattern bound to (asc(A),
			// desc(B)).
			if(label.length() == 0)
				label = sortOrder; 
			else 
				label = NLS.bind(Messages.QueryHTMLGenerator_SORT_ORDER_LIST, label, sortOrder);
		}
		createLabel(composite, label);
	}

	
	protected void createEmbeddableHTML(Composite composite){
    	
    }
	
	/**
	 * Create a table for displaying field labels along with their values. By default the table has
	 * two columns (labels and values). 
	 * 
	 */
	private CustomTable createDetailsTable(Composite parent, int columns) {
		CustomTable table = new CustomTable(parent, columns);
		// Only the condition visitor uses this; "details" gets a light border in generateHead, and
		// "first" drops the top border of the first row.
		table.setCSSClass("details"); //$NON-NLS-1$
		table.setFirstRowCSSClass("first"); //$NON-NLS-1$
		return table;
	}
	
	/**
	 * Creates a table for displaying the results.
	 */
	private CustomTable createResultsTable(Composite parent, int columns) {
		CustomTable table = new CustomTable(parent, columns);
		// "results" is styled in generateHead at 95% width with empty cells hidden.
		table.setCSSClass("results"); //$NON-NLS-1$
		table.setFirstRowCSSClass("first"); //$NON-NLS-1$
		return table;
	}

	
	private IQueryResult<IResolvedResult<IWorkItem>> getQueryResult(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fQueryResult == null) {
			// Results are re-sorted by modification date, newest first, so the preview lists the
			// most recently changed matches.
			SortCriteria modifiedDesc = new SortCriteria(IWorkItem.MODIFIED_PROPERTY, false);
			Expression recentlyModified = 
				QueryUtils.createSortedStatement(getExpression(monitor), new SortCriteria[] {modifiedDesc});
			IQueryClient queryClient = getClient(IQueryClient.class);
			// Resolved with the small work item profile, enough for the row text and type lookup.
			fQueryResult = queryClient.getResolvedExpressionResults(getProjectArea(monitor), recentlyModified, IWorkItem.SMALL_PROFILE);
			fQueryResult.setPageSize(MAX_RESULT_COUNT);
		}
		return fQueryResult;
	}

	private String getResultSectionName(IProgressMonitor monitor) throws TeamRepositoryException {
		IQueryResult result = getQueryResult(monitor);
		// e.g. a total of 3 gives 3 shown of 3; a total of 0 gives 0 of 0.
		int total = result.getResultSize(null).getTotal();
		int count = Math.min(MAX_RESULT_COUNT, total);
		return NLS.bind(Messages.QueryHTMLGenerator_PATTERN_RESULTS, count, total);
	}
	
	
	private String getName(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fQuery != null) {
			return fQuery.getName();
		}
		return getQueryDescriptor(monitor).getName();
	}

	private String getDescription(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fQuery != null) {
			return ""; //$NON-NLS-1$
		}
		return getQueryDescriptor(monitor).getDescription();
	}

	private Expression getExpression(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fQuery != null) {
			return fQuery.getExpression();
		}
		return getQueryDescriptor(monitor).getExpression();
	}

	/**
	 * A null descriptor yields a null project area, which drops the icon column and the conditions
	 * section.
	 */
	private IProjectAreaHandle getProjectArea(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fQuery != null) 
			return fQuery.getProjectArea();
		else {
			IQueryDescriptor descriptor = getQueryDescriptor(monitor);
			return descriptor != null ? descriptor.getProjectArea() : null;
		}
	}
	
	private IQueryDescriptor getQueryDescriptor(IProgressMonitor monitor) throws TeamRepositoryException {
		// Resolved once with the full profile using the first caller's monitor; later calls return
		// the cached object whatever monitor they pass.
		if (fQueryDescriptor == null && fQueryDescriptorHandle != null) {
			IAuditableClient auditableClient = getClient(IAuditableClient.class);
			fQueryDescriptor = auditableClient.resolveAuditable(fQueryDescriptorHandle, IQueryDescriptor.FULL_PROFILE, monitor);
		}
		return fQueryDescriptor;
	}
	
	/**
	 * Resolves the work item type from a work item.
	 */
	private IWorkItemType resolveWorkItemType(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient = getClient(IWorkItemClient.class);
		// getProjectArea is cheap here since the descriptor is cached.
		return workItemClient.findWorkItemType(getProjectArea(monitor), workItem.getWorkItemType(), monitor);
	}

	
	private <T> T getClient(Class<T> clazz) {
		// getClientLibrary is not typed by its argument, hence the cast to T.
		return (T) getTeamRepository().getClientLibrary(clazz);
	}
	
	private ITeamRepository getTeamRepository() {
		// The repository comes from the Query, or else from the origin of the descriptor handle.
		return fQuery != null 
			? (ITeamRepository) fQuery.getTeamRepository() 
			: (ITeamRepository) fQueryDescriptorHandle.getOrigin();
	}
	
	protected void generateHead(HashMap heads) {
		// The style block is added once per heads map, keyed by GENERAL_CSS, so repeated
		// generation into the same map does not duplicate it.
		if (!heads.containsKey(GENERAL_CSS)) {
			StringBuffer css = new StringBuffer();
			// The first FontData of the JFace default font sets the family and size used for the
			// query name.
			FontData font = JFaceResources.getDefaultFont().getFontData()[0];
			css.append("<style type=\"text/css\">"); //$NON-NLS-1$
			css.append("body { overflow: auto; padding:3px;}\n"); //$NON-NLS-1$
			css.append(".").append("{ ").append(MarkupUtil.getGlobalFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			css.append(".").append("bold").append(" { font-weight: bold; color: #666666}\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			css.append("table.").append("details").append(" { empty-cells:hide; border: 1px solid #E5E5E5; ").append(MarkupUtil.getDefaultFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			css.append("table.").append("results").append(" { empty-cells:hide; width:95%;").append(MarkupUtil.getDefaultFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			css.append("td { border-top: 1px solid #CCCCCC; vertical-align: top; }\n"); //$NON-NLS-1$
			css.append("tr.").append("first").append(" td { border-top: 0px; }\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			css.append("span.name { ").append(MarkupUtil.getFont(font.getName(), font.getHeight()+2, SWT.BOLD)).append("}\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// In hover tooltips links are black like plain text; elsewhere both unvisited and
			// visited links are blue.
			if(getInfo().isHoverTooltip) {
				css.append("a:link { text-decoration: none; color: black; }\n");
			}
			else {
				css.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
			}

			if(getInfo().isHoverTooltip) {
				css.append("a:visited { color: black; text-decoration: none; }\n");
			}
			else {
				css.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
			}

			css.append("a:hover { color: #000080; text-decoration: underline; }"); //$NON-NLS-1$ 
			css.append("</style>"); //$NON-NLS-1$
			heads.put(GENERAL_CSS, css.toString());
		}
	}

	
	private void log(TeamRepositoryException e) {
		WorkItemRCPUIPlugin.getDefault().log("Exception while creating hover", e); //$NON-NLS-1$
	}
	
	/**
	 * Creates a label, escaping non-empty text for HTML.
	 */
	private Label createLabel(Composite composite, String text) {
		// text must not be null, since length() is called; empty text is passed through unescaped.
		if (text.length() > 0) {
			return new Label(this, composite, Utils.escapeToHTML(text));
		}
		return new Label(this, composite, text);
	}
	
	
	/**
	 * Visits a query expression and renders its conditions as HTML components
	 * in the given composite.
	 */
	private class ExpressionHTMLGenerator extends ExpressionDescriptionGenerator.ExpressionDescriptionVisitor {
		
		/**
		 * <code>Composite</code>s are used as containers for <code>Label</code>, 
		 * <code>Link</code>, and other <code>Composite</code> components. 
		 * The composites are processed recursively and translated to 
		 * corresponding HTML elements.
		 */
		private Composite fComposite;
		
		/**
		 * fComposite starts as the conditions section; visit(Term) swaps it for nested tables and
		 * restores it afterwards.
		 */
		public ExpressionHTMLGenerator(Composite composite, ExpressionResolver resolver) {
			super(resolver);
			
			fComposite = composite;
		}

		/**
		 * Serialize this attribute expression to HTML.
		 */
		public boolean visit(AttributeExpression expression) {
			// Clearing first keeps the previous condition's text out; super.visit builds this
			// condition's description, which createDescription then emits as one label.
			clearDescription();
			super.visit(expression);
			createDescription();
			return true;
		}


		/**
		 * Serialize this term to HTML.
		 */
		public boolean visit(Term term) {
			List<Expression> expressions = term.getExpressions();
			// A single-child term gets no table or operator label; the child renders straight into
			// the current composite.
			if (expressions.size() == 1) {
				Expression expression = expressions.get(0);
				expression.accept(this);
				return false;
			}

			// Saving and restoring fComposite lets nested terms nest tables while the nodes after
			// this term still land in the outer container.
			Composite previous = fComposite;
			fComposite = 
				createDetailsTable(fComposite, 2);  // use 'previous' as table container
				
			// The operator label fills the first cell of the two-column table, and each later
			// child is preceded by an empty cell so all children stay in the second column. For an
			// operator with three children the rows are [op, c1], [empty, c2], [empty, c3].
			createLabel(fComposite, term.getOperator().getLabel()).setCSSClass("bold"); //$NON-NLS-1$

			for (int i = 0; i < expressions.size(); i++) {
				if(i > 0) {
					createEmptyCell(fComposite);
				}
				Expression expression = expressions.get(i);
				expression.accept(this);
			}
			
			fComposite = previous;

			// false keeps the caller from descending again, since the children were already
			// visited here.
			return false;
		}
		
		
		/**
		 * Serialize this variable attribute expression to HTML.
		 */
		public boolean visit(VariableAttributeExpression expression) {
			clearDescription();
			super.visit(expression);
			createDescription();
			return true;			
		}		
		
		
		private void createDescription() {
			// getDescription here is the visitor's inherited method, not the outer class's
			// getDescription(monitor).
			createLabel(fComposite, getDescription());
		}

		private void createEmptyCell(Composite parent) {
			if (parent == null) {
				return;
			}
			createLabel(parent, ""); //$NON-NLS-1$
		}
	}

	/**
	 * A specialized <code>Table</code> component for query preview.
	 */
	protected class CustomTable extends Composite {
		
		/**
		 * Number of cells per row; appendTo starts a new row after this many children.
		 */
		private int fColumns;
		private String fFirstRowCss;

		public CustomTable(final Composite parent, int columns) {
			super(QueryHTMLGenerator.this, parent);
			fColumns = columns;
		}
		
		public void setFirstRowCSSClass(String clazz) {
			fFirstRowCss = clazz;
		}
		
		public void appendTo(StringBuffer buffer) {
			int row = 0; 
			int column = 0;
			buffer.append("<table"); //$NON-NLS-1$
			if (getCSSClass() != null) {
				buffer.append(" class=\""); //$NON-NLS-1$
				buffer.append(getCSSClass());
				buffer.append("\""); //$NON-NLS-1$
			}
			buffer.append(">"); //$NON-NLS-1$

			Control[] components = getComponents();
			for (int i = 0; i < components.length; i++) {
				Control control = components[i];
				// A row opens whenever column is back at 0, and only row 0 gets the first-row
				// class.
				if (column == 0) {
					buffer.append("\n  <tr"); //$NON-NLS-1$
					if (row == 0 && fFirstRowCss != null) {
						buffer.append(" class=\""); //$NON-NLS-1$
						buffer.append(fFirstRowCss);
						buffer.append("\""); //$NON-NLS-1$
					}
					buffer.append(">"); //$NON-NLS-1$
				}
				buffer.append("\n    <td>"); //$NON-NLS-1$
				control.appendTo(buffer);
				buffer.append("</td>"); //$NON-NLS-1$

				column++;
				// e.g. with 2 columns, the third child opens the second row.
				if (column >= fColumns) {
					buffer.append("\n  </tr>"); //$NON-NLS-1$
					column = 0;
					row++;
				}
			}
			buffer.append("\n" + "</table>");  //$NON-NLS-1$//$NON-NLS-2$
		}
	}

}
