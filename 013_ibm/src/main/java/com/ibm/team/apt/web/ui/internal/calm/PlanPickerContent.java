/*
 * Implements a templated dialog widget that searches the plans of one project area and hands the
 * chosen plans back through a close callback. postCreate builds the list box, wires DOM events and
 * dojo topic subscriptions, and runs an initial search. Key-ups and checkbox clicks reschedule a
 * debounced search. Results arrive as handle strings, are resolved into plan records, shown in the
 * list, and then their iterations are loaded to fill in sublabels. OK, Enter or a double-click
 * turns the selection into PlanPickerResult objects, while Cancel or Escape reports nulls; every
 * keystroke disables OK until a selection topic re-enables it.
 */
package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.query.PredefinedQueries;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.CALMDialogPlanningClient;
import com.ibm.team.apt.web.client.internal.dto.SearchResultDTO;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class PlanPickerContent extends _Widget implements _Templated {
    
    /**
     * Receives the picked results and a return message; _onCancel calls it with null for both
     * arguments.
     */
    public static abstract interface IOnCloseCallback  extends IJSFunction {
        void onClose(PlanPickerResult[] selected, String returnMessage);
    }
    
    /**
     * One picked plan: summary is the plan label, url is built from the application URL and the
     * plan item id, and handleValue comes from the plan's item handle.
     */
    public static class PlanPickerResult {
        public String url;
        
        public String summary;
        
        public String handleValue;
    }

    /**
     * Construction options; the constructor copies each of them into the matching private
     * underscore field.
     */
    public static class PlanPickerContentParams extends _WidgetParameters {
        /**
         * The project area id
         */
        public String projectAreaId;
        
        /**
         * The project area name
         */
        public String projectAreaName;
        
        /**
         * Callback for ok or cancel
         */
        public IOnCloseCallback onCloseCallback;
        
        /**
         * Allow multiple results or not
         */
        public boolean allowMultipleSelection;
        
        /**
         * The URL of the CALM application.  This is used to create CALM URLs for the results
         */
        public String applicationURL;
    }

    /**
     * Template location resolved relative to the module; the domNode fields below are attach
     * points filled from this template before postCreate runs.
     */
    @InitializeInPrototype
    public String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/calm/templates/PlanPickerContent.html"); //$NON-NLS-1$

    /**
     * The grid showing the query results
     */
    protected /*JavaScriptBean*/ HTMLElement /*domNode*/ results;

    /**
     * The input of the query string
     */
    private /*JavaScriptBean*/ HTMLInputElement /*domNode*/ queryInput;

    /**
     * The project area value
     */
    private /*JavaScriptBean*/ HTMLTextAreaElement /*domNode*/ projectAreaValue;

    /**
     * The OK button
     */
    private /*JavaScriptBean*/ HTMLButtonElement /*domNode*/ okCmd;

    /**
     * The cancel button
     */
    private /*JavaScriptBean*/ HTMLElement /*domNode*/ cancelCmd;

    /**
     * The status text
     */
    private /*JavaScriptBean*/ HTMLElement /*domNode*/ status;
    
    /**
     * The checkbox to show only current plans
     */
    private /*JavaScriptBean*/ HTMLInputElement /*domNode*/ checkboxShowCurrent;

    /**
     * The list of matching plans
     */
    private PlanPickerListBox list;

    /**
     * Project area whose plans every search is restricted to.
     */
    private String _projectAreaId;
    
    /**
     * The project area name
     */
    private String _projectAreaName;
    
    /**
     * May be null, in which case _close does nothing and the dialog reports no outcome.
     */
    private IOnCloseCallback _onCloseCallback;
    
    private boolean _allowMultipleSelection;
    
    private String _applicationURL;
    
    /**
     * Debounce delay: each key-up restarts the timer, so a search runs only once typing pauses for
     * this long.
     */
    private int DELAY = 750; // in milliseconds.
    /**
     * Id of the pending search timer; it is zero until the first schedule, and only a positive id
     * is cleared.
     */
    private int intervalID;

    /**
     * Display labels, assigned English text in the constructor.
     */
    protected String ProjectArea;
    protected String EnterSearchString;
    protected String MatchingPlans;
    protected String OkButton;
    protected String CancelButton;
    protected String OnlyCurrentPlans;
    /**
     * _reset writes Disabled to okCmd.disabled to disable OK; _enable and _onOk write EMPTY_STRING
     * to enable it again.
     */
    private String Disabled = "Disabled"; //$NON-NLS-1$
    private String EMPTY_STRING = ""; //$NON-NLS-1$
    
    public PlanPickerContent(PlanPickerContentParams params) {
        super(params);
        _projectAreaId = params.projectAreaId;
        _projectAreaName = params.projectAreaName;
        _onCloseCallback = params.onCloseCallback;
        _allowMultipleSelection = params.allowMultipleSelection;
        _applicationURL = params.applicationURL;
        
        // i18n
        ProjectArea = "Project Area:"; //$NON-NLS-1$
        EnterSearchString = "Use Words Contained in the Plan Name:"; //$NON-NLS-1$
        MatchingPlans   = "Matching Plans:"; //$NON-NLS-1$
        OkButton = "OK"; //$NON-NLS-1$
        CancelButton = "Cancel"; //$NON-NLS-1$
        OnlyCurrentPlans = "Only show current plans"; //$NON-NLS-1$
   }

    /**
     * The order matters: _initalize needs the attach points, event wiring needs the list and
     * nodes, and the initial search fills the list with whatever the query input holds.
     */
    @Override
    public void postCreate() {
        /*
         * Called after postMixInProperties, when domNode and the attach points exist.
         */
        _initalize();
        _connectEvents();
        subscribeEvents();
        _doSearch(); // show initial list
        super.postCreate();
    }

    private void _initalize() {
        // Adds the name as a text node, so markup in the project area name is shown literally
        // rather than parsed.
        projectAreaValue.appendChild(BrowserEnvironment.window.document.createTextNode(_projectAreaName));

        // The list is created only once; if it already exists it is reused and only reattached
        // below.
        if (list == null) {
            // Initialize the list
            final PlanPickerListBox.PlanPickerListBoxConstructorParameters params = new PlanPickerListBox.PlanPickerListBoxConstructorParameters();
            // A double-click confirms straight away with that single entry's plan, ignoring any
            // other selected entries.
            params.ondblClick = new PlanPickerListBox.PlanPickerListBoxConstructorParameters.IDoubleclickCallback() {
                
                public void invoke(PlanPickerListBox.ListBoxEntry entry) {
                    _onOkButton(new IPlanRecord[] { (IPlanRecord)entry.value});
                }
            };
            params.allowMultipleSelections = _allowMultipleSelection;
            list = new PlanPickerListBox(params);
        }

        // Puts the list's DOM into the results container so later replaceChild and tabIndex
        // changes act on it.
        results.appendChild(list.domNode);
    }

    /**
     * Each topic is bound to a method by name with this widget as scope, so renaming any of these
     * methods silently breaks its topic.
     */
    private void subscribeEvents() {
        dojo.subscribe("PUBLISH_ON_SELECT", this, "_enable"); //$NON-NLS-1$ //$NON-NLS-2$
        dojo.subscribe("PUBLISH_ON_ESCAPE", this, "_onCancel"); //$NON-NLS-1$ //$NON-NLS-2$
        dojo.subscribe("PUBLISH_ON_ENTER", this, "_onClickOk");//$NON-NLS-1$//$NON-NLS-2$
        dojo.subscribe("PUBLISH_ON_CHANGE_FOCUS", this, "_setFocus");//$NON-NLS-1$//$NON-NLS-2$
    }

    public void _setFocus() {
        queryInput.focus();
    }

    /**
     * Connects the events to perform actions on for this dialog.
     * 
     */
    protected void _connectEvents() {
        // Every key-up in the query field goes through _search, which handles arrow keys and
        // debouncing.
        connect(queryInput, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {

            public void handle(KeyboardEvent e) {
                _search(e);
            }
        });
        connect(okCmd, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

            public void handle(MouseEvent e) {
                _onClickOk();
            }
        });
        connect(cancelCmd, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

            public void handle(MouseEvent e) {
                _onCancel(); // close the dialog.
            }
        });
        // Clicking the checkbox only changes which predefined query _doSearch picks, so it
        // triggers a new search.
        connect(checkboxShowCurrent, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
        
        	public void handle(MouseEvent e)
        	{
        		_onShowCurrentFilterChanged();
        	}
        });
    }

    /**
     * Starts an asynchronous search: the success path continues in _onSearchPerformed, and
     * failures go to _searchProblem. Both callbacks are looked up by name so they run bound to
     * this widget.
     */
    private void _doSearch() {
        final String queryString = queryInput.value;
        status.innerHTML = "Searching..."; //$NON-NLS-1$
        final IFuture.IResultCallback<SearchResultDTO> onSuccess = (IFuture.IResultCallback) Functions.getFunction(this, "_onSearchPerformed"); //$NON-NLS-1$
        final IFuture.IResultCallback<TeamRepositoryException> onFailure = (IFuture.IResultCallback) Functions.getFunction(this, "_searchProblem"); //$NON-NLS-1$

        final Future<SearchResultDTO, TeamRepositoryException> searchCompleted = new Future<SearchResultDTO, TeamRepositoryException>();
        searchCompleted.setCallback(onSuccess);
        searchCompleted.setErrCallback(onFailure);

        // The checkbox state picks between the current-plans query and the all-plans query; the
        // typed text filters either one.
        final boolean showCurrent = checkboxShowCurrent.checked;
        final PredefinedQueries query = showCurrent ? PredefinedQueries.CURRENTPLANS : PredefinedQueries.ALLPLANS;

        // Perform the search, passing the current milliseconds as the query's user value.
        final QueryDescriptor queryDescriptor = QueryDescriptor.newPredefinedQuery(query,
                queryString,
                String.valueOf(new JSDate().getMilliseconds()));
        final CALMDialogPlanningClient planningClient = CALMDialogPlanningClient.getInstance();
        // Requests results starting at offset 0; the null argument and the future complete the
        // call.
        planningClient.searchPlans(this._projectAreaId,
                queryDescriptor,
                0,
                100, // Only a single page of up to 100 results is requested; the status tells the user how many more there are.
                null,
                searchCompleted);
    }

    /**
     * Handles a key-up, or a filter change when kEvent is null. OK is disabled first in all cases.
     * Up arrow does nothing more. Down arrow publishes PUBLISH_ON_CHANGE_DOWN with this widget and
     * returns without searching. Any other key reschedules the search.
     */
    protected void _search(KeyboardEvent kEvent) {
        // Disable Ok button
        _reset();

        if (kEvent != null) {
            switch (kEvent.keyCode) {
            case 38: // up arrow
                return;
                // Arrow keys change selection on the list
            case 40: // down arrow
                final Object[] args = new Object[] { this, // this is the top
                };
                dojo.publish("PUBLISH_ON_CHANGE_DOWN", args); //$NON-NLS-1$
                return;
            default:
            }
        }
        // Cancels the pending search so rapid typing collapses into one request: keys at 0, 300
        // and 600 ms give a single search at about 1350 ms.
        if (intervalID > 0) {
            BrowserEnvironment.window.clearTimeout(intervalID);
        }
        // Stores the new timer id so the next keystroke can cancel it.
        intervalID = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            public void run() {
                _doSearch();
            }
        }, DELAY);
    
    }

    /**
     * Ignores its label and id arguments and enables OK exactly as _enable does.
     */
    protected void _onOk(String label, String id) {
        // Enable the Ok button
        okCmd.disabled = EMPTY_STRING;
    }

    /**
     * Invoked through the PUBLISH_ON_SELECT subscription, undoing the disable done by _reset.
     */
    protected void _enable() {
        // Enable the Ok button
        okCmd.disabled = EMPTY_STRING;
    }

    /**
     * Converts each returned handle string into an item handle, writes a count message to the
     * status, then asks the item store to load the plan records, continuing in
     * _onSearchResultsEvaluated or _searchProblem.
     */
    protected void _onSearchPerformed(SearchResultDTO searchResult) {
        int numberOfMatches = 0;
        // Collect the handles of the matching plans so the plans can be loaded from the item store.
        IUIItemHandle[] planHandles = JSArrays.<IUIItemHandle> create();
        if (searchResult.items != null) {
            numberOfMatches = searchResult.items.length;
            for (String item : searchResult.items) {
                JSArrays.push(planHandles, UIItemHandle.fromHandle(item));
            }
        }
        // Counts matches the server found but did not return: 100 returned of 250 total gives "100
        // of 250 Results", and 12 of 12 gives "12 Results". When items is null, the count is 0, so
        // a total of 5 reads "0 of 5 Results".
        final int hidden = searchResult.totalPlans - planHandles.length;
        final String message;
        if (hidden <= 0) {
            message = JSStrings.substitute("${0} Results", numberOfMatches); //$NON-NLS-1$
        } else {
            message = JSStrings.substitute("${0} of ${1} Results", numberOfMatches, searchResult.totalPlans); //$NON-NLS-1$
        }
        status.innerHTML = message;
        final IFuture.IResultCallback<IPlanRecord[]> plansLoadedCallback = (IFuture.IResultCallback) Functions.getFunction(this,
                "_onSearchResultsEvaluated"); //$NON-NLS-1$
        final IFuture.IResultCallback<Object> errorCallback = (IFuture.IResultCallback) Functions.getFunction(this, "_searchProblem"); //$NON-NLS-1$
        final Future<IPlanRecord[], Object> plansLoaded = new Future<IPlanRecord[], Object>();
        plansLoaded.setCallback(plansLoadedCallback);
        plansLoaded.setErrCallback(errorCallback);

        final CALMDialogPlanningClient planningClient = CALMDialogPlanningClient.getInstance();
        planningClient.getItemStore().withItems(planHandles, plansLoaded);
    }

    /**
     * Logs the error and updates the status; the list keeps its previous entries.
     */
    protected void _searchProblem(Object error) {
        _handleError(String.valueOf(error));
        status.innerHTML = "No Results Found"; //$NON-NLS-1$
    }

    /**
     * Rebuilds the list from the loaded plan records and collects iteration handles for the plans
     * that have one. The first entry is then selected and the iterations are requested. That
     * request has no error callback, so a failure leaves the sublabels empty.
     */
    protected void _onSearchResultsEvaluated(IPlanRecord[] matchedPlans) {
        // clear out the list.
        list.removeAllEntries();
        list.showLoading(true);

        JSArray<IUIItemHandle<IIteration>> iterationHandles = JSArray.create();

        // Add matched plans to the list box
        for (int i = 0; i < matchedPlans.length; i++) {
            IPlanRecord matchedPlan = matchedPlans[i];
            final PlanPickerListBox.ListBoxEntry entry = new PlanPickerListBox.ListBoxEntry();
            entry.label = matchedPlan.getLabel();
            entry.id = matchedPlan.getItemId();
            entry.value = matchedPlan;
            entry.type = matchedPlan.getItemType().name();
            list.addEntry(entry);
            IUIItemHandle<IIteration> iterationHandle = matchedPlan.getIteration();
            if (iterationHandle != null) {
                iterationHandles.push(iterationHandle);
            }
        }
        list.selectFirst();
        results.replaceChild(list.domNode, list.domNode);
        
        // Tab index 0 while results are shown; _reset sets it back to 1 on the next keystroke.
        results.setAttribute("tabIndex", "0"); //$NON-NLS-1$ //$NON-NLS-2$

        list.showLoading(false);

        final IFuture.IResultCallback<IIteration[]> iterationsLoadedCallback = (IFuture.IResultCallback) Functions.getFunction(this,
                "_onIterationsEvaluated"); //$NON-NLS-1$
        final Future<IIteration[], Object> iterationsLoaded = new Future<IIteration[], Object>();
        iterationsLoaded.setCallback(iterationsLoadedCallback);

        final CALMDialogPlanningClient planningClient = CALMDialogPlanningClient.getInstance();
        planningClient.getItemStore().withItems(iterationHandles.toArray(), iterationsLoaded);
    }
    
    /**
     * Gives each entry whose plan iteration was loaded that iteration's label as its sublabel;
     * entries without a matching iteration keep theirs unchanged.
     */
    protected void _onIterationsEvaluated(IIteration[] iterations)
    {
        // Set sublabels to iteration names.
        PlanPickerListBox.ListBoxEntry[] allEntries = list.getAllEntries();
        for (int i = 0; i < allEntries.length; i++)
        {
            PlanPickerListBox.ListBoxEntry entry = allEntries[i];
            // Find the iteration
            IPlanRecord record = (IPlanRecord)entry.value;
            IIteration iteration = _findIteration(iterations, record.getIteration());
            if (iteration != null)
            {
                entry.subLabel = iteration.getLabel();
                list.update(entry);
            }
        }
    }
    
    /**
     * Linear scan comparing item ids; returns the first match, or null when the handle is null or
     * nothing matches.
     */
    private IIteration _findIteration(IIteration[] iterations, IUIItemHandle<IIteration> handle)
    {
        // Plans without an iteration have no matching entry
        if (handle == null)
        {
            return null;
        }
        for (int i = 0; i < iterations.length; i++)
        {
            if (iterations[i].getItemId() == handle.getItemId())
            {
                return iterations[i];
            }
        }
        return null;
    }

    /**
     * Reached from the OK button and the PUBLISH_ON_ENTER topic. It collects the plans of the
     * non-null selected entries and does nothing when there is no list or no selection.
     */
    private void _onClickOk() {
        if (list != null) {
            final PlanPickerListBox.ListBoxEntry[] entries = list.getSelection();
            if (entries != null && entries.length > 0) {
                JSArray<IPlanRecord>records = JSArray.create();
                for (int i = 0; i < entries.length; i++)
                {
                    PlanPickerListBox.ListBoxEntry entry = entries[i];
                    if (entry != null) {
                        records.push((IPlanRecord)entry.value);
                    }
                }
                _onOkButton(records.toArray());
            }
        }
    }

    /**
     * Errors are only logged to the browser console; the user sees the status text instead.
     */
    private void _handleError(Object error) {
        Console.log(error);
    }

    private void _reset() {

        // Disable the Ok button
        okCmd.disabled = Disabled;

        // set the grid's tabindex back to its default
        results.setAttribute("tabIndex", "1"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Builds one result per non-null plan and closes with the "oslc_cm.select" message.
     */
    protected void _onOkButton(IPlanRecord[] plans) {
        final JSArray<PlanPickerResult> results = JSArray.create();
        
        for (int i = 0; i < plans.length; i++) {
            IPlanRecord plan = plans[i];
            if (plan != null) {
                final PlanPickerResult result = new PlanPickerResult();
                result.summary = plan.getLabel(); 
                // Plain concatenation with no separator, so _applicationURL must already end with
                // a slash for the resource path to join correctly.
                result.url = _applicationURL+"resource/itemOid/com.ibm.team.apt.IterationPlanRecord/"+plan.getItemId();  //$NON-NLS-1$
                result.handleValue = UIItemHandle.itemHandleFor(plan).getHandleValue();
                results.push(result);
            }
        }
        
        _close(results.toArray(), "oslc_cm.select"); //$NON-NLS-1$
    }
    
    /**
     * Reports the outcome to the creator, who owns closing the dialog; without a callback nothing
     * happens.
     */
    private void _close(final PlanPickerResult[] resultArray, final String returnMessage) {
       if (_onCloseCallback != null) {
           _onCloseCallback.onClose(resultArray, returnMessage);
       }
    }
    
    /**
     * Reached from the Cancel button and the PUBLISH_ON_ESCAPE topic; the null arguments tell the
     * callback that nothing was picked.
     */
    protected void _onCancel() {
        _close(null, null);
    }
    
    /**
     * Passing null skips the arrow-key handling in _search and goes straight to the debounced
     * search.
     */
    protected void _onShowCurrentFilterChanged()
    {
    	_search(null);
    }
}
