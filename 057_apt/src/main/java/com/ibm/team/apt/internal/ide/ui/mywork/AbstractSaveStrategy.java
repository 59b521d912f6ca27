package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.IPersonalPlanSaveAccessor;
import com.ibm.team.apt.internal.client.IPersonalPlanSaveManager;
import com.ibm.team.apt.internal.client.PlanDeltaBuilder;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanSaveResult;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckReport;
import com.ibm.team.apt.internal.client.util.Items;
import com.ibm.team.apt.internal.common.Message;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.SaveConflictDialog;
import com.ibm.team.apt.internal.ide.ui.common.SaveConflictItem;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationViewer;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IReconcileReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.model.MultiStaleDataException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Base strategy for publishing changes done in the <em>My Work</em> view.
 */
public abstract class AbstractSaveStrategy {

	protected final MyWorkView fMyWorkView;

	/**
	 * The current save accessor if any.
	 */
	protected IPersonalPlanSaveAccessor fPlanSaveAccessor;

	/**
	 * Flag whether the view is logged in.
	 */
	protected boolean fIsLoggedIn;

	/**
	 * Flag whether there are changes to be saved.
	 */
	protected boolean fContentChanged;
	
	/**
	 * Represents a message for the information viewer that has a corresponding action that can performed on the message.
	 */
	protected abstract class ActionMessage extends Message {
		public ActionMessage(String message, Severity severity) {
			super(message, severity);
		}
		/**
		 * Handles a click on a link.
		 * 
		 * @param ref link identifier
		 */
		public void clicked(String ref) {
		}
		/**
		 * Handles the closing of the action.
		 */
		public void closed() {
			// Only drops the message from the list; the viewer is not refreshed here.
			fMessages.remove(this);
		}
	}
	/**
	 * The current save conflicts, mapped to the plan item
	 */
	protected Map<PlanItem, SaveConflictItem> fSaveConflicts = Collections.synchronizedMap(new HashMap<PlanItem, SaveConflictItem>());
	/**
	 * The plan items for which a save action is currently running.
	 */
	private final Set<PlanItem> fInSaveItems = new HashSet<PlanItem>();
	/**
	 * The list of messages to be displayed in the information viewer.
	 */
	private List<Message> fMessages = new ArrayList<Message>();
	/**
	 * Listener for clicks on and closing of messages displayed in the information viewer.
	 */
	private final InformationViewer.IInformationMessageListener fMessageListener = new InformationViewer.IInformationMessageListener() {
		public void clicked(Object element, String text) {
			if (element instanceof ActionMessage) {
				((ActionMessage) element).clicked(text);
			}
		}
		public void closed(Object element) {
			if (element instanceof ActionMessage) {
				((ActionMessage) element).closed();
			}
		}
	};

	/**
	 * The current plan acting as model object.
	 */
	protected ResolvedPersonalPlan fPlan;

	public AbstractSaveStrategy(MyWorkView myWorkView) {
		fMyWorkView = myWorkView;
	}

	/**
	 * @return the identifier for this save strategy.
	 */
	public abstract String getId();

	/**
	 * The input changed.
	 * 
	 * @param oldInput old plan
	 * @param newInput new plan
	 */
	public void inputChanged(ResolvedPersonalPlan oldInput, ResolvedPersonalPlan newInput) {
		setInput(newInput);
	}
	
