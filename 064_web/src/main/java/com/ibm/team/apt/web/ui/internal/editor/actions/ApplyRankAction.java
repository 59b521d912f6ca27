/*
 * Puts the plan's current order into explicit rank. handle first loads every item through the
 * optional expand-all action. rankAllItems then asks a NewRankCalculator built from the plan model
 * to rank all entries inside a read of the view model, and onUnrank removes the entries the
 * calculator returns in an update. The action also listens on the plan-saved topic to refresh the
 * view model, and destroy must be called to drop that subscription. A failing calculation shows an
 * error message and disables the action.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.shared.ui.internal.sorting.NewRankCalculator;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;

public class ApplyRankAction extends AbstractIdAction implements dojo.ITopicListener {
	public static final String			ID						= Types.getName(ApplyRankAction.class);
	private final IViewModel			fViewModel;
	/**
	 * Handle from the constructor's subscription, kept so destroy can unsubscribe.
	 */
	private final dojo.SubscribeHandle	fOnPlanSavedHandle;
	/**
	 * May be null; then handle ranks at once without loading all items first.
	 */
	private ExpandAllAction				fExpandAction;

	public ApplyRankAction(IViewModel model, ExpandAllAction expandAction) {
		super(ID, 1);
		this.fViewModel = model;
		this.fExpandAction = expandAction;
		setIcon(EditorActionsImagePool.APPLY_RANK);
		this.fOnPlanSavedHandle = dojo.subscribe("rtc/plans/page/plan/menu/saved", this, this); //$NON-NLS-1$
	}

	@Override
	public boolean canHandle() {
		return false;
	}

	@Override
	public void handle() {
		// Announces the apply, with no payload, before any loading or ranking starts.
		dojo.publish("rtc/plans/page/plan/explicitrank/applied", null); //$NON-NLS-1$
		if (fExpandAction != null) {
			// The listener removes itself before ranking, so a later expand-all run does not start
			// another ranking.
			AllItemsLoader.IAllItemsLoadedListener expandAllListener = new AllItemsLoader.IAllItemsLoadedListener() {
				@Override
				public void allItemsLoaded() {
					fExpandAction.removeListener(this);
					rankAllItems();
				}
			};
			// Registered before handle is called, so a load-complete notice fired during that call
			// still reaches it.
			fExpandAction.addListener(expandAllListener);
			fExpandAction.handle();
		} else {
			rankAllItems();
		}
	}

	/**
	 * Should only be invoked when we are sure all items have been loaded
	 * into the current view.
	 */
	protected void rankAllItems() {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			@Override
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				JSArray<IViewEntry<?>> unrankedEntries = null;
				// On an exception unrankedEntries stays null, so onUnrank is skipped and the
				// action stays disabled until updateCanHandle enables it again.
				try {
					unrankedEntries = getRankCalculator().rankAllItems(fViewModel, null);
				} catch (Exception e) {
					reportError(e);
					setCanHandle(false);
				}
				if (unrankedEntries != null) {
					onUnrank(unrankedEntries);
				}
				return null;
			}
		});
	}

	public void onUnrank(final JSArray<IViewEntry<?>> entries) {
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				// The returned entries are dropped from the view in one update; an empty array
				// changes nothing.
				for (IViewEntry<?> entry : entries.toArray()) {
					updateAccessor.removeEntry(entry);
				}
				return null;
			}
		});
	}

	@Override
	public void topicInvoked(Object... args) {
		// Refreshes only when the first argument equals the saved-plan topic; any other value
		// leaves the model untouched.
		if ("rtc/plans/page/plan/menu/saved".equals(args[0])) { //$NON-NLS-1$
			fViewModel.refresh();
		}
	}

	@Override
	public void destroy() {
		if (this.fOnPlanSavedHandle != null)
			dojo.unsubscribe(fOnPlanSavedHandle);
	}

	private void reportError(Object errorObject) {
		IMessageService messageService = (IMessageService) PlanningClient2.getInstance().getService(IMessageService.class);
		messageService.showMessage(new Status(Severity.ERROR, "Problem applying rank to current order", errorObject)); //$NON-NLS-1$
	}

	private IPlanModel getPlanModel() {
		// The view model's input must be an IPlanModel, or the cast below throws and
		// getRankCalculator fails with it.
		Object input = fViewModel.getInput();
		return (IPlanModel) input;
	}

	protected NewRankCalculator getRankCalculator() {
		return NewRankCalculator.fromPlan(getPlanModel());
	}

	public void updateCanHandle(boolean enabled) {
		setCanHandle(enabled);
	}
}
