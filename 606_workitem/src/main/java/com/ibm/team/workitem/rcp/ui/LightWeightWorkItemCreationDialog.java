/*
 * Shows a resizable dialog whose body is built by a creator adapted from the creation context,
 * with a status line and an optional details link in the button bar. The constructor adapts the
 * context and runs the creator's init under a busy cursor; if adaptation or init fails, open
 * returns CANCEL without opening the dialog. The creator reports validation through a listener
 * that feeds updateStatus, which sets button enablement, remembers the status and, once the button
 * bar exists, refreshes the status line and link. OK runs the creator's save and closes only on a
 * non-error, non-cancel status, and the result is read back from the creator.
 */
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * This lightweight work item creation dialog is a stripped down dialog that provides only those elements required to 
 * create a work item. This class uses a light weight creator (through the ILightWeightWorkItemCreator)
 * to create the contents of the dialog and to validate and save the entered data.
 */
public class LightWeightWorkItemCreationDialog extends SelectionStatusDialog {
	private ILightWeightWorkItemCreator fCreator;
	private LightweightWorkItemCreationContext fContext;
	/**
	 * Cleared when no creator adapts from the context, or when its init fails or is cancelled;
	 * open checks it before showing anything.
	 */
	private boolean fInitSucceeded = true;
    private CLabel fWorkItemDialogStatusLine;
    private Link fWorkItemDialogDetailsLink;
    /**
     * Last status passed to updateStatus; create replays it because a validation can arrive before
     * the status line widget exists.
     */
    private IStatus fWorkItemDialogLastStatus;
    /**
     * Chooses the button bar layout; the constructor sets it to true, which gives a one-column bar
     * with the status line above the buttons and help beside it.
     */
    private boolean fWorkItemDialogStatusLineAboveButtons = false;
    /**
     * Exception message of the last status, or null; when null the details link is hidden and
     * showInfoDialog does nothing.
     */
    private String fDetailsStatusMessage;
    private String fDetailsTitle; //String to show as the title of the detail dialog and a link label
 
	public LightWeightWorkItemCreationDialog(Shell parentShell, final LightweightWorkItemCreationContext context) {
		super(parentShell);
		setStatusLineAboveButtons(true);
		setMessage(Messages.LightWeightWorkItemCreationDialog_FILL_IN_DETAILS);
		fCreator = (ILightWeightWorkItemCreator) Adapters.getAdapter(context, ILightWeightWorkItemCreator.class);
		if (fCreator == null) {
			// No actual implementation
			fInitSucceeded = false;
			return;
		}
		fContext = context;
        // init runs inside the progress service; a CANCEL severity becomes an InterruptedException
        // and ERROR becomes an InvocationTargetException wrapping the status exception, so both
        // reach the catch blocks below.
        IRunnableWithProgress op= new IRunnableWithProgress() {
        	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IStatus status = fCreator.init(fContext, monitor);
				
				// Check for cancellation
				if (status.getSeverity() == IStatus.CANCEL) {
					throw new InterruptedException();
				}
				
				if (status.getSeverity() == IStatus.ERROR) {
					// Error
					throw new InvocationTargetException(status.getException());
				}
            }
        };
        /* Open a progress dialog if initialization takes a long time. */
        try {
        	PlatformUI.getWorkbench().getProgressService().busyCursorWhile(op);
        } catch (InvocationTargetException e) {
        	// Login failures and other repository errors are shown to the user; any other cause,
        	// including a null one from an ERROR status without an exception, is only logged.
        	Throwable cause = e.getCause();
        	if (cause instanceof NotLoggedInException || cause instanceof LoginFailureException) {
				MessageDialog.openError(getShell(), Messages.LightWeightWorkItemCreationDialog_NOT_LOGGED_IN, cause.getMessage());
        	} else if (cause instanceof TeamRepositoryException) {
				MessageDialog.openError(getShell(), Messages.LightWeightWorkItemCreationDialog_INITIALIZATION_ERROR, cause.getMessage());
        	} else {
        		WorkItemRCPUIPlugin.getDefault().log(Messages.LightWeightWorkItemCreationDialog_ERROR_INITIALIZING, cause);
        	}
        	fInitSucceeded = false;
        } catch (InterruptedException e) {
			fInitSucceeded = false;
        }
        
