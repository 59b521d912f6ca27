package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SerializationException;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.query.IGroupCount;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Resolves query descriptors to counts and labels.
 */
public class QuerySummaryInput {

	/**
	 * A status code for when the current repository is not connected.
	 */
	public static final int CONNECTION_ERROR = 1000; 
	
	/**
	 * Signals a query that could not be found.
	 */
	public static final int QUERY_DELETED_ERROR = 1001;
	
	/**
	 * Signals a query from a link that is ignored by the dialog.
	 */
	public static final int LINK_QUERY_ERROR = 1002;
	
	/**
	 * fQueries is filled on the first resolve and reused by every later one.
	 */
	private final List<IQueryDescriptorHandle> fQueryHandles;
	private final IQuerySummaryStrategy fStrategy;
	private List<IQueryDescriptor> fQueries;
	private List<IQuerySummary> fQuerySummaries;
	private List<IQuerySummary> fSortedSummaries;
	private IGroupingProvider fGroupingProvider;
	
	/**
	 * Determines how summaries are computed.
	 */
	private interface IQuerySummaryStrategy {
		
		/**
		 * Creates summaries.
		 * @param queries A list of resolved queries from which to create summaries.
		 * @param monitor The progress monitor.
		 * @param status A status object to report problems.
		 * @return A list of summaries for the given queries.
		 */
		List<IQuerySummary> createSummaries(List<IQueryDescriptor> queries, IProgressMonitor monitor, MultiStatus status);
		
	}
	
	/**
	 * One count request per query. A failed query is left out and reported in the status, so the
	 * result can be shorter than the input.
	 */
	private static class IndividualSummaryStrategy implements IQuerySummaryStrategy {

		public List<IQuerySummary> createSummaries(List<IQueryDescriptor> queries, IProgressMonitor monitor, MultiStatus status) {
			ArrayList<IQuerySummary> summaries= new ArrayList<IQuerySummary>(queries.size());
			for (IQueryDescriptor queryDescriptor : queries) {
				IProjectAreaHandle projectArea= queryDescriptor.getProjectArea();
				try {
					Expression expression = queryDescriptor.getExpression();
					IQueryClient queryClient = (IQueryClient)ClientUtils.getClientLibrary(queryDescriptor, IQueryClient.class);
					int count= queryClient.countExpressionResults(projectArea, expression, monitor);
					QueryDescriptorSummary summary= new QueryDescriptorSummary(queryDescriptor, count);
					summaries.add(summary);
				} catch (TeamRepositoryException e) {
					status.add(createStatus(Messages.QuerySummaryInput_ERROR_COUNTING_RESULTS, e, (ITeamRepository) projectArea.getOrigin()));
				}
			}
			return summaries;
		}
		
	}
	
	/**
	 * One group-count request per project area, OR-ing the conditions of all that area's queries.
	 */
	private static class GroupedSummaryStrategy implements IQuerySummaryStrategy {

		private final IGroupingProvider fGroupingProvider;
		private final IGroupingCollector.Mode fMode;
		
		public GroupedSummaryStrategy(IGroupingProvider groupingProvider, IGroupingCollector.Mode mode) {
			fGroupingProvider= groupingProvider;
			fMode= mode;
		}

		public List<IQuerySummary> createSummaries(List<IQueryDescriptor> queries, IProgressMonitor monitor, MultiStatus status) {
			List<IQuerySummary> resultSummaries= new ArrayList<IQuerySummary>();
			if (queries.isEmpty())
				return resultSummaries;
			// partition queries by project area
			ItemHandleAwareHashSet<IProjectAreaHandle> projectAreas= new ItemHandleAwareHashSet<IProjectAreaHandle>();
			for (IQueryDescriptor queryDescriptor : queries) {
				projectAreas.add(queryDescriptor.getProjectArea());
			}
			// for each project area, create list of query expressions and list of query summaries
			for (IProjectAreaHandle projectArea : projectAreas) {
				IGroupingCollector collector= fGroupingProvider.createCollector(fMode);
				try {
					Term combined= new Term(Term.Operator.OR);
					for (IQueryDescriptor queryDescriptor : queries) {
						if (queryDescriptor.getProjectArea().sameItemId(projectArea)) {
							Expression conditions= QueryUtils.getConditions(queryDescriptor.getExpression());
							combined.add(conditions);
						}
					}
					// Without any conditions there is nothing to count, and no request is sent.
					if (!combined.getExpressions().isEmpty()) {
						IQueryableAttribute attribute= fGroupingProvider.getAttribute(projectArea, monitor);
						IQueryClient queryClient = (IQueryClient)ClientUtils.getClientLibrary(projectArea, IQueryClient.class);
						List<IGroupCount> counts= queryClient.getGroupCounts(projectArea, combined, attribute.getIdentifier(), monitor);
						for (IGroupCount groupCount : counts) {
							collector.add(projectArea, groupCount.getKey(), groupCount.getCount(), monitor);
						}
						List<IQuerySummary> adapters= createExpressionAdapters(combined, attribute, collector.getSummaries(), projectArea);
						resultSummaries.addAll(adapters);
					}
				} catch (SerializationException e) {
					status.add(createErrorStatus(Messages.QuerySummaryInput_ERROR_TRANSFORMING_QUERY, e));
				} catch (TeamRepositoryException e) {
					status.add(createStatus(Messages.QuerySummaryInput_ERROR_CREATING_SUMMARY, e, (ITeamRepository) projectArea.getOrigin()));
				}
			}
			return resultSummaries;
		}