	/**
	 * Saves all pending changes.
	 * 
	 * @param monitor the corresponding progress monitor
	 */
	public void doSave(final IProgressMonitor monitor) {
		// Saving needs a connection, so the user is first asked whether to log in; declining ends
		// the save.
		if (!fIsLoggedIn) {
			if (!MessageDialog.openQuestion(fMyWorkView.getSite().getShell(), 
					Messages.AbstractSaveStrategy_TITLE_SAVE, 
					Messages.AbstractSaveStrategy_LOGIN_DETAILS)) {
				return;
			}
			fMyWorkView.ensureLoggedIn();
		}
		// Checked again because the login attempt may not succeed; the flag changes only through
		// setLoggedIn.
		if (!fIsLoggedIn) {
			return;
		}
		// A plan check report with fatal errors needs the user's confirmation before saving; no
		// report means no question.
		PlanCheckReport planCheckReport = fPlan.getPlanCheckReport();
		if (planCheckReport != null &&
			planCheckReport.isSeverity(Severity.FATAL_ERROR) && 
			!MessageDialog.openQuestion(fMyWorkView.getSite().getShell(), 
					Messages.AbstractSaveStrategy_TITLE_SAVE, 
					Messages.MyWorkView_FAILURE_SAVE_DETAILS)) {
			return;
		}
		try {
			// The anonymous runnable can only capture final locals, so its result is passed out
			// through this one-element array.
			final PlanSaveResult[] saveResult = new PlanSaveResult[1];
			// beginSave leaves out items another running save already holds, so concurrent saves
			// never send the same item twice.
			final List<PlanItem> planItemToSave = beginSave(fPlanSaveAccessor.getDirtyPlanItems());
			try {
				// Per JFace, fork=true runs the save off the UI thread and cancelable=true lets
				// the user stop it, so fInSaveItems is guarded by a lock.
				fMyWorkView.getSite().getWorkbenchWindow().getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							saveResult[0] = fPlanSaveAccessor.save(planItemToSave, monitor);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (t instanceof TeamRepositoryException) {
					// Unwrapped and rethrown so the more specific catches below (stale data,
					// cancelled process, connection) get to handle it.
					throw (TeamRepositoryException) t;
				}
				ExceptionHandler.handle(e, fMyWorkView.getSite().getShell(), 
						Messages.AbstractSaveStrategy_TITLE_SAVE, 
						Messages.AbstractSaveStrategy_FAILURE_SAVE_UNEXPECTED);
				return;
			} catch (InterruptedException e) {
				/* Operation has been cancelled.
				 */
				return;
			} finally {
				// Released in finally so items come free on success, failure or cancel; otherwise
				// every later save would skip them.
				endSave(planItemToSave);
			}
			// Reached only when the runnable completed, so the result slot is set here.
			if (saveResult[0].getStatus().isOK()) {
				successfullySaved(planItemToSave);
			} else {
				ErrorDialog.openError(fMyWorkView.getSite().getShell(), Messages.AbstractSaveStrategy_TITLE_SAVE, 
						Messages.AbstractSaveStrategy_FAILURE_SAVE, saveResult[0].getStatus());
			}
		} catch (MultiStaleDataException e) {
			// These conflicts go straight to the dialog and are not recorded in fSaveConflicts.
			resolveSaveConflicts(getSaveConflictItems(e));
		} catch (TeamOperationCanceledException e) {
			MessageDialog.openInformation(fMyWorkView.getSite().getShell(), 
					Messages.AbstractSaveStrategy_TITLE_SAVE, 
					Messages.AbstractSaveStrategy_FAILURE_SAVE_PROCESS);
		} catch (ConnectionException e) {
			Status status = new Status(Status.ERROR, PlanningUIPlugin.getPluginId(), Messages.AbstractSaveStrategy_FAILURE_SAVE_CONNECTION, e);
			ErrorDialog.openError(fMyWorkView.getSite().getShell(), Messages.AbstractSaveStrategy_TITLE_SAVE, Messages.AbstractSaveStrategy_FAILURE_SAVE, status);
		} catch (TeamRepositoryException e) {
			ExceptionHandler.handle(e, fMyWorkView.getSite().getShell(), 
					Messages.AbstractSaveStrategy_TITLE_SAVE, 
					Messages.AbstractSaveStrategy_FAILURE_SAVE_UNEXPECTED);
		}
		// Runs after every outcome that did not return early, so the save action's enabled state
		// follows what is still dirty.
		updateDirtyState();
	}

