/*
 * Presents work item queries in a filterable tree grid: the user's own queries as a flat list, or
 * shared queries grouped under scope folders. postCreate wires a GridViewer, a ViewModel with a
 * QueryFilter and transformer, a filter box, and a set of dojo topic subscriptions that call
 * refresh or clear the model. refresh reads the cached view choice and calls the matching fetch
 * method, which either replays cached DTOs after a short delay or asks the server and stores the
 * reply. The show methods then switch the placeholder, busy and grid divs and hand model elements
 * to the ViewModel. Subscription handles are kept in one array so destroy can release them all.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.ui.FilterBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.client.session.Session;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.tags.UnfilteredChildrenTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.workitem.web.cache.internal.Cache;
import com.ibm.team.workitem.web.client.dtos.query.QueryDTO;
import com.ibm.team.workitem.web.client.dtos.query.ScopedQueriesDTO;
import com.ibm.team.workitem.web.client.internal.QueryClient;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.QueryMessages;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.Element;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.Query;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.ScopeFolder;

public class QueryGrid extends _Widget implements _Templated {
	/**
	 * Referenced by the template's ${_messages...} placeholders, so renaming this field breaks the
	 * label substitution.
	 */
	private Class<QueryMessages>							_messages				= QueryMessages.class;

	/**
	 * Last server reply for owned queries; null means not fetched yet or a fetch is in flight,
	 * which forces the next fetch to go to the server.
	 */
	private QueryDTO[]										fMyQueriesDTOs;

	private ScopedQueriesDTO[]								fSharedQueriesDTOs;

	private GridViewer										fGridViewer;

	private ViewModel										fViewModel;

	/**
	 * Makes the initializeQueries topic trigger a refresh only the first time it is published.
	 */
	private boolean											fIsInitialized			= false;

	/**
	 * Each dojoAttachPoint name must match one of the HTMLElement fields below, which are assigned
	 * when the template is built and read by the show methods to toggle visibility.
	 */
	@InitializeInPrototype
	protected String										templateString			=
			"<div dojoAttachPoint='_contentDiv' class=\"com-ibm-team-workitem-web-ui-internal-QueryGrid\">"
					+ "<div dojoAttachPoint='_noQueriesDiv' style='display:none' class='no-value-label'>${_messages.labelNoQueries}</div>"
					+ "<div dojoAttachPoint='_busyLoadingDiv' style='display:none' class='no-value-label'>${_messages.busyLoading}</div>"
					+ "<div dojoAttachPoint='_queriesDiv'></div>"
					+ "</div>";

	private HTMLElement										_queriesDiv;

	/**
	 * Vertical scroll offset saved when a query is deleted and restored after the list is rebuilt;
	 * zero means no restore is pending.
	 */
	private int												_scrollY				= 0;
	/**
	 * Set by the query/deleted listener so that a following builder/postSave publication is
	 * absorbed instead of causing a second refresh.
	 */
	private boolean											_isDeletePending		= false;

	private HTMLElement										_noQueriesDiv;
	private HTMLElement										_busyLoadingDiv;
	private FilterBox										fFilterInput;

	/**
	 * Together with fLastShown, lets a non-forced show call skip rebuilding a list that is already
	 * on screen.
	 */
	private boolean											fIsMyQueriesShown		= false;
	private boolean											fIsSharedQueriesShown	= false;
	
	private String											fLastShown;

	private QueryFilter										fFilter;
	
	/**
	 * Grows by one handle per subscription in postCreate and is walked by destroy.
	 */
	private WindowContext.IDestroyableHandle[]						handles	= new WindowContext.IDestroyableHandle[0];

	/**
	 * Values of the query filter stored in the cache under
	 * {@link #QUERY_FILTER_ID}.
	 */
	public static final String							SHOW_ALL				= "all";
	public static final String							SHOW_MINE				= "owned";
	public static final String							SHOW_SHARED				= "shared";

	/**
	 * Cache key read by refresh; the stored value must be one of the three constants above, and an
	 * absent value makes refresh do nothing.
	 */
	public static final String							QUERY_FILTER_ID			= "com-ibm-team-workitem-query-filter";

	/**
	 * Post-create is called after attach points and templating is done
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void postCreate() {
		// Runs the superclass step first so the attach point fields used below are already set.
		super.postCreate();

		// Create the viewer
		this.fGridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new QueryGridGadgetFactory(),
				new QueryTableStyle()));

		dojo.addClass(this.fGridViewer.domNode, "grid");

		// Create the view model
		this.fViewModel = new ViewModel();
		// The viewer is attached before the filter and transformer so the model has somewhere to
		// render when its input is set.
		this.fViewModel.setViewer(this.fGridViewer);

		this.fFilter = new QueryFilter();
		this.fViewModel.addFilter(this.fFilter);

		// Create the transformation nodes
		QueryGridTransformer transformer = new QueryGridTransformer();
		// Converts the Query and ScopeFolder elements passed to setInput into view entries.
		this.fViewModel.setModelTransformer(transformer);

		// Set the root
		this.fViewModel.setInput(null);

		// Place the viewer
		this.fGridViewer.placeAt(this._queriesDiv);
		
		// Automatically expand unfiltered entries
		this.fViewModel.addPostUpdateRunnable(new IViewModelUpdateFunction<Void, RuntimeException>() {
			// Runs after each model update to keep scope folders and filtered results current.
			public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
				final IViewModelNavigator navigator = updateAccessor.getEntryNavigator(true);
				final JSArray<IViewEntry<?>> toExpand = new JSArray<IViewEntry<?>>();
				updateAccessor.accept(new IViewEntryVisitor() {
					public boolean visit(IViewEntry<?> entry) {
						// Only entries changed by this update are handled, so unchanged rows are
						// neither re-rendered nor re-expanded.
						if (updateAccessor.isModified(entry)) {
							if (EntryUtils.isType(entry, Query.class)) {
								// A changed query also updates its enclosing scope folder, if
								// there is one, so the folder row reflects its children.
								IViewEntry<ScopeFolder> folder =
										navigator.parentEntryOfType(entry, ScopeFolder.class);
								if (folder != null) {
									updateAccessor.update(folder, null);
								}
							}
							// Entries tagged as having unfiltered children are collected so filter
							// matches inside them become visible.
							if (entry.hasTag(UnfilteredChildrenTag.INSTANCE)) {
								toExpand.push(entry);
							}
						}
						return true;
					}
				}, null);
				// Expansion is deferred until the update has finished, as the collected entries
				// are only expanded once the model is stable.
				updateAccessor.executeAfterUpdate(new IViewModelFunction() {
					public void run() {
						for (IViewEntry<?> entry : toExpand.toArray()) {
							fViewModel.setEntryExpandState(entry, true);
						}
					}
				});
				return null;
			}
		}, false);

		// Add a filter input control
		FilterBox.IOnChange filterChangeListener = new FilterBox.IOnChange() {

			public void onChange(String filterValue) {

				if (fFilter != null) {
					// A blank or whitespace-only value gives the filter no matcher, so every entry
					// is selected again.
					fFilter.setFilterCriteria(filterValue);
					fViewModel.refreshFilters();
				}
			}

		};

		FilterBox.FilterBoxParameters filterParms = new FilterBox.FilterBoxParameters();
		filterParms.onChange = filterChangeListener;

		fFilterInput = new FilterBox(filterParms);

		// The filter box is placed as the first child of the grid container, above the viewer
		// placed earlier.
		HTMLElement filterSpan =
				(HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("filter"), _queriesDiv, dojo.Position.first);
		filterSpan.appendChild(fFilterInput.domNode);

		dojo.ITopicListener initListener = new dojo.ITopicListener() {
			public void topicInvoked(Object... args) {
				if (fIsInitialized)
					return;

				fIsInitialized = true;

				refresh(true);
			}

		};
		
		WindowContext.DestroyableSubscribeHandle handle1 = new WindowContext.DestroyableSubscribeHandle();
		// Waits for the page to signal readiness before the first server fetch; later publications
		// are ignored by the guard above.
		handle1.subscribeHandle = dojo.subscribe("pageview/initializeQueries", this, initListener);
		JSArrays.push(handles, handle1);
		
		WindowContext.DestroyableSubscribeHandle viewChangedHandle = new WindowContext.DestroyableSubscribeHandle();
		// The handler is named by string, so renaming _clearRowHighlighting silently breaks this
		// subscription.
		viewChangedHandle.subscribeHandle = dojo.subscribe("workitem/view/changed",this,"_clearRowHighlighting");
		JSArrays.push(handles, viewChangedHandle);
		
		dojo.ITopicListener saveListener = new dojo.ITopicListener()
			{
				public void topicInvoked(Object... args)
				{
					// After a delete the grid has already been refreshed by the delete listener,
					// so one save publication only clears the flag.
					if (_isDeletePending) {
						_isDeletePending = false;
					}
					else {
						refresh(true);
					}
				}
			};

		dojo.ITopicListener saveScrollListener = new dojo.ITopicListener()
			{
				public void topicInvoked(Object... args)
				{
					// The scroll point is captured before the forced refresh clears and rebuilds
					// the list, so the show method can scroll back to it.
					_scrollY = WindowContext.getScrollPoint().y;
					_isDeletePending = true;
					refresh(true);
				}
			};

		WindowContext.DestroyableSubscribeHandle handle2 = new WindowContext.DestroyableSubscribeHandle();
		handle2.subscribeHandle = dojo.subscribe("builder/postSave", this, saveListener);
		JSArrays.push(handles, handle2);
		WindowContext.DestroyableSubscribeHandle handle2b = new WindowContext.DestroyableSubscribeHandle();
		handle2b.subscribeHandle = dojo.subscribe("query/deleted", this, saveScrollListener);
		JSArrays.push(handles, handle2b);

		dojo.ITopicListener refreshListener = new dojo.ITopicListener()
			{
				public void topicInvoked(Object... args)
				{
					// A non-forced refresh reuses cached DTOs when available rather than calling
					// the server.
					refresh(false);
				}
			};

		WindowContext.DestroyableSubscribeHandle handle3 = new WindowContext.DestroyableSubscribeHandle();
		handle3.subscribeHandle = dojo.subscribe("rtc/workitems/actions/refreshQueries", this, refreshListener);
		JSArrays.push(handles, handle3);

		// needed for when a query button is clicked on from a different
		// page
		dojo.ITopicListener showListener = new dojo.ITopicListener()
		{
			public void topicInvoked(Object... args)
			{
				refresh(false);
			}
		};

		WindowContext.DestroyableSubscribeHandle handle3b = new WindowContext.DestroyableSubscribeHandle();
		handle3b.subscribeHandle = dojo.subscribe("rtc/workitems/actions/showQueries", this, showListener);
		JSArrays.push(handles, handle3b);

		dojo.ITopicListener clearListener = new dojo.ITopicListener()
			{
				public void topicInvoked(Object... args)
				{
					// Clears the grid without touching the cached DTOs, so a later non-forced
					// refresh can redisplay them.
					fViewModel.setInput(null);
				}
			};

		WindowContext.DestroyableSubscribeHandle handle4 = new WindowContext.DestroyableSubscribeHandle();
		handle4.subscribeHandle = dojo.subscribe("rtc/workitems/actions/clearQueries", this, clearListener);
		JSArrays.push(handles, handle4);
	}
	
	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);
		// Each stored subscription handle is destroyed, so none of the topic listeners above fire
		// into this widget afterwards.
		for (int i = 0; i < handles.length; i++) {
			handles[i].destroy(preserveDom);
		}
		fGridViewer.destroy(preserveDom);
	}

	public void refresh(boolean forceRefresh)
	{
		// For SHOW_ALL both branches run, and each fetch sets the model input on its own when it
		// completes.
		String filter = (String) Cache.getItem(QUERY_FILTER_ID);

		if (filter == null) {
			return;
		}

		if ((filter == SHOW_ALL) || (filter == SHOW_MINE)) {
			_fetchMyQueries(forceRefresh);
		}
		if ((filter == SHOW_ALL) || (filter == SHOW_SHARED)) {
			_fetchSharedQueries(forceRefresh);
		}
	}
	
	public void _clearRowHighlighting(){
		
		//clear highlighted rows in the grid
		if(this.fGridViewer!=null)
		{
			// Published only when the viewer exists, i.e. after postCreate has run.
			dojo.publish("rtc/foundation/web/gridviewer/clearRowHighlighting",new Object[]{});
		}
	}

	public void _onFilterChange()
	{
		// Placeholder; intentionally empty.
	}

	private void _fetchMyQueries(final boolean forceRefresh)
	{
		//Show already fetched queries after a short delay
		if(!forceRefresh && fMyQueriesDTOs != null){
			// The 250 ms delay shows the cached list asynchronously, the same way a server reply
			// would arrive.
			BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable(){
				public void run()
				{
					_showMyQueries(fMyQueriesDTOs, forceRefresh);
				}
			}, 250);
			
			return;
		}
		// The busy label replaces both other panes until a reply arrives.
		_busyLoadingDiv.style.display = "";
		_queriesDiv.style.display = "none";
		_noQueriesDiv.style.display = "none";

		// Clearing the cache here means a non-forced refresh issued during the request goes to the
		// server again instead of replaying stale data.
		fMyQueriesDTOs = null;
		
		fViewModel.setInput(null);
		
		ServiceResponseHandler.IServiceResponseCallback<QueryDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<QueryDTO[]>()
		{
			public void invoke(QueryDTO[] valueSet)
			{
				// The reply is cached before display so later non-forced refreshes can replay it.
				fMyQueriesDTOs = valueSet;
				_showMyQueries(valueSet, true);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure =
				new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>()
				{
					public void invoke(TeamRepositoryExceptionData result)
					{
						WindowContext.ParmsHandleError parms = new WindowContext.ParmsHandleError();
						// The error handler only reports; the busy label stays visible and the
						// cache stays null.
						parms.summaryMessage = "Error fetching queries";
						parms.detailsMessage = result.message;
						WindowContext.handleError(parms);
					}
				};
		
		WorkItemClient.ParmsGetAllValues params = new WorkItemClient.ParmsGetAllValues();
		params.newWorkItem = "true";
		params.ids = new String[] { "workItemType" };

		ServiceResponseHandler<QueryDTO[]> handler = new ServiceResponseHandler<QueryDTO[]>(onSuccess, onFailure);
		QueryClient.ParmsGetQueriesForOwner parms = new QueryClient.ParmsGetQueriesForOwner();
		// Queries are requested for the signed-in contributor as owner.
		parms.ownerItemId = Session.getAuthenticatedContributor().itemId;

		QueryClient.getQueriesForOwner(parms, handler);
	}

	private void _fetchSharedQueries(final boolean forceRefresh)
	{
		//Show already fetched queries after a short delay
		if(!forceRefresh && fSharedQueriesDTOs != null ) {
			BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable(){
				public void run()
				{
					_showSharedQueries(fSharedQueriesDTOs, forceRefresh);
				}
			},250);
			
			return;
		}
		_busyLoadingDiv.style.display = "";
		_queriesDiv.style.display = "none";
		_noQueriesDiv.style.display = "none";

		fSharedQueriesDTOs = null;
		
		fViewModel.setInput(null);
		
		ServiceResponseHandler.IServiceResponseCallback<ScopedQueriesDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ScopedQueriesDTO[]>()
		{
			public void invoke(ScopedQueriesDTO[] valueSet)
			{
				// TODO: Do we need to wait on this sort for the DTO?
				JSArrays.sort(valueSet,
					new JSArrays.IComparator<ScopedQueriesDTO>()
					{
						// Checks run in order: a first entry of scope 1 or a second of scope 3
						// sorts the first later; the mirror case sorts it earlier; otherwise scope
						// names ascend, with equal names returning -1. Example: scopes 1 "A", 3
						// "Z", 2 "B" end up ordered 3, 2, 1.
						public int compare(ScopedQueriesDTO first, ScopedQueriesDTO second)
						{
							if ((first.scope == 1) || (second.scope == 3)) {
								return 1;
							}

							if ((second.scope == 1) || (first.scope == 3)) {
								return -1;
							}

							if (first.scopeName.compareTo(second.scopeName) > 0) {
								return 1;
							}

							return -1;
						}

					});

				// Stored after sorting, so replays from the cache keep the same folder order.
				fSharedQueriesDTOs = valueSet;

				_showSharedQueries(valueSet, true);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure =
				new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>()
				{
					public void invoke(TeamRepositoryExceptionData result)
					{
						WindowContext.ParmsHandleError parms = new WindowContext.ParmsHandleError();
						parms.summaryMessage = "Error fetching queries";
						parms.detailsMessage = result.message;
						WindowContext.handleError(parms);
					}
				};
		
		WorkItemClient.ParmsGetAllValues params = new WorkItemClient.ParmsGetAllValues();
		params.newWorkItem = "true";
		params.ids = new String[] { "workItemType" };

		ServiceResponseHandler<ScopedQueriesDTO[]> handler =
				new ServiceResponseHandler<ScopedQueriesDTO[]>(onSuccess, onFailure);
		QueryClient.ParmsGetScopedQueries2 parms = new QueryClient.ParmsGetScopedQueries2();
		// Requests scope 1 for the signed-in contributor within the current project area, also
		// returning queries from parent scopes.
		parms.scope = 1;
		parms.projectAreaItemId = ((ProcessClient.ProjectAreaDTO) context.get()).itemId;
		parms.scopeItemId = Session.getAuthenticatedContributor().itemId;
		parms.includeParentScopes = true;

		QueryClient.getScopedQueries2(handler, parms);
	}

	private void _showMyQueries(QueryDTO[] queryDTOs, boolean forceRefresh)
	{
		// A null array shows the no-queries label; an empty but non-null array still takes the
		// grid branch below and shows an empty grid.
		if (queryDTOs == null) {
			_queriesDiv.style.display = "none";
			_busyLoadingDiv.style.display = "none";
			_noQueriesDiv.style.display = "";
			fLastShown = SHOW_MINE;

			fViewModel.setInput(null);

			return;
		}
		_queriesDiv.style.display = "";
		_noQueriesDiv.style.display = "none";
		_busyLoadingDiv.style.display = "none";
		
		// TODO: make this go away.
		if (!forceRefresh && fLastShown == SHOW_MINE && fIsMyQueriesShown) {
			// Put back on positive side of logic
			// TODO: save off last selected query and re-select it here
			return;
		}

		// Set only here, so the early return above applies only after one full build has happened.
		fIsMyQueriesShown = true;

		fLastShown = SHOW_MINE;
		
		Element[] queries = new Element[0];
		if (queryDTOs != null) {
			for (QueryDTO dto : queryDTOs) {
				// Each DTO becomes a flat top-level Query element with no folder.
				JSArrays.push(queries, new Query(dto));
			}
			
		}
		fViewModel.setInput(queries);
		
		
		// TODO: Will break when adding paging, need to save off scroll point in
		// list
		// TODO: Make platform scrollerModifier for this
		if (_scrollY > 0) {
			BrowserEnvironment.window.scrollTo(0, _scrollY);
		}

		_scrollY = 0;
	}

	private void _showSharedQueries(ScopedQueriesDTO[] scopeDTOs, boolean forceRefresh)
	{
		if (scopeDTOs == null) {
			_queriesDiv.style.display = "none";
			_busyLoadingDiv.style.display = "none";
			_noQueriesDiv.style.display = "";
			fLastShown = SHOW_SHARED;

			fViewModel.setInput(null);

			return;
		}
		_queriesDiv.style.display = "";
		_noQueriesDiv.style.display = "none";
		_busyLoadingDiv.style.display = "none";

		// TODO: make this go away.
		if (!forceRefresh && fLastShown == SHOW_SHARED && fIsSharedQueriesShown) {
			// Put back on positive side of logic
			return;
		}

		// Recorded before building so a repeated non-forced show for the same view takes the early
		// return above.
		fIsSharedQueriesShown = true;
		fLastShown = SHOW_SHARED;

		Element[] rootFolders = new Element[0];

		if (scopeDTOs != null) {
			for (ScopedQueriesDTO scopeDTO : scopeDTOs) {
				// One root folder is created per scope DTO in the sorted order, and its queries
				// are added beneath it, so each query's folder is known when the filter looks it
				// up.
				ScopeFolder scopeFolder = new ScopeFolder(scopeDTO);
				JSArrays.push(rootFolders, scopeFolder);

				if (scopeDTO.queries != null) {
					//Put queries into scope now that scope location for them is known
					for (QueryDTO queriesDTO : scopeDTO.queries) {
						scopeFolder.addQuery(new Query(queriesDTO));
					}
				}
			}
		}

		// TODO: Contextual selection
		fViewModel.setInput(rootFolders);

		// Scrolls to the saved offset on every build, including zero, and leaves _scrollY
		// unchanged.
		BrowserEnvironment.window.scrollTo(0, _scrollY);
	}

}
