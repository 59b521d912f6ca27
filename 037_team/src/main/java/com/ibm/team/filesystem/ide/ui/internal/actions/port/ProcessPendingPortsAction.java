/*
 * Lets a user process a component's pending ports from a single selected pending-ports node.
 * isValidSelection decides enablement from the node's child ports and the ports cache.
 * processPendingPorts then re-checks the workspace connection's accept queue and current patch on
 * the UI thread, optionally asks for flags through the nested dialog, and enqueues a repository
 * operation that runs the process-accept-queue operation in a job. When that job ends, a runnable
 * posted back to the display either closes the port editor or opens it on its current-port page,
 * depending on whether any port work remains. The dialog saves the chosen policy in instance-scope
 * preferences, and the next opening preselects it.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.IProcessAcceptQueueOperation;
import com.ibm.team.filesystem.client.operations.ProcessAcceptQueueDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortsContainerNode;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditor;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditorInput;
import com.ibm.team.internal.filesystem.ui.util.WarnProcessAcceptQueueDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.Preferences;

/**
 * Implements the Process Pending Ports action. Runs the process accept queue
 * operation and brings the port editor to the front.
 */
public class ProcessPendingPortsAction extends AbstractPortAction {

	/**
	 * @param shell
	 * @return true if the user answers Yes, false otherwise
	 */
	public static boolean openProcessPendingPortsQuestion(Shell shell) {
		return MessageDialog.openQuestion(shell, 
				Messages.ProcessPendingPortsAction_PROCESS_PENDING_PORTS_DIALOG_TITLE,
				Messages.ProcessPendingPortsAction_PROCESS_PENDING_PORTS_DIALOG_DESCRIPTION);
	}

