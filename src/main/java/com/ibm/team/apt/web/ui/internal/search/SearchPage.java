/*
 * Runs the plan search page: it reads search parameters from the page URL, turns them into a
 * query, runs that query under the progress service and shows one page of results in a grid with
 * pagination above and below. User actions do not run queries directly. The filter box, tabs, team
 * area pulldown, archive button, progress checkbox and pagination links each build a modified
 * SearchParams, and updatePageWithNewSearchParams turns it into a URL. setViewOptions then takes
 * SearchParams, syncs every control to them in updateUIState, builds a QueryDescriptor and calls
 * doSearch. fCurrentParams holds the parameters currently shown. fSearchResultCache keeps
 * SearchResult objects so that moving to another page of the same query can reuse loaded results.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.FilterBox;
import com.ibm.jdojo.jazz.ui.PaginationControl;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.lang.ICallable;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.query.PredefinedQueries;
import com.ibm.team.apt.api.common.query.RelationshipQueries;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.apt.web.client.internal.query.SearchResult;
import com.ibm.team.apt.web.ui.internal.IPage;
import com.ibm.team.apt.web.ui.internal.page.PlanningSearchProvider;
import com.ibm.team.apt.web.ui.internal.presentations.IValueChangedListener;
import com.ibm.team.apt.web.ui.internal.presentations.IValueChangedObservable;
import com.ibm.team.apt.web.ui.internal.presentations.TeamAreaComboPresentation;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.rtc.foundation.web.ui.widgets.FlatButton;
import com.ibm.team.rtc.foundation.web.ui.widgets.Separator;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.SlashBasedIndentProvider;

public class SearchPage extends _Widget implements _Templated, com.ibm.team.apt.web.ui.internal.IPage, IValueChangedObservable<String> {

        /**
         * Single-argument callback type; it is used to pass the team-area-link handler to the
         * result gadget factory, which receives the clicked team area handle.
         */
        public interface ICallableWithArgs<R, A> extends IJSFunction {
            R call(A arg );
        }

        /**
         * Set on the widget prototype so the templated mixin can find the page markup, which
         * supplies the ft* attach-point elements used below.
         */
        @InitializeInPrototype
        private final String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/search/templates/SearchPage.html"); //$NON-NLS-1$
        
        /**
         * Prefix of the browser local storage keys; with STORAGE_DELIMITER and a flag it forms
         * keys such as STORAGE_ID + ":" + "showProgress".
         */
        private final static String STORAGE_ID = "com.ibm.team.apt.web.ui.internal.search"; //$NON-NLS-1$
        private final static String STORAGE_DELIMITER = ":"; //$NON-NLS-1$
        private final static String PROGRESS_FLAG = "showProgress"; //$NON-NLS-1$
        
        /**
         * String forms of booleans used in SearchParams and local storage; getBooleanValue treats
         * only "true" as true, so null, "" or any other text reads as false.
         */
        public final static String TRUE = "true"; //$NON-NLS-1$
        public final static String FALSE = "false"; //$NON-NLS-1$

        /**
         * Dwell time for the filter box, so a search navigation happens only after typing pauses
         * rather than on every keystroke.
         */
        private final static int SEARCH_FILTER_TIMEOUT = 600;
        
        public final static String HIDDEN_CLASS = "hidden"; //$NON-NLS-1$
        
        /**
         * CSS class added to the grid once a result page has been rendered and removed when new
         * parameters arrive, so the DOM shows whether the visible rows match the current search.
         */
        public final static String SEARCH_REULTS_READY_CLASS = "search-results-ready" ; //$NON-NLS-1$

        /**
         * Exclusive upper bound for a pageSize taken from the URL; setViewOptions accepts values
         * from 1 to 511 only.
         */
        public final static int MAX_PAGE_SIZE=512;
        
        /**
         * Creation arguments for SearchPage; the constructor copies all three fields into the
         * widget.
         */
        public static class SearchPageAttrs extends _Widget._WidgetParameters {
            IUIItemHandle<IProjectArea> fProjectArea;
            IServiceProvider fServiceProvider;
            int fPageSize;

            // constructor arguments are mapped onto the fields of the same name
            public SearchPageAttrs( 
            		IUIItemHandle<IProjectArea> fProjectArea, 
            		IServiceProvider fServiceProvider, 
            		int fPageSize ) {
            }
        }
        
        /**
         * Checkbox whose click() both flips the checked state and runs the click handler, so code
         * can act like a user click; toggleButton flips the state without running the handler.
         */
        public static class ProgressCheckBox extends CheckBox {
            public ProgressCheckBox(CheckBox.CheckBoxParameters attrs) {
                super(attrs);
            }
            public void click() {
                setChecked(!isChecked());
                // A synthetic MouseEvent is passed because the handler signature needs one; the
                // handlers in this page never read it.
                fOnClickHandler.handleClick(new MouseEvent());
            }
            public void toggleButton() {
                setChecked(!isChecked());
            }
        }

        /**
         * Flat button used as a toggle. click() only runs the handler, because the handler created
         * in createShowArchivedButton flips the checked state and the label itself.
         */
        public static class ShowArchivedButton extends FlatButton {
            public ShowArchivedButton(FlatButton.FlatButtonParameters attrs) {
                super(attrs);
            }
            public void click() {
                fOnClickHandler.handleClick(new MouseEvent());
            }
            public void updateLabel() {
                // The label names the action a click will perform, so a checked button (archived
                // shown) offers to exclude them.
                String label = isChecked() ? "Exclude archived team areas and iterations" : "Include archived team areas and iterations";
                setLabel(label);
            }
        }
        
        /**
         * Attach points filled from the HTML template; fNoPlansFoundMessage is not one of them and
         * is created lazily by doSearchWithProgress the first time a search returns nothing.
         */
        private HTMLElement ftQueryLabel;
		private HTMLElement ftContextHelp;
        private HTMLElement ftResults;
        private HTMLElement ftPaginationTop;
        private HTMLElement ftPaginationBottom;
        private HTMLElement ftSticky;
        private HTMLElement ftTeamAreaPulldown;
        private HTMLElement ftToolbar;
        private HTMLElement fNoPlansFoundMessage;
        // templated
        private HTMLElement ftPlanSearchBox;
        private HTMLElement ftTabBox;
        protected HTMLElement ftQueryControls;

        // attached 
        private GridViewer fViewer;
        private ViewModel fViewModel;
        
        // props
        private SearchResultTransformer fTransformer;
        private IUIItemHandle<IProjectArea> fProjectArea;
        private IServiceProvider fServiceProvider;
        private int fPageSize;
        protected ProgressCheckBox fProgressToggle;
        protected ShowArchivedButton fShowArchivedButton;
        protected TeamAreaComboPresentation fTeamAreaPulldown;
        protected Sticky fSticky;
        /**
         * Listeners told about a team area handle by setTeamAreaValue; the team area pulldown
         * registers itself through this page as its IValueChangedObservable.
         */
        private JSArray<IValueChangedListener<String>> fTeamAreaListeners = new JSArray<IValueChangedListener<String>>();

        // internal
        private SearchResult fCurrentSearchResult;
        /**
         * Parameters last applied by setViewOptions; several handlers clone them before editing so
         * this object stays as it is until the next navigation.
         */
        protected SearchParams fCurrentParams = new SearchParams();
        private SearchResultCache fSearchResultCache = new SearchResultCache();
        private PaginationControl fPaginationTop;
        private PaginationControl fPaginationBottom;
        private PageHoverHelp fPageHelp;
        private String fTextDir;
        /**
         * Subscription for bidi text direction changes; it is only made when a base text direction
         * is known and is released in destroy.
         */
        private dojo.SubscribeHandle fOnStorageChangeHandle;
        
        /**
         * Only copies the creation arguments; the widgets are built later in postCreate, so
         * methods that touch controls must not run before that.
         */
        public SearchPage(
            SearchPageAttrs attrs ) {
            fProjectArea = attrs.fProjectArea;
            fServiceProvider = attrs.fServiceProvider;
            fPageSize = attrs.fPageSize;
        }
        
        /**
         * Stores the result and pushes it to the view model only when that model exists; before
         * postCreate the result is kept and applied there.
         */
        public void setSearchResult( SearchResult searchResult ) {
            fCurrentSearchResult = searchResult;
            if (fViewModel != null) {
                fViewModel.setInput( fCurrentSearchResult );
            }
        }
        
        @Override
        public void postCreate() {
            super.postCreate();
            
            dojo.addClass(domNode, "searchPage"); //$NON-NLS-1$
            
            // The sticky wrapper is created first so the controls placed later sit inside a
            // container that already exists.
            fSticky = Sticky.createSticky( ftSticky );
            
            //Control bar on top of the viewer
            FilterBox.FilterBoxParameters filterBoxParams = new FilterBox.FilterBoxParameters();
            // Fires after the dwell time. It navigates only when the trimmed text differs from the
            // current keywords, so adding or removing surrounding spaces starts no new search. It
            // resets index to "0" because the old page offset does not apply to a new result set.
            FilterBox.IOnChange filterChangeListener = new FilterBox.IOnChange() {
                public void onChange(String filterValue) {
                	String trimmedValue = dojo.trim(filterValue);
                    if (fCurrentParams.keywords != trimmedValue) {
                        fCurrentParams.keywords = trimmedValue;
                        fCurrentParams.index = "0"; //$NON-NLS-1$
                        updatePageWithNewSearchParams(fCurrentParams);
                    }
                }
            };
            filterBoxParams.onChange = filterChangeListener;
            filterBoxParams.dwellTime = SEARCH_FILTER_TIMEOUT;
            // Keeps the typed case so keywords reach the query exactly as entered.
            filterBoxParams._maintainCase = true;
            fPlanSearchBox = new FilterBox( filterBoxParams );
            fPlanSearchBox.placeAt(ftPlanSearchBox);
            
            fPageHelp = new PageHoverHelp(new PageHoverHelp.PageHoverHelpParameters("com.ibm.team.apt.web.ui.page_plan_overview_web")); //$NON-NLS-1$
			fPageHelp.placeAt(ftContextHelp);
            
            // Both toggles must exist before createToolbar, which places them in order: archive
            // button, separator, progress checkbox.
            fProgressToggle = createShowProgressCheckbox();
            fShowArchivedButton = createShowArchivedButton();
            
            // toolbar with the archive and progress toggles
            createToolbar( fShowArchivedButton, fProgressToggle );
            // create team area drop-down
            QueryableComboView.QueryableComboViewParams tParms = new QueryableComboView.QueryableComboViewParams();
            tParms.ariaLabel = "Team Area:";
            tParms.isStaticReadOnly = false;
            tParms.indentProvider = new SlashBasedIndentProvider();
            // The pulldown is given this page so it can register as a value-changed listener and
            // receive team area handles from setTeamAreaValue.
            fTeamAreaPulldown = new TeamAreaComboPresentation( this, tParms, ftTeamAreaPulldown );
            
            // The team area list is fetched from the server only on the first open of the
            // pulldown, unless setTeamAreaValue needs it sooner.
            fTeamAreaPulldown.addOnFirstClickAction(new ICallable<Undefined, Exception>() {
            	@Override
            	public Undefined call() throws Exception {
            		doFetchProcessAreas();			            		
            		return null;
            	}
            });
            
            fTeamAreaPulldown.addSelectionChangedListener( new CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>>() {
				@Override
                public void invokeCallback(AbstractView.ViewChangedEvent<QueryableComboAction> callbackArg) {
					// The current params are cloned so updateTeamAreaSearchParams can edit the
					// copy and the original can still be compared afterwards.
					SearchParams incomingSearchParams = (SearchParams) SearchPage.this.getViewOptions();
					SearchParams params = (SearchParams) dojo.clone(incomingSearchParams); 
					String teamAreaHandle = callbackArg.value.id;
					// forceReplace is false, so choosing "all team areas" clears relatedItemId and
					// relationshipType instead of keeping the old team.
					params = updateTeamAreaSearchParams(params, teamAreaHandle, false);
					//only update page if the team area has changed
					if (!params.relatedItemId.equals(incomingSearchParams.relatedItemId) || !params.relationshipType.equals(incomingSearchParams.relationshipType)) { 
						updatePageWithNewSearchParams(params);
					}
				}
			});
            
            // callback for team area links in the search results
            ICallableWithArgs<Undefined, String> callable = new ICallableWithArgs<Undefined, String>() {
				@Override
				public Undefined call(String teamAreaHandle) {
					SearchParams params = (SearchParams) dojo.clone((SearchParams) SearchPage.this.getViewOptions());
					params = updateTeamAreaSearchParams(params, teamAreaHandle, true);
					// The team pulldown is shown only for the all-plans and current-plans queries,
					// so a team link clicked under My Plans switches to current plans to keep the
					// team filter visible and in use.
					String myPlans = PredefinedQueries.MYPLANS.getId();
                    if(myPlans.equals(params.predef)) {
                        params.predef = PredefinedQueries.CURRENTPLANS.getId();                       
                    }
					updatePageWithNewSearchParams(params);
					return null;
				}
            };
            
            //Result Viewer
            SearchResultGadgetFactory gadgetFactory = new SearchResultGadgetFactory( fServiceProvider, callable );
            fViewer = new GridViewer(new GridViewer.GridViewerAttrs( gadgetFactory, new SearchResultTableStyle() ));
            fViewModel = new ViewModel();
            // The view model drives the grid: later setInput and updateModel calls on it refresh
            // the rows.
            fViewModel.setViewer( fViewer );
            fViewer.placeAt(ftResults);

            // fTextDir may already be set before postCreate; otherwise the widget default is read,
            // and with no direction no bidi subscription is made.
            if (fTextDir == null) {
                fTextDir = BidiUtil.getWidgetBaseTextDir();
            }            
            if (fTextDir != null) {
                // changeBaseTextDir runs on each "bidiStorageChanged" publish and re-applies the
                // direction to the grid.
                fOnStorageChangeHandle = dojo.subscribe( "bidiStorageChanged", this, "changeBaseTextDir" ); //$NON-NLS-1$ //$NON-NLS-2$
                fViewer.setBaseTextDir(fTextDir);
            }

            // The transformer gets the progress service and a callback that empties the result
            // cache, so cached SearchResult objects can be dropped on its request.
            fTransformer = new SearchResultTransformer( 
                (IProgressService)fServiceProvider.getService( IProgressService.class ),
                new ICallable<Undefined, Exception>() {
                    @Override
                    public Undefined call() throws Exception {
                        fSearchResultCache.clear();
                        return null;
                    }
                });
            fViewModel.setModelTransformer( fTransformer );
            // Applies a result given through setSearchResult before the view model existed.
            if (fCurrentSearchResult != null) {
                fViewModel.setInput( fCurrentSearchResult );
            }
            
            // create 2xpagination controls
            PaginationControl.PaginationControlAttrs paginationControlAttrs = new PaginationControl.PaginationControlAttrs();
            paginationControlAttrs.increment = fPageSize;
            paginationControlAttrs.getNextHref = getNextPageBuilder();			
            paginationControlAttrs.getPreviousHref = getPreviousPageBuilder();
            fPaginationTop = createPagination( paginationControlAttrs, ftPaginationTop );
            fPaginationBottom = createPagination( paginationControlAttrs, ftPaginationBottom );
        }
        
        /**
         * Builds next-page links from a clone of the current params with index set to the start
         * offset supplied by the control, so the live params are left as they are.
         */
        public PaginationControl.IHrefBuilder getNextPageBuilder() {			
            return new PaginationControl.IHrefBuilder() {
                public String getHref(PaginationControl pageControl, final int startPage, int nextStart) {                        
                    final SearchParams currentSearchParams = (SearchParams) dojo.clone((SearchParams) getViewOptions());
                    if (currentSearchParams != null) {
                        // The offset becomes a string because all SearchParams values travel as
                        // URL query text.
                        currentSearchParams.index = JSNumbers.toString(nextStart);
                        return convertSearchParamsToURL(currentSearchParams);    
                    }
                    // "#" is a link that leaves the page in place, used when there are no current
                    // params.
                    return "#"; //$NON-NLS-1$
                }
            }; 
        }
        
        /**
         * Builds previous-page links the same way as getNextPageBuilder, but derives the index
         * from the control's startPage and increment.
         */
        public PaginationControl.IHrefBuilder getPreviousPageBuilder() {			
            return new PaginationControl.IHrefBuilder() {
                public String getHref(PaginationControl pageControl, final int startPage, int nextStart) {                        
                    final SearchParams currentSearchParams = (SearchParams) dojo.clone((SearchParams) getViewOptions());
                    if (currentSearchParams != null) {
                        currentSearchParams.index = JSNumbers.toString(startPage - (pageControl.increment + 1));
                        return convertSearchParamsToURL(currentSearchParams);    
                    }
                    return "#"; //$NON-NLS-1$
                }
            };
        }
        
        /**
         * Releases the child widgets created in postCreate and the bidi subscription before the
         * base widget is destroyed; calling it before postCreate would find these fields null.
         */
        @Override
        public void destroy(boolean preserveDom) {
            fViewer.destroy(preserveDom);
            fPaginationTop.destroy(preserveDom);
            fPaginationBottom.destroy(preserveDom);
            fPageHelp.destroy(preserveDom);
            if ( fOnStorageChangeHandle != null ) {
                dojo.unsubscribe( fOnStorageChangeHandle );
            }
            super.destroy(preserveDom);
        }

        @Override
        public void onActivatePage() {
            fViewer.setActive(true);
        }

        @Override
        public void onDeactivatePage() {
            // Stops progress resolution in the transformer while the page is hidden;
            // updateProgressBar turns it back on from the checkbox on the next setViewOptions.
            fTransformer.setResolveProgress(false);
            fViewer.setActive(false);
        }

        /**
         * Entry point for new parameters. The order matters: controls are synced first, the query
         * is built from the params, old results are marked stale, the page size and index are
         * read, and only then is the search started.
         */
        @Override
        public void setViewOptions( IWorkspaceAction.ActionParams options ) throws IPage.InvalidOptionsException {
            SearchParams searchParams = (SearchParams)options;
            // The incoming object becomes the current params directly, without a copy, so later
            // edits to it change fCurrentParams.
            fCurrentParams = searchParams;
            
            // False when the team area pulldown must first move off an archived team area; in that
            // case no query runs.
            boolean doRunQuery = updateUIState(fCurrentParams);

            // Throws InvalidOptionsException when the params select no query, which happens before
            // any search state changes below.
            QueryDescriptor queryDescriptor = convertSearchParamsToQueryDescriptor(fCurrentParams);

            markSearchResultsAsOld();

            //Use the page size from the params, if present.
            if (searchParams.pageSize != null) {
                // Example: pageSize "50" sets fPageSize and both pagination increments to 50. "0",
                // "512" or text that does not parse fail the range check and keep the current
                // size.
                int newPageSize = JSNumbers.parseInt(searchParams.pageSize);
                if (newPageSize > 0 && newPageSize < MAX_PAGE_SIZE) {
                    fPageSize = newPageSize; 
                    fPaginationTop.increment =  newPageSize;
                    fPaginationBottom.increment =  newPageSize;
                }
            }
            int resultIndex = 0;
            if (searchParams.index !=null) {
                // The index is the offset of the first result to show, such as "50" for the third
                // page at 25 per page.
                resultIndex = JSNumbers.parseInt(searchParams.index);
            }
            if(doRunQuery) {
                // URL-driven searches never jump straight into a single found plan and have no
                // fallback query.
                doSearch( queryDescriptor, resultIndex, false /*fOpenSingleResult*/, null /*noResultQuery*/);  
            }
        }

        @Override
        public IWorkspaceAction.ActionParams getViewOptions() {
            // Returns the live params object; callers that edit it clone it first, except the
            // progress checkbox handler.
            return fCurrentParams;
        }

        @Override
        public String getPageLabel() {
            return "Plans"; //$NON-NLS-1$
        }

        @Override
        public void addValueChangedListener(IValueChangedListener<String> valueChangedListener) {
            // Duplicates are allowed; each copy is notified.
            fTeamAreaListeners.push( valueChangedListener );
        }

        @Override
        public void removeValueChangedListener(IValueChangedListener<String> valueChangedListener) {
            // Removes only the first matching entry; a listener that was added twice stays
            // registered once.
            int idx = fTeamAreaListeners.indexOf( valueChangedListener );
            if( idx != -1 ) {
                fTeamAreaListeners.splice(idx, 1);
            } 
        }
        
        /**
         * Syncs every control to the params and returns whether the query may run. Team area
         * handling comes last because its result is the only one that can block the query.
         */
        public boolean updateUIState(SearchParams searchParams) {
            // The query controls are hidden when neither a predefined query nor the home flag is
            // given, such as for a pure keyword or relationship search.
            if (searchParams.predef == null && searchParams.home == null) {
                searchControlsVisible(false);
            } else {
                searchControlsVisible(true);
            }

            boolean doRunQuery = true;

            // show/hide tabs
            createOrUpdateTabs( searchParams );            
            updateSearchText(searchParams);
            updateShowArchivedButton(searchParams);
            updateProgressBar(searchParams);   
            doRunQuery &= updateTeamArea(searchParams);
            
            return doRunQuery;
        }
        
        /**
         * Hides the query controls with the HIDDEN_CLASS CSS class and hides the team pulldown
         * through its own visibility setter.
         */
        public void searchControlsVisible(Boolean visible) {
            dojo.toggleClass(ftQueryControls, HIDDEN_CLASS , !visible);
            fTeamAreaPulldown.setVisible(visible);
        }

        /**
         * URL-backed search state. Every field is a string or null because dojo.objectToQuery
         * turns it into the hash part of the page URL; booleans use TRUE and FALSE.
         */
        public static class SearchParams extends IWorkspaceAction.ActionParams {
            public String home;
            public String keywords;
            public String predef;
            public String relationshipType;
            public String relatedItemId;
            public String currentOnly;
            public String pageSize;
            public String index;   
            public String tq;
            public String showProgress;
            public String showArchived;
        }
        
        private  ShowArchivedButton createShowArchivedButton() {
            // The handler flips the button, relabels it and navigates with showArchived set to the
            // new state and index "0", since the result set changes.
            FlatButton.FlatButtonParameters params = new FlatButton.FlatButtonParameters("Include archived team areas and iterations", PlanImagePool.ARCHIVE.toUri(), new AbstractFormWidget.IClickHandler() {

                @Override
                public boolean handleClick(MouseEvent e) {
                    fShowArchivedButton.setChecked(!fShowArchivedButton.isChecked());
                    fShowArchivedButton.updateLabel();
                    // Cloned so the navigation URL carries the new state while fCurrentParams
                    // keeps the shown state.
                    SearchParams params = (SearchParams) dojo.clone((SearchParams) SearchPage.this.getViewOptions());
                    params.showArchived = getShowArchivedButtonState();
                    params.index = JSNumbers.toString(0);
                    updatePageWithNewSearchParams(params);
                    // Returning false from the click handler is passed back to the widget's click
                    // handling.
                    return false; 
                }});
            return new ShowArchivedButton(params);
        }

        private ProgressCheckBox createShowProgressCheckbox() {
            // The checkbox starts unchecked; updateProgressBar sets its real state from the URL or
            // local storage.
            CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters("Show Progress", false, new AbstractFormWidget.IClickHandler() {
                @Override
                public boolean handleClick(MouseEvent e) {
                    // Not cloned: updateShowProgressSearchParams writes showProgress straight into
                    // fCurrentParams before the navigation.
                    SearchParams params = (SearchParams) getViewOptions();       
                    params =  updateShowProgressSearchParams( params );
                    updatePageWithNewSearchParams(params);
                    return false;
                }
            });
            return new ProgressCheckBox(params);
        }

        /**
         * Adds the widgets in the given order with a Separator between neighbours and none after
         * the last; with no widgets an empty toolbar is placed.
         */
        private Toolbar createToolbar(_Widget... content) {
            Toolbar toolbar = new Toolbar();
            for (int i = 0; i < content.length; i++) {
                boolean isLastWidget = i == content.length - 1;
                _Widget widget = content[i];
                toolbar.addChild(widget);
                if (!isLastWidget) {
                    toolbar.addChild(new Separator());
                }
            }
            dojo.place(toolbar.domNode, ftToolbar);
            return toolbar;
        }

        /**
         * A showProgress value in the URL wins. Without one, the stored preference is used, and
         * when storage is unsupported or empty getLocalStorage gives null, which reads as
         * unchecked. The transformer then follows the checkbox either way.
         */
        private void updateProgressBar(SearchParams searchParams) {
            if (searchParams.showProgress != null) {
                fProgressToggle.setChecked(getBooleanValue(searchParams.showProgress));
            } else {
                final String key = getLocalStorageKey( PROGRESS_FLAG );
                fProgressToggle.setChecked(getBooleanValue(getLocalStorage(key)));
            }
            fTransformer.setResolveProgress(fProgressToggle.isChecked());
        }

        /**
         * Puts non-empty trimmed keywords into the filter box. null, empty or whitespace-only
         * keywords fall through to the clearing step below.
         */
        private void updateSearchText(SearchParams searchParams) {
            if ( searchParams.keywords != null ){
                String trimmedValue = dojo.trim(searchParams.keywords);
                if ( trimmedValue != "" ) { //$NON-NLS-1$
                    fPlanSearchBox.setValue( trimmedValue );
                    return;
                }
            } 
            
            // If the user has clicked in the field, don't null the value as this will
            // cancel their search
            if(!fPlanSearchBox.focused) {
                fPlanSearchBox.setValue(null);
            }
        }

        /**
         * Syncs the pulldown with the params and decides whether the query may run. Example: the
         * URL asks to hide archived items while the pulldown shows them and has an archived team
         * selected, so showArchivedChanged and requireTeamAreaUpdate are both true and false is
         * returned.
         */
        private boolean updateTeamArea( SearchParams params ) {
            String teamAreaHandle = params.relatedItemId;
            String relationshipType = params.relationshipType;
            // XOR is true exactly when the requested archived state differs from the pulldown's
            // current state.
            boolean showArchivedChanged = getBooleanValue(params.showArchived) ^ fTeamAreaPulldown.isArchivedShown();
            boolean requireTeamAreaUpdate = showArchivedChanged && fTeamAreaPulldown.isCurrentTeamArchived();

            if (showArchivedChanged) {
                fTeamAreaPulldown.showArchived(getBooleanValue(params.showArchived));
            }

            fTeamAreaPulldown.setVisible(shouldTeamAreaBeVisible(params));

            // Without a team relationship type or without a handle, the pulldown falls back to all
            // team areas; the check avoids resetting it when it is already there.
            if (!isTeamRelationshipType(relationshipType) || teamAreaHandle == null) {
                if (!fTeamAreaPulldown.isAllTeamAreasSelected()) {
                	fTeamAreaPulldown.setToAllTeamAreas();
                }
            }
            else {
                setTeamAreaValue(teamAreaHandle);
            }
            // The query is blocked only when the archived setting changed while an archived team
            // was selected.
            return !requireTeamAreaUpdate;
        }

        /**
         * Clicking runs the button's handler, which flips the state and navigates to a URL
         * carrying it, so this syncs the button only when its state differs from the params.
         */
        private void updateShowArchivedButton(SearchParams params) {
            if (fShowArchivedButton.isChecked() != getBooleanValue(params.showArchived)) {
                fShowArchivedButton.click();
            }
        }

        /**
         * Loads the team area list first when the pulldown has none, then hands the handle to each
         * registered listener in registration order.
         */
        private void setTeamAreaValue(String teamAreaHandle) {
            if (!fTeamAreaPulldown.isInputSet()) {
                doFetchProcessAreas();
            }
            for(int i=0; i<fTeamAreaListeners.length; i++) {
                fTeamAreaListeners.get(i).onValueChanged( teamAreaHandle );
            }        
        }

        /**
         * Writes the checkbox state both into the params and into local storage, so a later visit
         * without showProgress in the URL restores it; storage writes are skipped when
         * unsupported.
         */
        private SearchParams updateShowProgressSearchParams(SearchParams params) {
            params.showProgress = getProgressToggleState();
            setLocalStorage(getLocalStorageKey(PROGRESS_FLAG), getProgressToggleState());
            return params;
        }

        /**
         * Returns the params untouched when they hold a non-team relationship. Otherwise it resets
         * index to "0" and sets relatedItemId to the new team area with relationshipType TEAM, or
         * clears both when the new team area is null. With forceReplace false and all team areas
         * selected in the pulldown, the new team area counts as null.
         */
        private SearchParams updateTeamAreaSearchParams( SearchParams params, String newTeamArea, boolean forceReplace ) {
        	if (!isRelationshipTypeApplicableForUpdate(params)) {
        		return params;
        	}
             
        	params.index = "0"; //$NON-NLS-1$
            String currentTeamArea = params.relatedItemId;
            if(!forceReplace && fTeamAreaPulldown.isAllTeamAreasSelected()){
            	newTeamArea = null;
            } 
            // Leaves the relationship fields as they are when the team area is unchanged; index
            // has already been reset to "0".
            if (currentTeamArea.equals(newTeamArea)) {
            	return params;
            }
            params.relationshipType = newTeamArea != null ? RelationshipQueries.TEAM.getIdentifier() : null;
            params.relatedItemId = newTeamArea;
            return params;
        }

        /**
         * True for a missing or empty relationship type or a team-based one, which are the only
         * cases where the team pulldown may rewrite the relationship.
         */
        private boolean isRelationshipTypeApplicableForUpdate(SearchParams params) { 
        	if (params != null && (params.relationshipType == null || params.relationshipType.equals("") || isTeamRelationshipType(params.relationshipType))) { //$NON-NLS-1$
        		return true;
        	}
        	return false;
		}

		/**
		 * Accepts both the single-team and the team-hierarchy relationship identifiers.
		 */
		private boolean isTeamRelationshipType(String relationshipType) {
			if (!RelationshipQueries.TEAM.getIdentifier().equals(relationshipType) && !RelationshipQueries.TEAMHIERARCHY.getIdentifier().equals(relationshipType)) {
				return false;
			}
        	return true;
        }
        
        /**
         * Factory for the pagination controls, kept separate so subclasses can supply their own
         * control.
         */
        protected PaginationControl createPagination( PaginationControl.PaginationControlAttrs attrs, HTMLElement element ) {
            return new PaginationControl( attrs, element );
        }

        /**
         * doSearchWithProgress reads the controls through these getters rather than the fields.
         */
        protected PaginationControl getPaginationTop() {
            return fPaginationTop;
        }

        protected PaginationControl getPaginationBottom() {
            return fPaginationBottom;
        }
        
        //=============================================
        // Tabs
        //=============================================
        public FilterBox fPlanSearchBox;
        /**
         * Tabs keyed by predefined query id; null until the first createOrUpdateTabs call builds
         * them.
         */
        public JSMap<TabWidget> fTabs;
        
        /**
         * The first call builds one tab per search scope; later calls only update them. On update
         * the tab for searchParams.predef is selected and every other tab's link is rebuilt from
         * the current params with its own predef and index "0", so switching tabs keeps keywords
         * and filters but restarts at the first result. The selected tab's link is not rebuilt.
         */
        public void createOrUpdateTabs( final SearchParams searchParams ) {
            if ( fTabs != null ) { // if already created, just update
                for ( String tabKey : fTabs.keys() ) {
                    TabWidget tab = fTabs.get(tabKey);
                    if ( tabKey == searchParams.predef ) {
                        tab.setSelected(true);
                    } else {
                        tab.setSelected(false);
                        SearchParams tabSearchParams = (SearchParams) dojo.clone(searchParams);
                        tabSearchParams.predef = tabKey;
                        tabSearchParams.index = "0"; //$NON-NLS-1$
                        tab.setLink( convertSearchParamsToURL(tabSearchParams) );
                    }
                }

                return;
            }

            // Init the tabs if we did't do it yet
            fTabs = new JSMap<TabWidget>();
            // getSearchScopes gives the scopes in reversed order, and tabs are placed in that
            // order.
            for ( PlanningSearchProvider.SearchScope scope : getSearchScopes() ) {

                // create a copy to avoid messing with the original
                SearchParams tabSearchParams = (SearchParams) dojo.clone( searchParams );
                tabSearchParams.index = "0"; //$NON-NLS-1$
                tabSearchParams.predef = scope.fPredefinedQuery.getId();

                TabWidget.TabWidgetParams params = new TabWidget.TabWidgetParams( scope.fLabel );              
                params.fUrl = convertSearchParamsToURL( tabSearchParams );

                TabWidget newTab = new TabWidget( params );
                if ( searchParams.predef == scope.fPredefinedQuery.getId() ) {
                    newTab.setSelected( true );
                } else {
                    newTab.setSelected( false );
                }
                

                newTab.placeAt(ftTabBox);
                fTabs.put(tabSearchParams.predef, newTab);
            }
        }


        /**
         * getStringValue maps true to "true" and false to "false" for use in URL params and
         * storage.
         */
        public String getProgressToggleState() {
            return getStringValue( fProgressToggle.isChecked() );
        }

        public String getShowArchivedButtonState() {
            return getStringValue( fShowArchivedButton.isChecked() );
        }

        public static String getStringValue(boolean value) {
            return value ? TRUE : FALSE;
        }
        
        /**
         * Strict match: only the exact string "true" gives true, so null, "" or "TRUE" all give
         * false.
         */
        public static boolean getBooleanValue(String value) {
            return TRUE.equals(value);
        }
        
        /**
         * Returns whether the value was written; without local storage support the preference is
         * simply not kept.
         */
        private boolean setLocalStorage(String key, String value) {
            if (HTML5Features.LocalStorage.isSupported()) {
                BrowserEnvironment.window.localStorage.setItem(key, value);
                return true;
            }
            return false;
        }

        /**
         * Example: the flag "showProgress" gives STORAGE_ID followed by ":showProgress".
         */
        private String getLocalStorageKey(String flag) {
            return JSArrays.join(new String[]{STORAGE_ID, flag}, STORAGE_DELIMITER);
        }
        
        private String getLocalStorage(String key) {
            if (HTML5Features.LocalStorage.isSupported()) {
                return BrowserEnvironment.window.localStorage.getItem(key); 
            }
            return null;
        }

        private PlanningSearchProvider.SearchScope[] getSearchScopes() {
            // reversed copy of the scopes, the original array stays untouched
            PlanningSearchProvider.SearchScope[] copy = (PlanningSearchProvider.SearchScope[]) JSArrays.slice( PlanningSearchProvider.SearchScope.values(), 0 );
            return (PlanningSearchProvider.SearchScope[]) JSArrays.reverse( copy );
        }

        /**
         * The team area filter applies only to the all-plans and current-plans predefined queries;
         * any other predef, including null, hides it.
         */
        private static boolean shouldTeamAreaBeVisible(SearchParams params) {
            String allPlans = PredefinedQueries.ALLPLANS.getId();
            String currentPlans = PredefinedQueries.CURRENTPLANS.getId(); 
            if(!allPlans.equals(params.predef) && !currentPlans.equals(params.predef)){ 
                return false;
            }
            return true;
        }

        /**
         * Removing the ready class on new parameters lets the DOM show that the visible rows are
         * stale until markSearchResultsAsReady runs.
         */
        private void markSearchResultsAsOld() {
            dojo.removeClass(fViewer.domNode, SEARCH_REULTS_READY_CLASS);
        }

        private void markSearchResultsAsReady() {
            dojo.addClass(fViewer.domNode, SEARCH_REULTS_READY_CLASS);
        }

        //============================================================
        // Search
        //============================================================

        public static QueryDescriptor convertSearchParamsToQueryDescriptor( SearchParams searchParams ) throws IPage.InvalidOptionsException {
            String keywords = null;
            String sequenceId = null;
            if (searchParams.keywords != null) {
                String trimmedValue = dojo.trim(searchParams.keywords);
                if(trimmedValue != ""){ //$NON-NLS-1$
                    keywords = trimmedValue;
                }
            } 

            if (searchParams.tq != null) {
                sequenceId = searchParams.tq;
            }
            
            QueryDescriptor queryDescriptor = null;
            // Example: predef set to the all-plans id with relationshipType TEAM and a team handle
            // gives a predefined relationship query limited to that team.
            if(shouldTeamAreaBeVisible(searchParams) && searchParams.relationshipType != null ) {
                PredefinedQueries predef = null;
                QueryDescriptor.RelationshipQueryData queryData = null;
                for(PredefinedQueries predefined : PredefinedQueries.values()) {
                    if(predefined.getId() == searchParams.predef) {
                        predef = predefined;
                        break;
                    }
                }
                for(RelationshipQueries relationship : RelationshipQueries.values()) {
                    if(relationship.getIdentifier() == searchParams.relationshipType) {
                    	queryData = new QueryDescriptor.RelationshipQueryData( relationship, UIItemHandle.itemHandleFrom(relationship.getItemType(), searchParams.relatedItemId));
                        break;
                    }
                }
                queryDescriptor = QueryDescriptor.newPredefinedRelationshipQuery(predef, queryData, keywords, sequenceId);
            } else if (searchParams.predef != null) {
                for(PredefinedQueries predefined : PredefinedQueries.values()) {
                    if(predefined.getId() == searchParams.predef) {
                        queryDescriptor = QueryDescriptor.newPredefinedQuery( predefined, keywords, sequenceId );
                        break;
                    }
                }
            } else if(searchParams.relationshipType != null && searchParams.relatedItemId != null) {
                for(RelationshipQueries relationship : RelationshipQueries.values()) {
                    if(relationship.getIdentifier() == searchParams.relationshipType) {
                        QueryDescriptor.RelationshipQueryData queryData = new QueryDescriptor.RelationshipQueryData( relationship, UIItemHandle.itemHandleFrom(relationship.getItemType(), searchParams.relatedItemId));
                        // currentOnly is true only for the exact string "true".
                        queryData.currentOnly = searchParams.currentOnly == TRUE;
                        queryDescriptor = QueryDescriptor.newRelationshipQuery(queryData, sequenceId);
                        break;
                    }
                }
            } else if(keywords!=null) {
                queryDescriptor = QueryDescriptor.newKeywordQuery(keywords, sequenceId);
            } else if(searchParams.home == TRUE) {
                // The home page query ignores keywords and tq and always shows My Plans.
                queryDescriptor = QueryDescriptor.newPredefinedQuery( PredefinedQueries.MYPLANS, null, null);                    
            } else {
                throw new IPage.InvalidOptionsException( searchParams );
            }
            // A predef id that matches no PredefinedQueries value leaves the descriptor null, so
            // showArchived is set only when a descriptor was built.
            if (queryDescriptor != null) {
                queryDescriptor.setShowArchived(getBooleanValue(searchParams.showArchived));
            }
            return queryDescriptor;
        }
        
        /**
         * Run search and show search results in the result area of this page. The query is run  
         * with the progress service.<br/><br/>
         * 
         * @param queryDescriptor The {@link QueryDescriptor} to be executed.
         * @param resultIndex The offset in the search results to the first entry to be shown. Typically this is a multiple 
         *  of the search page size.
         * @param openSingleResult If the search result has only one entry, this parameter controls its behavior.
         *   <code>true</code> means the plan is opened directly,
         *   <code>false</code> means this single entry is shown like any other plan in the list.
         * @param noResultQuery The query to run when the result of <code>queryDescriptor</code> is empty. Typically, it is a less strict query that
         *   the one specified by <code>queryDescriptor</code>. <code>null</code> means the empty result is shown.
         */
        protected void doSearch( 
            final QueryDescriptor queryDescriptor, 
            final int resultIndex,
            final boolean openSingleResult,
            final QueryDescriptor noResultQuery  ) 
        {
            // The title is updated from the requested query at once; doSearchWithProgress sets it
            // again from the result's descriptor once the range has loaded.
            updatePageTitle(queryDescriptor);
            
            IProgressService progressService = (IProgressService)fServiceProvider.getService(IProgressService.class);
            progressService.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {

                @Override
                public Void run(IProgressMonitor monitor) throws RuntimeException {
                    doSearchWithProgress(queryDescriptor, resultIndex, openSingleResult, noResultQuery, monitor);
                    return null;
                }
            });
        }
        
        /**
         * Requests the project hierarchy for the page's project area and gives the returned DTO to
         * the pulldown as a one-element array.
         */
        protected void doFetchProcessAreas() {
        	ServiceResponseHandler<ProcessClient.ProcessAreaDTO> srh =
                new ServiceResponseHandler<ProcessClient.ProcessAreaDTO>(
                     new ServiceResponseHandler.IServiceResponseCallback<ProcessClient.ProcessAreaDTO>() {
                         @Override
                         public void invoke(ProcessClient.ProcessAreaDTO processAreas ) {
                    	     fTeamAreaPulldown.setInput(new ProcessClient.ProcessAreaDTO[]{processAreas});
                         }
                     },
                     new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
                         @Override
                         public void invoke(TeamRepositoryExceptionData e ) {
                             // errors are ignored
                         }
                     });
            
        	ProcessClient.ParmsUUID parms = new ProcessClient.ParmsUUID();
        	parms.uuid = fProjectArea.getItemId();
        	
        	ProcessClient.getProjectHierarchy( srh, parms );
        }
        
        private void doSearchWithProgress( 
            final QueryDescriptor queryDescriptor, 
            final int resultIndex, 
            final boolean openSingleResult, 
            final QueryDescriptor noResultQuery,
            final IProgressMonitor monitor)
        {
            // The cache may return a result that already ran, such as when moving to another page
            // of the same query; then only the missing range is loaded and the message says so.
            final SearchResult searchResult = fSearchResultCache.getSearchResult(fProjectArea, queryDescriptor);
            // The task has 10 units: 7 go to loading the range, and 3 are left for a fallback
            // query when the first returns nothing.
            monitor.beginTask(searchResult.isQueryExecuted() ? "Loading more results" : "Searching Plans", 10);
            // Pagination is disabled only for a fresh query, because the total is not known until
            // it has run.
            if (!searchResult.isQueryExecuted()) {
                getPaginationTop().setEnabled( false );
                getPaginationBottom().setEnabled( false );                
            }
            IFuture.IResultCallback<Void> rangeLoaded = new IFuture.IResultCallback<Void>() {
                @Override
                public void call(Void result) {
                    int resultCount = searchResult.getResultCount();
                    // An empty result with a fallback query runs the fallback at offset 0 with no
                    // further fallback, so at most one retry happens, under the remaining 3 units.
                    if (resultCount == 0 && noResultQuery != null) {
                        doSearchWithProgress(noResultQuery, 0, openSingleResult, null, monitor.child(3, 0));
                    }
                    else if (resultCount == 1 && openSingleResult) {
                        // A single result with openSingleResult replaces the current history entry
                        // with that plan's view, so the back button skips the one-entry list.
                        monitor.done();
                        SearchResult.ResultEntry onlyResult = searchResult.getResult(0);
                        BrowserEnvironment.window.location.replace(PlanningUtil.getPlanViewURI(onlyResult.fPlan.getItemId(), null));                        
                    }
                    else {
                        monitor.done();
                        updatePageTitle( searchResult.getQueryDescriptor() );
                        
                        // The "No plans found." element is created once after the results area and
                        // later only hidden or shown with the "j-hide" class.
                        if (resultCount == 0) {
                            if (fNoPlansFoundMessage == null) {
                                fNoPlansFoundMessage = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML("No plans found."));
                                dojo.place(fNoPlansFoundMessage, ftResults, dojo.Position.after);
                            } else {
                                dojo.removeClass(fNoPlansFoundMessage, "j-hide"); //$NON-NLS-1$
                            }
                        } else if (fNoPlansFoundMessage != null) {
                            dojo.addClass(fNoPlansFoundMessage, "j-hide"); //$NON-NLS-1$
                        }
                        // Grid and pagination changes are made inside one view model update so the
                        // rows and controls change together.
                        fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                            @Override
                            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                                // Rebinding happens only for a different result object; a cached
                                // result already bound keeps its rows and only the visible page
                                // changes.
                                if (fViewModel.getInput() != searchResult) {
                                    setSearchResult(searchResult);
                                }
                                // Selects the visible slice. Example: resultIndex 50 with
                                // fPageSize 25 shows entries 50 to 74.
                                fTransformer.setPageView(resultIndex, fPageSize);

                                // Integer division gives the zero-based page, so index 50 at 25
                                // per page is page 2.
                                getPaginationTop().startPage = resultIndex / fPageSize;
                                getPaginationTop().setTotal( searchResult.getResultCount() );      
                                
                                // The bottom control is hidden when all results fit on one page,
                                // since it would repeat the top control.
                                if ( searchResult.getResultCount() <= fPageSize ) {
                                    dojo.addClass( getPaginationBottom().domNode, "hidden" ); //$NON-NLS-1$
                                } else {
                                    dojo.removeClass( getPaginationBottom().domNode, "hidden" ); //$NON-NLS-1$
                                    getPaginationBottom().startPage = resultIndex / fPageSize;
                                    getPaginationBottom().setTotal( searchResult.getResultCount() );
                                }
                                
                                // Marking ready happens last, after the rows and pagination are
                                // updated.
                                markSearchResultsAsReady();
                                return null;
                            }
                        });
                    }
                }
            };
            
            // Load failures are reported through the message service as an error status; the
            // monitor is not closed on this path.
            IFuture.IResultCallback<Object> errorOccured = new IFuture.IResultCallback<Object>() {
                @Override
                public void call(Object exception) {
                    ((IMessageService)fServiceProvider.getService(IMessageService.class)).showMessage(
                            new Status(Severity.ERROR, "Failed to search plans", exception));
                }
            };
            
            // Loads entries from resultIndex up to resultIndex + fPageSize; the future runs
            // rangeLoaded or errorOccured when done.
            searchResult.ensureRangeLoaded(resultIndex, resultIndex + fPageSize, Future.<Void, Object>newInstance(rangeLoaded, errorOccured, null), monitor.child(7, 0));
        }
        
        /**
         * Writes the query label into the title element, replacing its content. A selected team
         * area is added to the label unless the query is My Plans, and the generic plan-list
         * labels are shown as "Plans".
         */
        private void updatePageTitle( QueryDescriptor queryDescriptor ) {
            
            boolean isPredefMyCurrentPlans = ( 
            		queryDescriptor.fPredefinedQuery != null 
                    && queryDescriptor.fPredefinedQuery.getId().equals(PredefinedQueries.MYPLANS.getId()) );
            
            // The team label is resolved from the pulldown only when a specific team area is
            // selected there.
            if ( !fTeamAreaPulldown.isAllTeamAreasSelected() && !isPredefMyCurrentPlans ) {
                queryDescriptor.setResolvedRelatedItemLabel( fTeamAreaPulldown.getValue().getLabel() );
            }        
            
            //Update the page title
            String newPageTitle = queryDescriptor.getLabel();
            if(newPageTitle.equals("My Current Plans") || newPageTitle.equals("All Plans") || newPageTitle.equals("Current Plans")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    newPageTitle = "Plans"; //$NON-NLS-1$
            }
            dojo.place(dojo.doc.createTextNode( newPageTitle ), ftQueryLabel, dojo.Position.only);
        }
        
        /**
         * Navigates to the URL built from the params with location.assign, which adds a browser
         * history entry; the search is not run here.
         */
        protected void updatePageWithNewSearchParams(SearchParams params) {
            String newHref = convertSearchParamsToURL( params );
            BrowserEnvironment.window.location.assign( newHref );
        }
        
        //============================================================
        // Utils
        //============================================================
        
        public static String convertSearchParamsToURL( SearchParams params ) {
            String href = BrowserEnvironment.window.location.href;
            if (params.keywords != null) {
            	params.keywords = dojo.trim(params.keywords);
            }
            if ("".equals(params.keywords)) { //$NON-NLS-1$
            	params.keywords = null;
            }
            int hashIdx = JSStrings.indexOf( href, "#"); //$NON-NLS-1$
            if ( hashIdx != -1 ) {
                href = JSStrings.slice( href, 0, hashIdx + 1);
                href = href.concat(dojo.objectToQuery(params));
            }
            return href;
        }
        
        /**
         * Removes one leading "#" from an action, so "#predef=a" gives "predef=a"; other strings
         * and null are returned as they are.
         */
        public static  String getActionQuery( String action ) {
            if (action == null)
                return null;
            return (action.indexOf('#')) == 0 ? action.substring(1) : action;
        }
        
        //============================================================
        // BidiStorageChanges
        //============================================================
        private void changeBaseTextDir( String dir ) {
            fTextDir = dir;
            fViewer.setBaseTextDir(fTextDir);
        }
        
        
        /**
         * Callback type with no arguments and no result, for code that builds pagination URLs.
         */
        public static interface IPaginationUrlCreator extends IJSFunction {
            public void invoke();
        }
        
    }
