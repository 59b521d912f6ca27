/*
 * Row action in a plan view that links two plan items as predecessor and successor. The project's
 * process nature sets the link attribute: "traditional" uses schedule predecessors and "agile"
 * uses depends-on. If exactly two rows are selected and this row is one of them, handle links the
 * two directly. Otherwise it opens a work item selection dialog, and the chosen item is added to
 * this row's schedule predecessors. The constructor loads fProcNature, which canHandle and
 * addDependency read later. metTwoItemsCriteria reloads fSelectedElements, so it must run before
 * that list is read.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.util.NewReference;
import com.ibm.team.apt.shared.client.internal.model.util.References;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.ImageClient;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;

import java.util.List;

/**
 * 
 * Action that creates a dependency link between plan items
 */
public class CreateDependencyAction extends AbstractAction {

	/**
	 * Resolved through ImageClient in the constructor before it is set as the icon.
	 */
	@InitializeInPrototype
	private String fIconUrl = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/view/plan/images/create-dependency.gif");

	public static final String ID = Types.getName(CreateDependencyAction.class);

	private static final String PLAN_TYPE_RELEASE_PROJECT = "com.ibm.team.apt.plantype.release.project"; //$NON-NLS-1$

	private IViewModel fViewModel;

	private IPlanModel fPlanModel;

	private IPlanElement fPlanElement;
	
	/**
	 * Set by handle before the dialog opens, because the asynchronous dialog callbacks have no
	 * other way to find the row that receives the link.
	 */
	private IPlanElement fSelectedSuccessor = null;

	private IViewEntry<?> fViewEntry;

	/**
	 * Filled by _updateActionTitle, which the constructor calls.
	 */
	IProjectConfiguration fProjConfig;

	IProcessNature fProcNature;
	
	private int fSelectedWorkitemNum = 0;

	/**
	 * Reloaded from the view model on each metTwoItemsCriteria call, so it always reflects the
	 * selection at the time of that call.
	 */
	private List<IViewEntry<?>> fSelectedElements;
	
	/**
	 * True when the first work item chosen in the dialog is not an element of this plan model.
	 */
	private boolean fWorkItemFromDifferentPlan = false;

	/**
	 * The model, element and plan model come from the row entry. _updateActionTitle must run here
	 * because it also loads fProcNature for canHandle.
	 */
	public CreateDependencyAction(IViewEntry<?> rowEntry) {
		fViewEntry = rowEntry;
		fViewModel = (IViewModel) fViewEntry.getModel();
		fPlanElement = (IPlanElement) fViewEntry.getElement();
		fPlanModel = (IPlanModel) fViewModel.getInput();
		setIconUrl(ImageClient.getImageUrl(fIconUrl));
		_updateActionTitle();
	}

	/**
	 * A process type other than "traditional" or "agile" leaves the action with an empty name.
	 */
	private void _updateActionTitle() {
		fProjConfig = PlanningClient2.getInstance().getProjectConfiguration();
		fProcNature = fProjConfig.getProcessNature();
		
		String actionTitle = ""; //$NON-NLS-1$
		if (fProcNature.getProperty("processType") == "traditional") { //$NON-NLS-1$ //$NON-NLS-2$
			actionTitle = "Create Predecessor Link"; //$NON-NLS-1$
		} else if (fProcNature.getProperty("processType") == "agile") { //$NON-NLS-1$ //$NON-NLS-2$
			actionTitle = "Create Depends On Link"; //$NON-NLS-1$
		}
		setName(actionTitle);
	}

	/**
	 * For the traditional process, linking needs leaf items. Agile allows any plan element.
	 */
	@Override
	public boolean canHandle() {
		if (!(fViewEntry.getElement() instanceof IPlanElement)) {
			return false;
		}
		if (fProcNature.getProperty("processType") == "traditional") { //$NON-NLS-1$ //$NON-NLS-2$
			return !disableCreateAction();
		}
		return true;
	}

	@Override
	public String getId() {
		return ID;
	}

	public void handle() {	
		if (metTwoItemsCriteria()) {
			// With two items selected, the current row's element becomes the successor of the other one
			IPlanElement p1 = (IPlanElement) fSelectedElements.get(0).getElement();
			IPlanElement p2 = (IPlanElement) fSelectedElements.get(1).getElement();
			if (p2.getAttributeValue(IPlanItem.ID) == fPlanElement.getAttributeValue(IPlanItem.ID)) {
				addDependency(p1, p2);
			} else {
				addDependency(p2, p1);
			}
			return;
		}
		// Without a matching two-item selection, this row becomes the successor and the user picks
		// the predecessor in a dialog.
		fSelectedSuccessor = fPlanElement;
		addDependentWorkitem();
	}
	