	/**
	 * Enables the action only for a structured selection of exactly one PendingPortsContainerNode.
	 * That node must have at least one child pending port, and the ports cache must report no
	 * current port for its repository, resolved workspace and component. Any other input,
	 * including a non-structured selection, yields false.
	 */
	public static boolean isValidSelection(ISelection selection) {
		boolean isValid = false;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			if (ss.size() == 1) {
				Object object = ss.getFirstElement();
				if (object instanceof PendingPortsContainerNode) {
					PendingPortsContainerNode containerNode = (PendingPortsContainerNode) object;
					if (containerNode.getChildPendingPorts().size() > 0 &&
						!PortsCacheManager.getInstance().hasCurrentPort(containerNode.getRepository(), 
							containerNode.getWorkspaceConnection().getResolvedWorkspace(), containerNode.getComponent())) {
						isValid = true;
					}
				}
			}
		}
		return isValid;
	}

	/**
	 * Convenience method that can be invoked from the Eclipse workbench thread. 
	 * Does nothing but inform the user if there are no pending ports or if a
	 * current port exists; otherwise processes the pending ports in a job.
	 * 
	 * @param workbenchPart
	 * @param runner
	 * @param workspace
	 * @param component
	 */
	public static void processPendingPorts(IWorkbenchPart workbenchPart, 
										   IOperationRunner runner, 
		   								   IWorkspaceConnection workspace,
		   								   IComponent component,
	   								   	   boolean allowUserToChooseFlags) {
		// Must be called on the workbench thread, because it opens dialogs on the part's shell
		// before any job is queued.
		Shell shell = workbenchPart.getSite().getShell();
		try {
			// Checked against the workspace connection at call time. A queue size of zero or less
			// ends here with an information dialog and no job.
			if (workspace.getAcceptQueueSize(component) <= 0) {
				MessageDialog.openInformation(shell, 
						Messages.ProcessPendingPortsAction_NO_PENDING_PORTS_DIALOG_TITLE, 
						Messages.ProcessPendingPortsAction_NO_PENDING_PORTS_DIALOG_MESSAGE);
				return;
			}
			// An existing current patch also stops the action before the options dialog or any
			// job.
			if (workspace.getCurrentPatch(component) != null) {
				MessageDialog.openInformation(shell, 
						Messages.ProcessPendingPortsAction_CURRENT_PORT_DIALOG_TITLE, 
						Messages.ProcessPendingPortsAction_CURRENT_PORT_DIALOG_MESSAGE);
				return;
			}
												
			int flags = 0;
			if (allowUserToChooseFlags) {
				// create() is called before open() so the title and message are already set. A
				// Cancel result returns without queuing anything.
				ProcessPendingPortsDialog dialog = new ProcessPendingPortsDialog(shell);
				dialog.create();																	
				if (dialog.open() == Dialog.CANCEL) {
					return;
				}				
				flags = dialog.getFlags(); 						
			} else {
				// Without the dialog, the default value is used; it equals the number the dialog
				// stores for its second radio button.
				flags = getDefaultFlags();
			}		
			
			String jobName = Messages.ProcessPendingPortsAction_JOB_NAME;
			// The dilemma handler is built here on the UI thread with the shell, then captured by
			// the job.
			ProcessAcceptQueueDilemmaHandler dilemmaHandler = getProcessPendingPortsDilemmaHandler(shell);
			// Copied to a final local so the anonymous operation can capture it, since flags is
			// reassigned above.
			final int f = flags;
			runner.enqueue(jobName, new RepositoryOperation(workspace.teamRepository()) {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
						OperationFailedException {
					
					// The merger, the flags and the workspace/component pair are all set on the
					// operation before run(monitor) is called under the job's progress monitor.
					IProcessAcceptQueueOperation op = OperationFactory.getInstance().getProcessAcceptQueueOperation(dilemmaHandler);
					op.setFileContentMerger(FileSystemResourcesPlugin.getConfiguredExternalFileContentMerger());
					op.setFlags(f);
					op.processAcceptQueue(workspace, component);
					op.run(monitor);
					
					// The job thread must not touch widgets, so the follow-up editor work is
					// posted to the shell's display with asyncExec.
					Display display = shell.getDisplay();
			        if (display != null) {
			            display.asyncExec(new Runnable() {
			                public void run() {
			                    // The display may be disposed between posting and running; in that
			                    // case the runnable does nothing.
			                    if (!display.isDisposed()) {
			                    	try {
										// Re-read after the job. If there is no current patch and
										// the queue is empty, the editor is closed; otherwise it
										// is opened and switched to the current-port page.
										if (workspace.getCurrentPatch(component) == null && workspace.getAcceptQueueSize(component) <= 0) {
											ProcessPendingPortsAction.closePortEditorIfNoPortsExist(workbenchPart, workspace, component);
										} else {
											OpenPortEditorAction.openPortEditor(workbenchPart.getSite().getPage(), workspace, component);
				    	                    IWorkbenchWindow workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				    	                    if (workbench != null) {
				    	                        IWorkbenchPage workbenchPage = workbench.getActivePage();
				    	                        if (workbenchPage != null) {
				    	                            // The editor is looked up with a fresh
				    	                            // PortEditorInput for the same workspace and
				    	                            // component, in the active window's active page.
				    	                            // That page may differ from the part's page used to
				    	                            // open the editor.
				    	                            IEditorPart editorPart = workbenchPage.findEditor(new PortEditorInput(workspace, component));
				    	                            if (editorPart != null && editorPart instanceof PortEditor) {
				    	                                PortEditor editor = (PortEditor) editorPart;
				    	                                // The literal must match the id of the port editor's
				    	                                // current-port page.
				    	                                editor.setActivePage("com.ibm.team.internal.filesystem.ui.editors.port.CurrentPortPage"); //$NON-NLS-1$
				    	                            }
				    	                        }
				    	                    }														
										}
			                    	} catch (ComponentNotInWorkspaceException e) {
										// Inside the runnable the exception is only logged; the
										// user sees no dialog.
										StatusUtil.log(UiPlugin.getDefault(), e);
									}
			                    }
			                }
			            });
			        }
				}
			});				
		} catch (ComponentNotInWorkspaceException e) {
			// A component that is not in the workspace is logged, and the action ends with no
			// dialog and no job.
			StatusUtil.log(UiPlugin.getDefault(), e);
			return;
		}
	}
	
	/**
	 * Flag value used when the user is not asked; 1 is the value the dialog assigns to its
	 * auto-resolve-only radio button.
	 */
	public static int getDefaultFlags() {
		return 1;
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Enablement is recomputed from isValidSelection on every selection change.
		action.setEnabled(isValidSelection(selection));
	}

	/**
	 * Always passes false for allowUserToChooseFlags, so this action never shows the options
	 * dialog. Selections other than exactly one pending-ports node are ignored without a message.
	 */
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		
		if (selection.size() == 1) {
			Object object = selection.getFirstElement();
			if (object instanceof PendingPortsContainerNode) {
				PendingPortsContainerNode node = (PendingPortsContainerNode) object;
				processPendingPorts(getPart(), getOperationRunner(), node.getWorkspaceConnection(), node.getComponent(), false);
			}
		}
	}
	
	private static ProcessAcceptQueueDilemmaHandler getProcessPendingPortsDilemmaHandler(Shell shell) {
		return new WarnProcessAcceptQueueDilemmaHandler(shell);
	}
	
	/**
	 * Modal dialog whose three radio buttons map to flag values 0, 1 and 2. getFlags is meaningful
	 * only after OK; after Cancel it stays at its initial 0.
	 */
	private static class ProcessPendingPortsDialog extends TitleAreaDialog {

		/**
		 * Key for the last chosen flag value. It is stored in a node named after this dialog
		 * class, below the plug-in's instance-scope node.
		 */
		private final String PREF_KEY_PROCESS_PENDING_PORTS_POLICY = "process_pending_ports_policy"; //$NON-NLS-1$

		private Button fDoNotAutoResolve;
		private Button fAutoResolveOnly;
		private Button fProcessAllPendingPorts;
		private int fFlags = 0;
		private Preferences fPrefs; 

        public ProcessPendingPortsDialog(Shell parentShell) {
            super(parentShell);
            fPrefs = getInstanceScope();
        }           
        
	    private Preferences getInstanceScope() {
			// The child node is named after the runtime class, so the key lives under the nested
			// dialog's class name.
			return new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").node(getClass().getName()); //$NON-NLS-1$
	    }    
               
        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);                        
            newShell.setText(Messages.ProcessPendingPortsAction_DIALOG_SHELL_TITLE);
        }
        
        @Override
        public void create() {
            // setTitle and setMessage need the title area that super.create() builds, hence this
            // order.
            super.create(); // do first

            setTitle(Messages.ProcessPendingPortsAction_DIALOG_TITLE);
            setMessage(Messages.ProcessPendingPortsAction_DIALOG_MESSAGE);                        
        }
        
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite dialogArea = (Composite)super.createDialogArea(parent);             
                 
            Composite composite = new Composite(dialogArea, SWT.NONE);
            GridLayoutFactory.fillDefaults().spacing(3,3).margins(LayoutConstants.getMargins()).generateLayout(composite);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
            applyDialogFont(parent);
            WidgetToolkit toolkit = WidgetFactoryContext.forDialogBox().getToolkit();
            
            Group group = new Group(composite, SWT.NONE);
            group.setText(Messages.ProcessPendingPortsAction_BUTTON_GROUP_TITLE);
            GridLayoutFactory.fillDefaults().margins(5,5).generateLayout(group);
            GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(group);
                                               
            fDoNotAutoResolve = toolkit.createButton(group, 
            		Messages.ProcessPendingPortsAction_DO_NOT_AUTO_RESOLVE_BUTTON_TEXT, SWT.RADIO);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(fDoNotAutoResolve);
			
            fAutoResolveOnly = toolkit.createButton(group, 
            		Messages.ProcessPendingPortsAction_AUTO_RESOLVE_ONLY_BUTTON_TEXT, SWT.RADIO);				
            GridDataFactory.fillDefaults().grab(true, false).applyTo(fAutoResolveOnly);
            
            fProcessAllPendingPorts = toolkit.createButton(group, 
            		Messages.ProcessPendingPortsAction_PROCESS_ALL_PENDING_PORTS_BUTTON_TEXT, SWT.RADIO);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(fProcessAllPendingPorts);
                      
            // Preselects the last saved choice; a missing or unknown value selects the first
            // button. For example, a stored 5 falls to the else branch, so exactly one radio
            // button is selected.
            int previousSelection = fPrefs.getInt(PREF_KEY_PROCESS_PENDING_PORTS_POLICY, 0);
            if (previousSelection == 0) {
            	fDoNotAutoResolve.setSelection(true);		            	
            } else if (previousSelection ==  1) {
            	fAutoResolveOnly.setSelection(true);		            						
            } else if (previousSelection ==  2) {
            	fProcessAllPendingPorts.setSelection(true);
            } else {    
            	fDoNotAutoResolve.setSelection(true); // Default value						
            }
             
            return parent;
        }
        
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// Gives focus to the OK button once the button bar exists; the null check covers a bar
			// without an OK button.
			Button okButton = getButton(Dialog.OK);
			if (okButton != null) {
	            okButton.setFocus();
			}
		}
				
        @Override
        protected boolean isResizable() {
            return true;
        }        
        
        @Override
		protected void okPressed() {
			// The selection is read before super.okPressed() closes the dialog and its buttons are
			// disposed.
			saveInput();
			super.okPressed();
		}
		
		private void saveInput() {
			// Stores the same number in fFlags and in the preferences. For example, the third
			// button gives 2 both times; if no button is selected, both become 0.
			if (fDoNotAutoResolve.getSelection()) { 
				fFlags = 0;
                fPrefs.putInt(PREF_KEY_PROCESS_PENDING_PORTS_POLICY, 0);		
			} else if (fAutoResolveOnly.getSelection()){
				fFlags = 1;
                fPrefs.putInt(PREF_KEY_PROCESS_PENDING_PORTS_POLICY, 1);	
			} else if (fProcessAllPendingPorts.getSelection()){
				fFlags = 2;
                fPrefs.putInt(PREF_KEY_PROCESS_PENDING_PORTS_POLICY, 2);					
			} else {
				fFlags = 0;
                fPrefs.putInt(PREF_KEY_PROCESS_PENDING_PORTS_POLICY, 0);
			}					
		}	
		
		public int getFlags() {
			return fFlags;
		}
	}		
}