	/**
	 * Displays a dialog presenting the given <code>saveConflicts</code> to the user for resolution.
	 * 
	 * @param saveConflicts the save conflict items to be presented
	 * @return <code>true</code> if at least some conflicts have been resolved successfully, <code>false</code> otherwise
	 */
	private boolean resolveSaveConflicts(Collection<SaveConflictItem> saveConflicts) {
		SaveConflictDialog dialog = new SaveConflictDialog(fMyWorkView.getSite().getShell(), saveConflicts.toArray(new SaveConflictItem[0]));
		// Each recognised return code applies one reconcile action to all given conflicts; any
		// other code leaves them unresolved and yields false.
		switch (dialog.open()) {
			case 1025 :
				fPlan.autoMerge(getReconcileReports(saveConflicts));
				return true;
			case 1026 :
				fPlan.refresh(getReconcileReports(saveConflicts));
				return true;
			case 1027 :
				fPlan.revert(getReconcileReports(saveConflicts));
				return true;
			default :
		}
		return false;
	}
	/**
	 * Returns the reconcile reports from the given collection of <code>saveConflicts</code>.
	 * 
	 * @param saveConflicts collection of save conflict items
	 * @return a non-<code>null</code> array of reconcile reports
	 */
	private IReconcileReport[] getReconcileReports(Collection<SaveConflictItem> saveConflicts) {
		IReconcileReport[] result = new IReconcileReport[saveConflicts.size()];
		int index = 0;
		for (SaveConflictItem saveConflict : saveConflicts) {
			result[index++] = saveConflict.getReconcileReport();
		}
		return result;
	}
	/**
	 * Updates whether the user is logged in and ready to publish changes.
	 * 
	 * @param loggedIn logged in state
	 */
	public void setLoggedIn(boolean loggedIn) {
		fIsLoggedIn = loggedIn;
	}

	/**
	 * @return a list of current messages to display in the information viewer
	 */
	public List<Message> getMessages() {
		// A copy, so callers can iterate while messages are added or removed.
		return new ArrayList<Message>(fMessages);
	}

	/**
	 * @return the information viewer message model listener
	 */
	public InformationViewer.IInformationMessageListener getMessageListener() {
		return fMessageListener;
	}
	
	/**
	 * @param saveRequest the save request
	 * @return the actual list of plan items to be saved
	 */
	protected List<PlanItem> beginSave(Collection<PlanItem> saveRequest) {
		synchronized (fInSaveItems) {
			List<PlanItem> result = new ArrayList<PlanItem>(saveRequest);
			// Example: request {A, B, C} while A is being saved returns {B, C}, and the in-save
			// set becomes {A, B, C}.
			result.removeAll(fInSaveItems);
			fInSaveItems.addAll(result);
			return result;
		}
	}

	/**
	 * Marks the save operation as done and frees the not-saveable flag for the plan items
	 * 
	 * @param items the plan items to be freed
	 */
	protected void endSave(Collection<PlanItem> items) {
		synchronized (fInSaveItems) {
			// Fails if items are released that were never returned by beginSave or were already
			// released.
			Assert.isTrue(fInSaveItems.containsAll(items));
			fInSaveItems.removeAll(items);
		}
	}
	
	/**
	 * Successfully saved the given list of <code>savedPlanItem</code>.
	 * 
	 * @param savedPlanItem list of successfully saved plan items
	 */
	protected void successfullySaved(List<PlanItem> savedPlanItem) {
		fMessages.clear();
		updateMessages();
	}

	/**
	 * Updates the messages in the information viewer displayed by this My Work view.
	 */
	protected void updateMessages() {
		if (fMyWorkView != null && fMyWorkView.getControl() != null) {
			UI.asyncExec(fMyWorkView.getControl(), new Runnable() {
				public void run() {
					fMyWorkView.updateSaveMessages();
				}
			});
		}
	}

	/**
	 * Adds the given <code>message</code> to the list of messages to be displayed in the information viewer.
	 * 
	 * @param message the message to be added
	 */
	protected void addMessage(Message message) {
		fMessages.add(message);
	}

	/**
	 * Removed all messages for the given message kind.
	 * 
	 * @param clazz the message kind to be removed
	 */
	protected void removeMessageKind(Class< ? extends Message> clazz) {
		List<Message> messages = fMessages;
		for (Iterator<Message> messageIterator = messages.iterator(); messageIterator.hasNext();) {
			Message message = messageIterator.next();
			// Subclasses of the given kind are removed too.
			if (clazz.isAssignableFrom(message.getClass())) {
				messageIterator.remove();
			}
		}
	}
	
	/**
	 * Handles the given <code>TeamRepositoryException</code> when caught during a save operation.
	 * 
	 * @param e the exception to be displayed
	 */
	protected void handleSaveException(TeamRepositoryException e) {
		addMessage(new SaveExceptionMessage(e));
		updateMessages();

	}
	/**
	 * Handles the given thrown <code>MultiStaleDataException</code> during the save operation.
	 * 
	 * @param e the thrown exception
	 */
	protected void handleStaleDataException(MultiStaleDataException e) {
		addSaveConflicts(getSaveConflictItems(e));
		updateStaleDataMessage();
	}
	
