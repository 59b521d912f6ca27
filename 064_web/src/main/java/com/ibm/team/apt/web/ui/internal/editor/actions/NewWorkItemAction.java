/*
 * Provides a menu action that creates a work item of one fixed type in a plan view and then opens
 * the new item's summary for inline editing. Whether the action is enabled is decided once, in the
 * constructor: if an entry is given, exactly one entry must be selected, and the model's
 * modification policy must accept the create request. handle() builds a future and passes it to
 * WorkItemUtil together with the stored view state. On success, a zero-delay timeout calls
 * beginEditSummary, which finds the new row or board note and starts editing it. On failure,
 * onError shows a message.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanItemRow;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.TaskNote;
import com.ibm.team.apt.web.ui.internal.util.WorkItemUtil;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IEditable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

public class NewWorkItemAction extends AbstractAction implements IPlanningAttributeDependent {

	/**
	 * Joined with the work item type's item id in getId. Actions for different types therefore get
	 * different ids whenever their item ids differ.
	 */
	private static final String fgPrefix = "NewWorkItemAction__"; //$NON-NLS-1$
	private final IWorkItemType fWorkItemType;
	private final IServiceProvider fServiceProvider;
	private final IPlanningAttributeDependent fAttributeDependent;
	private final IViewModel fModel;
	private final IViewEntry<?> fEntry;
	/**
	 * Passed through to WorkItemUtil together with fEntry. The constructor asserts that when this
	 * is true, fEntry is non-null and holds an IPlanElement.
	 */
	private final boolean fMakeEntryParent;

	public NewWorkItemAction(IPlanningAttributeDependent attributeDependent,
							 IServiceProvider serviceProvider,
			                 IViewModel model,
			                 IViewEntry<?> entry,
			                 boolean makeEntryParent,
			                 IWorkItemType workItemType) {
        assert !makeEntryParent || (entry != null && (entry.getElement() instanceof IPlanElement));
        
        fServiceProvider = serviceProvider;
		fAttributeDependent = attributeDependent;
		fModel = model;
		fEntry = entry;
		fMakeEntryParent = makeEntryParent;
		fWorkItemType = workItemType;

		setName(fWorkItemType.getLabel());
		setIconUrl(fWorkItemType.getIconUri());

		// Enablement is computed only here. Nothing shown calls setCanHandle later, so a later
		// change of selection does not update it.
		setCanHandle(computeCanHandle());
	}
	
	/**
	 * A null entry skips the selection check and leaves the decision to the policy alone. The list
	 * counts the action's entry plus every other selected entry, and it is null if any selected
	 * entry is not a plan element. For example, opening the menu on row A while row B is also
	 * selected gives a length of 2, so the result is false.
	 */
	private boolean computeCanHandle() {
	    if (fEntry != null) {
	        JSArray<IViewEntry<?>> entries = PlanSelectionAction.getSelectedEntriesFor(fEntry);
			// If more than one element is selected, we can't handle
	        if (entries == null || entries.length != 1) {
	            return false;
	        }
		}
		
		// The request is built from the same arguments that handle() later passes to
		// createNewWorkItemOfTypeInViewer, so the policy judges the same creation that will run.
		return fModel.getModificationPolicy().canCreate(WorkItemUtil.createWorkItemCreateRequest(fModel, fEntry, fMakeEntryParent, fWorkItemType));
	}

	@Override
    public String getId() {
		// For example, a type with item id X yields "NewWorkItemAction__X".
		return new StringBuilder()
		.append(fgPrefix)
		.append(fWorkItemType.getItemId())
		.toString();
	}

    public int getStyle() {
		return 1;
	}

	/**
	 * The action declares that it depends on the plan's iteration and its category root.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] { IResolvedPlan.PLAN_ITERATION, IResolvedPlan.PLAN_CATEGORIES_ROOT };
	}

	@Override
    public void handle() {
	    IFuture<IPlanElement, Object> onWorkItemCreated = new Future<IPlanElement, Object>();
	    // The error callback is looked up by the method name "onError". Renaming that private
	    // method requires changing this string too, or errors lose their handler.
	    onWorkItemCreated.setErrCallback((IFuture.IResultCallback)Functions.getFunction(this, "onError")); //$NON-NLS-1$
	    onWorkItemCreated.setCallback(new IFuture.IResultCallback<IPlanElement>() {
	        public void call(final IPlanElement planElement) {
	            // The zero-delay timeout runs the edit only after this callback has returned, not
	            // inside it.
	            BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
	                public void run() {
	                    beginEditSummary(planElement);
	                }
	            }, 0);
	        }
	    });
	    // The model's input is cast to IPlanModel. Any other input type fails here, before
	    // anything is created.
	    IPlanModel planModel = (IPlanModel)fModel.getInput();

		WorkItemUtil.createNewWorkItemOfTypeInViewer(planModel, fAttributeDependent, fWorkItemType, fModel, fEntry, fMakeEntryParent, onWorkItemCreated);
	}

	/**
	 * Everything runs inside a model read. The grid path finds the row gadget, scrolls it into
	 * view if it is a PlanItemRow, and starts editing after 10 ms. The board path scrolls the
	 * TaskNote into view and starts editing its summary gadget.
	 */
	private void beginEditSummary(final IPlanElement planElement) {
	    fModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
            public Void run(IViewModelReader readAccessor) throws RuntimeException {
                IViewEntry<IPlanElement> newViewEntry = readAccessor.getEntryNavigator(true).findPrimaryEntry(planElement);
                // If the new element has no primary entry in this view, nothing is edited.
                if (newViewEntry == null) {
                    return null;
                }
                // A viewer that is not a GridViewer is cast to AbstractBoardViewer. Any other
                // viewer type fails at that cast.
                IViewModelViewer viewer = ((ViewModel)fModel).getViewer();
                if (viewer instanceof GridViewer) {
                    final ViewEntryGadget viewEntryGadget = ((GridViewer)viewer).getViewEntryGadget(newViewEntry);
                    if (viewEntryGadget != null) {
                        if (viewEntryGadget instanceof PlanItemRow) {
                            ((PlanItemRow)viewEntryGadget).scrollIntoView();
                        }
                        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                            public void run() {
                                viewEntryGadget.doBeginEdit();
                            }
                        }, 10);
                    }
                } else {
                    final IHTMLGadget gadget = ((AbstractBoardViewer)viewer).getViewEntryGadget(newViewEntry);
                    // On a board, only TaskNote gadgets get an editor. Other gadgets are left
                    // alone.
                    if (gadget instanceof TaskNote) {
                        dijit.scrollIntoView(gadget.getHTMLElement());
                        BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                            public void run() {
                                ((IEditable)((TaskNote)gadget).getSummaryGadget()).startEditing();
                            }
                        }, 0);
                    }
                }
                return null;
            }
        });
	}
	
    /**
     * Wraps whatever error object the future reports in an error status and shows it through the
     * message service taken from the provider.
     */
    private void onError(Object error) {
        IMessageService service = (IMessageService) fServiceProvider
                .getService(IMessageService.class);
        service.showMessage(StatusUtil.error(error));
    }

}
