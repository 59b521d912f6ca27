/*
 * Property page that lets a project turn work item linking on or off and edit its bug tracking
 * options. A check box controls whether a BugtraqOptionsArea is enabled, and the area's validation
 * status is bound to the page's message line. Pressing OK writes the area's properties before the
 * page closes.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class ProjectWorkItemProperties extends PropertyPage implements IWorkbenchPropertyPage {

	private Button enableLinkingButton;
	private BugtraqOptionsArea bugtraqArea;
	
	@Override
	protected Control createContents(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		// An element that does not adapt to a project gets only the empty composite and the help
		// context, with no controls.
		IProject project = (IProject)getElement().getAdapter(IProject.class);
		if (project != null) {
			enableLinkingButton = new Button(composite, SWT.CHECK);
			enableLinkingButton.setText(SVNRCPMessages.ProjectWorkItemProperties_0);
			GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			enableLinkingButton.setLayoutData(data);
			enableLinkingButton.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent e) {
					// do nothing					
				}

				public void widgetSelected(SelectionEvent e) {
					updateEnablement();					
				}});
			
			bugtraqArea = new BugtraqOptionsArea(composite, project, getWorkItemAdapter(), false);
			DatabindingUtil.bindMessage(this, bugtraqArea.getValidationStatus());
			// initControls must run before isEnabled is read so that the check box shows the
			// stored setting. updateEnablement then applies that state to the area.
			initializeValues();
			updateEnablement();
		}
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.scm.svn.rcp.ui.projectWorkItemProperties"); //$NON-NLS-1$
		applyDialogFont(composite);		
		return composite;
	}

	private void initializeValues() {	
		bugtraqArea.initControls();
		enableLinkingButton.setSelection(bugtraqArea.isEnabled());
	}

	private void updateEnablement() {
		boolean enabled = enableLinkingButton.getSelection();
		bugtraqArea.setEnabled(enabled);		
	}

	@Override
	public boolean performOk() {
		// When the area does not store its properties, returning false keeps the page open.
		if (!bugtraqArea.updateProperties())
			return false;
		return super.performOk();
	}
	
	protected abstract SVNWorkItemAdapter getWorkItemAdapter();

}
