package com.ibm.team.process.ide.ui.accessgroups.dialogs;

import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IAccessGroupHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.internal.client.workingcopies.ContributorListWorkingCopy;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.ide.ui.editors.util.DeferredElementListSelectionDialog;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorEditWizard;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.ProcessAreaContentProvider;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A dialog to edit the contents and settings of an access group. 
 * 
 */
public class AccessGroupEditorDialog extends DeferredElementListSelectionDialog {

	private IAccessGroup fOriginalAccessGroup;
	private IAccessGroup fNewAccessGroup;
	private ITeamRepository fTeamRepository;
	private boolean fReadOnly;

	private Text fNameField;
	private Text fDescriptionField;
	private ToolItem fContributorButton;
	private ToolItem fProcessAreaButton;
	private ToolItem fDeleteButton;
	private Label fErrorMessage;

	private final ResourceManager fResourceManager;
	
	private ItemHandleAwareHashSet/**<IItem>*/ fAddedMembers;
	private ItemHandleAwareHashSet/**<IItem>*/ fRemovedMembers;
	
	/**
	 * Constructor for create/edit mode.
	 * 
	 * @param parent  The parent shell, or <code>null</code> to create a top-level shell.
	 * @param teamRepository  A team repository to obtain access groups
	 *            information from.
	 * @param accessGroup  An access group to fetch contributors from or
	 *            <code>null</code>.
	 * @param readOnly whether the dialog is only for viewing the contents or for editing.
	 */
	public AccessGroupEditorDialog(Shell parent, ITeamRepository teamRepository, IAccessGroupHandle accessGroup, boolean readOnly) {
		super(null, parent, null);
		setLabelProvider(new AccessGroupMemberLabelProvider());
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		fTeamRepository = teamRepository;
		fAddedMembers = new ItemHandleAwareHashSet();
		fRemovedMembers = new ItemHandleAwareHashSet();
		fReadOnly = readOnly;
		if (accessGroup != null) {
			if(!fReadOnly)
				setTitle(Messages.AccessGroupEditorDialog_0);
			else
				setTitle(Messages.AccessGroupEditorDialog_26);
			setFetchingJob(createFetchAccessGroupJob(accessGroup));
		} else {
			setTitle(Messages.AccessGroupEditorDialog_1);
		}
		if(!fReadOnly)
			setMessage(Messages.AccessGroupEditorDialog_2);
		else
			setMessage(Messages.AccessGroupEditorDialog_25);
		setHeightInChars(10);
	}

	/**
	 * Constructor for create mode.
	 * 
	 * @param parent  The parent shell, or <code>null</code> to create a top-level shell.
	 * @param teamRepository  A team repository to obtain access groups
	 *            information from.
	 */
	public AccessGroupEditorDialog(Shell parent, ITeamRepository teamRepository) {
		this(parent, teamRepository, null);
	}

	/**
	 * Constructor for edit mode.
	 * 
	 * @param parent  The parent shell, or <code>null</code> to create a top-level shell.
	 * @param teamRepository  A team repository to obtain access groups
	 *            information from.
	 * @param accessGroup  An access group to fetch contributors from.
	 */
	public AccessGroupEditorDialog(Shell parent, ITeamRepository teamRepository, IAccessGroupHandle accessGroup) {
		this(parent, teamRepository, accessGroup,false);
	}

	/**
	 * Returns the access group to be created or updated or <code>null</code> if
	 * the dialog was canceled. This needs to be called after the dialog has
	 * been closed.
	 * 
	 * @return the access group to be created or updated or <code>null</code> if
	 *         the dialog was canceled. This needs to be called after the dialog
	 *         has been closed.
	 */
	public IAccessGroup getAccessGroup() {
		return fNewAccessGroup;
	}
	
