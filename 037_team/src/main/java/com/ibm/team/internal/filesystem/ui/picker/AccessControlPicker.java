package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.rcp.ui.internal.util.DialogUtil;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.ide.ui.accessgroups.dialogs.AccessGroupSelectionDialog;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 *
 * This dialog is used to select an access scope and apply it to a resource.
 *
 */
public class AccessControlPicker extends TitleAreaDialog {

	/**
	 * This is the width hint in pixels for the wrapping labels. Without a hint, an SWT.WRAP label
	 * computes its preferred width as one unwrapped line and stretches the dialog.
	 */
	private static final int DEFAULT_WIDTH_HINT= 275;
	/**
	 * This is the left indent in pixels that places the description and scope rows under their
	 * radio button text.
	 */
	private static final int DEFAULT_INDENT_WIDTH= 17;

	private ITeamRepository fRepo;
	private String fDescription;

	// the selected context.
	private IPermissionContextProvider fSelection;
	// the selected scope
	private IAuditableHandle fScope;
	// indicates whether or not the user has selected to apply this context to
	// children
	private boolean fApplyToChildItems;

	// the default access to be selected.
	private Access fDefaultAccess;

	// the operation runner to be used for resolving contributors if necessary
	private IOperationRunner fRunner;

	// whether or not the permission context is being set on a folder or file.
	// If it is a folder, we want to ask the user if they want to recursively
	// apply the selected context to all children of this folder.
	private boolean fIsFolder;

	/**
	 * Each value matches one radio button section. It only chooses which radio starts selected.
	 */
	public enum Access {
		COMPONENT,
		CONTRIBUTOR,
		PROCESS_AREA,
		ACCESS_GROUP;
	}

	// label and image providers so pretty pictures and names are hooked up
	// where appropriate
	private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
	private WidgetFactoryContext fWidgetFactoryContext= WidgetFactoryContext.forDialogBox();

	private Composite fParentComposite;
	private Button fComponentScopeRadioButton;

	private Button fContributorScopeRadioButton;
	private Label fContributorScopeLabel;
	private Button fContributorScopeBrowseButton;

	private Button fProcessAreaScopeRadioButton;
	private Label fProcessAreaScopeImage;
	private Label fProcessAreaScopeLabel;
	private Button fProcessAreaScopeBrowseButton;

	private Button fAccessGroupScopeRadioButton;
	private Label fAccessGroupScopeImage;
	private Label fAccessGroupScopeLabel;
	private Button fAccessGroupScopeBrowseButton;

	public AccessControlPicker(Shell parentShell, ITeamRepository repo, String description, boolean isFolder, Access defaultAccess, IOperationRunner runner) {
		super(parentShell);
		// The dialog is resizable so long scope names can be seen after wrapping.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fRepo = repo;
		fDescription = description;
		fSelection = null;
		fIsFolder = isFolder;
		fApplyToChildItems = false;
		fDefaultAccess = defaultAccess;
		fRunner = runner;
		// Starting with the logged-in user matches the text first shown in the contributor label.
		// It lets the contributor choice produce a context without opening the browse dialog.
		fScope = repo.loggedInContributor();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.AccessControlPicker_windowTitle);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control= super.createContents(parent);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top= (Composite)super.createDialogArea(parent);

		fParentComposite= new Composite(top, SWT.NULL);
		// create component scope radio button
		createComponentScopeSection(fParentComposite);

		// create contributor scope radio button
		createContributorScopeSection(fParentComposite);

		// create process area scope radio button
		createProcessAreaScopeSection(fParentComposite);

		// create access group scope radio button
		createAccessGroupScopeSection(fParentComposite);

		if(fIsFolder)
			createApplyToChildrenSection(fParentComposite);

		setTitle(Messages.AccessControlPicker_dialogTitle);
		setMessage(fDescription);

		// The dialog font is applied before layout data is set, so computed sizes use that font.
		Dialog.applyDialogFont(fParentComposite);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(fParentComposite);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(fParentComposite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.dialog_configureversionableaccess"); //$NON-NLS-1$
		return fParentComposite;
	}

