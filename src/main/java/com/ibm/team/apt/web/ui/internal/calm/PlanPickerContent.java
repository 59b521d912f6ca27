/*
 * Lets a user search one project area's plans by words in their names and pick one or more of
 * them. postCreate shows the project area name, builds the list box, wires handlers and pub/sub
 * topics, then runs a first search. A search runs as a chain of futures: searchPlans hands handle
 * strings to _onSearchPerformed, which resolves them to plan records for
 * _onSearchResultsEvaluated, which fills the list and loads iterations so _onIterationsEvaluated
 * can add sub-labels. OK or a double-click turns the chosen records into PlanPickerResult objects
 * for the close callback, while cancel passes nulls. Several callbacks are looked up by method
 * name, so those names must not change.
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
import com.ibm.jdojo.dom.Window.IDeferredRunnable;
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
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.query.PredefinedQueries;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.CALMDialogPlanningClient;
import com.ibm.team.apt.web.client.internal.dto.SearchResultDTO;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.apt.web.ui.internal.calm.PlanPickerListBox.ListBoxEntry;
import com.ibm.team.apt.web.ui.internal.calm.PlanPickerListBox.PlanPickerListBoxConstructorParameters;
import com.ibm.team.apt.web.ui.internal.calm.PlanPickerListBox.PlanPickerListBoxConstructorParameters.IDoubleclickCallback;
import com.ibm.team.apt.web.ui.internal.calm.PlanPickerListBox.PlanPickerListBoxConstructorParameters.ISingclickCallback;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class PlanPickerContent extends _Widget implements _Templated {
	/**
	 * This class never assigns the element fields below, such as queryInput, okCmd and results, so
	 * this template must fill them before postCreate touches them.
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui",
			"internal/calm/templates/PlanPickerContent.html");

	protected HTMLElement results;
	protected HTMLInputElement queryInput;
	private HTMLTextAreaElement projectAreaValue;
	private HTMLButtonElement okCmd;
	private HTMLElement cancelCmd;
	private HTMLElement status;
	private HTMLInputElement checkboxShowCurrent;
	private PlanPickerListBox list;
	// toggleGlobalConfigurationSection element and checkbox
	protected HTMLElement toggleGlobalConfigurationSection;
	protected HTMLInputElement toggleGlobalConfigurationCheckbox;

	protected String _projectAreaId;
	protected String _projectAreaName;
	protected String _configurationURI;
	private IOnCloseCallback _onCloseCallback;
	private IOnMatchingPlansLoaded _onPlansLoadedCallback;
	private boolean _allowMultipleSelection;
	private String _applicationURL;

	/**
	 * The wait in milliseconds between the last key-up and the search. Each new key-up restarts
	 * it, so only a pause this long triggers a request.
	 */
	private int DELAY = 750;
	/**
	 * Holds the id of the pending search timeout. The default 0 means none has been scheduled,
	 * which is why _search checks for a value above 0 before clearing it.
	 */
	private int intervalID;

	protected String ProjectArea;
	protected String EnterSearchString;
	protected String MatchingPlans;
	protected String SelectViewMode;
	protected String OkButton;
	protected String CancelButton;
	protected String OnlyCurrentPlans;
	protected String ShowPlansRelatedToConfiguration;

	/**
	 * These strings are written to okCmd.disabled. A non-empty string disables the button, and the
	 * empty string enables it again.
	 */
	private String Disabled = "Disabled";
	private String EMPTY_STRING = "";

	public PlanPickerContent(PlanPickerContentParams params) {
		super(params);
		_projectAreaId = params.projectAreaId;
		_projectAreaName = params.projectAreaName;
		_configurationURI = params.configurationURI;
		_onCloseCallback = params.onCloseCallback;
		_allowMultipleSelection = params.allowMultipleSelection;
		_applicationURL = params.applicationURL;
		this.ProjectArea = "Project Area:";
		this.EnterSearchString = "Use Words Contained in the Plan Name:";
		this.MatchingPlans = "Matching Plans:";
		this.SelectViewMode = "Select a view mode:";
		this.OkButton = "OK";
		this.CancelButton = "Cancel";
		this.OnlyCurrentPlans = "Only show current plans";
		this.ShowPlansRelatedToConfiguration = "Only show plans related to the current Global Configuration";
	}

	/**
	 * The order matters: _initalize needs the template nodes, and the handlers and subscriptions
	 * are in place before the first search starts. That first search uses whatever the query input
	 * already holds.
	 */
	public void postCreate() {
		_initalize();
		_connectEvents();
		subscribeEvents();
		_doSearch();
		super.postCreate();
	}

	/**
	 * The name is added as a text node, so markup in a project area name shows up as plain text.
	 */
	protected void _initalize() {
		this.projectAreaValue
				.appendChild(BrowserEnvironment.window.document
						.createTextNode(this._projectAreaName));

		/*
		 * lazy creation of list box if needed
		 */
		if (this.list == null) {
			PlanPickerListBoxConstructorParameters params = new PlanPickerListBoxConstructorParameters();
			// A double-click closes the dialog at once with only the clicked plan, even when
			// multiple selection is allowed.
			params.ondblClick = new IDoubleclickCallback() {
				public void invoke(ListBoxEntry value) {
					/*
					 * close the dialog with the double-clicked plan
					 */
					PlanPickerContent.this
							._onOkButton(new IPlanRecord[] { (IPlanRecord) value.value });
				}
			};

			// A single click does nothing here. The OK button is enabled instead through the
			// PUBLISH_ON_SELECT subscription.
			params.onClick = new ISingclickCallback() {
				public void invoke(ListBoxEntry value) {
				}
			};

			params.allowMultipleSelections = this._allowMultipleSelection;

			this.list = new PlanPickerListBox(params);
		}

		// The global configuration filter is offered only when a configuration URI was passed in.
		if (this._configurationURI != null) {
			this.toggleGlobalConfigurationSection.style.display = "inline";
		}

		this.results.appendChild(this.list.domNode);
	}

	/**
	 * Each topic calls the named method on this widget, so renaming _enable, _onCancel, _onClickOk
	 * or _setFocus silently breaks the subscription.
	 */
	private void subscribeEvents() {
		dojo.subscribe("PUBLISH_ON_SELECT", this, "_enable");
		dojo.subscribe("PUBLISH_ON_ESCAPE", this, "_onCancel");
		dojo.subscribe("PUBLISH_ON_ENTER", this, "_onClickOk");
		dojo.subscribe("PUBLISH_ON_CHANGE_FOCUS", this, "_setFocus");
	}

	public void _setFocus() {
		this.queryInput.focus();
	}

	protected void _connectEvents() {
		this.connect(this.queryInput, KeyboardEventType.KEY_UP,
				new IEventHandler<KeyboardEvent>() {

					public void handle(KeyboardEvent e) {
						PlanPickerContent.this._search(e);
					}
				});

		this.connect(this.okCmd, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {

					public void handle(MouseEvent e) {
						PlanPickerContent.this._onClickOk();
					}
				});

		this.connect(this.cancelCmd, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {

					public void handle(MouseEvent e) {
						PlanPickerContent.this._onCancel();
					}
				});

		// Both checkboxes start the same debounced re-search, and _doSearch reads their checked
		// state when it runs.
		this.connect(this.checkboxShowCurrent, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent e) {
						PlanPickerContent.this._onShowCurrentFilterChanged();
					}
				});

		this.connect(this.toggleGlobalConfigurationCheckbox,
				MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

					public void handle(MouseEvent event) {
						PlanPickerContent.this._onShowCurrentFilterChanged();
					}
				});
	}

	/**
	 * The futures send success to _onSearchPerformed and failure to _searchProblem. A checked
	 * "current" box selects CURRENTPLANS, otherwise ALLPLANS. The third query argument is the
	 * current time's millisecond field (0 to 999) as a string. The configuration URI is sent only
	 * while its checkbox is checked, otherwise null.
	 */
	private void _doSearch() {
		String queryString = queryInput.value;
		status.innerHTML = "Searching...";
		IResultCallback<SearchResultDTO> onSuccess = (IResultCallback) Functions
				.getFunction(this, "_onSearchPerformed");
		IResultCallback<TeamRepositoryException> onFailure = (IResultCallback) Functions
				.getFunction(this, "_searchProblem");
		Future<SearchResultDTO, TeamRepositoryException> searchCompleted = new Future<SearchResultDTO, TeamRepositoryException>();
		searchCompleted.setCallback(onSuccess);
		searchCompleted.setErrCallback(onFailure);

		boolean showCurrent = this.checkboxShowCurrent.checked;
		PredefinedQueries query = showCurrent ? PredefinedQueries.CURRENTPLANS
				: PredefinedQueries.ALLPLANS;
		QueryDescriptor queryDescriptor = QueryDescriptor.newPredefinedQuery(
				query, queryString, String.valueOf(new JSDate()
						.getMilliseconds()));
		String configurationURI = this.toggleGlobalConfigurationCheckbox.checked ? this._configurationURI
				: null;
		CALMDialogPlanningClient planningClient = _getPlanningClient();
		// 0 and 100 are passed as the paging arguments. When the server's total is larger than
		// what comes back, _onSearchPerformed shows "N of M Results".
		planningClient.searchPlans(this._projectAreaId, configurationURI,
				queryDescriptor, 0, 100, null, searchCompleted);

	}

	/**
	 * This is an overridable hook for the client that runs the plan search.
	 */
	protected CALMDialogPlanningClient _getPlanningClient() {
		return CALMDialogPlanningClient.getInstance();
	}

	/**
	 * Each key-up disables OK first, so an earlier selection cannot be confirmed against stale
	 * results. Up arrow does nothing more, and down arrow publishes PUBLISH_ON_CHANGE_DOWN instead
	 * of searching. A null event, sent by the checkboxes, skips the key checks.
	 */
	protected void _search(KeyboardEvent kEvent) {
		this._reset();
		if (kEvent != null) {
			// 38: up arrow, 40: down arrow
			if (kEvent.keyCode == 38) {
				return;
			} else if (kEvent.keyCode == 40) {
				Object[] args = { this };
				dojo.publish("PUBLISH_ON_CHANGE_DOWN", args);
				return;
			}
		}

		// Any pending search is cancelled before a new one is scheduled. Typing three letters
		// quickly gives three key-ups but only one search, 750 ms after the last one.
		if (this.intervalID > 0)
			BrowserEnvironment.window.clearTimeout(this.intervalID);
		this.intervalID = BrowserEnvironment.window.setTimeout(
				new IDeferredRunnable() {

					public void run() {
						PlanPickerContent.this._doSearch();
					}
				}, this.DELAY);
	}

	protected void _onOk(String label, String id) {
		this.okCmd.disabled = this.EMPTY_STRING;
	}

	/**
	 * Called through PUBLISH_ON_SELECT. It clears the disabled state that _reset set.
	 */
	protected void _enable() {
		this.okCmd.disabled = this.EMPTY_STRING;
	}

	/**
	 * numberOfMatches stays 0 when items is null. For example, totalPlans 250 with 100 handles
	 * gives hidden 150 and "100 of 250 Results", while 40 with 40 gives "40 Results". The handles
	 * are then resolved to plan records through the item store.
	 */
	protected void _onSearchPerformed(SearchResultDTO searchResult) {
		int numberOfMatches = 0;

		IUIItemHandle[] planHandles = (IUIItemHandle[]) JSArrays.create();
		if (searchResult.items != null) {
			numberOfMatches = searchResult.items.length;
			String[] items;
			int length = (items = searchResult.items).length;
			for (int i = 0; i < length; i++) {
				String item = items[i];
				JSArrays.push(planHandles, UIItemHandle.fromHandle(item));
			}
		}
		String message;
		int hidden = searchResult.totalPlans - planHandles.length;
		if (hidden <= 0) {
			message = JSStrings.substitute("${0} Results", new Object[] { numberOfMatches });
		} else {
			message = JSStrings.substitute("${0} of ${1} Results",
					new Object[] { numberOfMatches, searchResult.totalPlans });
		}
		this.status.innerHTML = message;
		IResultCallback<IPlanRecord[]> plansLoadedCallback = (IResultCallback) Functions
				.getFunction(this, "_onSearchResultsEvaluated");
		IResultCallback<Object> errorCallback = (IResultCallback) Functions
				.getFunction(this, "_searchProblem");
		Future<IPlanRecord[], Object> plansLoaded = new Future<IPlanRecord[], Object>();
		plansLoaded.setCallback(plansLoadedCallback);
		plansLoaded.setErrCallback(errorCallback);

		CALMDialogPlanningClient planningClient = CALMDialogPlanningClient
				.getInstance();
		planningClient.getItemStore().withItems(planHandles, plansLoaded);
	}
	
	/**
	 * Handles failures of both the plan search and the resolution of plan records. The error is
	 * logged, and the status reads "No Results Found".
	 */
	protected void _searchProblem(Object error) {
		_handleError(String.valueOf(error));
		status.innerHTML = "No Results Found";
	}

	/**
	 * The list is cleared before refilling, so results never pile up across searches. Only plans
	 * that have an iteration add a handle for the sub-label lookup.
	 */
	protected void _onSearchResultsEvaluated(IPlanRecord[] matchedPlans) {
		this.list.removeAllEntries();
		this.list.showLoading(true);

		JSArray<IUIItemHandle<IIteration>> iterationHandles = JSArray.create();

		for (int i = 0; i < matchedPlans.length; i++) {
			IPlanRecord matchedPlan = matchedPlans[i];
			ListBoxEntry entry = new ListBoxEntry();
			entry.label = matchedPlan.getLabel();
			entry.id = matchedPlan.getItemId();
			entry.value = matchedPlan;
			entry.type = matchedPlan.getItemType().name();
			this.list.addEntry(entry);
			IUIItemHandle<IIteration> iterationHandle = matchedPlan.getIteration();
			if (iterationHandle != null) {
				iterationHandles.push(iterationHandle);
			}
		}

		this.list.selectFirst();
		this.results.replaceChild(this.list.domNode, this.list.domNode);
		// tabIndex 0 puts the filled results into the normal tab order, whereas _reset sets it to
		// 1 while a search is pending.
		this.results.setAttribute("tabIndex", "0");
		this.list.showLoading(false);
		
		// The plans-loaded callback gets the first selected plan, and only when the search found
		// at least one plan.
		if (this._onPlansLoadedCallback != null && matchedPlans.length > 0) {
			this._onPlansLoadedCallback.onLoad((IPlanRecord) this.list.getSelection()[0].value);
		}
		
		IResultCallback<IIteration[]> iterationsLoadedCallback = (IResultCallback) Functions
				.getFunction(this, "_onIterationsEvaluated");
		Future<IIteration[], Object> iterationsLoaded = new Future<IIteration[], Object>();
		iterationsLoaded.setCallback(iterationsLoadedCallback);

		CALMDialogPlanningClient planningClient = CALMDialogPlanningClient
				.getInstance();
		planningClient.getItemStore().withItems(
				iterationHandles.toArray(), iterationsLoaded);
	}

	/**
	 * Looks up each entry's iteration by item id and sets its label as the sub-label. Entries with
	 * no matching iteration are left unchanged.
	 */
	protected void _onIterationsEvaluated(IIteration[] iterations) {
		ListBoxEntry[] allEntries = list.getAllEntries();
		for (int i = 0; i < allEntries.length; i++) {
			ListBoxEntry entry = allEntries[i];
			IPlanRecord record = (IPlanRecord) entry.value;
			IIteration iteration = _findIteration(iterations,
					record.getIteration());
			if (iteration != null) {
				entry.subLabel = iteration.getLabel();
				list.update(entry);
			}
		}
	}

	/**
	 * 
	 * @param iterations
	 * @param handle
	 * @return The iteration with the matching item id. This method assumes that the item ID
	 * is sufficient to uniquely identify the item and ignores the state GUIDs.
	 */
	private IIteration _findIteration(IIteration[] iterations,
			IUIItemHandle<IIteration> handle) {
		// A plan with no iteration yields null. Otherwise the first iteration with an equal item
		// id wins, and null means none matched.
		if (handle == null) {
			return null;
		}
		for (int i = 0; i < iterations.length; i++) {
			if (iterations[i].getItemId() == handle.getItemId()) {
				return iterations[i];
			}
		}
		return null;
	}

	/**
	 * With no list or an empty selection, nothing happens and the dialog stays open. Null entries
	 * in the selection are skipped.
	 */
	private void _onClickOk() {
		if (this.list != null) {
			ListBoxEntry[] entries = this.list.getSelection();
			if (entries != null && entries.length > 0) {
				JSArray<IPlanRecord> records = JSArray.create();
				for (int i = 0; i < entries.length; i++) {
					ListBoxEntry entry = entries[i];
					if (entry != null) {
						records.push((IPlanRecord) entry.value);
					}
				}
				_onOkButton(records.toArray());
			}
		}
	}

	private void _handleError(Object error) {
		Console.log(error);
	}

	/**
	 * Disables OK and sets the results' tabIndex to 1 until the next result set is shown.
	 */
	private void _reset() {
		this.okCmd.disabled = this.Disabled;
		this.results.setAttribute("tabIndex", "1");
	}

	/**
	 * Null plans are skipped. Each URL is the application URL followed directly by the resource
	 * path and the item id, with no separator added, so the application URL must already end in
	 * one.
	 */
	protected void _onOkButton(IPlanRecord[] plans) {
		JSArray<PlanPickerResult> results = JSArray.create();
		for(int i = 0; i < plans.length; ++i) {
			IPlanRecord plan = plans[i];
			if(plan != null) {
				PlanPickerResult result = new PlanPickerResult();
				result.summary = plan.getLabel();
				result.url = this._applicationURL
							+ "resource/itemOid/com.ibm.team.apt.IterationPlanRecord/"
							+ plan.getItemId();
				IUIItemHandle<IPlanRecord> handle = UIItemHandle.itemHandleFor(plan);
				result.handleValue = handle.getHandleValue();
				results.push(result);
			}
		}

		this._close(results.toArray(), "oslc_cm.select");
	}

	/**
	 * Only forwards to the close callback, and does nothing when no callback was given.
	 */
	protected void _close(PlanPickerResult[] result,String returnMessage) {
		if (this._onCloseCallback != null) {
			this._onCloseCallback.onClose(result,returnMessage);
		}
		
	}

	/**
	 * Cancelling sends a null result array and a null return message.
	 */
	protected void _onCancel() {
		this._close(null,null);
	}

	/**
	 * Passing null skips the arrow-key handling, but the search still waits out DELAY.
	 */
	protected void _onShowCurrentFilterChanged() {
		this._search(null);
	}

	/**
	 * resultArray and returnMessage are null when the user cancels, and "oslc_cm.select" comes
	 * with the chosen plans.
	 */
	public interface IOnCloseCallback extends IJSFunction {
		void onClose(PlanPickerResult[] resultArray, String returnMessage);
	}

	public static class PlanPickerContentParams extends _Widget._WidgetParameters {
		public String projectAreaId;
		public String projectAreaName;
		public String configurationURI;
		public IOnCloseCallback onCloseCallback;
		public IOnMatchingPlansLoaded onPlansLoadedCallback;
		public boolean allowMultipleSelection;
		public String applicationURL;
	}

	public static class PlanPickerResult {
		public IPlanRecord planRecord;
		public String summary;
		public String url;
		public String handleValue;
	}

	/**
	 * Receives the first selected plan after each search that finds at least one plan.
	 */
	public static interface IOnMatchingPlansLoaded extends IJSFunction {
		
		void onLoad(IPlanRecord plan);
	}

	protected void setPlanLoadedCallback(IOnMatchingPlansLoaded callback) {
		this._onPlansLoadedCallback = callback;
	}

}
