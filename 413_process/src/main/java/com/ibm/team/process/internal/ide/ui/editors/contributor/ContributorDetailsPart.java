/*
 * Shows a contributor's user ID and email address in two single-line text viewers, with a button
 * that either changes or resets the password. setInput picks the state: a partially loaded handle
 * gives read-only fields, and a full contributor fills them and enables controls by authorization
 * and read-only attributes. Text typed by the user is copied into the shared
 * ContributorWizardContext and marks the editor dirty; the fUpdating flag keeps programmatic
 * refreshes from doing the same. The part listens to that context and re-runs update on the UI
 * thread when it changes. Password operations run through the editor's long-operation runner, and
 * failures are reported as editor status.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.foundation.rcp.core.PasswordUtil;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.editors.WidthConstrainedComposite;
import com.ibm.team.process.internal.ide.ui.editors.util.AccessibilityHelper;
import com.ibm.team.process.internal.ide.ui.wizards.ContextChangedEvent;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext;
import com.ibm.team.process.internal.ide.ui.wizards.IContextListener;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.ui.editor.TeamFormPart;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Form part of ContributorEditor that listens to the contributor context so that changes made
 * elsewhere refresh these fields.
 */
public class ContributorDetailsPart extends TeamFormPart implements IContextListener {

    /**
     * Set only when the input is a future, so the contributor is still loading; while non-null,
     * update makes every field read-only.
     */
    private IContributorHandle fContributorHandle;
    /**
     * Fully loaded contributor; its origin is cast to the repository that password operations run
     * against.
     */
    private IContributor fContributor;
    
    protected TextViewer fUserId;

    protected TextViewer fEmailAddress;

    /**
     * Shared wizard context; setInput registers this part as its listener and dispose removes it.
     */
    private ContributorWizardContext fContext;
    private final ContributorEditor fEditor;

    /**
     * True while update writes documents, so the text listeners skip copying that text into the
     * context and flagging the editor dirty.
     */
    protected boolean fUpdating;

    /**
     * Makes addDecorations run once, so repeated updates don't stack decorations on the labels.
     */
    private boolean fDecorationsAdded = false;

	private Label fUserIdLabel;

	private Label fEmailLabel;

	private Button fChangePasswordButton;

	private Button fChangeButton;

	private Label fPasswordLabel;

    public ContributorDetailsPart(ContributorEditor editor) {
        fEditor = editor;
    }

    /**
     * Builds a two-column grid in which each group adds a label or button in the first column and
     * its control in the second.
     */
    public void createContent(Composite parent) {
        parent.setLayout(new FillLayout());
        WidthConstrainedComposite widthConstrained = new WidthConstrainedComposite(parent, SWT.NONE);
        FormToolkit toolkit = getSite().getToolkit();
        toolkit.paintBordersFor(widthConstrained);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginTop= 3;
        layout.marginBottom = 5;
        layout.verticalSpacing = 5;
        widthConstrained.setLayout(layout);

        createUserIdGroup(widthConstrained, toolkit);
        createEmailGroup(widthConstrained, toolkit);
        createChangePasswordGroup(widthConstrained, toolkit);

        // Every widget that update touches exists by now; with no input set yet, the fields are
        // cleared and made read-only.
        update();
    }

