/*
 * Shows a filtering table where the user types a pattern to pick work items: recently selected
 * items come first, then pages of matches queried from the repository. Typed input is debounced
 * through ParameterUpdater, which installs a new WorkItemMatcher while holding fMutex. Search jobs
 * take the same lock, turn the matcher into a query expression, and drop items that already appear
 * in the history list or that an added filter rejects. Query attributes come from
 * ResolvedAttributes, which is filled by the sync job that setProjectArea schedules. Until that
 * job has run for the project area, attribute lookups throw ItemNotFoundException and searches
 * come back empty. A static SelectionHistory, shared by every instance, keeps up to 100 recently
 * used work item ids, newest first.
 */
package com.ibm.team.workitem.rcp.ui.workitempicker;

import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.jface.internal.FilteringElementSelector;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.StatusVariable;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.query.ResultSize;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;
import com.ibm.team.workitem.rcp.ui.internal.explorer.view.WorkItemFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A UI component that can be used to select a work item using an inline query against the repository.
 */
public class WorkItemSelector extends FilteringElementSelector
{
	/**
	 * Shared zero-length array for callers that need a result meaning nothing is selected.
	 */
	public static final IWorkItemHandle[] EMPTY_SELECTION = new IWorkItemHandle[0];

	/**
	 * Size used for the table's tooltip when it takes focus: 320 wide by 200 high.
	 */
	private static final Point PREFERRED_TOOLTIP_FOCUS_SIZE = new Point(320, 200);

	/**
	 * One history for all selectors in the process, capped at 100 entries; every constructor
	 * reloads it from the editor history.
	 */
	private static final SelectionHistory fgSelectionHistory = new SelectionHistory(100);

	private boolean fProjectAreaScoped = false;
	/**
	 * Replaced on each applied parameter change while fMutex is held; search jobs take the same
	 * lock before testing isReset and filtering results.
	 */
	private WorkItemMatcher fMatcher;
	private Object fMutex = new Object();

	private FilterList fFilterList = new FilterList();

	private ITeamRepository fRepository;
	private IProjectAreaHandle fProjectArea;
	/**
	 * Optional base query that each matcher joins with its own expression. A matcher reads it only
	 * once, so a change affects only matchers that have not yet built their expression.
	 */
	private Expression fExpression;

	/**
	 * Query attributes per project area, filled by the sync job and read while building filter
	 * expressions.
	 */
	private ResolvedAttributes fResolvedAttributes = new ResolvedAttributes();

	private ItemProfile<IWorkItem> fItemProfile;
	/**
	 * Written by both search jobs; stays UNINITIALIZED until a search has run.
	 */
	private ResultSize fLastResultSize = ResultSize.UNINITIALIZED;

	private ParameterUpdater fParameterUpdater = new ParameterUpdater();

	private IWorkItemType fWorkItemType;
	
	/**
	 * @deprecated use {@link #WorkItemSelector(IProjectAreaHandle, Composite, int, String)} instead
	 * Creates a new work item picker element selector.
	 * 
	 * @param repository
	 * @param parent
	 * @param style
	 * @param initalPattern
	 */
	@Deprecated
	public WorkItemSelector(ITeamRepository repository, Composite parent, int style, String initalPattern)
	{
		// The label provider is created by a static method because instance fields do not exist
		// yet during the super call.
		super(parent, style, initalPattern, createLabelProvider());
		
		fRepository = repository;
		
		new TooltipSupport(getTable(), true, false).setPreferredFocusSize(PREFERRED_TOOLTIP_FOCUS_SIZE);
		
		// Runs on every construction; entries already present merge by item id and keep the newer
		// timestamp.
		fgSelectionHistory.initFromHistory();
	}

	/**
	 * Creates a new work item picker element selector.
	 * 
	 * @param projectArea
	 * @param parent
	 * @param style
	 * @param initalPattern
	 */
	public WorkItemSelector(IProjectAreaHandle projectArea, Composite parent, int style, String initalPattern)
	{
		// A null area yields a null repository, so getRepository throws NotLoggedInException and
		// searches return empty. This constructor does not schedule the sync job; setProjectArea
		// does.
		this(projectArea == null? null : (ITeamRepository)projectArea.getOrigin(), parent, style, initalPattern);
		fProjectArea = projectArea;
	}

