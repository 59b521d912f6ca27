/*
 * A title-area dialog that asks the user to choose a team repository for the SVN URL shown in its
 * prompt label. The repository combo's validation status controls the OK button and the message
 * area through updateEnablements. That method runs on every status change, once after the dialog
 * area is built and again once the buttons exist. The firstTime flag keeps validation messages
 * hidden until createContents has finished, so the dialog does not open showing a validation
 * message. When OK is pressed, the combo's repository is copied into a field that callers read
 * with getTeamRepository after the dialog closes.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PromptForTeamRepositoryDialog extends TitleAreaDialog {
    private RepositoryCombo repositoryCombo;
    private ITeamRepository teamRepository;
    private String url;
    private String message;
    /**
     * Stays true until createContents returns; while it is true, a non-OK status does not replace
     * the message area.
     */
    private boolean firstTime = true;
    
    public PromptForTeamRepositoryDialog(Shell parentShell, String url) {
	super(parentShell);
	this.url = url;
    }
    
    @Override
    protected void configureShell(Shell newShell) {
	super.configureShell(newShell);
	newShell.setText(SVNRCPMessages.PromptForTeamRepositoryDialog_0);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
	Composite composite = (Composite) super.createDialogArea(parent);
	initializeDialogUnits(composite);
	setTitle(SVNRCPMessages.PromptForTeamRepositoryDialog_1);
	// Kept in a field so updateEnablements can restore this text whenever validation returns to
	// OK.
	message = SVNRCPMessages.PromptForTeamRepositoryDialog_2;
	setMessage(this.message);
	
	Composite repositoryArea = new Composite(composite, SWT.NONE);
	repositoryArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	Label label = new Label(repositoryArea, SWT.WRAP);
	label.setText(NLS.bind(SVNRCPMessages.PromptForTeamRepositoryDialog_3, url));
	GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
	// The fixed width hint lets the SWT.WRAP label wrap instead of widening the dialog, and the
	// span of two makes it cover both grid columns.
	gridData.widthHint = 300;
	gridData.horizontalSpan = 2;
	label.setLayoutData(gridData);
    
	label = new Label(repositoryArea, SWT.NONE);
	label.setText(SVNRCPMessages.PromptForTeamRepositoryDialog_4);
	repositoryCombo = new RepositoryCombo(repositoryArea, WidgetFactoryContext.forDialogBox());
	// With two columns, the wrapped prompt takes the first row and the caption label and combo sit
	// side by side below it.
	GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(repositoryArea);

	repositoryCombo.getValidationStatus().addChangeListener(new IChangeListener() {
	    
	    @Override
	    public void handleChange(ChangeEvent event) {
		updateEnablements();
	    }
	});
	// This first call runs before the button bar exists, so only the message handling takes
	// effect; setOkButtonEnablement finds no OK button yet.
	updateEnablements();
	applyDialogFont(composite);
	return composite;
    }
    
    protected void createButtonsForButtonBar(Composite parent) {
	super.createButtonsForButtonBar(parent);
	// Runs again now that the OK button exists, so the button's enabled state matches the current
	// validation status.
	updateEnablements();
    }
    
    /**
     * An ERROR status disables OK. Other non-OK statuses show their message, but only after the
     * dialog is fully built. An OK status with no repository selected also disables OK. A value
     * that is not an IStatus enables OK.
     */
    protected void updateEnablements() {
	Object value = repositoryCombo.getValidationStatus().getValue();
	if (value instanceof IStatus) {
	    IStatus validationStatus = (IStatus) value;
	    setOkButtonEnablement(validationStatus.getSeverity() != IStatus.ERROR);
	    if (!validationStatus.isOK()) {
		if (!firstTime) {
		    setMessage(validationStatus.getMessage(), getErrorType(validationStatus));
		} 
	    } else {
		// A valid status alone is not enough; without a selected repository there is nothing to
		// return.
		if (repositoryCombo.getRepository() == null) {
		    setOkButtonEnablement(false);
		    setMessage(this.message, IMessageProvider.NONE);
		} else {
		    setMessage(this.message, IMessageProvider.NONE);
		}
	    }
	} else {
	    setOkButtonEnablement(true);
	}
    }
    
    @Override
    protected Control createContents(Composite parent) {
	Control result =  super.createContents(parent);
	// From here on, validation changes may show their messages.
	firstTime = false;
	return result;
    }
    
    private void setOkButtonEnablement(boolean b) {
	Button okButton = getButton(OK);
	// getButton returns null until the button bar has been created.
	if (okButton != null) {
	    okButton.setEnabled(b);
	}
    }

    /**
     * Called only for non-OK statuses, so every severity other than ERROR or WARNING, such as INFO
     * or CANCEL, is shown as INFORMATION.
     */
    private int getErrorType(IStatus validationStatus) {
	if (validationStatus.getSeverity() == IStatus.ERROR) {
	    return IMessageProvider.ERROR;
	}
	if (validationStatus.getSeverity() == IStatus.WARNING) {
	    return IMessageProvider.WARNING;
	}
	return IMessageProvider.INFORMATION;
    }
    
    protected void okPressed() {
	// Read before super.okPressed, which closes the dialog and disposes the combo.
	ITeamRepository repository = repositoryCombo.getRepository();
	this.teamRepository = repository;
	super.okPressed();
    }

    public ITeamRepository getTeamRepository() {
	return teamRepository;
    }

}
