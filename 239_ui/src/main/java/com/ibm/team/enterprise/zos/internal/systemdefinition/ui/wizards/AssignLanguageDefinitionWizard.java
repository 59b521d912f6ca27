/*
 * Writes one language definition's UUID into the "team.enterprise.language.definition" metadata
 * property of source-controlled files found from the workbench selection, through a three-page
 * wizard. The first page picks the definition and a mode: all files, include or exclude by
 * comma-separated name patterns, or hand-picked files on a checkbox tree of the selected projects.
 * Each path yields a list of IShareable files that the summary page shows, and performFinish
 * rebuilds that list and updates each file in a forked runnable. setSelection must be called
 * before the pages are used. A shared label provider shows each file's current definition name,
 * fetched in the background and cached by UUID.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.common.common.utils.StringMatcher;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionContext;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionLabelHelper;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils.Utils;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard for assigning languageDefinitions to a selection of files or folders under source control.  The wizard allows 
 * you to choose a languageDefinition definition and assign it to files and folders in a variety of ways.
 *
 */
public class AssignLanguageDefinitionWizard extends Wizard {

	// the page that displays the language definitions available and provides filters
	private LanguageDefinitionSelectionAndFilterPage fLanguageDefinitionPage;
	// the page that shows a summary of the files the language definition will be assigned to
	private SummaryPage fSummaryPage;
	// the page that is available when you choose the "browse" filter
	private BrowsePage fBrowsePage;
	// the resource selection
	private IStructuredSelection fSelection;
	// list of files to hook the language definition up to
	private List<IShareable> fFiles;

	/**
	 * Separator between patterns in the include and exclude fields; StringTokenizer skips empty
	 * tokens, so ",,*.cbl" yields the single pattern "*.cbl".
	 */
	private static final String PATTERN_DELIMITER = ","; //$NON-NLS-1$
	/**
	 * Initial text of the exclude field, three patterns ".*", "*.properties" and "*.xml"; they
	 * apply only when the exclude mode is chosen.
	 */
	private static final String DEFAULT_EXCLUDE_FILTERS = ".*,*.properties,*.xml"; //$NON-NLS-1$
	/**
	 * Matchers built from the active pattern field by extractSelectedShareableFiles and read by
	 * isFiltered. They are rebuilt at the start of each search in include or exclude mode, and
	 * only those modes call isFiltered, so a list left from an earlier mode is not consulted.
	 */
	private List<StringMatcher> fFilters;

	// Magic number for sizing.
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	/**
	 *	Creates the wizard.
	 */
	public AssignLanguageDefinitionWizard(IWorkbench workbench) {
		setWindowTitle(Messages.AssignLanguageDefinitionWizard_TITLE);
		// Required because updateLanguageDefinitionProperty runs its work through
		// getContainer().run with a progress monitor.
		setNeedsProgressMonitor(true);
	}

