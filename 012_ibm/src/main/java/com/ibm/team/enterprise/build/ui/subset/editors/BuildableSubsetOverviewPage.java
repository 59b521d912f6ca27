/*
 * Builds and runs the overview page of a build-subset editor: a details section for owner,
 * visibility and description, and a contents section listing the subset's buildable files. The
 * page keeps its own copies of the editor's values: owner UUID and visibility are stored as widget
 * data, the description in a text box, and the files in a set of descriptors. `editorInitFinished`
 * and `refresh` fill that state from the loaded subset and start background jobs. One job fetches
 * the owner, and another resolves each file's repository path into a shared map that the list's
 * label provider reads. The add actions, remove buttons and owner/visibility dialogs change the
 * set or the widgets and mark the page dirty. `doSave` copies everything back into the editor's
 * working subset, and `validate` checks it before a save.
 */
package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.ui.dialogs.AddFileToSubsetSummaryDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetEditorInput;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetFileSelectionDialog2;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetRuleSelectionDialog;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetWorkItemSelectionDialog;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset.Visibility;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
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
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Displays details and buildable files for the build subset currently being edited.
 *
 */
public class BuildableSubsetOverviewPage extends TeamFormPage implements IBuildableSubsetEditorPage {
    // Whether the page is dirty or not.
    private boolean isDirty = false;
    
    // Used to capture modification events on startup.
    private boolean isInitializing = false;
    
    // Working copy of the subset model.  Not used in this page.
    @SuppressWarnings("unused")
    private IBuildableSubset fWorkingSubset = null;
    // Composite containing the editable parts of the page.
    private Composite pageComposite;
    // This Page's own ManagedForm
    private IManagedForm fManagedForm;
    // The scrolled form instance, shared amongst the sections in this class.
    private ScrolledForm mainForm;
    // Top section - "Details"
    private Section detailsSection;
    // Bottom section - "Buildable File Contents"
    private Section contentsSection;
    // Buildable File viewer
    private ListViewer buildFileListViewer;    
    // Buildable File buttons
    private Composite buildableActionComposite;
    /**
     * Opens a drop-down menu offering the three add actions, and is enabled only while a build
     * definition is available.
     */
    private Button addFileButton;
    /**
     * Removes just the files selected in the list. `updateContentsEnablement` enables it only when
     * there is a selection.
     */
    private Button removeFileButton;
    /**
     * Empties the whole file set after asking for confirmation. It stays enabled whenever the set
     * is non-empty, even while load jobs run.
     */
    private Button removeAllFilesButton;
    /**
     * Never created or read by the shown code.
     */
    private Button openFileButton;
    // Owner widgets
    private Label ownerValue;
    /**
     * Its data always holds the current `Visibility`, defaulting to `PUBLIC`, and `doSave` copies
     * that data into the subset. The label text is only the display form of it.
     */
    private Label visibilityValue;
    // Buildable File labels
    Label totalCountLabel;
    /**
     * Used as the anchor widget for the "no files" error that `validate` posts to the editor's
     * header message manager.
     */
    private Label buildableFilesLabel;
    // Owner-related buttons
    private Button ownerBrowse;
    /**
     * Opens the permission dialog. It is enabled only once the build-definition load job has
     * finished.
     */
    private Button visibilityChange;
    // Description-related widgets
    private Text descriptionText;
    // Map that stores resolved SCM paths for build files.
    private Map<UUID, String> scmPathMap = null;
    // Set of all selected buildable file descriptors
    private Set<IBuildableFileDesc> fBuildableFileDescs;
    // Dialog instance variable for acquiring buildable files.
    private SelectionStatusDialog dialog;
         
       
    /**
     * Add files to the current build subset manually.
     *
     */
    private class AddFilesManuallyAction extends Action {
        
        /**
         * The label comes from the message bundle. Running the action opens a file browser over
         * the build definition's contents.
         */
        public AddFilesManuallyAction() {
            super(Messages.BuildableSubsetOverviewPage_ACTION_MANUAL);
        }
        
        public void run() {
            // Reads the repository and build-definition handle from the editor input each time, so
            // the action follows whatever input the editor currently holds.
            BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) getEditorInput();
            ITeamRepository fRepository = editorInput.getTeamRepository();
            IBuildDefinitionHandle fBuildDefHandle = editorInput.getBuildDefinitionHandle();
            // Editor inputs opened without a definition handle fall back to the handle of the
            // definition that the owning editor has already loaded.
            if(fBuildDefHandle == null){
                fBuildDefHandle = (IBuildDefinitionHandle) ((BuildableSubsetEditor) getEditor()).getBuildDefinition().getItemHandle();
            }
            
