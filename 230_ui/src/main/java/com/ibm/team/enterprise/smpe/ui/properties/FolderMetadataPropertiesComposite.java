/*
 * Builds a three-tab property editor for the packaging settings of a folder resource and turns the
 * edits into a Properties set. The constructor lays out the page and records whether the project
 * is shared. initialize must run next: it resolves the repository, project area, language
 * definition and function list through background jobs that it joins, then creates the
 * packagingLanguage and packagingFolder items. createContents builds the general, details and
 * package tabs, whose listeners write straight into packagingFolder and clear field decorations.
 * validate, getProperties, getRemovedProperties and resetPackagingItem are the overridden hooks
 * that check, export or rebuild that shared folder item.
 */
package com.ibm.team.enterprise.smpe.ui.properties;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItemClear;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItemClear;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemClear;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.common.ui.util.TableWrapTools;
import com.ibm.team.enterprise.internal.systemdefinition.client.ProjectArea;
import com.ibm.team.enterprise.internal.systemdefinition.client.SystemDefinition;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.dialogs.PackagingDetailsDialog;
import com.ibm.team.enterprise.smpe.ui.dialogs.PackagingLanguageSelectionDialog;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingDetailsFolderLabelProvider;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingItemLanguageFilter;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.EditorItemCache;
import com.ibm.team.enterprise.smpe.ui.utils.MessagingTools;
import com.ibm.team.enterprise.smpe.ui.utils.PackagingTools;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.cache.ICacheItem;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheLoad;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDetailFolder;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDetailLanguage;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingDetails;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemFolder;
import com.ibm.team.enterprise.systemdefinition.common.model.Disttype;
import com.ibm.team.enterprise.systemdefinition.common.model.Hfsdata;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.Processor;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingDetail;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.util.RepositoryTools;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Provide folder metadata properties composite.
 */
@SuppressWarnings("nls")
public class FolderMetadataPropertiesComposite extends AbstractPackagingMetadataPropertiesComposite {

    /**
     * maximum width of combo boxes
     */
    private static final int comboboxMaxWidth = 160;

    /**
     * selection widgets width hints
     */
    private static final int selectionTxtHint = 320;

    /**
     * table item minimum rows
     */
    private static final int tableItemMinimum = 10;

    /**
     * platform value
     */
    private static final ISystemDefinition.Platform platform = ISystemDefinition.Platform.zos;

    /**
     * flag for shared project
     */
    private final boolean projectShared;

    /**
     * parent composite reference
     */
    private final Composite parent;

    /**
     * form toolkit instance
     */
    private final FormToolkit toolkit;

    /**
     * resource reference
     */
    private final IResource resource;

    /**
     * progress monitor instance
     */
    private final NullProgressMonitor monitor;

    /**
     * instance of packaging tools utility
     */
    private final PackagingTools packagingTools = new PackagingTools();

    /**
     * instance of removed properties list
     */
    private final List<String> removedProperties = new ArrayList<String>();

    /**
     * instance of debugger
     */
    private final IDebugger dbg;

    /**
     * language definition reference
     */
    private ILanguageDefinition languageDefinition;

    /**
     * language query result
     */
    private ILanguageDefinition languageResult;

    /**
     * packaging language reference
     */
    private IPackagingItem packagingLanguage;

    /**
     * packaging folder reference
     */
    private IPackagingItem packagingFolder;

    /**
     * z language definition reference
     */
    private IZosLanguageDefinition zLanguageDefinition;

    /**
     * packaging functions list
     */
    private List<IFunctionDefinition> packagingFunctions;

    /**
     * folder languages query result
     */
    private List<IZosLanguageDefinition> folderResult;

    /**
     * packaging functions array
     */
    private String[] packagingFunctionItems;

    /**
     * function cache item reference
     */
    private ICacheItem<IFunctionDefinition> functionCacheItem;

    /**
     * project area instance
     */
    private IProjectArea projectArea;

    /**
     * project area handle instance
     */
    private IProjectAreaHandle projectAreaHandle;

    /**
     * system definition cache reference
     */
    private ISystemDefinitionCache systemDefinitionCache;

    /**
     * team repository instance
     */
    private ITeamRepository teamRepository;

    /**
     * shareable instance
     */
    private IShareable shareable;

    /**
     * error status instance
     */
    private IStatus errorStatus;

    /**
     * tab folder widget
     */
    protected CTabFolder tabFolder;

    /**
     * details tab widget
     */
    protected CTabItem detailsTab;

    /**
     * general tab widget
     */
    protected CTabItem generalTab;

    /**
     * package tab widget
     */
    protected CTabItem packageTab;

    /**
     * tab widget dialog item instance
     */
    protected final DialogTextItem tabItem = new DialogTextItem();

    /**
     * details tab section
     */
    protected Section detailsSection;

    /**
     * general tab section
     */
    protected Section generalSection;

    /**
     * package tab section
     */
    protected Section packageSection;

    /**
     * ignore dialog item instance
     */
    protected final DialogButtonItem ignoreItem = new DialogButtonItem();

    /**
     * non-impacting check box dialog item
     */
    protected final DialogButtonItem nonImpactingItem = new DialogButtonItem();

    /**
     * shipped check box dialog item
     */
    protected final DialogButtonItem shippedItem = new DialogButtonItem();

    /**
     * jclincs check box dialog item
     */
    protected final DialogButtonItem jclincsItem = new DialogButtonItem();

    /**
     * deleted check box dialog item
     */
    protected final DialogButtonItemClear deletedItem = new DialogButtonItemClear();

    /**
     * updated check box dialog item
     */
    protected final DialogButtonItemClear updatedItem = new DialogButtonItemClear();

    /**
     * transform check box dialog item
     */
    protected final DialogButtonItemClear transformItem = new DialogButtonItemClear();

    /**
     * vpl check box dialog item
     */
    protected final DialogButtonItemClear vplItem = new DialogButtonItemClear();

    /**
     * folder description text dialog item
     */
    protected final DialogTextItem folderDescriptionItem = new DialogTextItem();

    /**
     * folder name text dialog item
     */
    protected final DialogTextItem folderNameItem = new DialogTextItem();

    /**
     * language description text dialog item
     */
    protected final DialogTextItem languageDescriptionItem = new DialogTextItem();

    /**
     * language name text dialog item
     */
    protected final DialogTextItem languageNameItem = new DialogTextItem();

    /**
     * disttype combo dialog item
     */
    protected final DialogComboItemClear disttypeItem = new DialogComboItemClear();

    /**
     * fmid combo dialog item
     */
    protected final DialogComboItemClear fmidItem = new DialogComboItemClear();

    /**
     * hfsdata combo dialog item
     */
    protected final DialogComboItemClear hfsdataItem = new DialogComboItemClear();

    /**
     * mcsclass combo dialog item
     */
    protected final DialogComboItemClear mcsclassItem = new DialogComboItemClear();

    /**
     * class text dialog item
     */
    protected final DialogTextItemClear classItem = new DialogTextItemClear();

    /**
     * folders text dialog item
     */
    protected final DialogTextItemClear foldersItem = new DialogTextItemClear();

    /**
     * hfspath text dialog item
     */
    protected final DialogTextItemClear hfspathItem = new DialogTextItemClear();

    /**
     * leparm text dialog item
     */
    protected final DialogTextItemClear leparmItem = new DialogTextItemClear();

    /**
     * table dialog item
     */
    protected final DialogTableItem tableItem = new DialogTableItem();

    /**
     * binary details selection item
     */
    protected final DialogTextItem binaryItem = new DialogTextItem();

    /**
     * distlib details selection item
     */
    protected final DialogTextItem distlibItem = new DialogTextItem();

    /**
     * extension details selection item
     */
    protected final DialogTextItem extensionItem = new DialogTextItem();

    /**
     * fmidoverride details selection item
     */
    protected final DialogTextItem fmidoverrideItem = new DialogTextItem();

    /**
     * folder details selection item
     */
    protected final DialogTextItem folderItem = new DialogTextItem();

    /**
     * id details selection item
     */
    protected final DialogTextItem idItem = new DialogTextItem();

    /**
     * location details selection item
     */
    protected final DialogTextItem locationItem = new DialogTextItem();

    /**
     * mcstype details selection item
     */
    protected final DialogTextItem mcstypeItem = new DialogTextItem();

    /**
     * process details selection item
     */
    protected final DialogTextItem processItem = new DialogTextItem();

    /**
     * syslib details selection item
     */
    protected final DialogTextItem syslibItem = new DialogTextItem();

    /**
     * Instantiate metadata properties composite.
     *
     * @param parent parent composite reference
     * @param resource resource reference
     */
    public FolderMetadataPropertiesComposite(final Composite parent, final IResource resource) {

        // Java requires the superclass constructor to run before any field is assigned. The parent
        // is also kept in a field because initialize, getLanguageChoice and the error dialogs take
        // their shell from it.
        super(parent);
        this.parent = parent;
        this.resource = resource;
        // A NullProgressMonitor reports no progress, so the repository lookups in initialize run
        // without any visible progress feedback.
        monitor = new NullProgressMonitor();
        // The debugger is keyed by the runtime class. It is passed to the SystemDefinition,
        // ProjectArea, EditorItemCache and ItemCacheFactory calls so that their tracing is grouped
        // under this page.
        dbg = new Debugger(this.getClass());
        // A null errorStatus means no error. It stays null unless one of the initialize checks
        // fails or setErrorStatus is called, and getErrorStatus returns it as is.
        errorStatus = null;

        // determine if this project is shared
        projectShared = isProjectShared(this.resource.getProject());

        // create the toolkit
        toolkit = new FormToolkit(Display.getDefault());

        // layout the properties
        GridLayout layout = new GridLayout();
        // Zero margins and a single column let the content added later stretch to the page edges
        // instead of sitting inside a frame of padding.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 1;
        setLayout(layout);

        // set the context help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
    }

