/*
 * Lets the user complete the port in progress for a component. Selecting a single current-port
 * node enables the action, unless its port target is an outgoing change set with no changes.
 * Running it reads the create-link option from the port editor, shows a confirmation dialog, then
 * enqueues a repository job that completes the patch. The dialog offers an accept-from-merge-queue
 * checkbox only when the component's accept queue is non-empty, and stores that choice as a
 * preference when closed with OK. The background job reads the dialog's getters after it closes,
 * may then process pending ports, and finally posts a UI-thread check that closes the port editor
 * when no port remains.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.ICompleteCurrentPatchOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.editors.port.CurrentPortOutputControl;
import com.ibm.team.internal.filesystem.ui.editors.port.CurrentPortPage;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditor;
import com.ibm.team.internal.filesystem.ui.util.WarnCompleteCurrentPortsUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action to complete the current port.
 * 
 */
public class CompleteCurrentPortAction extends AbstractPortAction {

	/**
	 * Complete the current port adding in extra processing of the port link
	 * flag and the next port.
	 * 
	 * @param workspace
	 * @param component
	 * @param createPortLink
	 * @param workbenchPart
	 * @param runner
	 */
	public static void completeCurrentPort(final IWorkspaceConnection workspace, final IComponent component, final boolean createPortLink,
			final IWorkbenchPart workbenchPart, final IOperationRunner runner) {
		// The site's shell serves both as the dialog's parent and as the source of the display
		// used after the job finishes.
		final Shell shell = workbenchPart.getSite().getShell();
		boolean showContinueAcceptButton = false;
		try {
			// The checkbox is offered only when at least one item waits in the accept queue; a
			// ComponentNotInWorkspaceException leaves the flag false, so the dialog opens without
			// the option.
			showContinueAcceptButton = workspace.getAcceptQueueSize(component) > 0;
		} catch (ComponentNotInWorkspaceException e) {
			// ignore
		}
		
		final CompleteCurrentPortDialog dialog = new CompleteCurrentPortDialog(shell, createPortLink, showContinueAcceptButton);
		// Cancel or closing the window returns here without enqueuing anything; on OK the dialog's
		// boolean fields stay readable by the job even after its widgets are disposed.
		if (dialog.open() != Window.OK) {
			return;
		}
		String jobName = Messages.CompleteCurrentPortAction_JOB_NAME; 
		// The dilemma handler is built here, on the calling thread with the shell, and captured by
		// the operation for later use.
		final WarnCompleteCurrentPortsUser dilemmaHandler = new WarnCompleteCurrentPortsUser(shell);
		runner.enqueue(jobName, new RepositoryOperation(workspace.teamRepository()) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector statusCollector) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				ICompleteCurrentPatchOperation op = OperationFactory.getInstance().getCompleteCurrentPatchOperation(dilemmaHandler);
				// The flag value 1 is set only when a port link was requested; otherwise the
				// operation keeps its default flags.
				if (createPortLink)
					op.setFlags(1);
				// The workspace and component must be set on the operation before run executes it
				// with the job's monitor.
				op.completeCurrentPatch(workspace, component);
				op.run(monitor);
				
				// Both getters must be true. The stored preference seeds the choice even when the
				// checkbox is hidden, so the allow check stops it from acting. For example,
				// preference true with an empty queue gives allow false and no processing.
				if (dialog.isAllowAcceptFromMergeQueue() && dialog.isAcceptFromMergeQueue()) {
					ProcessPendingPortsAction.processPendingPorts(workbenchPart, runner, workspace, component, false);
				}
				// close the port editor if no port exists.
				Display display = shell.getDisplay();
				if (display != null) {
					// The editor check is posted with asyncExec so it runs on the display thread,
					// not on the job's thread.
					display.asyncExec(new Runnable() {
						@Override
                        public void run() {
							// The display can be disposed by the time the runnable runs, so the
							// editor is only touched while it is alive.
							if (!display.isDisposed()) {
								closePortEditorIfNoPortsExist(workbenchPart, workspace, component);
							}
						}
					});
				}
			}
		});
		
	}
	
	/**
	 * @see AbstractPortAction#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The base class is updated first so that getPart and the runner reflect the current
		// selection before enablement is decided.
		super.selectionChanged(action, selection);
		
		// Stays false unless the selection holds exactly one CurrentPortNode; an empty or
		// multi-element selection disables the action.
		boolean isValid = false;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			if (ss.size() == 1) {
				Object object = ss.getFirstElement();
				if (object instanceof CurrentPortNode) {
					CurrentPortNode currentPortNode = (CurrentPortNode) object;
					isValid = true;
					// Fail validation if the port target is an outgoing change set without changes.
					final IChangeSetHandle portTarget = currentPortNode.getPortTargetChangeSet();
					// With no port target there is nothing to check, so the node stays valid.
					if (portTarget != null) {
						// Only the first sync context for the workspace and component is
						// consulted; no contexts leaves the action enabled.
						IComponentSyncContext[] sc = ComponentSyncModel.getInstance().getComponentSyncContexts(currentPortNode.getWorkspaceConnection(), currentPortNode.getComponent());
						if (sc.length > 0) {
							IComponentSyncContext context = sc[0];
							if (context != null) {
								// Looks for the outgoing activity whose change set has the same
								// item id as the port target.
								for (Object obj : context.getOutgoingActivitySource().getActivities()) {
									if (obj instanceof IOutgoingRemoteActivity) {
										IOutgoingRemoteActivity outgoingActivity = (IOutgoingRemoteActivity) obj;
										if (portTarget.sameItemId(outgoingActivity.getChangeSetHandle()) ) {
											IChangeSet changeSet = outgoingActivity.getChangeSet();
											// An activity whose change set is not loaded (null)
											// keeps the action enabled. Only a loaded change set
											// with zero changes disables it, for example a
											// matching set whose changes list has size 0.
											if (changeSet != null) {
												if (changeSet.changes().size() == 0) {
													isValid = false;
												}
											}											
										}
									}
								}
							} 
						}
					}
				}
			}
		}
		
		// Enablement is set on every call, so a later selection switches the action back on or
		// off.
		action.setEnabled(isValid);
	}

	/**
	 * @see AbstractPortAction#run(org.eclipse.swt.widgets.Shell,
	 *      org.eclipse.ui.IWorkbenchPage,
	 *      org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection structuredSelection) {
		// Validate the selection.
		if (structuredSelection.size() != 1) {
			// Selections that fail the same checks as selectionChanged end the run silently.
			return;
		}
		Object object = structuredSelection.getFirstElement();
		if (!(object instanceof CurrentPortNode)) {
			return;
		}
		CurrentPortNode currentPortNode = (CurrentPortNode) object;
		
		// check the editor to determine whether the port link option is set.
		boolean createPortLink = true;
		// Linking defaults to true. The editor's checkbox overrides it only when the part adapts
		// to a PortEditor with a current port page and an output control; any missing piece keeps
		// the default.
		IWorkbenchPart targetPart = getPart();
		PortEditor portEditor = (PortEditor) targetPart.getAdapter(PortEditor.class);
		if (portEditor != null) {
			CurrentPortPage currentPortPage = portEditor.getCurrentPortPage();
			if (currentPortPage != null) {
				CurrentPortOutputControl currentPortOutputControl = currentPortPage.getCurrentPortOutputControl();
				if (currentPortOutputControl != null)
					createPortLink = currentPortOutputControl.isCreatePortLink();
			}
		}

		// Perform the complete current port.
		completeCurrentPort(currentPortNode.getWorkspaceConnection(), currentPortNode.getComponent(), createPortLink, getPart(), getOperationRunner());
	}
	
	/**
	 * Confirmation dialog for completing the port. It shows a question icon, a message chosen by
	 * the link flag, and optionally the merge-queue checkbox, with custom OK and Cancel labels.
	 */
	protected static class CompleteCurrentPortDialog extends TrayDialog {

		/**
		 * Selects both the message text and the help context id.
		 */
		private boolean fCreatePortLink;
		/**
		 * Decides whether the checkbox is created; the job also requires it before processing the
		 * merge queue.
		 */
		private boolean fAllowAcceptFromMergeQueue;
		/**
		 * Remains null when the checkbox is not created, which close relies on to skip saving the
		 * preference.
		 */
		Button fAcceptFromMergeQueueButton;
		/**
		 * Seeded from the preference store and then kept in step with the checkbox by its
		 * listener.
		 */
		boolean fAcceptFromMergeQueue;
		
		/**
         * @param parentShell - the parent shell of the dialog.
         * @param createPortLink - create port link
         * @param allowAcceptFromMergeQueue - allow switching on accept port from merge queue.
		 */
		public CompleteCurrentPortDialog(Shell parentShell, boolean createPortLink, boolean allowAcceptFromMergeQueue) {
			super(parentShell);
			fCreatePortLink = createPortLink;
			fAllowAcceptFromMergeQueue = allowAcceptFromMergeQueue;
			IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();
			// A missing key reads as false from the preference store, so the checkbox starts
			// unchecked on first use.
			fAcceptFromMergeQueue = preferenceStore.getBoolean("com.ibm.team.filesystem.ide.ui.process_merge_queue_after_complete"); //$NON-NLS-1$
			
			// Adds resizing to the inherited shell style.
			setShellStyle(getShellStyle()  | SWT.RESIZE);
		}
		
		
        /**
         * @return true if processing merge queue should be allowed.
         */
        public boolean isAllowAcceptFromMergeQueue() {
        	return fAllowAcceptFromMergeQueue;
        }
        
		/**
         * @return the fAcceptFromMergeQueue
         */
        public boolean isAcceptFromMergeQueue() {
        	return fAcceptFromMergeQueue;
        }
        
		/**
		 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
		 */
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.CompleteCurrentPortAction_CONFIRM_DIALOG_TITLE);
			
			
			// Centers the dialog over its parent. For example, a parent at x 100 and 800 wide with
			// a dialog 400 wide gives x = 100 + (800 - 400) / 2 = 300.
			Rectangle shellBounds = newShell.getParent().getBounds();   
			Point dialogSize = newShell.getSize(); 
			newShell.setLocation(
					shellBounds.x + (shellBounds.width - dialogSize.x) / 2,
					shellBounds.y + (shellBounds.height - dialogSize.y) / 2         
			);
		}
				
		@Override
		protected Control createContents(Composite parent) {
            // Font metrics must be initialized here because createMessageArea later converts
            // dialog units to pixels.
            initializeDialogUnits(parent);

            parent.setLayout(getLayout());
            
            Composite composite = new Composite(parent, SWT.NONE);

	        Point spacing = LayoutConstants.getSpacing();
	        // Uses standard margins with twice the default horizontal spacing between columns.
	        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins())
	                .spacing(spacing.x * 2, spacing.y).applyTo(composite);
	        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

            
            // Both the dialog area and the button bar are placed inside this margined composite
            // instead of directly in the parent.
            createDialogAndButtonArea(composite);
            
            return parent;
		}
		

	    /**
	     * Creates the dialog area and the button bar.
	     * 
	     * @param parent The parent composite to contain these widgets
	     */
	    protected void createDialogAndButtonArea(Composite parent) {

	        // Assigns the inherited dialogArea and buttonBar fields so base dialog code can find
	        // them; the dialog font is applied only after both exist.
	        dialogArea = createDialogArea(parent);
	        buttonBar = createButtonBar(parent);

	        applyDialogFont(parent);
		}


		/**
	     * Creates the contents of the upper part of this dialog (above the
	     * button bar): the message and, if allowed, the option to accept
	     * from the merge queue.
	     *
	     * @param parent the parent composite to contain the dialog area
	     */
		@Override
	    protected Control createDialogArea(Composite parent) {
			WidgetToolkit toolkit = WidgetFactoryContext.forDialogBox().getToolkit();
			
			createMessageArea(parent);
			
			// Without permission the checkbox is never built, the button field stays null, and the
			// stored preference is left alone.
			if (fAllowAcceptFromMergeQueue) {
				Composite portOptions = new Composite(parent, SWT.NONE);
		    	GridLayout gl = new GridLayout();
		    	gl.marginHeight = 0;
		    	gl.marginWidth = 0;
		    	portOptions.setLayout(gl);
		    	GridData gd = new GridData(GridData.FILL_BOTH);
		    	gd.horizontalSpan = 2;
		    	portOptions.setLayoutData(gd);
		    	// A label with no text acts as a spacer row between the message and the checkbox.
		    	Label separator = toolkit.createLabel(portOptions, null);
				GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(separator);
		    			    	
				fAcceptFromMergeQueueButton = toolkit.createButton(portOptions, Messages.CompleteCurrentPortAction_CONFIRM_DIALOG_ACCEPT_NEXT_BUTTON, SWT.CHECK);
				// The checkbox starts in the state last saved in preferences.
				fAcceptFromMergeQueueButton.setSelection(fAcceptFromMergeQueue);
				fAcceptFromMergeQueueButton.addSelectionListener(new SelectionAdapter() {
					@Override
                    public void widgetSelected(SelectionEvent e) {
						// Copies the checkbox state into a plain field so the job can still read
						// it after the widget is disposed.
						if ( fAcceptFromMergeQueueButton.getSelection()) {
							fAcceptFromMergeQueue = true;
						} else {
							fAcceptFromMergeQueue = false;
						}
					}
				});
				GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fAcceptFromMergeQueueButton);
			}
			
			// Registers the help context chosen by the link flag on the dialog area.
			String helpContext = getHelpContextId();
			if (helpContext != null){
				PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpContext);		
			}
			return parent;
	    }
	    
	    /**
	     * Create a row of widgets that display the message.
	     * 
	     * @param parent The parent widget of the message area.
	     * @return the parent
	     */
	    protected Control createMessageArea(Composite parent) {
	    	
	        Composite composite = new Composite(parent, SWT.NONE);
	        GridLayout layout = new GridLayout();
	        layout.marginHeight = 0;
	        layout.marginWidth = 0;
	        // Two columns hold the icon and the wrapping message; if no image is found, the
	        // message takes the first cell.
	        layout.numColumns = 2;
	        composite.setLayout(layout);
	        GridData data = new GridData(GridData.FILL_HORIZONTAL);
	        composite.setLayoutData(data);


	        // create image
	        Image image = getSWTImage(SWT.ICON_QUESTION);
	        if (image != null) {
		        Label rtnImage = new Label(composite, SWT.NONE);
				// Matches the icon's background to the label.
				image.setBackground(rtnImage.getBackground());
				rtnImage.setImage(image);
				addAccessibleListeners(rtnImage, image);
				
		        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(rtnImage);
	        }

	        Label rtnMessage = new Label(composite, SWT.WRAP);
	        rtnMessage.setText(fCreatePortLink ? Messages.CompleteCurrentPortAction_CONFIRM_DIALOG_MESSAGE_CREATE_LINK 
	        		: Messages.CompleteCurrentPortAction_CONFIRM_DIALOG_MESSAGE);
	        
	        // A width hint of 300 dialog units bounds the wrapping label so long messages break
	        // into lines instead of widening the dialog.
	        GridDataFactory.fillDefaults().align(GridData.FILL, GridData.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(rtnMessage);
	        
	        return parent;
	    }
	    
	    
	    /**
	     * Finds a display by trying the dialog's shell, then the parent shell, then the current
	     * thread's display, and fetches the system icon for imageID on that display.
	     */
	    private Image getSWTImage(final int imageID) {
			// Fetch the system image on the display thread.
			Shell shell = getShell();
			if(shell == null || shell.isDisposed())
				shell = getParentShell();
			Display display;
			if(shell == null || shell.isDisposed()){
				display = Display.getCurrent();
				// With no live shell, the current display must exist; the assertion fails when
				// called off the UI thread.
				Assert.isNotNull(display, "The dialog should be created in UI thread"); //$NON-NLS-1$
			} else{
				display = shell.getDisplay();					
			}
			final Image[] image = new Image[1];
			final Display display2 = display;
			// syncExec blocks until the image is fetched; the one-element array carries the result
			// out of the anonymous Runnable.
			display.syncExec(new Runnable() {
				public void run() {
					 image[0] = display2.getSystemImage(imageID);
				}
			});
			return image[0];
		}
		
		private void addAccessibleListeners(Label rtnImage, final Image image) {
			rtnImage.getAccessible().addAccessibleListener(new AccessibleAdapter() {				
				public void getName(AccessibleEvent e) {
					String text = null; 
					
					// Supplies the JFace "question" string as the icon's accessible name; if it is
					// null, the name is left unset.
					text = JFaceResources.getString("question"); //$NON-NLS-1$
					if (text == null)
						return;
					e.result = text;
				}
			});
		}	        
	    
		
		/**
		 * Returns one of two help ids depending on whether a port link will be created.
		 */
		public String getHelpContextId() {
			if (fCreatePortLink)
				return "com.ibm.team.filesystem.ide.ui.dialog_completeresultingchangesetwithlink"; //$NON-NLS-1$
			else	
				return "com.ibm.team.filesystem.ide.ui.dialog_completeresultingchangeset"; //$NON-NLS-1$
		}

		
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
	        // create OK and Cancel buttons by default
	        createButton(parent, IDialogConstants.OK_ID, Messages.CompleteCurrentPortAction_CONFIRM_DIALOG_OK_BUTTON, true);
	        // Cancel is created as a non-default button, so Enter triggers OK.
	        createButton(parent, IDialogConstants.CANCEL_ID, Messages.CompleteCurrentPortAction_CONFIRM_DIALOG_CANCEL_BUTTON, false);
		}
		
		@Override
		public boolean close() {
			// The preference is saved only when OK was pressed and the checkbox exists; Cancel
			// leaves the stored choice unchanged.
			if (getReturnCode() == Window.OK) {
				if (fAcceptFromMergeQueueButton != null) {
					IPreferenceStore preferenceStore = UiPlugin.getDefault().getPreferenceStore();
					preferenceStore.setValue("com.ibm.team.filesystem.ide.ui.process_merge_queue_after_complete", fAcceptFromMergeQueueButton.getSelection()); //$NON-NLS-1$
				}
			}
			return super.close();
		}
	}
}
