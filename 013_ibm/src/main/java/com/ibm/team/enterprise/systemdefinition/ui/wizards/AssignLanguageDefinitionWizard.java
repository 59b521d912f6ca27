/*
 * Assigns a chosen language definition to shared workspace files by writing its UUID into each
 * file's "team.enterprise.language.definition" metadata property. setSelection records the
 * selection and picks the platform, and addPages builds three pages. On the first page the user
 * picks a definition and a mode: all selected files, include/exclude patterns, or manual browsing.
 * Its getNextPage sends the projects to the browse page or the gathered files to the summary page.
 * performFinish gathers the file list again from the checked tree items or the selection walk and
 * writes the property in a background runnable. The inner pages share the outer fields fSelection,
 * platform, the filter lists, fFiles and _cache.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.common.utils.StringMatcher;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.CommonDefUIPlugin;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.helper.Utils;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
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
 * Wizard that assigns a language definition to shared files
 */
public class AssignLanguageDefinitionWizard extends Wizard {

	/**
	 * maximum sizing constants
	 */
	// maximum hint for text fields
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	// the pages
	private LanguageDefinitionSelectionAndFilterPage fLanguageDefinitionPage;

	/**
	 * Last page in both paths; it is refreshed through updateSummary by whichever page precedes
	 * it.
	 */
	private SummaryPage fSummaryPage;

	private BrowsePage fBrowsePage;


	/**
	 * Must be set through setSelection before any page is built or navigated, because the
	 * repository lookup and both extract walks read it without a null check.
	 */
	private IStructuredSelection fSelection;

	/**
	 * Filled by performFinish just before updateLanguageDefinitionProperty, whose background
	 * runnable iterates it.
	 */
	private List<IShareable> fFiles;

	// support for pattern filters
	private static final String PATTERN_DELIMITER = ","; //$NON-NLS-1$

	private static final String DEFAULT_EXCLUDE_FILTERS = "*/."+"*,*.properties,*.xml"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * file filters
	 */
	private List<StringMatcher> fIncludeFilters;

	/**
	 * Both filter lists are rebuilt only while the include/exclude radio is selected, and
	 * extractShareableFilesFromResource reads them only under that same condition.
	 */
	private List<StringMatcher> fExcludeFilters;
	
	/**
	 * Chosen once in setSelection, then passed to the language definition dialog, the browse tree
	 * filter and the query that fills _cache.
	 */
	private ISystemDefinition.Platform platform;

	/**
	 * Filled lazily by the first label lookup with every language definition of the current
	 * platform from the repository of that lookup, and not refreshed after that.
	 */
	private Map<UUID, ISystemDefinitionHandle> _cache;

	/**
	 * Constructor
	 */
	public AssignLanguageDefinitionWizard(IWorkbench workbench){
		// The title comes from the message bundle; the workbench argument is not used here.
		setWindowTitle(Messages.AssignLanguageDefinitionWizard_TITLE);
		// Gives the container a progress area, which getContainer().run in
		// updateLanguageDefinitionProperty reports into.
		setNeedsProgressMonitor(true);  
	}

	/**
	 * Set the selection
	 * 
	 * @param selection
	 *            The selection
	 */
	public void setSelection(IStructuredSelection selection) {
		fSelection = selection;
		try {
			// Only the first selected element decides the platform: zos if it is a resource in a Z
			// component project or is a Z file, otherwise ibmi. The !isEmpty() check guards both
			// alternatives, so an empty selection gives ibmi without calling Utils.
			if (!selection.isEmpty() && ((selection.getFirstElement() instanceof IResource && Utils.isInZComponentProject(selection.getFirstElement())) || Utils.isZFile(selection.getFirstElement()))) {
				platform = Platform.zos;
			} else
				platform = Platform.ibmi;
		} catch (CoreException e) {
			// If Utils cannot inspect the element, the wizard falls back to the ibmi platform
			// rather than failing.
			platform = Platform.ibmi;
		}
	}

	/**
	 * Add the wizard pages
	 */
	public void addPages() {
		// Pages are registered in this order, but the overridden getNextPage methods decide
		// navigation, so the flow can go from this page straight to the summary page and skip the
		// browse page.
		fLanguageDefinitionPage = new LanguageDefinitionSelectionAndFilterPage();
		addPage(fLanguageDefinitionPage);
		fBrowsePage = new BrowsePage();
		addPage(fBrowsePage);
		fSummaryPage = new SummaryPage();
		addPage(fSummaryPage);
	}

