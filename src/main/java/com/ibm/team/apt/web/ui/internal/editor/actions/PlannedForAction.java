/*
 * A "Plan For" menu item that sets the target iteration of the selected plan items. It is enabled
 * only when every selected element is a plan item in the project area of the first element's plan.
 * getPopupMenu returns a deferred menu. The menu initializes the plan model's TARGET attribute,
 * then lists one item per iteration that has a deliverable and is not archived, followed by a
 * separator and a MoreAction that opens an iteration chooser. Alt mode switches the labels to the
 * hierarchy wording and is passed on to the most recently built items, which then apply the target
 * to children recursively.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.ui.internal.widgets.TreeSelectionDialog;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IDeferredPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.actions.AltActionItem;
import com.ibm.team.rtc.foundation.web.ui.actions.DualActionItem;
import com.ibm.team.rtc.foundation.web.ui.actions.IAltActionItem;
import com.ibm.team.rtc.foundation.web.ui.toolbar.DeferredPopupMenuManager;

public class PlannedForAction extends PlanSelectionAction implements IPopupMenuItem, IAltActionItem  {

	private final IServiceProvider fServiceProvider;
	/**
	 * MoreAction cannot see this field, because it is a static nested class. Its fInAltMode comes
	 * from AltActionItem.
	 */
	private boolean fInAltMode;
	/**
	 * Restored by setAltMode when alt mode is switched off. getPopupMenu replaces it with the
	 * count label when more than one element is selected.
	 */
	private String fOriginalName;
	/**
	 * The items from the last built menu, kept so that setAltMode can update them. It stays null
	 * until a menu has been built.
	 */
	private IAction[] fActions;

	/**
	 * Wraps a SelectIterationAction and copies its enablement, name and icon. The dialog's OK
	 * callback applies the chosen iteration recursively through CHILDREN or only to the selection,
	 * depending on fIsRecursive.
	 */
	static class MoreAction extends AltActionItem {
		boolean fIsRecursive;
		SelectIterationAction fAction;

		public MoreAction(boolean inAltMode, final IServiceProvider serviceProvider, IResolvedPlan resolvedPlan, final JSArray<IPlanElement> selectedElements) {
			final IIteration planIteration = resolvedPlan.getIteration();

			TreeSelectionDialog.IOkCallback onOK = new TreeSelectionDialog.IOkCallback() {

				public void call(IUIItem iteration) {
					// fIsRecursive is read when the dialog is confirmed. It was set in handle()
					// just before the dialog opened.
					if (fIsRecursive) {
						new RecursiveModifyAttributeAction(selectedElements, IPlanItem.TARGET, iteration, IPlanItem.CHILDREN).handle();
					} else {
						new ModifyAttributeAction(selectedElements, IPlanItem.TARGET, iteration).handle();
					}
				}
				
			};

			SelectIterationAction.ICurrentIterationProvider iterationProvider = new SelectIterationAction.ICurrentIterationProvider() {
				public IUIItemHandle<IIteration> getCurrentIteration() {
					// The chooser treats the plan's own iteration as the current one.
					return UIItemHandle.itemHandleFrom(ItemType.Iteration, planIteration.getItemId());
				}
			};
			
			fAction = new SelectIterationAction(serviceProvider, onOK, iterationProvider, false);
			fAction.setProcessArea(resolvedPlan.getOwner());
			setAltMode(inAltMode);
			setCanHandle(fAction.canHandle());
			setName(fAction.getName());
			setIconUrl(fAction.getIconUrl());
		}

		public void setAltMode(boolean inAltMode) {
			super.setAltMode(inAltMode);
		}		

		@Override
		public String getId() {
			return new StringBuilder().append(Types.getName(MoreAction.class)).append(':').append(fAction.getId()).toString();
		}

		public int getStyle() {
			return fAction.getStyle();
		}

		@Override
		public void handle() {
			// Captures the alt mode at the moment of the click, so the OK callback uses that
			// choice.
			fIsRecursive = fInAltMode;
			fAction.handle();
		}
	}

	public PlannedForAction(IViewEntry<?> entry, IServiceProvider serviceProvider) {
		super(entry);
		assert serviceProvider != null;
		fServiceProvider = serviceProvider;
		fOriginalName = "Plan For"; 
		setName(fOriginalName);
		setIcon(EditorActionsImagePool.ASSIGN_ITERATION);
		fInAltMode = false;
	}

	@Override
	public String getId() {
		return Types.getName(PlannedForAction.class);
	}

	public int getStyle() {
		return 8;
	}

	/**
	 * Does nothing; all work is done by the items of the popup menu.
	 */
	@Override
	public void handle() {
		
	}

	@Override
	protected boolean computeCanHandle() {
		final JSArray<IPlanElement> selectedElements = getSelectedElements();
		if (allPlanItems(selectedElements) && allSameProjectArea(selectedElements)) {
			return true;
		}
		return false;
	}

	public IAbstractItem getDefaultAction() {
		return null;
	}

	public IPopupMenuManager getPopupMenu() {
		if (!canHandle()) {
			return null;
		}
		final JSArray<IPlanElement> selectedElements = getSelectedElements();
		// For example, with 3 selected elements the label becomes "Plan 3 Plan Items For".
		if (selectedElements.length > 1) {
			fOriginalName = NLS.bind("Plan ${0} Plan Items For", selectedElements.length); 
			setName(fOriginalName);
		}
		IPlanElement pe = selectedElements.get(0);
		final IPlanModel planModel = pe.getPlanModel();
		final IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);

		DeferredPopupMenuManager result = new DeferredPopupMenuManager(new IDeferredPopupMenuManager.Callable() {

			// Builds the items asynchronously. It reports them through onSuccess, or passes any
			// failure from initializing the model to onError.
			public void call(final IDeferredPopupMenuManager.OnSuccess onSuccess, final IDeferredPopupMenuManager.OnError onError) {
				IFuture<Void, Object> deferred = new Future<Void, Object>();
				deferred.setCallback(new IFuture.IResultCallback<Void>() {

					public void call(Void r) {
						JSArray<IAction> actions = new JSArray<IAction>();
						// Runs only after initialize has completed, so the TARGET value set is
						// available.
						IIteration[] iterations = computeIterations(planModel).toArray();
						if (iterations.length > 0) {
							for (final IIteration iteration : iterations) {
								// Iterations without a deliverable, or archived ones, are skipped.
								// If every iteration is skipped, the menu holds only the separator
								// and More, because "No Target Iteration" is added only when the
								// list is empty.
								if (!iteration.hasDeliverable() || iteration.isArchived()) {
									continue;
								}
								ModifyAttributeAction singleAction = new ModifyAttributeAction(selectedElements, IPlanItem.TARGET, iteration);
								RecursiveModifyAttributeAction multipleAction = new RecursiveModifyAttributeAction(selectedElements, IPlanItem.TARGET, iteration, IPlanItem.CHILDREN);
								// DualActionItem chooses between the single and the recursive
								// action according to the alt mode it holds.
								DualActionItem action = new DualActionItem(fInAltMode, singleAction, multipleAction);
								actions.push(action);
							}
						} else {
							actions.push(new NotApplicableAction("No Target Iteration"));
						}
						actions.push(new Separator(null));
						actions.push(new MoreAction(fInAltMode, fServiceProvider, resolvedPlan, selectedElements));
						// A copy is stored for setAltMode, and the original array is handed to the
						// menu.
						fActions = actions.slice(0).toArray();
						onSuccess.call(actions.toArray());
					}
				});
				deferred.setErrCallback(new IFuture.IResultCallback<Object>() {

					public void call(Object o) {
						onError.call(o);
					}

				});
				// Loads TARGET for the plan model itself. Completion fires the deferred callbacks
				// above.
				planModel.initialize(new IPlanningAttributeIdentifier[] { IPlanItem.TARGET }, new IPlanElement[] { planModel }, deferred);
			}
		});

		return result;
	}

	/**
	 * Collects every iteration among TARGET's allowed values. If the null value is also an
	 * iteration, it is appended last.
	 */
	private JSArray<IIteration> computeIterations(IPlanModel planModel) {
		JSArray<IIteration> result = JSArray.create();
		IPlanningAttributeValueSet valueSet = planModel.findAttribute(IPlanItem.TARGET).getValueSet(planModel);
		for (Object value : valueSet.getAllValues()) {
			if (value instanceof IIteration) {
				result.push((IIteration) value);
			}
		}
		Object nullValue = valueSet.getNullValue();
		if (nullValue != null && nullValue instanceof IIteration) {
			result.push((IIteration) nullValue);
		}
		return result;
	}

	/**
	 * A null selection counts as 0. For example, 2 selected elements give "Plan 2 Hierarchies
	 * For", and a single element gives "Plan Hierarchy For".
	 */
	public void setAltMode(boolean inAltMode) {
		fInAltMode = inAltMode;
		if (fInAltMode) {
			final JSArray<IPlanElement> selectedElements = getSelectedElements();
			int selectedElementsCount = selectedElements == null ? 0 : selectedElements.length;
			if (selectedElementsCount > 1) {
				setName(NLS.bind("Plan ${0} Hierarchies For", selectedElementsCount)); 
			} else {
				setName("Plan Hierarchy For"); 
			}
		} else {
			setName(fOriginalName);
		}
		// Passes the mode on to the DualActionItems and the MoreAction of the last built menu.
		if (fActions != null) {
			for (IAction action : fActions) {
				if (action instanceof IAltActionItem) {
					((IAltActionItem)action).setAltMode(inAltMode);
				}
			}
		}
	}

}
