/*
 * A JFace status dialog for creating a buildable subset, which is a named set of buildable file
 * descriptors tied to a build definition, or for editing an existing one. Passing a build
 * definition handle puts the dialog in edit mode. In that mode the constructor schedules
 * background jobs that fetch the subset and the full build definition, then fill and re-enable the
 * widgets on the UI thread. The user picks a build definition, adds files through a manual,
 * work-item or rule selection dialog, and removes them from a list, and validate() updates the
 * status line after each change. Pressing OK closes the dialog, and a further job creates, updates
 * or renames the subset through the buildable subset client, then refreshes an optional tree node.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.buildablesubset.client.ClientFactory;
import com.ibm.team.enterprise.buildablesubset.client.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.Folder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * The UI thread and the background jobs share state through plain fields. The jobs write the
 * subset values, build definition and path map, and runnables posted with asyncExec copy them into
 * the widgets.
 */
public class BuildSubsetDialog extends StatusDialog {

	/**
	 * Set once in the constructor when a build definition handle is given. It selects the
	 * edit-time widget prefill and the update or rename branch in okPressed.
	 */
	private boolean fIsEdit = false;
	private Composite nameComposite, selectionGroup;
	private ITeamRepository fRepository = null;
	private IBuildDefinitionHandle fBuildDefHandle = null;
	private IProjectAreaHandle fProjectAreaHandle = null;
	private IContributorHandle fContributorHandle = null;
	/**
	 * Label the subset had when it was loaded. okPressed compares it, ignoring case, with
	 * fSubsetName to tell an in-place update from a rename.
	 */
	private String fOriginalSubsetName = null;
	private String fSubsetName = null;
	private String fSubsetDescription = null;
	private IBuildDefinition fBuildDefinition = null;
	/**
	 * Working set of files in the subset. Because it is a HashSet, adding a descriptor equal to
	 * one already present leaves it unchanged. In create mode it stays null until the first
	 * successful add.
	 */
	private Set<IBuildableFileDesc> fBuildableFileSet = null; 
	/**
	 * Created lazily by getButtonListener and shared by every push and radio button.
	 */
	private SelectionListener buttonListener = null;
	private Button buildDefinitionBrowseButton, privateButton, publicButton, manualButton, workitemButton, ruleButton;
	private Button addButton, deleteButton;
	private Text nameText, descText, buildDefinitionText;
	private AbstractEnterpriseExtensionsNode fTargetNode = null;
	private ListViewer fileList;
	/**
	 * Written by the background job in okPressed, so it stays null until that job has run. It is
	 * also set to null after an in-place update, because that path makes no create call.
	 */
	private String lastTimestampOfBuildSubsetCreation;
	/**
	 * Maps a file item UUID to its resolved SCM path. resolvePaths builds it at most once, and the
	 * list's label provider reads it for descriptors that carry no path of their own.
	 */
	private Map<UUID, String> scmPathMap = null;

	BuildSubsetDialog(Shell parent, ITeamRepository repo, IBuildDefinitionHandle buildDefHandle) throws TeamRepositoryException {
		// Passes a null project area, target node and subset handle. The non-null build definition
		// still sets edit mode, but with no subset handle no fetch jobs are scheduled.
		this(parent, repo, null, buildDefHandle, null);	
	}
	
	/**
	 * Constructor
	 * @param parent The parent shell
	 * @param repo The team repository
	 * @param projectAreaHandle The project area handle
	 * @param buildDefHandle The build definition of the subset (a non-null value puts the dialog in edit mode)
	 * @param targetNode The enterprise node to refresh to reflect changes to the current subset
	 */
	public BuildSubsetDialog(Shell parent, ITeamRepository repo, IProjectAreaHandle projectAreaHandle, IBuildDefinitionHandle buildDefHandle, AbstractEnterpriseExtensionsNode targetNode) throws TeamRepositoryException {
		this(parent, repo, projectAreaHandle, buildDefHandle, targetNode, null);
	}
	/**
	 * The fields are assigned before initSubsetValues because the fetch jobs read fRepository and
	 * fBuildDefHandle.
	 */
	public BuildSubsetDialog(Shell parent, ITeamRepository repo, IProjectAreaHandle projectAreaHandle, IBuildDefinitionHandle buildDefHandle, AbstractEnterpriseExtensionsNode targetNode, IBuildableSubsetHandle subsetHandle) throws TeamRepositoryException {
		super(parent);
		fRepository = repo;
		fBuildDefHandle = buildDefHandle;
		fProjectAreaHandle = projectAreaHandle;
		fTargetNode = targetNode;

		// If we are editing, fetch information about the given subset
		if(fBuildDefHandle != null) {
			fIsEdit = true;
			// This runs before createDialogArea, so the widget fields are still null here. All
			// display updates happen later, in the jobs' asyncExec runnables.
			initSubsetValues(subsetHandle);
		}
		
		setTitle(Messages.BuildableSubsetSelectionDialog_DIALOG_TITLE);
	}

