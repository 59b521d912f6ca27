/*
 * Shows resource allocations for the editor's plan in a grid on its own tab, once the plan model
 * and its allocation data have loaded. Loading runs in stages. postCreate registers the tab for
 * reloads and hands it to the editor as the plan load listener. onPlanLoaded initializes the
 * listed attributes on the plan elements. On success an AllocationRootElement is initialized, and
 * then buildGrid replaces the "Loading..." placeholder with a toolbar and a grid viewer. Any
 * failure along the way is reported through the editor's message service. fTabActive records
 * activation that arrives before the grid exists, so the viewer can be set to match once it is
 * built.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.ui.editor.AbstractPlanEditorTab;
import com.ibm.team.apt.web.ui.editor.PlanEditorTabParameters;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.AllocationGadgetFactory;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.AllocationTreeTransformer;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationChangeListner;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.WorkItemChangeHandler;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.actions.AddResourceAction;

/**
 * User Allocation tab.
 */
public class AllocationTab extends AbstractPlanEditorTab implements PlanEditor.IPlanLoadListener {
	/**
	 * Placeholder text node shown until the grid is built; it is dropped when domNode's children
	 * are replaced.
	 */
	private Node contentNode;
	private ViewModel fViewModel;
	private GridViewer fTreeViewer;
	private IPlanModel fPlanModel;
	private AllocationRootElement fRootElement;
	private SimpleToolbarManager fToolbarManager;
	/**
	 * Listener registered on fPlanModel; null means none is registered, and buildGrid only creates
	 * one while this is null.
	 */
	private WorkItemChangeHandler fChangeHandler = null;
	private IPlanModelListener fAllocationChangeListener;
	/**
	 * Kept even while fTreeViewer is still null, so buildGrid can apply the current activation
	 * state to a new viewer.
	 */
	private boolean fTabActive = false;

	public AllocationTab(PlanEditorTabParameters args) {
		super(args);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// As a reload listener, this tab can receive onBeforePlanLoad and onPlanLoaded again
		// later, and each time the grid is rebuilt for the new model.
		fPlanEditor.addReloadListener(this);

		// Show "Loading" text
		Document doc = (Document) BrowserEnvironment.window.document;
		contentNode = doc.createTextNode("Loading..."); //$NON-NLS-1$
		this.domNode.appendChild(contentNode);

		// Trigger load of plan model
		fPlanEditor.withPlanModel(this);
	}

	/**
	 * @see PlanEditor.IPlanLoadListener#onBeforePlanLoad()
	 */
	public void onBeforePlanLoad() {
		Document doc = dojo.doc;
		// Replaces any grid already shown, so a reload shows the loading text instead of content
		// from the old model.
		parser.replaceChildren(domNode, doc.createTextNode("Loading...")); //$NON-NLS-1$
	}

	/**
	 * @see PlanEditor.IPlanLoadListener#onPlanLoaded(IPlanModel)
	 */
	public void onPlanLoaded(IPlanModel planModel) {
		_onPlanModelLoaded(planModel);
	}

