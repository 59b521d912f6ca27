/*
 * Handles commit-time dilemmas for the UI. Most callbacks show a dialog and turn the button the
 * user presses into an integer code for the commit operation. Most prompts run through
 * Display.syncExec and write the choice into a one-element array, which the calling thread reads
 * after syncExec returns. Shares passed to refreshed or unsupportedOutOfSync collect in a set.
 * commitComplete then offers, without blocking, to refresh their components or shares in a
 * background job. Values in the UI plugin preference store decide whether the link,
 * inaccessible-change and sibling-share warnings appear.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IEncodingUploadFailure;
import com.ibm.team.filesystem.client.operations.ILineDelimiterUploadFailure;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IUploadFailure;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.rcp.ui.internal.util.CollisionListSelectionDialog;
import com.ibm.team.filesystem.rcp.ui.internal.util.StatusDialog;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ShareableLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Most dialogs use shell as their parent, often through DialogUtil.checkShell, and use title as
 * their caption. warnBackupUser is handed out both directly and through the out-of-sync handler.
 */
public class WarnCommitUser extends CommitDilemmaHandler {

    private Shell shell;
    private String title;
    private BackupDilemmaHandler warnBackupUser;
    /**
     * Stays null until refreshed first runs. commitComplete treats null as nothing reported. An
     * empty set means refreshed ran but no share could be resolved, which still produces a
     * notification.
     */
    private HashSet<IShare> sharesToRefresh = null;

    /**
     * Constructor for WarnCommitUser
     */
    public WarnCommitUser(Shell shell, String title) {
        // The default backup handler is a WarnBackupUserWithConsole built from the same shell and
        // title.
        this(shell, title, new WarnBackupUserWithConsole(shell, title));
    }
    
    /**
     * Constructor for WarnCommitUser
     */
    public WarnCommitUser(Shell shell, String title, BackupDilemmaHandler backupHandler) {
        this.shell = shell;
        this.title = title;
        this.warnBackupUser = backupHandler;
    }

