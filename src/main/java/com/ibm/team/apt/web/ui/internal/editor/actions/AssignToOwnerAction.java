/*
 * Offers a deferred popup menu of possible owners for the selected plan items, with one
 * ModifyAttributeAction per owner. The menu is built only after the plan model loads the owner and
 * team-member-area attributes for the selection. The members of each item's team area are then
 * gathered without duplicates, fetched from the item store, sorted by label and turned into
 * actions. Any load error goes to the menu's error callback, and handle itself does nothing.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IDeferredPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.toolbar.DeferredPopupMenuManager;

public class AssignToOwnerAction extends PlanSelectionAction implements IPopupMenuItem {
	public static final String		ID		= Types.getName(AssignToOwnerAction.class);

	public AssignToOwnerAction(IViewEntry<?> entry) {
		super(entry);
		setName("Assign To Owner"); //$NON-NLS-1$
		setIcon(EditorActionsImagePool.ASSIGN_OWNER);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getStyle() {
		return 8;
	}

	@Override
	public void handle() {
	}

	@Override
	protected boolean computeCanHandle() {
		// Enabled only when the inherited helpers report that every selected element is a plan
		// item and all of them share one project area.
		JSArray<IPlanElement> selectedElements = getSelectedElements();
		if (allPlanItems(selectedElements) && allSameProjectArea(selectedElements)) {
			return true;
		}
		return false;
	}

	@Override
	public IPopupMenuManager getPopupMenu() {
		if (!canHandle()) {
			return null;
		}

		final JSArray<IPlanElement> selectedEntries = getSelectedElements();

		// With several items the label shows their count, so 3 selected items give "Assign Owner
		// to 3 Plan Items".
		if (selectedEntries.length > 1) {
			setName(NLS.bind("Assign Owner to ${0} Plan Items", selectedEntries.length)); //$NON-NLS-1$
		}

		// The first element's plan model serves the whole selection; computeCanHandle has already
		// required a single project area.
		IPlanElement pe = selectedEntries.get(0);
		final IPlanModel planModel = pe.getPlanModel();
		// Without both attributes in the model no menu is offered, and getNullOwner below depends
		// on OWNER being present.
		if (planModel.findAttribute(IPlanItem.OWNER) == null || planModel.findAttribute(IPlanItem.TEAM_MEMBER_AREA) == null) {
			return null;
		}

		DeferredPopupMenuManager result = new DeferredPopupMenuManager(new IDeferredPopupMenuManager.Callable() {
			public void call(final IDeferredPopupMenuManager.OnSuccess onSuccess, final IDeferredPopupMenuManager.OnError onError) {
				// Completed by planModel.initialize at the end of this callable; its callback
				// continues the chain that loads the owners.
				IFuture<Void, Object> initialized = new Future();
				initialized.setCallback(new IFuture.IResultCallback<Void>() {
					public void call(Void v) {
						final JSArray<IUIItemHandle<IContributor>> computeOwners = computeOwners(selectedEntries);
						IFuture<IContributor[], Object> loaded = new Future();
						loaded.setCallback(new IFuture.IResultCallback<IContributor[]>() {
							@Override
							public void call(IContributor[] contributors) {
								JSArrays.sort(contributors, new JSArrays.IComparator<IContributor>() {
									@Override
									public int compare(IContributor left, IContributor right) {
										return left.getLabel().compareTo(right.getLabel());
									}
								});

								JSArray<IAction> actions = new JSArray<IAction>();
								// The owner attribute's null value is always the first entry, so
								// the menu can reset the owner.
								actions.push(new ModifyAttributeAction(selectedEntries, IPlanItem.OWNER, getNullOwner(planModel)));
								// Archived contributors are skipped, so if all of them are
								// archived the list holds only the null-owner entry;
								// NotApplicableAction is added only when no contributors were
								// loaded at all.
								if (contributors.length > 0) {
									for (IContributor contributor : contributors) {
										if (!contributor.isArchived()) {
											actions.push(new ModifyAttributeAction(selectedEntries, IPlanItem.OWNER, contributor));
										}
									}
								} else {
									actions.push(new NotApplicableAction());
								}
								onSuccess.call((IAction[]) actions.toArray());
							}
						});
						loaded.setErrCallback(new IFuture.IResultCallback<Object>() {
							@Override
							public void call(Object error) {
								onError.call(error);
							}
						});
						// Resolves the member handles into full contributors: success feeds the
						// sorting callback above and failure goes to onError.
						PlanningClient2.getInstance().getItemStore().withItems(computeOwners.toArray(), loaded, new Flag[0]);
					}
				});
				initialized.setErrCallback(new IFuture.IResultCallback<Object>() {
					@Override
					public void call(Object error) {
						onError.call(error);
					}
				});

				// Starts the chain; TEAM_MEMBER_AREA must be loaded before computeOwners can read
				// it from each element.
				planModel.initialize(new IPlanningAttributeIdentifier[] { IPlanItem.OWNER, IPlanItem.TEAM_MEMBER_AREA },
						selectedEntries.toArray(), initialized, new Flag[0]);
			}
		});
		return result;
	}

	@SuppressWarnings("unchecked")
	public JSArray<IUIItemHandle<IContributor>> computeOwners(JSArray<IPlanElement> selectedEntries) {
		// The map, keyed by item id, drops duplicates while the array keeps first-seen order. For
		// example, two items whose areas share one member yield that member once. Elements with no
		// team area add nothing.
		JSMap<IUIItemHandle<IContributor>> map = new JSMap<IUIItemHandle<IContributor>>();
		JSArray<IUIItemHandle<IContributor>> result = new JSArray<IUIItemHandle<IContributor>>();
		for (IPlanElement element : selectedEntries.toArray()) {
			IProcessArea processArea = (IProcessArea) element.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
			if (processArea != null) {
				for (IUIItemHandle<IContributor> contributor : processArea.getMembers()) {
					if (!map.contains(contributor.getItemId())) {
						map.put(contributor.getItemId(), contributor);
						result.push(contributor);
					}
				}
			}
		}
		return result;
	}

	@Override
	public IAbstractItem getDefaultAction() {
		return null;
	}

	private IUIItem getNullOwner(IPlanModel planModel) {
		// Relies on the OWNER attribute existing, which getPopupMenu checks before it builds the
		// menu.
		IPlanningAttributeValueSet valueSet = planModel.findAttribute(IPlanItem.OWNER).getValueSet(planModel);
		return (IUIItem) valueSet.getNullValue();
	}
}
