/*
 * Keeps the state of one plan search in a project area: the token the server returned and an array
 * of result entries, one per matching plan, whose plan records are filled in window by window.
 * ensureRangeLoaded asks the planning client for a window, resolves the returned handles through
 * the item store, and stores each record at its absolute slot. loadProgress then fetches team load
 * data for entries that already hold a non-backlog plan, flagging them so they are not requested
 * twice. acquire and release pass this object to an optional reference counter.
 */
package com.ibm.team.apt.web.client.internal.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.PlanningClient;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanTeamLoadResultDTO;
import com.ibm.team.apt.web.client.internal.dto.SearchResultDTO;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class SearchResult extends DojoObject {
	
	/**
	 * One slot in the result list. The index given at construction serves as the map identifier
	 * and lets loadProgress check that the entry still sits in its slot.
	 */
	public static class ResultEntry extends DojoObject implements IMappable {
		
		private int fResultIndex;
		
		public IPlanRecord fPlan;
		
		public IterationPlanProgressDTO fLoadDTO;
				
		public IProgressLoadCallBack fProgressLoadCallBack;
		
		/**
		 * Set when a progress fetch is issued for this entry and cleared again if that fetch
		 * fails, so loadProgress does not request it twice.
		 */
		protected boolean fLoadRequested;
		
		public ResultEntry(int resultIndex) {
			fResultIndex = resultIndex;
			fLoadRequested = false;
		}
		
		public void setPlan(IPlanRecord plan) {
			fPlan = plan;
		}
		
		public String getIdentifier() {
			return String.valueOf(fResultIndex); 
		}
		
	}
	
	public interface IProgressLoadCallBack extends IJSFunction{
		void onProgressLoaded(IterationPlanProgressDTO progress);
	}
	
	public interface IReferenceCounter {
		void increment(SearchResult result);
		void decrement(SearchResult result);
	}
	

	/**
	 * Plans whose type has this item id are skipped by loadProgress.
	 */
	public static final IUIItemHandle<IPlanType> BACKLOG_PLAN_TYPE =  UIItemHandle.stateHandleFrom(ItemType.PlanTypeDesc, "com.ibm.team.apt.plantype.product.backlog", null);

	/**
	 * Null until the first search response arrives, after which it has one slot per plan reported
	 * by the server.
	 */
	private ResultEntry[] fResults;
	/**
	 * Non-null once a search has answered, and sent back with each later search request.
	 */
	private String fToken;
	private IUIItemHandle<IProjectArea> fProjectArea;
	private QueryDescriptor fQueryDescriptor;
	private IReferenceCounter fReferenceCountManager;
	
	
	public SearchResult(IUIItemHandle<IProjectArea> projectArea, QueryDescriptor queryDescriptor, IReferenceCounter refCountManager) {
		fProjectArea = projectArea;
		fQueryDescriptor = queryDescriptor;
		fReferenceCountManager = refCountManager;
	}
	
	/**
	 * Run the query if necessary. Ensures the result entries are loaded
	 * in the given range.
	 * @param deferred will be informed as soon as this is done
	 */
	public void ensureRangeLoaded(int start, int end, final IFuture<Void,Object> deferred, IProgressMonitor monitor) {
		
		// One unit covers the search call and the other covers resolving plan handles, each given
		// to a child monitor.
		monitor.beginTask("Loading results", 2);
			
		final PlanningClient2  planningClient = PlanningClient2.getInstance();
		final IResultCallback<Object> errCallback = deferred.getErrCallback();
		
		// When the query has already run and every slot in the window holds a plan, no request is
		// made. The window is clipped to the result count, so with 50 results a request for 40 to
		// 60 checks only slots 40 to 49.
		if(fToken!=null) {
			assert(start <= fResults.length);
			if(hasResults(start, JSMath.min(fResults.length, end))) {
				deferred.callback(null);
				return;
			}
		}
		
		IResultCallback<SearchResultDTO> searchResultCallback = new IResultCallback<SearchResultDTO>() {

			@Override
			public void call(SearchResultDTO searchResult) {
				// A first or different token starts a fresh entry array, discarding any plans
				// loaded under the old token.
				if(fToken==null || fToken!=searchResult.token){
					fToken=searchResult.token;
					fResults = new ResultEntry[0];
					for(int i=0;i<searchResult.totalPlans;i++){
						fResults[i] = new ResultEntry(i);
					}
					
				}
				
				assert searchResult.totalPlans == fResults.length;
				
				IUIItemHandle[] planHandles = (IUIItemHandle[]) JSArrays.create();
				if(searchResult.items != null){
					for (String item : searchResult.items){
						JSArrays.push(planHandles, UIItemHandle.fromHandle(item));
					}
				}
				IResultCallback<IPlanRecord[]> plansLoadedCallback = new IResultCallback<IPlanRecord[]>() {

					@Override
					public void call(IPlanRecord[] result) {
						for(int w=0;w<result.length;w++){							
							// The returned records begin at the server's resultIndex, so with
							// resultIndex 20 the record at position 0 goes into slot 20.
							fResults[w+searchResult.resultIndex].setPlan(result[w]);
						}
						deferred.callback(null);
					}
					
				};
				planningClient.getItemStore().withItems(planHandles, Future.newInstance(plansLoadedCallback, errCallback, monitor.child(1, 0)));
			}
			
		};
		// Passes search failures on to the error callback of the caller's deferred.
		IResultCallback<TeamRepositoryException> excErrCallBack = new IResultCallback<TeamRepositoryException>() {

			@Override
			public void call(TeamRepositoryException exception) {
				errCallback.call(exception);	
			}
			
		};
		
		// The second number is a count rather than an end index: start 10 and end 30 ask for 20
		// results.
		planningClient.searchPlans(fProjectArea,fQueryDescriptor,start, end-start, fToken, Future.newInstance(searchResultCallback, excErrCallBack, monitor.child(1, 0)));
	}
	
	/**
	 * The deferred receives only the entries that actually got progress data, which may be an
	 * empty array.
	 */
	public void loadProgress(final JSArray<ResultEntry> toLoad, final IFuture<JSArray<ResultEntry>,Object> deferred) {
		
		final JSArray<String> planIds = new JSArray<String>();
		
		final JSArray<ResultEntry> loaded = new JSArray<ResultEntry>();
		
		for(ResultEntry entry : toLoad.toArray()){
			// Skipped are entries no longer in their slot, entries already holding data or
			// awaiting it, entries without a plan, and backlog plans.
			if(fResults[entry.fResultIndex]!=entry 
					|| entry.fLoadDTO!=null 
					|| entry.fLoadRequested 
					|| entry.fPlan==null 
					|| entry.fPlan.getPlanType().getItemId() == BACKLOG_PLAN_TYPE.getItemId()
					) {
				continue;
			}
			planIds.push(entry.fPlan.getItemId());
			entry.fLoadRequested = true;
		}
		
		ServiceResponseHandler.IServiceResponseCallback<IterationPlanTeamLoadResultDTO> callback = new ServiceResponseHandler.IServiceResponseCallback<IterationPlanTeamLoadResultDTO>() {

			@Override
			public void invoke(IterationPlanTeamLoadResultDTO result) {
				if(result.loadInfos!=null){
					for(IterationPlanProgressDTO loadInfo : result.loadInfos){
						// Each returned load record is matched by plan item id against every entry
						// passed in, and an entry's progress callback, if set, is called with it.
						for(ResultEntry entry : toLoad.toArray()){
							if(entry.fPlan!=null && entry.fPlan.getItemId() == loadInfo.planId){
								entry.fLoadDTO = loadInfo;
								if(entry.fProgressLoadCallBack!=null){
									entry.fProgressLoadCallBack.onProgressLoaded(loadInfo);
								}
								loaded.push(entry);
							}
						}
					}
				}
				deferred.callback(loaded);
			}
		};
		
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> errCallback = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				// The flag is cleared on every entry passed in, including those skipped above, so
				// any of them can be requested again.
				for(ResultEntry entry : toLoad.toArray()){
					entry.fLoadRequested = false;
				}
				deferred.errback(data);
			}
		};
		
		// When no entry qualifies, the deferred is answered at once with an empty array and no
		// request is sent.
		if(planIds.length>0){
			PlanningClient.fetchTeamLoad(new ServiceResponseHandler(callback,errCallback), planIds.toArray());
		}else{
			deferred.callback(loaded);
		}
	}
	
	public boolean isQueryExecuted() {
		if(fToken!=null){
			 return true;
		}
		return false;
	}
	
	public void acquire() {
		if(fReferenceCountManager!=null) {
			fReferenceCountManager.increment(this);
		}
	}
	
	public void release() {
		if(fReferenceCountManager!=null) {
			fReferenceCountManager.decrement(this);
		}
	}

	/**
	 * Returns -1 before any search has answered, which sets this apart from a query with zero
	 * matches.
	 */
	public int getResultCount() {
		return fResults!=null?fResults.length:-1;
	}
	



	public ResultEntry getResult(int index) {
		if(fResults==null){
			return null;
		}
		assert index>=0 && index < fResults.length;
		return fResults[index];
	}

	public QueryDescriptor getQueryDescriptor() {
		return fQueryDescriptor;
	}

	public String getToken() {
		return fToken;
	}
	
	/**
	 * Linear scan comparing plan item ids, returning -1 when no entry matches.
	 */
	public int getIndex(IUIItemHandle<? extends IPlanRecord> plan){
		for(int i=0; i<fResults.length;i++){
			if(fResults[i]!=null && fResults[i].fPlan.getItemId() == plan.getItemId()){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Splicing moves later entries down one slot while their stored index stays the same, so
	 * loadProgress will skip those entries afterwards.
	 */
	public ResultEntry removeResult(IUIItemHandle<? extends IPlanRecord> plan) {
		for(int i=0; i<fResults.length;i++){
			if(fResults[i]!=null && fResults[i].fPlan.getItemId() == plan.getItemId()){
				ResultEntry result = fResults[i];
				JSArrays.splice(fResults, i, 1);
				return result;
			}
		}
		return null;
	}

	/**
	 * True only when every slot from startIndex up to but not including endIndex holds a plan, and
	 * true for an empty range.
	 */
	public boolean hasResults(int startIndex, int endIndex) {
		assert startIndex>=0;
		assert endIndex <= fResults.length;
		for(int i=startIndex;i<endIndex;i++){
			if(fResults[i].fPlan==null){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reports only whether the slot holds an entry, not whether its plan has been loaded.
	 */
	public boolean hasResult(int index) {
		assert index>=0;
		assert index<fResults.length;
		if(fResults[index] != null){
			return true;
		}
		return false;
	}


	
}
