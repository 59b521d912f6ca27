/*
 * Keeps a local synchronization manager's auto-save and auto-complete flags in step with the
 * plugin preference store, and reacts to accept operations on a component sync model. The static
 * start and stop pair hold at most one listener, which registers with the preference store and the
 * model when built and unregisters in dispose. Before an accept, accepting may ask to commit local
 * changes or to confirm accepting into a disconnected context, and can veto the batch by clearing
 * every event's doit flag. After an accept, accepted groups failures by exception and schedules UI
 * jobs that show either a gap dialog offering to apply patches or an error dialog.
 */
package com.ibm.team.filesystem.ui.preferences;

import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.AcceptEvent;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAcceptListener;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingRemoteActivity;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.ApplyAsPatchAction;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.GapException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Listener for the following:
 * 1. auto-commit preference change
 * 2. auto-complete preference change
 * 3. accept failed -- open a dialog
 *
 */
public class PreferencesListener implements IPropertyChangeListener, IAcceptListener {

	/**
	 * The one shared listener: start sets it and stop clears it, so a second start without a stop
	 * keeps the first instance and its model.
	 */
	static PreferencesListener instance;

	/**
	 * When the plugin is not loaded, preferences are neither read nor watched, but the accept
	 * listener is still added. The model field must be assigned before setState, which reads it.
	 */
	public PreferencesListener(IComponentSyncModel model) {
		this.model = model;
		UiPlugin plugin = UiPlugin.getDefault();
		if (plugin != null) {
			setState();
			plugin.getPreferenceStore().addPropertyChangeListener(this);
		}
		model.addAcceptListener(this);
	}

