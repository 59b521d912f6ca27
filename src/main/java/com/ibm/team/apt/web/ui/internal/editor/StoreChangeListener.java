package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IStore;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.workitem.web.client.internal.rest.StaleDataException;

/**
 * This listener observes the {@link IPlanItem#STORE} attribute for
 * changes and registers/updates a {@link ISaveRunnable} with the
 * SaveManager to be executed when content changes occurs.
 *
 */
public class StoreChangeListener extends DojoObject implements IPlanModelListener {

	/**
	 * The plan model
	 */
	private final IPlanModel fPlanModel;
	
	/**
	 * The save manager
	 */
	private final SaveManager fSaveManager;
	
	/**
	 * Our save request
	 */
	private ISaveRunnable fSaveRequest;
	
	/**
	 * The latest plan content retrieved from the latest change event,
	 * cached to allow retrieval by the save runnable 
	 */
	private IStore fLatestStore;
	
	/**
	 * Constructor.
	 * @param planModel
	 * @param saveManager
	 */
	public StoreChangeListener(IPlanModel planModel, SaveManager saveManager) {
		fPlanModel = planModel;
		fSaveManager = saveManager;
	}

	/**
	 * {@Inheritdoc}
	 */
	@Override
	public void onChanges(IPlanElementDelta[] deltas) {
		boolean affected = false;
		
		// Determine if the STORE attribute has changed
		for (int i = 0; !affected && i < deltas.length; ++i) {
			IPlanningAttributeDelta attrDelta = deltas[i].getAttributeDelta(IPlanItem.STORE);
			// Only a delta with a defined old value counts as a change. The first population of
			// STORE goes from Undefined and must not trigger a save. The loop stops at the first
			// delta that qualifies.
			affected |= (attrDelta != null && attrDelta.getOldValue() != Undefined.VALUE());
		}
		
		if (affected) {
			// Register a save runnable
			registerOrUpdateSaveRunnable();
		}
	}
	
	/**
	 * Registers or updates the save runnable.
	 */
	public void registerOrUpdateSaveRunnable() {
		// Update latest content from store
		fLatestStore = (IStore)fPlanModel.getAttributeValue(IPlanItem.STORE);
		
		// Plan item changed, but same plan, break if we have a request registered
		if (fSaveRequest != null) {
			// Only one runnable is registered at a time. Later changes just refresh fLatestStore,
			// which the pending runnable reads when it runs, so the newest content is saved.
			return;
		}
		
		// Captured because inside the anonymous runnable "this" is the runnable, not the listener.
		final StoreChangeListener listener = this;
		
		// Request a save
		fSaveRequest = new ISaveRunnable() {
			@Override
			public void save(IProgressMonitor monitor, final ISaveResult saveCallback) {
				// The store is read when the save runs, not when it is registered, so edits made
				// after registration are included.
				String storeString = listener.fLatestStore.getFullStore();
				
				Future<IPlanRecord, Object> cb = new Future<IPlanRecord, Object>();
				cb.setErrCallback(new IFuture.IResultCallback<Object>() {
					@Override
					public void call(Object t) {
						Status status = null;
						
						// Provide better message for store save failed due to the saved version in server being different
						if (t instanceof StaleDataException) {
							status = StatusUtil.error(
									NLS.bind("The plan '${0}' was modified by another user. Please refresh it and add your changes again.",
											((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getLabel()));
						} else {
							status = StatusUtil.error(t);	
						}
						
						saveCallback.saveCompleted(status);
					}
				});
				cb.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
					@Override
					public void call(IPlanRecord t) {
						// The caller is told about success before the model is updated with the
						// returned record.
						saveCallback.saveCompleted(StatusUtil.ok());
						
						// Update plan model
						((PlanElement) fPlanModel).updateItem(t);
						
						// Reset dirty state
						DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes) fPlanModel.getAttributeValue(IPlanItem.DIRTY); 
						dirtyAttributes = dirtyAttributes.dirty(IPlanItem.STORE, false);
						fPlanModel.setAttributeValue(IPlanItem.DIRTY, dirtyAttributes);
						
						// Cleared only on success, so the next STORE change registers a fresh
						// runnable.
						listener.fSaveRequest = null;
					}
				});
				
				PlanningClient2.getInstance().getItemStore().saveContent(UIItemHandle.itemHandleFor(((IResolvedPlan) fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord()),
						storeString, cb);
			}
		};
		
		fSaveManager.addSaveRunnable(fSaveRequest);
	}
}
