/*
 * Builds the popup menu that offers work item creation for a plan view, one action per work item
 * type. The constructor picks the label, icon and enablement from three modes: making the given
 * entry the parent of a new child, creating a sibling of the entry, or adding a work item when
 * there is no entry. getPopupMenu reads the types from the plan model's ITEM_TYPE attribute. If
 * that attribute is not yet defined, it returns a deferred menu that first initializes the
 * attribute and then builds the same actions. handleWithEvent shows the menu in a GridViewer.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IDeferredPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.toolbar.DeferredPopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.PopupMenu;
import com.ibm.team.rtc.foundation.web.ui.toolbar.Section;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class WorkItemMenuAction extends AbstractAction implements IPopupMenuItem {

	private static final String ID = Types.getName(WorkItemMenuAction.class);

	private final IPlanningAttributeDependent fDependent;
	private final IServiceProvider fProvider;
	private final IViewModel fModel;
	private final IViewEntry<?> fEntry;
	private final boolean fMakeEntryParent;
	private final DynamicLabelParameters fParams;

	public WorkItemMenuAction(IPlanningAttributeDependent dependent, IServiceProvider provider, IViewModel model, IViewEntry<?> entry, boolean makeEntryParent, DynamicLabelParameters parameters) {
		fProvider = provider;
		fDependent = dependent;
		fModel = model;
		fEntry = entry;
		fMakeEntryParent = makeEntryParent;
		fParams = parameters;
		// The parent is looked up only when an entry exists; without an entry it stays null, so
		// isTopLevelItem below is false.
		IViewEntry<?> parentEntry = fEntry != null ? EntryUtils.getParent(fEntry) : null;
		// Labels drop the link-type parameter when there are no parameters or the link type is the
		// child link type.
		boolean showMessageWithoutParameter = fParams == null || fParams.isChildLinkType();
		// An entry is top-level when its parent's element is not a plan element, so its row hangs
		// directly under a non-plan grouping.
		boolean isTopLevelItem = parentEntry != null && !(parentEntry.getElement() instanceof IPlanElement);
		// Parent mode uses the parameters' label and icon; sibling mode depends on top-level
		// status and link type; with no entry the action is a plain add.
		if (fMakeEntryParent) {
			setName(showMessageWithoutParameter ? fParams.getLabel() : NLS.bind("Create Child Work Item (${0})", fParams.getLabel()));
			setIcon(ImageSource.fromIconUri(fParams.getIconUri()));
		} else if (fEntry != null) {
			String name;
			if (isTopLevelItem) {
				name = "Create Work Item";
			} else if (showMessageWithoutParameter) {
				name = "Create Sibling Work Item";
			} else {
				// The sibling label uses the inverse label, because from the new item's side the
				// relation reads the other way.
				name = NLS.bind("Create Sibling Work Item (${0})", fParams.getInverseLabel());
			}
			setName(name);
			setIcon(EditorActionsImagePool.NEW_WORK_ITEM);
		} else {
			setName("Add Work Item");
			setIcon(EditorActionsImagePool.ADD_WORK_ITEM);
		}
		// Creating a sibling is disabled for single-valued link types
		if (fParams == null || !fParams.fIsSingleValued || isTopLevelItem || fMakeEntryParent) {
			// Only parent mode adds further restrictions; every other case reaching this line is
			// enabled.
			setCanHandle(computeCanHandle());
		} else {
			setCanHandle(false);
		}
	}

	/**
	 * In parent mode the action needs a selection of at most one element, and allPlanItems must
	 * accept it. For example, two selected rows give false, whatever they are.
	 */
	private boolean computeCanHandle() {
		if (fMakeEntryParent) {
			JSArray<IPlanElement> selectedElements = PlanSelectionAction.getSelectedElementsFor(fEntry);
			if (selectedElements.length <= 1)
				return PlanSelectionAction.allPlanItems(selectedElements);
			return false;
		}
		return true;
	}

	@Override
	public String getId() {
		return ID;
	}

	public int getStyle() {
		return 40;
	}

	@Override
	public IPopupMenuManager getPopupMenu() {
		// Gives no menu when the action is disabled or the view model has no plan model as input.
		if (!canHandle()) {
			return null;
		}
		IPlanModel planModel = (IPlanModel) fModel.getInput();
		if (planModel == null) {
			return null;
		}
		// When ITEM_TYPE is already defined, its values can be read now, so the menu is built
		// synchronously.
		if (planModel.isDefined(IPlanItem.ITEM_TYPE)) {
			SimplePopupMenuManager result = new SimplePopupMenuManager();
			Object[] computedValues = computeValues(planModel);
			// Without an entry, a generic add action comes first. The "Create Work Item" section
			// header is added only when type actions follow it.
			if (fEntry == null) {
				AddWorkItemAction action = new AddWorkItemAction(fDependent, fProvider);
				action.setPlanModel(planModel);
				result.addAction(action);
				if (computedValues.length > 0) {
					result.addItem(new Section("Create Work Item"));
				}
			}
			// Only values that are work item types produce actions; any other value in the set is
			// skipped.
			for (Object value : computedValues) {
				if (value instanceof IWorkItemType) {
					result.addAction(new NewWorkItemAction(fDependent, fProvider, fModel, fEntry, fMakeEntryParent, (IWorkItemType) value));
				}
			}
			return result;
		}
		// The attribute is not defined yet, so the menu fills itself later: it asks the model to
		// load ITEM_TYPE, then builds the actions. This path adds no section header.
		DeferredPopupMenuManager result = new DeferredPopupMenuManager(new IDeferredPopupMenuManager.Callable() {
			public void call(final IDeferredPopupMenuManager.OnSuccess onSuccess, final IDeferredPopupMenuManager.OnError onError) {

				IFuture<Void, Object> deferred = new Future();
				deferred.setCallback(new IFuture.IResultCallback<Void>() {
					public void call(Void v) {
						JSArray<IAction> actions = new JSArray<IAction>();

						if (fEntry == null) {
							AddWorkItemAction action = new AddWorkItemAction(fDependent, fProvider);
							action.setPlanModel(planModel);
							actions.push(action);
						}
						for (Object value : computeValues(planModel)) {
							if (value instanceof IWorkItemType) {
								actions.push(new NewWorkItemAction(fDependent, fProvider, fModel, fEntry, fMakeEntryParent, (IWorkItemType) value));
							}
						}
						// The collected actions go to the menu manager as a plain array through
						// onSuccess.
						onSuccess.call(actions.toArray());
					}
				});
				deferred.setErrCallback(new IFuture.IResultCallback<Object>() {
					public void call(Object result) {
						// A failure while loading the attribute is passed unchanged to the menu's
						// error handler.
						onError.call(result);
					}
				});
				// Both callbacks are attached to the future before the load starts, and the plan
				// model itself is the only element initialized.
				planModel.initialize(new IPlanningAttributeIdentifier[] { IPlanItem.ITEM_TYPE }, new IPlanElement[] { planModel }, deferred);
			}
		});
		return result;
	}

	private Object[] computeValues(IPlanModel planModel) {
		// This requires ITEM_TYPE to be defined on the model, which is why it is called only after
		// isDefined succeeds or initialize completes.
		IPlanningAttributeValueSet valueSet = planModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null);
		Object[] allValues = valueSet.getAllValues();
		return allValues;
	}

	/**
	 * Does nothing; the menu opens through handleWithEvent, which knows the widget and screen
	 * location.
	 */
	@Override
	public void handle() {
	}

	/**
	 * Only grid viewers can show the menu; for any other widget the call has no effect.
	 */
	public void handleWithEvent(_Widget widget, Event event, HTMLElement location) {
		if (widget instanceof GridViewer) {
			GridViewer gv = (GridViewer) widget;
			gv.showMenu(new PopupMenu(getPopupMenu()).create(), location, true);
		}
	}

	/**
	 * There is no default action, so choosing the item itself only opens the menu.
	 */
	public IAbstractItem getDefaultAction() {
		return null;
	}

}