	/**
	 * The wizard is finished
	 */
	public boolean performFinish() {
		try {
			// In browse mode the checked tree items are the final list. The other modes walk the
			// selection again, so filter text changed after the summary was shown still applies.
			if (fLanguageDefinitionPage.fBrowseFilesButton.getSelection()) {
				fFiles= fBrowsePage.gatherCheckedShareableFiles();
				updateLanguageDefinitionProperty();
				return true;
			}
			else {
				// Runs on the UI thread before the progress runnable starts, so no real monitor is
				// available and a NullProgressMonitor absorbs the ticks.
				fFiles= extractSelectedShareableFiles(new NullProgressMonitor());
				updateLanguageDefinitionProperty();
				return true;
			}
		}
		catch (FileSystemException e) {
			// Each failure is logged and reported the same way. The method then returns false, so
			// the wizard stays open.
			CommonDefUIPlugin.log(e);		
			MessageDialog.openError(getShell(),
					Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle,
					Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
		}
		catch (CoreException e) {
			CommonDefUIPlugin.log(e);
			MessageDialog.openError(getShell(),
					Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle,
					Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
		} catch (InvocationTargetException e) {
			CommonDefUIPlugin.log(e);
			MessageDialog.openError(getShell(),
					Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle,
					Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
		} catch (InterruptedException e) {
			CommonDefUIPlugin.log(e);
			MessageDialog.openError(getShell(),
					Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle,
					Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
		}
		return false;
	}

	/**
	 * Update the shareable files
	 */
	private void updateLanguageDefinitionProperty() throws InvocationTargetException, InterruptedException {
		// fork=true runs the loop off the UI thread and cancelable=false disables Cancel. The call
		// blocks until every file has been handled, and errors thrown inside arrive as
		// InvocationTargetException.
		this.getContainer().run(true, false, new IRunnableWithProgress() {
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				// One tick per file. A file that throws is skipped before worked(1), so the bar
				// can finish short of the total.
				progress.beginTask(Messages.AssignLanguageDefinitionWizard_PROGRESS_MESSAGE, fFiles.size()); 
				Iterator<IShareable> it= fFiles.iterator();
				while (it.hasNext()) {
					IShareable shareable= (IShareable) it.next();
					try {
						// A fresh operation is created for each file, so one failing file does not
						// affect the operations for the others.
						IChangePropertiesOperation operation= IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
						IMetadataProperties metadataProperties= shareable.getMetadataProperties(null);
						// The current properties are copied and only the language definition key
						// is overwritten, so other metadata survives. For example, {a=1,
						// key=oldId} becomes {a=1, key=newId}.
						Map<String, String> currentProperties= metadataProperties.getCurrentProperties();
						Map<String, String> newProperties= new HashMap<String, String>();
						newProperties.putAll(currentProperties);
						newProperties.put("team.enterprise.language.definition",fLanguageDefinitionPage.fLanguageDefinitionUUID);
						operation.setProperties(shareable, newProperties);
						operation.run(null);
						progress.worked(1);
					}
					catch (Exception e) {
						// Per-file errors are only printed; the loop continues with the next file
						// and the user sees no error dialog.
						e.printStackTrace();
					}
				}
				progress.done();
			}
		});
	}

	/**
	 * Create filters from the pattern string in filter pattern
	 */
	private List<StringMatcher> createFilters(String patternString) {
		List<StringMatcher> filters= new ArrayList<StringMatcher>();
		if (patternString!= null) {
			StringTokenizer t = new StringTokenizer(patternString, PATTERN_DELIMITER);
			while (t.hasMoreElements()){ 
				// allow special characters for pattern matching
				filters.add(new StringMatcher(stripBackSlashAtBeginning(t.nextToken()), true, false));
			}
			return filters;
		}
		return filters;
	}

	private List<IShareable> extractSelectedShareableFiles(IProgressMonitor monitor) throws FileSystemException, CoreException {
		// The matchers come from the current field text on every call, so each walk reflects the
		// latest edits.
		if (fLanguageDefinitionPage.fIncludeExcludeFilterButton.getSelection()) {
			fIncludeFilters= createFilters(fLanguageDefinitionPage.fIncludeFilterField.getText());
			fExcludeFilters= createFilters(fLanguageDefinitionPage.fExcludeFilterField.getText());
		}
		List<IShareable> shared= new ArrayList<IShareable>(fSelection.size());
		// Only IAdaptable elements are walked; any other selected object is skipped silently.
		List selList= fSelection.toList();
		SubMonitor progress= SubMonitor.convert(monitor, selList.size());
		for (Object obj : selList) {
			if (obj instanceof IAdaptable) {
				extractShareableFilesFromResource((IAdaptable)obj, shared, progress);
			}
		}	
		return shared;
	}

	/**
	 * Each selected resource maps to its project, so the browse tree is rooted at whole projects
	 * even when only files were selected. Every element is cast to IResource, and a non-resource
	 * throws ClassCastException, which getNextPage catches and reports.
	 */
	private List<IProject> extractSelectedShareableProjects(IProgressMonitor monitor) throws FileSystemException, CoreException {
		List<IProject> selectedSharedProjects= new ArrayList<IProject>(fSelection.size());
		List selList= fSelection.toList();
		SubMonitor progress= SubMonitor.convert(monitor, selList.size());
		for (Object obj : selList) {
			extractShareableProjectsFromResource((IResource)obj, selectedSharedProjects, progress);
		}
		return selectedSharedProjects;
	}

	/**
	 * Depth-first walk. A container recurses into every member, including dot-named ones. A file
	 * must have a share, then pass the pattern test and the Z-project test, then the
	 * already-assigned test, before it is added once.
	 */
	private void extractShareableFilesFromResource(IAdaptable resource, List<IShareable> shared, SubMonitor progress) throws FileSystemException, CoreException {
		if (resource instanceof IContainer) {
			IContainer container= (IContainer)resource;
			for (IResource child : container.members()) {
				extractShareableFilesFromResource(child, shared, progress);
			}
			return;
		}
		IShareable shareable = getShareable(resource);
		if (shareable!= null) {
			if (shareable.getShare(progress.newChild(1)) != null) {
				// Patterns match the local path without its leading slash, the same form
				// createFilters gives the patterns.
				String shareablePath= shareable.getLocalPath().toString();
				shareablePath= stripBackSlashAtBeginning(shareablePath);
				if (fLanguageDefinitionPage.fIncludeExcludeFilterButton.getSelection()) {
					// A file must match at least one include pattern and no exclude pattern. An
					// empty include field gives no include matchers, so isFiltered returns false
					// and every file is rejected even when exclude text is present.
					boolean isMatch=isFiltered(shareablePath,fIncludeFilters) && !isFiltered(shareablePath,fExcludeFilters);
					if (!isMatch)
						return;
				}

				// Inside a Z component project only Z files qualify. This test applies only when
				// the walked object is itself an IResource.
				if (resource instanceof IResource && Utils.isZComponentProject(((IResource)resource).getProject()) 
						&& !Utils.isZFile(resource)) {
					return;
				}
				// A file counts as assigned when its property is non-null and not blank after
				// trimming; such files are left out when the checkbox is set.
				if (fLanguageDefinitionPage.fExcludeAssignedButton.getSelection()) {
					IMetadataProperties metadataProperties= shareable.getMetadataProperties(null);
					String langDefUUID= metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");
					if (langDefUUID != null && !langDefUUID.trim().equals("")) {
						return;
					}				
				}

				// Guards against duplicates when both a folder and a file inside it are selected.
				// For example, selecting P/src and P/src/a.cbl still yields a.cbl once.
				if (!shared.contains(shareable)) 
					shared.add(shareable);
			}
		}
	}

	/**
	 * Adds the project once if it adapts to IShareable and has a share. For example, selecting
	 * P/a.cbl and P/b.cbl gives [P].
	 */
	private void extractShareableProjectsFromResource(IResource resource, List<IProject> sharedProjects, SubMonitor progress) throws FileSystemException, CoreException {
		IShareable shareable= null;
		IProject project= resource.getProject();
		shareable= (IShareable)project.getAdapter(IShareable.class);
		if (shareable!= null) {
			if (shareable.getShare(progress.newChild(1)) != null) {
				if (!sharedProjects.contains(project))
					sharedProjects.add(project);
			}
		}
	}

	/**
	 * Tries three adapter routes in order: direct, through AbstractAdaptableRemoteResource, then
	 * through IResource. The first non-null IShareable wins, and the result is null if none work.
	 */
	private IShareable getShareable(IAdaptable adaptable) {
		if (adaptable == null)
			return null;

		IShareable shareable= (IShareable)adaptable.getAdapter(IShareable.class);
		if (shareable != null)
			return shareable;

		AbstractAdaptableRemoteResource aarr= (AbstractAdaptableRemoteResource)adaptable.getAdapter(AbstractAdaptableRemoteResource.class);
		if (aarr != null) {
			shareable= (IShareable)aarr.getAdapter(IShareable.class);
			if (shareable != null)
				return shareable;
		}
		IResource adapter= (IResource)adaptable.getAdapter(IResource.class);
		if (adapter != null) {
			shareable= (IShareable)adapter.getAdapter(IShareable.class);
			if (shareable != null)
				return shareable;
		}


		return null;
	}

	/**
	 * Returns true as soon as any matcher accepts the name; an empty list never matches.
	 */
	private boolean isFiltered(String fileName, List<StringMatcher> filters) {
		Iterator iterator= filters.iterator();
		while (iterator.hasNext()) {
			StringMatcher filter= (StringMatcher)iterator.next();
			if (filter.match(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Page for selecting the language definition and any filters to use
	 */
	private class LanguageDefinitionSelectionAndFilterPage extends WizardPage {

		Text fLanguageDefinitionField;

		/**
		 * UUID string of the chosen definition, set only by the Browse dialog and written into
		 * each file's property at finish; the text field beside it shows only the name.
		 */
		String fLanguageDefinitionUUID;

		Button fApplyAllButton;

		/**
		 * Radio choice that turns on the include/exclude patterns; the extract walk and validate
		 * both read its selection.
		 */
		Button fIncludeExcludeFilterButton;

		/**
		 * Radio choice that routes to the browse page; performFinish and getNextPage both branch
		 * on it.
		 */
		Button fBrowseFilesButton;

		Text fIncludeFilterField;

		Text fExcludeFilterField;

		Button fExcludeAssignedButton;

		Button fExcludeHiddenButton;

		/**
		 * The page name passed to super is the key JFace uses to identify the page.
		 */
		protected LanguageDefinitionSelectionAndFilterPage() {
			super(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PAGETITLE);
			setTitle(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_TITLE);
			setDescription(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_DESCRIPTION);
		}

		/**
		 * Create the page for selection the language definition for
		 * shareable files and to set any filters to use
		 */
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			initializeDialogUnits(parent);
			composite.setLayout(new GridLayout());
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Three columns: label, read-only name field and Browse button. The filter group and
			// the checkbox below span all three.
			Composite subGroup = new Composite(composite, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 3;
			subGroup.setLayout(layout);
			subGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			createLanguageDefinitionGroup(subGroup);
			createFilterGroup(subGroup);
			createExcludeAlreadyAssignedGroup(subGroup);
			
			/**
			 * Run the validation code to determine if the page is complete
			 */
			setPageComplete(validate());

			// Until setControl runs, the wizard has no control for this page.
			setControl(composite);
		}

		/**
		 * Returns the first repository found among the selected elements, in selection order, or
		 * null; the dialog then receives null.
		 */
		private ITeamRepository getTeamRepository() {			
			for (Iterator iterator = fSelection.iterator(); iterator.hasNext();) {
				IAdaptable resource = (IAdaptable) iterator.next();
				ITeamRepository repository = getTeamRepository(resource);
				if(repository != null)
					return repository;
			}
			return null;
		}

		/**
		 * Projects and folders are searched through their members first, so the first descendant
		 * with a repository wins before the container's own share is tried. Any exception returns
		 * null.
		 */
		private ITeamRepository getTeamRepository(IAdaptable adaptable){
			try {
				if(adaptable.getAdapter(IResource.class) != null)
				{
					IResource resource = (IResource) adaptable.getAdapter(IResource.class);
					if(resource.getType() == IResource.PROJECT || resource.getType() == IResource.FOLDER)
					{
						IResource[] children = ((IContainer) resource).members();
						for (IResource child : children) {
							ITeamRepository repository = getTeamRepository(child);
							if(repository != null)
								return repository;
						}
					}
				}
				IShareable shareable = getShareable(adaptable);
				if(shareable == null) return null;
				IShare share = shareable.getShare(null);
				if(share == null)
					return null;
				ISharingDescriptor desc = share.getSharingDescriptor();
				// The sharing descriptor of the share identifies the repository, resolved by the
				// common UI utility.
				return com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(desc);				
			} catch (Exception e) {
				return null;
			}
		}

		private final void createLanguageDefinitionGroup(Composite subGroup) {
			Label label= new Label(subGroup, SWT.NONE);
			label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_LANGUAGE_DEFINITION_LABEL);
			fLanguageDefinitionField = new Text(subGroup, SWT.BORDER);
			GridData data= new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint= SIZING_TEXT_FIELD_WIDTH;
			fLanguageDefinitionField.setLayoutData(data);
			fLanguageDefinitionField.setFont(subGroup.getFont());
			// Read-only, so only the dialog can fill it; validate's emptiness check therefore
			// means a definition was picked.
			fLanguageDefinitionField.setEditable(false);

			Button button= new Button(subGroup, SWT.NONE);
			button.addSelectionListener(
					new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							try {
								ITeamRepository repository = getTeamRepository();
								// The platform limits the dialog to matching definitions; the
								// repository may be null when no selected element is shared.
								LanguageDefinitionSelectionDialog dialog= new LanguageDefinitionSelectionDialog(getShell(), repository,null,false,platform);
								if (dialog.open()==Window.OK) {
									ISystemDefinitionHandle langDef = (ISystemDefinitionHandle) dialog.getFirstResult();
									if (langDef!=null) {
										// The UUID is kept for writing and the name for display; a
										// cancelled dialog or null result changes neither.
										fLanguageDefinitionUUID = langDef.getUuid().getUuidValue();
										fLanguageDefinitionField.setText(langDef.getName());

										/**
										 * The page is complete when the user has selected a language definition
										 */
										fLanguageDefinitionPage.setPageComplete(validate());
										(getWizard()).getContainer().updateButtons();										
									}
								}
							} catch (Exception exception) {
								// Failures of the dialog are only printed, leaving the previous
								// choice in place.
								exception.printStackTrace();
							}
						}
					});
			button.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_BROWSE_LABEL);		
		}

		/**
		 * Create group for whether to skip already assigned files
		 */
		private final void createExcludeAlreadyAssignedGroup(Composite subGroup) {
			fExcludeAssignedButton= new Button(subGroup, SWT.CHECK);
			// Checked by default, so files that already have a definition are skipped unless the
			// user unchecks it.
			fExcludeAssignedButton.setSelection(true);
			fExcludeAssignedButton.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_ASSIGNED_LABEL);
			GridData data= new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 3;
			fExcludeAssignedButton.setLayoutData(data);
		}

		/**
		 * Create group for whether to exclude hidden files
		 */
		private final void createExcludeHiddenGroup(Composite subGroup) {
			// Checked by default when built; the other controls shown here do not read its state.
			fExcludeHiddenButton= new Button(subGroup, SWT.CHECK);
			fExcludeHiddenButton.setSelection(true);
			fExcludeHiddenButton.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_HIDDEN_LABEL);
			GridData data= new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 3;
			fExcludeHiddenButton.setLayoutData(data);
		}	

		/**
		 * Create group for configuring filters
		 */
		private final void createFilterGroup(Composite subGroup) {
			// Spacer taking two of the three columns after the Browse button. The group needs
			// three columns, does not fit beside it and wraps to the next row.
			Label label= new Label(subGroup, SWT.WRAP);
			label.setText(""); //$NON-NLS-1$
			GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
			Group applyGroup= new Group(subGroup, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(applyGroup);
			applyGroup.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_FILTER_GROUP_LABEL);
			GridLayoutFactory.fillDefaults().numColumns(1).applyTo(applyGroup);
			fApplyAllButton = createRadioButton(applyGroup, Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_APPLY_ALL_LABEL, SWT.RADIO | SWT.LEFT);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fApplyAllButton);
			fIncludeExcludeFilterButton= createRadioButton(applyGroup, Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_FILTER_LABEL, SWT.RADIO | SWT.LEFT);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fIncludeExcludeFilterButton);
			// create "include/exclude filter" composite
			Composite includeExcludeComposite = new Composite(applyGroup, SWT.NONE);
			// The 15-pixel indent nests the pattern fields visually under their radio button.
			GridDataFactory.fillDefaults().indent(15, -1).grab(true, true).applyTo(includeExcludeComposite);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(includeExcludeComposite);	
			// create "include filter" Label
			label= new Label(includeExcludeComposite, SWT.LEFT);
			label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_PATTERN_LABEL);
			GridDataFactory.fillDefaults().applyTo(label);
			// create "include filter" text field
			fIncludeFilterField = new Text(includeExcludeComposite, SWT.SINGLE | SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fIncludeFilterField);
			// Typing changes whether the page is complete, since filter mode needs some pattern
			// text, so validation and the buttons are refreshed on each edit.
			fIncludeFilterField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					/**
					 * Run the validation code to determine if the page is complete
					 */
					fLanguageDefinitionPage.setPageComplete(validate());
					(getWizard()).getContainer().updateButtons();
				};			   
			});
			// add accessibility text to the text field
			fIncludeFilterField.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					// Gives screen readers a name for the text field, which has no attached label
					// widget.
					e.result = Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_INCLUDE_FILTER_LABEL;
				}
			});

			// create "exclude filter" Label
			label= new Label(includeExcludeComposite, SWT.LEFT);
			label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_PATTERN_LABEL);
			GridDataFactory.fillDefaults().applyTo(label);
			// create "exclude filter" text field
			fExcludeFilterField = new Text(includeExcludeComposite, SWT.SINGLE | SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fExcludeFilterField);
			// Pre-filled, so filter mode passes validation even with an empty include field.
			fExcludeFilterField.setText(DEFAULT_EXCLUDE_FILTERS);
			fExcludeFilterField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					/**
					 * Run the validation code to determine if the page is complete
					 */
					fLanguageDefinitionPage.setPageComplete(validate());
					(getWizard()).getContainer().updateButtons();
				};			   
			});
			// add accessibility text to the text field
			fExcludeFilterField.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_EXCLUDE_FILTER_LABEL;
				}
			});

			// create an empty label and the pattern hint label
			label= new Label(includeExcludeComposite, SWT.LEFT);
			label= new Label(includeExcludeComposite, SWT.LEFT);
			label.setText(Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_PATTERN_LABEL);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

			fBrowseFilesButton= createRadioButton(applyGroup, Messages.AssignLanguageDefinitionWizard_LanguageDefinitionSelectionAndFilterPage_BROWSE_FILES_LABEL, SWT.RADIO | SWT.LEFT);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fBrowseFilesButton);

			// initialize radio button 
			fApplyAllButton.setSelection(true);
			handleRadioUpdate(false);
		}

		/**
		 * Convenience method to create a radio button.
		 * 
		 * @param parent
		 *            the parent composite of the button
		 * @param label
		 *            the text label for the button
		 * @param style
		 *            the style used for creating the radio button
		 * @return the created radio button
		 */
		private Button createRadioButton(Composite parent, String label, int style) {
			Button radioButton= new Button(parent, style);
			radioButton.setText(label);
			// SWT fires selection for both the newly selected and the deselected radio, so this
			// may run twice per change; it only reads current states, so repeats are harmless.
			radioButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleRadioUpdate(true);
				}
			});

			return radioButton;
		}

		/**
		 * The pattern fields are enabled only in filter mode.
		 */
		private void handleRadioUpdate(boolean wizardInitialized) {
			fIncludeFilterField.setEnabled(fIncludeExcludeFilterButton.getSelection());
			fExcludeFilterField.setEnabled(fIncludeExcludeFilterButton.getSelection());
			
			/**
			 * Run the validation code to determine if the page is complete
			 */
			fLanguageDefinitionPage.setPageComplete(validate());
			// Browse mode clears and disables the exclude-assigned checkbox; leaving browse mode
			// enables it again but does not re-check it.
			if (wizardInitialized) {
				(getWizard()).getContainer().updateButtons();
				if (fBrowseFilesButton.getSelection()) {
					fExcludeAssignedButton.setSelection(false);
					fExcludeAssignedButton.setEnabled(false);
				}
				else {
					fExcludeAssignedButton.setEnabled(true);
				}					
			}
		}

		/**
		 * Ensure that there is a Language Definition selected,
		 * and if the "Include and exclude Filter..." radio button is selected ensure
		 * that there is a pattern string in either the include or exclude fields.
		 */
		private boolean validate() 
		{
			// Returns true while the outer page field is still null. Otherwise it needs a
			// definition name, and in filter mode at least one non-empty pattern field. For
			// example, name "COBOL" with both fields empty in filter mode gives false.
			if (fLanguageDefinitionPage != null) {
				if (fLanguageDefinitionPage.fLanguageDefinitionField.getText().equals("")) return false;
				if (fLanguageDefinitionPage.fIncludeExcludeFilterButton.getSelection()) {
					if (fLanguageDefinitionPage.fIncludeFilterField.getText().equals("")
							&& fLanguageDefinitionPage.fExcludeFilterField.getText().equals("")) return false;
				}
			}
			return true;
		}

		/**
		 * WizardPage.canFlipToNextPage calls getNextPage, so this walk can also run when the
		 * buttons update, not only on Next. Errors are logged and shown, but the page is still
		 * returned.
		 */
		public IWizardPage getNextPage() {
			if (fBrowseFilesButton.getSelection()) {
				try {
					fBrowsePage.updateProjectSelection(extractSelectedShareableProjects(new NullProgressMonitor()),fLanguageDefinitionField.getText());
				}
				catch (Exception e) {
					CommonDefUIPlugin.log(e);		
					MessageDialog.openError(getShell(),
							Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle,
							Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
				}
				// Browse mode goes to the tree page, which starts incomplete until something is
				// checked.
				return fBrowsePage;
			}
			else {
				try {
					fSummaryPage.updateSummary(extractSelectedShareableFiles(new NullProgressMonitor()),fLanguageDefinitionField.getText());
					// Wizard.canFinish requires every page to be complete, so marking the skipped
					// browse page complete lets Finish enable from the summary.
					fBrowsePage.setPageComplete(true);
				}
				catch (Exception e) {
					CommonDefUIPlugin.log(e);		
					MessageDialog.openError(getShell(),
							Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle,
							Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
				}
				return fSummaryPage;
			}				
		}
	}
	
	
	
	
	
	
	/**
	 * Page for displaying complete list of files to assign to
	 */
	private class SummaryPage extends WizardPage {

		/**
		 * The raw table behind the viewer, also used directly for the pending and no-match rows.
		 */
		private Table matchBox;
		
		private TableViewer fSummaryTableViewer;

		protected SummaryPage() {
			super(Messages.AssignLanguageDefinitionWizard_SummaryPage_PAGETITLE);
			setTitle(Messages.AssignLanguageDefinitionWizard_SummaryPage_TITLE);
			// The description starts with an empty name and is bound to the chosen name in
			// updateSummary.
			setDescription(NLS.bind(Messages.AssignLanguageDefinitionWizard_SummaryPage_DESCRIPTION,"")); //$NON-NLS-1$
		}

		/**
		 * Create the summary page
		 */
		public void createControl(Composite parent) {
			final Composite composite = new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite.setLayout(layout);	
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			Label label= new Label(composite, SWT.NULL);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			label.setText(Messages.AssignLanguageDefinitionWizard_SummaryPage_Table_Description);
			matchBox= new Table(composite, SWT.BORDER);
			GridData data= new GridData(GridData.FILL_BOTH);
			data.heightHint = 50;
			data.horizontalSpan = 1;
			matchBox.setLayoutData(data);
			fSummaryTableViewer= new TableViewer(matchBox);
			fSummaryTableViewer.setContentProvider(new ListContentProvider());
			// Shows each file's path plus its current definition name, so the user can see what
			// will be overwritten.
			fSummaryTableViewer.setLabelProvider(new CurrentAssignedLangdefLabelProvider());
			
			// Always complete; finishing depends only on the earlier pages.
			setPageComplete(true);
			setControl(composite);
		}

		class ListContentProvider implements IStructuredContentProvider {
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			}
			/**
			 * Accepts only a List input; any other input yields null.
			 */
			public Object[] getElements(Object parent) {
				if (parent instanceof List) {
					return ((List<?>) parent).toArray();
				}
				return null;
			}
		}		
		
	
		/**
		 * Shows a pending row at once, then fills the table in a later UI event. An empty list
		 * gives a single no-matches row instead of setting input.
		 */
		public void updateSummary(final List<IShareable> files, final String langDefLabel) {
			matchBox.removeAll();
			TableItem tableItem= new TableItem(matchBox, SWT.NONE);
			tableItem.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_PENDING);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					setDescription(NLS.bind(Messages.AssignLanguageDefinitionWizard_SummaryPage_DESCRIPTION,langDefLabel));
					matchBox.removeAll();
					if( files.size()==0) {
						TableItem tableItem= new TableItem(matchBox, SWT.NONE);
						tableItem.setText(Messages.AssignLanguageDefinitionWizard_SummaryPage_NO_MATCHES);
					} 
					else {

						// The viewer renders the files through ListContentProvider and the label
						// provider.
						fSummaryTableViewer.setInput(files);
					}
				}
			});
		}		
	}
	
	/**
	 * Page for displaying the files to assign (browse-able)
	 */
	private class BrowsePage extends WizardPage implements ICheckStateListener {

		private CheckboxTreeViewer fBrowseTreeViewer;

		private BrowseTreeContentProvider fContentProvider;

		/**
		 * Name kept from updateProjectSelection and forwarded to the summary page.
		 */
		private String fLanguageDefinitionName;

		protected BrowsePage() {
			super(Messages.AssignLanguageDefinitionWizard_BrowsePage_PAGETITLE);
			setTitle(Messages.AssignLanguageDefinitionWizard_BrowsePage_TITLE);
			// The description is bound to the definition name once the tree input is first set.
			setDescription(NLS.bind(Messages.AssignLanguageDefinitionWizard_BrowsePage_DESCRIPTION,"")); //$NON-NLS-1$
		}

		/**
		 * Create the browse page
		 */
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			Label label= new Label(composite, SWT.NULL);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			((GridData)label.getLayoutData()).horizontalSpan = 2;
			label.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_Table_Description);
			fBrowseTreeViewer= new CheckboxTreeViewer(composite, SWT.BORDER);
			fBrowseTreeViewer.setLabelProvider(new CurrentAssignedLangdefLabelProvider());
			fContentProvider = new BrowseTreeContentProvider();
			fBrowseTreeViewer.setContentProvider(fContentProvider);
			// Hides dot-named resources. On zos it also hides anything that is not a Z file or a
			// container of one; if that test throws, the element stays visible.
			fBrowseTreeViewer.setFilters(new ViewerFilter[]{
					new ViewerFilter () {
						public boolean select(Viewer viewer, Object parentElement, Object element) {
							try {
								if (isHiddenResource(element)) return false;
								if (platform != Platform.zos) return true;
								return Utils.isZFileOrZFileContainer(element);
							} catch (CoreException e) {
								return true;
							}
						}
					}
			});
			// The page receives user check clicks and propagates them to children and ancestors.
			fBrowseTreeViewer.addCheckStateListener(this);
			// 150x150 is only a size hint; grab lets the tree fill the page.
			GridDataFactory.fillDefaults().grab(true, true).hint(150, 150).applyTo(fBrowseTreeViewer.getTree()); 		

			Composite buttons = createButtonComposite(composite);

			GridLayoutFactory.fillDefaults().generateLayout(buttons); 	

			// Two columns: the tree on the left and the button column on the right; the label
			// spans both.
			GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
			setControl(composite);
		}

		/**
		 * Create buttons in a button composite. 
		 */
		private Composite createButtonComposite(Composite composite) {
			Composite buttons = new Composite(composite, SWT.NULL);
			Button selectAllButton= new Button(buttons, SWT.PUSH);
			selectAllButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_SelectAllLabel);
			selectAllButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Gray marks are cleared first so fully checked subtrees don't keep a partial
					// look. "root" is only the input marker; the content provider ignores it.
					fBrowseTreeViewer.setGrayedElements(new Object[0]);
					for (Object element : fContentProvider.getElements("root")) {
						fBrowseTreeViewer.setSubtreeChecked(element, true);
					}						
					// Set page complete
					setPageComplete(true);
				}
			});
			
			Button deselectAllButton= new Button(buttons, SWT.PUSH);
			deselectAllButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_DeselectAllLabel);
			deselectAllButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					fBrowseTreeViewer.setGrayedElements(new Object[0]);
					// Nothing remains checked, so the page is marked incomplete and Finish turns
					// off.
					fBrowseTreeViewer.setCheckedElements(new Object[0]);
					setPageComplete(false);
				}
			});		
			// Empty label that adds space between the select buttons and the unassigned button.
			new Label(buttons,SWT.NONE);			
			Button selectAllUnassignedButton= new Button(buttons, SWT.PUSH);
			selectAllUnassignedButton.setText(Messages.AssignLanguageDefinitionWizard_BrowsePage_SelectAllUnassigned);
			selectAllUnassignedButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					try {
						// The walk reads metadata and can fail; errors are logged and shown
						// instead of leaving the tree half updated silently.
						checkAllUnassignedElements();
					} catch (Exception e1) {
						CommonDefUIPlugin.log(e1);
						MessageDialog.openError(getShell(),
								Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle,
								Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
					}
				}
			});	
			return buttons;
		}

		/**
		 * Check all files below the root elements that haven't been
		 * assigned a language definition.
		 */
		protected void checkAllUnassignedElements() throws Exception{
			for (Object element : fContentProvider.getElements("root")) {
				checkUnassigned(element);
			}
		}

		/**
		 * Any non-file is treated as a container and walked through its workspace members,
		 * including ones the viewer filter hides. Files whose property is null or blank are
		 * checked, and their ancestors are updated.
		 */
		private void checkUnassigned(Object element) throws Exception{
			if(!(element instanceof IFile)){
				for (Object member : ((IContainer)element).members()) {
					checkUnassigned(member);
				}
			}
			else{
				IShareable shareable= (IShareable)((IFile)element).getAdapter(IShareable.class);
				IMetadataProperties metadataProperties= shareable.getMetadataProperties(null);
				String langDefUUID= metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");
				if(langDefUUID == null || langDefUUID.trim().equals("")){
					fBrowseTreeViewer.setChecked(element, true);
					updateCheckedState(element, true);
				}
			}			
		}

		/**
		 * The tree input is set only on the first visit, so returning to this page keeps the tree
		 * and its checks. Completeness reflects current checks, which are zero on the first call
		 * because the input is set later in asyncExec.
		 */
		public void updateProjectSelection(final List<IProject> projects, final String langDefLabel) {
			fLanguageDefinitionName = langDefLabel;
			if (fBrowseTreeViewer.getInput() == null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setDescription(NLS.bind(Messages.AssignLanguageDefinitionWizard_BrowsePage_DESCRIPTION,langDefLabel));
						fContentProvider.setRootProjects(projects);
						fBrowseTreeViewer.setInput("root");
					}
				});
			}
			setPageComplete(fBrowseTreeViewer.getCheckedElements().length > 0);
		}

		public void checkStateChanged(CheckStateChangedEvent event) {
			// Only user clicks reach this listener; programmatic setChecked calls do not fire it.
			final boolean isChecked= event.getChecked();
			final Object element = event.getElement();
			updateCheckedState(element, isChecked);			
		}

		/**
		 * Pushes the new state down to all descendants, then recomputes ancestors from the parent
		 * up. The page is complete when anything is checked, gray ancestors included.
		 */
		private void updateCheckedState(final Object element, final boolean isChecked) {
			updateElementAndChildren(element, isChecked);
			updateAncestors(((IResource) element).getParent(), isChecked, false);			
			int count= fBrowseTreeViewer.getCheckedElements().length;
			setPageComplete(count > 0);
		}

		/**
		 * Updates an item and all of its children to the given check state.
		 */
		private void updateElementAndChildren(final Object element, final boolean check) {
			// Clears gray first because an element set explicitly is fully checked or fully
			// unchecked. Children come from the content provider, which returns raw workspace
			// members.
			fBrowseTreeViewer.setGrayed(element, false);
			fBrowseTreeViewer.setChecked(element, check);
			BrowseTreeContentProvider cp= (BrowseTreeContentProvider)fBrowseTreeViewer.getContentProvider();
			Object[] children= cp.getChildren(element);
			for (int i= 0, n= children.length; i< n; i++) {
				updateElementAndChildren(children[i], check);
			}			
		}

		/**
		 * Updates an item's ancestors to the given "approximate" check state.
		 * Takes an extra "gray" state that is used to indicate when some
		 * grandchildren are checked, but not all.
		 */
		private void updateAncestors(final Object element, boolean check, boolean gray) {
			// For example, if folder F has a checked child X and an unchecked child Y, Y differs
			// from check=true, so F becomes checked and gray. Once gray, every higher ancestor is
			// forced checked and gray. If all children agree, F takes their state with no gray.
			if (element == null)
				return;
			if (!gray) {
				// Compute the gray state based on children.
				BrowseTreeContentProvider cp= (BrowseTreeContentProvider)fBrowseTreeViewer.getContentProvider();
				Object[] children = cp.getChildren(element);
				for (int i= 0, n= children.length; i< n; i++) {
					// found a checked / gray child, so set gray and break.
					if (fBrowseTreeViewer.getGrayed(children[i]) || check != fBrowseTreeViewer.getChecked(children[i])) {
						check= true;
						gray= true;
						break;
					}
				}
			} else {
				check= true;
			}
			// Set check & gray state
			fBrowseTreeViewer.setChecked(element, check);
			fBrowseTreeViewer.setGrayed(element, gray);
			// Walks up through the project to the workspace root, whose parent is null and ends
			// the recursion.
			updateAncestors(((IResource) element).getParent(), check, gray);						
		}

		public IWizardPage getNextPage() {
			// Checked files are recomputed each time, so the summary always matches the tree.
			fSummaryPage.updateSummary(gatherCheckedShareableFiles(),fLanguageDefinitionName);
			return fSummaryPage;
		}

		/**
		 * Only IFile elements count. Checked or gray folders and projects are containers only, and
		 * files come in only when checked themselves.
		 */
		private List<IShareable> gatherCheckedShareableFiles() {
			List<IShareable> files= new ArrayList<IShareable>();
			for (Object element : fBrowseTreeViewer.getCheckedElements()) {
				if (element instanceof IFile)
					files.add((IShareable)(((IFile) element).getAdapter(IShareable.class)));
			}
			return files;
		}	

		class BrowseTreeContentProvider implements ITreeContentProvider {

			private List<IProject> fRootProjects;

			public void setRootProjects(List<IProject> rootProjects){
				this.fRootProjects = rootProjects;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			/**
			 * Files have no children and containers list their members. If listing fails, the
			 * error is logged and shown and the method returns null; non-resources also give null.
			 */
			public Object[] getChildren(Object element) {
				if (element instanceof IFile)
					return new Object[0];
				if (element instanceof IContainer) {
					try {
						return ((IContainer) element).members();
					} catch (CoreException e) {
						CommonDefUIPlugin.log(e);		
						MessageDialog.openError(getShell(),
								Messages.AssignLanguageDefinitionWizard_ProblemOccurredTitle,
								Messages.AssignLanguageDefinitionWizard_ProblemOccurredDescription);
						return null;
					}
				}
				return null;
			}

			public Object getParent(Object element) {
				return ((IResource) element).getParent();				
			}

			/**
			 * Any non-file reports children without listing members, so an empty folder shows an
			 * expander until opened.
			 */
			public boolean hasChildren(Object element) {
				if (element instanceof IFile)
					return false;
				return true;
			}

			/**
			 * The roots are the projects from setRootProjects; the "root" argument is ignored, and
			 * null is returned before the roots are set.
			 */
			public Object[] getElements(Object parent) {
				if ((fRootProjects) != null)
					return fRootProjects.toArray();
				return null;
			}
		}	
	}
	
	/**
	 * Whether the element is a resource whose name starts with a dot
	 */
	private boolean isHiddenResource(Object element) {
		// A name counts as hidden when it starts with "." after trimming; non-resources are never
		// hidden.
		if (element instanceof IResource) { 
			return ((IResource)element).getName().trim().startsWith("."); //$NON-NLS-1$
		}
		else return false;
	}
	
	/**
	 * Removes one leading "/" unless the path is just "/". For example, "/P/src/a.cbl" becomes
	 * "P/src/a.cbl", while "//a" becomes "/a".
	 */
	private String stripBackSlashAtBeginning(String path) {
		if ( path == null) return path;
		if (path.startsWith("/") && path.length() > 1) {  //$NON-NLS-1$
			return path.substring(1);
		}
		return path;
	}
	
	/**
	 * Used by both the summary table and the browse tree.
	 */
	class CurrentAssignedLangdefLabelProvider extends LabelProvider{
		private Image fProjectImage;
		private Image fFolderImage;

		private Image fFileImage;
		
		/**
		 * Files and shareables show their local path, plus the assigned definition's name, or a
		 * missing marker when the UUID is not in _cache. Unassigned files and any exception give
		 * the bare path, other resources show their name and anything else its toString.
		 */
		public String getText(Object element) {
			IShareable shareable = null;
			if(element instanceof IShareable || element instanceof IFile){
				if(element instanceof IFile)
					shareable= (IShareable)((IFile)element).getAdapter(IShareable.class);
				else
					shareable = (IShareable) element;
				String path = shareable.getLocalPath().toString();
				try {
					IMetadataProperties metadataProperties= shareable.getMetadataProperties(null);
					String langDefUUID= metadataProperties.getCurrentProperties().get("team.enterprise.language.definition");
					if(langDefUUID == null || langDefUUID.trim().equals("")){
						return path;
					}else{
						IShare share = shareable.getShare(null);
						ISharingDescriptor desc = share.getSharingDescriptor();
						ITeamRepository repository =  com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(desc);
						// A malformed UUID string throws here, and the catch below turns it into a
						// bare path label.
						ISystemDefinitionHandle langdef = getLanguageDefinition(UUID.valueOf(langDefUUID),repository);
						if(langdef != null)
							return path + " ("+langdef.getName()+")";
						else
							return path + " (" + Messages.AbstractSystemDefinitionEditor_MISSING + ")";
					}
				} catch (Exception e) {
					return path;
				}
			}
			else if (element instanceof IResource)
				return ((IResource)element).getName();
			return element.toString();
		}

		public org.eclipse.swt.graphics.Image getImage(Object element) {

			if(element instanceof IFile){
				if (fFileImage == null) {
					// Workbench shared images belong to the workbench, so they are fetched once
					// and held without disposal.
					fFileImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
				}	
				return fFileImage;
			}
			if (element instanceof IFolder) {
				if (fFolderImage  == null)
					fFolderImage  = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
				return fFolderImage;
			}
			if (element instanceof IProject) {
				if (fProjectImage == null)
					fProjectImage =  PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
				return fProjectImage;
			}
			return null;
		}
				
		/**
		 * The first call builds the map on a single-thread executor and blocks on future.get, so
		 * the caller waits for the repository query. If the query fails, the exception propagates
		 * and _cache stays null, so the next label tries again.
		 */
		private ISystemDefinitionHandle getLanguageDefinition(final UUID uuid,final ITeamRepository repository)
		throws Exception {
			if( _cache == null ) {
				ExecutorService executorService = Executors.newSingleThreadExecutor();
				Future<Map<UUID,ISystemDefinitionHandle>> future = executorService.submit(new Callable<Map<UUID,ISystemDefinitionHandle>>() {
					public Map<UUID,ISystemDefinitionHandle> call() throws Exception {
						ISystemDefinitionClient client = (ISystemDefinitionClient) repository.getClientLibrary(ISystemDefinitionClient.class);
						// Loads the definitions of type "languagedefinition" for the current
						// platform; every handle is keyed by its UUID.
						List<ISystemDefinitionHandle> systemDefinitionHandles = client.getAllSystemDefinitionHandles(null, platform, "languagedefinition", true, null);
						Map<UUID,ISystemDefinitionHandle> cache = new HashMap<UUID,ISystemDefinitionHandle>();
						for (ISystemDefinitionHandle systemDefinitionHandle : systemDefinitionHandles) {
							cache.put(systemDefinitionHandle.getUuid(), systemDefinitionHandle);
						}
						return cache;
					}
				});
				_cache = future.get();
			}
			// Returns null for a UUID absent from the map, which getText shows as the missing
			// marker.
			return _cache.get(uuid);
		}
	}

}