	protected Control createDialogArea(Composite container) {
		Composite parent = (Composite) super.createDialogArea(container);
		int style;
		Composite textFieldsComposite = new Composite(parent, SWT.NO_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textFieldsComposite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 3;
		layout.marginBottom = 0;
		layout.marginWidth = 0;
		textFieldsComposite.setLayout(layout);
		
		Label nameLabel = new Label(textFieldsComposite, SWT.NONE);
		nameLabel.setText(Messages.AccessGroupEditorDialog_3);
		nameLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		if(!fReadOnly){
			// The required-field marker is shown only when editing.
			ControlDecoration nameDecoration = new ControlDecoration(nameLabel, SWT.TOP | SWT.RIGHT);
			nameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
					FieldDecorationRegistry.DEC_REQUIRED).getImage());
			nameDecoration.show();
		}
		style = SWT.BORDER | SWT.SINGLE;
		fNameField = new Text(textFieldsComposite, (fReadOnly ? (style | SWT.READ_ONLY) : style));
		fNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});
		

		Label descriptionLabel = new Label(textFieldsComposite, SWT.NONE);
		descriptionLabel.setText(Messages.AccessGroupEditorDialog_4);
		descriptionLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		style = SWT.BORDER | SWT.MULTI | SWT.WRAP;
		fDescriptionField = new Text(textFieldsComposite, (fReadOnly ? (style | SWT.READ_ONLY) : style));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The description field is two lines of text high.
		gridData.heightHint = convertHeightInCharsToPixels(2);
		fDescriptionField.setLayoutData(gridData);
		fDescriptionField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});

		// The name and description fields are placed above the member table built by the
		// superclass.
		textFieldsComposite.moveAbove(getTableViewer().getControl());

		AccessGroupSectionHeader sectionHeader = new AccessGroupSectionHeader(parent, Messages.AccessGroupEditorDialog_5, !fReadOnly);
		
		if(!fReadOnly){
			fContributorButton = new ToolItem(sectionHeader.getToolBar(), SWT.PUSH);
			fContributorButton.setImage(fResourceManager.createImageWithDefault(ImagePool.CREATE_USER));
			fContributorButton.setToolTipText(Messages.AccessGroupEditorDialog_6);
			fContributorButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addContributor();
				}
			});
			
			fProcessAreaButton = new ToolItem(sectionHeader.getToolBar(), SWT.PUSH);
			fProcessAreaButton.setImage(fResourceManager.createImageWithDefault(ImagePool.CREATE_PROJECT_AREA));
			fProcessAreaButton.setToolTipText(Messages.AccessGroupEditorDialog_7);
			fProcessAreaButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addProcessArea();
				}
			});
			
			fDeleteButton = new ToolItem(sectionHeader.getToolBar(), SWT.PUSH);
			fDeleteButton.setImage(fResourceManager.createImageWithDefault(ImagePool.DELETE));
			fDeleteButton.setToolTipText(Messages.AccessGroupEditorDialog_8);
			fDeleteButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					deleteMember();
				}
			});
		}
		
		// The member header with its toolbar goes between the text fields and the table.
		sectionHeader.moveAbove(getTableViewer().getControl());
		
		return parent;
	}

	/**
	 * Overridden to create the message label and an error message label.
	 */
	protected Label createMessageArea(Composite composite) {
		Composite errorComposite = new Composite(composite, SWT.NO_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertWidthInCharsToPixels(getWidthInChars());
		// The error row starts excluded from the layout and takes no space until showErrorMessage
		// includes it.
		data.exclude = true;
		errorComposite.setLayoutData(data);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		errorComposite.setLayout(layout);
		Label errorIcon = new Label(errorComposite, SWT.NONE);
		errorIcon.setImage(fResourceManager.createImageWithDefault(ImagePool.PROCESS_ERROR_STATUS));
		errorIcon.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		fErrorMessage = new Label(errorComposite, SWT.WRAP);
		fErrorMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return super.createMessageArea(composite);
	}
	
	/**
	 * Overridden to set the button texts and to show a placeholder element
	 * while the access group is being fetched.
	 */
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		if(fReadOnly){
			getOkButton().setVisible(false);
			getButton(IDialogConstants.CANCEL_ID).setText(Messages.AccessGroupEditorDialog_24);
		}else
			getOkButton().setText(Messages.AccessGroupEditorDialog_9);
		// While the group is still being fetched, the controls are disabled and a loading
		// placeholder stands in for the member list.
		if (!isFetchingDone())
		{
			setEnabled(false);
			setElements(new String[] { Messages.AccessGroupEditorDialog_10 });
		}
		return control;
	}
	
	/**
	 * Overridden to save the access group to the server before closing the
	 * dialog.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// This only starts the asynchronous save. Closing happens when the save job reports
		// success.
		if (getOkButton().isEnabled())
			save();
	}

	/**
	 * Shortcut method to perform {@link Dialog#okPressed()}.
	 */
	private void superOkPressed() {
		super.okPressed();
	}
	
	/**
	 * Overridden to reset the returned access group to <code>null</code>.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() {
		// Cancelling clears any group built by an earlier failed save, so getAccessGroup returns
		// null.
		fNewAccessGroup = null;
		super.cancelPressed();
	}

	/**
	 * Overridden to enable/disable the remove and OK buttons.
	 */
	protected void updateButtons() {
		// In read-only mode the toolbar buttons are never created, so their fields are null.
		if (fReadOnly)
			return;
		
		IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
		// String elements are placeholders (loading, saving or failure text), so delete needs
		// exactly one real member selected.
		fDeleteButton.setEnabled(isFetchingDone() && selection.size() == 1 && !(selection.getFirstElement() instanceof String));
		
		boolean hasName = (fNameField.getText() != null && fNameField.getText().trim().length() > 0);
		
		// The name is compared trimmed, matching what applyChanges stores. In create mode there is
		// no original, so the name always counts as changed.
		boolean nameChanged = (fOriginalAccessGroup == null || !fOriginalAccessGroup.getName().equals(fNameField.getText().trim()));

		boolean descriptionChanged = !fDescriptionField.getText().equals((fOriginalAccessGroup != null ? fOriginalAccessGroup.getDescription() : null));
		
		Object input[] = (Object[]) getTableViewer().getInput();
		// A placeholder in the list counts as having no members, so OK stays disabled while
		// loading or saving.
		boolean hasMembers = input != null && input.length > 0 && !(input[0] instanceof String);
		
		// Any pending addition or removal marks the dialog dirty, even if the list looks the same
		// afterwards.
		boolean membersChanged = fAddedMembers.size() > 0 || fRemovedMembers.size() > 0;
		
		boolean isDirty = nameChanged || descriptionChanged || membersChanged; 
		
		// Modify listeners can fire before the button bar exists, because the dialog area is
		// created first.
		if (getOkButton() != null) {
			getOkButton().setEnabled(isFetchingDone() && hasName && hasMembers && isDirty);
		}		
	}

	private void setEnabled(boolean enabled){
		fNameField.setEnabled(enabled);
		fDescriptionField.setEnabled(enabled);
		if(!fReadOnly){
			fContributorButton.setEnabled(enabled);
			fProcessAreaButton.setEnabled(enabled);
			if (enabled) {
				updateButtons();
			} else {
				fDeleteButton.setEnabled(false);
				getOkButton().setEnabled(false);
			}
		}
	}
	
	/**
	 * Returns a job that fetches the contributors and the group settings of the
	 * given access group.
	 * 
	 * @param accessGroup  An access group.
	 * @return a job that fetches the contributors and the group settings of the
	 *         given access group.
	 */
	private Job createFetchAccessGroupJob(IAccessGroupHandle accessGroup) {
		return new Job(Messages.AccessGroupEditorDialog_11) {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("", 1000); //$NON-NLS-1$
				try {
					// Progress is split evenly: half for the group itself, half for its member
					// items.
					fOriginalAccessGroup = (IAccessGroup) fTeamRepository.itemManager().fetchCompleteItem(accessGroup, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 500));
					populateDialogFromAccessGroup(new SubProgressMonitor(monitor, 500));
				} catch (TeamRepositoryException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					// On failure the list shows an error placeholder and the controls stay
					// disabled. The job still returns OK, so the error is only logged and shown in
					// the list.
					DisplayHelper.asyncExec(getShell(), new Runnable() {
						public void run() {
							setElements(new String[] { Messages.AccessGroupEditorDialog_12 });
						}
					});
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
	}

	/**
	 * Populates and enables the access group dialog controls with values from
	 * an access group that was successfully fetched from the server.
	 * 
	 * @param monitor  A progress monitor.
	 * @throws TeamRepositoryException
	 */
	private void populateDialogFromAccessGroup(IProgressMonitor monitor) throws TeamRepositoryException {
		List itemHandles = Arrays.asList(fOriginalAccessGroup.getItems());
		final List/**<IItem>*/ items = fTeamRepository.itemManager().fetchCompleteItems(itemHandles, IItemManager.DEFAULT, monitor);
		// The job runs off the UI thread, so widget updates go through the shell's display. The
		// member items are fetched completely before this, so the label provider can read names
		// and archived state.
		DisplayHelper.asyncExec(getShell(), new Runnable() {
			public void run() {
				fNameField.setText(fOriginalAccessGroup.getName());
				fDescriptionField.setText(fOriginalAccessGroup.getDescription());
				setElements(items.toArray(new IItem[items.size()]));
				// The flag must be set before setEnabled(true), because setEnabled calls
				// updateButtons, which keeps OK and delete disabled until fetching is done.
				setFetchingDone();
				setEnabled(true);
			}
		});
	}

	/**
	 * Shows a wizard with which contributors can be added to the list of
	 * members of the access group.
	 */
	private void addContributor() {
		IContributorListWorkingCopy contributorList = createContributorList();
		// Snapshot taken before the wizard opens, so that only contributors picked in the wizard
		// count as new.
		ItemHandleAwareHashSet originalContributors = new ItemHandleAwareHashSet(contributorList.getContributors());
		ContributorEditWizard wizard = new ContributorEditWizard(fTeamRepository, contributorList, false, null);
		wizard.setWindowTitle(Messages.AccessGroupEditorDialog_13);
		wizard.setTitle(Messages.AccessGroupEditorDialog_14);
		wizard.setDescription(Messages.AccessGroupEditorDialog_15);
		wizard.setIncludeArchivedFilter(false);
		wizard.init(null, StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		if (dialog.open() == Window.OK) {
			List<IItem> newInput = new ArrayList<IItem>();
			for (IItem item : getItems()) {
				newInput.add(item);
			}
			for (Object contributor : contributorList.getContributors()) {
				if (!originalContributors.contains(contributor)) {
					// Re-adding a member that was removed in this session only cancels the
					// removal, so the pending change sets hold the net difference from the
					// original group.
					if (!fRemovedMembers.remove(contributor))
						fAddedMembers.add(contributor);
					// Only contributors that are new compared with the snapshot are appended to
					// the current list.
					newInput.add((IContributor) contributor);
				}
			}
			setElements(newInput.toArray(new IItem[newInput.size()]));
			updateButtons();
		}
	}
	
	/**
	 * Creates a contributor list working copy from the items that are currently
	 * elements in this dialog.
	 * 
	 * @return A contributor list working copy with the contributors that are
	 *         currently elements in this dialog.
	 */
	private IContributorListWorkingCopy createContributorList() {
		IContributorListWorkingCopy copy = new ContributorListWorkingCopy(fTeamRepository);
		List<IContributor> contributors = new ArrayList<IContributor>();
		for (IItem item : getItems()) {
			if (item instanceof IContributor)
				contributors.add((IContributor) item);
		}
		copy.addContributors(contributors.toArray(new IContributor[contributors.size()]));
		return copy;
	}
	
	/**
	 * Show the list of all available process areas so one can be
	 * selected to be added as a member to the access group.
	 */
	private void addProcessArea() {
		final ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(getShell(), false, new AccessGroupMemberLabelProvider(), new AccessGroupProcessAreaContentProvider());
		dialog.setTitle(Messages.AccessGroupEditorDialog_16);
		dialog.setMessage(Messages.AccessGroupEditorDialog_17);
		dialog.setEmptyListMessage(Messages.AccessGroupEditorDialog_18);
		new Job(Messages.AccessGroupEditorDialog_19) {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("", 1000); //$NON-NLS-1$
				try {
					final IProcessItemService service = (IProcessItemService) fTeamRepository.getClientLibrary(IProcessItemService.class);
					final List projectAreas = service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
					// The selection dialog opens on the UI thread only after the project areas
					// have arrived.
					DisplayHelper.asyncExec(getShell(), new Runnable() {
						public void run() {
							// The input is a plain array of project areas. The content provider
							// below returns it as the top-level elements.
							dialog.setInput(projectAreas.toArray());
							if (dialog.open() == Window.OK) {
								doAddProcessArea(dialog.getSelectedProcessArea());
							}
						}
					});
				} catch (final TeamRepositoryException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
					// Even when fetching fails, the selection dialog opens, empty, with an error
					// message in place of the list.
					DisplayHelper.asyncExec(getShell(), new Runnable() {
						public void run() {
							ProcessIdeUIPlugin.getDefault().log(e);
							dialog.setEmptyListMessage(Messages.AccessGroupEditorDialog_20);
							dialog.open();
						}
					});
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Adds a process area to the list of members of the access group.
	 * 
	 * @param processArea  A process area.
	 */
	private void doAddProcessArea(IProcessArea processArea) {
		IItem[] input = getItems();
		for (IItem item : input) {
			// Members are matched by item id, so adding an area that is already listed changes
			// nothing.
			if (item.sameItemId(processArea)) {
				return;
			}
		}
		// Same net bookkeeping as for contributors: a process area removed and then re-added
		// leaves both change sets unchanged.
		if (!fRemovedMembers.remove(processArea))
			fAddedMembers.add(processArea);
		IItem newInput[] = new IItem[input.length + 1];
		System.arraycopy(input, 0, newInput, 0, input.length);
		newInput[newInput.length - 1] = processArea;
		setElements(newInput);
		updateButtons();
	}
	
	/**
	 * Removes the selected member from the access group.
	 */
	private void deleteMember() {
		IItem member = (IItem) ((IStructuredSelection) getTableViewer().getSelection()).getFirstElement();
		// Deleting a member that was added in this session drops the pending addition instead of
		// recording a removal.
		if (!fAddedMembers.remove(member))
			fRemovedMembers.add(member);
		List<IItem> newInput = new ArrayList<IItem>();
		for (IItem item : getItems()) {
			// Filtering by item id rather than identity removes every listed entry for that item.
			if (!item.sameItemId(member)) {
				newInput.add(item);
			}
		}
		setElements(newInput.toArray(new IItem[newInput.size()]));
		updateButtons();
	}

	/**
	 * @return group members
	 */
	private IItem[] getItems() {
		// With no input set yet, this returns an empty array rather than null.
		return (getTableViewer().getInput() != null ?  (IItem[]) getTableViewer().getInput() : new IItem[0]);
	}

	/**
	 * Saves this dialog's contents to the server and closes the dialog on
	 * success.
	 */
	private void save() {
		setEnabled(false);
		hideErrorMessage();
		final IItem[] input = getItems();
		// A text placeholder replaces the members while saving. The real items are captured first
		// so they can be restored if the save fails.
		setElements(new String[] { Messages.AccessGroupEditorDialog_21 });
		if (fOriginalAccessGroup == null) {
			// Create mode builds a fresh item. Edit mode modifies a working copy of the fetched
			// group, so the original stays available for the dirty checks.
			fNewAccessGroup = (IAccessGroup) IAccessGroup.ITEM_TYPE.createItem();
		} else {
			fNewAccessGroup = (IAccessGroup) fOriginalAccessGroup.getWorkingCopy();
		}
		applyChanges();

		new Job(Messages.AccessGroupEditorDialog_22) {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("", 1000); //$NON-NLS-1$
				try {
					IAccessGroupClientService service = (IAccessGroupClientService) fTeamRepository.getClientLibrary(IAccessGroupClientService.class);
					// The server's returned item replaces the working copy, so getAccessGroup
					// hands back the saved state.
					fNewAccessGroup = service.save(fNewAccessGroup, monitor);
					DisplayHelper.asyncExec(getShell(), new Runnable() {
						public void run() {
							// save() disabled the OK button through setEnabled(false). It is
							// enabled again before the dialog closes through the inherited OK
							// handling.
							getOkButton().setEnabled(true);
							// The dialog closes only here, after the server save has succeeded. On
							// failure it stays open with the error shown.
							superOkPressed();
						}
					});
				} catch (final TeamRepositoryException e) {
					DisplayHelper.asyncExec(getShell(), new Runnable() {
						public void run() {
							setEnabled(true);
							showErrorMessage(e.getMessage());
							setElements(input);
						}
					});
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Applies the values of the dialog controls to the access group working
	 * copy.
	 */
	private void applyChanges() {
		// The name is stored trimmed. The description is stored exactly as typed.
		fNewAccessGroup.setName(fNameField.getText().trim());
		fNewAccessGroup.setDescription(fDescriptionField.getText());
		for (Object item : fAddedMembers) {
			// Both checks run, so an item matching both handle types is applied twice.
			if (item instanceof IContributorHandle)
				fNewAccessGroup.add((IContributorHandle) item);
			if (item instanceof IProcessAreaHandle)
				fNewAccessGroup.add((IProcessAreaHandle) item, IAccessGroup.ReadAccessContextType.MEMBERS);
		}
		for (Object item : fRemovedMembers) {
			if (item instanceof IContributorHandle)
				fNewAccessGroup.remove((IContributorHandle) item);
			if (item instanceof IProcessAreaHandle)
				fNewAccessGroup.remove((IProcessAreaHandle) item);
		}
	}

	/**
	 * Shows the given text in the error message label at the top of the dialog.
	 * 
	 * @param text  The text to be shown.
	 */
	private void showErrorMessage(String text) {
		fErrorMessage.setText(text);
		((GridData) fErrorMessage.getParent().getLayoutData()).exclude = false;
		// The shell is packed again so it grows to fit the now visible error row.
		getShell().pack();
		getShell().layout();
	}
	
	/**
	 * Hides the error message label at the top of the dialog.
	 */
	private void hideErrorMessage() {
		GridData data = (GridData) fErrorMessage.getParent().getLayoutData();
		// Repacking is skipped when the row is already hidden, which avoids resizing the shell on
		// every save.
		if (!data.exclude) {
			data.exclude = true;
			getShell().pack();
			getShell().layout();
		}
	}

	public boolean close() {
		// Disposing the manager releases every image created through it, including those made by
		// the label providers.
		fResourceManager.dispose();
		return super.close();
	}
	
	private class AccessGroupMemberLabelProvider extends ProcessLabelProvider {
		public AccessGroupMemberLabelProvider() {
			super(false);
		}

		public void updateLabel(ViewerLabel label, Object element) {
			if(element instanceof IContributor){
				if(((IContributor) element).isArchived()){
					label.setText(NLS.bind(Messages.AccessGroupEditorDialog_23, ((IContributor) element).getName()));
					// The archived-user image comes from a different ImagePool class than the one
					// imported above.
					label.setImage(fResourceManager.createImageWithDefault(com.ibm.team.process.internal.rcp.ui.ImagePool.ARCHIVED_USER));
				}else{
					label.setText(((IContributor) element).getName());
					label.setImage(fResourceManager.createImageWithDefault(ImagePool.USER));
				}
			} else {
				super.updateLabel(label, element );
			}
		}
	}
	
	/**
	 * 
	 * Special content provider that doesn't filter out the root.
	 *
	 */
	private static class AccessGroupProcessAreaContentProvider extends ProcessAreaContentProvider {

		public Object[] getChildren(Object parentElement) {
			// An array input is returned whole as the children, so the root project areas
			// themselves are listed.
			if (parentElement instanceof Object[]) {
				return (Object[]) parentElement;
			} else {
				return super.getChildren(parentElement);
			}
		}
	}
}