	/**
	 * Adds a message about the current list of plan items with stale data.
	 */
	private void updateStaleDataMessage() {
		// Replaced rather than added, so at most one stale data message exists and it shows the
		// current count; with zero conflicts none is shown.
		removeMessageKind(StaleDataMessage.class);
		int saveConflictCount= fSaveConflicts.size();
		if (saveConflictCount > 0) {
			addMessage(new StaleDataMessage(saveConflictCount));
		}
		updateMessages();
	}


	/**
	 * Adds the given set of <emphasis>save</emphasis> conflict items to the list of conflicts to be handled.
	 * 
	 * @param saveConflicts set of save conflict items
	 */
	private void addSaveConflicts(List<SaveConflictItem> saveConflicts) {
		synchronized (fSaveConflicts) {
			for (SaveConflictItem saveConflict : saveConflicts) {
				// Conflicts whose base has no plan item in the current plan are dropped; a later
				// conflict for the same item replaces the earlier one.
				PlanItem planItem = fPlan.getPlanItem(saveConflict.getBase());
				if (planItem != null) {
					fSaveConflicts.put(planItem, saveConflict);
				}
			}
		}
	}

	/**
	 * Get a list of save conflict items for the given multi-stale data exception.
	 * 
	 * @param e the exception
	 * @return a list of save conflict items.
	 */
	private List<SaveConflictItem> getSaveConflictItems(MultiStaleDataException e) {
		IReconcileReport[] reports = e.getReconcileReports();
		List<SaveConflictItem> result = new ArrayList<SaveConflictItem>(reports.length);
		for (int i = 0; i < reports.length; i++) {
			IReconcileReport report = reports[i];
			// All four versions in each report get the repository that raised the exception as
			// origin; the cast requires that origin to be an ITeamRepository.
			ITeamRepository origin = (ITeamRepository) e.getOrigin();
			Items.setOrigin(report.getBase(), origin);
			Items.setOrigin(report.getOutgoing(), origin);
			Items.setOrigin(report.getIncoming(), origin);
			Items.setOrigin(report.getMergeResult(), origin);
			result.add(new SaveConflictItem(report));
		}
		return result;
	}

	private void setInput(ResolvedPersonalPlan resolvedPlan) {
		// Reset first so that a null input leaves no accessor and no pending changes.
		fPlanSaveAccessor = null;
		fContentChanged = false;
		if (fPlan != null) {
			// Detached from the old plan so it stops calling back into this strategy.
			fPlan.setSaveManager(null);
		}
		fPlan = resolvedPlan;
		if (fPlan != null) {
			fPlanSaveAccessor = fPlan.setSaveManager(new SaveManager());
			fContentChanged = fPlanSaveAccessor.hasDirtyPlanItems();
			// Conflicts are cleared only when a new plan is connected.
			fSaveConflicts.clear();
			onConnectNewInput(fPlan);
		}
		// No control means the view has no UI yet, so there is nothing to refresh.
		if (fMyWorkView.getControl() != null) {
			UI.asyncExec(fMyWorkView.getControl(), new Runnable() {
				public void run() {
					fMyWorkView.dirtyStateChanged();
					// Messages are cleared on the UI thread, after the dirty state change is
					// reported.
					fMessages.clear();
					fMyWorkView.updateSaveMessages();
				}
			});
		}
	}

	/**
	 * The given plan is connected as the new input to this save strategy.
	 * 
	 * @param plan the plan
	 */
	protected void onConnectNewInput(ResolvedPersonalPlan plan) {
	}

	private class SaveManager implements IPersonalPlanSaveManager {
		public boolean isDirty() {
			return AbstractSaveStrategy.this.getDirtyState();
		}
		public void markAsDirty(boolean dirty) {
			AbstractSaveStrategy.this.markAsDirty(dirty);
		}
		public void updateDirtyState() {
			AbstractSaveStrategy.this.updateDirtyState();
		}
		public void onDisconnect() {
			handleDisconnect();
		}
		public void onDirtyStateChange(PlanItem planItem, boolean isDirty) {
			// Events without a plan item are ignored, so subclasses never receive null.
			if (planItem != null) {
				handleDirtyStateChange(planItem, isDirty);
			}
		}
		public void onWriteableStateChange(PlanItem planItem, boolean isWritable) {
			if (planItem != null) {
				handleWriteableStateChange(planItem, isWritable);
			}
		}
		public void onWorkItemChange(PlanItem planItem, WorkItemChangeEvent event) {
			if (planItem != null) {
				handleWorkItemChange(planItem, event);
			}
		}
	}


