/*
 * Supplies plan search to the platform search UI for the project area of the current context, with
 * three scopes that each map to a predefined plan query. onUpdate runs an asynchronous chain: it
 * obtains a PlanningClient2, searches for one page of plan handles, loads those plans from the
 * item store, then loads each plan's iteration, and finally hands the plan and iteration arrays to
 * handleResults. setInline decides whether results go back as SearchResult objects with a total
 * count or as LegacySearchResult label and handler pairs. onExecute instead sends the browser to
 * the full search page for the same query.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.ui._SearchProvider;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.query.PredefinedQueries;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.apt.web.client.internal.dto.SearchResultDTO;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class PlanningSearchProvider extends _SearchProvider {
	
	/**
	 * Result shape used in inline mode: an HTML-escaped label plus a handler that navigates to the
	 * plan; it carries no icon, URI or total count.
	 */
	public static class LegacySearchResult {
		LegacySearchResult(String label, ISearchResultSelectionHandler handler) {
			this.handler = handler;
			this.label = label;
		}
		
		public ISearchResultSelectionHandler handler;
		public String label;
	}
	
	/**
	 * Each constant's name() is also the scope id registered in the constructor and read back
	 * through SearchScope.valueOf in onUpdate and onExecute, so renaming a constant changes the id
	 * the search UI sends. All three scopes share one icon.
	 */
	public enum SearchScope {
		All(PredefinedQueries.ALLPLANS, "All Plans", ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/page/images/plans-searchscope_obj.png")),
		Current(PredefinedQueries.CURRENTPLANS, "Current Plans", ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/page/images/plans-searchscope_obj.png")),
		MyCurrent(PredefinedQueries.MYPLANS, "My Current Plans", ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", "internal/page/images/plans-searchscope_obj.png"));
		
		public final ImageSource fIcon;
		public final String fLabel;	
		public final PredefinedQueries fPredefinedQuery;

		SearchScope(PredefinedQueries predefinedQuery, String label, ImageSource icon)
		{
			fPredefinedQuery = predefinedQuery;
			fLabel = label;
			fIcon = icon;
		}
	}
	
	/**
	 * Set only when the context carries an item id; every search passes it to searchPlans as the
	 * project area.
	 */
	private IUIItemHandle<IProjectArea> fProjectArea;
	/**
	 * Chooses the result format in handleResults; stays false unless setInline is called.
	 */
	private boolean fIsInline = false;
	
	public PlanningSearchProvider() {
		ProjectAreaContext projectContext = (ProjectAreaContext)context.get();
		// Without a project area id the constructor returns before setting the name, texts or
		// scopes, so the inherited values are left as they are.
		if(projectContext.itemId != null)
			fProjectArea = UIItemHandle.itemHandleFrom(ItemType.ProjectArea, projectContext.itemId);
		else
			return;
		
		
	    this.name = "Plans";
	    this.defaultText = "Search Plans";
	    this.tooltip = "Search Plans";

		// Scopes are registered in enum order (All, Current, MyCurrent), each with the constant's
		// name as id, its label and its icon URI.
		scopes = new Scope[0];
		for (SearchScope scope : SearchScope.values()) {
			JSArrays.push(scopes, new Scope(scope.name(), scope.fLabel, scope.fIcon.toUri()));
		}	    
	}

	@Override
	public void onUpdate(UpdateArgs args) {
		final SearchScope scope = SearchScope.valueOf(args.scope);
		assert scope != null;

		// Shared by every stage of the chain below: any failure reports the fixed message through
		// args.errback and logs the raw error.
		final IFuture.IResultCallback<Object> errorCallback = new IFuture.IResultCallback<Object>() {
			public void call(Object result) {
				args.errback.run("Search failed");
				Console.log(result);
			}
		};

		// The client is created asynchronously, so the whole search runs inside this callback and
		// onUpdate returns before any result exists.
		Types.newInstance(PlanningClient2.class.getName(), new Types.INewInstanceCallback<PlanningClient2>() {
			public void onInstance(final PlanningClient2 planningClient) {

				QueryDescriptor query = QueryDescriptor.newPredefinedQuery(scope.fPredefinedQuery, args.query,
						String.valueOf(new JSDate().getMilliseconds()));

				// Adapts the typed search error to the shared error callback, so a failed search
				// is reported the same way as a failed plan or iteration load.
				IFuture.IResultCallback<TeamRepositoryException> errCallback = new IFuture.IResultCallback<TeamRepositoryException>() {

					public void call(TeamRepositoryException result) {
						errorCallback.call(result);
					}
				};

				final Future<SearchResultDTO, TeamRepositoryException> searchCompleted = new Future<SearchResultDTO, TeamRepositoryException>();
				searchCompleted.setCallback(new IFuture.IResultCallback<SearchResultDTO>() {

					public void call(final SearchResultDTO searchResult) {
						// A null items list yields an empty handle array, so the later loads run
						// on no handles and the UI receives an empty result list.
						IUIItemHandle[] planHandles = (IUIItemHandle[]) JSArrays.create();
						if (searchResult.items != null) {
							String[] items = searchResult.items;
							for (String item : items) {
								JSArrays.push(planHandles, UIItemHandle.fromHandle(item));
							}
						}
						Future<IPlanRecord[], Object> plansLoaded = new Future<IPlanRecord[], Object>();
						plansLoaded.setCallback(new IFuture.IResultCallback<IPlanRecord[]>() {

							public void call(final IPlanRecord[] matchedPlans) {
								// Iteration handles are pushed in plan order, so the iteration at
								// index i belongs to plan i; constructResults and
								// constructLegacyResults rely on withItems returning items in that
								// same order.
								IUIItemHandle[] iterationHandles = (IUIItemHandle[]) JSArrays.create();
								for (IPlanRecord planRecord : matchedPlans) {
									JSArrays.push(iterationHandles, planRecord.getIteration());
								}

								IFuture<IIteration[], Object> onIterations = new Future<IIteration[], Object>();
								onIterations.setCallback(new IFuture.IResultCallback<IIteration[]>() {

									public void call(IIteration[] iterations) {
										// totalPlans comes from the search response rather than
										// from the loaded plans, so it can exceed the number of
										// results on this page.
										handleResults(args, matchedPlans, iterations, searchResult.totalPlans);
									}
								});
								onIterations.setErrCallback(errorCallback);
								planningClient.getItemStore().withItems(iterationHandles, onIterations, new Flag[0]);

							}
						});
						plansLoaded.setErrCallback(errorCallback);
						planningClient.getItemStore().withItems(planHandles, plansLoaded, new Flag[0]);
					}
				});
				searchCompleted.setErrCallback(errCallback);
				// Pages are 1-based: page 3 with maxResults 10 asks for offset 20 and up to 10
				// plans, and page 1 gives offset 0.
				planningClient.searchPlans(fProjectArea, query, (args.page - 1) * args.maxResults, args.maxResults,
						null, searchCompleted);
			}

		});
	}

	@Override
	public boolean onExecute(final ExecuteArgs args) {
		Types.newInstance(PlanningUtil1.class.getName(), new Types.INewInstanceCallback<PlanningUtil1>() {

			public void onInstance(PlanningUtil1 planningUtil) {
				SearchScope scope = SearchScope.valueOf(args.scope);
				assert scope != null;
				QueryDescriptor query = QueryDescriptor.newPredefinedQuery(scope.fPredefinedQuery, args.query,
						String.valueOf(new JSDate().getMilliseconds()));
				BrowserEnvironment.window.location.replace(planningUtil.getSearchURI(query, true));
			}
		});
		return false;
	}
	
	public void setInline(boolean inline) {
		fIsInline = inline;
	}
	
	/**
	 * Pairs each plan with the iteration at the same index and labels it as the plan label
	 * followed by the iteration label in brackets, then HTML-escapes it; a plan "Backlog" in
	 * iteration "Sprint 4" gives "Backlog [Sprint 4]". The navigation target travels in the uri
	 * field, and the click handler only publishes the plan-opened topic.
	 */
	private SearchResult[] constructResults(IPlanRecord[] matchedPlans, IIteration[] iterations){
		SearchResult[] searchResults = new SearchResult[0];
		
		for(int i = 0; i < matchedPlans.length; i++){
			IPlanRecord planRecord = matchedPlans[i];
			IIteration iteration = iterations[i];
			String label = Html.escape(NLS.bind("${0} [${1}]", planRecord.getLabel(), new Object[]{iteration.getLabel()}));
			String icon = planRecord.getIconUri();
			String uri = Location.getItemURI(planRecord);
			SearchResult searchRes = new SearchResult(label, icon, uri);
			searchRes.onclick = new ISearchResultSelectionHandler() {
				public void run() {
					dojo.publish("rtc/plans/page/menu/plan/opened");
				}
			};
			JSArrays.push(searchResults, searchRes);
		}
		return searchResults;

	}
	
	/**
	 * Uses the same index pairing and label format as constructResults, producing one legacy
	 * result per plan.
	 */
	private LegacySearchResult[] constructLegacyResults(IPlanRecord[] matchedPlans, IIteration[] iterations){
		LegacySearchResult[] searchResults = new LegacySearchResult[0];
		
		for(int i = 0; i < matchedPlans.length; i++){
			LegacySearchResult result = constructLegacyResult(matchedPlans[i], iterations[i]);
			JSArrays.push(searchResults, result);
		}
		return searchResults;
	}
	
	private LegacySearchResult constructLegacyResult(final IPlanRecord planRecord, IIteration iteration){
		String label = Html.escape(NLS.bind("${0} [${1}]", planRecord.getLabel(), new Object[]{iteration.getLabel()}));
		// Unlike the non-inline result, this handler itself replaces the window location with the
		// plan's URI before publishing the plan-opened topic.
		LegacySearchResult searchRes = new LegacySearchResult(label, new ISearchResultSelectionHandler() {
			public void run() {
				BrowserEnvironment.window.location.replace(Location.getItemURI(planRecord));
				dojo.publish("rtc/plans/page/menu/plan/opened");
			}
		});
		return searchRes;
	}
	
	private void doCallbackResults(UpdateArgs args, SearchResult[] results, int totalPlans){
		// Wraps this page of results with the flag true and the search's total count.
		args.callback.run(new SearchResults(results, true, totalPlans));
	}
	
	/**
	 * Emitted as a direct JavaScript call of args.callback with the bare array, without the
	 * wrapper and total count used for non-inline results.
	 */
	@Inline("${args}.callback(${results})")
	private native void doCallbackLegacyResults(UpdateArgs args, LegacySearchResult[] results);
	
	private void handleResults(UpdateArgs args, IPlanRecord[] matchedPlans, IIteration[] iterations, int totalPlans){
		// Inline mode drops totalPlans, because the legacy callback takes only the results.
		if(fIsInline){
			LegacySearchResult[] results = constructLegacyResults(matchedPlans, iterations);
			doCallbackLegacyResults(args, results);
		}else{
			SearchResult[] results = constructResults(matchedPlans, iterations);
			doCallbackResults(args, results, totalPlans);
		}
	}
}