		/**
		 * Each adapter's expression is the combined query AND the summary's values, so it selects
		 * just that group's items. One value gives a single equality. Several values give an OR of
		 * equalities. A summary without values gets no adapter.
		 */
		private List<IQuerySummary> createExpressionAdapters(Term combined, IQueryableAttribute attribute, List<IQuerySummary> summaries, IProjectAreaHandle projectArea) {
			List<IQuerySummary> adapters= new ArrayList<IQuerySummary>(summaries.size());
			AttributeOperation operator= AttributeOperation.EQUALS;
			for (IQuerySummary summary : summaries) {
				Expression expression= null;
				if (summary.getValues().size() == 1) {
					expression= new AttributeExpression(attribute, operator, summary.getValues().iterator().next());
				} else if (!summary.getValues().isEmpty()) {
					Term valueTerm= new Term(Term.Operator.OR);
					for (Object value : summary.getValues()) {
						valueTerm.add(new AttributeExpression(attribute, operator, value));
					}
					expression= valueTerm;
				}
				if (expression != null) {
					Term term= new Term(Term.Operator.AND);
					term.add(combined);
					term.add(expression);
					adapters.add(new QuerySummaryAdapter(summary, term, projectArea));
				}
			}
			return adapters;
		}
		
	}

	/**
	 * Creates a new input with the given handle and grouping provider. When
	 * resolved the summary count will reflect the queries and grouping 
	 * provider. 
	 * The given providers must persist as long as this input instance.
	 *  
	 * @param queries The queries to resolve.
	 * @param groupingProvider The provider used to classify queries into groups.
	 * @param showAllValues If <code>false</code> only values used in the given queries
	 * are presented, else the full range of possible values is presented.
	 */
	public QuerySummaryInput(List<IQueryDescriptorHandle> queries, IGroupingProvider groupingProvider, boolean showAllValues) {
		fQueryHandles= queries;
		fGroupingProvider= groupingProvider;
		IGroupingCollector.Mode mode= showAllValues ? IGroupingCollector.Mode.ALL_VALUES : IGroupingCollector.Mode.ACTUAL_VALUES;
		// The grouping provider with this id means no grouping: each query is counted on its own.
		fStrategy = "com.ibm.team.workitem.groupingProvider.null".equals(groupingProvider.getId()) //$NON-NLS-1$
		    ? (IQuerySummaryStrategy) new IndividualSummaryStrategy()
		    : new GroupedSummaryStrategy(groupingProvider, mode);
	}
	
