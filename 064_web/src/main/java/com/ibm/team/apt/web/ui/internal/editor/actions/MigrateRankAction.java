/*
 * Migrates a plan to explicit ranking after the user confirms. First it initializes the new-rank
 * and human-readable new-rank attributes on every plan element. Then, inside a view-model read,
 * the rank calculator migrates all items, and when it finishes the editor saves the plan.
 * `saveCompleted` then marks the plan record as explicitly ranked and migrated in the item store,
 * saves that record and refreshes the plan. `updateCanHandle` must run before `handle`, because it
 * supplies the planned-items tab and keeps the enabled state and label in step with the editor's
 * unsaved-changes state.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.sorting.NewRankCalculator;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanDTO;
import com.ibm.team.apt.web.ui.internal.editor.ISaveResult;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;

public class MigrateRankAction extends AbstractIdAction implements dojo.ITopicListener {

	/**
	 * The id comes from the class name, so every instance shares it; it is passed to the
	 * superclass together with the constant 1.
	 */
	public static final String ID = Types.getName(MigrateRankAction.class);
	
	/**
	 * These two attributes are loaded on all plan elements before migration starts, so the rank
	 * calculator works on initialized values.
	 */
	private static IPlanningAttributeIdentifier[] COLUMN_ATTRIBUTES_IDS = new IPlanningAttributeIdentifier[] { IPlanItem.NEW_RANKING,
			IPlanItem.HUMAN_READABLE_NEW_RANKING };

	/**
	 * Kept only so `destroy` can unsubscribe; the subscription stays live from construction until
	 * then.
	 */
	private final dojo.SubscribeHandle fOnPlanSavedHandle;

	private final IViewModel fModel;

	/**
	 * Null until `updateCanHandle` is called; `handle`, `saveCompleted`, `getMessageService` and
	 * `canHandleHelper` all dereference it.
	 */
	private PlannedItemsTab fPlannedItemsTab;
	private SaveManager.IUnsavedChangesListener fUnsavedChangesListener;

	public MigrateRankAction(IViewModel model) {
		super(ID, 1);
		fModel = model;
		setIcon(EditorActionsImagePool.MIGRATE_RANK);
		// The instance is both the listener and its scope, so `topicInvoked` runs with `this`
		// bound to this action.
		fOnPlanSavedHandle = dojo.subscribe("rtc/plans/page/plan/menu/saved", this, this);
	}
	
	public void topicInvoked(Object... args) {
		// The view model is refreshed only when the first argument equals the saved-plan topic;
		// any other first argument is ignored.
		if ("rtc/plans/page/plan/menu/saved".equals(args[0])) {
			fModel.refresh();
		}
	}
	
	@Override
	public void handle() {
		// Captured so the nested anonymous classes can hand a function bound to this instance to
		// `savePlan`.
		MigrateRankAction self = this;
		// show confirmation dialog
		if (BrowserEnvironment.window.confirm(Messages.MigrateRankAction_CONFIRM_MIGRATE_RANK)) {
			// announce that explicit ranking is being applied
			dojo.publish("rtc/plans/page/plan/explicitrank/applied", null);
			 
			// The element list is taken once, before initialization, so elements added later are
			// not initialized by this run.
			IPlanElement[] elementsToBeInitialized = fPlannedItemsTab.getPlanModel().getAllPlanElements();

			// initialize the new rank and human readable new rank for all elements prior to migration.
			final IFuture<Void, Object> onAttributesInitialized = new Future<Void, Object>();
			onAttributesInitialized.setCallback(new IFuture.IResultCallback<Void>() {
				public void call(Void result) {
					// The migration runs inside a read of the view model, and the read function
					// always returns null.
					fModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
						public Void run(IViewModelReader readAccessor) throws RuntimeException {
							NewRankingAttribute.IDoneCallback onRankMigration = new NewRankingAttribute.IDoneCallback() {								
								public void done() {
									// The save callback is looked up by the method name
									// "saveCompleted", so renaming that method breaks this step
									// without a compile error.
									fPlannedItemsTab.getPlanEditor().savePlan((ISaveResult) Functions.getFunction(self, "saveCompleted"));
								}
							};

							try {								
								getRankCalculator().migrateAllItems(fModel, onRankMigration);
							} catch (Exception e) {
								IMessageService ms = PlanningClient2.getInstance().getService(IMessageService.class);
								ms.showMessage(new Status(Severity.ERROR, Messages.MigrateRankAction_CANNOT_MIGRATE_RANK, e));
								// After a migration failure the action is disabled until
								// `canHandleHelper` recomputes it on the next unsaved-changes
								// event or `updateCanHandle` call.
								setCanHandle(false);
							}
							return null;
						}
					});
				}});
			
			// in the error case we need to get the error and report
			onAttributesInitialized.setErrCallback(new IFuture.IResultCallback<Object>() {
				public void call(Object error) {
					getMessageService().showMessage(new Status(Severity.ERROR, Messages.MigrateRankAction_INITIALIZE_ATTRIBUTES_PLAN_ERROR, error));
				}});
			
			// Initialization completes the future, which fires exactly one of the two callbacks
			// set above.
			fPlannedItemsTab.getPlanModel().initialize(COLUMN_ATTRIBUTES_IDS, elementsToBeInitialized, 
												onAttributesInitialized);
		}
	}
	
	/**
	 * Runs after the plan save and takes it in three steps: update the plan record in the store,
	 * save that record, then refresh the plan from its handle.
	 */
	protected void saveCompleted(Status status){
		// update plan record in the item store
		PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
		IPlanRecord planRecord = fPlannedItemsTab.getPlanEditor().getPlanRecord();
		IterationPlanDTO update = new IterationPlanDTO();
		update.rankingMode = "explicit";
		update.migrated = true;
		// This only changes the stored copy of the record; `saveItem` below is what persists it.
		store.updateItem(planRecord, update);
		
		Future<IPlanRecord, Object> onSaved = new Future<IPlanRecord, Object>();
		// in the error case we need to get the error and report
		onSaved.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object error) {
				getMessageService().showMessage(new Status(Severity.ERROR, Messages.MigrateRankAction_SAVE_RANKING_MODE_ERROR, error));
			}});
		
		// refresh the plan
		onSaved.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
			public void call(IPlanRecord result) {
				
				// The success callback does nothing, so only a refresh error is reported.
				IFuture<Boolean, Object> onRefreshPlan = Future.newInstance(new IFuture.IResultCallback<Boolean>() {
					public void call(Boolean value) {}},
					new IFuture.IResultCallback<Object>() {
						public void call(Object error) {
							getMessageService().showMessage(new Status(Severity.ERROR, Messages.MigrateRankAction_SAVE_PLAN_ERROR, error));
						}}, null);				
				IUIItemHandle<IPlanRecord> planHandle = fPlannedItemsTab.getPlanEditor().getPlanHandle(); 
				fPlannedItemsTab.getPlanEditor().getRefreshManager().refresh(planHandle, onRefreshPlan);
			}});
		store.saveItem(planRecord, onSaved);
	}

	/**
	 * This uses the editor's message service, while the migration catch block uses the one from
	 * `PlanningClient2`.
	 */
	protected IMessageService getMessageService() {
		return fPlannedItemsTab.getPlanEditor().getService(IMessageService.class);
	}

	/**
	 * Each cleanup step is guarded, so `destroy` is harmless if `updateCanHandle` never ran or the
	 * listener was never created.
	 */
	public void destroy() {
		if (fOnPlanSavedHandle != null) {
			dojo.unsubscribe(fOnPlanSavedHandle);
		}
		if (fPlannedItemsTab != null && fUnsavedChangesListener != null) {
			fPlannedItemsTab.getPlanEditor().getSaveManager().removeUnsavedChangesStateListener(fUnsavedChangesListener);
		}
	}
	
	/**
	 * A new calculator is built on every call from the view model's input, which must be an
	 * `IPlanModel` or the cast throws.
	 */
	protected NewRankCalculator getRankCalculator() {
		return NewRankCalculator.<IPlanElement>fromPlan((IPlanModel) fModel.getInput());
		
	}

	/**
	 * Enabled only when the view is not a board and there are no unsaved changes. For example, a
	 * board with no changes gives disabled with the board message, and a flat view with changes
	 * gives disabled with the save-first message. A null plan mode counts as not flat.
	 */
	private void canHandleHelper(boolean hasChanges){
		boolean isFlat= (fPlannedItemsTab.getPlanMode() != null) && !(fPlannedItemsTab.getPlanMode().isBoard());
		setCanHandle( !hasChanges && isFlat);
		
		String message = Messages.MigrateRankAction_MIGRATE_RANK_ENABLED;
		if (!isFlat)  {
			message = Messages.MigrateRankAction_MIGRATE_RANK_DISABLED_IFGROUPORHIERACH;
		}
		else if (hasChanges) {
			message = Messages.MigrateRankAction_MIGRATE_RANK_DISABLED_IFPLANDIRTY;
		}
		setName(message);		
	}
	
	/**
	 * Each call re-evaluates the state for the given tab, but the unsaved-changes listener is
	 * created and registered only on the first call.
	 */
	public void updateCanHandle(PlannedItemsTab plannedItemsTab) {
		fPlannedItemsTab = plannedItemsTab;
		canHandleHelper(fPlannedItemsTab.getPlanEditor().getSaveManager().hasUnsavedChanges());
		if  (null == fUnsavedChangesListener){
			fUnsavedChangesListener = new SaveManager.IUnsavedChangesListener(){
		
				public void saveStateChanged(boolean hasUnsavedChanges) {
					canHandleHelper(hasUnsavedChanges);
				}				
			};
			fPlannedItemsTab.getPlanEditor().getSaveManager().addUnsavedChangesStateListener(fUnsavedChangesListener);
		}
	}

}