        // An OK validation is replaced by an OK status with an empty message, so setStatus clears
        // the status line text and icon instead of showing the creator's text.
        fCreator.setValidationListener(new IValidationListener() {
			public void validationChanged(IStatus validation) {
				if (validation.isOK()) {
					updateStatus(new Status(IStatus.OK, "com.ibm.team.workitem.rcp.ui", ""));
				} else {
					updateStatus(validation);
				}
			}
        });
	}
	
	/**
	 * Returns the work item that was created
	 * 
	 * @return The work item that was created after calling open() on the dialog (and the creation succeeded). null,
	 *         if creation failed or was cancelled.
	 */
	public IWorkItemHandle getCreatedWorkItem() {
		return fCreator.getCreatedWorkItem();
	}

	protected void configureShell(Shell shell) {
		shell.setText(Messages.LightWeightWorkItemCreationDialog_CREATE_WORKITEM);
		super.configureShell(shell);
	}
	
	public void create() {
		// The shell style has to be set before super.create builds the shell.
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		super.create();
		// Replays a status that arrived before the status line was built.
		if(fWorkItemDialogLastStatus!=null){
			updateStatus(fWorkItemDialogLastStatus);
		}
		// Fixes the width at 500 pixels and lets the height follow the content.
		getShell().setSize(getShell().computeSize(500, SWT.DEFAULT)); //should limit the width
	}

    public void setStatusLineAboveButtons(boolean aboveButtons) {
    	fWorkItemDialogStatusLineAboveButtons = aboveButtons;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite= new Composite(parent, SWT.NONE);
        GridLayout layout= new GridLayout();
        layout.marginHeight= 7;
        layout.marginWidth= 7;
        layout.verticalSpacing= 15;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Label label= createMessageArea(composite);
        GridData data= new GridData(SWT.LEFT, SWT.TOP, false, false);
		label.setLayoutData(data);
        // The creator fills the area below the message label; fCreator is non-null here because
        // open refuses to show the dialog when init did not succeed.
        fCreator.createContent(composite);
        return composite;
    }
    
    public int open() {
    	if (!fInitSucceeded)
    		return Window.CANCEL;
    	return super.open();
    }
    
    /**
     * save runs under a busy cursor; an InvocationTargetException keeps the dialog open with no
     * message, and an interrupt is treated as cancel.
     */
    protected void okPressed() {
        final IStatus[] status= new Status[1];
        IRunnableWithProgress op= new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            	status[0]= fCreator.save(monitor);
            }
        };
        try {
        	PlatformUI.getWorkbench().getProgressService().busyCursorWhile(op);
        } catch (InvocationTargetException e) {
            // Saving failed, keep the dialog open
            return;
		} catch (InterruptedException e) {
            status[0]= Status.CANCEL_STATUS;
        }
        // For example, a WARNING or INFO status from save closes the dialog, while ERROR, CANCEL
        // or a null result keeps it open.
        if (status[0] != null && status[0].getSeverity() != IStatus.CANCEL && status[0].getSeverity() != IStatus.ERROR) {
            super.okPressed();
        }
    }
    
    /**
     * Returns the status exception's message for the details dialog, or null when the status
     * carries no exception.
     */
    protected static String getDetailStatus(IStatus status) {
        final Throwable exception= status.getException();
        String detailedMessage= null;
        //check if there is an detailed message
        if (exception != null) {
            detailedMessage= exception.getMessage();
        }
        return detailedMessage;
    }
    
    /**
     * Button enablement is updated on every call, but the widget updates are skipped while the
     * button bar is not built yet or has been disposed.
     */
    protected void updateStatus(IStatus status) {
        updateButtonsEnableState(status);
        fWorkItemDialogLastStatus=status;
        
        if(fWorkItemDialogStatusLine!=null && !fWorkItemDialogStatusLine.isDisposed()){
        	setStatus(status);
        }
        fDetailsStatusMessage= getDetailStatus(status);
        fDetailsTitle= status.getMessage();
        if (fWorkItemDialogDetailsLink != null && !fWorkItemDialogDetailsLink.isDisposed()){
        	// The link is shown only when there is detail text, and its label is the status
        	// message followed by an ellipsis.
        	fWorkItemDialogDetailsLink.setVisible(fDetailsStatusMessage != null);
        	if(fDetailsTitle!=null){
        		fWorkItemDialogDetailsLink.setText("<a>" + fDetailsTitle + "...</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }  
    }
    
    protected Control createButtonBar(Composite parent) {
		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		Label sep= new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		sep.setLayoutData(separatorData);

        Font font= parent.getFont();

        Composite composite= new Composite(parent, SWT.NONE);
        GridLayout layout= new GridLayout();
        if (!fWorkItemDialogStatusLineAboveButtons) {
        	layout.numColumns= 2;
        }
        layout.marginHeight= 0;
        layout.marginLeft= convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.marginWidth= 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setFont(font);

        if (!fWorkItemDialogStatusLineAboveButtons && isHelpAvailable())
            createHelpControl(composite);

        GridData layoutData= new GridData(GridData.FILL_HORIZONTAL);
        fWorkItemDialogStatusLine= new CLabel(composite, SWT.LEFT);
        fWorkItemDialogStatusLine.setAlignment(SWT.LEFT);
        // The status line starts empty; create replays any pending status after the bar is built.
        setStatus(null);
        fWorkItemDialogStatusLine.setFont(font);
        
        fWorkItemDialogDetailsLink=new Link(composite, SWT.NONE);
        fWorkItemDialogDetailsLink.setFont(font);
        
        GridData linkLayout= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
        linkLayout.horizontalSpan= 2;
        fWorkItemDialogDetailsLink.setLayoutData(linkLayout);
        fWorkItemDialogDetailsLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
               showInfoDialog();
            }
        });
    
        // With the status line above the buttons, the help control follows the link and the status
        // line is widened to span two columns.
        if (fWorkItemDialogStatusLineAboveButtons && isHelpAvailable()) {
            layoutData.horizontalSpan= 2;
            createHelpControl(composite);
        }
        boolean helpAvail= isHelpAvailable();
        // Help has already been placed next to the status line, so the base class is told it is
        // unavailable while it builds the buttons; the flag is restored right after.
        setHelpAvailable(false); // trick base class to not create a help control
        super.createButtonBar(composite);
        setHelpAvailable(helpAvail);

        fWorkItemDialogStatusLine.setLayoutData(layoutData);
        return composite;
    }

    private void showInfoDialog(){
    	if(fDetailsStatusMessage!=null){
			new MessageDialog(getShell(), fDetailsTitle, null,
					fDetailsStatusMessage, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0){
    		}.open();
    	}
    }
    
    protected void computeResult() {
    	// the result is taken from the creator, see getResult()
    }
    
    /**
     * Always returns a one-element array holding whatever the creator reports, which is null when
     * nothing was created.
     */
    public Object[] getResult() {
    	return new Object[] { fCreator.getCreatedWorkItem() };
    }
    	
	/**
	 * A null status, or one with a null or empty message, clears both the text and the icon.
	 */
	private void setStatus(IStatus status) {
		if (status != null) {
			String text= status.getMessage();
			if (text != null && text.length() > 0) {
				fWorkItemDialogStatusLine.setText(text);
				fWorkItemDialogStatusLine.setImage(findImage(status));
				return;
			}
		}
		fWorkItemDialogStatusLine.setText(""); //$NON-NLS-1$
		fWorkItemDialogStatusLine.setImage(null);
	}
    	
	/**
	 * OK and CANCEL statuses get no icon; ERROR, WARNING and INFO map to the workbench's shared
	 * task icons.
	 */
	private static Image findImage(IStatus status) {
		if (status == null) {
			return null;
		}
		
		if (status.isOK()) {
			return null;
		} else if (status.matches(IStatus.ERROR)) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK); 
		} else if (status.matches(IStatus.WARNING)) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK); 
		} else if (status.matches(IStatus.INFO)) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK); 
		}
		
		return null;
	}
}