    private void createChangePasswordGroup(Composite parent, FormToolkit toolkit) {
        fChangePasswordButton = toolkit.createButton(parent, Messages.DetailsPart2_0, SWT.FLAT);
        fChangePasswordButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
        // Stays disabled until updateForContributor decides whether this contributor's password
        // may be changed or reset.
        fChangePasswordButton.setEnabled(false);
        fChangePasswordButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                alterPassword();
            }
        });
        // Filled only for a new contributor; otherwise it stays empty.
        fPasswordLabel = toolkit.createLabel(parent, "", SWT.WRAP); //$NON-NLS-1$
        fPasswordLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        fPasswordLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Clears any earlier status, then chooses between two flows. If the logged-in user is not the
     * shown contributor, it offers a reset instead. Otherwise it asks for the old and new
     * passwords and runs the change as a long operation.
     */
    private void alterPassword() {
        fEditor.setStatus(null, null);
        final ITeamRepository teamRepository = (ITeamRepository) fContributor.getOrigin();
        if (!canChangePassword()) {
            resetPassword(teamRepository);
            return;
        }
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        if (dialog.open() == Window.OK) {
            final String newPassword = dialog.getNewPassword();
            final String oldPassword = dialog.getOldPassword();
            // One-element holder that lets the anonymous runnable pass a caught failure back to
            // the status check below, since a captured local must be final.
            final Exception[] exception = new Exception[1];
            fEditor.runLongOperation(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {
                    // 1000 units, split as 500 for the registry change and 500 for reconnecting.
                    monitor.beginTask(Messages.ContributorDetailsPart_0, 1000); 
                    IExternalUserRegistryManager externalUserRegistryManager = teamRepository.externalUserRegistryManager();
                    try {
                        // The registry change must succeed before reconnecting; if it throws a
                        // TeamRepositoryException, the reconnect is skipped and the error is
                        // stored.
                        externalUserRegistryManager.changePassword(fContributor.getUserId(), oldPassword, newPassword, new SubProgressMonitor(monitor, 500));
                        resetRepositoryConnection(newPassword, teamRepository, new SubProgressMonitor(monitor, 500));
                    } catch (UnknownUserException e) {
                        // Unknown user: still reconnect with the new password
                        try {
                            resetRepositoryConnection(newPassword, teamRepository, new SubProgressMonitor(monitor, 500));
                        } catch (TeamRepositoryException ex) {
                            exception[0] = ex;
                        }
                    } catch (TeamRepositoryException e) {
                        exception[0] = e;
                    } finally {
                        monitor.done();
                    }
                }
            });
            // Any stored failure becomes an error status on the editor; success leaves the status
            // cleared.
            if (exception[0] != null) {
                fEditor.setStatus(Messages.ContributorDetailsPart_1, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                        Messages.ContributorDetailsPart_2, exception[0]));
            }
        }
    }

    /**
     * Asks for confirmation, then asks the external registry to reset this contributor's password,
     * passing the addresses to notify.
     */
    private void resetPassword(final ITeamRepository teamRepository) {
        MessageDialog dialog = new MessageDialog(fChangePasswordButton.getShell(),
                Messages.ContributorDetailsPart_3, //title 
                null, //icon
                NLS.bind(Messages.ContributorDetailsPart_4, fContributor.getName()), //message
                MessageDialog.QUESTION,
                new String[] { Messages.ContributorDetailsPart_5, IDialogConstants.CANCEL_LABEL }, 0); // default index        
        // MessageDialog returns the index of the pressed button and Window.OK is 0, so only the
        // first button, the reset label, goes on; Cancel returns 1.
        if (dialog.open() == Window.OK) {
            final Exception[] exception = new Exception[1];
            fEditor.runLongOperation(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {
                    monitor.beginTask(Messages.ContributorDetailsPart_6, 1000); 
                    IExternalUserRegistryManager externalUserRegistryManager = teamRepository.externalUserRegistryManager();
                    try {
                        ContributorEditorInput input = (ContributorEditorInput) fEditor.getEditorInput();
                        List addresses = input.getEmailAddresses();
                        if (addresses.isEmpty()) {
                            addresses = new ArrayList(1);
                            addresses.add(fEmailAddress.getDocument().get());
                        }
                        // The whole monitor is passed on, because this is the only step of the
                        // task.
                        externalUserRegistryManager.resetPassword(fContributor.getUserId(), (String[]) addresses.toArray(new String[addresses.size()]), monitor);
                    } catch (TeamRepositoryException e) {
                        exception[0] = e;
                    } finally {
                        monitor.done();
                    }
                }
            });
            if (exception[0] != null) {
                fEditor.setStatus(Messages.ContributorDetailsPart_7, new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                        Messages.ContributorDetailsPart_8, exception[0]));
            }
        }
    }

    /**
     * Does something only when the repository keeps a saved password. It stores the new one, logs
     * out if a session is open, then logs in again, so later requests use the new credentials. The
     * user ID comes from the context's contributor.
     */
    private void resetRepositoryConnection(final String newPassword, final ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        if (teamRepository.getSavePassword()) {
            PasswordUtil.savePassword(teamRepository, fContext.fContributor.getUserId(), newPassword);
            if (teamRepository.loggedIn()) {
                teamRepository.logout();
            }
            teamRepository.login(monitor);
        }
    }
    
    /**
     * Email label in the first column; the second column holds a nested two-column composite with
     * the text field and the Change button.
     */
    private void createEmailGroup(Composite parent, FormToolkit toolkit) {
        fEmailLabel = toolkit.createLabel(parent, Messages.DetailsPart2_1);
        fEmailLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        Composite descriptionContainer = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;   
        layout.marginLeft = 1;     
        layout.marginWidth = 0;    
        layout.horizontalSpacing  = 5;
        descriptionContainer.setLayout(layout);
        descriptionContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        toolkit.adapt(descriptionContainer);
        toolkit.paintBordersFor(descriptionContainer);
        Composite emailTextContainer = new Composite(descriptionContainer, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginWidth = 2;
        emailTextContainer.setLayout(fillLayout);
        // This data key asks the toolkit's border painter to draw a text border around the
        // container, since the viewer itself is created without a border.
        emailTextContainer.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
        fEmailAddress = new TextViewer(emailTextContainer, SWT.SINGLE);
        Control control = fEmailAddress.getControl();
        // Gives screen readers the label text as the name of the text control.
        control.getAccessible().addAccessibleListener(new AccessibilityHelper(fEmailLabel.getText()));
        toolkit.adapt(control, false, false);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // A width hint of 1 with horizontal grab means the text's preferred width never widens the
        // layout; the field takes whatever width is left.
        data.widthHint = 1;
        emailTextContainer.setLayoutData(data);
        fChangeButton = toolkit.createButton(descriptionContainer, Messages.DetailsPart2_7, SWT.FLAT);
        fChangeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fChangeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                changeEmailAddress();
            }
        });
        // Enabled later by updateForContributor, only for authorized users when a choice or a
        // correction is possible.
        fChangeButton.setEnabled(false);
    }

    /**
     * Lets the user pick one of the input's known email addresses.
     */
    protected void changeEmailAddress() {
        ContributorEditorInput input = (ContributorEditorInput) fEditor.getEditorInput();
        String defaultMessage = Messages.DetailsPart2_8;
        AttributeSelectionDialog dialog = new AttributeSelectionDialog(fEmailAddress.getControl().getShell(), input.getEmailAddresses(), 
                Messages.DetailsPart2_9, 
                Messages.DetailsPart2_10, 
                defaultMessage, Messages.DetailsPart2_11);
        if (dialog.open() == Window.OK) {
            String result = (String) dialog.getResult();
            // Picking the address already shown changes nothing. Otherwise the status is cleared
            // and validation runs again, so a leftover warning disappears only if the new value is
            // known.
            if (!result.equals(fEmailAddress.getDocument().get())) {
                fEmailAddress.setDocument(new Document(result));
                fEditor.setStatus(null, null);
                validate(input);
            }
        }
    }

    /**
     * Same layout as the email group but without a button: user ID label in the first column,
     * bordered text container filling the second.
     */
    private void createUserIdGroup(Composite parent, FormToolkit toolkit) {
        fUserIdLabel = toolkit.createLabel(parent, Messages.DetailsPart2_2);
        fUserIdLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        Composite userIDContainer = new Composite(parent, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        fillLayout.marginWidth = 2;
        userIDContainer.setLayout(fillLayout);
        userIDContainer.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
        fUserId = new TextViewer(userIDContainer, SWT.SINGLE);
        Control control = fUserId.getControl();
        control.getAccessible().addAccessibleListener(new AccessibilityHelper(fUserIdLabel.getText()));
        toolkit.adapt(control, false, false);
        // Width hint 1 for the same reason as the email field: long IDs don't widen the grid.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        data.widthHint = 1;
        userIDContainer.setLayoutData(data);
    }

    /**
     * Picks the state from the input type: a future holds only a handle, a ContributorEditorInput
     * holds the full contributor and the context, and anything else clears both.
     */
    public void setInput(Object input) {
        if (input instanceof AbstractItemEditorInputFuture) {
            AbstractItemEditorInputFuture future = (AbstractItemEditorInputFuture) input;
            fContributorHandle = (IContributorHandle) future.getPartialItem();
            fContributor = null;
        	
        } else if (input instanceof ContributorEditorInput) {
            ContributorEditorInput editorInput = (ContributorEditorInput) input;
            fContributorHandle = null;
            fContributor = (IContributor) editorInput.getItemHandle();
            fContext = editorInput.getContributorContext();
            fContext.addListener(this);
        } else {
            fContributorHandle = null;
            fContributor = null;
        }
        // Fills the fields before the listeners are attached; fUpdating would also keep this
        // refresh from reaching the context.
        update();

        if (fContext != null) {
            // Each user edit writes the current text into the matching context field and tells the
            // editor its dirty state may have changed.
            fUserId.addTextListener(new ITextListener() {
                public void textChanged(TextEvent event) {
                    if (!fUpdating && fContext != null) {
                        fContext.fUserId = fUserId.getDocument().get();
                        fEditor.editorDirtyStateChanged();
                    }
                }
            });
            
            fEmailAddress.addTextListener(new ITextListener() {
                public void textChanged(TextEvent event) {
                    if (!fUpdating && fContext != null) {
                        fContext.fEmail = fEmailAddress.getDocument().get();
                        fEditor.editorDirtyStateChanged();
                    }
                }
            });
        }

    }
    
    /**
     * Sets fUpdating around the refresh so the text listeners ignore the documents it replaces.
     */
    private void update() {
    	fUpdating = true;
    	if (fContributorHandle != null) {
    	    // Still loading: no edits and no password action until the full contributor arrives.
    	    fUserId.setEditable(false);
            fEmailAddress.setEditable(false);
            fChangePasswordButton.setEnabled(false);            
            
        } else if (fContributor != null) {
            updateForContributor();
        } else {
        	// No contributor: clear the fields and make them read-only.
            fUserId.setDocument(null);
            fUserId.setEditable(false);           
            fEmailAddress.setDocument(null);
            fEmailAddress.setEditable(false);
        }
        fUpdating = false;
    }
    
    private void updateForContributor() {
        // Replacing the documents discards any earlier text; the listeners skip this because
        // fUpdating is set.
        fUserId.setDocument(new Document(fContributor.getUserId()));
        fEmailAddress.setDocument(new Document(fContributor.getEmailAddress()));
        ContributorEditorInput contributorEditorInput = (ContributorEditorInput) fEditor.getEditorInput();
        boolean loggedInContributorAuthorizedToEdit = contributorEditorInput.isLoggedInContributorAuthorizedToEdit();
        boolean newContributor = fContributor.isNewItem();
        // Enable the password button only for existing contributors, when the logged in contributor may edit and the external user registry is writeable.
        fChangePasswordButton.setEnabled(!newContributor && loggedInContributorAuthorizedToEdit && contributorEditorInput.isExternalUserRegistryWriteable());
        
        // Uses the same test as alterPassword, so the label matches the flow the button starts.
        if (canChangePassword()) {
            //Current contributor is the logged in contributor: offer a password change
            fChangePasswordButton.setText(Messages.DetailsPart2_0);        
        } else {
            //Otherwise offer a password reset
            fChangePasswordButton.setText(Messages.ContributorDetailsPart_9);
        }
        if (newContributor){
            fPasswordLabel.setText(Messages.ContributorDetailsPart_10);
        }
        fChangeButton.setEnabled(loggedInContributorAuthorizedToEdit && 
        		(contributorEditorInput.getEmailAddresses().size() > 1 || !validateEmail(contributorEditorInput)));
        
        if (loggedInContributorAuthorizedToEdit) {
        	// Each read-only entry that names the email or user ID property locks that field; a
        	// null array leaves both editable.
        	String[] readOnly = contributorEditorInput.getReadOnlyAttributes();
        	boolean userIdEditable = true;
        	boolean emailEditable = true;
        	if (readOnly != null ) {
	        	 for (int i = 0; i < readOnly.length; i++) {
					String string = readOnly[i];
					if (string.equals(IContributor.EMAIL_ADDRESS_PROPERTY)) {
						emailEditable = false;
					} else if (string.equals(IContributor.USERID_PROPERTY)) {
						userIdEditable = false;
					}
				}
        	} 
        	fUserId.setEditable(userIdEditable);
        	fEmailAddress.setEditable(emailEditable);
        	// Validation runs only for authorized editors, so a warning appears only where the
        	// user can act on it.
        	validate(contributorEditorInput);
        	addDecorations(userIdEditable, emailEditable, true);
        } else {
            fEmailAddress.setEditable(false);
            fUserId.setEditable(false);
            addDecorations(false, false, false);
        }
    }

    /**
     * True only when a contributor is logged in to the context contributor's repository and its
     * user ID exactly (case-sensitively) equals the shown contributor's; no session gives false.
     */
    private boolean canChangePassword() {
        TeamRepository teamRepository = (TeamRepository) fContext.fContributor.getOrigin();
        IContributor contributor = teamRepository.loggedInContributor();

        if (contributor != null && contributor.getUserId().equals(fContributor.getUserId())) {
            return true;
        }
        return false;
    }

    public boolean stretchVertically() {
        return true;
    }

    public boolean stretchHorizontally() {
        return true;
    }

    /**
     * Ignores events once the part has no site. It takes the new context and contributor right
     * away, but defers update to the UI thread through the window shell, because widgets may only
     * be touched there.
     */
    public void contextChanged(ContextChangedEvent event) {
        if (getSite() == null)
            return;
        
        fContext = event.getEditorInput().getContributorContext();                          
        fContributor = fContext.fContributor;
        DisplayHelper.asyncExec(getSite().getWorkbenchPage().getWorkbenchWindow().getShell(), new Runnable() {
            public void run() {
                // Checked again because the part may lose its site before the deferred runnable
                // runs.
                if (getSite() == null)
                    return;
                update();
            }
        });
    }

    /**
     * Unregisters from the context so it no longer calls back into disposed widgets.
     */
    public void dispose() {
        if (fContext != null) {
            fContext.removeListener(this);
        }
        super.dispose();
    }

	public TextViewer getEmailViewer() {
		return fEmailAddress;
	}
	
    public TextViewer getUserIdViewer() {
		return fUserId;
	}
	
	/**
	 * Runs once and never after the labels are disposed, so the first call's flags decide the
	 * decorations shown. If the user is not authorized, both labels get an information hint naming
	 * the group that can edit. If authorized, only read-only fields get a hint.
	 */
	private void addDecorations(boolean userIdEditable, boolean emailEditable, boolean contributorAuthorized) {
		if (fDecorationsAdded || fUserIdLabel.isDisposed()){
			return;
		}		
		fDecorationsAdded = true;
		if (!contributorAuthorized) {
			ControlDecoration decoration;
			// User ID Label
			decoration = new ControlDecoration(fUserIdLabel, SWT.RIGHT | SWT.TOP);
			decoration.setShowHover(true);
			decoration.setDescriptionText(NLS.bind(Messages.DetailsPart2_3, "JazzAdmins")); //$NON-NLS-1$
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
			decoration.show();
			// Email Label
			decoration = new ControlDecoration(fEmailLabel, SWT.RIGHT | SWT.TOP);
			decoration.setShowHover(true);
			decoration.setDescriptionText(NLS.bind(Messages.DetailsPart2_4, "JazzAdmins")); //$NON-NLS-1$
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
			decoration.show();
		}else {
			
			ControlDecoration decoration;
			// User ID Label
			if (!userIdEditable) {
				decoration = new ControlDecoration(fUserIdLabel, SWT.RIGHT | SWT.TOP);
				decoration.setShowHover(true);
				decoration.setDescriptionText(Messages.DetailsPart2_5);
				decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
				decoration.show();
			}
			// Email Label
			if (!emailEditable) {
				decoration = new ControlDecoration(fEmailLabel, SWT.RIGHT | SWT.TOP);
				decoration.setShowHover(true);
				decoration.setDescriptionText(Messages.DetailsPart2_6);
				decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
				decoration.show();
			}	
			
		}
	}
	
	/**
	 * Only adds a warning when the email is unknown; it never clears status, so callers clear it
	 * first when needed.
	 */
	private void validate(ContributorEditorInput contributorEditorInput) {
		if (!validateEmail(contributorEditorInput)) {
			fEditor.setStatus(Messages.DetailsPart2_13, new Status(IStatus.WARNING, "com.ibm.team.process.ide.ui", Messages.DetailsPart2_12 )); //$NON-NLS-1$
		}		
	}

	private boolean validateEmail(ContributorEditorInput contributorEditorInput) {
		List emails = contributorEditorInput.getEmailAddresses();
		if (emails.isEmpty()) { // no validation data, so don't take any action.
			return true;
		}
		String currentEmail = fEmailAddress.getDocument().get();
		for (Iterator iterator = emails.iterator(); iterator.hasNext();) {
			String email = (String) iterator.next();
			if (email.equalsIgnoreCase (currentEmail)) {
				return true;
			}
		}	
		return false;		
	}
}