	/**
	 * Only the three listed keys cause a refresh. setState rereads both flags, so a change to the
	 * pending-view key just reapplies the current auto commit and auto complete values.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getProperty().equals("auto commit") || //$NON-NLS-1$
				event.getProperty().equals("auto complete") || //$NON-NLS-1$
				event.getProperty().equals("com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes")) { //$NON-NLS-1$

			setState();
		}
	}

	@SuppressWarnings("deprecation")
    private void setState() {
		// A model without a local manager leaves the preferences unapplied until the next matching
		// property change.
		ILocalSynchronizationManager localManager = model.getLocalSynchronizationManager();
		if (localManager != null) {
			localManager.setAutoSave(UiPlugin.getDefault().getPreferenceStore().getBoolean("auto commit")); //$NON-NLS-1$
			localManager.setAutoComplete(UiPlugin.getDefault().getPreferenceStore().getBoolean("auto complete")); //$NON-NLS-1$
		}
	}

	String status = null;
	IComponentSyncModel model;

    /**
     * Events without an exception are skipped. Failures that share an exception key in the HashMap
     * form one group, so each distinct exception gives one job and one dialog. For example, three
     * events failing with the same exception produce a single job that reports three failures.
     */
    public void accepted(List<AcceptEvent> events) {
        /*
         * Group the failed events by their exception.
         */
        HashMap<Exception, List<AcceptEvent>> exceptions = new HashMap<Exception, List<AcceptEvent>>();
        for (Iterator iterator = events.iterator(); iterator.hasNext();) {
            AcceptEvent event = (AcceptEvent) iterator.next();
            if (event.exception != null) {
                List<AcceptEvent> list = exceptions.get(event.exception);
                if (list == null) {
                    list = new ArrayList<AcceptEvent>();
                    exceptions.put(event.exception, list);
                }
                list.add(event);
            }
        }
        for (final Exception exception : exceptions.keySet()) {
            final List<AcceptEvent> list = exceptions.get(exception);
            // Gap failures get a dialog whose apply-patch choice applies every incoming activity
            // of every event in the group as a patch.
            if (exception instanceof GapException) {
                UIJob job = new UIJob(Messages.PreferencesListener_0) {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // This runs on the UI thread, so the shell lookup and the dialog happen
                        // there no matter which thread delivered the events.
                        Shell shell = getActiveShell();
                        Parts.openDialog(shell, new IPartResult() {

                            public void setResult(Object result) {
                                // The result is compared by identity with the apply-patch choice.
                                // Any other answer returns without acting.
                                if (result != AcceptFailedPart.APPLY_PATCH.getValue()) {
                                    return;
                                }
                                // The active window and page are looked up when the user answers,
                                // not when the job was scheduled. If either is missing, nothing is
                                // applied.
                                IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                if (ww == null) {
                                    return;
                                }
                                IWorkbenchPage page = ww.getActivePage();
                                if (page == null) {
                                    return;
                                }
                                for (AcceptEvent acceptEvent : list) {
                                    for (IIncomingRemoteActivity activity : acceptEvent.activities) {
                                        /*
                                         * Apply each activity as a patch in the active page.
                                         */
                                        UIContext context = UIContext.createPageContext(ww.getShell(), page);
                                        // A fresh page context is built for each activity, and
                                        // each activity is applied on its own.
                                        ApplyAsPatchAction.applyAsPatch(context, activity);
                                    }
                                }
                            }

                        }, AcceptFailedPart.acceptFailedGapsPart());
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            } else {
                // Non-gap failures are logged once per distinct exception, before the UI job runs.
                StatusUtil.log(getClass(), exception);
                UIJob job = new UIJob(Messages.PreferencesListener_0) {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        Shell shell = getActiveShell();
                        // With no active workbench window, no dialog appears and the failure is
                        // recorded only in the log.
                        if (shell != null) {
                            // A single failed event gets a detailed message naming the component.
                            // Several events share one summary that includes the count.
                            if (list.size() == 1) {
                                AcceptEvent event = list.get(0);
                                String componentName = event.context.getComponent().getName();
                                String workspaceName = event.context.getIncomingConnection().getName();
                                String title = Messages.PreferencesListener_2 + componentName;
                                String message;
                                // Combined events name both the component and the incoming
                                // connection. Otherwise the format depends on the activity count:
                                // 1 activity uses PreferencesListener_5, and 3 activities use
                                // PreferencesListener_4 bound to 3.
                                if (event.combined) {
                                    message = NLS.bind(Messages.PreferencesListener_3, componentName, workspaceName);
                                } else {
                                    String formatString = Messages.PreferencesListener_4;
                                    if (event.activities.size() < 2) {
                                        formatString = Messages.PreferencesListener_5;
                                    }
                                    message = NLS.bind(formatString, event.activities.size(), componentName);
                                }
                                // The status wraps the event's own exception, which is the same
                                // object as this group's key.
                                ErrorDialog.openError(shell, title, message, StatusUtil.newStatus(this, event.exception));
                            } else {
                                ErrorDialog.openError(shell, 
                                        Messages.PreferencesListener_6, 
                                        Messages.PreferencesListener_7 + list.size() + Messages.PreferencesListener_8, 
                                        StatusUtil.newStatus(this, exception));
                            }
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
        }
    }

	/**
	 * Runs before an accept. Leaving doit untouched lets the accept go ahead, while clearing it on
	 * every event cancels the whole batch.
	 */
	public void accepting(List events) {	
		final String actionName = Messages.PreferencesListener_9;

		// The scan stops at the first event whose incoming changes would override local changes.
		boolean unaccountedForChanges = false;
		for (Iterator iter = events.iterator(); iter.hasNext();) {
			AcceptEvent event = (AcceptEvent) iter.next();
			// A combined event counts as conflicting when it has baseline groups while local
			// changes are pending. Otherwise it is checked against all activities of its source. A
			// non-combined event is checked against its own activity list.
			if (event.combined) {
				IIncomingActivitySource source = event.context.getIncomingActivitySource();
				if (!ComponentSyncUtil.getBaselineGroups(source, false).isEmpty() && event.context.getLocalChangeSource().size() != 0) {
					unaccountedForChanges = true;
					break;
				}
				else if (ComponentSyncUtil.isLocalChangesOverride(event.context,ComponentSyncUtil.getActivities(source))) {
					unaccountedForChanges = true;
					break;
				}
			}
			else {
				if (ComponentSyncUtil.isLocalChangesOverride(event.context, event.activities)) {
					unaccountedForChanges = true;
					break;
				}
			}
		}
		if (unaccountedForChanges) {
		    DialogUtil.pauseIfNeededBeforeShowingDialog();
			final int code =
				JFaceUtils.showMessageButtonsBlocking(
					Messages.PreferencesListener_10,
					Messages.PreferencesListener_11,
					new String[] { Messages.PreferencesListener_12, Messages.PreferencesListener_13, Messages.PreferencesListener_14},
					4, 0);
			// Code 0 commits each event's local changes before the accept continues. Code -1 or 2
			// vetoes every event. Any other code continues without committing.
			if (code == 0) {
				WarnCommitUser problemHandler = new WarnCommitUser(null, actionName);
				for (Iterator it = events.iterator(); it.hasNext();) {
					AcceptEvent event = (AcceptEvent) it.next();
					
					// commit the local changes before accepting
					try {
						// If one event's commit fails, the error is logged and shown, then the
						// loop moves on to the next event. The accept is not vetoed.
						final List changes = event.context.getLocalChangeSource().getLocalChanges();	
						event.context.autoCommitLocalChanges(changes, false, problemHandler, null);
					} catch (Exception e) {
						String msg = Messages.PreferencesListener_15;
						StatusUtil.log(this, msg, e);
						JFaceUtils.showError(actionName, msg, e);
					}
				}
			} else if (code == -1 || code == 2) {
				for (Iterator iter = events.iterator(); iter.hasNext();) {
					AcceptEvent event = (AcceptEvent) iter.next();
					event.doit = false;
				}
				// bail accept
				return;
			}
		}
		
		// Only events that carry an activity list are checked for a disconnected context.
		boolean unaccountedForDisconnect = false;
		for (Iterator iter = events.iterator(); iter.hasNext();) {
			AcceptEvent event = (AcceptEvent) iter.next();
			if (event.activities != null) {
				if (ComponentSyncUtil.isDisconnected(event.context)) {
					unaccountedForDisconnect = true;
					break;
				}
			}
		}
		if (unaccountedForDisconnect) {
			// Declining vetoes every event and returns. Confirming lets the accept continue.
			boolean result = DialogUtil.openConfirm(null, Messages.PreferencesListener_16, Messages.PreferencesListener_17, 4, true);
			if (!result) {
				for (Iterator iter = events.iterator(); iter.hasNext();) {
					AcceptEvent event = (AcceptEvent) iter.next();
					event.doit = false;
				}
				// bail accept
				return;
			}
		}
	}

	/**
	 * Reverses both registrations made in the constructor. It requires UiPlugin.getDefault() to be
	 * non-null at this point.
	 */
	public void dispose() {
		UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		if (model != null) {
			model.removeAcceptListener(this);
		}
	}	
	
	public static void start(IComponentSyncModel model) {
		if (instance == null) {
			instance = new PreferencesListener(model);
		}
	}
	
	/**
	 * The instance is cleared even when none existed, so a later start builds a new listener for
	 * whatever model it is given then.
	 */
	public static void stop() {
		if (instance != null) {
			instance.dispose();
		}
		instance = null;
	}
	
	/**
	 * Returns null when no workbench window is active, and callers must handle that.
	 */
	static Shell getActiveShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

}