	/**
	 * @return <code>true</code> if there are pending changes to be saved out, <code>false</code> otherwise.
	 */
	protected boolean getDirtyState() {
		return fContentChanged;
	}

	/**
	 * Updates the dirty state, affected plan items are determined by querying the current save accessor.
	 * Updates the save action enabled state upon an actual state change of the dirty state.
	 */
	protected void updateDirtyState() {
		internalSetDirtyState(fPlanSaveAccessor != null ? fPlanSaveAccessor.hasDirtyPlanItems() : false);
	}

	/**
	 * Explicitly marks the given item as being dirty or not dirty.
	 * 
	 * @param dirty the dirty state to be set
	 */
	protected void markAsDirty(boolean dirty) {
		// The new state comes from the accessor's dirty items, not from the argument; false is
		// used only when clearing with no accessor connected.
		internalSetDirtyState(!dirty && fPlanSaveAccessor == null ? false : fPlanSaveAccessor.hasDirtyPlanItems());
	}

	/**
	 * The current plan became invalid.
	 */
	protected abstract void handleDisconnect();

	/**
	 * The effective write permissions have been changed for the given plan item.
	 * 
	 * @param planItem the plan item
	 * @param isWritable effective write permission for the current user
	 */
	protected abstract void handleWriteableStateChange(PlanItem planItem, boolean isWritable);

	/**
	 * The dirty state changed for the given plan item.
	 * 
	 * @param planItem the plan item
	 * @param isDirty dirty state
	 */
	protected abstract void handleDirtyStateChange(PlanItem planItem, boolean isDirty);

	/**
	 * Work items have been changed.
	 * 
	 * @param planItem the plan item
	 * @param event the event
	 */
	protected abstract void handleWorkItemChange(PlanItem planItem, WorkItemChangeEvent event);
	
	/**
	 * A save exception message.
	 */
	private class SaveExceptionMessage extends ActionMessage {
		public SaveExceptionMessage(TeamRepositoryException exception) {
			super(Messages.AbstractSaveStrategy_SAVE_FAILED, Severity.ERROR);
		}
		@Override
		public void clicked(String ref) {
			// doSave takes its progress monitor from the progress service, so null is passed.
			doSave(null);
		}
	}

	/**
	 * A stale data message
	 */
	private class StaleDataMessage extends ActionMessage {
		public StaleDataMessage(int conflictCount) {
			super(NLS.bind(Messages.AbstractSaveStrategy_RESOLVE, Integer.valueOf(conflictCount)), Severity.WARNING);
		}
		@Override
		public void clicked(String ref) {
			// The conflicts are taken and cleared under the lock, so ones arriving while the
			// dialog is open are collected separately.
			List<SaveConflictItem> conflictsToResolve = new ArrayList<SaveConflictItem>();
			synchronized (fSaveConflicts) {
				conflictsToResolve.addAll(fSaveConflicts.values());
				fSaveConflicts.clear();
			}
			if (resolveSaveConflicts(conflictsToResolve)) {
				for (SaveConflictItem saveConflict : conflictsToResolve) {
					PlanItem planItem = fPlan.getPlanItem(saveConflict.getBase());
					if (planItem != null) {
						// Resolved items are reported dirty so the merged, refreshed or reverted
						// state gets saved again.
						handleDirtyStateChange(planItem, true);
					}
				}
			} else {
				// Unresolved conflicts go back into the map for the next attempt.
				addSaveConflicts(conflictsToResolve);
			}
			updateStaleDataMessage();
		}
	}
	
	/**
	 * Updates the dirty state and fires a dirty state event, used to enable / disable save actions.
	 * 
	 * @param dirty the new dirty state
	 */
	private void internalSetDirtyState(boolean dirty) {
		// No delta is fired when the state does not change.
		if (getDirtyState() == dirty) {
			return;
		}
		fContentChanged = dirty;
		// Connect and disconnect are paired by the finally block; the delta carries the old value
		// (the inverse) and the new one.
		PlanDeltaBuilder builder = fPlan.connectDeltaBuilder();
		try {
			builder.changed(fPlan, PlanItem.DIRTY, !fContentChanged, fContentChanged);
		} finally {
			fPlan.disconnectDeltaBuilder();
		}
	}
	
}