            // The dialog is stored in the page's shared `dialog` field, which is also assigned by
            // the two other add actions. `finishAdd` is passed the dialog explicitly, so it does
            // not rely on that field.
            dialog = new BuildSubsetFileSelectionDialog2(getSite().getShell(),
                    fRepository, fBuildDefHandle);
            ((BuildSubsetFileSelectionDialog2) dialog).setComparator(new ViewerComparator() {
                // Orders the browser tree by name within each kind of item. Components compare
                // with components, folders with folders, and file items with file items, using the
                // comparator's default string comparator.
                @Override
                public int compare(Viewer viewer, Object e1, Object e2) {
                    if(e1 instanceof Component && e2 instanceof Component) {
                        return super.getComparator().compare(((Component)e1).getName(), ((Component)e2).getName());
                    } else if(e1 instanceof Folder && e2 instanceof Folder) {
                        return super.getComparator().compare(((Folder)e1).getName(), ((Folder)e2).getName());
                    } else if(e1 instanceof FileItem && e2 instanceof FileItem) {
                        return super.getComparator().compare(((FileItem)e1).getName(), ((FileItem)e2).getName());
                    }
                    // Any mixed pair, for example a folder against a file item, returns 1 without
                    // a name comparison.
                    return 1;
                    
                }
            });
            // Only an OK close adds anything. Cancelling leaves the file set and the dirty state
            // untouched.
            if (dialog.open() == IDialogConstants.OK_ID) {
                finishAdd(dialog);
            }
        }
    }
    
    /**
     * Add files to the current build subset based on the rules specified based on
     * the params specified by the user.
     *
     */
    private class AddFilesWithRulesAction extends Action {
        
        public AddFilesWithRulesAction() {
            super(Messages.BuildableSubsetOverviewPage_ACTION_RULES);
        }
        
        /**
         * Opens the rule-based selection dialog. It needs the editor's loaded build definition and
         * the build workspace named in that definition.
         */
        public void run() {
            BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) getEditorInput();
            ITeamRepository fRepository = editorInput.getTeamRepository();
            IBuildDefinition fBuildDefinition = ((BuildableSubsetEditor) getEditor()).getBuildDefinition();
            // The definition object is passed where a handle is expected.
            // `getWorkspaceHandleFromBuildDefinition` refetches the full item, and returns null if
            // the workspace property is missing.
            dialog = new BuildSubsetRuleSelectionDialog(
                    getSite().getShell(),
                    fRepository,
                    getWorkspaceHandleFromBuildDefinition(fBuildDefinition),
                    fBuildDefinition);
            
            if (dialog.open() == IDialogConstants.OK_ID) {
                // Show the summary for this operation if requested
                if(((BuildSubsetRuleSelectionDialog) dialog).isShowingSummary()){
                    // `getResult` gives an `Object[]`, so the descriptors are copied into a typed
                    // array before being handed to the summary dialog together with the rule that
                    // produced them.
                    IBuildableFileDesc[] buildableFileDescriptors = new IBuildableFileDesc[dialog.getResult().length];
                    System.arraycopy(dialog.getResult(), 0, buildableFileDescriptors, 0, dialog.getResult().length);
                    IBuildSubsetRule rule = ((BuildSubsetRuleSelectionDialog) dialog).getSubsetRule();
                    AddFileToSubsetSummaryDialog dlg = 
                        new AddFileToSubsetSummaryDialog(rule, buildableFileDescriptors, getSite().getShell());
                    dlg.open();
                }
                // `finishAdd` runs after the summary dialog's `open` call returns, whether or not
                // a summary was requested.
                finishAdd(dialog);
            }
        }
    }
    
    /**
     * Add files to the current build subset based on the work items indicated based on
     * the parameters specified by the user.
     *
     */
    private class AddFilesWithWorkItemsAction extends Action {
        
        public AddFilesWithWorkItemsAction() {
            super(Messages.BuildableSubsetOverviewPage_ACTION_WORKITEMS);
        }
        
        /**
         * Opens the work-item selection dialog, scoped to the project area when the editor input
         * has one and otherwise to the whole repository. The build-definition handle is found the
         * same way as in the manual action.
         */
        public void run() {
            BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) getEditorInput();
            IProjectAreaHandle projectAreaHandle = editorInput.getProjectAreaHandle();
            ITeamRepository fRepository = editorInput.getTeamRepository();
            IBuildDefinitionHandle fBuildDefHandle = editorInput.getBuildDefinitionHandle();
            if(fBuildDefHandle == null){
                fBuildDefHandle = (IBuildDefinitionHandle) ((BuildableSubsetEditor) getEditor()).getBuildDefinition().getItemHandle();
            }
            
            // Both dialog constructors take the same trailing `true` flag and build-definition
            // handle. Only the scope argument differs.
            if (projectAreaHandle != null) {
                dialog =
                    new BuildSubsetWorkItemSelectionDialog(getSite().getShell(),
                            projectAreaHandle, fBuildDefHandle, true);
            } else {
                dialog =
                    new BuildSubsetWorkItemSelectionDialog(getSite().getShell(),
                            fRepository, fBuildDefHandle, true);
            }
            
            if (dialog.open() == IDialogConstants.OK_ID) {
                // Show the summary for this operation if requested
                if(((BuildSubsetWorkItemSelectionDialog) dialog).isShowingSummary()){
                    // The same typed copy is made as in the rules action, so that the summary
                    // shows exactly the descriptors that `finishAdd` is about to merge.
                    IBuildableFileDesc[] buildableFileDescriptors = new IBuildableFileDesc[dialog.getResult().length];
                    System.arraycopy(dialog.getResult(), 0, buildableFileDescriptors, 0, dialog.getResult().length);
                    IBuildSubsetRule subsetRule = ((BuildSubsetWorkItemSelectionDialog) dialog).getSubsetRule();
                    AddFileToSubsetSummaryDialog summaryDialog = new AddFileToSubsetSummaryDialog(subsetRule, buildableFileDescriptors, getSite().getShell());
                    summaryDialog.open();
                }
                finishAdd(dialog);
            }
        }
    }

    /**
     * Merges a closed dialog's results into the page's file set. The set is created on first use,
     * and descriptors equal to ones already present are not added twice. Paths are resolved only
     * for the new batch, and the list is then rebound. The page is marked dirty even when the
     * dialog is null or returned nothing.
     */
    public void finishAdd(SelectionStatusDialog dialog){
        
        if (dialog != null) {
            if (fBuildableFileDescs == null){
                fBuildableFileDescs = new HashSet<IBuildableFileDesc>();
            }
            // Converts the dialog's untyped result array into descriptors. The list wrapper is a
            // modifiable copy that is handed to the path-resolution job.
            IBuildableFileDesc[] descs = new IBuildableFileDesc[dialog.getResult().length];
            System.arraycopy(dialog.getResult(), 0, descs, 0, dialog.getResult().length);
            List<IBuildableFileDesc> descsList = new ArrayList<IBuildableFileDesc>(Arrays.asList(descs));
            // This non-empty check matters because `resolvePathsJob` returns null for an empty
            // collection, and `schedule` would otherwise be called on null.
            if (descsList.size() > 0) {
                fBuildableFileDescs.addAll(descsList);
                // Only the newly added descriptors are resolved. Their paths are added to
                // `scmPathMap` alongside earlier results, and until the job finishes the label
                // provider shows those files as unresolved.
                resolvePathsJob(descsList).schedule();
                // Rebinding the input fires the content provider's `inputChanged`, which updates
                // the total-count label.
                buildFileListViewer.setInput(fBuildableFileDescs);
                buildFileListViewer.refresh();
                removeAllFilesButton.setEnabled(true);
            }
        }
        setDirty(true);
    }
    
    /**
     * Fetches the complete build definition, maps the logical `teamz.scm.workspaceUUID` property
     * name to the definition's actual property id, and turns that property's value into a
     * workspace handle. It returns null when the property is absent or the fetch fails.
     */
    private IWorkspaceHandle getWorkspaceHandleFromBuildDefinition(
            IBuildDefinitionHandle bdHandle) {
        ITeamRepository fRepository = ((BuildSubsetEditorInput) getEditorInput())
                .getTeamRepository();
        IWorkspaceHandle wsHandle = null;
        
        try {
            IBuildDefinition buildDef = (IBuildDefinition) fRepository
                    .itemManager().fetchCompleteItem(bdHandle,
                            IItemManager.DEFAULT, null);
            
            // try to get workspace UUID
            String wsPropertyId = DependencyBuildPropertyFactory.getInstance()
                    .resolvePropertyId("teamz.scm.workspaceUUID", //$NON-NLS-1$
                            buildDef);
            // The property id is the one resolved by the factory for this definition, not
            // necessarily the literal key.
            IBuildProperty buildProperty = buildDef.getProperty(wsPropertyId);
            if (buildProperty == null) {
                return null;
            }
            
            // found workspace UUID - get the workspace
            return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID
                    .valueOf(buildProperty.getValue()), null);
            
        } catch (TeamRepositoryException e) {
            // A repository failure is only printed. The method then falls through and returns the
            // still-null handle.
            e.printStackTrace();
        }
        return wsHandle;
    }
    
    /**
     * Constructor
     * 
     * @param editor The editor for this page.
     * @param id ID
     * @param title Title
     */
    public BuildableSubsetOverviewPage(FormEditor editor, String id,
            String title) {
        // Page id and title are passed straight to the form page. No page state is created until
        // `createFormContent`.
        super(editor, id, title);
    }
    
    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
    }
    
    /**
     * 
     * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        
        // Keeps the managed form and scrolled form for later use, then stacks the details section
        // above the contents section inside a one-column composite with a 10-pixel margin.
        fManagedForm = managedForm;
        FormToolkit toolkit = managedForm.getToolkit();
        mainForm = managedForm.getForm();
        
        Composite body = mainForm.getBody();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
        GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(body);
        
        pageComposite = toolkit.createComposite(body);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(pageComposite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(pageComposite);
        
        // Sections are created in display order. Both must exist before any enablement or init
        // callback runs, because those callbacks touch their widgets without null checks.
        createDetailsSection(pageComposite, toolkit);
        createContentsSection(pageComposite, toolkit);
        
        // Hands the editor input to the managed form so that form parts registered on it can see
        // the same input.
        managedForm.setInput(getEditorInput());
    }
    
    

    /**
     * 
     * Creates the details section for the build subset overview page. It contains the components that
     * change the owner, visibilty and description of a build subset
     */
    private void createDetailsSection(Composite parent, FormToolkit toolkit) {
        // The details section can be collapsed with a twistie, starts expanded, and grabs only
        // horizontal space, leaving spare height to the contents section.
        detailsSection =
            toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(
                detailsSection);
        GridLayoutFactory.fillDefaults().applyTo(detailsSection);
        detailsSection.setText(Messages.BuildableSubsetOverviewPage_SECTION_DETAILS);
        Composite detailsComposite = toolkit.createComposite(detailsSection);
        detailsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Three columns match the rows built in `createDetailsComponents`: a caption, a value, and
        // a button (or a two-column-wide text for the description).
        detailsComposite.setLayout(new GridLayout(3, false));
        createDetailsComponents(detailsComposite, toolkit);
        detailsSection.setClient(detailsComposite);
    }
    
    /**
     * 
     * Creates the contents-view section for the build subset overview page. It contains the components
     * needed to view the files associated with a build subset.
     *
     */
    private void createContentsSection(Composite parent, FormToolkit toolkit) {
        // The contents section has a plain title bar and grabs both directions, so the file list
        // grows with the editor.
        contentsSection = toolkit.createSection(parent,
                Section.TITLE_BAR);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(contentsSection);
        GridLayoutFactory.fillDefaults().applyTo(contentsSection);
        contentsSection.setText(Messages.BuildableSubsetOverviewPage_SECTION_CONTENTS);
        Composite contentsComposite = toolkit.createComposite(contentsSection);
        contentsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns: the caption label spans both, and the file composite below holds the list
        // and the button column side by side.
        contentsComposite.setLayout(new GridLayout(2, false));
        createContentsComponents(contentsComposite, toolkit);
        contentsSection.setClient(contentsComposite);
    }
    
    
    
    /**
     * 
     * Creates the components that make up the details section.
     *
     */
    private void createDetailsComponents(Composite parent, FormToolkit toolkit) {
        // The editor is needed here only to decide the initial visibility text for new subsets.
        BuildableSubsetEditor editor = (BuildableSubsetEditor) getEditor();
        
        // The owner of the subset, with a button to pick a different owner
        toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_LABEL_OWNER);
        // Starts with the pending text, disabled, and with null data. The fetch-contributor job
        // later fills in the owner's name and UUID string. Null data means the default owner.
        ownerValue = toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_PENDING);
        GridDataFactory.fillDefaults().grab(true, false).indent(5, 5).applyTo(ownerValue);
        ownerValue.setEnabled(false);
        ownerValue.setData(null);
        ownerBrowse = toolkit.createButton(parent, Messages.BuildableSubsetOverviewPage_BUTTON_BROWSE, SWT.PUSH);
        // Stays disabled until `updateDetailsEnablement` sees both load jobs finished and a build
        // definition present.
        ownerBrowse.setEnabled(false);
        ownerBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The stored data is the owner's UUID string, or null, and is compared below with
                // the picker's choice to decide whether anything changed.
                String currentOwner = (String) ownerValue.getData();
                ITeamRepository repo = ((BuildSubsetEditorInput) getEditorInput()).getTeamRepository();
                IBuildDefinition buildDef = 
                    ((BuildableSubsetEditor) getEditor()).getBuildDefinition();
                // The picker receives the current owner and visibility, so that it can present
                // choices consistent with the current visibility.
                BuildSubsetOwnerPicker dialog = new BuildSubsetOwnerPicker(getSite().getShell(), repo, buildDef, null, ownerValue.getData(), (Visibility) visibilityValue.getData());
                if(dialog.open() == Window.OK) {
                    String newOwner = null;
                    IAuditable owner = dialog.getOwner();
                    if(owner != null) {
                        // Only the item UUID string is kept, which is the same form that `doSave`
                        // writes as the owner ID.
                        newOwner = owner.getItemId().getUuidValue();
                    }
                    // A null choice is always treated as a change. A non-null choice marks the
                    // page dirty only when its UUID differs from the current one.
                    if(newOwner == null || !newOwner.equals(currentOwner)) {
                        if(newOwner == null) {
                            ownerValue.setText(Messages.BuildableSubsetOverviewPage_OWNER_DEFAULT);
                        } else {
                            // The picker's result is cast to a contributor for its display name.
                            // The widget data still holds only the UUID.
                            ownerValue.setText(((IContributor)owner).getName());
                        }
                        ownerValue.setData(newOwner);
                        setDirty(true);
                    }
                }
            }
        });

        // The visibility status of the subset, with a button to change it
        toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY);
        // A new subset shows Public straight away. An existing one shows the pending text until
        // `editorInitFinished` copies in the saved visibility.
        visibilityValue = toolkit.createLabel(parent, ((editor).isNewSubset())
                ? Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PUBLIC
                : Messages.BuildableSubsetOverviewPage_PENDING);
        GridDataFactory.fillDefaults().grab(true, false).indent(5, 5).applyTo(visibilityValue);
        visibilityValue.setEnabled(false);
        // Data defaults to `PUBLIC` even for existing subsets until init or `refresh` replaces it.
        // Saving before that would write `PUBLIC`.
        visibilityValue.setData(Visibility.PUBLIC);
        visibilityChange = toolkit.createButton(parent, Messages.BuildableSubsetOverviewPage_BUTTON_CHANGE, SWT.PUSH);
        visibilityChange.setEnabled(false);
        visibilityChange.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Visibility currentVisibility = (Visibility) visibilityValue.getData();
                // The permission dialog gets the current owner UUID as well as the visibility,
                // since the allowed choices may depend on whether an owner is set.
                BuildSubsetPermissionDialog dialog = new BuildSubsetPermissionDialog(getSite().getShell(), currentVisibility, ownerValue.getData());
                if(dialog.open() == Window.OK) {
                    Visibility newVisibility = dialog.getVisibility();
                    // A dialog closed with OK but the same visibility leaves both the label and
                    // the dirty state unchanged.
                    if(!newVisibility.equals(currentVisibility)) {
                        visibilityValue.setText(newVisibility.equals(Visibility.PRIVATE) ? 
                                Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PRIVATE : Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PUBLIC);
                        visibilityValue.setData(newVisibility);
                        setDirty(true);
                    }
                }
            }
        });
        
        // The descriptions of the build subset.
        toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_LABEL_DESCRIPTION);
        descriptionText = toolkit.createText(parent, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL); 
        // The description spans the value and button columns and eight rows of the three-column
        // grid, with the same 5-pixel indent as the other values.
        GridDataFactory.fillDefaults().grab(true, false).span(2,  8).indent(5, 5).applyTo(descriptionText);
        descriptionText.setEnabled(false);
        // `isInitializing` suppresses dirtying while `editorInitFinished` loads the saved
        // description. Changes typed by the user mark the page dirty.
        descriptionText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if(!isInitializing) {
                    setDirty(true);
                }
            }
        });
    }    
    
    
    /**
     * 
     * Creates the components that make up the contents section.
     *
     */
    private void createContentsComponents(Composite parent, FormToolkit toolkit) {
       // The caption spans both columns of the contents composite, so that the list and the
       // buttons sit together on the row below it.
       buildableFilesLabel =
            toolkit.createLabel(parent, Messages.BuildableSubsetOverviewPage_LABEL_BUILDABLE_FILES);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(buildableFilesLabel);


        Composite buildableFilesComposite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(buildableFilesComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(buildableFilesComposite);

        buildFileListViewer = new ListViewer(buildableFilesComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(buildFileListViewer.getControl());
        // `getElements` ignores the viewer input and always returns the page's current file set.
        // The input only triggers refreshes, and `inputChanged` keeps the count label in step.
        buildFileListViewer.setContentProvider(new IStructuredContentProvider() {

            List<IBuildableFileDesc> elementList = null;

            public Object[] getElements(Object inputElement) {
                return fBuildableFileDescs.toArray();
            }

            public void dispose() {
                // Nothing to do on dispose
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                updateCountLabel();
            }
        });

        // Shows the resolved path when `scmPathMap` exists. For example, with `{id ->
        // "src/a.cbl"}` the file shows as `src/a.cbl`. If the entry is missing or empty, the
        // stored SCM path is shown with the unresolved suffix. Before any resolution has run, the
        // map is null and the stored SCM path is shown plain.
        buildFileListViewer.setLabelProvider(new LabelProvider()  {
            public String getText(Object element){
                if(element == null){
                    return "";  //$NON-NLS-1$
                }
                else if(element instanceof IBuildableFileDesc){
                    IBuildableFileDesc buildableFile = (IBuildableFileDesc)element;
                    String path = buildableFile.getScmPath();
                    if(scmPathMap != null){
                        path = scmPathMap.get(UUID.valueOf(buildableFile.getFileItemId()));
                        if(path == null || path.length()==0){
                            path = buildableFile.getScmPath() + " - " + Messages.BuildableSubsetOverviewPage_UNRESOLVED_PATH; //$NON-NLS-1$
                        }
                    }
                    else{
                        path = buildableFile.getScmPath();
                    }
                    return path;
                }

                // Non-descriptor elements should not occur, because the content provider only
                // returns the descriptor set.
                return Messages.BuildableSubsetOverviewPage_ERROR_INVALID_FILETYPE;
            }
        });
		
        // Every selection change re-evaluates the buttons, so Remove follows whether anything is
        // selected.
        buildFileListViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				updateContentsEnablement();
			}
        });
        
        // A default sorter orders entries by their label text, so the list sorts on the resolved
        // path shown, not on the descriptor.
        buildFileListViewer.setSorter(new ViewerSorter());
        
        buildableActionComposite = toolkit.createComposite(buildableFilesComposite);
        GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).applyTo(buildableActionComposite);
        GridLayoutFactory.fillDefaults().applyTo(buildableActionComposite);
        
        // Construct the Add button and it's submenu
        MenuManager addFileMenu = new MenuManager("#Popup"); //$NON-NLS-1$
        // The three add actions are reached only through the menu attached to the add button
        // below.
        addFileMenu.add(new AddFilesManuallyAction());
        addFileMenu.add(new AddFilesWithRulesAction());
        addFileMenu.add(new AddFilesWithWorkItemsAction());
        addFileButton = toolkit.createButton(buildableActionComposite,
        		Messages.BuildableSubsetOverviewPage_POPUP_ADD, 67108872);
        GridDataFactory.fillDefaults().applyTo(addFileButton);
        ButtonUtils.installMenu(addFileButton, addFileMenu);
        // This initial state is overwritten almost at once by `updateContentsEnablement` at the
        // end of this method, which enables the button whenever a build definition is loaded.
        addFileButton.setEnabled(((BuildableSubsetEditor) getEditor()).isNewSubset());
        
        // Remove button
        removeFileButton = toolkit.createButton(buildableActionComposite,
        		Messages.BuildableSubsetOverviewPage_BUTTON_REMOVE, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(removeFileButton);
        removeFileButton.setEnabled(false);
        removeFileButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection listSelection = (IStructuredSelection)buildFileListViewer.getSelection();
                // Removes the selected descriptors from the page's set. The subset itself is
                // unchanged until `doSave` copies the set back.
                fBuildableFileDescs.removeAll(listSelection.toList());
                buildFileListViewer.setInput(fBuildableFileDescs);
                // Both buttons follow the remaining size. For example, removing the last file
                // disables both, and the rebind resets the count label.
                removeFileButton.setEnabled(fBuildableFileDescs.size() > 0);
                removeAllFilesButton.setEnabled(fBuildableFileDescs.size() > 0);
                setDirty(true);
            }
        });
        
        // Remove all button
        removeAllFilesButton = toolkit.createButton(buildableActionComposite,
                Messages.BuildableSubsetOverviewPage_BUTTON_REMOVEALL, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(removeAllFilesButton);
        removeAllFilesButton.setEnabled(false);
        removeAllFilesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Clearing everything requires confirmation. Cancelling leaves the files, the
                // description and the dirty state as they were.
                if (MessageDialog.openConfirm(getSite()
                        .getShell(), Messages.BuildableSubsetOverviewPage_DIALOG_REMOVE_TITLE, Messages.BuildableSubsetOverviewPage_DIALOG_REMOVE_MESSAGE)) {
                    fBuildableFileDescs.clear();
                    if(descriptionText != null) {
                        // Remove All also empties the description text, and that edit marks the
                        // page dirty through the modify listener.
                        descriptionText.setText(""); //$NON-NLS-1$
                    }
                    // Unbinding the input still calls `inputChanged`, so the count label drops to
                    // zero.
                    buildFileListViewer.setInput(null);
                    removeFileButton.setEnabled(false);
                    removeAllFilesButton.setEnabled(false);
                    setDirty(true);
                }
            }
        });
        
        // The count label sits at the bottom of the button column, starts empty, and is filled by
        // `updateCountLabel`.
        totalCountLabel = toolkit.createLabel(buildableActionComposite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, true)
                .align(SWT.FILL, SWT.END)
                .applyTo(totalCountLabel);
        
        // Sets the first real enablement and count once every widget exists. Both helpers read
        // widgets created above.
        updateContentsEnablement();
        updateCountLabel();
    }
	
    /**
     * Update the label indicating the number of files in the build file list.
     */
    private void updateCountLabel() {
        // Checking for disposal lets late viewer callbacks run after the page closes. A set that
        // has not been created yet counts as zero files.
        if (totalCountLabel != null && !totalCountLabel.isDisposed()) {
            totalCountLabel.setText(NLS.bind(Messages.BuildableSubsetOverviewPage_TOTAL_COUNT_LABEL, 
                    fBuildableFileDescs == null ? 0 : fBuildableFileDescs.size()));
        }
    }
    
    /**
     * Reads the editor's two load-job flags and the input's subset. Once the subset is loaded,
     * visibility and description are queued onto the UI thread. Once both jobs are done, the owner
     * fetch is scheduled and the file set is copied and resolved. The second step also runs for a
     * missing subset, so a new subset still gets the logged-in user as owner.
     */
    public void editorInitFinished() {
        BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
        BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
        boolean isBuildDefRunning = owningEditor.isInitBuildDefJobsRunning();
        boolean isBuildSubsetRunning = owningEditor.isInitBuildSubsetJobsRunning();
        final IBuildableSubset subset = owningInput.getSubset();
        
        // Use the subset for updating the page enablement if it has been retrieved
        if(!isBuildSubsetRunning && subset != null) {
            // Widget updates are queued with `asyncExec`, so they run on the UI thread after this
            // call returns.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    synchronized(this) {
                        // Set around the programmatic description `setText`, so that the modify
                        // listener does not mark the freshly loaded page dirty.
                        isInitializing = true;
                        visibilityValue.setText(
                                subset.getVisibility().equals(Visibility.PRIVATE) ?
                                        Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PRIVATE :
                                            Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PUBLIC);
                        visibilityValue.setData(subset.getVisibility());
                        descriptionText.setText(subset.getDescription());
                        updateDetailsEnablement();
                    }
                    synchronized(this) {
                        isInitializing = false;
                    }
                }
            });
        }
        
        // Owner lookup and file loading wait until both the definition and the subset jobs have
        // finished, because the owner job and path resolution use both.
        if(!isBuildDefRunning && !isBuildSubsetRunning) {
            // Launch the contributor fetching job
            fetchContributorJob(owningInput.getTeamRepository(), subset).schedule();
    		if(subset != null) {
    			// Copy over the subset's buildable file descriptors
    			fBuildableFileDescs = new HashSet<IBuildableFileDesc>((subset.getBuildableFileDescs()));

				// Resolve the paths of existing build files; no job is created for an empty subset
    			Job resolveJob = resolvePathsJob(fBuildableFileDescs);
    			if (resolveJob != null) {
    				resolveJob.schedule();
    			}
    		}
        }
    }    
        
	/**
	 * Builds, without scheduling, a background job that maps each given file's item UUID to a
	 * readable path in the build workspace and then rebinds the list on the UI thread. It returns
	 * null for a null or empty collection, so callers must check before scheduling.
	 */
	private Job resolvePathsJob(final Collection<IBuildableFileDesc> addedBuildableFiles){
        BuildSubsetEditorInput editorInput = (BuildSubsetEditorInput) ((BuildableSubsetEditor) getEditor()).getEditorInput(); 
        final ITeamRepository repository = editorInput.getTeamRepository();
        
        // Prefers the definition carried by the editor input, and otherwise uses the one the
        // editor loaded. The inner `getWorkspaceHandle` reads the workspace property from it.
        final IBuildDefinition fBuildDefinition = editorInput.getBuildDefinition() == null ?
                ((BuildableSubsetEditor) getEditor()).getBuildDefinition() :
                	editorInput.getBuildDefinition();
        Job resolveSubsetPathsJob = null;
        if(addedBuildableFiles != null && addedBuildableFiles.size() != 0){
            resolveSubsetPathsJob = new TeamBuildJob(Messages.BuildableSubsetOverviewPage_JOB_SUBSETPATHS_TITLE, false, repository) {
                
                // True only when `resolvePaths` got through to the end. `jobFinished` reads it to
                // decide whether to rebind the list.
                private boolean refreshList = false;
                
                protected IStatus runProtected(IProgressMonitor monitor) throws Exception {   	
                    refreshList = resolvePaths();
                    return Status.OK_STATUS;
                }
				
                // Always posts a UI update. The list is rebound only after a successful resolve,
                // but the first element is still selected and enablement recomputed.
                protected void jobFinished(IStatus status) {
                    Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(refreshList && buildFileListViewer != null && !buildFileListViewer.getControl().isDisposed()){
								buildFileListViewer.setInput(fBuildableFileDescs);
								buildFileListViewer.refresh();
							}
							// Get the initial item to be ensured of selecting the first item.
							Object firstElement = buildFileListViewer.getElementAt(0);
							if (firstElement != null) {
								buildFileListViewer.setSelection(new StructuredSelection(firstElement));
							}
							updateContentsEnablement();
						}
					});
                }    

				// Returns false, leaving `scmPathMap` untouched, when the repository, the
				// workspace property, the connection or the files are missing. Otherwise it fills
				// the map component by component and returns true.
				private boolean resolvePaths() throws TeamRepositoryException {
					if (repository == null) {
					    return false;
					}
					  
					IWorkspaceHandle workspaceHandle = getWorkspaceHandle();
					
					if (workspaceHandle == null) {
					    return false;
					}
					
					// The handle from the build definition is resolved to a workspace object
					// through `BuildUtils`, and that object's handle opens a workspace connection
					// used for per-component configurations.
					IWorkspace resolvedWorkspace =
					    new BuildUtils().getWorkspaceStream(workspaceHandle, repository);
					IWorkspaceConnection wsConn =
					    SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(
					            (IWorkspaceHandle) resolvedWorkspace.getItemHandle(),
					            null);
					if (wsConn == null) {
					    return false;
					}
					
					if (addedBuildableFiles == null || addedBuildableFiles.size() == 0) {
					    return false;
					}	
					// Groups file handles by component, so that each component needs one ancestor
					// query. For example, files f1 and f2 in component A and f3 in B give
					// `{A:[f1,f2], B:[f3]}` and two lookups.
					Map<UUID, List<IVersionableHandle>> componentVersionableMap = new HashMap<UUID, List<IVersionableHandle>>();
					for (IBuildableFileDesc buildableFileDesc : addedBuildableFiles) {
					    UUID componentUUID =
					        UUID.valueOf(buildableFileDesc.getComponentId());
					    List<IVersionableHandle> versionableHandles =
					        componentVersionableMap.get(componentUUID);
					    if (versionableHandles == null) {
					        versionableHandles = new ArrayList<IVersionableHandle>();
					        componentVersionableMap.put(componentUUID, versionableHandles);
					    }
					    versionableHandles.add(
					            (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(
					                    UUID.valueOf(buildableFileDesc.getFileItemId()), null));
					}
					// Created lazily and shared with the label provider, which reads it on the UI
					// thread. Entries from earlier runs stay, and re-resolved files overwrite
					// their own keys.
					if (scmPathMap == null) {
					    scmPathMap = new HashMap<UUID, String>();
					}
					for (UUID componentId : componentVersionableMap.keySet()) {
					    IConfiguration configuration =
					        wsConn.configuration((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
					                componentId, null));
					    List<IVersionableHandle> versionableHandles =
					        componentVersionableMap.get(componentId);
					    // The loop below pairs report i with handle i, relying on the reports
					    // coming back in the same order as the handles passed in. A component
					    // without reports is skipped, leaving its files unresolved.
					    List<IAncestorReport> reports =
					        configuration.locateAncestors(versionableHandles, null);
					    if (reports == null || reports.size() == 0) {
					        continue;
					    }
			
					    List<IVersionableHandle> deletedVersionableHandles =
					        new ArrayList<IVersionableHandle>();
						for (int i = 0; i < versionableHandles.size(); i++) {
					        IPath path = getPath(reports.get(i));
					        String pathValue = null;
					        if (path != null) {
					            pathValue = path.toString();
					        }
					        // An empty path means the file was not located in the current
					        // configuration. Such files are collected for a second lookup in
					        // history instead of being mapped.
					        if (pathValue == null || pathValue.length() <= 0) {
					            deletedVersionableHandles.add(versionableHandles.get(i));
					        } else {
					            scmPathMap.put(versionableHandles.get(i).getItemId(),
					                    pathValue);
					        }
					    }
					
					    if (deletedVersionableHandles.size() > 0) {
					        // History lookup for files missing from the configuration. Found paths
					        // get the deleted suffix, for example `src/a.cbl - <deleted text>`.
					        List<IAncestorReport> historyReports =
					            configuration.determineAncestorsInHistory(deletedVersionableHandles,
					                    null);
					        for (int i = 0; i < deletedVersionableHandles.size(); i++) {
					            IPath path = getPath(historyReports.get(i));
					            String pathValue = null;
					            if (path != null) {
					                pathValue = path.toString();
					            }
					            if (pathValue != null && pathValue.length() > 0) {
					                pathValue =
					                    pathValue +
					                            " - " + Messages.BuildableSubsetOverviewPage_DELETED_PATH; //$NON-NLS-1$
					            }
					            // Null or empty values are still stored. The label provider then
					            // shows the descriptor's own SCM path with the unresolved suffix.
					            scmPathMap.put(deletedVersionableHandles.get(i).getItemId(),
					                    pathValue);
					        }
					    }
					}
					    
					return true;
				}
		
				// Like the outer `getWorkspaceHandleFromBuildDefinition`, but it reads the
				// property value from the definition already in hand instead of refetching it, and
				// turns any exception into null.
				private IWorkspaceHandle getWorkspaceHandle() {    	        
					if (fBuildDefinition == null) {
				        return null;
				    }
				    try {
				        String workspaceUUIDProperty =
				            DependencyBuildPropertyFactory.getInstance().resolvePropertyId(
				                    "teamz.scm.workspaceUUID", //$NON-NLS-1$
				                    fBuildDefinition);
				        String workspaceUUID =
				            fBuildDefinition.getPropertyValue(workspaceUUIDProperty, null);
				        if (workspaceUUID == null) {
				            return null;
				        }
				        return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
				                UUID.valueOf(workspaceUUID), null);
				    } catch (Exception e) {
				    }
				    return null;
				  }
		        
				// Joins the report's segment names into a relative path, skipping null names. For
				// example, the names null, "src" and "a.cbl" give `src/a.cbl`. If every name is
				// null, the result is empty, which the caller treats as not found.
				private IPath getPath(IAncestorReport report) {
					IPath path = new Path("");
		
					List<INameItemPair> pathnamePairs = report.getNameItemPairs();
					for (INameItemPair pair : pathnamePairs) {
					    if (pair.getName() != null) {
					        path = path.append(pair.getName());
					    }
					}
					
					return path;
				}
            };
        }

        return resolveSubsetPathsJob;
    } 

    /**
     * Called by the editor whenever the "enablement" requirements of tab contents change
     * due to background activities completing.
     */
    public void updateEnablement() {
	    // Recomputes both sections, contents first, from the editor's current job flags and the
	    // page's state.
	    updateContentsEnablement();
	    updateDetailsEnablement();
    }
    
    /**
     * Updates the enablement requirements for the contents section.
     */
    private void updateContentsEnablement() {
        // The list and the add and remove buttons wait for the subset load job. Remove also needs
        // a selection and at least one file.
        boolean jobBasedEnableState =
            !(((BuildableSubsetEditor) getEditor()).isInitBuildSubsetJobsRunning());
        boolean selectionBasedEnableState = !(buildFileListViewer.getSelection().isEmpty());
        boolean isNewSubset = ((BuildableSubsetEditor) getEditor()).isNewSubset();
        
        buildFileListViewer.getControl().setEnabled(jobBasedEnableState);
        // Adding needs a loaded build definition, because every add dialog is built from it or
        // from its handle.
        addFileButton.setEnabled(jobBasedEnableState && ((BuildableSubsetEditor) getEditor()).getBuildDefinition() != null);
        removeFileButton.setEnabled(jobBasedEnableState && selectionBasedEnableState && 
                (fBuildableFileDescs != null && fBuildableFileDescs.size() > 0));
        // Remove All depends only on the set being non-empty, not on the job state or the
        // selection.
        removeAllFilesButton.setEnabled((fBuildableFileDescs != null && fBuildableFileDescs.size() > 0));
                
    }
    
    /**
     * Updates the enablement requirements for the details section.
     */
    private void updateDetailsEnablement() {
        // Owner widgets need both load jobs finished, and browsing also needs a definition.
        // Visibility and description need only the definition job.
        boolean subsetJobEnableState =
            !(((BuildableSubsetEditor) getEditor()).isInitBuildSubsetJobsRunning());
        boolean definitionJobEnableState =
            !(((BuildableSubsetEditor) getEditor()).isInitBuildDefJobsRunning());
        boolean isNewSubset = ((BuildableSubsetEditor) getEditor()).isNewSubset();
        
        ownerValue.setEnabled(subsetJobEnableState && definitionJobEnableState);
        ownerBrowse.setEnabled(subsetJobEnableState && definitionJobEnableState && ((BuildableSubsetEditor) getEditor()).getBuildDefinition() != null);
        visibilityValue.setEnabled(definitionJobEnableState);
        visibilityChange.setEnabled(definitionJobEnableState);
        descriptionText.setEnabled(definitionJobEnableState);
    }
    
    
    /**
     * Return the map which stores resolved paths of existing build files.
     * 
     * @return the scmPathMap resolved paths of existing build files
     */
    public Map<UUID, String> getScmPathMap() {
        // Null until the first path-resolution job completes, so callers must handle a null map.
        return scmPathMap;
    }
    
    /**
     * Returns the page's live set, not a copy. It is null until files are loaded or added.
     */
    public Set<IBuildableFileDesc> getfBuildableFileList() {
        return fBuildableFileDescs;
    }
    
    /**
     * Asynchronously fetches the contributor associated with the build subset or build
     * definition and sets it as the owner.
     */
    private Job fetchContributorJob(final ITeamRepository fTeamRepository, final IBuildableSubset subset) {
        // Background job that sets the owner label. It loads the subset's owner by UUID, uses the
        // logged-in contributor for a new subset without an owner, and otherwise leaves the owner
        // null.
        Job fetchContributorJob = new TeamBuildJob(Messages.BuildableSubsetOverviewPage_JOB_OWNER_TITLE, false, fTeamRepository) {
            private IContributor owner = null;
            private IContributorHandle ownerHandle = null;

			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                // A null subset or a subset with no owner ID skips the repository fetch.
                String ownerID = subset != null ? subset.getOwnerID() : null;
                if(ownerID != null) {
                    ownerHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(ownerID), null);
                    owner = (IContributor) fTeamRepository.itemManager().fetchCompleteItem(ownerHandle, IItemManager.DEFAULT, monitor);
                } else if(((BuildableSubsetEditor) getEditor()).isNewSubset()) {
                    // Only new subsets default to the logged-in user. An existing subset with no
                    // owner ID ends up showing the default-owner text.
                    owner = fTeamRepository.loggedInContributor();
                }
				return Status.OK_STATUS;
			}

            // Runs the label update on the UI thread. A null owner shows the default text and
            // leaves the label's data as it was, while a found owner sets both the name and the
            // UUID data.
            protected void jobFinished(IStatus status) {
				Display.getDefault().asyncExec(new Runnable() {
					
					public void run() {
		                if(owner == null) {
		                    ownerValue.setText(Messages.BuildableSubsetOverviewPage_OWNER_DEFAULT);
		                }
		                else{
		                    ownerValue.setText(owner.getName());
		                    ownerValue.setData(owner.getItemId().getUuidValue());
		                }
		                // Re-enabling here lets the browse button come back after `refresh`
		                // disabled it while the owner was pending.
		                updateDetailsEnablement();
					}
				});
            }
        };
        return fetchContributorJob;
    }


	@Override
	public boolean isDirty() {
		// The page's own flag takes precedence. Only when it is false does the page defer to the
		// form page's dirty state.
		return !isDirty ? super.isDirty() : isDirty;
	}
    
    /**
     * Sets the page's dirty state.
     * 
     * @param state Set dirty if true
     */
    public void setDirty(boolean state) {
        // Notifies the editor after every change, including resets to false, so that the editor's
        // dirty marker is recomputed.
        this.isDirty = state;       
        ((BuildableSubsetEditor) getEditor()).fireDirtyPropertyChangeEvent();
    }

    /**
     * Because the editor handles the page's save functionality, this method simulates a save
     * by modifying the working subset.
     * 
     * @param workingSubset IBuildableSubset - the subset being edited by the editor page.
     * @param monitor the progress monitor
     */
    public void doSave(IBuildableSubset workingSubset, IProgressMonitor monitor) {
        // Copies the owner UUID string (null means no owner), the visibility and the description
        // into the working subset. Files are written only when the set exists.
        super.doSave(monitor);
        workingSubset.setOwnerID((String) ownerValue.getData());
        workingSubset.setVisibility((Visibility) visibilityValue.getData());
        workingSubset.setDescription(descriptionText.getText());
        if(fBuildableFileDescs != null) {
            // The set is turned into a list in its own iteration order. A page whose set was never
            // created leaves the subset's files untouched.
            workingSubset.setBuildableFileDescs(Arrays.asList(fBuildableFileDescs.toArray(new IBuildableFileDesc[fBuildableFileDescs.size()])));
        }
    }

    /**
     * Returns whether this page's data are valid and saveable.
     */
    public boolean validate(IBuildableSubset workingSubset) {
        // The subset must contain at least one file
    	boolean isWorking = true;
        // The item count of the underlying SWT list must be non-zero. An empty list posts an error
        // attached to the buildable-files label, but checking continues to the owner rule.
        if (!buildFileListViewer.getControl().isDisposed() && buildFileListViewer.getList().getItemCount() == 0) {
        	((BuildableSubsetEditor) getEditor()).getHeaderForm().getMessageManager().addMessage(
                    "com.ibm.team.enterprise.build.ui.subset.editors.ERROR_NO_FILES", //$NON-NLS-1$
                    Messages.BuildableSubsetOverviewPage_ERROR_NO_FILES,
                    null, IMessageProvider.ERROR, buildableFilesLabel);
            isWorking = false;
        }
        
        // A private subset must have an owner. Otherwise an error is posted against the visibility
        // label and validation fails at once.
        if(workingSubset.getOwnerID() == null &&
                workingSubset.getVisibility().equals(Visibility.PRIVATE)) {            
            ((BuildableSubsetEditor) getEditor()).getHeaderForm().getMessageManager().addMessage(
                    "com.ibm.team.enterprise.build.ui.subset.editors.ERROR_OWNERVISIBILITY_COLLISION", //$NON-NLS-1$
                    Messages.BuildableSubsetEditor_ERROR_VISIBILITY_TEAMSUBSETS,
                    null, IMessageProvider.ERROR, visibilityValue);
            isWorking = false;
            return false;
        }
        
        return isWorking;
    }
    /**
     * Generates a build definition from the handle provided.
     * 
     * @param handle The handle from which to generate the build definition.
     * @return the build definition, or null if it could not be fetched
     */
    public IBuildDefinition getDefinitionFromHandle(IBuildDefinitionHandle handle) {
        // Fetches the full definition item, or returns null after printing the error when the
        // repository call fails.
        IBuildDefinition buildDefinition = null;
        try {
            buildDefinition = (IBuildDefinition) ((BuildSubsetEditorInput) getEditorInput())
                    .getTeamRepository().itemManager().fetchCompleteItem(
                            handle, IItemManager.DEFAULT,
                            null);
        } catch(TeamRepositoryException e) {
            e.printStackTrace();
        }
        return buildDefinition;
    }
    
    /**
     * Refreshes the page.  Repopulates all page fields to ensure consistency with the
     * version saved to the repo.
     */
    public void refresh() {
        // Resets every field from the subset in the editor input. The subset must be non-null
        // here, because its visibility, description and files are read directly.
        BuildableSubsetEditor owningEditor = (BuildableSubsetEditor) getEditor();
        BuildSubsetEditorInput owningInput = (BuildSubsetEditorInput) owningEditor.getEditorInput();
        final IBuildableSubset subset = owningInput.getSubset();

        // The owner shows as pending with browsing disabled until the scheduled job posts the real
        // owner and re-runs enablement.
        ownerValue.setText(Messages.BuildableSubsetOverviewPage_PENDING);
        ownerBrowse.setEnabled(false);
        fetchContributorJob(owningInput.getTeamRepository(), subset).schedule();
        visibilityValue.setText(
                subset.getVisibility().equals(Visibility.PRIVATE) ?
                        Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PRIVATE :
                            Messages.BuildableSubsetOverviewPage_LABEL_VISIBILITY_PUBLIC);
        visibilityValue.setData(subset.getVisibility());
        descriptionText.setText(subset.getDescription());
        // Clears the SWT list before the set is replaced, so that no stale entries show in
        // between. Resolved paths from earlier runs remain in `scmPathMap`.
        buildFileListViewer.getList().removeAll();
        buildFileListViewer.refresh();
        // Copy over the subset's buildable file descriptors
        fBuildableFileDescs = new HashSet<IBuildableFileDesc>((subset.getBuildableFileDescs()));
        //refresh the contents of the list viewer
        if(buildFileListViewer != null && !buildFileListViewer.getControl().isDisposed()) {
            buildFileListViewer.setInput(fBuildableFileDescs);
            buildFileListViewer.refresh();
        }
        // Enablement is recomputed first. Clearing the dirty flag last undoes the dirtying caused
        // by the modify listener when `refresh` sets the description text.
        updateEnablement();
        setDirty(false);
    }
}
