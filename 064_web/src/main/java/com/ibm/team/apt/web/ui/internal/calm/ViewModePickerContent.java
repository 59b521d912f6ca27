/*
 * Extends the plan picker so that, besides choosing a plan, the user picks one of that plan's view
 * modes from a drop-down, and the chosen mode is handed to the close callback. The plan-loaded
 * callback and single clicks in the plan list both call fetchPlanModes. It asks the plan mode
 * client for the plan's modes, sorts them by label, and rebuilds both the select's options and
 * fPlanModeList. When the dialog closes, the selected option's title is looked up in
 * fPlanModeList, so the map and the select must always be rebuilt together.
 */
package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeClient;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;

public class ViewModePickerContent extends PlanPickerContent {

	/*
	 * Callback interface "method" for when the dialog is closed
	 */
	public interface IOnCloseCallback extends IJSFunction {
		/*
		 * 
		 * @param planViewModeArg The selected plan mode, or null if no plan was selected
		 * @param errorInitCancelMsg If non-null, may contain an error message / caution to display to the end-user
		 */
		void onClose(ResolvedPlanMode planViewModeArg, String errorInitCancelMsg);
	}

	public static class ViewModePickerContentParams extends PlanPickerContent.PlanPickerContentParams
	{
		public String projectAreaId;

		public String projectAreaName;

		/*
		 * Whether or not the dialog will support the selection of multiple objects,
		 * for this implementation we only support a single selection
		 */
		public boolean allowMultipleSelection;

		/*
		 * Callback to fire when the dialog is closed
		 */
		public IOnCloseCallback onCloseCallback;

		public String applicationURL;

