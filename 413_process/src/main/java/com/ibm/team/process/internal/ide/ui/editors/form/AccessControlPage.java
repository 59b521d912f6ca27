/*
 * Builds an editor form page that shows and edits a project area's visibility through five radio
 * buttons, with an access list part below them. The working copy comes in through setInput, which
 * can run before or after createFormContent. Both paths therefore hand the working copy to the
 * access list part and refresh the buttons, and each guards against the widgets or the working
 * copy not existing yet. Button clicks are written into the access-control working copy, and
 * changes to that working copy come back through a listener that reselects the radios, moving to
 * the UI thread when needed. dispose detaches the listener and disposes the access list part.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaAccessControlWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorErrorInput;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorInputFuture;
import com.ibm.team.process.internal.ide.ui.editors.WidthConstrainedComposite;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class AccessControlPage extends TeamFormPage {

	/**
	 * The form body. It stays null until createFormContent runs, and setInput and
	 * updateVisibilityButtons use null here to mean that no widgets exist yet.
	 */
	private Composite fContainer;
	private Button fVisibleToEveryoneButton;
	private Button fVisibleToNoOneButton;
	private Button fVisibleToMembersButton;
	private Button fVisibleToMembersAndAccessListButton;
	private Button fVisibleToAccessListButton;

	private AccessListPart fAccessListPart;
	
	/**
	 * Set only by setInput for a ProjectAreaEditorInput. Until then both working copies are null,
	 * which keeps the page content and the radio buttons disabled.
	 */
	private ProjectAreaWorkingCopy fProjectAreaWorkingCopy;
	private ProjectAreaAccessControlWorkingCopy fAccessControlWorkingCopy;
	
	/**
	 * One listener is shared by all five radio buttons, so any selection change rewrites all three
	 * visibility flags from the state of the whole group.
	 */
	private final SelectionListener fButtonListener= new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			handleVisibilityChanged();
		}
	};

	/**
	 * Held in a field so the same instance can be removed and added again; removal only matches
	 * the object that was registered.
	 */
	private final IWorkingCopyListener fWorkingCopyListener= new IWorkingCopyListener() {
		public void workingCopyChanged(final WorkingCopyChangeEvent event) {
			handleWorkingCopyChanged(event);
		}
	};
	
	public AccessControlPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm scrolledForm= managedForm.getForm();
		HelpContextIds.hookHelpListener(scrolledForm, "com.ibm.team.process.ide.ui.csh_project_area_access"); //$NON-NLS-1$
		FormToolkit toolkit= managedForm.getToolkit();

		fContainer= scrolledForm.getBody();
		GridLayout layout= new GridLayout();
		layout.marginHeight= 10;
		layout.marginWidth= 10;
		fContainer.setLayout(layout);
		fContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Disabled while no input has arrived; setInput enables it once a ProjectAreaEditorInput
		// is delivered.
		fContainer.setEnabled(fAccessControlWorkingCopy != null);
		
		Section section= toolkit.createSection(fContainer, ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		section.setText(Messages.AccessControlPage_0);
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		section.setLayout(layout);
		
		Composite composite= new WidthConstrainedComposite(section, 0);
		composite.setBackground(toolkit.getColors().getBackground());
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		section.setClient(composite);
		
		Composite descriptionComposite= toolkit.createComposite(composite);
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginBottom= 5;
		layout.marginWidth= 0;
		layout.verticalSpacing= 10;
		descriptionComposite.setLayout(layout);
		descriptionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label= new Label(descriptionComposite, SWT.WRAP);
		label.setText(Messages.AccessControlPage_1);
		label.setBackground(toolkit.getColors().getBackground());
		GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
		// Gives the wrapping label a preferred width of 350 pixels, so its text wraps instead of
		// asking for one long line.
		gridData.widthHint= 350;
		label.setLayoutData(gridData);

		label= new Label(composite, SWT.WRAP);
		label.setText(Messages.AccessControlPage_2);
		label.setBackground(toolkit.getColors().getBackground());
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The five radios together encode three flags, and handleVisibilityChanged and
		// updateVisibilityButtons must agree on how each button maps to them.
		fVisibleToEveryoneButton= toolkit.createButton(composite, Messages.AccessControlPage_3, SWT.RADIO);
		fVisibleToEveryoneButton.addSelectionListener(fButtonListener);

		fVisibleToNoOneButton= toolkit.createButton(composite, Messages.AccessControlPage_4, SWT.RADIO);
		fVisibleToNoOneButton.addSelectionListener(fButtonListener);

		fVisibleToMembersButton= toolkit.createButton(composite, Messages.AccessControlPage_5, SWT.RADIO);
		fVisibleToMembersButton.addSelectionListener(fButtonListener);

		fVisibleToMembersAndAccessListButton= toolkit.createButton(composite, Messages.AccessControlPage_6, SWT.RADIO);
		fVisibleToMembersAndAccessListButton.addSelectionListener(fButtonListener);

		fVisibleToAccessListButton= toolkit.createButton(composite, Messages.AccessControlPage_7, SWT.RADIO);
		fVisibleToAccessListButton.addSelectionListener(fButtonListener);
		
		Composite accessListComposite= toolkit.createComposite(composite);
		accessListComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginTop= 10;
		layout.marginWidth= 0;
		layout.verticalSpacing= 15;
		accessListComposite.setLayout(layout);
		
		fAccessListPart= new AccessListPart(accessListComposite, toolkit, managedForm, getSite());
		// The working copy is still null here if setInput has not delivered a
		// ProjectAreaEditorInput yet; setInput passes it on later.
		fAccessListPart.setWorkingCopy(fProjectAreaWorkingCopy);
		
		// Sets the initial radio selection, or leaves every button disabled when there is no
		// working copy yet.
		updateVisibilityButtons();
	}
	
	/**
	 * Turns the radio group into the three flags. Everyone sets everyone only. No one clears all
	 * three. Members sets members only. Members and access list sets both of those. Access list
	 * sets the access list only. The listener is detached so change events fired by these setters
	 * cannot re-run updateVisibilityButtons between the three calls and reset the selections that
	 * the later calls still read.
	 */
	private void handleVisibilityChanged() {
		if (fAccessControlWorkingCopy != null) {
			fAccessControlWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			try {
				// Example: choosing "members and access list" gives everyone=false, access
				// list=true, members=true.
				fAccessControlWorkingCopy.setVisibleToEveryone(fVisibleToEveryoneButton.getSelection());
				fAccessControlWorkingCopy.setVisibleToAccessList(fVisibleToAccessListButton.getSelection() || fVisibleToMembersAndAccessListButton.getSelection());
				fAccessControlWorkingCopy.setVisibleToMembers(fVisibleToMembersButton.getSelection() || fVisibleToMembersAndAccessListButton.getSelection());
			} finally {
				// Re-attached in finally, so the page keeps receiving updates even if a setter
				// throws.
				fAccessControlWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
			}
		}
	}

	/**
	 * Future and error inputs only disable the content and keep whatever working copy was already
	 * held. A ProjectAreaEditorInput swaps in a new working copy. super.setInput is called last
	 * for every kind of input.
	 */
	protected void setInput(IEditorInput input) {
		if (input instanceof ProjectAreaEditorInputFuture) {
			if (fContainer != null) {
				fContainer.setEnabled(false);
			}
		} else if (input instanceof ProjectAreaEditorErrorInput) {
			if (fContainer != null) {
				fContainer.setEnabled(false);
			}
		} else if (input instanceof ProjectAreaEditorInput) {
			if (fContainer != null) {
				fContainer.setEnabled(true);
			}
			
			// Detaches from the previous working copy so its events no longer drive this page
			// after the switch.
			if (fAccessControlWorkingCopy != null) {
				fAccessControlWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			}
			// The cast assumes the input's process area working copy is a project area working
			// copy.
			fProjectAreaWorkingCopy= (ProjectAreaWorkingCopy)((ProjectAreaEditorInput)input).getProcessAreaWorkingCopy();
			fAccessControlWorkingCopy= fProjectAreaWorkingCopy.getAccessControl();
			fAccessControlWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
			
			if (fAccessListPart != null) {
				fAccessListPart.setWorkingCopy(fProjectAreaWorkingCopy);
			}
			
			updateVisibilityButtons();
		}
		super.setInput(input);
	}
	
	/**
	 * Working copy events can arrive on a non-UI thread. Display.getCurrent() returns null there,
	 * so the refresh is posted asynchronously to the display of fContainer instead of touching the
	 * widgets directly.
	 */
	private void handleWorkingCopyChanged(final WorkingCopyChangeEvent event) {
		if (Display.getCurrent() == null) {
			DisplayHelper.asyncExec(fContainer, new Runnable() {
				public void run() {
					doHandleWorkingCopyChanged(event);
				}
			});
		} else {
			doHandleWorkingCopyChanged(event);
		}
	}

	private void doHandleWorkingCopyChanged(WorkingCopyChangeEvent event) {
		String property= event.getProperty();
		// Only these four properties change which radio should be selected; events for any other
		// property are ignored.
		if (ProjectAreaAccessControlWorkingCopy.IS_VISIBLE_TO_ACCESS_LIST_PROPERTY.equals(property) ||
			ProjectAreaAccessControlWorkingCopy.IS_PUBLIC_EVENT_PROPERTY.equals(property) ||
			ProjectAreaAccessControlWorkingCopy.IS_VISIBLE_TO_MEMBERS_PROPERTY.equals(property) ||
			ProjectAreaAccessControlWorkingCopy.ACCESS_CONTROL_EVENT_PROPERTY.equals(property)) {
			updateVisibilityButtons();
		}
	}

	/**
	 * Reads the three flags and selects exactly one radio by priority. Everyone wins over
	 * everything else. Members plus access list is checked before either flag alone. No flag set
	 * selects No one. Example: everyone=false, members=true, access list=false selects the Members
	 * button. Nothing happens before the widgets exist.
	 */
	private void updateVisibilityButtons() {
		if (fContainer != null) {
			boolean hasWorkingCopy= (fAccessControlWorkingCopy != null);
			fVisibleToEveryoneButton.setEnabled(hasWorkingCopy);
			fVisibleToNoOneButton.setEnabled(hasWorkingCopy);
			fVisibleToMembersButton.setEnabled(hasWorkingCopy);
			fVisibleToMembersAndAccessListButton.setEnabled(hasWorkingCopy);
			fVisibleToAccessListButton.setEnabled(hasWorkingCopy);
			
			if (fAccessControlWorkingCopy != null) {
				boolean visibleToEveryone= fAccessControlWorkingCopy.isVisibleToEveryone();
				boolean visibleToMembers= fAccessControlWorkingCopy.isVisibleToMembers();
				boolean visibleToAccessList= fAccessControlWorkingCopy.isVisibleToAccessList();
				
				Composite composite= fVisibleToEveryoneButton.getParent();
				// Redraw is switched off while every button is cleared and one is set, so the
				// intermediate state is not painted.
				composite.setRedraw(false);
				try {
					// All buttons are cleared first because calling setSelection on an SWT radio
					// button does not deselect its siblings.
					fVisibleToEveryoneButton.setSelection(false);
					fVisibleToNoOneButton.setSelection(false);
					fVisibleToMembersButton.setSelection(false);
					fVisibleToMembersAndAccessListButton.setSelection(false);
					fVisibleToAccessListButton.setSelection(false);
					
					if (visibleToEveryone) {
						fVisibleToEveryoneButton.setSelection(true);
					} else if (visibleToMembers && visibleToAccessList) {
						fVisibleToMembersAndAccessListButton.setSelection(true);
					} else if (visibleToMembers) {
						fVisibleToMembersButton.setSelection(true);
					} else if (visibleToAccessList) {
						fVisibleToAccessListButton.setSelection(true);
					} else {
						fVisibleToNoOneButton.setSelection(true);
					}
				} finally {
					fVisibleToEveryoneButton.getParent().setRedraw(true);
				}
			}
		}
	}

	/**
	 * Detaches the listener so the working copy no longer calls back into this disposed page, then
	 * disposes the access list part.
	 */
	public void dispose() {
		if (fWorkingCopyListener != null && fAccessControlWorkingCopy != null) {
			fAccessControlWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
		}
		if (fAccessListPart != null) {
			fAccessListPart.dispose();
		}
		super.dispose();
	}
}