	/**
	 * Configure whether the selector is restricted to a specific project area.
	 * "Project area scoped" means that the results are limited to work items on the active project area.
	 * Default is false (not scoped).
	 * 
	 * Note: the setting only has an effect in conjunction with {@link #setProjectArea(IProjectAreaHandle)} - 
	 * if the project area is never set, then the selector does not know its container to be project area scoped.
	 * 
	 * @param isScopedToProjectArea
	 */
	public void setProjectAreaScoped(boolean isScopedToProjectArea) {
		fProjectAreaScoped = isScopedToProjectArea;
	}
	
	public boolean isProjectAreaScoped() {
		return fProjectAreaScoped;
	}	
	
	public void setProjectArea(IProjectAreaHandle projectAreaHandle)
	{
		fProjectArea = projectAreaHandle;
		// Unlike the constructor, this does not accept null: getOrigin is called on the handle
		// directly.
		fRepository = (ITeamRepository)projectAreaHandle.getOrigin();
        
        // Resolves attributes for this area and the connected ones in the background. Lookups made
        // before it finishes throw ItemNotFoundException, which the searches turn into empty
        // results.
        SyncJob syncJob = createSyncJob();
        syncJob.schedule();
	}

	public void setWorkItemType(IWorkItemType workItemType) {
		// Used only in text searches, not id lookups, and only by matchers whose expression is not
		// yet built.
		fWorkItemType = workItemType;
	}
	
	public void setSearchPattern(String text)
	{
		// Text search with no owner or state restriction.
		setSearchParameters(text, false, false);
	}

	public void setSearchParameters(String text, boolean currentUserOnly, boolean openStatesOnly)
	{
		// Takes effect only after the 500 ms delay in ParameterUpdater, not when this call
		// returns.
		fParameterUpdater.setSearchParameters(text, currentUserOnly, openStatesOnly);
	}

	private void updateSearchParameters(String text, boolean currentUserOnly, boolean openStatesOnly)
	{
		synchronized (fMutex)
		{
			// A fresh matcher discards the cached expression and filter of the previous one.
			fMatcher = new WorkItemMatcher(text, currentUserOnly, openStatesOnly);
			super.setSearchPattern(text);
		}
	}

	public IWorkItemHandle[] getWorkItemHandles()
	{
		// Elements that are not work item handles are skipped; an empty selection gives an empty
		// array.
		Object[] selection = getSelection();
		ArrayList<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
		for (int i = 0; i < selection.length; i++)
		{
			if (selection[i] instanceof IWorkItemHandle)
			{
				result.add((IWorkItemHandle) selection[i]);
			}
		}
		return result.toArray(new IWorkItemHandle[result.size()]);
	}

	public void setBaseExpression(Expression expression)
	{
		fExpression = expression;
	}

	public Expression getBaseExpression()
	{
		return fExpression;
	}

	public void addFilter(IFilter filter)
	{
		fFilterList.addFilter(filter);
	}

	public void removeFilter(IFilter filter)
	{
		fFilterList.removeFilter(filter);
	}

	public void clearFilters()
	{
		fFilterList.clearFilters();
	}

	public static void addToHistory(IWorkItemHandle[] handles)
	{
		for (int i = 0; i < handles.length; i++)
		{
			fgSelectionHistory.add(handles);
		}
	}

	public static void addToHistory(IWorkItemHandle handle)
	{
		// The new entry is stamped with the current time, so this item sorts to the front of the
		// history.
		fgSelectionHistory.add(handle);
	}

	protected String getSeparatorMessage()
	{
		return Messages.WorkItemSelector_REPOSITORY_MATCHES;
	}