		/*
		 * An object that can be used to fetch resolved plan modes
		 */
		public PlanModeClient planModeClient;
	};

	
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", //$NON-NLS-1$
			"internal/calm/templates/ViewModePickerContent.html"); //$NON-NLS-1$

	protected HTMLElement results;
	
	private HTMLTextAreaElement projectAreaValue;
	private PlanPickerListBox list;

	private HTMLSelectElement selectViewMode;
	
	public PlanModeClient fPlanModeClient;

	private IPlanRecord fLastSelectedPlanRecord;
	
	private IOnCloseCallback _onCloseCallback;
	
	/**
	 * Keyed by mode label, which is also each option's id and title. If two modes share a label,
	 * the later one in sorted order replaces the earlier in this map.
	 */
	private JSMap<ResolvedPlanMode> fPlanModeList = new JSMap<ResolvedPlanMode>();

	
	
	/**
	 * C'tor, construct the dialog instance by storing the various parameter values
	 * 
	 * @param params A @see com.ibm.team.apt.web.ui.internal.calm.ViewModePickerContent.ViewModePickerContentParams object
	 */
	public ViewModePickerContent(ViewModePickerContentParams params) {
		super(params);
		
		fPlanModeClient = params.planModeClient;
		
		// This path never sets fLastSelectedPlanRecord, so a later click on this same plan still
		// triggers a fetch.
		this.setPlanLoadedCallback(new IOnMatchingPlansLoaded() {
			
			@Override
			public void onLoad(IPlanRecord planRecord) {
				fetchPlanModes(planRecord);
				
			}
		});
		
	}

	/*
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	@Override
	public void postCreate() {
		
		super.postCreate();
		
	}

	
	/**
	 * Set the results listbox with the initialization arguments passed from whoever
	 * constructed the dialog instance
	 * 
	 * (non-Javadoc)
	 * @see com.ibm.team.apt.web.ui.internal.calm.PlanPickerContent#_initalize()
	 */
	@Override protected void _initalize() {
		
		this.projectAreaValue.appendChild(BrowserEnvironment.window.document.createTextNode(this._projectAreaName));
		
		
		// The list widget is built only once, but its domNode is appended to results on every
		// _initalize call.
		if (this.list == null) {
			final PlanPickerListBox.PlanPickerListBoxConstructorParameters params = new PlanPickerListBox.PlanPickerListBoxConstructorParameters();
			params.ondblClick = new PlanPickerListBox.PlanPickerListBoxConstructorParameters.IDoubleclickCallback() { 
				public void invoke(PlanPickerListBox.ListBoxEntry clickedEntry) {
					// A double click skips the mode fetch and passes only the clicked record to
					// the superclass OK handling.
					ViewModePickerContent.this._onOkButton(new IPlanRecord[]{ (IPlanRecord)clickedEntry.value});
				} 
			};
			params.onClick = new PlanPickerListBox.PlanPickerListBoxConstructorParameters.ISingclickCallback() {
				@Override
				public void invoke(PlanPickerListBox.ListBoxEntry clickedEntry) {
					// The fetch must run before the record is stored. fetchPlanModes skips any
					// record equal to fLastSelectedPlanRecord, so swapping these two lines would
					// turn every click into a no-op.
					fetchPlanModes((IPlanRecord)clickedEntry.value);
					fLastSelectedPlanRecord = (IPlanRecord)clickedEntry.value;
				}
			};
			
			
			params.allowMultipleSelections = false;
			
			this.list  = new PlanPickerListBox(params);	
		}
		
		
		this.results.appendChild(this.list.domNode);	
	}

	
	protected void fetchPlanModes(IPlanRecord planRecord) {
		// This is a reference comparison, so clicking the plan already shown does not fetch again.
		if (this.fLastSelectedPlanRecord == null || this.fLastSelectedPlanRecord != planRecord) {
			
			final HTMLSelectElement selectElement = selectViewMode;
			// _setFocus runs only while the select has no options, i.e. before any modes have been
			// listed.
			if ((selectElement.childNodes.length == 0))
			{
				_setFocus();
			}
			
			
			// The future's callback does the DOM work once the client delivers the plan's mode
			// list.
			Future<ResolvedPlanMode.ResolvedPlanModeList, Object> onPlanModes = new Future<ResolvedPlanMode.ResolvedPlanModeList, Object>();
			
			onPlanModes.setCallback(new IFuture.IResultCallback<ResolvedPlanMode.ResolvedPlanModeList>() {
				
				@Override
				public void call(ResolvedPlanMode.ResolvedPlanModeList result) {
					ResolvedPlanMode[] planModes = result.getPlanModes();
					// String.compareTo orders by UTF-16 code unit, so uppercase sorts first:
					// "Zeta" comes before "alpha".
					planModes = (ResolvedPlanMode[]) JSArrays.sort(planModes, new JSArrays.IComparator<ResolvedPlanMode>() {
						@Override
						public int compare(ResolvedPlanMode left, ResolvedPlanMode right) {
							return left.getLabel().compareTo(right.getLabel());
						}
					});
					
					// The map and the select are both emptied first so that modes from the
					// previously shown plan do not linger.
					fPlanModeList.clear();
					dojo.empty(selectElement);
					
					for (ResolvedPlanMode planMode : planModes) {
						fPlanModeList.put(planMode.getLabel(), planMode);
						// The label goes into the title attribute, which _close reads back as the
						// lookup key into fPlanModeList.
						Node option = (Node) dojo.create(HTMLTags.OPTION, new HTMLOptionElement.HTMLOptionElementAttrs().id(planMode.getLabel()).title(planMode.getLabel()), selectElement);
						option.appendChild(BrowserEnvironment.window.document.createTextNode(planMode.getLabel()));
					}
				}
			});
			// Flag.Refresh is passed on each fetch. The future above receives the result.
			this.fPlanModeClient.fetchPlanModesForPlan(planRecord, onPlanModes, Flag.Refresh);
		}
	}

	
	/**
	 * Set the focus on the search field
	 * (non-Javadoc)
	 * @see com.ibm.team.apt.web.ui.internal.calm.PlanPickerContent#_onSearchResultsEvaluated(com.ibm.team.apt.api.common.planning.IPlanRecord[])
	 */
	@Override
	protected void _onSearchResultsEvaluated(IPlanRecord[] matchedPlanArgs)
	{
		super._onSearchResultsEvaluated(matchedPlanArgs);
		
		// After the superclass processes the matches, focus goes back to the query input.
		this.queryInput.focus();
	}


	
	
	@Override
	protected void _close(PlanPickerResult[] selectedPlans,  String errorInitCancelMsg)
	{
		if (_onCloseCallback != null)
		{
			// A non-null selectedPlans means a plan was picked, so the mode is resolved from the
			// currently selected option's title.
			if (selectedPlans != null)
			{
				final HTMLSelectElement selectElement = selectViewMode;
		        
		        Element element = (Element) selectElement.options.item( selectElement.selectedIndex );
		        String planmodeName = element.getAttribute("title");
				_onCloseCallback.onClose(fPlanModeList.get(planmodeName),errorInitCancelMsg);
			}
			else
			{
				// With no plan selected, the callback receives a null mode together with any
				// message.
				_onCloseCallback.onClose(null,errorInitCancelMsg);
			}
		}
		
	}
}