    /**
     * Initialize the metadata UI.<br>
     * <br>
     * <b>NOTE:</b> This is called when the metadata are created.<br>
     * <br>
     * Set the property description and tooltip.<br>
     * Set the initial value for the property if already set on the resource.
     *
     * @param metadata metadata instance
     */
    @Override
    protected void initialize(IMetadata metadata) {

        // make sure we have valid metadata
        if (metadata == null) {
            // Each failed precondition in initialize follows the same pattern: an error dialog
            // naming the missing piece, an ERROR status that getErrorStatus will report, and an
            // early return. Because of that return, packagingFolder and packagingLanguage stay
            // null for the rest of the page's life.
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NoMetadata));
            // The status carries the plugin identifier and a generic failure text. The specific
            // reason is shown only in the dialog, not stored in the status.
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // make sure the project is shared in the repository
        if (!projectShared) {
            // The shared flag was computed once in the constructor. It is checked before
            // getAdapter because every repository lookup below goes through the project's
            // IShareable and the team repository derived from it.
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NotShared));
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // get the shareable
        shareable = (IShareable) resource.getProject().getAdapter(IShareable.class);

        // get the team repository
        teamRepository = RepositoryTools.getTeamRepository(shareable);

        // get the folder information
        String zFolderUuid = metadata.getProperty("team.enterprise.resource.definition"); //$NON-NLS-1$
        // The metadata property holds the identifier of the folder's resource definition, which is
        // passed to SystemDefinition.getResource next. A null value means the metadata carry no
        // such link, so there is nothing to look up.
        if (zFolderUuid == null) {
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NoDataset));
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // get the folder resource
        IResourceDefinition zFolder = SystemDefinition.getResource(teamRepository, zFolderUuid, monitor, dbg);
        // A null definition means the identifier did not resolve in the repository, for example
        // when the referenced definition no longer exists.
        if (zFolder == null) {
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NoResource));
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // get the project area
        projectAreaHandle = zFolder.getProjectArea();
        // The project area handle comes from the folder's resource definition, not from the
        // workspace project. It is resolved to the full project area because the language dialog
        // and the data set caches take an IProjectArea.
        projectArea = ProjectArea.getProjectArea(teamRepository, projectAreaHandle, monitor, dbg);
        if (projectArea == null) {
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NoProject));
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // create the system definition cache
        systemDefinitionCache = new EditorItemCache(teamRepository, projectAreaHandle, dbg);

        // retrieve the language definition connected to the project resource or the default
        languageDefinition = fetchLanguageDefinition(teamRepository, resource, shareable, monitor);
        // This branch runs only when no language is bound to the folder's default pattern. The
        // folder languages query starts in the background before the selection dialog opens, so it
        // can run while the user is still choosing. It is joined only after the dialog closes.
        if (languageDefinition == null) {
            // fetchFolderLanguages schedules the job without waiting for it. The join below is
            // what makes folderResult safe to read.
            SystemDefinitionJob job = fetchFolderLanguages(teamRepository, resource, monitor);

            // get language choice from user
            languageDefinition = getLanguageChoice(teamRepository, projectArea, monitor);

            // wait for the folder job to complete
            try {
                // Joining guarantees that the job's setFolderResult call happened before the loop
                // below reads getFolderResult. An interrupt is only printed, and the check goes on
                // with whatever the field holds at that moment.
                job.join();
            } catch (InterruptedException e) {
                // don't care
                e.printStackTrace();
            }

            // make sure language definition found is a supported folder language
            if (languageDefinition != null) {

                // check used language against folder language
                boolean found = false;
                // Matching uses sameItemId, not object identity, because the dialog's selection
                // and the query results are separate objects that may describe the same repository
                // item.
                for (IZosLanguageDefinition language : getFolderResult()) {
                    // Finding one match is enough. The loop breaks at the first language whose
                    // item id equals the chosen one.
                    if (languageDefinition.sameItemId(language)) {
                        found = true;
                        break;
                    }
                }

                // inform the user
                if (!found) {
                    // The mismatch is only reported. The chosen language is still used and
                    // initialization continues.
                    MessagingTools.openInformationDialog(parent.getShell(),
                            Messages.FolderMetadata_PropertiesPage_Initialization_Message,
                            NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization_NotDefined,
                                            resource.getName(), languageDefinition.getName()));
                }
            }
        }

        // make sure we ended up with something
        if (languageDefinition == null) {
            // This point is reached with null when the default-pattern lookup found nothing and
            // the user cancelled the dialog, or when the dialog's TeamRepositoryException was
            // swallowed.
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NoLanguage));
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // have to have a z/OS language definition for this to work
        if (!(languageDefinition instanceof IZosLanguageDefinition)) {
            // The cast on the next statement and the getSmpePackaging call after it need the z/OS
            // language interface. Any other language kind stops initialization here.
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NotZLanguage));
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // capture the language definition
        zLanguageDefinition = (IZosLanguageDefinition) languageDefinition;

        // make sure we have the packaging extension
        if (!Verification.isNonNull(zLanguageDefinition.getSmpePackaging())) {
            // Without the packaging extension there is nothing to build the language packaging
            // item from at the end of initialize.
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NoExtension));
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // make sure the project area is valid
        if (!Verification.isNonNull(languageDefinition.getProjectArea())) {
            // This checks the language's own project area, which is separate from the project area
            // resolved from the folder resource earlier.
            MessageDialog.openError(parent.getShell(), Messages.FolderMetadata_PropertiesPage_Initialization_Error,
                    NLS.bind(Messages.FolderMetadata_PropertiesPage_Initialization,
                            Messages.FolderMetadata_PropertiesPage_Initialization_NoProjectArea));
            errorStatus = new Status(Status.ERROR, "com.ibm.team.enterprise.smpe.ui",
                    Messages.FolderMetadata_PropertiesPage_Initialization_Failed);
            return;
        }

        // get the function definitions (in synch since can wait here)
        SystemDefinitionJob job = getSystemDefinitionJob(teamRepository, projectAreaHandle);
        // Unlike the folder languages job, this job is scheduled and then joined. That way
        // packagingFunctions and packagingFunctionItems are filled before createContents hands
        // them to the fmid combo.
        job.schedule();

        // wait for the job to complete
        try {
            // On interrupt the method continues. The function fields then hold whatever the job
            // had written so far, or their earlier values.
            job.join();
        } catch (InterruptedException e) {
            // don't care
            e.printStackTrace();
        }

        // create the packaging folder item data
        IPackagingItemDefinition packagingItem = (IPackagingItemDefinition) zLanguageDefinition.getSmpePackaging();
        // The language packaging item is built from the language's packaging extension and then
        // bound to the language definition. The folder item below is derived from it together with
        // the resource and its metadata, so all three inputs must exist at this point.
        packagingLanguage = (IPackagingItem) PackagingFactory.createLanguagePackagingItemDefinition(packagingItem);
        packagingLanguage.setLanguage(languageDefinition);
        // packagingFolder is the one object that all tab listeners, validate, getProperties and
        // the table buttons read and mutate. resetPackagingItem later replaces it with a fresh
        // instance.
        packagingFolder = packagingTools.createPackagingFolderItem(resource, metadata, teamRepository,
                packagingLanguage);
    }

    /**
     * Create the property editor controls.<br>
     * <br>
     * <b>NOTE:</b> This is called when the property page is selected, but after the metadata have been established.
     *
     * @param parent parent composite
     */
    @Override
    protected void createContents(final Composite parent) {

        // create spacer
        GridTools.createSpacer(toolkit, parent, 2, 1, true);

        // define tab folder
        tabFolder = new CTabFolder(parent, SWT.TOP | SWT.FLAT | SWT.BORDER);
        // FILL_BOTH lets the tab folder take all the space the parent's layout offers.
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The tab folder is redrawn explicitly on each resize so that its tab strip and borders
        // are repainted at the new size.
        tabFolder.addListener(SWT.Resize, new Listener() {
            public void handleEvent(final Event event) {
                tabFolder.redraw();
            }
        });

        // setup
        toolkit.adapt(tabFolder, true, true);
        // adapt gives the tab folder the toolkit's colours and listeners, and paintBordersFor
        // makes the toolkit draw borders around the controls inside it.
        toolkit.paintBordersFor(tabFolder);

        // define tab item
        generalTab = new CTabItem(tabFolder, SWT.NONE);
        // The tabs are created in the order general, details, package, so their indexes are 0, 1
        // and 2. validate swaps exactly these three images between the normal and the error icon.
        generalTab.setImage(SmpeUIPlugin.getImage("icons/obj16/language_obj.gif"));
        generalTab.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Header);
        detailsTab = new CTabItem(tabFolder, SWT.NONE);
        detailsTab.setImage(SmpeUIPlugin.getImage("icons/obj16/details_obj.gif"));
        detailsTab.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Header);
        packageTab = new CTabItem(tabFolder, SWT.NONE);
        packageTab.setImage(SmpeUIPlugin.getImage("icons/obj16/package_obj.gif"));
        packageTab.setText(Messages.FolderMetadata_PropertiesPage_PackageSection_Header);

        // display the first
        tabFolder.setSelection(0);
        // Index 0 makes the general tab visible first. Using the widget background colour both for
        // the folder and for the selected tab keeps selected and unselected tabs in the same
        // colour.
        tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

        // populate the tabs
        generalTab.setControl(createContentsGeneralTab(tabFolder, toolkit));
        // The build order matters: createContentsPackageTab attaches its FormData to
        // generalSection, which is set only by createContentsGeneralTab. The general tab must
        // therefore be built before the package tab.
        detailsTab.setControl(createContentsDetailsTab(tabFolder, toolkit));
        packageTab.setControl(createContentsPackageTab(tabFolder, toolkit));
    }

    /**
     * Create the details tab contents.
     *
     * @param parent tab folder contents
     * @param toolkit form toolkit
     *
     * @return details section composite
     */
    private Composite createContentsDetailsTab(Composite parent, FormToolkit toolkit) {

        // The section is created before the archive check so that the check can disable it as a
        // whole.
        detailsSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);

        // disable section if language archived
        if (languageDefinition != null && languageDefinition.isArchived()) {
            // Disabling the section makes every control inside it inactive. Edits to an archived
            // language are blocked without touching each widget.
            detailsSection.setEnabled(false);
        }

        // The FormData offsets the section 10 pixels from the top and left and stretches it to the
        // right edge. It takes effect only if the parent lays out its children with a FormLayout.
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(100);
        detailsSection.setLayoutData(formData);
        detailsSection.setLayout(new GridLayout(1, false));
        detailsSection.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Header);
        detailsSection.setDescription(Messages.FolderMetadata_PropertiesPage_DetailsSection_Description);
        Composite composite = toolkit.createComposite(detailsSection);
        composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        TableWrapLayout layout = new TableWrapLayout();
        // Each details row fills four columns. A combo row uses a label spanning two columns, the
        // combo and its clear button; a text row uses the label, a text spanning two columns and a
        // clear button or placeholder.
        layout.numColumns = 4;
        layout.horizontalSpacing = 10;

        composite.setLayout(layout);
        // setClient makes the composite the section body. The rows below are added to it, not to
        // the section itself.
        detailsSection.setClient(composite);

        // spacer
        TableWrapTools.createSpacer(toolkit, composite, 5, 4);

        // hfsdata
        hfsdataItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_DetailsSection_Label_Hfsdata);
        hfsdataItem.label
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Hfsdata);
        // The label's TableWrapData has rowspan 1 and colspan 2, so the label covers the first two
        // of the four columns.
        hfsdataItem.label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        hfsdataItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        // maxWidth caps the combo at 160 pixels, so a long label cannot widen the whole column.
        hfsdataItem.wrap.maxWidth = comboboxMaxWidth;
        hfsdataItem.item = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // The combo labels and Hfsdata.getArray() are used as parallel lists. The initial
        // selection is the position of the folder's current value in that order.
        hfsdataItem.item.setItems(Hfsdata.getLabels());
        hfsdataItem.item.select(Hfsdata.getIndex(packagingFolder.getHfsdata()));
        hfsdataItem.item.setLayoutData(hfsdataItem.wrap);
        hfsdataItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // The selection index is mapped back through the same order: picking the third
                // entry stores Hfsdata.getArray()[2]. The decoration is cleared because a new
                // value may remove an earlier validation error.
                packagingFolder.setHfsdata(Hfsdata.getArray()[hfsdataItem.item.getSelectionIndex()]);
                setItemMessage(hfsdataItem, null);
            }
        };
        hfsdataItem.item.addSelectionListener(hfsdataItem.slnr);
        hfsdataItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(hfsdataItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Hfsdata);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Hfsdata);
                helpDialog.open();
            }
        });
        // A flat push button placed in the fourth column serves as the per-field reset.
        hfsdataItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        hfsdataItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        // The cell's maxHeight is the button's preferred height for a 10 by 10 hint, which keeps
        // the clear button from stretching the row taller than the combo.
        hfsdataItem.wrapc.maxHeight = hfsdataItem.clear.computeSize(10, 10).y;
        hfsdataItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        hfsdataItem.clear.setLayoutData(hfsdataItem.wrapc);
        hfsdataItem.clear.setImage(DialogComboItemClear.ClearImage);
        hfsdataItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Unsetting removes the explicit value. The combo is then reselected from
                // getHfsdata, so it shows whatever the folder item reports once the value is
                // unset.
                packagingFolder.unsetHfsdata();
                hfsdataItem.item.select(Hfsdata.getIndex(packagingFolder.getHfsdata()));
                setItemMessage(hfsdataItem, null);
            }
        });
        // The decoration sits at the combo's top left corner inside the details composite.
        // setItemMessage shows validation errors through it.
        hfsdataItem.deco = new ControlDecoration(hfsdataItem.item, SWT.TOP | SWT.LEFT, composite);

        // disttype
        disttypeItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_DetailsSection_Label_Disttype);
        disttypeItem.label.setToolTipText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Disttype);
        disttypeItem.label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        disttypeItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        disttypeItem.wrap.maxWidth = comboboxMaxWidth;
        disttypeItem.item = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        disttypeItem.item.setItems(Disttype.getLabels());
        disttypeItem.item.select(Disttype.getIndex(packagingFolder.getDisttype()));
        disttypeItem.item.setLayoutData(disttypeItem.wrap);
        disttypeItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // This works the same way as hfsdata, with Disttype's label and value arrays.
                // validate reports a missing disttype only when the folder is shipped.
                packagingFolder.setDisttype(Disttype.getArray()[disttypeItem.item.getSelectionIndex()]);
                setItemMessage(disttypeItem, null);
            }
        };
        disttypeItem.item.addSelectionListener(disttypeItem.slnr);
        disttypeItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(disttypeItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Disttype);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Disttype);
                helpDialog.open();
            }
        });
        disttypeItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        disttypeItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        disttypeItem.wrapc.maxHeight = disttypeItem.clear.computeSize(10, 10).y;
        disttypeItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        disttypeItem.clear.setLayoutData(disttypeItem.wrapc);
        disttypeItem.clear.setImage(DialogComboItemClear.ClearImage);
        disttypeItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.unsetDisttype();
                // After the unset, the combo shows the index of whatever getDisttype now returns.
                // A required-disttype error can return at the next validate if the folder is
                // shipped.
                disttypeItem.item.select(Disttype.getIndex(packagingFolder.getDisttype()));
                setItemMessage(disttypeItem, null);
            }
        });
        disttypeItem.deco = new ControlDecoration(disttypeItem.item, SWT.TOP | SWT.LEFT, composite);

        // fmid
        fmidItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_DetailsSection_Label_Fmid);
        fmidItem.label.setToolTipText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Fmid);
        fmidItem.label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        fmidItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        fmidItem.wrap.maxWidth = comboboxMaxWidth;
        fmidItem.item = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // The fmid choices are not a fixed enumeration. They come from packagingFunctionItems,
        // which the functions job filled during initialize. The initial index is looked up in
        // packagingFunctions by the folder's current fmid.
        fmidItem.item.setItems(packagingFunctionItems);
        fmidItem.item.select(Packaging.getFunctionIndex(packagingFunctions, packagingFolder.getFmid()));
        fmidItem.item.setLayoutData(fmidItem.wrap);
        fmidItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Packaging.getFunctionValue turns the selected combo index back into the matching
                // value from packagingFunctions, so the combo items and that list must stay in the
                // same order.
                packagingFolder.setFmid(Packaging.getFunctionValue(packagingFunctions,
                        fmidItem.item.getSelectionIndex()));
                setItemMessage(fmidItem, null);
            }
        };
        fmidItem.item.addSelectionListener(fmidItem.slnr);
        fmidItem.item.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Each time the combo gains focus, updateFmid may reload the function cache, drop
                // an fmid that is no longer listed, and refill the items.
                updateFmid();
            }

            // Only focusGained matters. Losing focus does not change the function list.
            public void focusLost(FocusEvent e) {
                // not used
            }
        });
        fmidItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(fmidItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Fmid);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Fmid);
                helpDialog.open();
            }
        });
        fmidItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        fmidItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        fmidItem.wrapc.maxHeight = fmidItem.clear.computeSize(10, 10).y;
        fmidItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        fmidItem.clear.setLayoutData(fmidItem.wrapc);
        fmidItem.clear.setImage(DialogComboItemClear.ClearImage);
        fmidItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // After unsetFmid, the combo is reselected from the same lookup used at creation,
                // so the display matches what getFmid now returns.
                packagingFolder.unsetFmid();
                fmidItem.item.select(Packaging.getFunctionIndex(packagingFunctions, packagingFolder.getFmid()));
                setItemMessage(fmidItem, null);
            }
        });
        fmidItem.deco = new ControlDecoration(fmidItem.item, SWT.TOP | SWT.LEFT, composite);

        // mcsclass
        mcsclassItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_DetailsSection_Label_Mcsclass);
        mcsclassItem.label.setToolTipText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Mcsclass);
        mcsclassItem.label.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        mcsclassItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        mcsclassItem.wrap.maxWidth = comboboxMaxWidth;
        mcsclassItem.item = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        mcsclassItem.item.setItems(Mcstype.getLabels());
        mcsclassItem.item.select(Mcstype.getIndex(packagingFolder.getMcsclass()));
        mcsclassItem.item.setLayoutData(mcsclassItem.wrap);
        mcsclassItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // The mcsclass combo uses Mcstype's labels and array in the same parallel way as
                // hfsdata and disttype. Like disttype, it is required only for shipped folders.
                packagingFolder.setMcsclass(Mcstype.getArray()[mcsclassItem.item.getSelectionIndex()]);
                setItemMessage(mcsclassItem, null);
            }
        };
        mcsclassItem.item.addSelectionListener(mcsclassItem.slnr);
        mcsclassItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(mcsclassItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Mcsclass);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Mcsclass);
                helpDialog.open();
            }
        });
        mcsclassItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        mcsclassItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        mcsclassItem.wrapc.maxHeight = mcsclassItem.clear.computeSize(10, 10).y;
        mcsclassItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        mcsclassItem.clear.setLayoutData(mcsclassItem.wrapc);
        mcsclassItem.clear.setImage(DialogComboItemClear.ClearImage);
        mcsclassItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.unsetMcsclass();
                mcsclassItem.item.select(Mcstype.getIndex(packagingFolder.getMcsclass()));
                setItemMessage(mcsclassItem, null);
            }
        });
        mcsclassItem.deco = new ControlDecoration(mcsclassItem.item, SWT.TOP | SWT.LEFT, composite);

        // spacer
        TableWrapTools.createSpacer(toolkit, composite, 5, 4);

        // class
        classItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_DetailsSection_Label_Class);
        classItem.label.setToolTipText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Class);
        // The text starts with getClazz. toolkit.createText gives it the form's border and
        // colours.
        classItem.item = toolkit.createText(composite, packagingFolder.getClazz());
        classItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        classItem.mlnr = new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                // Every keystroke stores the trimmed text, so "  ABC " is stored as "ABC" while
                // the field itself keeps showing the spaces.
                packagingFolder.setClazz(classItem.item.getText().trim());
                setItemMessage(classItem, null);
            }
        };
        classItem.item.addModifyListener(classItem.mlnr);
        classItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(classItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Class);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Class);
                helpDialog.open();
            }
        });
        classItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        classItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        classItem.wrapc.maxHeight = classItem.clear.computeSize(10, 10).y;
        classItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        classItem.clear.setLayoutData(classItem.wrapc);
        classItem.clear.setImage(IDialogItem.ClearImage);
        classItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.unsetClazz();
                // The modify listener is removed around setText. Otherwise the programmatic text
                // change would call setClazz with the displayed value and undo the unset that was
                // just performed.
                classItem.item.removeModifyListener(classItem.mlnr);
                classItem.item.setText(packagingFolder.getClazz());
                classItem.item.addModifyListener(classItem.mlnr);
                setItemMessage(classItem, null);
            }
        });
        classItem.deco = new ControlDecoration(classItem.item, SWT.TOP | SWT.LEFT, composite);

        // folders
        foldersItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_DetailsSection_Label_Folders);
        foldersItem.label.setToolTipText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Folders);
        // The folders value is shown but never edited here. The field is disabled and has no
        // modify listener or clear button. The placeholder that follows fills its fourth column.
        foldersItem.item = toolkit.createText(composite, packagingFolder.getFolders());
        foldersItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        foldersItem.item.setEnabled(false);
        foldersItem.item.addHelpListener(new HelpListener() {
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(foldersItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Folders);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Folders);
                helpDialog.open();
            }
        });

        // placeholder
        TableWrapTools.createPlaceholder(toolkit, composite);

        // hfspath
        hfspathItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_DetailsSection_Label_Hfspath);
        hfspathItem.label.setToolTipText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Hfspath);
        // hfspath follows the same pattern as class: trimmed text on every change, and a clear
        // button that unsets and redisplays the value.
        hfspathItem.item = toolkit.createText(composite, packagingFolder.getHfspath());
        hfspathItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        hfspathItem.mlnr = new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                packagingFolder.setHfspath(hfspathItem.item.getText().trim());
                setItemMessage(hfspathItem, null);
            }
        };
        hfspathItem.item.addModifyListener(hfspathItem.mlnr);
        hfspathItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(hfspathItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Hfspath);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Hfspath);
                helpDialog.open();
            }
        });
        hfspathItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        hfspathItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        hfspathItem.wrapc.maxHeight = hfspathItem.clear.computeSize(10, 10).y;
        hfspathItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        hfspathItem.clear.setLayoutData(hfspathItem.wrapc);
        hfspathItem.clear.setImage(IDialogItem.ClearImage);
        hfspathItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.unsetHfspath();
                // The listener is detached for the same reason as in the class field, so that
                // redisplaying the unset value does not call setHfspath.
                hfspathItem.item.removeModifyListener(hfspathItem.mlnr);
                hfspathItem.item.setText(packagingFolder.getHfspath());
                hfspathItem.item.addModifyListener(hfspathItem.mlnr);
                setItemMessage(hfspathItem, null);
            }
        });
        hfspathItem.deco = new ControlDecoration(hfspathItem.item, SWT.TOP | SWT.LEFT, composite);

        // leparm
        leparmItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_DetailsSection_Label_Leparm);
        leparmItem.label.setToolTipText(Messages.FolderMetadata_PropertiesPage_DetailsSection_Tooltip_Leparm);
        leparmItem.item = toolkit.createText(composite, packagingFolder.getLeparm());
        leparmItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        leparmItem.mlnr = new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                // leparm is stored trimmed on each modification, like the other editable text
                // fields on this tab.
                packagingFolder.setLeparm(leparmItem.item.getText().trim());
                setItemMessage(leparmItem, null);
            }
        };
        leparmItem.item.addModifyListener(leparmItem.mlnr);
        leparmItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(leparmItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpLbl_Leparm);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_DetailsSection_HelpTxt_Leparm);
                helpDialog.open();
            }
        });
        leparmItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        leparmItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        leparmItem.wrapc.maxHeight = leparmItem.clear.computeSize(10, 10).y;
        leparmItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        leparmItem.clear.setLayoutData(leparmItem.wrapc);
        leparmItem.clear.setImage(IDialogItem.ClearImage);
        leparmItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.unsetLeparm();
                // Without detaching the listener, setText would fire modifyText and store the
                // displayed text again through setLeparm.
                leparmItem.item.removeModifyListener(leparmItem.mlnr);
                leparmItem.item.setText(packagingFolder.getLeparm());
                leparmItem.item.addModifyListener(leparmItem.mlnr);
                setItemMessage(leparmItem, null);
            }
        });
        leparmItem.deco = new ControlDecoration(leparmItem.item, SWT.TOP | SWT.LEFT, composite);

        // The section, not the inner composite, is returned, because the tab item takes the
        // section as its control.
        return detailsSection;
    }

    /**
     * <p>Create the general tab contents.</p>
     * <p>Name fields and resource item editor dialogs.</p>
     *
     * @param parent tab folder contents
     * @param toolkit form toolkit
     *
     * @return general section composite
     */
    private Composite createContentsGeneralTab(Composite parent, FormToolkit toolkit) {

        // The general section is built like the details section, and the same archive check
        // disables it as a whole.
        generalSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);

        // disable section if language archived
        if (languageDefinition != null && languageDefinition.isArchived()) {
            generalSection.setEnabled(false);
        }

        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(100);
        generalSection.setLayoutData(formData);
        generalSection.setLayout(new GridLayout(1, false));
        generalSection.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Header);
        generalSection.setDescription(Messages.FolderMetadata_PropertiesPage_GeneralSection_Description);
        Composite composite = toolkit.createComposite(generalSection);
        composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        TableWrapLayout layout = new TableWrapLayout();
        // Each general row fills three columns. Examples: label, name and a 20-pixel placeholder;
        // label and a description spanning two columns; a check box spanning two columns plus a
        // clear button or placeholder.
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        generalSection.setClient(composite);

        // spacer
        TableWrapTools.createSpacer(toolkit, composite, 5, 3);

        // language name
        languageNameItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Name_PLang);
        languageNameItem.label
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PLang);
        // The language name is a read-only Text rather than a label, so it can be selected and
        // copied and can carry a help listener.
        languageNameItem.item = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
        // The name comes from packagingLanguage and is never written back. resetPackagingItem
        // refreshes it.
        languageNameItem.item.setText(packagingLanguage.getName());
        languageNameItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        languageNameItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(languageNameItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PLang);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PLang);
                helpDialog.open();
            }
        });

        // placeholder
        TableWrapTools.createPlaceholder(toolkit, composite, 20);

        // language description
        languageDescriptionItem.label = toolkit.createLabel(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Description_PLang);
        languageDescriptionItem.label
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PLang);
        languageDescriptionItem.item = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
                | SWT.READ_ONLY);
        // toNonNull turns a missing description into a non-null string, because SWT's Text.setText
        // rejects null.
        languageDescriptionItem.item.setText(Verification.toNonNull(packagingLanguage.getDescription()));
        languageDescriptionItem.item.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        languageDescriptionItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        languageDescriptionItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 2);
        // With a height hint of 60 pixels the multi-line field shows a few lines and scrolls
        // vertically for the rest.
        languageDescriptionItem.wrap.heightHint = 60;
        languageDescriptionItem.item.setLayoutData(languageDescriptionItem.wrap);
        languageDescriptionItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(languageDescriptionItem.item.getShell(), SWT.ICON_QUESTION
                        | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PLang);
                helpDialog
                        .setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PLang);
                helpDialog.open();
            }
        });

        // spacer
        TableWrapTools.createSpacer(toolkit, composite, 1, 3);

        // folder name
        folderNameItem.label = toolkit.createLabel(composite, Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Name_PFold);
        folderNameItem.label
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Name_PFold);
        // The folder name is read-only, yet it has a decoration, because validate marks it as
        // required when the name is blank.
        folderNameItem.item = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
        folderNameItem.item.setText(packagingFolder.getName());
        folderNameItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        folderNameItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 2));
        folderNameItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(folderNameItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Name_PFold);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Name_PFold);
                helpDialog.open();
            }
        });
        folderNameItem.deco = new ControlDecoration(folderNameItem.item, SWT.TOP | SWT.LEFT, composite);

        // folder description
        folderDescriptionItem.label = toolkit.createLabel(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Description_PFold);
        folderDescriptionItem.label
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Description_PFold);
        folderDescriptionItem.item = toolkit.createText(composite,
                Verification.toNonNull(packagingFolder.getDescription()), SWT.BORDER | SWT.MULTI | SWT.WRAP
                        | SWT.V_SCROLL);
        folderDescriptionItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 2);
        folderDescriptionItem.wrap.heightHint = 60;
        folderDescriptionItem.item.setLayoutData(folderDescriptionItem.wrap);
        folderDescriptionItem.mlnr = new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                // The folder description is stored trimmed on every change, unlike the read-only
                // language description above it.
                packagingFolder.setDescription(folderDescriptionItem.item.getText().trim());
                setItemMessage(folderDescriptionItem, null);
            }
        };
        folderDescriptionItem.item.addModifyListener(folderDescriptionItem.mlnr);
        folderDescriptionItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(folderDescriptionItem.item.getShell(), SWT.ICON_QUESTION
                        | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Description_PFold);
                helpDialog
                        .setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Description_PFold);
                helpDialog.open();
            }
        });
        folderDescriptionItem.deco = new ControlDecoration(folderDescriptionItem.item, SWT.TOP | SWT.LEFT, composite);

        // spacer
        TableWrapTools.createSpacer(toolkit, composite, 5, 3);

        // deleted
        deletedItem.item = toolkit.createButton(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Deleted, SWT.CHECK);
        // The deleted check box spans two columns, and its clear button takes the third.
        deletedItem.item
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Deleted);
        deletedItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        deletedItem.item.setSelection(packagingFolder.isDeleted());
        deletedItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // The check state is written straight into the folder item, and the decoration is
                // reset to no error.
                packagingFolder.setDeleted(deletedItem.item.getSelection());
                setItemMessage(deletedItem, null);
            }
        };
        deletedItem.item.addSelectionListener(deletedItem.slnr);
        deletedItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(deletedItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Deleted);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Deleted);
                helpDialog.open();
            }
        });
        deletedItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        deletedItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        deletedItem.wrapc.maxHeight = deletedItem.clear.computeSize(10, 10).y;
        deletedItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        deletedItem.clear.setLayoutData(deletedItem.wrapc);
        deletedItem.clear.setImage(DialogButtonItemClear.ClearImage);
        deletedItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // After unsetting, the box shows what isDeleted reports for the unset value, not
                // necessarily unchecked.
                packagingFolder.unsetDeleted();
                deletedItem.item.setSelection(packagingFolder.isDeleted());
                setItemMessage(deletedItem, null);
            }
        });
        deletedItem.deco = new ControlDecoration(deletedItem.item, SWT.TOP | SWT.LEFT, composite);

        // shipped
        shippedItem.item = toolkit.createButton(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Shipped, SWT.CHECK);
        // Shipped is display-only: the check box is disabled and has no selection listener.
        // validate still reads isShipped to decide whether disttype, mcsclass and at least one
        // packaging detail are required.
        shippedItem.item.setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Shipped);
        shippedItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        shippedItem.item.setSelection(packagingFolder.isShipped());
        shippedItem.item.setEnabled(false);
        shippedItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(shippedItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Shipped);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Shipped);
                helpDialog.open();
            }
        });

        // placeholder
        TableWrapTools.createPlaceholder(toolkit, composite);

        // ignore
        ignoreItem.item = toolkit.createButton(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Ignore, SWT.CHECK);
        ignoreItem.item
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Ignore);
        ignoreItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        // Ignore has no clear button. A placeholder fills its third column, and the decoration is
        // attached after that placeholder.
        ignoreItem.item.setSelection(packagingFolder.isIgnore());
        ignoreItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.setIgnore(ignoreItem.item.getSelection());
                setItemMessage(ignoreItem, null);
            }
        };
        ignoreItem.item.addSelectionListener(ignoreItem.slnr);
        ignoreItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(ignoreItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Ignore);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Ignore);
                helpDialog.open();
            }
        });

        // placeholder
        TableWrapTools.createPlaceholder(toolkit, composite);
        // The decoration is created after the placeholder. It still belongs to the ignore check
        // box and does not take a layout cell.
        ignoreItem.deco = new ControlDecoration(ignoreItem.item, SWT.TOP | SWT.LEFT, composite);

        // updated
        updatedItem.item = toolkit.createButton(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Updated, SWT.CHECK);
        updatedItem.item
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Updated);
        updatedItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        // Updated follows the same edit and clear pattern as deleted.
        updatedItem.item.setSelection(packagingFolder.isUpdated());
        updatedItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.setUpdated(updatedItem.item.getSelection());
                setItemMessage(updatedItem, null);
            }
        };
        updatedItem.item.addSelectionListener(updatedItem.slnr);
        updatedItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(updatedItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Updated);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Updated);
                helpDialog.open();
            }
        });
        updatedItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        updatedItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        updatedItem.wrapc.maxHeight = updatedItem.clear.computeSize(10, 10).y;
        updatedItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        updatedItem.clear.setLayoutData(updatedItem.wrapc);
        updatedItem.clear.setImage(DialogButtonItemClear.ClearImage);
        updatedItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.unsetUpdated();
                updatedItem.item.setSelection(packagingFolder.isUpdated());
                setItemMessage(updatedItem, null);
            }
        });
        updatedItem.deco = new ControlDecoration(updatedItem.item, SWT.TOP | SWT.LEFT, composite);

        // jclincs
        jclincsItem.item = toolkit.createButton(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Jclincs, SWT.CHECK);
        jclincsItem.item
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Jclincs);
        jclincsItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        jclincsItem.item.setSelection(packagingFolder.isJclincs());
        // Jclincs is display-only, like shipped. The box is disabled and nothing writes its state
        // back.
        jclincsItem.item.setEnabled(false);
        jclincsItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(jclincsItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Jclincs);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Jclincs);
                helpDialog.open();
            }
        });

        // placeholder
        TableWrapTools.createPlaceholder(toolkit, composite);

        // transform
        transformItem.item = toolkit.createButton(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Transform, SWT.CHECK);
        transformItem.item
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Transform);
        transformItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        // Transform follows the same edit and clear pattern as deleted and updated.
        transformItem.item.setSelection(packagingFolder.isTransform());
        transformItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.setTransform(transformItem.item.getSelection());
                setItemMessage(transformItem, null);
            }
        };
        transformItem.item.addSelectionListener(transformItem.slnr);
        transformItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(transformItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Transform);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Transform);
                helpDialog.open();
            }
        });
        transformItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        transformItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        transformItem.wrapc.maxHeight = transformItem.clear.computeSize(10, 10).y;
        transformItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        transformItem.clear.setLayoutData(transformItem.wrapc);
        transformItem.clear.setImage(DialogButtonItemClear.ClearImage);
        transformItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.unsetTransform();
                transformItem.item.setSelection(packagingFolder.isTransform());
                setItemMessage(transformItem, null);
            }
        });
        transformItem.deco = new ControlDecoration(transformItem.item, SWT.TOP | SWT.LEFT, composite);

        // vpl
        vplItem.item = toolkit.createButton(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_Vpl, SWT.CHECK);
        vplItem.item.setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_Vpl);
        vplItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        // Vpl follows the same edit and clear pattern as the other editable check boxes.
        vplItem.item.setSelection(packagingFolder.isVpl());
        vplItem.slnr = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.setVpl(vplItem.item.getSelection());
                setItemMessage(vplItem, null);
            }
        };
        vplItem.item.addSelectionListener(vplItem.slnr);
        vplItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(vplItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_Vpl);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpTxt_Vpl);
                helpDialog.open();
            }
        });
        vplItem.clear = new Button(composite, SWT.FLAT | SWT.PUSH);
        vplItem.wrapc = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
        vplItem.wrapc.maxHeight = vplItem.clear.computeSize(10, 10).y;
        vplItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        vplItem.clear.setLayoutData(vplItem.wrapc);
        vplItem.clear.setImage(DialogButtonItemClear.ClearImage);
        vplItem.clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                packagingFolder.unsetVpl();
                vplItem.item.setSelection(packagingFolder.isVpl());
                setItemMessage(vplItem, null);
            }
        });
        vplItem.deco = new ControlDecoration(vplItem.item, SWT.TOP | SWT.LEFT, composite);

        // non-impacting
        nonImpactingItem.item = toolkit.createButton(composite,
                Messages.FolderMetadata_PropertiesPage_GeneralSection_Label_NonImpacting, SWT.CHECK);
        nonImpactingItem.item
                .setToolTipText(Messages.FolderMetadata_PropertiesPage_GeneralSection_Tooltip_NonImpacting);
        nonImpactingItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        // Non-impacting is display-only. resetPackagingItem copies the value from the language
        // packaging item instead of letting the user set it.
        nonImpactingItem.item.setSelection(packagingFolder.isNonImpacting());
        nonImpactingItem.item.setEnabled(false);
        nonImpactingItem.item.addHelpListener(new HelpListener() {
            @Override
            public void helpRequested(final HelpEvent event) {
                MessageBox helpDialog = new MessageBox(nonImpactingItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
                helpDialog.setText(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_NonImpacting);
                helpDialog.setMessage(Messages.FolderMetadata_PropertiesPage_GeneralSection_HelpLbl_NonImpacting);
                helpDialog.open();
            }
        });

        // placeholder
        TableWrapTools.createPlaceholder(toolkit, composite);

        // The general section is stored in a field and returned. The package tab later attaches
        // its FormData to this same section.
        return generalSection;
    }

    /**
     * Create package tab contents.
     *
     * @param parent tab folder contents
     * @param toolkit form toolkit instance
     *
     * @return package section composite
     */
    private Composite createContentsPackageTab(Composite parent, FormToolkit toolkit) {

        // The package section is disabled as a whole for archived languages, which also disables
        // the table and all five buttons.
        packageSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);

        // disable section if language archived
        if (languageDefinition != null && languageDefinition.isArchived()) {
            packageSection.setEnabled(false);
        }

        FormData formData = new FormData();
        // The top edge is attached 10 pixels below generalSection, which is why the general tab
        // must be built first.
        formData.top = new FormAttachment(generalSection, 10);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(100, -10);
        formData.bottom = new FormAttachment(100, 0);
        packageSection.setLayoutData(formData);
        packageSection.setLayout(new GridLayout(1, false));
        packageSection.setText(Messages.FolderMetadata_PropertiesPage_PackageSection_Header);
        packageSection.setDescription(Messages.FolderMetadata_PropertiesPage_PackageSection_Description);
        Composite composite = toolkit.createComposite(packageSection);
        // The two-column grid puts the table on the left and the button column on the right. The
        // detail fields composite below spans both columns.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout(2, false));

        // setup the composite for the table
        Composite tableComposite = toolkit.createComposite(composite);
        tableItem.item = toolkit.createTable(tableComposite, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        tableItem.item.setHeaderVisible(true);
        tableItem.item.setLinesVisible(true);
        toolkit.setBorderStyle(SWT.BORDER);
        tableItem.grid = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The height hint reserves ten rows: with a row height of 20 pixels, the table asks for
        // 200 pixels even when the list is empty.
        tableItem.grid.heightHint = tableItem.item.getItemHeight() * tableItemMinimum;
        tableComposite.setLayoutData(tableItem.grid);
        tableComposite.setLayout(new FillLayout());
        // The decoration shows the required-details error that validate reports for shipped
        // folders with an empty list.
        tableItem.deco = new ControlDecoration(tableItem.item, SWT.TOP | SWT.LEFT, composite);

        // setup the table
        TableColumnLayout tableLayout = new TableColumnLayout();
        TableColumn tableColumn = new TableColumn(tableItem.item, SWT.NONE);
        // The columns share the width by weight, 40 to 60. In a 500-pixel table that gives about
        // 200 pixels for the name and 300 for the description, and both stay resizable.
        tableLayout.setColumnData(tableColumn, new ColumnWeightData(40, true));
        tableColumn.setText(Messages.FolderMetadata_PropertiesPage_PackageSection_Table_Column_Name);
        tableColumn = new TableColumn(tableItem.item, SWT.NONE);
        tableLayout.setColumnData(tableColumn, new ColumnWeightData(60, true));
        tableColumn.setText(Messages.FolderMetadata_PropertiesPage_PackageSection_Table_Column_Description);
        // The TableColumnLayout replaces the FillLayout set earlier, so the column weights are
        // what size the columns.
        tableComposite.setLayout(tableLayout);

        // setup the viewer
        tableItem.viewer = new TableViewer(tableItem.item);
        // ArrayContentProvider shows the given list as it is but does not observe it. Each change
        // to the folder's details list must be mirrored with viewer add, remove, update or
        // refresh.
        tableItem.viewer.setContentProvider(new ArrayContentProvider());
        tableItem.viewer.setLabelProvider(new PackagingDetailsFolderLabelProvider());
        // The viewer's input is the folder item's own details list, so the table rows and the
        // folder's details are the same objects.
        tableItem.viewer.setInput(packagingFolder.getPackagingDetails());
        tableItem.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Each selection change first recomputes which buttons apply and then fills the
                // read-only detail fields from the first selected element.
                updateEnablement();
                updateSelection();
            }
        });
        tableItem.viewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                // Opening a row, for example by double-click, does the same as the Edit button.
                editPackagingDetails();
            }
        });

        // setup the composite for the buttons
        Composite buttonComposite = toolkit.createComposite(composite);
        buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
        buttonComposite.setLayout(new GridLayout(1, false));

        // tableItem button (add)
        tableItem.add = toolkit.createButton(buttonComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Table_Button_Add, SWT.PUSH);
        // Filling horizontally gives all five buttons the width of the widest one, stacked from
        // the top.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(tableItem.add);
        tableItem.add.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                addPackagingDetails();
            }
        });

        // tableItem button (edit)
        tableItem.edit = toolkit.createButton(buttonComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Table_Button_Edit, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(tableItem.edit);
        tableItem.edit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                editPackagingDetails();
            }
        });

        // tableItem button (remove)
        tableItem.remove = toolkit.createButton(buttonComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Table_Button_Remove, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(tableItem.remove);
        tableItem.remove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                removePackagingDetails();
            }
        });

        // tableItem button (up)
        tableItem.up = toolkit.createButton(buttonComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Table_Button_Up, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(tableItem.up);
        tableItem.up.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                moveUpPackagingDetails();
            }
        });

        // tableItem button (down)
        tableItem.down = toolkit.createButton(buttonComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Table_Button_Down, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(tableItem.down);
        tableItem.down.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                moveDownPackagingDetails();
            }
        });

        // setup the composite for the tableItem selection
        Composite selectionComposite = toolkit.createComposite(composite);
        // Spanning two columns puts the read-only detail fields under both the table and the
        // button column.
        GridData selectionGrid = new GridData(SWT.FILL, SWT.FILL, true, true);
        selectionGrid.horizontalSpan = 2;
        selectionComposite.setLayoutData(selectionGrid);
        selectionComposite.setLayout(new GridLayout(2, false));

        // spacer
        GridTools.createSeparator(selectionComposite, 2);

        // id
        idItem.label = toolkit.createLabel(selectionComposite, Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Id);
        // The detail fields start empty and change only through updateSelection, so they always
        // describe the current first selection or nothing.
        idItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        idItem.item.setText(""); //$NON-NLS-1$
        idItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        idItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        // A 320-pixel width hint gives each detail value the same starting width whatever its
        // content.
        idItem.grid.widthHint = selectionTxtHint;
        idItem.item.setLayoutData(idItem.grid);

        // mcstype
        mcstypeItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Mcstype);
        mcstypeItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        mcstypeItem.item.setText(""); //$NON-NLS-1$
        mcstypeItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        mcstypeItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        mcstypeItem.grid.widthHint = selectionTxtHint;
        mcstypeItem.item.setLayoutData(mcstypeItem.grid);

        // process
        processItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Process);
        processItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        processItem.item.setText(""); //$NON-NLS-1$
        processItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        processItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        processItem.grid.widthHint = selectionTxtHint;
        processItem.item.setLayoutData(processItem.grid);

        // binary
        binaryItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Binary);
        binaryItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        binaryItem.item.setText(""); //$NON-NLS-1$
        binaryItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        binaryItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        binaryItem.grid.widthHint = selectionTxtHint;
        binaryItem.item.setLayoutData(binaryItem.grid);

        // fmidoverride
        fmidoverrideItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Fmidoverride);
        fmidoverrideItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        fmidoverrideItem.item.setText(""); //$NON-NLS-1$
        fmidoverrideItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        fmidoverrideItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        fmidoverrideItem.grid.widthHint = selectionTxtHint;
        fmidoverrideItem.item.setLayoutData(fmidoverrideItem.grid);

        // extension
        extensionItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Extension);
        extensionItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        extensionItem.item.setText(""); //$NON-NLS-1$
        extensionItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        extensionItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        extensionItem.grid.widthHint = selectionTxtHint;
        extensionItem.item.setLayoutData(extensionItem.grid);

        // folder
        folderItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Folder);
        folderItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        folderItem.item.setText(""); //$NON-NLS-1$
        folderItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        folderItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        folderItem.grid.widthHint = selectionTxtHint;
        folderItem.item.setLayoutData(folderItem.grid);

        // location
        locationItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Location);
        locationItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        locationItem.item.setText(""); //$NON-NLS-1$
        locationItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        locationItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        locationItem.grid.widthHint = selectionTxtHint;
        locationItem.item.setLayoutData(locationItem.grid);

        // distlib
        distlibItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Distlib);
        distlibItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        distlibItem.item.setText(""); //$NON-NLS-1$
        distlibItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        distlibItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        distlibItem.grid.widthHint = selectionTxtHint;
        distlibItem.item.setLayoutData(distlibItem.grid);

        // syslib
        syslibItem.label = toolkit.createLabel(selectionComposite,
                Messages.FolderMetadata_PropertiesPage_PackageSection_Label_Syslib);
        syslibItem.item = new Text(selectionComposite, SWT.WRAP | SWT.READ_ONLY);
        syslibItem.item.setText(""); //$NON-NLS-1$
        syslibItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        syslibItem.grid = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        syslibItem.grid.widthHint = selectionTxtHint;
        syslibItem.item.setLayoutData(syslibItem.grid);

        // set the enablement
        updateEnablement();

        // The updateEnablement call just before this ran with an empty selection, so only Add
        // starts enabled. Edit, Remove, Up and Down wait for a selection.
        packageSection.setClient(composite);

        return packageSection;
    }

    /**
     * Add packaging details.
     */
    private void addPackagingDetails() {

        // update the functions
        updateFunctions();

        // display the dialog
        PackagingDetailsDialog dialog = new PackagingDetailsDialog(tableItem.add.getShell(), teamRepository,
                projectArea, languageDefinition, systemDefinitionCache,
                packagingFunctions, packagingFunctionItems, new PackagingDetailFolder(new PackagingDetailLanguage()),
                new PackagingDetails(packagingFolder).getName(), Messages.PackagingDetails_Dialog_Title_Add);
        // The function lists are refreshed first so the dialog's function choices are current. The
        // dialog edits a fresh, empty detail and receives a name derived from the folder's current
        // details.
        if (dialog.open() == Window.OK) {
            // The object returned by the dialog is the one added. It goes both into the folder's
            // list and into the viewer, because the content provider does not observe the list.
            IPackagingDetail packagingDetail = dialog.getDialogObject();
            if (!"".equals(packagingDetail.getId())) { //$NON-NLS-1$

                // add to the viewer
                packagingDetail.setAdded(true);
                // Marking the detail as added sets it apart from details the folder already had.
                // It is appended at the end of the list, after any existing details.
                packagingFolder.getPackagingDetails().add(packagingDetail);
                tableItem.viewer.add(packagingDetail);

                // update the selection
                updateSelection();
                // Clearing the table decoration removes a required-details error that an empty
                // list may have shown.
                setItemMessage(tableItem, null);
            }
        }
    }

    /**
     * Edit packaging details.
     */
    private void editPackagingDetails() {

        // get selected item
        IStructuredSelection selection = (IStructuredSelection) tableItem.viewer.getSelection();
        // Only the first selected detail is edited. The Edit button is enabled only for a single
        // selection.
        IPackagingDetail originalDetail = (IPackagingDetail) selection.getFirstElement();

        // update the functions
        updateFunctions();

        // display the dialog
        PackagingDetailsDialog dialog = new PackagingDetailsDialog(tableItem.add.getShell(), teamRepository,
                projectArea, languageDefinition, systemDefinitionCache,
                packagingFunctions, packagingFunctionItems, originalDetail,
                new PackagingDetails(packagingFolder).getName(originalDetail), Messages.PackagingDetails_Dialog_Title_Edit);
        // The dialog starts from the original detail and its current name, so cancelling leaves
        // the original unchanged.
        if (dialog.open() == Window.OK) {
            IPackagingDetail packagingDetail = dialog.getDialogObject();
            if (!"".equals(packagingDetail.getId())) { //$NON-NLS-1$

                // update the item in the table
                originalDetail.update(packagingDetail);
                // update copies the dialog's values into the existing object, which keeps its list
                // position. viewer.update then redraws only that row's labels.
                tableItem.viewer.update(originalDetail, null);

                // update the selection
                updateSelection();
                setItemMessage(tableItem, null);
            }
        }
    }

    /**
     * Move packaging details down.
     */
    private void moveDownPackagingDetails() {

        // get selected item
        IStructuredSelection selection = (IStructuredSelection) tableItem.viewer.getSelection();
        IPackagingDetail packagingDetails = (IPackagingDetail) selection.getFirstElement();
        // Moving down is a remove followed by an insert one position later. With [A, B, C] and B
        // selected at index 1, removing gives [A, C] and adding at 2 gives [A, C, B]. The Down
        // button is disabled for the last element, whose move index would be out of range.
        int index = packagingFolder.getPackagingDetails().indexOf(packagingDetails);
        packagingFolder.getPackagingDetails().remove(packagingDetails);
        packagingFolder.getPackagingDetails().add(index + 1, packagingDetails);

        // update the viewer
        tableItem.viewer.setInput(packagingFolder.getPackagingDetails());
        // Resetting the input and refreshing redraws the rows in the new list order. Reapplying
        // the saved selection keeps the moved detail highlighted.
        tableItem.viewer.refresh();
        tableItem.viewer.setSelection(selection);

        // update the enablement
        updateEnablement();
    }

    /**
     * Move packaging details up.
     */
    private void moveUpPackagingDetails() {

        // get selected item
        IStructuredSelection selection = (IStructuredSelection) tableItem.viewer.getSelection();
        IPackagingDetail packagingDetails = (IPackagingDetail) selection.getFirstElement();
        // Moving up inserts one position earlier. With [A, B, C] and C selected at index 2,
        // removing gives [A, B] and adding at 1 gives [A, C, B]. The Up button is disabled for
        // index 0, where the insert index would be -1.
        int index = packagingFolder.getPackagingDetails().indexOf(packagingDetails);
        packagingFolder.getPackagingDetails().remove(packagingDetails);
        packagingFolder.getPackagingDetails().add(index - 1, packagingDetails);

        // update the viewer
        tableItem.viewer.setInput(packagingFolder.getPackagingDetails());
        tableItem.viewer.refresh();
        tableItem.viewer.setSelection(selection);

        // update the enablement
        updateEnablement();
    }

    /**
     * Remove packaging details.
     */
    private void removePackagingDetails() {

        // get selected item
        IStructuredSelection selection = (IStructuredSelection) tableItem.viewer.getSelection();
        IPackagingDetail packagingDetail = (IPackagingDetail) selection.getFirstElement();

        // remove from viewer
        packagingFolder.getPackagingDetails().remove(packagingDetail);
        // The detail leaves both the folder's list and the viewer. updateSelection then empties
        // the detail fields if nothing is selected any more.
        tableItem.viewer.remove(packagingDetail);

        // update the selection
        updateSelection();
    }

    /**
     * Update the enablement of dialog items.
     */
    private void updateEnablement() {

        // get the current selection
        IStructuredSelection selection = (IStructuredSelection) tableItem.viewer.getSelection();
        // haveData reflects the folder's list, not the visible rows. Both normally match because
        // each list change is mirrored in the viewer.
        boolean haveData = !packagingFolder.getPackagingDetails().isEmpty();

        // add is always enabled
        tableItem.add.setEnabled(true);
        // Edit needs exactly one selected row. Remove accepts any non-empty selection, although it
        // removes only the first element.
        tableItem.edit.setEnabled(haveData && selection.size() == 1);
        tableItem.remove.setEnabled(haveData && !selection.isEmpty());

        // check if position can be changed
        if (selection.isEmpty()) {
            tableItem.up.setEnabled(false);
            tableItem.down.setEnabled(false);
        } else {

            // get the current position
            Object first = selection.getFirstElement();
            int size = packagingFolder.getPackagingDetails().size();
            // Up and down are judged by the first selected element only. With three details and
            // index 2 selected, Up is enabled and Down is disabled.
            int index = packagingFolder.getPackagingDetails().indexOf(first);

            // don't allow change past start of list
            if (size == 0 || index == 0) {
                // Index 0 cannot move up. size == 0 guards the case where the list is empty while
                // the viewer still reports a selection.
                tableItem.up.setEnabled(false);
            } else {
                tableItem.up.setEnabled(true);
            }

            // don't allow change past end of list
            if (size == 0 || index == (size - 1)) {
                // The last index, size - 1, cannot move down. For a single detail, index 0
                // disables both Up and Down.
                tableItem.down.setEnabled(false);
            } else {
                tableItem.down.setEnabled(true);
            }
        }
    }

    /**
     * Display the details from the current selection.
     */
    private void updateSelection() {

        // get the current selection
        IStructuredSelection selection = (IStructuredSelection) tableItem.viewer.getSelection();
        // Only the first element of a selection of several is shown in the detail fields.
        IPackagingDetail packagingDetail = (IPackagingDetail) selection.getFirstElement();

        // display the selection details
        if (packagingDetail != null) {
            // Enumerated values pass through their types' toString helpers with an empty fallback,
            // so a missing value shows as an empty field instead of failing setText.
            idItem.item.setText(Id.toString(packagingDetail.getId(), ""));
            mcstypeItem.item.setText(Mcstype.toString(packagingDetail.getMcstype(), ""));
            processItem.item.setText(Processor.toString(packagingDetail.getProcessor(), ""));
            binaryItem.item.setText(Verification.toNonNull(packagingDetail.getBinary()));
            // The fmid override is shown by function name, looked up in the current
            // packagingFunctions list.
            fmidoverrideItem.item.setText(Packaging.getFunctionName(packagingFunctions,
                    packagingDetail.getFmidoverride()));
            extensionItem.item.setText(Verification.toNonNull(packagingDetail.getExtension(), ""));
            folderItem.item.setText(Verification.toNonNull(packagingDetail.getFolder(), ""));
            // Location, distlib and syslib hold data set handles. getDatasetName turns each into a
            // readable name, which may involve a repository fetch.
            locationItem.item.setText(getDatasetName(packagingDetail.getLocation()));
            distlibItem.item.setText(getDatasetName(packagingDetail.getDistlib()));
            syslibItem.item.setText(getDatasetName(packagingDetail.getSyslib()));
        }

        // clear the selection details
        else {
            // With nothing selected, every detail field is emptied so that no stale values from an
            // earlier selection remain.
            idItem.item.setText("");
            mcstypeItem.item.setText("");
            processItem.item.setText("");
            binaryItem.item.setText("");
            fmidoverrideItem.item.setText("");
            extensionItem.item.setText("");
            folderItem.item.setText("");
            locationItem.item.setText("");
            distlibItem.item.setText("");
            syslibItem.item.setText("");
        }
    }

    /**
     * Start a job that fetches the languages associated with this folder.
     *
     * @param teamRepository team repository reference
     * @param resource resource resource
     * @param monitor progress monitor reference
     *
     * @return scheduled job instance
     */
    private SystemDefinitionJob fetchFolderLanguages(ITeamRepository teamRepository, IResource resource,
            IProgressMonitor monitor) {

        // get the job (do NOT synch)
        SystemDefinitionJob job = getFolderLanguagesJob(teamRepository, resource);
        // The job is deliberately left running. The caller joins it only after the language
        // selection dialog closes.
        job.schedule();

        // The caller receives the scheduled job so that it can call join before reading
        // getFolderResult.
        return job;
    }

    /**
     * <p>Fetch language definition associated for this dataset.</p>
     * <p>Try to find the appropriate language based on the properties attached to the resource.</p>
     *
     * @param teamRepository team repository reference
     * @param resource resource resource
     * @param shareable shareable reference
     * @param monitor progress monitor reference
     *
     * @return language definition matching this folder
     */
    private ILanguageDefinition fetchLanguageDefinition(ITeamRepository teamRepository, IResource resource,
            IShareable shareable, IProgressMonitor monitor) {

        // get the job
        SystemDefinitionJob job = getLanguageDefinitionJob(teamRepository, resource, shareable);
        // Unlike the folder languages job, this one is joined at once, because initialize cannot
        // continue without the result.
        job.schedule();

        // wait for the job to complete
        try {
            // After the join the result is read through the synchronized getter, which also sees
            // the value written by the job's thread. If interrupted, the method returns whatever
            // has been set so far, possibly null.
            job.join();
        } catch (InterruptedException e) {
            // don't care
            e.printStackTrace();
        }

        // return the language
        return getLanguageResult();
    }

    /**
     * Get the context help identifier.<br>
     *
     * @return context help identifier
     */
    private String getContextHelpId() {
        // The constructor attaches this context help id to the parent composite.
        return "com.ibm.team.enterprise.smpe.ui.propertypage_foldersmpepackaging"; //$NON-NLS-1$
    }

    /**
     * Format a message to display the data set definition name.
     *
     * @param dataSetDefinitionHandle data set definition handle
     *
     * @return name of data set definition
     */
    private String getDatasetName(IDataSetDefinitionHandle dataSetDefinitionHandle) {

        // make sure we have the handle
        if (!Verification.isNonNull(dataSetDefinitionHandle)) {
            // A missing handle shows as an empty field, with no cache or repository lookup.
            return ""; //$NON-NLS-1$
        }

        // check the cache for a definition with the uuid value
        String uuid = dataSetDefinitionHandle.getItemId().getUuidValue();
        // The first lookup is the cache of data set definition handles, keyed by the handle's UUID
        // string.
        ICacheItem<ISystemDefinitionHandle> datasetHandleCacheItem = ItemCacheFactory.getDatasetHandle(teamRepository,
                projectArea);
        if (datasetHandleCacheItem != null && datasetHandleCacheItem.containsUuid(uuid)) {
            // The fully qualified cast is needed because the imported ISystemDefinition names a
            // different type, the one that supplies Platform.
            return ((com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition) datasetHandleCacheItem
                    .getUuid(uuid)).getName();
        }

        // check the cache for a model with the uuid value
        ICacheItem<IResourceDefinition> datasetCacheItem = ItemCacheFactory.getDataset(teamRepository, projectArea);
        // The second lookup is the data set model cache, tried only when the handle cache is
        // missing or lacks the UUID.
        if (datasetCacheItem != null && datasetCacheItem.containsUuid(uuid)) {
            return ((IResourceDefinition) datasetCacheItem.getUuid(uuid)).getName();
        }

        // check for invalid UUID value
        try {
            // UUID.valueOf rejects a malformed value. That case returns an invalid-UUID message
            // instead of querying the repository with it.
            UUID.valueOf(uuid);
        } catch (Exception e) {
            return Messages.FolderMetadata_PropertiesPage_PackageSection_Error_InvalidUuid;
        }

        // fetch the data set name from the repository
        try {
            // addDataset fetches the definition and stores it in the cache, so the next call for
            // the same UUID is answered by the cache lookup above.
            IResourceDefinition resourceDefinition = ItemCacheFactory.addDataset(teamRepository, projectArea, uuid);
            if (resourceDefinition == null) {
                // If nothing is found, the raw UUID string is shown, so the field is never blank
                // for a non-null handle.
                return uuid;
            } else {
                return resourceDefinition.getName();
            }
        } catch (TeamRepositoryException e) {
            // A repository failure is printed and does not stop the display; the UUID string is
            // shown in place of the name.
            e.printStackTrace();

            // just use the uuid
            return uuid;
        }
    }

    /**
     * Returned the pattern for the language if none yet defined for the resource.
     *
     * @param resource resource resource
     * @param shareable shareable reference
     *
     * @return pattern reference
     */
    private String getDefaultPattern(IResource resource, IShareable shareable) {
        // The pattern is the share's local path, a dot, and the lower-cased resource name. A local
        // path of /proj and a resource named COBOL give /proj.cobol.
        return new StringBuilder(String.valueOf(shareable.getLocalPath().toString())).append(".").append(resource.getName().toLowerCase()).toString();
    }

    /**
     * Return an instance of error status, or null if status OK.
     *
     * @return error status instance, <code>null</code> means no error
     *
     * @see com.ibm.team.enterprise.smpe.ui.properties.AbstractPackagingMetadataPropertiesComposite#getErrorStatus()
     */
    @Override
    protected IStatus getErrorStatus() {
        // Before initialize runs, this returns null, which means no error.
        return errorStatus;
    }

    /**
     * Create a job to fetch the folder languages.
     *
     * @param teamRepository team repository reference
     * @param resource resource reference
     *
     * @return job instance
     */
    private SystemDefinitionJob getFolderLanguagesJob(final ITeamRepository teamRepository, final IResource resource) {

        // create the job
        return new SystemDefinitionJob(Messages.FolderMetadata_PropertiesPage_Action_GetFolder, true) {

            // runProtected runs on the job's thread. Its result reaches the UI thread only through
            // setFolderResult.
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

                // get the system definition client
                ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) teamRepository
                        .getClientLibrary(ISystemDefinitionModelClient.class);

                // The result starts as an empty list, so a failed query still yields a list and
                // not null.
                List<IZosLanguageDefinition> result = new ArrayList<IZosLanguageDefinition>();

                // retrieve the language definition for the specified folder and collect
                try {
                    // The folder name is upper-cased before the query. A resource named cobol is
                    // looked up as COBOL.
                    List<IZosLanguageDefinition> languages = client.getPackagingFolderLanguageDefinitions(
                            resource.getName().toUpperCase(), monitor);
                    if (languages != null) {
                        result.addAll(languages);
                    }

                    // also include the folder language definition if available
                    ILanguageDefinition language = (ILanguageDefinition) client.findSystemDefinitionByName(
                            resource.getName().toUpperCase(), ILanguageDefinition.ITEM_TYPE, monitor);
                    // The language named after the folder is added only if it is a z/OS language
                    // and is not already in the list.
                    if (language != null && language instanceof IZosLanguageDefinition) {
                        boolean found = false;
                        // Duplicates are detected by item id. A language that appears in both
                        // queries is kept only once, from the first query.
                        for (IZosLanguageDefinition item : result) {
                            if (item.sameItemId(language)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            result.add((IZosLanguageDefinition) language);
                        }
                    }
                } catch (TeamRepositoryException e) {
                    // On failure the partial list built so far is kept, and the job still reports
                    // OK.
                    e.printStackTrace();
                }
                // Every path that passes through the try block publishes the list under the
                // object's lock for getFolderResult to read.
                setFolderResult(result);

                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Get the folder language query results.
     *
     * @return list of folder language definitions
     */
    private List<IZosLanguageDefinition> getFolderResult() {
        // Reads and writes synchronize on this, so a value written by the job's thread is visible
        // when initialize reads it after the join.
        synchronized (this) {
            return folderResult;
        }
    }

    /**
     * Get the language selection from the user.
     *
     * @param teamRepository team repository reference
     * @param projectArea project area reference
     * @param monitor progress monitor reference
     *
     * @return language selected by user
     */
    private ILanguageDefinition getLanguageChoice(ITeamRepository teamRepository, IProjectArea projectArea,
            IProgressMonitor monitor) {
        // result stays null if the dialog is cancelled or throws, and initialize then reports that
        // no language was found.
        ILanguageDefinition result = null;

        try {
            // allow the user to select
            PackagingLanguageSelectionDialog dialog = new PackagingLanguageSelectionDialog(parent.getShell(),
                    teamRepository, projectArea, new PackagingItemLanguageFilter(),
                    Messages.FolderMetadata_PropertiesPage_Initialization_Filter, new ArrayList<Integer>(1) {
                // The anonymous ArrayList subclass needs a serialVersionUID because ArrayList is
                // Serializable.
                private static final long serialVersionUID = 1L;

                {
                    // The instance initializer fills the one-element list with -1 before the
                    // dialog receives it.
                    add(-1);
                }
            },
                    true, systemDefinitionCache);
            // Only an OK close yields a definition. Any other return code leaves result null.
            if (dialog.open() == Window.OK) {
                result = dialog.getSelectedDefinition();
            }
        } catch (TeamRepositoryException e) {
            // don't care (just don't know the language if exception)
        }

        return result;
    }

    /**
     * Get the job to fetch the language definition.
     *
     * @param teamRepository team repository reference
     * @param resource resource reference
     * @param shareable shareable reference
     *
     * @return job instance
     */
    private SystemDefinitionJob getLanguageDefinitionJob(final ITeamRepository teamRepository,
            final IResource resource, final IShareable shareable) {

        // create the job
        return new SystemDefinitionJob(Messages.FolderMetadata_PropertiesPage_Action_GetLanguage, true) {

            // This job runs on a job thread and passes its result through setLanguageResult, which
            // fetchLanguageDefinition reads after its join.
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                ILanguageDefinition result = null;

                // get the system definition client
                ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) teamRepository
                        .getClientLibrary(ISystemDefinitionModelClient.class);

                // try to retrieve the language definition for the specified folder
                try {
                    // The lookup key is the pattern built by getDefaultPattern from the share path
                    // and the folder name.
                    result = client.getDefaultLanguageDefinitionComplete(getDefaultPattern(resource, shareable),
                            monitor);
                } catch (TeamRepositoryException e) {
                    // A failed lookup is printed, and the null result is stored, which sends
                    // initialize into the user-choice branch.
                    e.printStackTrace();
                }

                // update the language definition
                setLanguageResult(result);

                // OK is returned even on failure. The outcome is signalled only by whether
                // languageResult is null.
                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Returned the query result.
     *
     * @return language definition found by query
     */
    private ILanguageDefinition getLanguageResult() {
        // The lock pairs with setLanguageResult so that the job thread's write is seen here.
        synchronized (this) {
            return languageResult;
        }
    }

    /**
     * Return the packaging folder properties.
     *
     * @return packaging folder properties
     */
    @Override
    protected Properties getProperties() {
        // A new Properties object is filled on each call, so it reflects the current state of
        // packagingFolder.
        Properties properties = new Properties();

        // get folder properties
        packagingTools.resolveFolderItemProperties(packagingLanguage, packagingFolder, properties, removedProperties);

        // The same removedProperties list is handed to resolveFolderItemProperties and read by
        // getRemovedProperties. What getRemovedProperties returns depends on what earlier calls
        // left in that list.
        return properties;
    }

    /**
     * Return the packaging folder removed properties.
     *
     * @return packaging folder properties
     */
    @Override
    protected Properties getRemovedProperties() {
        // Each recorded name becomes a key with an empty value. A name listed twice collapses into
        // one key.
        Properties properties = new Properties();

        // add the removed properties to the properties
        for (String name : removedProperties) {
            // Properties rejects null values, so the empty string is used as each removed
            // property's value.
            properties.put(name, ""); //$NON-NLS-1$
        }

        return properties;
    }

    /**
     * Create a job to fetch the system definition.
     *
     * @param teamRepository team repository reference
     * @param projectAreaHandle project area handle
     *
     * @return job instance
     */
    private SystemDefinitionJob getSystemDefinitionJob(final ITeamRepository teamRepository,
            final IProjectAreaHandle projectAreaHandle) {

        // create the job
        return new SystemDefinitionJob(Messages.FolderMetadata_PropertiesPage_Action_GetFunctions, true) {

            // This work runs on the job's thread. initialize joins the job before reading
            // packagingFunctions and packagingFunctionItems.
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

                // try to retrieve the data set definitions
                try {
                    // The data set cache is created first, so getDatasetName's cache lookups have
                    // a cache to query.
                    ItemCacheFactory.createDataset(teamRepository, projectAreaHandle, dbg);

                    // preload the data set definition handle caches
                    ItemCacheFactory.loadDatasetHandle(teamRepository, projectAreaHandle, platform, 0, dbg);
                    // The handle cache is loaded twice for the same platform with the indexes 0
                    // and 1, filling both variants before any detail is shown.
                    ItemCacheFactory.loadDatasetHandle(teamRepository, projectAreaHandle, platform, 1, dbg);

                    // get the function wrapper
                    functionCacheItem = ItemCacheFactory.loadFunction(teamRepository, projectAreaHandle, platform, dbg);
                    // If the shared cache loader reports that it is still loading, it is marked as
                    // loaded once the function cache is in place.
                    ItemCacheLoad itemCacheLoad = ItemCacheLoad.getInstance();
                    if (itemCacheLoad.isLoading()) {
                        itemCacheLoad.loaded();
                    }

                    // capture the list of functions
                    packagingFunctions = functionCacheItem.getItemList();
                    // The display array is derived from the same list, so the combo's positions
                    // match the list's positions used by getFunctionIndex and getFunctionValue.
                    packagingFunctionItems = Packaging.getFunctionArray(packagingFunctions);
                } catch (TeamRepositoryException e) {
                    // On failure the function fields keep their previous values, and the job still
                    // returns OK.
                    e.printStackTrace();
                }

                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Test if the specified project is shared in the repository.<br>
     *
     * @param project project reference
     *
     * @return <code>true</code> if the project is shared, <code>false</code> if not
     */
    private boolean isProjectShared(IProject project) {
        // The result is computed once in the constructor and never rechecked.
        return RepositoryTools.isShared(project);
    }

    /**
     * <p>Initialize packaging item for reset operation.</p>
     * <p>All dialog items are reset to initial values, i.e., the properties of packaging item.</p>
     *
     * @see com.ibm.team.enterprise.smpe.ui.properties.AbstractPackagingMetadataPropertiesComposite#resetPackagingItem()
     */
    @Override
    protected void resetPackagingItem() {

        // start with new instance
        packagingFolder = new PackagingItemFolder(packagingLanguage);
        // A new folder item replaces the old one, so earlier edits are dropped. init prepares its
        // defaults before the name and non-impacting flag are set.
        packagingFolder.init();

        // set the resource name
        packagingFolder.setName(resource.getName());
        // Non-impacting is copied from the language item, which matches the disabled check box
        // that never writes it.
        packagingFolder.setNonImpacting(packagingLanguage.isNonImpacting());

        // set fields to packaging values
        languageNameItem.reset(packagingLanguage.getName());
        // Each dialog item's reset refreshes its control from the new folder item or from the
        // language item, using the same index lookups as the tab builders.
        languageDescriptionItem.reset(Verification.toNonNull(packagingLanguage.getDescription()));
        folderNameItem.reset(packagingFolder.getName());
        folderDescriptionItem.reset(Verification.toNonNull(packagingFolder.getDescription()));
        classItem.reset(packagingFolder.getClazz());
        deletedItem.reset(packagingFolder.isDeleted());
        disttypeItem.reset(Disttype.getIndex(packagingFolder.getDisttype()));
        // The fmid index is looked up in packagingFunctions as it stands now. No reload happens
        // here, unlike in updateFmid.
        fmidItem.reset(Packaging.getFunctionIndex(packagingFunctions, packagingFolder.getFmid()));
        foldersItem.reset(packagingFolder.getFolders());
        hfsdataItem.reset(Hfsdata.getIndex(packagingFolder.getHfsdata()));
        hfspathItem.reset(packagingFolder.getHfspath());
        ignoreItem.reset(packagingFolder.isIgnore());
        jclincsItem.reset(packagingFolder.isJclincs());
        leparmItem.reset(packagingFolder.getLeparm());
        nonImpactingItem.reset(packagingFolder.isNonImpacting());
        shippedItem.reset(packagingFolder.isShipped());
        updatedItem.reset(packagingFolder.isUpdated());
        transformItem.reset(packagingFolder.isTransform());
        vplItem.reset(packagingFolder.isVpl());
        // The viewer must be pointed at the new item's details list. Otherwise it would keep
        // showing the discarded item's list.
        tableItem.viewer.setInput(packagingFolder.getPackagingDetails());
        // Enablement and the detail fields are recomputed for the new list, which clears any stale
        // selection details.
        updateEnablement();
        updateSelection();
    }

    /**
     * Set the error status.
     *
     * @param status error status instance
     */
    @Override
    protected void setErrorStatus(IStatus status) {
        // The superclass can report its own errors through this field, which getErrorStatus
        // returns.
        errorStatus = status;
    }

    /**
     * Set the query operation to fetch folder languages.
     *
     * @param folderResult temporary source for query result
     */
    private void setFolderResult(List<IZosLanguageDefinition> folderResult) {
        // The job's thread writes the list under the lock that getFolderResult uses on the reading
        // side.
        synchronized (this) {
            this.folderResult = folderResult;
        }
    }

    /**
     * Manage the control decorations.
     *
     * @param dialogItem dialog item reference
     * @param message error message reference
     */
    private void setItemMessage(IDialogItem dialogItem, String message) {
        // A non-null message shows the standard error decoration with the message as its hover
        // text.
        if (message != null) {
            dialogItem.getDecoration().setImage(
                    FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
                            .getImage());
            dialogItem.getDecoration().setDescriptionText(message);
        } else {
            // Hiding, clearing the image and showing again removes the error marker. The
            // decoration then stays shown with no image.
            dialogItem.getDecoration().hide();
            dialogItem.getDecoration().setImage(null);
            dialogItem.getDecoration().show();
        }
    }

    /**
     * Set the query operation to fetch a language definition.
     *
     * @param languageResult temporary source for query result
     */
    private void setLanguageResult(ILanguageDefinition languageResult) {
        synchronized (this) {
            // Written on the job's thread under the lock that getLanguageResult takes.
            this.languageResult = languageResult;
        }
    }

    /**
     * Validate the functions combo to reflect current content.
     */
    private void updateFmid() {
        // The guard skips the update until the details tab has created the combo.
        if (fmidItem.item != null) {

            // update the functions
            updateFunctions();

            // clear the fmid if it is no longer a known function
            if (packagingFolder.hasFmid()) {
                // An index of 0 is treated as the stored fmid no longer being in the refreshed
                // list. The fmid is set to null and its decoration cleared.
                if (Packaging.getFunctionIndex(packagingFunctions, packagingFolder.getFmid()) == 0) {
                    packagingFolder.setFmid(null);
                    setItemMessage(fmidItem, null);
                }
            }

            // display the functions
            fmidItem.item.setItems(packagingFunctionItems);
            // The items are replaced before the selection, so the index refers to the new list. A
            // cleared fmid selects whatever getFunctionIndex returns for null.
            fmidItem.item.select(Packaging.getFunctionIndex(packagingFunctions, packagingFolder.getFmid()));
        }
    }

    /**
     * Update the functions data.
     */
    private void updateFunctions() {

        // make sure the items are cached
        if (!ItemCacheFactory.containsFunction(teamRepository, projectAreaHandle)) {
            // The function cache is reloaded only when it has no entry for this repository and
            // project area. Otherwise the current lists are kept as they are.
            try {
                functionCacheItem = ItemCacheFactory.loadFunction(teamRepository, projectAreaHandle, platform,
                        new Debugger(this.getClass()));
                ItemCacheLoad itemCacheLoad = ItemCacheLoad.getInstance();
                // This is the same loader bookkeeping as in the functions job, so both load paths
                // leave the shared loader marked as loaded.
                if (itemCacheLoad.isLoading()) {
                    itemCacheLoad.loaded();
                }

                // capture the list of functions
                packagingFunctions = functionCacheItem.getItemList();
                packagingFunctionItems = Packaging.getFunctionArray(packagingFunctions);
            } catch (TeamRepositoryException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>Validate the property fields.</p>
     *
     * @return <code>true</code> if the data is valid, <code>false</code> if not
     *
     * @see com.ibm.team.enterprise.smpe.ui.properties.AbstractPackagingMetadataPropertiesComposite#validate()
     */
    @Override
    protected boolean validate() {
        // Every check runs even after one has failed, so all failing fields get their decorations
        // in a single pass.
        boolean ok = true;
        boolean setGeneralTab = false;
        boolean setDetailsTab = false;
        boolean setPackageTab = false;

        // folder name
        if (!Verification.isNonBlank(packagingFolder.getName())) {
            // A blank name, null, empty or whitespace, fails, and the general tab gets its error
            // icon.
            setItemMessage(folderNameItem, Messages.FolderMetadata_Validation_Required_Name);
            ok = false;
            setGeneralTab = true;
        } else {
            setItemMessage(folderNameItem, null);
        }

        // disttype is required for shipped folders
        if (!Verification.isNonNull(packagingFolder.getDisttype()) && packagingFolder.isShipped()) {
            // Disttype is required only for shipped folders. When the folder is not shipped, a
            // missing disttype passes.
            setItemMessage(disttypeItem, Messages.FolderMetadata_Validation_Required_Disttype);
            ok = false;
        } else {
            setItemMessage(disttypeItem, null);
        }

        // packaging functions must be known
        if (packagingFolder.hasFmid(true) && Verification.isNull(packagingFolder.getFmid())) {
            // An fmid fails when hasFmid(true) is true but getFmid() returns null, for example
            // after updateFmid cleared a function that is no longer listed.
            setItemMessage(fmidItem, Messages.FolderMetadata_Validation_NotValid_Fmid);
            ok = false;
        } else {
            setItemMessage(fmidItem, null);
        }

        // mcsclass is required for shipped folders
        if (!Verification.isNonNull(packagingFolder.getMcsclass()) && packagingFolder.isShipped()) {
            // Mcsclass, like disttype, is required only when the folder is shipped.
            setItemMessage(mcsclassItem, Messages.FolderMetadata_Validation_Required_Mcsclass);
            ok = false;
        } else {
            setItemMessage(mcsclassItem, null);
        }

        // shipped folders must have at least one packaging detail
        if (packagingFolder.isShipped()) {
            // A shipped folder with an empty details list fails, and the package tab gets its
            // error icon. For unshipped folders the table's decoration is always cleared.
            if (packagingFolder.getPackagingDetails().size() == 0) {
                setItemMessage(tableItem, Messages.FolderMetadata_Validation_Required_Details);
                ok = false;
                setPackageTab = true;
            } else {
                setItemMessage(tableItem, null);
            }
        } else {
            setItemMessage(tableItem, null);
        }

        // display image
        if (setGeneralTab) {
            // Every call sets each tab icon, to the error or the normal image, so an icon from an
            // earlier failed validation is replaced once the error is fixed.
            generalTab.setImage(SmpeUIPlugin.getImage("icons/obj16/language_error_obj.gif"));
        } else {
            generalTab.setImage(SmpeUIPlugin.getImage("icons/obj16/language_obj.gif"));
        }
        if (setDetailsTab) {
            detailsTab.setImage(SmpeUIPlugin.getImage("icons/obj16/details_error_obj.gif"));
        } else {
            detailsTab.setImage(SmpeUIPlugin.getImage("icons/obj16/details_obj.gif"));
        }
        if (setPackageTab) {
            packageTab.setImage(SmpeUIPlugin.getImage("icons/obj16/package_error_obj.gif"));
        } else {
            packageTab.setImage(SmpeUIPlugin.getImage("icons/obj16/package_obj.gif"));
        }

        return ok;
    }
}
