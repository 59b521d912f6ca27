/*
 * Modal prompt asking how to treat a repository's certificate: reject it, accept it for the
 * session, or accept it permanently. The caller passes a bit mask of the choices to offer and the
 * choice to preselect. createDialogArea builds one radio button per set bit, okPressed copies the
 * checked button back into the selection state, and getSelection reports it after the dialog
 * closes. The dialog has no parent shell and can be resized.
 */
package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RepositoryCertificateDialog extends Dialog {
	
	/**
	 * Distinct single bits, so choices can be OR-ed into the mask given to the constructor;
	 * SEL_REJECTED | SEL_ACCEPTED_SESSION is 3.
	 */
	public static final int SEL_REJECTED = 0x00000001;
	public static final int SEL_ACCEPTED_SESSION = 0x00000002;
	public static final int SEL_ACCEPTED_PERMANENT = 0x00000004;
	
	/* fields initialized by the constructor */
	private int fButtonMask;
	/**
	 * Holds exactly one of the three SEL_ constants, never a combination.
	 */
	private int fSelectionState; // set via constructor or user selection
	
	/* created widgets */
	protected Button fRejectButton, fSessionButton, fPermanentButton;
	
	/* fields initialized by the constructor */
	private final String fDomain;	// may be null
	private final String fMessage;
	private final String fMessageTooltip;
	
	/* fields initialized by createDialogArea */
	private Image fKeyLockImage;
	private LocalResourceManager fResourceMgr;
	
	/**
	 * Creates a certificate dialog 
	 * @param location the repository location or null, if not known
	 * @param message the message to show or null
	 * @param messageTooltip the tooltip of the message
	 * @param typesMask the mask of choices to offer
	 * @param currentSelection the initially selected choice
	 */
	public RepositoryCertificateDialog(String location, String message, String messageTooltip, int typesMask, int currentSelection) {
		super((Shell)null);
		fMessageTooltip = messageTooltip;
		this.setShellStyle(getShellStyle() | SWT.RESIZE);
		
		fDomain= location;
		fMessage= message;
		
		fButtonMask= typesMask;
		// Only a single choice is allowed as the starting selection; a combined value such as 3
		// throws IllegalArgumentException. The selection is not checked against the mask, and if
		// its button is not created, no button starts checked.
		if (currentSelection == SEL_REJECTED || currentSelection == SEL_ACCEPTED_SESSION || currentSelection == SEL_ACCEPTED_PERMANENT)
			fSelectionState= currentSelection;
		else
			throw new IllegalArgumentException();
	}
	
	/* (non Javadoc)
	 * Method declared in Window.
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.RepositoryCertificateDialog_0); 
	}
	
	/*
	 * Method declared on Dialog.
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite top= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		// Two columns: the image on the left and the main content on the right.
		layout.numColumns= 2;
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Tying the manager to the top composite frees the key-lock image when that composite is
		// disposed.
		fResourceMgr= new LocalResourceManager(JFaceResources.getResources(), top);
		
		Composite imageComposite= new Composite(top, SWT.NONE);
		layout = new GridLayout();
		imageComposite.setLayout(layout);
		imageComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
			
		// create image
		Label imageLabel= new Label(imageComposite, SWT.NONE);
		// Falls back to a default image if the key-lock image cannot be created.
		fKeyLockImage= fResourceMgr.createImageWithDefault(ImagePool.KEYLOCK_IMAGE);
		imageLabel.setImage(fKeyLockImage);
		GridData data= new GridData(GridData.FILL_HORIZONTAL);
		imageLabel.setLayoutData(data);
		
		Composite main= new Composite(top, SWT.NONE);
		layout= new GridLayout();
		// Two columns so the location caption and its read-only text share a row, while the
		// message, prompt and choices span both.
		layout.numColumns= 2;
		main.setLayout(layout);
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		main.setLayoutData(gd);
							
		if (fMessage != null) {
			Label messageLabel= new Label(main, SWT.WRAP);
			messageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			messageLabel.setText(fMessage);
			messageLabel.setToolTipText(fMessageTooltip);
			data= new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan= 2;
			// The width hint keeps the wrapping message near 300 pixels wide instead of one long
			// line.
			data.widthHint= 300;
			messageLabel.setLayoutData(data);
		}
		
		if (fDomain != null) {												
			Label d= new Label(main, SWT.WRAP);
			d.setText(Messages.RepositoryCertificateDialog_4); 
			data= new GridData();		
			d.setLayoutData(data);
				
			// A read-only Text rather than a Label lets the user select and copy the location.
			Text label= new Text(main, SWT.WRAP | SWT.READ_ONLY);
			label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			label.setText(fDomain);
			data= new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint= 300;
			label.setLayoutData(data);
		}
		
		Label m= new Label(main, SWT.WRAP);
		m.setText(Messages.RepositoryCertificateDialog_5); 
		data= new GridData();
		data.horizontalSpan= 2;
		m.setLayoutData(data);
		 		
		Composite choices= new Composite(main, SWT.READ_ONLY);
		data = new GridData();
		data.horizontalSpan = 2;
		choices.setLayoutData(data);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		choices.setLayout(gridLayout);
		// A choice gets a button only if its bit is set; buttons not created stay null, which
		// okPressed checks.
		if ( (fButtonMask & SEL_REJECTED) == SEL_REJECTED ) {
			fRejectButton = new Button(choices, SWT.RADIO);
			fRejectButton.setText(Messages.RepositoryCertificateDialog_1); 
			fRejectButton.setSelection(fSelectionState == SEL_REJECTED);
		}
		if ( (fButtonMask & SEL_ACCEPTED_SESSION) == SEL_ACCEPTED_SESSION ) {
			fSessionButton = new Button(choices, SWT.RADIO);
			fSessionButton.setText(Messages.RepositoryCertificateDialog_2); 
			fSessionButton.setSelection(fSelectionState == SEL_ACCEPTED_SESSION);
		}
		if ( (fButtonMask & SEL_ACCEPTED_PERMANENT) == SEL_ACCEPTED_PERMANENT ) {
			fPermanentButton= new Button(choices, SWT.RADIO);
			fPermanentButton.setText(Messages.RepositoryCertificateDialog_3); 
			fPermanentButton.setSelection(fSelectionState == SEL_ACCEPTED_PERMANENT);
		}
						
		applyDialogFont(parent);
		
		return main;			
	}
	
	/*
	 * Method declared on Dialog.
	 */
	protected void okPressed() {
		
		// Checks the buttons in a fixed order and stores the first checked one; being radio
		// buttons in one composite, at most one is checked. If none is, IllegalStateException is
		// thrown before super.okPressed can close the dialog.
		if (fRejectButton != null && fRejectButton.getSelection() )
			fSelectionState = SEL_REJECTED;
		else if (fSessionButton != null && fSessionButton.getSelection() )
			fSelectionState = SEL_ACCEPTED_SESSION;
		else if (fPermanentButton != null && fPermanentButton.getSelection() )
			fSelectionState = SEL_ACCEPTED_PERMANENT;
		else
			throw new IllegalStateException();
		
		super.okPressed();
	}
	
	
	/**
	 * @return <code>SEL_REJECTED</code> if the reject choice was selected.
	 * 		   <code>SEL_ACCEPTED_SESSION</code> if the session choice was selected. 
	 *         <code>SEL_ACCEPTED_PERMANENT</code> if the permanent choice was selected.
	 */
	public int getSelection() {
		// Before OK this is still the constructor's starting choice, and after Cancel it stays so.
		return fSelectionState;
	}	
		
}