    /**
     * Each call builds a new anonymous handler. Every instance returns the same warnBackupUser as
     * the outer handler.
     */
    public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
        return new OutOfSyncDilemmaHandler() {

            public int deletedContent(Collection<IShareable> contentDeleted) {
                // Unlike the outer deletedContent, this passes on the raw button id from
                // promptDeletedContent without mapping it.
                return promptDeletedContent(contentDeleted, Messages.WarnCommitUser_contentDeletedMessage_outOfSyncHandler);
            }

            public BackupDilemmaHandler getBackupDilemmaHandler() {
                return warnBackupUser;
            }

	        // Returns 0 at once for an empty collection. Otherwise the result starts at 1 and
	        // becomes 0 only if the status dialog returns 0. When no workbench is running, no
	        // dialog is shown and the result is 1.
	        public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
	        	if (sharesOutOfSync.isEmpty())
	        		return 0;
	        	
	            // A one-element array, so the Runnable run by syncExec can hand its result back to
	            // this thread.
	            final int[] result = { 1 };
	            IShare[] shares = new IShare[sharesOutOfSync.size()];
	            int index = 0;
	            for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
	            	shares[index++] = shareOutOfSync.getShare();
				}
	            if (PlatformUI.isWorkbenchRunning()) {
	            	final Display display = PlatformUI.getWorkbench().getDisplay(); // Will never return null since there is a running workbench.
	            	display.syncExec(new Runnable() {
	            		public void run() {
	            			// Builds one INFO status per out-of-sync share from its path. The
	            			// workspace and component text is added only when the share has a
	            			// sharing descriptor; otherwise it is left empty.
	            			IStatus[] statuses = new IStatus[sharesOutOfSync.size()];
							int index = 0;
		            		for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
		            	        String componentInfo = ""; //$NON-NLS-1$
		            	        ISharingDescriptor descriptor = shareOutOfSync.getShare().getSharingDescriptor();
		            	        if (descriptor != null) {
		            	            componentInfo = NLS.bind(Messages.WarnCommitUser_workspaceAndComponentNameFormatString, descriptor.getConnectionName(), descriptor.getComponentName());
		            	        }
		            			statuses[index] = FileSystemStatusUtil.getStatusFor(IStatus.INFO, NLS.bind(Messages.WarnCommitUser_3, shareOutOfSync.getShare().getPath(), componentInfo));
		            			index++;
		            		}
		            		// Sorts case-insensitively by message, so the list order does not
		            		// depend on the order of the input collection.
		            		Arrays.sort(statuses, new Comparator<IStatus>() {
		            			public int compare(IStatus status1, IStatus status2) {
		    	        			String msg1 = status1.getMessage();
		    	        			String msg2 = status2.getMessage();
		    	        			return msg1.compareToIgnoreCase(msg2);
		            			}
		            		});
		            		// Two or more statuses are wrapped in an ERROR-severity MultiStatus
		            		// whose message carries the count; for example, three shares give
		            		// three children and the count 3. A single share's INFO status is
		            		// shown directly.
		            		IStatus status = statuses.length > 1 ? new MultiStatus(
		            				"com.ibm.team.filesystem.client", IStatus.ERROR, statuses, //$NON-NLS-1$
		            				NLS.bind(Messages.WarnCommitUser_4, statuses.length), null) : statuses[0];
		            		StatusDialog dialog = new StatusDialog(DialogUtil.checkShell(shell),
		            				title, Messages.WarnCommitUser_0,
		            				"", status, 7); //$NON-NLS-1$
		            		// A dialog return of 0 is the only way result[0] changes from its
		            		// initial 1.
		            		if (dialog.open() == 0)
		            			result[0] = 0;
	            		}
	            	});
	            }
	            return result[0];
	        }

			public boolean willIgnoreAllSharesOutOfSync() {
				return false; // show user a dialog with warnings about all shares out of sync
			}
    	};
    }

    /**
     * Returns the same backup handler that was passed to, or created by, the constructor.
     */
    public BackupDilemmaHandler getBackupDilemmaHandler(){
        return warnBackupUser;
    }
    
	/**
	 * The monitor is not used; the decision comes entirely from the dialog.
	 */
	public int lineDelimiterErrors(Collection<? extends ILineDelimiterUploadFailure> failedUploads, IProgressMonitor monitor) {
		return promptForConversion(failedUploads);
	}

	public int nonPatchShareables(Collection<IShareable> nonPatchContent) {
        return promptNonPatchContent(nonPatchContent, Messages.WarnCommitUser_nonPatchContent);
	}

    /**
     * An empty list returns 0 without any prompt.
     */
    public int localConflicts(List<IShareable> conflictedLocalChanges) {
        if (!conflictedLocalChanges.isEmpty()) {
            return promptForLocalConflicts(conflictedLocalChanges, Messages.WarnCommitUser_localConflicts);
        }
        return 0;
    }

	@Override
	public int encodingErrors(Collection<? extends IEncodingUploadFailure> failedUploads, IProgressMonitor monitor) {

		// Collects only the failures for which hasDirection is false; those are the only ones
		// shown to the user.
		Collection<IEncodingUploadFailure> toPrompt = new ArrayList<IEncodingUploadFailure>(failedUploads.size());
		// Superclass handling runs on every failure before the filtering, and its return value is
		// discarded.
		super.encodingErrors(failedUploads, monitor);
		for (IEncodingUploadFailure failure : failedUploads) {
			if (!failure.hasDirection()) {
				toPrompt.add(failure);
			}
		}
		// If every failure has a direction, nothing is prompted and 0 is returned.
		if (!toPrompt.isEmpty()) {
			return promptForEncoding(toPrompt);
		}
		return 0;
	}

	/**
	 * Records the share that owns a refreshed shareable so commitComplete can offer a follow-up
	 * refresh. The set also removes duplicates when several shareables map to the same share.
	 */
	public void refreshed(IShareable shareable, IProgressMonitor progress) {
	    // The set is created before the share is looked up. A failed lookup therefore still leaves
	    // an empty set, and commitComplete then shows the plain "refreshed" message.
	    if (sharesToRefresh == null) {
	        sharesToRefresh = new HashSet<IShare>();
	    }
        SubMonitor mon = SubMonitor.convert(progress);
        IShare share;
        try {
            // A lookup failure is logged and the shareable is skipped rather than propagating out
            // of the commit.
            share = shareable.getShare(mon);
        } catch (FileSystemException e) {
            LoggingHelper.error("com.ibm.team.filesystem.ide.ui", "Couldn't get share", e);   //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        if (share == null) {
            // The new Exception supplies a stack trace for the log entry; it is never thrown.
            LoggingHelper.error("com.ibm.team.filesystem.ide.ui", NLS.bind("Missing share for {0}", shareable.getFullPath()), new Exception()); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
	    sharesToRefresh.add(share);
	}

    /**
     * Out-of-sync shareables that are not supported are handled exactly like refreshed ones.
     */
    public void unsupportedOutOfSync(IShareable shareable, IProgressMonitor progress) {
        refreshed(shareable, progress);
    }

    /**
     * Shows a symbolic-link warning dialog when the preference allows it, and can switch further
     * warnings off.
     */
    public void linkWarnings(boolean anyBrokenLinks, boolean anyNonInteroperableLinks, IShareable[] shareables, String[] targets,
            Boolean[] directoryLinks, Boolean[] broken, Boolean[] nonInteroperable) {
        /*
         * Link warnings are only shown when the workbench is running.
         */
        if (PlatformUI.isWorkbenchRunning()) {
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            final IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            // For "checkinLinkWarnings", 0 prompts for both broken and non-interoperable links, 1
            // prompts only for broken ones, and any other value, such as the 2 written below,
            // prompts for neither. For example, with value 1 and only non-interoperable links, no
            // dialog opens.
            final boolean promptForBroken = store.getInt("checkinLinkWarnings") == 0 || store.getInt("checkinLinkWarnings") == 1; //$NON-NLS-1$ //$NON-NLS-2$
            final boolean promptForNonInteroperable = store.getInt("checkinLinkWarnings") == 0; //$NON-NLS-1$
            if (anyBrokenLinks && promptForBroken || anyNonInteroperableLinks && promptForNonInteroperable) {
                // syncExec blocks the calling thread until the user closes the dialog.
                shell.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        SymbolicLinkDetailsDialog dialog = new SymbolicLinkDetailsDialog(shell, promptForNonInteroperable, shareables, targets,
                                directoryLinks, broken, nonInteroperable);
                        dialog.open();
                        // Storing 2 turns off both kinds of link prompt for later check-ins.
                        if (!dialog.shouldPromptAgain()) {
                            store.setValue("checkinLinkWarnings", 2); //$NON-NLS-1$
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the notification only if refreshed or unsupportedOutOfSync was called at least once.
     */
    public void commitComplete() {
        if (sharesToRefresh != null) {
            notifyRefreshed();
        }
    }

    private void notifyRefreshed() {
        // No share could be resolved, so only an informational OK dialog appears. It is opened
        // with asyncExec and set not to block, so commitComplete returns without waiting.
        if (sharesToRefresh.size() == 0) {
            final MessageDialog dialog = new MessageDialog(shell, Messages.WarnCommitUser_REFRESHED_TITLE, null,
                    Messages.WarnCommitUser_REFRESHED_TEXT, 
                    MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
            dialog.setBlockOnOpen(false);
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.asyncExec(new Runnable() {
                public void run() {
                    dialog.open();
                }
            });
            return;
        }
        // Offers three choices by index: 0 refreshes components, 1 refreshes shares, and 2 does
        // nothing, which is the default button.
        final MessageDialog dialog = new MessageDialog(shell, Messages.WarnCommitUser_RESOURCES_REFRESHED_DIALOG_TITLE, null,
                Messages.WarnCommitUser_RESOURCES_REFRESHED_DIALOG_MESSAGE, 
                MessageDialog.INFORMATION, new String[] { Messages.WarnCommitUser_BUTTON_COMPONENTS, Messages.WarnCommitUser_BUTTON_SHARES, Messages.WarnCommitUser_BUTTON_NONE }, 2);
        Display display = PlatformUI.getWorkbench().getDisplay();
        // The dialog opens later on the UI thread, and any refresh runs in a Job so the UI thread
        // is not held during it. The jobs read the sharesToRefresh field directly when they run.
        display.asyncExec(new Runnable() {
            public void run() {
                int r = dialog.open();
                if (r == 0) { // refresh components
                    // A failure is returned as the job's status instead of being thrown.
                    Job job = new Job(Messages.WarnCommitUser_PROGRESS_REFRESHING_COMPONENTS) {
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                refreshComponents(sharesToRefresh, monitor);
                            } catch (FileSystemException e) {
                                return FileSystemStatusUtil.getStatusFor(e);
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    job.schedule();
                } else if (r == 1) { // refresh shares
                    Job job = new Job(Messages.WarnCommitUser_PROGRESS_REFRESHING_SHARES) {
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                // Turns each recorded share into its root shareable, then asks the
                                // local change manager to refresh them all in one call.
                                ArrayList<IShareable> toRefresh = new ArrayList<IShareable>(sharesToRefresh.size());
                                for (IShare share : sharesToRefresh) {
                                    toRefresh.add(share.getShareable());
                                }
                                FileSystemCore.getSharingManager().getLocalChangeManager()
                                    .refreshChanges(toRefresh, ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN, monitor);
                            } catch (FileSystemException e) {
                                return FileSystemStatusUtil.getStatusFor(e);
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    job.schedule();
                } else if (r != 2){
                    LoggingHelper.log("com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
                            new TeamRepositoryException("Unexpected return value from refresh dialog: " + r)); //$NON-NLS-1$
                }
            }
        });
    }

    /**
     * Widens the refresh from the given shares to every share in the same sandbox, connection and
     * component. Shares are grouped by sandbox, then connection item id, then component item id,
     * so each triple is expanded once. Each share found is queued, and a single doRefresh runs at
     * the end. Example: shares A and B in the same sandbox and component; A records the triple and
     * lists its shares, while B finds the component id already present, reports 1 unit and is
     * skipped.
     */
    private void refreshComponents(HashSet<IShare> sharesInComps, IProgressMonitor progress) throws FileSystemException {
        SharingManager sm = SharingManager.getInstance();
        // Allows two units per input share, although each share uses at most one: 1 for a skipped
        // duplicate, or 1 through the child passed to allShares.
        SubMonitor mon = SubMonitor.convert(progress, sharesInComps.size() * 2);
        HashMap<ISandbox, HashMap<UUID, HashSet<UUID>>> visited = new HashMap<ISandbox, HashMap<UUID, HashSet<UUID>>>();
        for (IShare exemplar : sharesInComps) {
            ISandbox sb = exemplar.getSandbox();
            ISharingDescriptor desc = exemplar.getSharingDescriptor();
            HashMap<UUID, HashSet<UUID>> wsAndComp = visited.get(sb);
            // The first share seen in a sandbox creates both levels of the map.
            if (wsAndComp == null) {
                HashSet<UUID> compSet = new HashSet<UUID>();
                compSet.add(desc.getComponent().getItemId());
                wsAndComp = new HashMap<UUID, HashSet<UUID>>();
                wsAndComp.put(desc.getConnectionHandle().getItemId(), compSet);
                visited.put(sb, wsAndComp);
            } else {
                HashSet<UUID> compSet = wsAndComp.get(desc.getConnectionHandle().getItemId());
                // A connection not yet seen in a known sandbox gets its own component set.
                if (compSet == null) {
                    HashSet<UUID> compSet2 = new HashSet<UUID>();
                    compSet2.add(desc.getComponent().getItemId());
                    wsAndComp.put(desc.getConnectionHandle().getItemId(), compSet2);
                } else if (compSet.contains(desc.getComponent().getItemId())) {
                    mon.worked(1);
                    continue;
                } else {
                    compSet.add(desc.getComponent().getItemId());
                }
            }
            // Lists every share under the sandbox root for this connection and component, then
            // queues each one for a full traversal with recompute.
            IShare[] shares = sm.allShares(sb.getRoot(), desc.getConnectionHandle(), desc.getComponent(), mon.newChild(1));
            for (IShare toRefresh : shares) {
                LocalChangeManager.getInstance().addToRefresh(toRefresh.getShareable(), ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN);
            }
        }
        // Whatever budget is left is collapsed into a single unit for the final refresh.
        mon.setWorkRemaining(1);
        LocalChangeManager.getInstance().doRefresh(mon.newChild(1));
    }
	
	/**
	 * Starts with setIgnoreEncoding(false) on every failure. Only the entries the user selects and
	 * confirms with button 0 are switched to true. The result is 0 on confirmation; otherwise it
	 * is 1 and every flag stays false.
	 */
	private int promptForEncoding(
			final Collection<? extends IEncodingUploadFailure> lineDelimiterFailures) {
	
		final int[] result = { 1 };
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				IEncodingUploadFailure[] failures = lineDelimiterFailures
						.toArray(new IEncodingUploadFailure[lineDelimiterFailures.size()]);
				for (int i = 0; i < failures.length; i++) {
					failures[i].setIgnoreEncoding(false);
				}
				// Sorted case-insensitively by local path, so the list order is stable.
				Arrays.sort(failures, new Comparator<IEncodingUploadFailure>() {
					public int compare(IEncodingUploadFailure failure1, IEncodingUploadFailure failure2) {
						String msg1 = failure1.getShareable().getLocalPath().toString();
						String msg2 = failure2.getShareable().getLocalPath().toString();
						return msg1.compareToIgnoreCase(msg2);
					}
				});
				String msg = Messages.WarnCommitUser_2;
				CollisionListSelectionDialog dialog = new CollisionListSelectionDialog(DialogUtil.checkShell(shell), 
						failures, new ArrayContentProvider(),
						new UploadFailureLabelProvider(), 
						msg, false,
						"com.ibm.team.filesystem.ide.ui.dialog_warn_of_bad_encoding"); //$NON-NLS-1$
				dialog.setTitle(title);

				if (dialog.open() == 0) {
					// The result holds only the entries the user checked. An empty selection still
					// returns 0, with every flag left false.
					Object[] toConvert = dialog.getResult();
					for (int i = 0; i < toConvert.length; i++) {
						IEncodingUploadFailure lineDelimiterFailure = (IEncodingUploadFailure) toConvert[i];
						lineDelimiterFailure.setIgnoreEncoding(true);
					}
					result[0] = 0;
				}
			}
		});
		return result[0];	
	}

    /**
     * The label text is the shareable's local path, which for encoding failures is combined with
     * the encoding name. The icon comes from the workbench adapter of the shareable's IResource.
     */
    private class UploadFailureLabelProvider extends BaseLabelProvider {
        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof IUploadFailure) {
                IUploadFailure failure = (IUploadFailure) element;
                String name = failure.getShareable().getLocalPath().toString();
                if (element instanceof IEncodingUploadFailure) {
                    name = NLS.bind(Messages.WarnCommitUser_7, name, ((IEncodingUploadFailure)element).getEncoding());
                }
                label.setText(name);
                ImageDescriptor desc = getImageDescriptor(failure);
                // With no descriptor the label gets no image; otherwise the image is created
                // through the provider's resources.
                label.setImage((desc == null) ? null : getResources()
						.createImageWithDefault(desc));
            }
        }

        /**
         * Returns null when the shareable does not adapt to IResource or the resource has no
         * IWorkbenchAdapter.
         */
        private ImageDescriptor getImageDescriptor(IUploadFailure failure) {
            IResource resource = (IResource) failure.getShareable()
                    .getAdapter(IResource.class);
            if (resource != null) {
                IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter) resource
                        .getAdapter(IWorkbenchAdapter.class);
                if (wbAdapter != null) {
                    return wbAdapter.getImageDescriptor(resource);
                }
            }
            return null;
        }
    }

	/**
	 * Mirrors promptForEncoding, but for line delimiters. setForceConsistentDelimiters is first
	 * cleared on every failure, then set only on the selected ones when the dialog returns 0. The
	 * result is 0 on confirmation and 1 otherwise.
	 */
	private int promptForConversion(final Collection<? extends ILineDelimiterUploadFailure> lineDelimiterFailures) {
		final int[] result = { 1 };
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
        		ILineDelimiterUploadFailure[] failures = lineDelimiterFailures.toArray(new ILineDelimiterUploadFailure[lineDelimiterFailures.size()]);
				for (int i = 0; i < failures.length; i++) {
					failures[i].setForceConsistentDelimiters(false);
				}
				Arrays.sort(failures, new Comparator<ILineDelimiterUploadFailure>() {
					public int compare(ILineDelimiterUploadFailure failure1, ILineDelimiterUploadFailure failure2) {
						String msg1 = failure1.getShareable().getLocalPath().toString();
						String msg2 = failure2.getShareable().getLocalPath().toString();
						return msg1.compareToIgnoreCase(msg2);
					}
				});
				String msg = Messages.WarnCommitUser_6;
                CollisionListSelectionDialog dialog = new CollisionListSelectionDialog(DialogUtil.checkShell(shell), 
        				failures, new ArrayContentProvider(),
        				new UploadFailureLabelProvider(), 
        				msg, false,
        				"com.ibm.team.filesystem.ide.ui.dialog_warn_of_inconsistent_line_delimiters"); //$NON-NLS-1$
                dialog.setTitle(title);
                if (dialog.open() == 0) {
                    Object[] toConvert = dialog.getResult();
                    for (int i = 0; i < toConvert.length; i++) {
                        ILineDelimiterUploadFailure lineDelimiterFailure = (ILineDelimiterUploadFailure) toConvert[i];
                        lineDelimiterFailure.setForceConsistentDelimiters(true);
                    }
                    result[0] = 0;
                }
			}
		});
		return result[0];
	}

	/**
	 * Maps the deleted-content prompt as YES to 0 and NO to 3. Cancel, closing the dialog, or any
	 * other id maps to 1.
	 */
	public int predecessorContentDeletedErrors(
			Collection<IShareable> failedUploads) {
		String message = Messages.WarnCommitUser_contentDeletedMessage;
	    int result = promptDeletedContent(failedUploads, message);
	    if (result == IDialogConstants.YES_ID) 
	        return 0;
	    if (result == IDialogConstants.NO_ID)
	        return 3;
        return 1;
	}

 	/**
 	 * Same prompt as predecessorContentDeletedErrors but a different mapping: YES gives 0, NO
 	 * gives 1, and anything else gives 2.
 	 */
 	public int deletedContent(Collection<IShareable> contentDeleted) {
		String message = Messages.WarnCommitUser_contentDeletedMessage;
	    int result = promptDeletedContent(contentDeleted, message);
	    if (result == IDialogConstants.YES_ID) return 0;
	    if (result == IDialogConstants.NO_ID) return 1;
		return 2;
	}

    /**
     * Offers check in, cancel and details, with cancel as the default. Only YES gives 0; every
     * other outcome, including the initial -1, gives 1.
     */
    private int promptForLocalConflicts(final List<IShareable> conflictedShareables, final String message) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        final int[] result = new int[1];
        result[0] = -1;

        display.syncExec(new Runnable() {
            public void run() {
                ListDetailsDialog dialog = new ListDetailsDialog(shell, title, message,
                        8, DetailsDialog.ButtonBar.YesNoDetails, conflictedShareables);
                LinkedHashMap<Integer, String> buttons = new LinkedHashMap<Integer, String>();
                buttons.put(IDialogConstants.YES_ID, Messages.WarnCommitUser_checkinButton);
                buttons.put(IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL);
                buttons.put(IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL);
                dialog.initializeButtons(buttons);
                dialog.setDefaultButtonId(IDialogConstants.CANCEL_ID);
                dialog.setLabelProvider(new ShareableLabelProvider());
                result[0] = dialog.open();
            }
        });
        if (result[0] == IDialogConstants.YES_ID) {
            return 0;
        }
        
        return 1;
    }
          
    /**
     * Returns the raw button id, or -1 if the Runnable never stored one. Skip, the NO_ID button,
     * is the default, so pressing Enter does not check the content in.
     */
    private int promptDeletedContent(final Collection<IShareable> deletedContent, final String message) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        final int[] result = new int[1];
        result[0] = -1;
        
        display.syncExec(new Runnable() {
            public void run() {
                ListDetailsDialog dialog = new ListDetailsDialog(shell, title, message, MessageDialog.WARNING, DetailsDialog.ButtonBar.YesNoDetails, deletedContent);
                LinkedHashMap<Integer, String> buttons = new LinkedHashMap<Integer, String>();
                buttons.put(IDialogConstants.YES_ID, Messages.WarnCommitUser_checkinButton);
                buttons.put(IDialogConstants.NO_ID, Messages.WarnCommitUser_skipButton);
                buttons.put(IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL);
                buttons.put(IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL);
                dialog.initializeButtons(buttons);
                dialog.setDefaultButtonId(IDialogConstants.NO_ID);
                dialog.setLabelProvider(new ShareableLabelProvider());
                result[0] = dialog.open();
            }
        });
        
        return result[0];
    }

	/**
	 * Same shape as promptForLocalConflicts but with a WARNING icon: YES gives 0 and anything else
	 * gives 1.
	 */
	private int promptNonPatchContent(final Collection<IShareable> nonPatchContent, final String message) {
	    Display display = PlatformUI.getWorkbench().getDisplay();
	    final int[] result = new int[1];
	    result[0] = -1;
	    
	    display.syncExec(new Runnable() {
	        public void run() {
	            ListDetailsDialog dialog = new ListDetailsDialog(shell, title, message,
	            		MessageDialog.WARNING, DetailsDialog.ButtonBar.YesNoDetails, nonPatchContent);
	            LinkedHashMap<Integer, String> buttons = new LinkedHashMap<Integer, String>();
	            buttons.put(IDialogConstants.YES_ID, Messages.WarnCommitUser_checkinButton);
	            buttons.put(IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL);
	            buttons.put(IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL);
	            dialog.initializeButtons(buttons);
	            dialog.setDefaultButtonId(IDialogConstants.CANCEL_ID);
	            dialog.setLabelProvider(new ShareableLabelProvider());
	            result[0] = dialog.open();
	        }
	    });
	    if (result[0] == IDialogConstants.YES_ID) {
	    	return 0;
	    }
	    
	    return 1;
	}

	/**
	 * Only informs the user and always returns 0 whatever happens. The dialog appears only while
	 * "warn_commit_inaccessible_changes" is true.
	 */
	public int inaccessibleForUpdate(Collection<IShareable> shareables) {
	    Display display = PlatformUI.getWorkbench().getDisplay();
        final IPreferenceStore prefStore = UiPlugin.getDefault().getPreferenceStore();
        boolean prompt = prefStore.getBoolean("warn_commit_inaccessible_changes"); //$NON-NLS-1$
        final Collection<IShareable> finalShareables = shareables;
	    if (prompt) {
            display.syncExec(new Runnable() {
                public void run() {
                    ListDetailsDialog dialog = new ListDetailsDialog(shell, title, Messages.WarnCommitUser_inaccessibleForUpdateMessage, 
                            8, DetailsDialog.ButtonBar.OkDetails, finalShareables);
                    dialog.setLabelProvider(new ShareableLabelProvider());
                    dialog.setDefaultButtonId(IDialogConstants.OK_ID);
                    
                    dialog.initializeToggleButtonDontShowMeThisAgain(prefStore, "warn_commit_inaccessible_changes"); //$NON-NLS-1$
                    dialog.open();
                    // On OK the preference is set to the inverse of the toggle, so checking "don't
                    // show again" stores false. Any other close leaves the preference unchanged.
                    if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
                        prefStore.setValue("warn_commit_inaccessible_changes", !dialog.getToggleState()); //$NON-NLS-1$
                    }               
                }
            });
	    }
        return 0;		
	}

    /**
     * Decides whether sibling shares are added. YES gives 0, NO gives 3, and any other id gives
     * the preset 1.
     */
    public int siblingSharesToAdd(Collection<IShareable> shareables) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        final int[] result = new int[1];
        result[0] = 1;

        final IPreferenceStore prefStore = UiPlugin.getDefault().getPreferenceStore();
        final Collection<IShareable> finalShareables = shareables;
        final int[] returnCode = new int[1];
        returnCode[0] = IDialogConstants.YES_ID;
        
        // A collection made up only of subcomponent info files is answered NO at once, so the
        // result is 3 with no prompt and no preference read.
        if (containsOnlySubcomponentInfoFiles(finalShareables)) {
        	returnCode[0] = IDialogConstants.NO_ID;
        } else {
        	int prompt = prefStore.getInt("prompt_sibling_shares_to_add"); //$NON-NLS-1$
	        // The preference value -1 means ask. Any other stored value is used directly as the
	        // button id; for example, a stored NO_ID returns 3 with no dialog.
	        if (prompt == -1) {    	
	                display.syncExec(new Runnable() {
	                    public void run() {
	                        ListDetailsDialog dialog = new ListDetailsDialog(shell, title, Messages.WarnCommitUser_siblingSharesToAddMessage, 
	                                MessageDialog.WARNING, DetailsDialog.ButtonBar.YesNoDetails, finalShareables);
	                        dialog.setLabelProvider(new ShareableLabelProvider());
	                        dialog.setDefaultButtonId(IDialogConstants.NO_ID);
	                        dialog.initializeToggleButtonRememberMyDecision(prefStore, "prompt_sibling_shares_to_add"); //$NON-NLS-1$
	                        dialog.openOrGetPreference(display);
	                        // The return code is read after the dialog closes and mapped below.
	                        returnCode[0] = dialog.getReturnCode();
	                    }
	                });
		    } else {
		        returnCode[0] = prompt;
		    }
        }
        if (returnCode[0] == IDialogConstants.YES_ID) {
            result[0] = 0;
        } else if (returnCode[0] == IDialogConstants.NO_ID) {
            result[0] = 3;
        }

        return result[0];        
	}

    /**
     * Returns false for a null or empty collection. Null elements are skipped, and the result is
     * true only when no non-null element has a local path name other than ".subcomponent_info". A
     * collection holding only nulls therefore returns true.
     */
    private boolean containsOnlySubcomponentInfoFiles(
			Collection<IShareable> shareables) {
    	if (shareables == null || shareables.isEmpty())
    		return false;
    	for (IShareable shareable : shareables) {
			if (shareable == null || ".subcomponent_info".equals(shareable.getLocalPath().getName())) { //$NON-NLS-1$
				continue;
			}
			return false;
		}
    	return true;
	}
}