	/**
	 * sets the content selection from the explorer selection
	 * @param selection the resource selection
	 */
	public void setSelection(IStructuredSelection selection) {
		// Held as given; the searches and the definition lookup cast its elements to IResource, so
		// it must hold workspace resources only.
		fSelection = selection;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addPages() {
		// Page order gives the default Next flow, but the first page's getNextPage picks the
		// browse page or the summary page itself.
		fLanguageDefinitionPage = new LanguageDefinitionSelectionAndFilterPage();
		addPage(fLanguageDefinitionPage);
		fBrowsePage = new BrowsePage();
		addPage(fBrowsePage);
		fSummaryPage = new SummaryPage();
		addPage(fSummaryPage);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean performFinish() {
		try {
			// The mode is read again at finish time. In browse mode the checked tree files are the
			// targets; otherwise the selection is searched again with the current filters rather
			// than reusing the list shown on the summary page.
			if (fLanguageDefinitionPage.fBrowseFilesButton.getSelection()) {
				// gather checked elements to find the files that need hooked up to this language definition definition
				fFiles = fBrowsePage.gatherCheckedShareableFiles();							
				updateLanguageDefinitionProperty();
				return true;
			} else {
				// use the selection, whether from files or containers or projects, and find shareable files from it, then hook those up to
				// the selected language definition and filter.
				fFiles = extractSelectedShareableFiles(new NullProgressMonitor());
				updateLanguageDefinitionProperty();
				return true;
			}
		} catch (FileSystemException e) {
			ZDefUIPlugin.log(e);
			MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 								 
		} catch (CoreException e) {
			ZDefUIPlugin.log(e);
			MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 
		} catch (InvocationTargetException e) {
			ZDefUIPlugin.log(e);
			MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 
		} catch (InterruptedException e) {
			ZDefUIPlugin.log(e);
			MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 
		}
		// Reached only after a failure was logged and shown; false keeps the wizard open so the
		// user can retry or cancel.
		return false;
	}

	/**
	 * The container runs this forked off the UI thread and without cancel. For each target file
	 * the current metadata properties are copied, the definition key is set to the chosen UUID and
	 * the full map is applied through a change-properties operation; a failure on one file is
	 * printed and the loop goes on to the next.
	 */
	private void updateLanguageDefinitionProperty() throws InvocationTargetException, InterruptedException {
		getContainer().run(true, false, new IRunnableWithProgress() {
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				for (IShareable shareable : fFiles) {
					try {
						IChangePropertiesOperation operation = IOperationFactory.instance.
							getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
						IMetadataProperties metadataProperties = shareable.getMetadataProperties(progress);
						Map<String, String> currentProperties = metadataProperties.getCurrentProperties();
						Map<String, String> newProperties = new HashMap<String, String>();
						// Starting from a copy of the current map keeps every other property; only
						// the definition key is replaced, or added when absent.
						newProperties.putAll(currentProperties);
						// This UUID is stored by the first page's browse dialog together with the
						// name field, and validation keeps Finish disabled while that field is
						// empty.
						newProperties.put("team.enterprise.language.definition", fLanguageDefinitionPage.fLanguageDefinitionUUID); //$NON-NLS-1$
						operation.setProperties(shareable, newProperties);
						operation.run(progress);
					} catch (FileSystemException e) {
						e.printStackTrace();
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Extract from the selection a list of shareable files, applying the selected filters.
	 * @return A list of selected shareable files.
	 */
	private List<IShareable> extractSelectedShareableFiles(IProgressMonitor monitor) throws FileSystemException, CoreException {

		// Capacity is only a hint taken from the selection size; the search can return more or
		// fewer files than there are selected items.
		List<IShareable> shared = new ArrayList<IShareable>(fSelection.size());
		List selList;

		// The pattern source depends on the mode: none for apply-all, otherwise the text of the
		// include or the exclude field.
		String patternString = null;
		if (fLanguageDefinitionPage.fApplyAllButton.getSelection()) {
			patternString = null; 
		} else {
			if (fLanguageDefinitionPage.fIncludeFilterButton.getSelection()) {
		        patternString = fLanguageDefinitionPage.fIncludeFilterField.getText();
			} else {
				patternString = fLanguageDefinitionPage.fExcludeFilterField.getText();
			}
		}
        // Use wildcard pattern matchers for the includes/excludes
		if (patternString != null) {
			// Example: in exclude mode with the default text, the tokenizer yields ".*",
			// "*.properties" and "*.xml", giving three matchers in fFilters.
			StringTokenizer t = new StringTokenizer(patternString, PATTERN_DELIMITER);
			fFilters = new ArrayList<StringMatcher>();
	        while (t.hasMoreElements()) {
	        	fFilters.add(new StringMatcher(t.nextToken(), true, false));
	        }
		}

		// Precondition: every selected element is an IResource, as the cast in the loop below
		// requires.
		selList = fSelection.toList();

		// One unit of work per selected item; the recursive search draws one child unit per
		// candidate file from it.
		SubMonitor progress = SubMonitor.convert(monitor, selList.size());

		for (Object obj : selList) {
			// recursively collect the shareable files of the resource and its children
			extractShareableFilesFromResource((IResource) obj, shared, progress);
		}

		return shared;
	}

	/**
	 * Extract from the selection a list of shared projects.
	 * @return A list of selected shareable projects.
	 */
	private List<IProject> extractSelectedShareableProjects(IProgressMonitor monitor) throws FileSystemException, CoreException {

		// Used for browse mode only: each selected resource is mapped to its project, so selecting
		// two files of one project yields that project once.
		List<IProject> selectedSharedProjects = new ArrayList<IProject>(fSelection.size());
		List selList;

		selList = fSelection.toList();

		SubMonitor progress = SubMonitor.convert(monitor, selList.size());

		for (Object obj : selList) {
			extractShareableProjectsFromResource((IResource) obj, selectedSharedProjects, progress);
		}

		return selectedSharedProjects;
	}

	/**
	 * Walks a resource tree depth-first: files pass or fail the mode's name test, folders and
	 * projects recurse into their members, and other resource types add nothing. A file is added
	 * only when it has a share, Utils.isZFile accepts it, it has no definition yet while the
	 * exclude-assigned box is ticked, and it is not already in the list.
	 */
	private void extractShareableFilesFromResource(IResource resource, List<IShareable> shared, SubMonitor progress) throws FileSystemException, CoreException {
		IShareable shareable = null;

		if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			// Apply-all takes every file, include mode takes names matching any pattern and
			// exclude mode names matching none; with the browse radio chosen no branch applies,
			// and that mode does not use this search. Example: in exclude mode with the defaults,
			// "build.xml" matches "*.xml" and is skipped.
			if (fLanguageDefinitionPage.fApplyAllButton.getSelection()) {
				shareable = (IShareable)resource.getAdapter(IShareable.class);
			} else if (fLanguageDefinitionPage.fIncludeFilterButton.getSelection()) {
			    String fileName = file.getName();
		    	if (isFiltered(fileName)) {
		    		shareable = (IShareable)resource.getAdapter(IShareable.class);
		    	}
			} else if (fLanguageDefinitionPage.fExcludeFilterButton.getSelection()) {
				String fileName = file.getName();
		    	if (!isFiltered(fileName)) {
		    		shareable = (IShareable)resource.getAdapter(IShareable.class);
		    	}
			}
		} else if (resource instanceof IFolder) {
			IFolder folder = (IFolder)resource;
			for (IResource child : folder.members()) {
				extractShareableFilesFromResource(child, shared, progress);
			}
		} else if (resource instanceof IProject) {
			IProject project = (IProject)resource;
			for (IResource child : project.members()) {
				extractShareableFilesFromResource(child, shared, progress);
			}
		}

		// Each candidate file draws one tick of progress for its getShare lookup; a file with no
		// share is skipped.
		if (shareable != null && shareable.getShare(progress.newChild(1)) != null) {
			if (!Utils.isZFile(resource)) {  	// This is to exclude non-z files from processing
				return;
			}

			// The exclude-assigned box is ticked by default; then a file whose property holds any
			// non-blank value is skipped, so its existing assignment is kept.
			if (fLanguageDefinitionPage.fExcludeAssignedButton.getSelection()) {
				IMetadataProperties metadataProperties = shareable.getMetadataProperties(null);
				String langDefUUID = metadataProperties.getCurrentProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
				if (langDefUUID != null && !langDefUUID.trim().equals("")) {  //$NON-NLS-1$
					return;
				}					
			}

			// A file can be reached twice, for example when both a folder and a file inside it are
			// selected; the contains check keeps a single entry.
			if (!shared.contains(shareable)) {
				shared.add(shareable);
			}
		}

	}

	/**
	 * Only the resource's project is examined, whatever kind of resource was selected, and that
	 * project is added once if it has a share.
	 */
	private void extractShareableProjectsFromResource(IResource resource, List<IProject> sharedProjects, SubMonitor progress) throws FileSystemException, CoreException {
		IShareable shareable = null;
		IProject project = resource.getProject();

		shareable = (IShareable)project.getAdapter(IShareable.class);
		if (shareable != null && shareable.getShare(progress.newChild(1)) != null) {
			if (!sharedProjects.contains(project)) {
				sharedProjects.add(project);
			}
		}

	}

	/*
	 * Matches the given file name against the filter patterns.
	 * @param fileName file name to match
	 * @return true if the file name matches one of filter patterns; otherwise false
	 */
	private boolean isFiltered(String fileName) {
		// Returns true on the first matching pattern; an empty pattern list, as from a field
		// holding only commas, gives false.
		for (StringMatcher filter : fFilters) {
			if (filter.match(fileName)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * First page: holds the chosen definition's UUID and name plus the mode radios, pattern fields
	 * and exclude-assigned box, which the outer wizard's search and finish code read directly. Its
	 * getNextPage decides the route, to the browse page in browse mode and to the summary page
	 * otherwise, and fills that page before returning it.
	 */
	private class LanguageDefinitionSelectionAndFilterPage extends WizardPage {
		
		Text fLanguageDefinitionField;
		/**
		 * Null until the browse dialog returns a definition, which sets this and the read-only
		 * name field together.
		 */
		String fLanguageDefinitionUUID;
		Button fApplyAllButton;
		Button fIncludeFilterButton;
		Button fExcludeFilterButton;
		Button fBrowseFilesButton;
		
		Text fIncludeFilterField;
		Text fExcludeFilterField;
		Button fExcludeAssignedButton;
		Button fExcludeHiddenButton;		

		protected LanguageDefinitionSelectionAndFilterPage() {
			super(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PAGETITLE); 
			setTitle(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_TITLE); 
			setDescription(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_DESCRIPTION); 
		}

		/**
		 * {@inheritDoc}
		 */
		public void createControl(Composite parent) {

			Composite composite = new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());

			initializeDialogUnits(parent);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
					"com.ibm.team.build.ui.wizard_assignld_selectld"); //$NON-NLS-1$

			GridLayout layout = new GridLayout();
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			Composite subGroup = new Composite(composite, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = 3;
			subGroup.setLayout(layout);
			subGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
			
			// Order matters: createFilterGroup calls handleRadioUpdate(false) before
			// createExcludeAlreadyAssignedGroup has made fExcludeAssignedButton, which is why that
			// early call skips every use of the button.
			createLanguageDefinitionGroup(subGroup);
			createFilterGroup(subGroup);
			createExcludeAlreadyAssignedGroup(subGroup);

			// Starts incomplete, since the wizard has already stored this page and the name field
			// is still empty.
			setPageComplete(validate());
			setControl(composite);
		}

		private final void createLanguageDefinitionGroup(Composite subGroup) {
			Label label = new Label(subGroup, SWT.NONE);
			label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_LANGUAGE_DEFINITION_LABEL);

			fLanguageDefinitionField = new Text(subGroup, SWT.BORDER);
	        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			data.widthHint = SIZING_TEXT_FIELD_WIDTH;
			fLanguageDefinitionField.setLayoutData(data);
			fLanguageDefinitionField.setFont(subGroup.getFont());
			// Read-only, so the name can come only from the browse dialog, which also sets the
			// UUID.
			fLanguageDefinitionField.setEditable(false);

			Button button = new Button(subGroup, SWT.NONE);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// find the language definition
					try {
						// The repository comes from the share of the first selected resource, and
						// the dialog lists only definitions of the IZosLanguageDefinition item
						// type from it.
						IResource resource = (IResource)fSelection.getFirstElement();
						IShareable shareable = (IShareable)resource.getAdapter(IShareable.class);
						IShare share = shareable.getShare(null);
					    ISharingDescriptor desc = share.getSharingDescriptor();
					    ITeamRepository repository = com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(desc);	     
						LanguageDefinitionSelectionDialog dialog = new LanguageDefinitionSelectionDialog(getShell(), repository, null, IZosLanguageDefinition.ITEM_TYPE);
						int result = dialog.open();
						if (result == Window.OK) {
							ISystemDefinition langDef = dialog.getSelectedSystemDefinition();
							if (langDef != null) {
								fLanguageDefinitionUUID = langDef.getItemId().getUuidValue();
								fLanguageDefinitionField.setText(langDef.getName());
								// After storing the choice, completeness is recomputed and the
								// container refreshes its Next and Finish buttons.
								fLanguageDefinitionPage.setPageComplete(validate());
								getWizard().getContainer().updateButtons();
							}
						}
					} catch (TeamRepositoryException e1) {
						e1.printStackTrace();
					}
				}
			});
			button.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_BROWSE_LABEL);
		}
		
		private final void createExcludeAlreadyAssignedGroup(Composite subGroup) {
			fExcludeAssignedButton = new Button(subGroup, SWT.CHECK);
			// Ticked by default, so files that already have a definition are skipped unless the
			// user clears it; browse mode clears and disables it.
			fExcludeAssignedButton.setSelection(true);
			fExcludeAssignedButton.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_ASSIGNED_LABEL);
	        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
	        data.horizontalSpan = 3;
			fExcludeAssignedButton.setLayoutData(data);
		}
		
		private final void createExcludeHiddenGroup(Composite subGroup) {
			fExcludeHiddenButton = new Button(subGroup, SWT.CHECK);
			fExcludeHiddenButton.setSelection(true);
			fExcludeHiddenButton.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_HIDDEN_LABEL);
	        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
	        data.horizontalSpan = 3;
			fExcludeHiddenButton.setLayoutData(data);
		}

		private final void createFilterGroup(Composite subGroup) {
			Label label;
			Text text;			

			GridData gridData;

			// An empty label spanning two of the three columns leaves too little room for the
			// three-column group, which therefore starts on a new row below it.
			label = new Label(subGroup, SWT.WRAP);
			label.setText(""); //$NON-NLS-1$
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);

			Group applyGroup = new Group(subGroup, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true,false).span(3, 1).applyTo(applyGroup);
			applyGroup.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_FILTER_GROUP_LABEL);

			// All mode radios share one Group, so SWT keeps exactly one of them selected.
			fApplyAllButton = createRadioButton(
					applyGroup,
					Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_APPLY_ALL_LABEL,
					SWT.RADIO | SWT.LEFT);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;  
			fApplyAllButton.setLayoutData(gridData);
			
			fIncludeFilterButton = createRadioButton(
					applyGroup,
					Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_FILTER_LABEL,
					SWT.RADIO | SWT.LEFT);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;  
			fIncludeFilterButton.setLayoutData(gridData);

			fIncludeFilterField = new Text(applyGroup, SWT.SINGLE | SWT.BORDER);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;
			fIncludeFilterField.setLayoutData(gridData);
			fIncludeFilterField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					fLanguageDefinitionPage.setPageComplete(validate());
					getWizard().getContainer().updateButtons();
				}
			});
			fIncludeFilterField.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_FILTER_LABEL;
				}
			});

			text = new Text(applyGroup, SWT.WRAP | SWT.READ_ONLY);
			text.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PATTERN_LABEL);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;			
			text.setLayoutData(gridData);

			fExcludeFilterButton = createRadioButton(
					applyGroup,
					Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_FILTER_LABEL,
					SWT.RADIO | SWT.LEFT);  
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;
			fExcludeFilterButton.setLayoutData(gridData);

			fExcludeFilterField = new Text(applyGroup, SWT.SINGLE | SWT.BORDER);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;
			fExcludeFilterField.setLayoutData(gridData);
			fExcludeFilterField.setText(DEFAULT_EXCLUDE_FILTERS);
			fExcludeFilterField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					fLanguageDefinitionPage.setPageComplete(validate());
					getWizard().getContainer().updateButtons();
				}
			});
			fExcludeFilterField.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_FILTER_LABEL;
				}
			});

			text = new Text(applyGroup, SWT.WRAP | SWT.READ_ONLY);
			text.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PATTERN_LABEL);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;			
			text.setLayoutData(gridData);

			fBrowseFilesButton = createRadioButton(
					applyGroup,
					Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_BROWSE_FILES_LABEL,
					SWT.RADIO | SWT.LEFT);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			gridData.horizontalSpan = 2;  
			fBrowseFilesButton.setLayoutData(gridData);

			// Apply-all starts selected; handleRadioUpdate(false) then disables both pattern
			// fields to match.
			fApplyAllButton.setSelection(true);

			handleRadioUpdate(false);
			// Laid out after all children exist; generateLayout also gives layout data to any
			// child that has none.
			GridLayoutFactory.fillDefaults().numColumns(3).margins(LayoutConstants.getMargins()).generateLayout(applyGroup);
		}

		private Button createRadioButton(Composite parent, String label, int style) {
			Button radioButton = new Button(parent, style);
			radioButton.setText(label);
			radioButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleRadioUpdate(true);
				}
			});
			return radioButton;
		}
		
		/**
		 * Keeps each pattern field enabled only while its radio is selected and recomputes
		 * completeness. When called from a radio click it also refreshes the container's buttons
		 * and, in browse mode, clears and disables the exclude-assigned box; leaving browse mode
		 * enables the box again but leaves it cleared.
		 */
		private void handleRadioUpdate(boolean wizardInitialized) {
			// make field enablement consistent with state of button
			fIncludeFilterField.setEnabled(fIncludeFilterButton.getSelection());
			fExcludeFilterField.setEnabled(fExcludeFilterButton.getSelection());
			fLanguageDefinitionPage.setPageComplete(validate());			
			if (wizardInitialized) {
				getWizard().getContainer().updateButtons();  // needed to get finish button to be true or false
				if (fBrowseFilesButton.getSelection()) {
					fExcludeAssignedButton.setSelection(false);
					fExcludeAssignedButton.setEnabled(false);
				} else {
					fExcludeAssignedButton.setEnabled(true);
				}			
			}
		}

		/**
		 * False while no definition name is shown, or while the chosen include or exclude field is
		 * empty; true otherwise, including apply-all and browse mode. The null check lets
		 * validation pass while the wizard has not yet stored this page in its field.
		 */
		private boolean validate() {
			if (fLanguageDefinitionPage != null) {
				// if there is no langDef to assign, the "finish" bits are disabled... 
				if (fLanguageDefinitionPage.fLanguageDefinitionField.getText().equals("")) {  //$NON-NLS-1$
					return false;
				}
				// if there is an include filter selected, don't move to the next screen until you've put something in the filter
				if (fLanguageDefinitionPage.fIncludeFilterButton.getSelection() && fLanguageDefinitionPage.fIncludeFilterField.getText().equals("")) {  //$NON-NLS-1$
					return false;
				}
				// if there is an exclude filter selected, don't move to the next screen until you've put something in the filter
				if (fLanguageDefinitionPage.fExcludeFilterButton.getSelection() && fLanguageDefinitionPage.fExcludeFilterField.getText().equals("")) {  //$NON-NLS-1$
					return false;
				}
			}
			return true;
		}
		
		/**
		 * JFace's WizardPage.canFlipToNextPage calls this method, so each container button update
		 * reruns the search and refills the target page. Browse mode fills the browse page with
		 * the selection's projects; other modes fill the summary page with the matching files.
		 */
		@Override
		public IWizardPage getNextPage() {
			if (fBrowseFilesButton.getSelection()) {
				try {
					fBrowsePage.updateProjectSelection(
							extractSelectedShareableProjects(new NullProgressMonitor()), fLanguageDefinitionField.getText());
				} catch (FileSystemException e) {
					ZDefUIPlugin.log(e);
					MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 								 
				} catch (CoreException e) {
					ZDefUIPlugin.log(e);
					MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 
				}
				return fBrowsePage;
			} 
			try {	
				fSummaryPage.updateSummary(
						extractSelectedShareableFiles(new NullProgressMonitor()), fLanguageDefinitionField.getText());
				// Needed after the user visited browse mode and left it with nothing checked:
				// Wizard.canFinish requires every page to be complete, so Finish would otherwise
				// stay disabled.
				fBrowsePage.setPageComplete(true);
			} catch (FileSystemException e) {
				ZDefUIPlugin.log(e);
				MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 								 
			} catch (CoreException e) {
				ZDefUIPlugin.log(e);
				MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 
			}
			return fSummaryPage;
		}		
	}
	
	/**
	 * Read-only list of the files the assignment will touch, each labeled with its current
	 * definition name when it has one.
	 */
	private class SummaryPage extends WizardPage {

		private Table matchBox;
		private TableViewer fSummaryTableViewer;

		protected SummaryPage() {
			super(Messages.AssignLanguageDefinitionWizard_SummaryPage_PAGETITLE);
			setTitle(Messages.AssignLanguageDefinitionWizard_SummaryPage_TITLE);
			// Bound with an empty name until updateSummary supplies the chosen definition's name.
			setDescription(NLS
					.bind(Messages.AssignLanguageDefinitionWizard_SummaryPage_DESCRIPTION, "")); //$NON-NLS-1$
		}

		/**
		 * {@inheritDoc}
		 */
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
					"com.ibm.team.build.ui.wizard_assignld_summary"); //$NON-NLS-1$

			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite.setLayout(layout);
			composite
					.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Label label;

			label = new Label(composite, SWT.NONE);
			label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
					| GridData.FILL_HORIZONTAL));
			label
					.setText(Messages.AssignLanguageDefinitionWizard_SummaryPage_Table_Description);

			matchBox = new Table(composite, SWT.BORDER);
			GridData data = new GridData(GridData.FILL_BOTH
					| GridData.GRAB_HORIZONTAL);
			data.heightHint = 50;
			data.horizontalSpan = 1;
			matchBox.setLayoutData(data);
			fSummaryTableViewer = new TableViewer(matchBox);
			fSummaryTableViewer.setContentProvider(new ListContentProvider());
			// The helper caches each fetched name by UUID and refreshes just that row, unless the
			// table has been disposed in the meantime, for example after the wizard closed.
			fSummaryTableViewer
					.setLabelProvider(new LanguageDefinitionLabelProvider() {
						@Override
						LanguageDefinitionLabelHelper getLabelHelper(
								final Object element) {
							return new LanguageDefinitionLabelHelper() {
								@Override
								public void labelAvailable(
										final String label, String langDefUUID) {
									if (!fSummaryTableViewer.getTable()
											.isDisposed()) {
										fUUIDToLabelMap.put(langDefUUID, label);
										fSummaryTableViewer.refresh(element);
									}
								}
							};

						};
					});

			// Complete from the start, so whether Finish is enabled depends on the first and
			// browse pages.
			setPageComplete(true);
			setControl(composite);
		}
		
		/**
		 * Turns a List input into its elements; any other input yields null.
		 */
		class ListContentProvider implements IStructuredContentProvider {
			
			/**
			 * {@inheritDoc}
			 */
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof List) {
					return ((List) inputElement).toArray();
				} else {
					return null;
				}
			}
			
			/**
			 * {@inheritDoc}
			 */
			public void dispose() {
			}
		
			/**
			 * {@inheritDoc}
			 */
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}			
		}
				
		/**
		 * Runs later on the UI thread through asyncExec, so the page changes after the caller
		 * returns. An empty list leaves a single no-matches row instead of setting input; a
		 * non-empty list becomes the viewer input, whose IShareable elements use the label
		 * provider's local-path branch.
		 */
		public void updateSummary(final List<IShareable> files, final String langDefLabel) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					setDescription(NLS
							.bind(Messages.AssignLanguageDefinitionWizard_SummaryPage_DESCRIPTION, langDefLabel));
					matchBox.removeAll();
					if (files.size() == 0) {
						TableItem item = new TableItem(matchBox, SWT.NONE);
						item.setText(Messages.AssignLanguageDefinitionWizard_SummaryPage_NO_MATCHES);
					} else {
						fSummaryTableViewer.setInput(files);
					}
				}
			});
		}
		
	}	
	
	/**
	 * Checkbox tree of the selected projects, showing items that Utils.isZFileOrZFileContainer
	 * accepts; checking an item checks its subtree and marks partly checked ancestors grayed. The
	 * checked files become the targets for both the summary page and performFinish.
	 */
	private class BrowsePage extends WizardPage implements ICheckStateListener {

		private CheckboxTreeViewer fBrowseTreeViewer;
		private BrowseTreeContentProvider fContentProvider;
		/**
		 * Definition name handed to the summary page when this page moves on.
		 */
		private String fLanguageDefinitionName;
		
		protected BrowsePage() {
			super(Messages.AssignLanguageDefinitionWizard_BrowsePage_PAGETITLE);
			setTitle(Messages.AssignLanguageDefinitionWizard_BrowsePage_TITLE);
			setDescription(NLS
					.bind(Messages.AssignLanguageDefinitionWizard_BrowsePage_DESCRIPTION, "")); //$NON-NLS-1$
		}

		/**
		 * {@inheritDoc}
		 */
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
					"com.ibm.team.build.ui.wizard_assignld_selectfiles"); //$NON-NLS-1$

			final int NUM_COLUMNS = 2;
			
			Label label = new Label(composite, SWT.NONE);
			label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
					| GridData.FILL_HORIZONTAL));
			((GridData) label.getLayoutData())
					.horizontalSpan = 2;
			label.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_Table_Description);
			
			fBrowseTreeViewer = new CheckboxTreeViewer(composite, SWT.BORDER);
			fBrowseTreeViewer.setLabelProvider(new LanguageDefinitionLabelProvider() {
				@Override
				LanguageDefinitionLabelHelper getLabelHelper(final Object element) {
					return new LanguageDefinitionLabelHelper() {
						@Override
						public void labelAvailable(final String label, String langDefUUID) {
							if (!fBrowseTreeViewer.getTree().isDisposed()) {
								fUUIDToLabelMap.put(langDefUUID, label);
								fBrowseTreeViewer.refresh(element);
							}
						}
					};
				}
			});
			fContentProvider = new BrowseTreeContentProvider();
			fBrowseTreeViewer.setContentProvider(fContentProvider);
			// The filter hides items only in the tree; the check-state methods walk
			// content-provider children, which still include hidden members.
			fBrowseTreeViewer.setFilters(new ViewerFilter[] {new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					try {
						// throw out anything you know isn't a file or container
						return Utils.isZFileOrZFileContainer(element);
					} catch (CoreException e) {
						return true;  // weird situation. just return true
					}
				}				
			}});
			fBrowseTreeViewer.addCheckStateListener(this);
			GridDataFactory.fillDefaults().grab(true, true).hint(150, 150)
					.applyTo(fBrowseTreeViewer.getTree());

			Composite buttons = createButtonComposite(composite);
			GridLayoutFactory.fillDefaults().generateLayout(buttons);
			// Two columns: the tree on the left and the button column on the right.
			GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).generateLayout(composite);

			setControl(composite);
		}
	    
	    private Composite createButtonComposite(Composite composite) {
	        Composite buttons = new Composite(composite, SWT.NONE);
	        
	        Button selectAllButton = new Button(buttons, SWT.PUSH);
	        selectAllButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_SelectAllLabel);
	        selectAllButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	                // Clear the grayed items, since we're just checking everything
	            	fBrowseTreeViewer.setGrayedElements(new Object[0]);
	            	// getElements ignores its argument and returns the root projects set by
	            	// updateProjectSelection.
	            	Object root = fContentProvider.getElements("root"); //$NON-NLS-1$
	                for (Object element : (Object[])root) {
	                	fBrowseTreeViewer.setSubtreeChecked(element, true);
	                }
	                setPageComplete(true);
	            }
	        });
	        Button deselectAllButton = new Button(buttons, SWT.PUSH);
	        deselectAllButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_DeselectAllLabel);
	        deselectAllButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	                fBrowseTreeViewer.setGrayedElements(new Object[0]);
	                fBrowseTreeViewer.setCheckedElements(new Object[0]);
	                setPageComplete(false);
	            }
	        });
	        
	        // spacer label
	        new Label(buttons, SWT.NONE);
	        
	        Button selectAllUnassignedButton = new Button(buttons, SWT.PUSH);
	        selectAllUnassignedButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_SelectAllUnassigned);
	        selectAllUnassignedButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	                try {
						checkAllUnassignedElements();
					} catch (Exception e1) {
						ZDefUIPlugin.log(e1);
						MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
					}
	            }
	        });
	        
	        return buttons;
	    }	        
	    
	    /**
	     * Adds a check to every file whose definition property is missing or blank, walking each
	     * root project's members through IContainer.members, so files hidden by the viewer filter
	     * are visited too; existing checks stay in place.
	     */
	    protected void checkAllUnassignedElements() throws Exception {
	    	Object root = fContentProvider.getElements("root"); //$NON-NLS-1$
            for (Object element : (Object[])root) {
            	checkUnassigned(element);
            }
		}

		private void checkUnassigned(Object element) throws Exception {
	    	// Anything that is not a file is treated as a container, as the walk starts from
	    	// projects and descends through members.
	    	if (element instanceof IFile == false) {   // deal with folders and projects
	    		for (Object member : ((IContainer)element).members()) {
	    			checkUnassigned(member);
	    		}
	    	} else {
	 			IShareable shareable = (IShareable)((IFile)element).getAdapter(IShareable.class);
				IMetadataProperties metadataProperties = shareable.getMetadataProperties(null);
				String langDefUUID = metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");  //$NON-NLS-1$
				if (langDefUUID == null || langDefUUID.trim().equals("")) {  //$NON-NLS-1$
					// Checking one file also updates its ancestors' check and gray states and the
					// page's completeness.
					fBrowseTreeViewer.setChecked(element, true);
					updateCheckedState(element, true);
				} 
	    	}
	    }

		/**
		 * The name is refreshed on every visit, but the tree's projects and description are set
		 * only on the first call, while the input is still null, so a later visit keeps the first
		 * projects. Those are set later on the UI thread, so completeness uses the checks present
		 * now; on the first visit that is zero and the page starts incomplete.
		 */
		public void updateProjectSelection(final List<IProject> projects, final String langDefLabel) {
			fLanguageDefinitionName = langDefLabel;
			if (fBrowseTreeViewer.getInput() == null ) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setDescription(NLS
								.bind(Messages.AssignLanguageDefinitionWizard_BrowsePage_DESCRIPTION, langDefLabel));
						fContentProvider.setRootProjects(projects);
						fBrowseTreeViewer.setInput("root"); //$NON-NLS-1$
					}
				});
			}
			setPageComplete(fBrowseTreeViewer.getCheckedElements().length > 0);
		}

		/**
		 * {@inheritDoc}
		 */
		public void checkStateChanged(CheckStateChangedEvent event) {
			boolean isChecked = event.getChecked();
			Object element = event.getElement();
			updateCheckedState(element, isChecked);
		}

		private void updateCheckedState(Object element, boolean isChecked) {
			// Set the checked/grayed state of the children
			updateElementAndChildren(element, isChecked);

			// Traverse the hierarchy upwards to handle parent elements
			updateAncestors(((IResource)element).getParent(), isChecked, false);
			int count = fBrowseTreeViewer.getCheckedElements().length;

			setPageComplete(count > 0);

		}
		
	    /**
	     * Sets the checked state of the specified element and all of the 
	     * element's children to the <code>checked</code> state.
	     * @param element
	     * @param check
	     */
	    private void updateElementAndChildren(Object element, boolean check) {
	    	// Clearing gray first means a subtree set wholly checked or unchecked shows no partly
	    	// checked look.
	    	fBrowseTreeViewer.setGrayed(element, false);
	    	fBrowseTreeViewer.setChecked(element, check);
	    	Object[] children = ((BrowseTreeContentProvider) fBrowseTreeViewer.getContentProvider()).getChildren(element);
            for (Object child : children) {
                updateElementAndChildren(child, check);
            }
	    }

		/**
		 * Updates the <code>checked</code> and <code>grayed</code> states of the 
		 * specified element's ancestors.
		 * @param element
		 * @param check
		 * @param gray
		 */
		private void updateAncestors(Object element, boolean check, boolean gray) {
		    // Recursion ends at a null parent, which is reached above the workspace root.
		    if (element == null) {
		        return;
		    }
		    // A non-gray ancestor takes the child state when every child has it and none is
		    // grayed; otherwise it becomes checked and grayed, and every ancestor above is then
		    // checked and grayed without looking at children. Example: folder F holds a.cbl and
		    // b.cbl; checking a.cbl leaves b.cbl unchecked, so F becomes checked and grayed;
		    // checking b.cbl afterwards makes F checked and not grayed.
		    if (!gray) {
		    	Object[] children = ((BrowseTreeContentProvider) fBrowseTreeViewer.getContentProvider()).getChildren(element);
		    	for (Object child : children) {
					if (fBrowseTreeViewer.getGrayed(child) || check != fBrowseTreeViewer.getChecked(child)) {
						check = true;
						gray = true;
						break;
					}
		    	}
		    } else {
		        check = true;
		    }
		    fBrowseTreeViewer.setChecked(element, check);
		    fBrowseTreeViewer.setGrayed(element, gray);
		    updateAncestors(((IResource)element).getParent(), check, gray);
		}
	    

	    
	    /**
	     * Sends the currently checked files to the summary; as on the first page, container button
	     * updates call this too.
	     */
	    @Override
		public IWizardPage getNextPage() {
			fSummaryPage.updateSummary(gatherCheckedShareableFiles(), fLanguageDefinitionName);
			return fSummaryPage;
		}

		/**
		 * Checked containers, grayed or not, are skipped; only checked files are adapted to
		 * IShareable.
		 */
		private List<IShareable> gatherCheckedShareableFiles() {
			List<IShareable> files = new ArrayList<IShareable>();
			Object[] checkedElements = fBrowseTreeViewer.getCheckedElements();
			for (Object element : checkedElements) {
				if (element instanceof IFile) {   // only need the files here
					files.add((IShareable) ((IFile) element).getAdapter(IShareable.class));
				}
			}
			return files;
		}		
		
		/**
		 * Serves the projects set by updateProjectSelection as top-level items and each
		 * container's workspace members as children; files have none.
		 */
		class BrowseTreeContentProvider implements ITreeContentProvider {
			
			private List<IProject> fRootProjects;
			
			public void setRootProjects(List<IProject> rootProjects) {
				fRootProjects = rootProjects;
			}
			
			/**
			 * {@inheritDoc}
			 */			
			public Object[] getChildren(Object element) {
				if (element instanceof IFile) {
					return new Object[0];
				} else if (element instanceof IContainer) {
					try {
						return ((IContainer) element).members();
					} catch (CoreException e) {
						ZDefUIPlugin.log(e);
						MessageDialog.openError(getShell(), Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle, Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription); 
					}
				}
				// Reached for a container whose members could not be read, after the error is
				// logged and shown, and for elements that are not resources.
				return null;
			}

			/**
			 * {@inheritDoc}
			 */			
			public Object getParent(Object element) {
				return ((IResource)element).getParent();
			}

			/**
			 * {@inheritDoc}
			 */			
			public boolean hasChildren(Object element) {
				// Every non-file reports children, so containers get an expand arrow even when
				// they are empty.
				if (element instanceof IFile)
					return false;
				else
					return true;
			}

			/**
			 * {@inheritDoc}
			 */
			public Object[] getElements(Object element) {
				// Null until the asynchronous step of the first updateProjectSelection has run.
				if (fRootProjects != null) {
					return fRootProjects.toArray();
				}
				return null;
			}

			/**
			 * {@inheritDoc}
			 */
			public void dispose() {
			}

			/**
			 * {@inheritDoc}
			 */
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		}
	}
	
	/**
	 * Labels elements with their name, or local path, followed by the current definition name in
	 * parentheses when the file has one. Names already fetched come from fUUIDToLabelMap; other
	 * names start a background fetch through the helper from getLabelHelper and show a pending
	 * marker meanwhile. Both viewers in this wizard override getLabelHelper with a helper that
	 * fills the map and refreshes the element.
	 */
	class LanguageDefinitionLabelProvider extends LabelProvider {
	
		/**
		 * Cache from definition UUID to display name, filled by the helpers; each provider has its
		 * own map, so the summary and browse viewers fetch names separately.
		 */
		protected Map<String, String> fUUIDToLabelMap;
		private Image fProjectImage;
		private Image fFolderImage;
		private Image fFileImage;			
	
		LanguageDefinitionLabelProvider() {
			fUUIDToLabelMap = new HashMap<String, String>();
		}
	
		@Override
		public String getText(final Object element) {			
			// IShareable elements come from the summary list and are shown by local path; IFile
			// elements come from the browse tree and are shown by name.
			if (element instanceof IShareable) {
				final IShareable shareable = (IShareable)element;
				try {
					IMetadataProperties metadataProperties = shareable.getMetadataProperties(null);
					final String langDefUUID = metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");  //$NON-NLS-1$
					if (langDefUUID == null || langDefUUID.trim().equals("")) {  //$NON-NLS-1$
						return shareable.getLocalPath().toString();
					} else  if (fUUIDToLabelMap.containsKey(langDefUUID)) {
					    // Example: a file at "/P/src/A.cbl" whose UUID is cached as "COBOL" shows
					    // "/P/src/A.cbl (COBOL)".
					    return shareable.getLocalPath().toString() + ' ' + '(' + fUUIDToLabelMap.get(langDefUUID)+')';
					} else {
						// fetch the label in the background; the helper refreshes the element once it is available
						{
							LanguageDefinitionLabelHelper labelHelper = getLabelHelper(element);
							IShare share = shareable.getShare(null);
						    final ISharingDescriptor desc = share.getSharingDescriptor();
							// The lookup context supplies only the UUID and the repository of the
							// file's share; the project area is null.
							ISystemDefinitionContext context = new ISystemDefinitionContext() {
								public IProjectAreaHandle getProjectArea() {
									return null;
								}

								public String getSystemDefinitionUUID() {
									return langDefUUID;
								}

								public ITeamRepository getTeamRepository() {
									return com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(desc);
								}
							};
							labelHelper.getLanguageDefinitionLabelInBackground(context);
						}
						// The pending marker stays until the helper caches the name and refreshes
						// this element, after which the cached branch answers.
						return shareable.getLocalPath().toString() + ' ' + '(' + Messages.AssignLanguageDefinitionWizard_BrowsePage_PENDING + ')';
					}
				} catch (FileSystemException e) {
					return ((IFile) element).getName();
				}
			} else if (element instanceof IFile) {
				final IShareable shareable = (IShareable) ((IFile) element).getAdapter(IShareable.class);
				try {
					IMetadataProperties metadataProperties = shareable.getMetadataProperties(null);
					final String langDefUUID = metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");  //$NON-NLS-1$
					if (langDefUUID == null || langDefUUID.trim().equals("")) {  //$NON-NLS-1$
						return ((IFile) element).getName();
					} else  if (fUUIDToLabelMap.containsKey(langDefUUID)) {
					    return ((IFile) element).getName() + ' ' + '(' + fUUIDToLabelMap.get(langDefUUID)+')';
					} else {
						// fetch the label in the background; the helper refreshes the element once it is available
						{
							// Same background fetch as the IShareable branch, keyed the same way,
							// so a name fetched for a tree file is reused for other files with
							// that UUID.
							LanguageDefinitionLabelHelper labelHelper = getLabelHelper(element);
							IShare share = shareable.getShare(null);
						    final ISharingDescriptor desc = share.getSharingDescriptor();
							ISystemDefinitionContext context = new ISystemDefinitionContext() {
								public IProjectAreaHandle getProjectArea() {
									return null;
								}

								public String getSystemDefinitionUUID() {
									return langDefUUID;
								}

								public ITeamRepository getTeamRepository() {
									return com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(desc);
								}
							};
							labelHelper.getLanguageDefinitionLabelInBackground(context);
						}
				    return ((IFile) element).getName() + ' ' + '(' + Messages.AssignLanguageDefinitionWizard_BrowsePage_PENDING + ')';
					}
				} catch (FileSystemException e) {
					return ((IFile) element).getName();
				}
			} else if (element instanceof IResource) {
				return ((IResource) element).getName();
			} else {
				return element.toString();
			}
		}
	
		/**
		 * Shared workbench images are fetched once and kept; they belong to the workbench, and
		 * this provider does not dispose them.
		 */
		@Override
		public Image getImage(Object element) {
			if (element instanceof IFile) {
				if (fFileImage == null) {
					fFileImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
				}		
				return fFileImage;
			} else if (element instanceof IFolder) {
				if (fFolderImage == null) {
					fFolderImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
				}
				return fFolderImage;
			} else if (element instanceof IProject) {
				if (fProjectImage == null) {
					fProjectImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
				}
				return fProjectImage;
			} else {									
				return null;
			}
		}
	
		/**
		 * Returns null here; each viewer's provider in this wizard overrides it, and getText calls
		 * it only for a file whose definition UUID is not yet cached.
		 */
		LanguageDefinitionLabelHelper getLabelHelper(final Object element) {
			return null;
		}
	
	}
}