	/**
	 * Resolves the queries for this input.
	 * @return A status; never <code>null</code>. 
	 * @param monitor A progress monitor. Will be marked done.
	 */
	public IStatus resolve(IProgressMonitor monitor) {
		try {
			// Each handle is given 200 progress units. With 3 handles the task has 600.
			int progressFactor= 200;
			int usedFactor= 0;
			MultiStatus status= new MultiStatus("com.ibm.team.workitem.rcp.ui", IStatus.OK, Messages.QuerySummaryInput_QUERY_SECTION_ERROR, null); //$NON-NLS-1$
			monitor= ClientUtils.getProgressMonitor(monitor);
			monitor.beginTask(Messages.QuerySummaryInput_REFRESHING_SUMMARIES, progressFactor * fQueryHandles.size());
			// Handles are resolved only on the first call. Later calls only recount the already
			// resolved queries.
			if (fQueries == null) {
				usedFactor+= 100;
				fQueries= new ArrayList<IQueryDescriptor>(fQueryHandles.size());
				for (IQueryDescriptorHandle handle : fQueryHandles) {
					IQueryDescriptor queryDescriptor= resolve(handle, new SubProgressMonitor(monitor, progressFactor), status);
					// Handles that fail to resolve are dropped; the reason is in the status.
					if (queryDescriptor != null) {
						fQueries.add(queryDescriptor);
					}
				}
			}
			fQuerySummaries= fStrategy.createSummaries(fQueries, new SubProgressMonitor(monitor, (progressFactor-usedFactor) * fQueryHandles.size()), status);
			// Summaries have changed, so the next getQuerySummaries call sorts again.
			fSortedSummaries= null;
			// Only errors are logged. Warnings, such as connection problems or deleted queries,
			// are only returned.
			if (status.getSeverity() == IStatus.ERROR) {
				WorkItemRCPUIPlugin.getDefault().log(status);
			}
			return status;
		} finally {
			// Runs on every path, including exceptions.
			monitor.done();
		}
	}
	
	/**
	 * Returns null on any repository failure after adding a status. The not-found case must come
	 * before the general repository catch.
	 */
	private IQueryDescriptor resolve(IQueryDescriptorHandle handle, IProgressMonitor monitor, MultiStatus status) {
		try {
			monitor.beginTask(Messages.QuerySummaryInput_LOADING_QUERIES, 100);
			IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(handle, IAuditableClient.class);
			
			return (IQueryDescriptor) auditableClient.resolveAuditable(handle, IQueryDescriptor.FULL_PROFILE, monitor);
		} catch (ItemNotFoundException e) {
			status.add(createQueryNotFoundStatus(e));
		} catch (TeamRepositoryException e) {
			status.add(createStatus(Messages.QuerySummaryInput_ERROR_RESOLVING_QUERY, e, (ITeamRepository) handle.getOrigin()));
		} finally {
			monitor.done();
		}
		return null;
	}

	/**
	 * @return The summaries for this query input.
	 * An empty collection is returned if this input has not yet been
	 * resolved.
	 */
	public List<IQuerySummary> getQuerySummaries() {
		// The copy is sorted once per resolve and the same list is returned until the next
		// resolve. fQuerySummaries keeps the strategy's order.
		if (fQuerySummaries == null) {
			return Collections.emptyList();
		}
		if (fSortedSummaries == null) {
			ArrayList<IQuerySummary> summaries= new ArrayList<IQuerySummary>(fQuerySummaries);
			fGroupingProvider.sort(summaries);
			fSortedSummaries= summaries;
		}
		return fSortedSummaries;
	}
	
	/**
	 * @return An unmodifiable list of resolved queries.
	 */
	public List<IQueryDescriptor> getResolvedQueries() {
		if (fQueries == null)
			return Collections.emptyList();
	    return Collections.unmodifiableList(fQueries);
	}
	
	/**
	 * Creates an error status for the given exception.
	 * @param message A message describing the error.
	 * @param e The cause.
	 * @param repository The repository where the error occurred.
	 * @return A status.
	 */
	public static IStatus createStatus(String message, TeamRepositoryException e, ITeamRepository repository) {
		// A repository that is logged out or in an error state yields a connection warning instead
		// of an error with the given message.
		if (!repository.loggedIn() || repository.getErrorState() != 0) {
			return createConnectionErrorStatus(e);
		} else {
			return createErrorStatus(message, e);
		}
	}
	
	private static IStatus createErrorStatus(String message, Throwable e) {
		return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", message, e); //$NON-NLS-1$
	}
	
	private static IStatus createConnectionErrorStatus(TeamRepositoryException e) {
		return new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.ui", CONNECTION_ERROR, Messages.QuerySummaryInput_CONNECTION_ERROR, e); //$NON-NLS-1$
	}
	
	private IStatus createQueryNotFoundStatus(ItemNotFoundException e) {
		return new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.ui", QUERY_DELETED_ERROR, Messages.QuerySummaryInput_SOME_QUERIES_NOT_FOUND, e); //$NON-NLS-1$
	}

	private static IStatus createLinkQueryWarning(IQueryDescriptor queryDescriptor) {
		String message= NLS.bind(Messages.QuerySummaryInput_PATTERN_IGNORED_QUERY,
				queryDescriptor.getName(), new Object[0]);
		return new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.ui", LINK_QUERY_ERROR, message, null); //$NON-NLS-1$
	}

}