	/**
	 * Disables the name and selection controls if they exist, then schedules two independent jobs:
	 * one loads the subset's label, description and files, the other loads the full build
	 * definition. Both jobs call resolvePaths, which needs both the definition and the file set,
	 * so the path map is built by the first call that finds both present. The job whose call built
	 * the map then resets the list input so the labels show resolved paths.
	 */
	private void initSubsetValues(final IBuildableSubsetHandle subsetHandle) throws TeamRepositoryException {

		// Disable the UI widgets while the long-running jobs are fetching the necessary information
		if(nameComposite != null && !nameComposite.isDisposed()) {
			for(Control childControl : nameComposite.getChildren()) {
				if(!childControl.isDisposed())
					childControl.setEnabled(false);
			}
		}
		if(selectionGroup != null && !selectionGroup.isDisposed()) {
			for(Control childControl : selectionGroup.getChildren()) {
				if(!childControl.isDisposed())
					childControl.setEnabled(false);
			}
		}
		
		// Get the build subset, we can show the other fields  
		if(subsetHandle != null) {		
			Job fetchSubsetJob = new TeamBuildJob(Messages.EnterpriseRequestBuildSection_JOBNAME_FETCHSUBSETS, false, fRepository) {

				private IBuildableSubset subset = null;
				// Kept in the job so that runProtected can hand the result of resolvePaths to
				// jobFinished.
				private boolean resolvePaths = false;
				
				protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {			
					IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(fRepository);
					// The subset is looked up by label and build definition UUID. If nothing comes
					// back, the name, description and file fields keep their previous values.
					subset = client.getBuildableSubset(subsetHandle.getLabel(), subsetHandle.getBuildDefinitionId().getUuidValue());
					if (subset != null) {
						fSubsetName = fOriginalSubsetName = subset.getLabel();
						fSubsetDescription = subset.getDescription();
						fBuildableFileSet = new HashSet<IBuildableFileDesc>(subset.getBuildableFileDescs());
					}
					// Runs off the UI thread and may issue several repository queries.
					resolvePaths = resolvePaths();
					return Status.OK_STATUS;
				}
				
				// Widget work is posted with asyncExec because jobFinished runs on a job thread
				// rather than the display thread.
				protected void jobFinished(IStatus status) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Iterate over all controls and enable them
							for(Control control : nameComposite.getChildren()) {
								// The build definition text is never enabled. The browse button is
								// re-enabled by the build definition job's runnable instead of
								// here.
								if (control != buildDefinitionBrowseButton && control != buildDefinitionText)
									control.setEnabled(true);
							}
							for(Control control : selectionGroup.getChildren()) {
								control.setEnabled(true);
							}
							
							if(nameText != null && !nameText.isDisposed())
								nameText.setText(fSubsetName);
							if (descText != null && !descText.isDisposed())
								descText.setText(fSubsetDescription);
							// Resetting the input with a fresh list makes the viewer ask for
							// labels again, and these now find entries in scmPathMap.
							if (resolvePaths)
								fileList.setInput(Arrays.asList(fBuildableFileSet.toArray()));
						}
					});
				}
			};

			Job fetchBuildDefinitionJob = new TeamBuildJob(Messages.BuildSubsetDialog_JOB_FETCH_BUILDDEF, false, fRepository) {
				private IBuildDefinition buildDefinition = null;
				private boolean resolvePaths = false;

				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					// Fetched with the job's monitor and stored in the shared field, so the browse
					// handler, getWorkspaceHandle and the widget prefill can all use it.
					buildDefinition = (IBuildDefinition) fRepository.itemManager().fetchCompleteItem(fBuildDefHandle, IItemManager.DEFAULT, monitor);
					
					fBuildDefinition = buildDefinition;
					
					resolvePaths = resolvePaths();
					
					return Status.OK_STATUS;
				}

				@Override
				protected void jobFinished(IStatus status) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (fBuildDefinition != null) {
								if (buildDefinitionText != null && !buildDefinitionText.isDisposed()) {
									// The text shows the readable id, while the widget data
									// carries the UUID string.
									buildDefinitionText.setData(fBuildDefinition.getItemId().getUuidValue());
									buildDefinitionText.setText(fBuildDefinition.getId());
									// Files can be added only once a build definition id is shown,
									// since every add dialog is built from the build definition.
									if (addButton != null && !addButton.isDisposed())
										addButton.setEnabled(!buildDefinitionText.getText().equalsIgnoreCase(""));
								}
							}
							if (buildDefinitionBrowseButton != null && !buildDefinitionBrowseButton.isDisposed())
								buildDefinitionBrowseButton.setEnabled(true);
							if (resolvePaths)
								fileList.setInput(Arrays.asList(fBuildableFileSet.toArray()));
							
							// Revalidates because the build definition text may just have been
							// filled.
							validate();	
						}
					});
				}
			};
			
			fetchSubsetJob.schedule();
			fetchBuildDefinitionJob.schedule();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {		
		// The sections are stacked top to bottom. validate() runs last because it reads nameText
		// and buildDefinitionText, which must already exist.
		Composite composite = (Composite) super.createDialogArea(parent);

		// Top part
		createIdWidgets(composite);

		// Middle part
		createOwnershipWidgets(composite);

		// Bottom part
		createFileSelectionWidgets(composite);

		validate();
		
		return composite;
	}

	private void createIdWidgets(Composite composite) {
		nameComposite = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameComposite);
		// Three columns: each label takes one. The name and description fields span the other two,
		// and the build definition row splits them between its text and the browse button.
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(nameComposite);

		Label instructionLabel = new Label (nameComposite, SWT.NONE);
		instructionLabel.setText(Messages.BuildableSubsetSelectionDialog_DIALOG_INSTRUCTION);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(instructionLabel);
		
		// Name
		Label nameLabel = new Label(nameComposite, SWT.NULL);
		nameLabel.setText(Messages.BuildSubsetDialog_LABEL_NAME);
		GridDataFactory.fillDefaults().applyTo(nameLabel);
		nameText = new Text(nameComposite, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).span(2,1).applyTo(nameText);
		// In edit mode the fetch job is usually still running, so fSubsetName is often null here.
		// The job's runnable fills the text later.
		if (fIsEdit) {
			if (fSubsetName != null) {
				nameText.setText(fSubsetName);
			}
		}
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {				
				// validate() reads nameText directly, so updating fSubsetName after it does not
				// affect the check.
				validate();
				fSubsetName = nameText.getText();
			}			
		});

		// Description
		Label descLabel = new Label(nameComposite, SWT.NULL);
		descLabel.setText(Messages.BuildSubsetDialog_LABEL_DESCRIPTION);
		GridDataFactory.fillDefaults().applyTo(descLabel);
		descText = new Text(nameComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		FontData[] data = descText.getFont().getFontData();
		// The minimum height is six times the height of the first FontData, e.g. a height of 9
		// gives 54.
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).minSize(SWT.DEFAULT, (data[0].getHeight()) * 6).applyTo(descText);
		if (fIsEdit) {
			if (fSubsetDescription != null) {
				descText.setText(fSubsetDescription);
			}
		}
		descText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {				
				validate();
				fSubsetDescription = descText.getText();
			}			
		});
		
		// Build definition selection
		Label buildDefinitionLabel = new Label(nameComposite, SWT.NULL);
		buildDefinitionLabel.setText(Messages.BuildSubsetDialog_LABEL_BUILDDEF);
		GridDataFactory.fillDefaults().applyTo(buildDefinitionLabel);
		buildDefinitionText = new Text(nameComposite, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(buildDefinitionText);
		// In edit mode this is usually false here, for the same reason as the name. The job's
		// runnable sets both the text and the data once the definition arrives.
		if (fIsEdit && fBuildDefinition != null) {
			buildDefinitionText.setData(fBuildDefinition.getItemId().getUuidValue());
			buildDefinitionText.setText(fBuildDefinition.getId());
		}
		// The user cannot type here; only the browse dialog or the fetch job changes the text.
		buildDefinitionText.setEnabled(false);
		buildDefinitionBrowseButton = new Button(nameComposite, SWT.PUSH);
		buildDefinitionBrowseButton.setText(Messages.BuildSubsetDialog_BUTTON_BUILDDEF_BROWSE);
		buildDefinitionBrowseButton.addSelectionListener(getButtonListener());
	}

	/**
	 * Delegate method for creating widgets for ownership section
	 */
	private void createOwnershipWidgets(Composite composite) {
		Group ownershipGroup = new Group(composite, SWT.NONE);
		// exclude(true) keeps the group and each of its children out of the grid layout, so they
		// take no space. Building them still records the owner that okPressed uses.
		GridDataFactory.fillDefaults().exclude(true).applyTo(ownershipGroup);
		GridLayoutFactory.fillDefaults().numColumns(3).margins(5, 5).equalWidth(false).applyTo(ownershipGroup);
		ownershipGroup.setText(Messages.BuildSubsetDialog_GROUP_OWNERSHIP);

		// Owner
		Label ownerLabel = new Label(ownershipGroup, SWT.NONE);
		ownerLabel.setText(Messages.BuildSubsetDialog_LABEL_OWNER);
		GridDataFactory.fillDefaults().exclude(true).applyTo(ownerLabel);
		Text ownerText = new Text(ownershipGroup, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).exclude(true).applyTo(ownerText);
		ownerText.setEnabled(false);
		IContributor fContributor= fRepository.loggedInContributor();
		// The owner handle is built from the logged-in contributor's item id with no state id.
		// okPressed writes its UUID as the subset owner.
		fContributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(fContributor.getItemId(), null);
		ownerText.setText(fContributor.getName());

		// Visibility
		Label visibilityLabel = new Label(ownershipGroup, SWT.NULL);
		visibilityLabel.setText(Messages.BuildSubsetDialog_LABEL_VISIBILITY);
		GridDataFactory.fillDefaults().exclude(true).applyTo(visibilityLabel);
		privateButton = new Button(ownershipGroup, SWT.RADIO);
		privateButton.setText(Messages.BuildSubsetDialog_BUTTON_PRIVATE);
		// Private is the preselected visibility.
		privateButton.setSelection(true);
		GridDataFactory.fillDefaults().exclude(true).applyTo(privateButton);
		publicButton = new Button(ownershipGroup, SWT.RADIO);
		publicButton.setText(Messages.BuildSubsetDialog_BUTTON_PUBLIC);
		GridDataFactory.fillDefaults().exclude(true).applyTo(publicButton);
	}

	/**
	 * Delegate method for creating widgets for buildable file searching section
	 */
	private void createFileSelectionWidgets(Composite composite) {
		selectionGroup = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(selectionGroup);
		// Two columns: the radio row spans both, then the list sits on the left and the add and
		// delete buttons on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(selectionGroup);

		// Left side top composite (for buttons)
		Composite selectionButtonComposite = new Composite(selectionGroup, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(selectionButtonComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(selectionButtonComposite);

		// Left side top (Buttons)
		// Manual
		manualButton = new Button(selectionButtonComposite, SWT.RADIO);
		manualButton.setText(Messages.BuildSubsetDialog_BUTTON_MANUAL);
		manualButton.setSelection(true);
		manualButton.addSelectionListener(getButtonListener());
		GridDataFactory.fillDefaults().applyTo(manualButton);

		// Workitem
		workitemButton = new Button(selectionButtonComposite, SWT.RADIO);
		workitemButton.setText(Messages.BuildSubsetDialog_BUTTON_WORKITEM);
		workitemButton.addSelectionListener(getButtonListener());
		GridDataFactory.fillDefaults().applyTo(workitemButton);

		// Rule
		ruleButton = new Button(selectionButtonComposite, SWT.RADIO);
		ruleButton.setText(Messages.BuildSubsetDialog_BUTTON_RULE);
		ruleButton.addSelectionListener(getButtonListener());
		GridDataFactory.fillDefaults().applyTo(ruleButton);

		//	Left side bottom composite (for viewer)
		Composite viewerComposite = new Composite(selectionGroup, SWT.NONE);
		GridDataFactory.fillDefaults().span(1, 1).grab(true, true).applyTo(viewerComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(viewerComposite);

		// Left side bottom (Viewer)
		fileList = new ListViewer(viewerComposite);
		fileList.setContentProvider(new IStructuredContentProvider() {
			// Caches the list passed as input. Any input that is not a List is ignored and leaves
			// the previous list in place.
			List<IBuildableFileDesc> elementList = null;

			public void dispose() {
			}

			@SuppressWarnings("unchecked")
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				if(newInput instanceof List) {
					elementList = (List<IBuildableFileDesc>)newInput;
				}
			}

			// Returns an empty array until a List input has been set.
			public Object[] getElements(Object inputElement) {
				if(elementList != null) {
					return elementList.toArray();
				}
				return new Object[0];
			}
		});
		fileList.setLabelProvider(new LabelProvider() {
			  public String getText(Object element) {
				  if (element instanceof IBuildableFileDesc) {
					  // The descriptor's own SCM path wins, and the map lookup by file item id is
					  // the fallback. If both are missing, the label text is null.
					  String path = ((IBuildableFileDesc) element).getScmPath();
					  if (path == null && scmPathMap != null)
						  path = scmPathMap.get(UUID.valueOf(((IBuildableFileDesc) element).getFileItemId()));
					  return path;  
				  }
				  // Elements that are not descriptors, such as the empty-string placeholder, are
				  // shown through toString.
				  return element.toString();
			  }
			});
		fileList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				final ISelection listSelection = event.getSelection();
				Object firstObject = null;
				if (!listSelection.isEmpty()) {
					firstObject = ((StructuredSelection) listSelection).getFirstElement();
				}
				// Delete is enabled only for a real descriptor. Selecting the placeholder gives a
				// String first element and disables it. An empty selection leaves firstObject
				// null, so the result is !isEmpty(), which is false.
				deleteButton.setEnabled(firstObject != null ? (!(firstObject instanceof String)) : !listSelection.isEmpty());
			}
		});
		// Sorts the rows by label text using the default viewer sorter.
		fileList.setSorter(new ViewerSorter());
		// A new subset starts with a single empty-string placeholder, so the list shows one blank
		// row rather than none.
		if (fIsEdit && (fBuildableFileSet != null)) {
			fileList.setInput(Arrays.asList(fBuildableFileSet.toArray()));
		}
		else
			fileList.setInput(Arrays.asList(new String[]{""}));
		GridDataFactory.fillDefaults().grab(true, true).minSize(300, 150).applyTo(fileList.getControl());

		// Right side composite (for 2 buttons)
		Composite buttonComposite = new Composite(selectionGroup, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(buttonComposite);
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(Messages.BuildSubsetDialog_BUTTON_ADD);
		// Same rule as in the fetch job and the browse handler: add stays disabled until a build
		// definition id is shown.
		addButton.setEnabled(!buildDefinitionText.getText().equalsIgnoreCase(""));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(addButton);
		addButton.addSelectionListener(getButtonListener());
		deleteButton = new Button(buttonComposite, SWT.PUSH);
		deleteButton.setText(Messages.BuildSubsetDialog_BUTTON_DELETE);
		deleteButton.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(deleteButton);
		deleteButton.addSelectionListener(getButtonListener());
	}

	/**
	 * Factory method for generating button(s) listener
	 * 
	 * @return A common selection listener for multiple buttons.
	 */
	private SelectionListener getButtonListener() {
		// One listener dispatches on the event source by identity, so a source not matched below
		// does nothing. The radio buttons also reach it and fall through every branch.
		if(buttonListener == null) {
			buttonListener = new SelectionListener() {
				public void widgetDefaultSelected(final SelectionEvent e) {
					// No-op
				}
				public void widgetSelected(final SelectionEvent e) {
					final Object sourceObject = e.getSource();

					// Add
					if(sourceObject == addButton) {
						SelectionStatusDialog dialog = null;
						// The radio chosen before clicking add decides which dialog opens. Each
						// dialog is built from the current build definition handle.
						if(manualButton.getSelection()) {
							dialog = new BuildSubsetFileSelectionDialog2(getShell(), fRepository, fBuildDefHandle);
							((BuildSubsetFileSelectionDialog2) dialog).setComparator(new ViewerComparator() {
								@Override
								public int compare(Viewer viewer, Object e1, Object e2) {
									
									if (e1 instanceof Component && e2 instanceof Component) {
										return super.getComparator().compare(((Component)e1).getName(), ((Component)e2).getName());
									}
									if (e1 instanceof Folder && e2 instanceof Folder) {
										return super.getComparator().compare(((Folder)e1).getName(), ((Folder)e2).getName());
									}
									if (e1 instanceof FileItem && e2 instanceof FileItem) {
										return super.getComparator().compare(((FileItem)e1).getName(), ((FileItem)e2).getName());
									}
									return 1;
								}
								
							});
						}
						else if(workitemButton.getSelection()) {
							dialog = new BuildSubsetWorkItemSelectionDialog(getShell(), fRepository, fBuildDefHandle, true);
						}
						else if(ruleButton.getSelection()) {
							// The rule dialog also needs the build definition's workspace, which
							// is fetched synchronously here on the UI thread.
							dialog = new BuildSubsetRuleSelectionDialog(getShell(), fRepository, getWorkspaceHandleFromBuildDefinition(fBuildDefHandle), fBuildDefinition);
						}
						
						// Add only the file descriptors that have an SCM path
						if(dialog != null && dialog.open() == SelectionDialog.OK) {
							if(fBuildableFileSet == null)
								fBuildableFileSet = new HashSet<IBuildableFileDesc>();
							
							// The raw results are copied into a typed array. arraycopy throws
							// ArrayStoreException if any result is not an IBuildableFileDesc.
							IBuildableFileDesc[] descs = new IBuildableFileDesc[dialog.getResult().length];
				            System.arraycopy(dialog.getResult(), 0, descs, 0, dialog.getResult().length);
				            List<IBuildableFileDesc> descsList = new ArrayList<IBuildableFileDesc>(Arrays.asList(descs));
				            // Drops descriptors with no SCM path, e.g. three results with one null
				            // path add two. Removal is from the list copy, so iterating the array
				            // is unaffected.
				            for (IBuildableFileDesc bfDesc : descs) {
				            	if (bfDesc.getScmPath() == null) {
				            		descsList.remove(bfDesc);
				            	}
				            }
				            // The input is reset only when something was added. The set ignores
				            // descriptors equal to files already in the subset.
				            if (descsList.size() > 0) {
				    			fBuildableFileSet.addAll(descsList);
				    			fileList.setInput(Arrays.asList(fBuildableFileSet.toArray()));
				            }
				            
				            fileList.refresh();
							validate();
						}
					}

					// Delete
					else if(sourceObject == deleteButton) {
						// Removes every selected element from the set. A selected placeholder
						// string matches nothing and leaves the set as it is.
						StructuredSelection selectedFiles = (StructuredSelection) fileList.getSelection();
						List selectedFilesList = selectedFiles.toList();
						fBuildableFileSet.removeAll(selectedFilesList);
						fileList.setInput(Arrays.asList(fBuildableFileSet.toArray()));
						// Delete stays enabled while any files remain, e.g. removing one of three
						// leaves it enabled even though the new input clears the selection.
						deleteButton.setEnabled((fBuildableFileSet.size() > 0));
						validate();
					}

					// Build definition
					else if(sourceObject == buildDefinitionBrowseButton) {
						// The dialog offers build definitions for the project area given to the
						// constructor.
						BuildSubsetDefinitionSelectionDialog dialog = new BuildSubsetDefinitionSelectionDialog(fProjectAreaHandle, getShell());
						if(dialog.open() == Window.OK) {
							IBuildDefinition definition = dialog.getFirstSelectedBuildDefinition();
							// Updates the cached definition, the text with its UUID data, and the
							// handle together, so later add dialogs and okPressed use the new
							// choice.
							fBuildDefinition = definition;
							buildDefinitionText.setData(fBuildDefinition.getItemId().getUuidValue());
							buildDefinitionText.setText(fBuildDefinition.getId());
							fBuildDefHandle = (IBuildDefinitionHandle)definition.getItemHandle();
						}
						// Recomputed even on cancel, which leaves the previous text in place.
						addButton.setEnabled(!buildDefinitionText.getText().equalsIgnoreCase(""));
						validate();
					}
				}
			};
		}
		return buttonListener;
	}

	/**
	 * Checks in a fixed order and reports only the first failure: the name, then a shown build
	 * definition, then at least one file. The initial OK status is replaced at once by
	 * validateName's result.
	 */
	private void validate() {
		IStatus status = new Status(IStatus.OK, "com.ibm.team.enterprise.build.ui", "");
		status = validateName();
		if (status.isOK()) {			
			if (buildDefinitionText.getText().equalsIgnoreCase(""))
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Messages.BuildSubsetDialog_ERROR_NOBUILDDEF);
			else if (fBuildableFileSet == null || fBuildableFileSet.isEmpty())
				status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Messages.BuildSubsetDialog_ERROR_NOBUILDABLEFILES);
		}

		updateStatus(status);
	}
	
	/**
	 * A name passes if it is not empty after trimming and every character is a letter, digit,
	 * space character, +, -, . or a parenthesis. For example, App (v1.0) passes, while a/b fails
	 * at the slash, and the error names that character.
	 */
	private IStatus validateName() {
		IStatus status = new Status(IStatus.OK, "com.ibm.team.enterprise.build.ui", "");
		String nameToValidate = nameText.getText();
		
		// Check if the name is empty
		if (nameToValidate.trim().equalsIgnoreCase("")) {
			status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Messages.BuildSubsetDialog_ERROR_NOSUBSETNAME);
		}
		if (status.isOK()) {
			// Check for invalid characters
			for (int i = 0; i < nameToValidate.length(); i++) {
				char ch = nameToValidate.charAt(i);
				if (!Character.isLetterOrDigit(ch) && !Character.isSpaceChar(ch) 
						&& (ch != '+') && (ch != '-') && (ch != '.') && (ch != '(') && (ch != ')')) {
					status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", NLS.bind(Messages.BuildSubsetDialog_ERROR_INVALIDCHAR, Character.valueOf(ch)));
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * Get the workspace handle for the build definition input parameter
	 */
	private IWorkspaceHandle getWorkspaceHandleFromBuildDefinition(IBuildDefinitionHandle bdHandle) {
		IWorkspaceHandle wsHandle = null;
		try {
			// Fetches the full definition synchronously with no progress monitor. A repository
			// failure is printed and yields null.
			IBuildDefinition buildDef = (IBuildDefinition) fRepository.itemManager().fetchCompleteItem(bdHandle, IItemManager.DEFAULT, null);
			// The workspace UUID property id is resolved through the dependency build property
			// factory rather than used directly as a key.
			String wsPropertyId = DependencyBuildPropertyFactory.getInstance().resolvePropertyId("teamz.scm.workspaceUUID", buildDef);
			IBuildProperty buildProperty = buildDef.getProperty(wsPropertyId);
			if (buildProperty == null) {
				return null;
			}
			
			// The property value is parsed as the workspace UUID, and no state id is attached to
			// the handle.
			wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(buildProperty.getValue()), null);
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
		return wsHandle;
	}
	@Override
	protected void okPressed() {
		// super.okPressed() runs first, so the dialog closes before the save job is scheduled.
		super.okPressed();
		
		// The subset is built from the fields kept in step with the widgets. fBuildableFileSet is
		// non-null here because validate() reports an error, blocking OK, while it is null or
		// empty.
		final IBuildableSubset subset = new BuildableSubset();
		subset.setOwnerID(fContributorHandle.getItemId().getUuidValue());
		subset.setLabel(fSubsetName);
		subset.setDescription(fSubsetDescription);
		subset.setBuildDefinitionUUID(fBuildDefHandle.getItemId().getUuidValue());
		subset.setBuildableFileDescs(Arrays.asList(fBuildableFileSet.toArray(new IBuildableFileDesc[0])));
		final IBuildableSubset modifiedSubset = subset;
		
		/**
		 * Job for modifying Buildable Subsets
		 */
		Job updateSubsetJob = new TeamBuildJob(Messages.EnterpriseRequestBuildSection_JOBNAME_GENERALSUBSETS, false, fRepository) {
			private String jobTimestamp = null;

			protected IStatus runProtected(final IProgressMonitor monitor) throws Exception {
				IBuildableSubsetClient client = (IBuildableSubsetClient) fRepository
						.getClientLibrary(IBuildableSubsetClient.class);

				try {
					// If the label is unchanged (ignoring case), the subset is updated in place,
					// keyed by the new slug. A rename creates the new subset first, then deletes
					// the old one by the slug built from the original name and the build
					// definition UUID, so a create that throws skips the delete.
					if (fIsEdit) {
						if (fOriginalSubsetName.equalsIgnoreCase(fSubsetName)) {
							client.updateBuildableSubset(modifiedSubset.getNewSlug(), modifiedSubset);
						}
						else {
							jobTimestamp = client.createBuildableSubset(modifiedSubset);
							client.deleteBuildableSubset(BuildableSubsetUtil.getSlug(fOriginalSubsetName, modifiedSubset.getBuildDefinitionUUID()));
						}
					}
					else {
						jobTimestamp = client.createBuildableSubset(modifiedSubset);
					}
				}
				catch (TeamRepositoryException e) {
					// Repository errors are only printed. The job still reports OK and stores
					// whatever timestamp it obtained, which may be null.
					e.printStackTrace();
				}
				lastTimestampOfBuildSubsetCreation = jobTimestamp;
				return Status.OK_STATUS;
			}
			
			@Override
			protected void jobFinished(IStatus status) {
				// The tree refresh must happen on the display thread, and it is skipped when no
				// target node was given.
				Display.getDefault().asyncExec(new Runnable () {
					public void run() {
						if (fTargetNode != null)
							((EnterpriseExtensionsDomainContentProvider) fTargetNode.getDomain().getContentProvider()).updateTreeViewer(fTargetNode);
					}
				});
			}
		};
		updateSubsetJob.schedule();
	}

	/**
	 * @return timestamp of the last buildable subset creation
	 */
	public String getLastTimestampOfBuildSubsetCreation() {
		return lastTimestampOfBuildSubsetCreation;
	}

	/**
	 * Reads the workspace UUID property of the cached build definition. A missing definition, a
	 * missing property or any exception gives null.
	 */
	private IWorkspaceHandle getWorkspaceHandle() {
		if (fBuildDefinition == null)
			return null;

		try {
			String workspaceUUIDProperty = DependencyBuildPropertyFactory.getInstance().resolvePropertyId("teamz.scm.workspaceUUID", fBuildDefinition);
			String workspaceUUID = fBuildDefinition.getPropertyValue(workspaceUUIDProperty, null);
			if (workspaceUUID == null)
				return null;
				
			IWorkspaceHandle handle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
			return handle;
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Builds scmPathMap from the file set in one pass and returns true only for the call that
	 * builds it. Every early exit returns false without touching the map, including when the map
	 * already exists.
	 */
	private boolean resolvePaths() throws TeamRepositoryException {
		// In some cases, path has already been resolved, just return
		if (scmPathMap != null)
			return false;
		
		// Need repository to resolve paths
		if (fRepository == null)
			return false;
		
		// Cannot resolve paths if we don't know the workspace for the build definition
		IWorkspaceHandle workspaceHandle = getWorkspaceHandle();
		if (workspaceHandle == null) {
			return false;
		}
		
		// Must have a workspace connection in order to resolve a path for each item id
		IWorkspaceConnection wsConn = SCMPlatform.getWorkspaceManager(fRepository).getWorkspaceConnection(workspaceHandle, null);
		if (wsConn == null) {
			return false;
		}
		
		// No need to resolve paths without a buildable file set
		if (fBuildableFileSet == null)
			return false;

		// Setup the structure needed to locate ancestors
		// Map of component id to list of versionable handles in that component
		Map<UUID, List<IVersionableHandle>> componentVersionableMap = new HashMap<UUID, List<IVersionableHandle>>();
		for (IBuildableFileDesc buildableFileDesc: fBuildableFileSet) {	
			UUID componentUUID = UUID.valueOf(buildableFileDesc.getComponentId());
			List<IVersionableHandle> versionableHandles = componentVersionableMap.get(componentUUID);
			if (versionableHandles == null) {
				versionableHandles = new ArrayList<IVersionableHandle>();
				componentVersionableMap.put(componentUUID, versionableHandles);
			}
			versionableHandles.add((IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(buildableFileDesc.getFileItemId()), null));
		}
		
		// For each component id and list of versionable handles in that component, find the paths
		scmPathMap = new HashMap<UUID, String>();
    	for (UUID componentId : componentVersionableMap.keySet()) {
    		IConfiguration configuration = wsConn.configuration((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentId, null));
    		List<IVersionableHandle> versionableHandles = componentVersionableMap.get(componentId);
    		// Reports are read by index, pairing report i with handle i, so they are taken to come
    		// back in request order. A component that returns no reports is skipped, and its files
    		// get no mapped path.
    		List<IAncestorReport> reports = configuration.locateAncestors(versionableHandles, null);
    		if (reports == null || reports.size() == 0)
    			continue;
    		for (int i=0; i < versionableHandles.size(); i++) {
    			IPath path = getPath(reports.get(i));
    			scmPathMap.put(versionableHandles.get(i).getItemId(), path.toString());
    		}
    	}
    	return true;
	}
	
	/**
	 * Returns the path of an Ancestor Report
	 */
	private IPath getPath(IAncestorReport report) {
		// Joins the names from the report in order onto an empty relative path, skipping null
		// names; e.g. the names proj, src and A.cbl give proj/src/A.cbl.
		IPath path = new Path(""); //$NON-NLS-1$
		List<INameItemPair> pathnamePairs = report.getNameItemPairs();
		for (INameItemPair pair: pathnamePairs) {
			if (pair.getName() != null)
				path = path.append(pair.getName());
		}
		return path;
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
}