	private void createComponentScopeSection(Composite parent) {
		// create component scope radio button
		fComponentScopeRadioButton= new Button(parent, SWT.RADIO);
		fComponentScopeRadioButton.setText(Messages.AccessControlPicker_componentLabel);
		// The radio matching fDefaultAccess starts selected. A null default leaves every radio
		// clear, and fSelection stays null.
		fComponentScopeRadioButton.setSelection(fDefaultAccess == Access.COMPONENT);
		fComponentScopeRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// update selection.
				updateSelection();
			}
		});

		// create label and screen reader support
		Label componentScopeLabel = new Label(parent, SWT.WRAP);
		String componentScopeDescription= Messages.AccessControlPicker_componentScopeDescription;
		componentScopeLabel.setText(componentScopeDescription);
		DialogUtil.setAccessibleDescription(fComponentScopeRadioButton, componentScopeDescription);
		GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH,0).grab(true, false).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(componentScopeLabel);		/* The parent layout has only one column. A disabled, invisible push button is added
		   * here so this section lines up with the sections that have a real browse button.*/
		Button spacingButton = DialogUtil.createPushButton(fWidgetFactoryContext, parent, Messages.AccessControlPicker_BrowseButtonText, new SelectionAdapter() {});
		spacingButton.setEnabled(false);
		spacingButton.setVisible(false);
		GridDataFactory.defaultsFor(spacingButton).align(SWT.END, SWT.CENTER).applyTo(spacingButton);
	}

	private void createContributorScopeSection(Composite parent) {
		// create Contributor scope radio button
		fContributorScopeRadioButton= new Button(parent, SWT.RADIO);
		fContributorScopeRadioButton.setText(Messages.AccessControlPicker_contributorLabel);
		fContributorScopeRadioButton.setSelection(fDefaultAccess == Access.CONTRIBUTOR);
		fContributorScopeRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// update scope
				if(!(fScope instanceof IContributorHandle))
					fScope = fRepo.loggedInContributor();
				updateSelection();
			}
		});

		// create a composite for the Contributor scope rows since they span two
		// columns
		Composite contributorScopeComposite= new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(contributorScopeComposite);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(contributorScopeComposite);

		// create Contributor scope label
		fContributorScopeLabel= new Label(contributorScopeComposite, SWT.WRAP);
		// The initial text names the logged-in user, matching the starting value of fScope.
		String contributorScopeDescription= NLS.bind(Messages.AccessControlPicker_contributorScopeSelection, fRepo.loggedInContributor().getName());
		fContributorScopeLabel.setText(contributorScopeDescription);
		DialogUtil.setAccessibleDescription(fContributorScopeRadioButton, contributorScopeDescription);
		// The contributor and scope name labels get a wider hint than the descriptions, for
		// example 275*5/4 = 343 with integer division.
		GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH,0).grab(true, false).hint(DEFAULT_WIDTH_HINT*5/4, SWT.DEFAULT).applyTo(fContributorScopeLabel);

		// create browse button
		fContributorScopeBrowseButton= DialogUtil.createPushButton(fWidgetFactoryContext, contributorScopeComposite, Messages.AccessControlPicker_BrowseButtonText, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// create contributor selection dialog with no preselected
				// contributors
				TeamContributorSelectionDialog dialog= new TeamContributorSelectionDialog(getShell(), fRepo, Collections.EMPTY_LIST, false);
				// open dialog and apply the newly selected contributor
				if (dialog.open() == Window.OK) {
					// Only the first result is used. A null entry leaves fScope and the label
					// unchanged.
					IContributorHandle selectedcontributor = dialog.getContributorResult()[0];
					if(selectedcontributor != null) {
						fScope = selectedcontributor;
						// attempt to update the name in the label. It may not
						// be in the item manager, in which case we have to go
						// get it.
						IContributor contributor= (IContributor) fRepo.itemManager().getSharedItemIfKnown(selectedcontributor);
						// A cached contributor updates the label at once. Otherwise the name is
						// fetched through the operation runner, and the label keeps its previous
						// text until that completes.
						if (contributor != null)
							fContributorScopeLabel.setText(NLS.bind(Messages.AccessControlPicker_contributorScopeSelection, contributor.getName()));
						else {
							// The display is captured here, on the UI thread. The queued operation
							// posts the label update back to it through greedyExec instead of
							// touching the widget from the operation.
							final Display display= getShell().getDisplay();
							fRunner.enqueue(Messages.AccessControlPicker_fetchingContributor, new RepositoryOperation () {
								@Override
								public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
									final IContributor contributor= (IContributor) fRepo.itemManager().getSharedItemIfKnown(selectedcontributor);
									if (contributor != null) {
										SWTUtil.greedyExec(display, new Runnable () {
											public void run() {
												// The dialog may have been closed before the queued
												// fetch finishes. The label is checked for disposal
												// before its text is set.
												if (!fContributorScopeLabel.isDisposed())
													fContributorScopeLabel.setText(NLS.bind(Messages.AccessControlPicker_contributorScopeSelection, contributor.getName()));
											}
										});
									}
								}
							});
						}
					}
				}
				// This runs on Cancel as well, so fSelection and the OK button are recomputed from
				// whatever fScope holds now.
				updateSelection();
			}
		});
		fContributorScopeBrowseButton.setEnabled(false);
		GridDataFactory.defaultsFor(fContributorScopeBrowseButton).align(SWT.END, SWT.CENTER).applyTo(fContributorScopeBrowseButton);

		// add an empty label to pad the bottom of this section
		Label spacerLabel = new Label(parent, SWT.WRAP);
		spacerLabel.setVisible(false);
		GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH,0).grab(true, false).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(spacerLabel);
	}

	private void createProcessAreaScopeSection(Composite parent) {
		// create Process Area scope radio button
		fProcessAreaScopeRadioButton= new Button(parent, SWT.RADIO);
		fProcessAreaScopeRadioButton.setText(Messages.AccessControlPicker_scopedLabel);
		fProcessAreaScopeRadioButton.setSelection(fDefaultAccess == Access.PROCESS_AREA);
		fProcessAreaScopeRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// update selection.
				updateSelection();
			}
		});

		// create process area scope description
		Label processAreaScopeDescriptionLabel = new Label(parent, SWT.WRAP);
		String processAreaScopeDescription= Messages.AccessControlPicker_processAreaScopeDescription;
		processAreaScopeDescriptionLabel.setText(processAreaScopeDescription);
		DialogUtil.setAccessibleDescription(fProcessAreaScopeRadioButton, processAreaScopeDescription);
		GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH,0).grab(true, false).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(processAreaScopeDescriptionLabel);

		// create a composite for the process area scope rows since they span
		// three columns
		Composite processAreaScopeComposite= new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(processAreaScopeComposite);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(processAreaScopeComposite);

		// create label to display team area image
		fProcessAreaScopeImage= new Label(processAreaScopeComposite, SWT.NULL);
		GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH,0).align(GridData.BEGINNING, GridData.BEGINNING).applyTo(fProcessAreaScopeImage);

		// create label to display the name of the currently selected process area
		fProcessAreaScopeLabel= new Label(processAreaScopeComposite, SWT.WRAP);
		GridDataFactory.fillDefaults().hint(DEFAULT_WIDTH_HINT*5/4, SWT.DEFAULT).align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(fProcessAreaScopeLabel);

		// create button used to launch team area selection dialog
		fProcessAreaScopeBrowseButton= DialogUtil.createPushButton(fWidgetFactoryContext, processAreaScopeComposite, Messages.AccessControlPicker_BrowseButtonText, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// create team area selection dialog
				ProcessAreaSelectionDialog dialog= new ProcessAreaSelectionDialog(getShell(), false);
				// single selection mode only
				dialog.setAllowMultiple(false);
				// The selection dialog lists process areas from this repository.
				dialog.setInput(fRepo);
				if (dialog.open() == Window.OK) {
					// set scope
					IProcessArea selectedProcessArea= dialog.getSelectedProcessArea();
					fScope= selectedProcessArea;
					// change image
					fProcessAreaScopeImage.setImage(fStandardLabelProvider.getImage(selectedProcessArea));
					// change label text
					fProcessAreaScopeLabel.setText(fStandardLabelProvider.getText(selectedProcessArea));

					// re-layout to reserve enough vertical space for the
					// process area name (in case its long)
					fParentComposite.layout(true, true);
				}
				updateSelection();
			}
		});
		fProcessAreaScopeBrowseButton.setEnabled(false);
		GridDataFactory.defaultsFor(fProcessAreaScopeBrowseButton).align(SWT.END, SWT.CENTER).applyTo(fProcessAreaScopeBrowseButton);
	}

	private void createAccessGroupScopeSection(Composite parent) {
		// create Access Group scope radio button
		fAccessGroupScopeRadioButton= new Button(parent, SWT.RADIO);
		fAccessGroupScopeRadioButton.setText(Messages.AccessControlPicker_accessGroupScopeRadioButtonText);
		fAccessGroupScopeRadioButton.setSelection(fDefaultAccess == Access.ACCESS_GROUP);
		fAccessGroupScopeRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// update selection.
				updateSelection();
			}
		});

		// create access group scope description
		Label accessGroupScopeDescriptionLabel = new Label(parent, SWT.WRAP);
		String accessGroupScopeDescription= Messages.AccessControlPicker_accessGroupScopeDescription;
		accessGroupScopeDescriptionLabel.setText(accessGroupScopeDescription);
		DialogUtil.setAccessibleDescription(fAccessGroupScopeRadioButton, accessGroupScopeDescription);
		GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH,0).grab(true, false).hint(DEFAULT_WIDTH_HINT, SWT.DEFAULT).applyTo(accessGroupScopeDescriptionLabel);

		// create a composite for the access group scope rows since they span
		// three columns
		Composite accessGroupScopeComposite= new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(accessGroupScopeComposite);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(accessGroupScopeComposite);

		// create label to display access group image
		fAccessGroupScopeImage= new Label(accessGroupScopeComposite, SWT.NULL);
		GridDataFactory.fillDefaults().indent(DEFAULT_INDENT_WIDTH,0).align(GridData.BEGINNING, GridData.BEGINNING).applyTo(fAccessGroupScopeImage);

		// create label to display the name of the currently selected access group
		fAccessGroupScopeLabel= new Label(accessGroupScopeComposite, SWT.WRAP);
		GridDataFactory.fillDefaults().hint(DEFAULT_WIDTH_HINT*5/4, SWT.DEFAULT).align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(fAccessGroupScopeLabel);

		// create button used to launch access group selection dialog
		fAccessGroupScopeBrowseButton= DialogUtil.createPushButton(fWidgetFactoryContext, accessGroupScopeComposite, Messages.AccessControlPicker_BrowseButtonText, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// create access group selection dialog
				AccessGroupSelectionDialog groupSelection = new AccessGroupSelectionDialog(getShell(), fRepo);
				if (groupSelection.open() == Window.OK) {
					// set scope
					IAccessGroup selectedAccessGroup = groupSelection.getSelectedAccessGroup();
					fScope = selectedAccessGroup;
					// change image
					fAccessGroupScopeImage.setImage(fStandardLabelProvider.getImage(selectedAccessGroup));
					// change label text
					fAccessGroupScopeLabel.setText(fStandardLabelProvider.getText(selectedAccessGroup));

					// re-layout to reserve enough vertical space for the
					// access group name (in case its long)
					fParentComposite.layout(true, true);
				}
				updateSelection();
			}
		});

		fAccessGroupScopeBrowseButton.setEnabled(false);
		GridDataFactory.defaultsFor(fAccessGroupScopeBrowseButton).align(SWT.END, SWT.CENTER).applyTo(fAccessGroupScopeBrowseButton);
	}

	private void createApplyToChildrenSection(Composite parent) {
		Button applyToChildrenButton = new Button(parent, SWT.CHECK);
		applyToChildrenButton.setText(Messages.AccessControlPicker_applyToChildren);
		applyToChildrenButton.addSelectionListener(new SelectionAdapter(){
			@Override public void widgetSelected(SelectionEvent e){
				// The field follows the checkbox on every toggle and is read through
				// getApplyToChildren.
				fApplyToChildItems = ((Button)e.getSource()).getSelection();
			}
		});
		// Folders default to applying the context to children. The field is set before
		// setSelection because a programmatic setSelection sends no selection event, so the
		// listener would not record it.
		fApplyToChildItems = true;
		applyToChildrenButton.setSelection(fApplyToChildItems);
		GridDataFactory.fillDefaults().grab(true,false).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(applyToChildrenButton);
	}

	/**
	 * This is the permission context that was selected by the user.
	 * @return the selected permission context.
	 */
	public IPermissionContextProvider getAccessContext() {
		// This returns null when the selected section has no scope of the matching type, or before
		// any selection update has run. The component choice returns a clear context rather than
		// null.
		return fSelection;
	}

	/**
	 * @return <code>true</code> if the permission context should be applied
	 * to all children of this folder. Otherwise <code>false</code>.
	 */
	public boolean getApplyToChildren() {
		// For files the checkbox is never created, so this stays false.
		return fApplyToChildItems;
	}

	/**
	 * Set the selected scope.
	 * @param scope the selected scope.
	 */
	public void setScopeSelection(IAuditable scope) {
		// This must be called after the dialog area exists, since it writes to the scope labels
		// and buttons. It does not change which radio is selected. It only fills the matching
		// section and recomputes fSelection.
		fScope = scope;
		// The name is read from the full contributor item, while updateSelection accepts any
		// IContributorHandle. A bare handle is stored as the scope but leaves the label text
		// unchanged.
		if(scope instanceof IContributor) {
			// set label to show Contributor's name
			IContributor contributor = (IContributor) scope;
			String text = NLS.bind(Messages.AccessControlPicker_contributorScopeSelection, contributor.getName());
			fContributorScopeLabel.setText(text);

			// re-layout since set name might have impacted the size.
			fParentComposite.layout(true, true);
		}
		else if (scope instanceof IProcessArea) {
			// set team area image and name
			fProcessAreaScopeImage.setImage(fStandardLabelProvider.getImage(scope));
			fProcessAreaScopeLabel.setText(fStandardLabelProvider.getText(scope));

			// re-layout since set name might have impacted the size.
			fParentComposite.layout(true, true);
		}
		else if (scope instanceof IAccessGroup) {
			// set access group image and name
			fAccessGroupScopeImage.setImage(fStandardLabelProvider.getImage(scope));
			fAccessGroupScopeLabel.setText(fStandardLabelProvider.getText(scope));

			// re-layout since set name might have impacted the size.
			fParentComposite.layout(true, true);
		}
		// update the selection
		updateSelection();
	}

	/**
	 * update the listeners and buttons based on the current selections
	 */
	private void updateSelection() {
		// Only the contributor radio resets fScope when it is chosen. The process area and access
		// group radios yield a null fSelection, and a disabled OK button, until fScope holds a
		// matching type.
		if (fComponentScopeRadioButton.getSelection()) {
			// if component scope radio button is selected, create a clear
			// permission context
			fSelection = IPermissionContextProvider.FACTORY.createClear();
		}
		else if(fContributorScopeRadioButton.getSelection()) {
			// if contributor scope radio button is selected, create a context
			// with Contributor scope if the current scope is a contributor
			if(fScope instanceof IContributorHandle)
				fSelection = IPermissionContextProvider.FACTORY.create((IContributorHandle) fScope);
			else
				fSelection = null;
		}
		else if (fProcessAreaScopeRadioButton.getSelection()) {
			// if process area scope radio button is selected, create a context
			// with team area scope if the current scope is a team area
			if(fScope instanceof IProcessAreaHandle)
				fSelection = IPermissionContextProvider.FACTORY.create((IProcessAreaHandle) fScope);
			else
				fSelection = null;
		}
		else if (fAccessGroupScopeRadioButton.getSelection()) {
			// if access group scope radio button is selected, create a
			// context with access group scope if the current scope is an access group
			if(fScope instanceof IAccessGroup)
				fSelection = IPermissionContextProvider.FACTORY.create((IAccessGroup) fScope);
			else
				fSelection = null;
		}
		// Each browse button is enabled only while its own radio is selected. All three start
		// disabled when they are created.
		fContributorScopeBrowseButton.setEnabled(fContributorScopeRadioButton.getSelection());
		fProcessAreaScopeBrowseButton.setEnabled(fProcessAreaScopeRadioButton.getSelection());
		fAccessGroupScopeBrowseButton.setEnabled(fAccessGroupScopeRadioButton.getSelection());
		Button button=getButton(IDialogConstants.OK_ID);
		// The OK button does not exist until the button bar is created, so this null check lets
		// updateSelection run before that. OK stays enabled only while fSelection holds a usable
		// context.
		if (button!=null) button.setEnabled(fSelection!=null);
	}

}