	/**
	 * If the successor does not have the attribute loaded yet, it is loaded first. A process type
	 * that matches neither branch does nothing.
	 */
	private void addDependency(IPlanElement predecessor, IPlanElement succesor) {
		if (fProcNature.getProperty("processType") == "traditional") { //$NON-NLS-1$ //$NON-NLS-2$
			if (succesor.isDefined(IPlanItem.SCHEDULE_PREDECESSORS)) {
				CreateReference(IPlanItem.SCHEDULE_PREDECESSORS, predecessor, succesor);
			} else {
				loadAndCreateReference(IPlanItem.SCHEDULE_PREDECESSORS, predecessor, succesor);
			}
		} else if (fProcNature.getProperty("processType") == "agile") { //$NON-NLS-1$ //$NON-NLS-2$
			if (succesor.isDefined(IPlanItem.DEPENDS_ON_WORKITEM)) {
				CreateReference(IPlanItem.DEPENDS_ON_WORKITEM, predecessor, succesor);
			} else {
				loadAndCreateReference(IPlanItem.DEPENDS_ON_WORKITEM, predecessor, succesor);
			}
		}
	}
	
	/**
	 * Loads the attribute for both elements, then creates the reference in the success callback,
	 * so the reference is built only after loading completes.
	 */
	private void loadAndCreateReference(final IPlanningAttributeIdentifier reference, final IPlanElement predecessor, final IPlanElement successor) {
		IFuture<Void, Object> future = new Future<Void, Object>();
		future.setCallback(new IFuture.IResultCallback<Void>() {
			public void call(Void result) {
				CreateReference(reference, predecessor, successor);
			}
		});
		future.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object result) {
				BrowserEnvironment.window.alert("Failed to create dependency"); //$NON-NLS-1$
			}
		});
		IPlanElement[] elementsToBeInitialized = { predecessor, successor };
		fPlanElement.getPlanModel().initialize(new IPlanningAttributeIdentifier[] { reference }, elementsToBeInitialized, future);

	}
	
	/**
	 * The successor stores the link. A missing value starts from an empty References. The result
	 * of add is written back with setAttributeValue, and that write is what stores the link. An
	 * existing reference to the predecessor produces an alert instead of a duplicate.
	 */
	private void CreateReference(IPlanningAttributeIdentifier reference, IPlanElement predecessor, IPlanElement succesor) {
		IReferences attributeValue = (IReferences) succesor.getAttributeValue(reference);
		if (attributeValue == null) {
			attributeValue = new References(null, null, null);
		}

		IReference oldReference = attributeValue.findReference(((PlanElement) predecessor).getItem());
		if ( oldReference == null) {		
			IWorkItem sucessorItem = (IWorkItem) ((IPlanItem) succesor.getAdapter(IPlanItem.class)).getWorkItem();
			IWorkItem predecessorItem = (IWorkItem) ((IPlanItem) predecessor.getAdapter(IPlanItem.class)).getWorkItem();
			NewReference predReference = new NewReference(sucessorItem, predecessorItem);
			attributeValue = attributeValue.add(predReference);
			succesor.setAttributeValue(reference, attributeValue);
		} else if ( oldReference != null) {
			BrowserEnvironment.window.alert("Dependency already exists between the selected work items."); //$NON-NLS-1$
		}
		
	}

	@Override
	public int getStyle() {
		return 1;
	}

	/**
	 * Items excluded from the dialog: the successor's own work item and every work item of a plan
	 * element that has children.
	 */
	private void addDependentWorkitem() {
		// Open work item selection dialog, excluding the successor itself and all non-leaf plan items.
		final HTMLElement body = dojo.body();
		dojo.style(body, CSSAttributeName.OVERFLOW, "hidden"); //$NON-NLS-1$
		SelectWorkItemDialog.SelectWorkItemDialogParameters params = new SelectWorkItemDialog.SelectWorkItemDialogParameters();
		params.projectAreaItemId = ((ProjectAreaContext) context.get()).itemId;
		params.allowsMultiple = false;
		// The callback is looked up by method name, so renaming onWorkItemSelected would break the
		// dialog's OK handling.
		params.onOk = (SelectWorkItemDialog.IOnOkCallback) Functions.getFunction(this, "onWorkItemSelected"); //$NON-NLS-1$
		params.exclusionList = JSArrays.<String> create();
		IPlanItem successorPlanItem = (IPlanItem) fSelectedSuccessor.getAdapter(IPlanItem.class);
		
		if(successorPlanItem != null) {
			JSArrays.push(params.exclusionList, successorPlanItem.getWorkItem().getItemId());
		}
		for (IPlanElement planElement : fPlanModel.getAllPlanElements()) {
			if (!isLeafElement(planElement)) {
				IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
				if (planItem != null) {
					JSArrays.push(params.exclusionList, planItem.getWorkItem().getItemId());
				}
			}
		}
		new SelectWorkItemDialog(params);
	}

	/**
	 * Only the first result decides whether the chosen item is from another plan, and the dialog
	 * allows a single selection. Each result is resolved through the item store before the link is
	 * made.
	 */
	private void onWorkItemSelected(SelectWorkItemContent.WorkItemResult[] result, Object ids) {
		IPlanElement selectedPlanItem = fPlanModel.getPlanElement(result[0].workItemItemId);
		fWorkItemFromDifferentPlan = (selectedPlanItem == null) ? true: false;
		
		for (SelectWorkItemContent.WorkItemResult item : result) {
			IUIItemHandle[] handles = JSArrays.<IUIItemHandle> create();
			IUIItemHandle<IUIItem> handle = UIItemHandle.create(ItemType.WorkItem, item.workItemItemId, null);
			JSArrays.push(handles, handle);

			IFuture<IUIItem[], Object> future = new Future<IUIItem[], Object>();
			future.setErrCallback(new IFuture.IResultCallback<Object>() {
				public void call(Object result) {
					BrowserEnvironment.window.alert("Workitem can not be resolved."); //$NON-NLS-1$
				}
			});
			future.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
				public void call(IUIItem[] result) {
					createDependency(result);
				}
			});
			PlanningClient2.getInstance().getItemStore().withItems(handles, future);
		}
	}

	/**
	 * Schedule predecessors are always used here, whatever the process type. The link is stored
	 * before the cross-plan notice is shown.
	 */
	private void createDependency(IUIItem[] result) {
		for (IUIItem item : result) {
			if (item instanceof IWorkItem) {
				IReferences attributeValue = (IReferences) fSelectedSuccessor.getAttributeValue(IPlanItem.SCHEDULE_PREDECESSORS);
				if (attributeValue == null) {
					attributeValue = new References(null, null, null);
				}
				IReference oldReference = attributeValue.findReference(item);
				if ( oldReference == null) {				
					IWorkItem sucessorItem = (IWorkItem) ((IPlanItem) fSelectedSuccessor.getAdapter(IPlanItem.class)).getWorkItem();
					NewReference predReference = new NewReference(sucessorItem, item);
					attributeValue = attributeValue.add(predReference);
					fSelectedSuccessor.setAttributeValue(IPlanItem.SCHEDULE_PREDECESSORS, attributeValue);
					String iterationType = fSelectedSuccessor.getPlanModel().getPlanRecord().getPlanType().getHandleValue();
					// Keeps only the text after the first ";", so
					// "a;com.ibm.team.apt.plantype.release.project" becomes the release project
					// type. A ";" at position 0 is left in place.
					if (iterationType.indexOf(";") > 0){ //$NON-NLS-1$
						iterationType = iterationType.substring(iterationType.indexOf(";")+1);//$NON-NLS-1$
					}
					if (iterationType == PLAN_TYPE_RELEASE_PROJECT && fWorkItemFromDifferentPlan) {
						BrowserEnvironment.window.alert("Dependency will be created for the selected work item that belongs to another plan."); //$NON-NLS-1$
					  }
				} else if ( oldReference != null) {
					BrowserEnvironment.window.alert("Dependency already exists between the selected work items."); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * A null element counts as not a leaf. Otherwise the element is a leaf only when its CHILDREN
	 * references are empty.
	 */
	private boolean isLeafElement(IPlanElement planElement) {
		if ( planElement == null) {
			return false;
		}
		int numChildren = ((IReferences) planElement.getAttributeValue(IPlanItem.CHILDREN)).getReferences().length;
		if (numChildren == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The action is disabled when this row has children, or when a matching two-item selection
	 * includes an item with children.
	 */
	private boolean disableCreateAction() {
		if (!isLeafElement(fPlanElement)) {
			return true;
		}
		if (metTwoItemsCriteria()) {
			IPlanElement p1 = (IPlanElement) fSelectedElements.get(0).getElement();
			IPlanElement p2 = (IPlanElement) fSelectedElements.get(1).getElement();
			if (!isLeafElement(p1) || !isLeafElement(p2)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches only when exactly two rows are selected and one of them has the same ID as this row.
	 * As a side effect it updates fSelectedElements and fSelectedWorkitemNum.
	 */
	private boolean metTwoItemsCriteria() {
		fSelectedElements = fViewModel.getSelectedEntries();
		fSelectedWorkitemNum = fSelectedElements.size();
		if ((fSelectedElements != null) && (fSelectedWorkitemNum == 2)) {
			IPlanElement p1 = (IPlanElement) fSelectedElements.get(0).getElement();
			IPlanElement p2 = (IPlanElement) fSelectedElements.get(1).getElement();
			if ((p1.getAttributeValue(IPlanItem.ID) == fPlanElement.getAttributeValue(IPlanItem.ID)) || 
					(p2.getAttributeValue(IPlanItem.ID) == fPlanElement.getAttributeValue(IPlanItem.ID)))
				return true;
		}
		return false;
	}

}
