/*
 * A dialog that asks for a URI and an optional comment when adding a URI reference. Each edit
 * trims the field into fURI or fComment and revalidates. OK is enabled only when the URI is
 * non-empty, parses as a java.net.URI and has no javascript scheme; otherwise the URI field shows
 * the error status. Callers preset values with setURI and setComment before opening and read
 * getURI and getComment afterwards. getComment falls back to the URI text when the comment is
 * blank.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class URIReferenceDialog extends Dialog {

	public static final String ADD_URI_REFERENCE = Messages.URIReferenceDialog_ADD_URI_REF; 
	
	private String fTitle;
	/**
	 * Empty by default, so the field opens blank and OK starts disabled.
	 */
	private String fURI = ""; //$NON-NLS-1$
	private String fComment = ""; //$NON-NLS-1$
	
	private DecoratedText fURIText;
	private DecoratedText fCommentText;

	/**
	 * @param parentShell the parent shell
	 * @param title dialog's title
	 */
	public URIReferenceDialog(Shell parentShell, String title) {
		super(parentShell);
		fTitle = title;
	}
	
	public URI getURI() {
		// URI.create throws IllegalArgumentException for text that fails parsing; validateInput
		// keeps OK disabled for such text.
		return URI.create(fURI);
	}
	
	public void setURI(URI uri) {
		fURI = uri.toString();
	}
	
	public String getComment() {
		// A comment of only spaces makes this return the URI text unchanged.
		return fComment.trim().isEmpty() ? fURI: fComment.trim();
	}
	
	public void setComment(String comment) {
		fComment = comment;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(fTitle);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// init container
		Composite composite= new Composite(container, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// 300 dialog units, converted against the dialog font so the width scales with it.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		layout.horizontalSpacing= 9;
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.URIReferenceDialog_URI);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		fURIText = new DecoratedText(composite, SWT.BORDER | SWT.SINGLE);
		data= new GridData(SWT.FILL, SWT.CENTER, true, false);
		fURIText.getLayoutControl().setLayoutData(data);
		fURIText.getText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fURI = ((String) fURIText.getValue()).trim();
				validateInput();
			}
		});
		fURIText.setValue(fURI);
		// Selects the whole preset URI, so typing replaces it.
		fURIText.setSelection(new TextSelection(0, fURI.length()));
		fURIText.getText().setFocus();
		
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.URIReferenceDialog_COMMENT);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		fCommentText = new DecoratedText(composite, SWT.BORDER | SWT.SINGLE);
		data= new GridData(SWT.FILL, SWT.CENTER, true, false);
		fCommentText.getLayoutControl().setLayoutData(data);
		fCommentText.getText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fComment = ((String) fCommentText.getValue()).trim();
				validateInput();
			}
		});
		fCommentText.setValue(fComment);

		applyDialogFont(container);
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar is created after the dialog area, so earlier validation calls return
		// early; this call sets the initial OK state, for example disabled for an empty URI.
		super.createButtonsForButtonBar(parent);

		// whenever OK button is created for this dialog, validate input
		validateInput();
	}
	
	private void validateInput() {
		Button okButton = this.getButton(IDialogConstants.OK_ID);
		// Null until createButtonsForButtonBar has run.
		if (okButton == null)
			return; // on initial creation

		IStatus uriStatus = getURIStatus();

		if (getButtonBar() != null)
			fURIText.setStatus(uriStatus);

		// Only ERROR and CANCEL block OK; getURIStatus returns either ERROR or OK.
		boolean enabled = uriStatus.getSeverity() != IStatus.ERROR &&
				uriStatus.getSeverity() != IStatus.CANCEL;
		okButton.setEnabled(enabled);
	}

	private IStatus getURIStatus() {
		if (fURI.length() == 0)
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.URIReferenceDialog_URI_EMPTY); //$NON-NLS-1$

		try {
			URI uri = new URI(fURI);
			// The comparison ignores case, so "JavaScript" and "JAVASCRIPT" schemes are refused
			// too.
			if ("javascript".equalsIgnoreCase(uri.getScheme())) //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.URIReferenceDialog_URI_INVALID); //$NON-NLS-1$
		} catch (URISyntaxException x) {
			// Text such as "a b" fails parsing because of the space and lands here.
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.URIReferenceDialog_URI_INVALID); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

}