	protected SyncJob createSyncJob()
	{
		return new SyncJob(this)
		{
			protected IStatus doSync(IProgressMonitor monitor)
			{
				try
				{
					// getRepository throws NotLoggedInException, a TeamRepositoryException, when
					// the repository is unset or logged out, so that case also ends in the error
					// status instead of an exception.
					fResolvedAttributes.resolve(getRepository(), fProjectArea, monitor);

					return Status.OK_STATUS;
				}
				catch (TeamRepositoryException e)
				{
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui",
							Messages.WorkItemSelector_RESOLVING_ATTRIBUTES_ERROR, e);
				}
			}
		};
	}
	
	protected AbstractSearchJob createSearchJob()
	{
		return new RepositoryBasedSearchJob(this); 
	}

	protected boolean canUseCachedResult()
	{
		// Every search therefore builds a repository job from createSearchJob.
		return false;
	}

	protected AbstractSearchJob createCachedSearchJob(Object[] cachedElements)
	{
		// not supported, see override above
		return null;
	}

	/**
	 * Searches the client-side work item cache instead of the server. The history result is the
	 * filtered list of recent items, and search results leave those items out so none is listed
	 * twice.
	 */
	private class CacheBasedSearchJob extends AbstractSearchJob
	{
		private CacheBasedSearchJob(FilteringElementSelector viewer)
		{
			super(viewer);
		}

		protected Object[] getHistoryResult(IProgressMonitor monitor) throws CoreException
		{
			return getHistoryElements();
		}

		protected SearchResult getSearchResult(Object[] historyElements, IProgressMonitor monitor)
				throws CoreException
		{
			try
			{
				List<IWorkItem> result = new ArrayList<IWorkItem>();

				ItemHandleAwareHashSet historyItems = new ItemHandleAwareHashSet();
				// History items are collected so that the loops below can skip them.
				historyItems.addAll(Arrays.asList(historyElements));

				IAuditableClient auditableClient = getAuditableClient();
				List cachedWorkItems = auditableClient.findAllCachedAuditables(getItemProfile());

				synchronized (fMutex)
				{
					// Only a null pattern counts as a reset; the search then yields nothing and
					// the size is recorded as EMPTY.
					if (fMatcher.isReset())
					{
						fLastResultSize = ResultSize.EMPTY;
						return new SearchResult(result.toArray(), true);
					}
					for (Iterator iter = cachedWorkItems.iterator(); iter.hasNext();)
					{
						IWorkItem workItem = (IWorkItem) iter.next();
						if (!historyItems.contains(workItem) && fMatcher.matches(workItem, monitor) &&
							fFilterList.select(workItem))
						{
							result.add(workItem);
						}
					}

					// Records how many cached items survived the history check, the matcher and
					// the filters.
					fLastResultSize = new ResultSize(result.size(), -1);
				}

				return new SearchResult(result.toArray(), true);
			}
			catch (NotLoggedInException e)
			{
				// do nothing in case of error
				return new SearchResult(new Object[0], true);
			}
			catch (TeamRepositoryException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui",
						IStatus.ERROR, e.getLocalizedMessage(), e));
			}
		}
	}

	/**
	 * Queries the server and hands back one page per call. The first call builds the query from
	 * the current matcher and records its size. Later calls continue the same result through
	 * fResult, fTotal and fMax, which persist in this job instance.
	 */
	private class RepositoryBasedSearchJob extends CacheBasedSearchJob
	{
		private static final int PAGE_SIZE = 10;
		private static final int MAX_ITEMS = 100;

		private IQueryResult<IResolvedResult<IWorkItem>> fResult = null;
		/**
		 * Counts every item fetched, including those dropped afterwards for being in history or
		 * failing a filter.
		 */
		private int fTotal = 0;
		/**
		 * Server match total capped at MAX_ITEMS; this is both the stop point and the divisor for
		 * progress.
		 */
		private int fMax = 0;

		private RepositoryBasedSearchJob(FilteringElementSelector viewer)
		{
			super(viewer);
		}

		protected SearchResult getSearchResult(Object[] historyElements, IProgressMonitor monitor)
				throws CoreException
		{
			ItemHandleAwareHashSet historyItems = new ItemHandleAwareHashSet();
			historyItems.addAll(Arrays.asList(historyElements));

			try
			{
				if (fResult == null)
				{
					fResult = getQueryClient()
							.getResolvedExpressionResults(fProjectArea,
									fMatcher.getExpression(monitor), getItemProfile());
					fResult.setPageSize(PAGE_SIZE);
					fResult.setLimit(MAX_ITEMS);

					monitor.beginTask(Messages.WorkItemSelector_SEARCHING_PROGRESS,
							MAX_ITEMS);

					ResultSize resultSize = fResult.getResultSize(monitor);
					// With 250 server matches fMax is 100; with 40 it is 40. A total of 0 leaves
					// fMax at 0, which skips progress reporting and makes the first page the last.
					fMax = Math.min(resultSize.getTotal(), MAX_ITEMS);
					fLastResultSize = resultSize;
				}

				List<IResolvedResult<IWorkItem>> page = fResult.nextPage(monitor);
				// Scales each page to the 100 work units begun above. With fMax 40, a page of 10
				// reports 10*100/40 = 25 units. Integer division can leave units unreported: fMax
				// 30 gives 33 per page, 99 in all.
				if (fMax > 0)
					monitor.worked((page.size() * MAX_ITEMS) / fMax);

				// Uses the raw page size, so the stop test counts server items rather than
				// displayed ones.
				fTotal += page.size();

				List<IWorkItem> result = new ArrayList<IWorkItem>();
				synchronized (fMutex)
				{
					if (fMatcher.isReset())
					{
						// A reset during paging returns an empty result marked as final.
						return new SearchResult(result.toArray(), true);
					}
					for (Iterator<IResolvedResult<IWorkItem>> iter = page.iterator(); iter.hasNext();)
					{
						IWorkItem workItem = iter.next().getItem();
						// The pattern is not tested again here, because the server query already
						// applied the matcher's expression.
						if (!historyItems.contains(workItem) && fFilterList.select(workItem))
						{
							result.add(workItem);
						}
					}
				}

				// quit search if no more results available
				boolean isLastPage = !fResult.hasNext(null) || fTotal >= fMax;
				// Paging ends when the server has no further results or when fMax items have been
				// fetched. With fMax 100 and a page size of 10, that is after the tenth page.
				if (isLastPage)
					monitor.done();

				return new SearchResult(result.toArray(), isLastPage);
			}
			catch (NotLoggedInException e)
			{
				// do nothing in case of error
				return new SearchResult(new Object[0], true);
			}
			catch (ItemNotFoundException e)
			{
				// do nothing in case of error
				return new SearchResult(new Object[0], true);
			}
			catch (TeamRepositoryException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui",
						IStatus.ERROR, e.getMessage(), e));
			}
		}
	}

	protected Object[] getHistoryElements()
	{
		return getHistoryElements(new NullProgressMonitor());
	}
	
	/**
	 * Returns recent items that are in the local cache, still match the current pattern and pass
	 * every added filter, newest first. Any repository failure, including being logged out or
	 * unresolved attributes, gives an empty array.
	 */
	protected Object[] getHistoryElements(IProgressMonitor monitor)
	{
		try
		{
			List<IWorkItem> recentWorkItems = fgSelectionHistory.getWorkItems(getAuditableClient(), getItemProfile());
			List<IWorkItem> filteredWorkItems = new ArrayList<IWorkItem>(recentWorkItems.size());
			for (IWorkItem workItem : recentWorkItems) {
				if (fMatcher.matches(workItem, monitor) && fFilterList.select(workItem)) {
					filteredWorkItems.add(workItem);
				}
			}
			return filteredWorkItems.toArray();
		}
		catch (TeamRepositoryException e)
		{
			// do nothing in case of error
		}
		return new Object[0];
	}

	private IQueryableAttribute getAttribute(String identifier) throws TeamRepositoryException
	{
		// Throws ItemNotFoundException if the sync job has not resolved this identifier for
		// fProjectArea.
		return fResolvedAttributes.getAttribute(fProjectArea, identifier);
	}

	private ItemProfile<IWorkItem> getItemProfile()
	{
		// Built on first use and then reused for every query and cache lookup made by this
		// selector.
		if (fItemProfile == null)
		{
			Set<String> properties = new HashSet<String>();
			properties.addAll(IWorkItem.SMALL_PROFILE.getProperties());
			properties.add(IWorkItem.SUMMARY_PROPERTY);
			properties.add(IWorkItem.DESCRIPTION_PROPERTY);
			properties.add(IWorkItem.OWNER_PROPERTY);
			properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
			properties.add(IWorkItem.STATE_PROPERTY);

			fItemProfile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, properties);
		}
		return fItemProfile;
	}

	private IAuditableClient getAuditableClient() throws NotLoggedInException
	{
		return (IAuditableClient) getRepository().getClientLibrary(IAuditableClient.class);
	}
	
	private IQueryClient getQueryClient() throws NotLoggedInException
	{
		return (IQueryClient) getRepository().getClientLibrary(IQueryClient.class);
	}
	
	/**
	 * Returns the logged in Team Repository.
	 * 
	 * @return the logged in repository
	 * @throws NotLoggedInException
	 */
	private ITeamRepository getRepository() throws NotLoggedInException
	{
		// An unset repository and a logged-out repository both throw; the search jobs turn that
		// into empty results.
		if ((fRepository != null) && fRepository.loggedIn()) return fRepository;

		throw new NotLoggedInException();
	}

	/**
	 * Debounces parameter changes. Each call overwrites the stored values and schedules this
	 * runnable on the display 500 ms later, so run applies whatever values are stored when the
	 * timer fires.
	 */
	private class ParameterUpdater implements Runnable
	{
		private String fText;
		private boolean fCurrentUserOnly;
		private boolean fOpenStatesOnly;

		public void setSearchParameters(String text, boolean currentUserOnly, boolean openStatesOnly)
		{
			fText = text;
			fCurrentUserOnly = currentUserOnly;
			fOpenStatesOnly = openStatesOnly;

			// Calling getDisplay on a disposed widget throws an SWT exception, so nothing is
			// scheduled once the table is gone.
			if (!getTable().isDisposed())
				getTable().getDisplay().timerExec(500, this);
		}

		public void run()
		{
			// The table may have been disposed during the delay.
			if (!getTable().isDisposed())
				updateSearchParameters(fText, fCurrentUserOnly, fOpenStatesOnly);
		}
	}

	/**
	 * One set of search parameters. On first use it builds the query expression and a client-side
	 * filter from them and caches both.
	 */
	private class WorkItemMatcher
	{
		private Expression fFilterExpression;
		private IFilter fFilter;

		private String fPattern;
		private boolean fCurrentUserOnly;
		private boolean fOpenStatesOnly;

		public WorkItemMatcher(String pattern, boolean currentUserOnly, boolean openStatesOnly)
		{
			fPattern = pattern;
			fCurrentUserOnly = currentUserOnly;
			fOpenStatesOnly = openStatesOnly;
		}

		public boolean matches(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException
		{
			return getFilter(monitor).select(workItem);
		}

		public boolean isReset()
		{
			if (fPattern == null)
				return true;

			return false;
		}

		private IFilter getFilter(IProgressMonitor monitor) throws TeamRepositoryException
		{
			if (fFilter == null)
				fFilter = WorkItemFilter.createFilter(fPattern, fProjectArea, getExpression(monitor), monitor);

			return fFilter;
		}

		public Expression getExpression(IProgressMonitor monitor) throws TeamRepositoryException
		{
			if (fFilterExpression == null)
			{
				if (fExpression != null)
					fFilterExpression = new Term(0, new Expression[] { fExpression, createFilterExpression() });
				else
					fFilterExpression = createFilterExpression();
			}

			return fFilterExpression;
		}

		private Expression createFilterExpression() throws TeamRepositoryException
		{
			int id = getId(fPattern);

			// create search expression
			List<Expression> expressions = new LinkedList<Expression>();
			// An id search ignores owner, state and type, and ignores the project area unless the
			// selector is scoped. For example, "#42" finds item 42 in any project area, still
			// subject to the base expression.
			if (id > -1)
			{
				expressions.add(new AttributeExpression(getAttribute(IWorkItem.ID_PROPERTY),
						AttributeOperation.EQUALS, new Integer(id)));
				
				if (fProjectAreaScoped) 
					expressions.add(new AttributeExpression(getAttribute(IWorkItem.PROJECT_AREA_PROPERTY),
						AttributeOperation.EQUALS, fProjectArea));
			}
			else
			{
				// Text searches stay inside the set project area whether or not the selector is
				// scoped.
				if (fProjectArea != null)
					expressions.add(new AttributeExpression(getAttribute(IWorkItem.PROJECT_AREA_PROPERTY),
							AttributeOperation.EQUALS, fProjectArea));
				
				if (fCurrentUserOnly)
					expressions.add(new AttributeExpression(getAttribute(IWorkItem.OWNER_PROPERTY),
							AttributeOperation.EQUALS, getRepository().loggedInContributor()));

				if (fOpenStatesOnly)
					expressions.add(new VariableAttributeExpression(getAttribute(IWorkItem.STATE_PROPERTY),
							AttributeOperation.EQUALS, new StatusVariable(5)));
				
				if (fWorkItemType != null) {
					expressions.add(new AttributeExpression(getAttribute(IWorkItem.TYPE_PROPERTY), AttributeOperation.EQUALS, fWorkItemType.getIdentifier()));
				}
				
				// Always added, so this branch yields at least one expression; an empty pattern
				// also ends up here with an empty CONTAINS value.
				expressions.add(new AttributeExpression(getAttribute("all"),
						AttributeOperation.CONTAINS, fPattern));
			}

			// Both branches add at least one expression, so get(0) never reads an empty list. A
			// single expression is returned without wrapping it in a Term.
			if (expressions.size() > 1)
			{
				return new Term(0, expressions.toArray(new Expression[expressions.size()]));
			}
			return expressions.get(0);
		}

		private int getId(String pattern)
		{
			// Returns the number for "#123" or "123", otherwise -1. "#" and "12ab" fail to parse
			// and give -1. "-5" gives -1 because '-' is neither '#' nor a digit. Numbers beyond
			// int range also fail to parse.
			if (pattern.length() == 0)
				return -1;

			char first = pattern.charAt(0);
			if (first == '#' || Character.isDigit(first))
			{
				try
				{
					String idText = first == '#' ? pattern.substring(1) : pattern;
					return Integer.parseInt(idText);
				}
				catch (NumberFormatException e)
				{
					// do nothing
				}
			}

			return -1;
		}
	}

	/**
	 * Selects an element only when every added filter does; with no filters, everything passes.
	 * Adding a filter that is already present (by equals) has no effect.
	 */
	private static class FilterList implements IFilter
	{
		private ArrayList<IFilter> fFilters = new ArrayList<IFilter>();

		public boolean select(Object toTest)
		{
			for (Iterator iter = fFilters.iterator(); iter.hasNext();)
			{
				IFilter filter = (IFilter) iter.next();
				if (!filter.select(toTest))
				{
					return false;
				}
			}
			return true;
		}

		public void addFilter(IFilter filter)
		{
			if (!fFilters.contains(filter))
				fFilters.add(filter);
		}

		public void removeFilter(IFilter filter)
		{
			fFilters.remove(filter);
		}

		public void clearFilters()
		{
			fFilters.clear();
		}
	}

	static class SelectionHistory
	{
		/**
		 * Equality and hash use only the item id, so indexOf finds the entry for the same work
		 * item whatever its timestamp.
		 */
		static class Entry
		{
			UUID itemId;
			Date lastAccessed;

			public Entry(IWorkItemHandle handle)
			{
				this(handle, new Date());
			}

			public Entry(IWorkItemHandle handle, Date timestamp)
			{
				this.itemId = (UUID) handle.getItemId();
				this.lastAccessed = timestamp;
			}

			public boolean equals(Object obj)
			{
				if (obj instanceof Entry)
				{
					return ((Entry) obj).itemId.equals(itemId);
				}
				return false;
			}

			public int hashCode()
			{
				return itemId.hashCode();
			}
		}

		private int fMaximum;
		private LinkedList<Entry> fHistory;

		public SelectionHistory(int max)
		{
			fMaximum = max;
			fHistory = new LinkedList<Entry>();
		}

		/**
		 * An existing entry keeps its position and takes the newer timestamp; a null timestamp on
		 * either side leaves it unchanged. New entries are appended, and the public callers sort
		 * and prune afterwards.
		 */
		private void add(Entry addition)
		{
			// see if entry is already here - then update instead
			int index = fHistory.indexOf(addition);
			if (index > -1)
			{
				Entry existing = fHistory.get(index);
				if (existing.lastAccessed != null && addition.lastAccessed != null && existing.lastAccessed.before(addition.lastAccessed))
					existing.lastAccessed = addition.lastAccessed;
			}
			else
			{
				fHistory.add(addition);
			}
		}

		/**
		 * Relies on sort having run first: the list is then newest first, so trimming the end
		 * drops the oldest entries.
		 */
		private void prune()
		{
			while (fHistory.size() > fMaximum)
				fHistory.removeLast();
		}

		private void sort()
		{
			Collections.sort(fHistory, new Comparator<Entry>()
			{
				public int compare(Entry o1, Entry o2)
				{
					// The arguments are swapped so that later dates sort first.
					return Dates.compareTo(((Entry) o2).lastAccessed,
							((Entry) o1).lastAccessed);
				}
			});
		}

		public synchronized void add(IWorkItemHandle handle)
		{
			add(new Entry(handle));

			sort();
			prune();
		}

		public synchronized void add(IWorkItemHandle[] handles)
		{
			for (IWorkItemHandle handle : handles) {
				add(new Entry(handle));
			}
			
			sort();
			prune();
		}

		public synchronized void initFromHistory() 
		{
			WorkItemEditorHistoryEntry[] history = ClientModel.getHistoryManager().getHistoryEntries();
			// Reads at most fMaximum editor history entries and keeps their recorded dates.
			for (int i = 0; i < Math.min(history.length, fMaximum); i++)
			{
				add(new Entry(history[i].getWorkItem(), history[i].getDate()));
			}
			
			sort();
			prune();
		}

		/**
		 * Walks the history newest first and returns only items found in the client cache with
		 * this profile. Nothing is fetched from the server, so uncached items are left out.
		 */
		public List<IWorkItem> getWorkItems(IAuditableClient auditableClient, ItemProfile profile) {
			List<IWorkItem> workItems = new LinkedList<IWorkItem>();

			for (Iterator iter = fHistory.iterator(); iter.hasNext();)
			{
				Entry entry = (Entry) iter.next();
				IWorkItemHandle handle = (IWorkItemHandle) auditableClient.createAuditableHandle(
						IWorkItem.ITEM_TYPE, entry.itemId, null);	

				// try to find the cached item, if it cant be located, do not add it to the list
				IAuditable workItem = auditableClient.findCachedAuditable(handle, profile);
				if (workItem != null)
					workItems.add((IWorkItem) workItem);
			}

			return workItems;
		}
	}

	/**
	 * Holds the queryable attributes resolved per project area.
	 */
	private static class ResolvedAttributes
	{
		/**
		 * Maps a project area's item id to its attributes, keyed by attribute identifier.
		 */
		private HashMap<UUID, HashMap<String, IQueryableAttribute>> fMap = new HashMap<UUID, HashMap<String, IQueryableAttribute>>();

		public void resolve(ITeamRepository repository, IProjectAreaHandle additionalProjectArea, IProgressMonitor monitor) throws TeamRepositoryException
		{
			IAuditableClient auditableClient = (IAuditableClient) repository.getClientLibrary(IAuditableClient.class);
			IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);

			Set<IProjectAreaHandle> projectAreas = new ItemHandleAwareHashSet();
			projectAreas.addAll(ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(repository));
			if (additionalProjectArea != null) {
				projectAreas.add(additionalProjectArea);
			}
			
			// Looks up six attributes per area; any that are not found are skipped.
			for (IProjectAreaHandle projectAreaHandle : projectAreas) {
				
				addAttribute(projectAreaHandle, factory.findAttribute(projectAreaHandle, IWorkItem.ID_PROPERTY, auditableClient, monitor));
				addAttribute(projectAreaHandle, factory.findAttribute(projectAreaHandle, IWorkItem.PROJECT_AREA_PROPERTY, auditableClient, monitor));
				addAttribute(projectAreaHandle, factory.findAttribute(projectAreaHandle, IWorkItem.OWNER_PROPERTY, auditableClient, monitor));
				addAttribute(projectAreaHandle, factory.findAttribute(projectAreaHandle, IWorkItem.STATE_PROPERTY, auditableClient, monitor));
				addAttribute(projectAreaHandle, factory.findAttribute(projectAreaHandle, IWorkItem.TYPE_PROPERTY, auditableClient, monitor));
				addAttribute(projectAreaHandle, factory.findAttribute(projectAreaHandle, "all", auditableClient, monitor));
			}
		}

		/**
		 * True only when at least one attribute was found for the area; a null handle gives false.
		 */
		public boolean isResolved(IProjectAreaHandle projectAreaHandle)
		{
			if (projectAreaHandle == null) return false;
			HashMap<String, IQueryableAttribute> attributeMap = fMap.get(projectAreaHandle.getItemId());
			if (attributeMap != null && !attributeMap.isEmpty()) return true;
			return false;
		}

		private void addAttribute(IProjectAreaHandle projectAreaHandle, IQueryableAttribute attribute)
		{
			HashMap<String, IQueryableAttribute> attributeMap = fMap.get(projectAreaHandle.getItemId());
			// The map is created even when the attribute is null. An area where nothing was found
			// therefore has an empty map: isResolved reports false and getAttribute throws for
			// every identifier.
			if (attributeMap == null)
			{
				attributeMap = new HashMap<String, IQueryableAttribute>();
				fMap.put((UUID) projectAreaHandle.getItemId(), attributeMap);
			}
			
			if (attribute != null) {
				attributeMap.put(attribute.getIdentifier(), attribute);
			}	
		}

		public IQueryableAttribute getAttribute(IProjectAreaHandle projectAreaHandle, String identifier) throws ItemNotFoundException
		{
			// An unresolved area and a missing identifier both throw ItemNotFoundException.
			HashMap<String, IQueryableAttribute> attributeMap = fMap.get(projectAreaHandle.getItemId());
			if (attributeMap == null)
				throw new ItemNotFoundException(Messages.WorkItemSelector_ATTRIBUTE_NOT_FOUND);

			IQueryableAttribute attribute = (IQueryableAttribute) attributeMap.get(identifier);
			if (attribute == null)
				throw new ItemNotFoundException(Messages.WorkItemSelector_ATTRIBUTE_NOT_FOUND);

			return attribute;
		}
	}

	private static ElementLabelProvider createLabelProvider()
	{
		// Delegates to StandardLabelProvider and caches the label of the most recent element, so
		// text, image and font requests for the same element in a row compute it once.
		return new ElementLabelProvider()
		{
			private StandardLabelProvider fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
			private ViewerLabel fCachedLabel;
			private Object fLastElement;

			public String getText(Object element)
			{
				ViewerLabel label = getLabel(element);
				return label != null ? label.getText() : ""; //$NON-NLS-1$
			}

			public ImageDescriptor getImageDescriptor(Object element)
			{
				ViewerLabel label = getLabel(element);
				if (label == null) return null;

				Image image = label.getImage();
				// Wraps the label's existing image in a descriptor rather than loading a new one.
				return image != null ? ImageDescriptor.createFromImage(image) : null;
			}

			public Font getFont(Object element)
			{
				ViewerLabel label = getLabel(element);
				return label != null ? label.getFont() : null;
			}

			public void dispose()
			{
				fLabelProvider.dispose();
				fLabelProvider = null;
			}

			private ViewerLabel getLabel(Object element)
			{
				// After dispose the provider is gone, so text falls back to "" and image and font
				// to null.
				if (fLabelProvider == null) return null;
				// Compares by identity: a different object equal to the last one gets a fresh
				// label.
				if (element == fLastElement) return fCachedLabel;

				// If updateLabel sets no text, the unknown-label message stays as the displayed
				// text.
				ViewerLabel label = new ViewerLabel(Messages.WorkItemSelector_UNKNOWN_LABEL, null);
				fLabelProvider.updateLabel(label, element);

				fLastElement = element;
				fCachedLabel = label;

				return label;
			}
		};
	}

	/**
	 *  Returns the {@link ResultSize} of the last query that was used to query the server for matching work items
	 *  {@link ResultSize#getTotal()} can be used to determine how many items matched the last search, the number
	 *  may be greater than the items found though as the search will stop after a total of 100 items were found
	 *  
	 * @return ResultSize of the last query executed, otherwise {@link ResultSize#UNINITIALIZED}
	 */ 
	public ResultSize getLastResultSize()
	{
		return fLastResultSize;
	}
}