	/**
	 * Start loading of rest of model based on given plan model.
	 */
	private void _onPlanModelLoaded(final IPlanModel planModel) {
		// Completes once planModel.initialize finishes; success continues the chain in
		// _onAllLoaded, and failure is reported as an error.
		IFuture<Void, Object> f = new Future<Void, Object>();

		f.setCallback(new IFuture.IResultCallback<Void>() {
			public void call(Void result) {
				_onAllLoaded(planModel);
			}
		});
		f.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object result) {
				_handleError("Problems initializing plan model.", result); //$NON-NLS-1$
			}
		});

		IPlanElement[] elementsToBeInitialized = null;
		// A plan with no elements still gets initialized, with the model itself as the only
		// element, so the chain still reaches the grid.
		if(hasPlanElements(planModel)) {
			elementsToBeInitialized = planModel.getAllPlanElements();
		} else { 
			elementsToBeInitialized = new IPlanElement[] {planModel};
		}
		planModel.initialize(fColumnAttributeIdentifier, elementsToBeInitialized, f, new Flag[0]);
	}
	
	private boolean hasPlanElements(IPlanModel planModel) {
		// A null array and an empty array both count as having no elements.
		if(planModel.getAllPlanElements() == null || planModel.getAllPlanElements().length == 0) {
			return false;
		} else {
			return true;
		}
	}


	private void _handleError(String message, Object exception) {
		IMessageService service = (IMessageService) fPlanEditor.getService(IMessageService.class);
		service.showMessage(new Status(Severity.ERROR, message, exception));
	}

	/**
	 * Model is fully loaded now based on given plan model.
	 */
	private void _onAllLoaded(IPlanModel newPlanModel) {
		this.fPlanModel = newPlanModel;
		// On a reload, listeners left by the previous buildGrid are detached and cleared here, so
		// buildGrid's null checks create fresh ones bound to the new model, viewer and root
		// element.
		if (fChangeHandler != null) {
			this.fPlanModel.removeListener(fChangeHandler);
			fChangeHandler = null;
		}
		if (fAllocationChangeListener != null) {
			this.fPlanModel.removeListener(fAllocationChangeListener);
			this.fAllocationChangeListener = null;
		}
		// A new root element is created for every load; the grid is built only after it
		// initializes successfully.
		this.fRootElement = new AllocationRootElement(newPlanModel);		
		IFuture<AllocationRootElement, Object> callBack = new Future<AllocationRootElement, Object>();
		callBack.setErrCallback(new IFuture.IResultCallback<Object>() {
								public void call(Object result) {
									_handleError("Problems initializing plan model.", result); //$NON-NLS-1$
								}
		});
		callBack.setCallback(new IFuture.IResultCallback<AllocationRootElement>() {
								@Override
								public void call(AllocationRootElement result) {
									buildGrid();									
								}
		});
		this.fRootElement.initialize(callBack);		
	}
	
	private void buildGrid() {
		this.fTreeViewer = new GridViewer(new GridViewer.GridViewerAttrs(new AllocationGadgetFactory(fPlanEditor), new AllocationTableStyle()));
		fViewModel = new ViewModel();
		fViewModel.setViewer(fTreeViewer);
		fViewModel.setModelTransformer(new AllocationTreeTransformer());
		// The input is set last, after the viewer and the transformer are attached to the view
		// model.
		fViewModel.setInput(fRootElement);

		HTMLElement partDiv = _createHTMLElement(HTMLTags.DIV, "allocationTabContainer"); //$NON-NLS-1$
		// partDiv has no children yet, so the toolbar is inserted ahead of linksDiv and renders
		// above the grid.
		createToolbar(partDiv);
		HTMLElement linksDiv = _createHTMLElement(HTMLTags.DIV, "");
		linksDiv.appendChild(fTreeViewer.domNode);
		partDiv.appendChild(linksDiv);
		parser.replaceChildren(this.domNode, partDiv);

		// Applies any activateTab or deactivateTab call made while the viewer did not exist.
		this.fTreeViewer.setActive(fTabActive);

		if (this.fChangeHandler == null) {
			this.fChangeHandler = new WorkItemChangeHandler(fTreeViewer, fPlanModel, fRootElement);
			this.fPlanModel.addListener(fChangeHandler);
		}
		if (this.fAllocationChangeListener == null) {
			this.fAllocationChangeListener = new AllocationChangeListner(fPlanModel, fTreeViewer, fPlanEditor, fRootElement);
			this.fPlanModel.addListener(fAllocationChangeListener);
		}
	}

	/**
	 * @see ITabPart#activateTab()
	 */
	public void activateTab() {
		// Before buildGrid has run there is no viewer, so only the flag is updated.
		if (fTreeViewer != null) {
			fTreeViewer.setActive(true);
		}
		fTabActive = true;
	}

	/**
	 * @see ITabPart#deactivateTab()
	 */
	public void deactivateTab() {
		if (fTreeViewer != null) {
			fTreeViewer.setActive(false);
		}
		fTabActive = false;
	}

	/**
	 * Create Elements helper method
	 */
	private HTMLElement _createHTMLElement(HTMLTags.Enum<HTMLElement> elementType, String elementClass) {
		HTMLElement result = (HTMLElement) BrowserEnvironment.window.document.createElement(elementType);
		// An empty class name means no class is added, as for the grid's wrapper div.
		if (elementClass != "") {
			dojo.addClass(result, elementClass);
		}
		return result;
	}

	/**
	 * Create toolbar.
	 */
	private void createToolbar(final HTMLElement partDiv) {
		fToolbarManager = new SimpleToolbarManager();
		final HTMLElement allocationToolbarDiv = _createHTMLElement(HTMLTags.DIV, "allocationToolbarContainer"); //$NON-NLS-1$
		// With no children, lastChild is null and insertBefore appends the node.
		partDiv.insertBefore(allocationToolbarDiv, partDiv.lastChild);
		SimpleToolbar toolbar = fToolbarManager.createToolbar(allocationToolbarDiv);
		// The action attaches its own button to the toolbar, so no reference to it is kept.
		new AddResourceAction(toolbar, fViewModel);
	}

	/**
	 * Attributes passed to planModel.initialize, which decide the data loaded for each plan
	 * element before the grid is built.
	 */
	private static final IPlanningAttributeIdentifier[] fColumnAttributeIdentifier = new IPlanningAttributeIdentifier[] { IResolvedPlan.RESOURCE_ALLOCATIONS,
			IPlanItem.ID,
			IPlanItem.ITEM_TYPE,
			IPlanItem.SUMMARY,
			IPlanItem.RESOLVED,
			IPlanItem.EFFORT,
			IPlanItem.ESTIMATE,
			IPlanItem.OWNER,
			IPlanItem.SCHEDULED_TIME,
			IPlanItem.ID,
			IPlanItem.TIMESPENT};

}
