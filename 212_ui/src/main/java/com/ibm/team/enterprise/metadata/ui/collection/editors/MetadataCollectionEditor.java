/*
 * Implements a multi-page form editor that shows a source file's metadata properties grouped by
 * namespace and writes them back either to a local workspace file or to a file item in a
 * repository stream. init resolves the editor input, records the repository and whether the
 * metadata is new, and loads the repository's metadata scanners into a map keyed by namespace.
 * createPages then groups the properties by namespace and builds one NamespaceCollectionPage per
 * namespace, with SCM properties shown on the dependency page. A header row holds an editable
 * namespace field and toolbar actions for new, delete, refresh and save. Saving gathers properties
 * from every page, stores them, and then registers user-added properties with the query client.
 */
package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.common.ui.TransportFileEditorInput;
import com.ibm.team.enterprise.metadata.client.collection.MetadataCollectionUtils;
import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.client.query.MetadataQueryClientUtil;
import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;
import com.ibm.team.enterprise.metadata.ui.collection.utils.NamespaceCollectionComparator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.ui.editor.TeamFormEditor;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;

/**
 * Metadata collection editor for displaying and editing metadata collections.
 * 
 */
public class MetadataCollectionEditor extends TeamFormEditor {

    /**
     * Set only while pageChange runs, so the namespace field's modify listener can tell a
     * programmatic setText from a user edit and skip marking the page dirty.
     */
    boolean isPageChanging = false;
    /**
     * When true, addPages shows a single EmptyCollectionPage instead of namespace pages. It is set
     * from the input's failure message in init and by openErrorDialog, and reset by
     * refreshMetadataCollection.
     */
    boolean errorOccurred = false;
    /**
     * Makes isDirty report true and causes the first page to be marked dirty until a save clears
     * it in doSave's finally block.
     */
    boolean isNewMetadata = false;

    /**
     * Keeps the save toolbar action's enabled state in step with the editor's dirty flag. It is
     * registered in createHeaderContents after fSaveAction exists, because it dereferences that
     * action.
     */
    protected class DirtyPropertyListener implements IPropertyListener {
        public void propertyChanged(Object source, int propertyId) {
            if (source instanceof IEditorPart) {
                if (propertyId == IEditorPart.PROP_DIRTY) {
                    getSaveEditorAction().updateEnabledState();
                }
            }
        }
    }

    private TransportFile metadataCollection;
    /**
     * Properties of metadataCollection grouped by namespace URI. It is built by initializePages
     * and then edited in place by createNewNamespace and deleteCurrentNamespace.
     */
    private Map<String, List<TransportProperty>> sortedMetadata;
    /**
     * Scanners keyed by the namespace they produce. Pages for these namespaces get the scanner's
     * label as their tab title, and their namespace field and delete action are disabled.
     */
    private Map<String, IFileMetadataScanner> scannerMap;
    private ITeamRepository repo;
    /**
     * Chooses the storage target for save and refresh: the local-file utilities when set,
     * otherwise the stream, component and item ids taken from tFileInput.
     */
    private IFile file;// if file is null, then it is a RTC Source Folder File; else, it is a local file
    private TransportFileEditorInput tFileInput;
    /**
     * Nesting count of setBusy(true) calls that have not yet been matched by setBusy(false).
     */
    protected int fBusyCount;
    private boolean fIsDisposed = false;

    protected IMessageManager fMessageManager;
    private SaveEditorAction fSaveAction;
    private RefreshEditorAction fRefreshAction;
    private NewNamespaceAction fNewNSAction;
    private DeleteNamespaceAction fDeleteNSAction;

    private Text fNamespaceText;

    /**
     * Pages built from sortedMetadata, in sorted namespace order. createNewNamespace grows the
     * array by one slot per added namespace.
     */
    private NamespaceCollectionPage[] nsPage;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Each long-running step of init runs under this progress service, which shows a busy
        // cursor while blocking until the step ends.
        IProgressService ps = PlatformUI.getWorkbench().getProgressService();

        // A plain workspace file input is converted by reading its metadata into a
        // MetadataCollectionEditorInput inside the progress runnable. Any failure or cancellation
        // becomes a PartInitException, so the editor fails to open.
        if (!(input instanceof MetadataCollectionEditorInput) && (input instanceof FileEditorInput)) {
            file = ((FileEditorInput) input).getFile();
            try {
                ps.busyCursorWhile(new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        setInput(new MetadataCollectionEditorInput(file, monitor));
                    }
                });
            } catch (InvocationTargetException exception) {
                throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN);
            } catch (InterruptedException exception) {
                throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN);
            }
        }

        // An input that carries its own collection: the input's failure message decides whether
        // opening fails (no collection) or the editor opens on the error page (collection present
        // but message set).
        if (input instanceof MetadataCollectionEditorInput) {
            MetadataCollectionEditorInput metadataInput = (MetadataCollectionEditorInput) input;
            TransportFile metadataFile = metadataInput.getMetadataCollection();

            // The file from the local-file path above takes precedence. Otherwise the input's own
            // file, which may be null, decides whether saves go to the workspace or to the
            // repository.
            if (file == null) {// Do this under the assumption that you can't have a local file and an RTC source folder file at the same time
                file = metadataInput.getFile();
            }

            if (metadataFile == null) {
                throw new PartInitException(metadataInput.getInputFailureMessage());
            } else {
                super.init(site, input);
                setMetadataCollection(metadataFile);
                repo = metadataInput.getTeamRepository();
                isNewMetadata = metadataInput.isNewMetadata;
                errorOccurred = (metadataInput.getInputFailureMessage() != null);
            }

        } else if (input instanceof TransportFileEditorInput) {
            // A repository-backed input: saves will use its stream, component and file item ids,
            // because file stays null on this path.
            tFileInput = (TransportFileEditorInput) input;
            TransportFile metadata = tFileInput.getTransportFile();

            if (metadata == null) {
                throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN);
            } else {
                super.init(site, input);
                setMetadataCollection(metadata);
                repo = tFileInput.getTeamRepository();
                isNewMetadata = false;

                // Fetch the component name from the repository if it is not known yet
                try {
                    // Only when the input has no component name yet, the component is fetched by
                    // its UUID with just the name property and the name is stored on the input.
                    // initializePages later shows it as a componentName property.
                    ps.busyCursorWhile(new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            if (tFileInput.getComponentName().isEmpty()) {
                                IComponent component = null;
                                try {
                                    String componentUuidValue = tFileInput.getComponentId();
                                    IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentUuidValue), null);
                                    component = (IComponent) tFileInput.getTeamRepository().itemManager().fetchPartialItem(componentHandle, 0, Arrays.asList(IComponent.NAME_PROPERTY), monitor);
                                    tFileInput.setComponentName(component.getName());

                                } catch (TeamRepositoryException e) {
                                    throw new InvocationTargetException(e);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed name lookup is only logged, so the editor still opens and
                    // initializePages simply omits the componentName property.
                    MetadataUIPlugin.log(e);
                }

            }
        }

        // The scanner map must be loaded before createPages, because initializePages and
        // pageChange read it for tab titles and for enabling the namespace field. It depends on
        // repo having been set above.
        try {
            ps.busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    initializeScannerMap();
                }
            });
        } catch (InvocationTargetException exception) {
            MetadataUIPlugin.log(exception);
            throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN);
        } catch (InterruptedException exception) {
            MetadataUIPlugin.log(exception);
            throw new PartInitException(Messages.MetadataCollectionEditor_ERROR_UNKNOWN);
        }

    }

    /**
     * The lookup runs only while the map is empty, so repeated calls do not refetch. A
     * TeamRepositoryException or an empty scanner array leaves the map empty. If two scanners
     * report the same namespace, the later one replaces the earlier.
     */
    private void initializeScannerMap() {
        if (scannerMap == null) {
            scannerMap = new HashMap<String, IFileMetadataScanner>();
        }

        if (scannerMap.isEmpty()) {
            IMetadataScannerClientLibrary scannerLibrary = (IMetadataScannerClientLibrary) repo.getClientLibrary(IMetadataScannerClientLibrary.class);

            IFileMetadataScanner[] metadataScanners;
            try {
                metadataScanners = scannerLibrary.getAllMetadataScanners();
            } catch (TeamRepositoryException e) {
                metadataScanners = null;
            }

            if ((null != metadataScanners) && (metadataScanners.length > 0)) {
                for (IFileMetadataScanner scanner : metadataScanners) {
                    scannerMap.put(scanner.getNamespace(), scanner);
                }
            }
        }
    }

    private Shell parent;
    private final String errorTitleMessage = Messages.MetadataCollectionEditor_ERROR_GENERAL_TITLE;
    private final String errorDescriptionMessage = Messages.MetadataCollectionEditor_ERROR_GENERAL_DESCRIPTION;

    /**
     * Shows the given status in a blocking error dialog with all severities visible, and flags the
     * editor as having hit an error.
     */
    private void openErrorDialog(IStatus errorStatus) {
        final ErrorDialog dialog = new ErrorDialog(parent, errorTitleMessage, errorDescriptionMessage, errorStatus, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
        dialog.setBlockOnOpen(true);

        // Run Error Dialog on correct thread
        Display currentDisplay = Display.getCurrent();

        // Display.getCurrent() returns null off the UI thread, so the dialog is queued
        // asynchronously on the default display instead of being opened directly. The method then
        // returns before the dialog appears.
        if (currentDisplay == null) {
            currentDisplay = Display.getDefault();
            currentDisplay.asyncExec(new Runnable() {
                @Override
                public void run() {
                    dialog.open();
                }
            });
        } else {
            dialog.open();
        }

        errorOccurred = true;

    }

    @Override
    protected void createPages() {
        addPages();
    }

    /**
     * Also used by refreshMetadataCollection to rebuild the pages after removePages. A
     * PartInitException from addPage only prints its stack trace, leaving the pages added before
     * it in place.
     */
    protected void addPages() {
        try {
            if (!errorOccurred) {
                initializePages();
                for (NamespaceCollectionPage page : nsPage) {
                    addPage(page);
                }
            } else {
                addPage(new EmptyCollectionPage(this));
            }
        } catch (PartInitException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void pageChange(int newPageIndex) {

        // After the base class switches pages, the header is synced to the new page's namespace,
        // with isPageChanging guarding the setText.
        Map<String, IFileMetadataScanner> sMap = getScannerMap();

        isPageChanging = true;
        super.pageChange(newPageIndex);
        IFormPage currentPage = getActivePageInstance();

        if ((null != currentPage) && (currentPage instanceof NamespaceCollectionPage)) {
            String ns = ((NamespaceCollectionPage) currentPage).getNamespace();
            fNamespaceText.setText(ns);
            // A page is locked when it carries the dependency title (compared ignoring case) or
            // its namespace belongs to a known scanner. For a locked page, the namespace field and
            // the delete action are disabled, so it cannot be renamed or removed.
            boolean enabledState = currentPage.getTitle().equalsIgnoreCase(Messages.MetadataCollectionEditor_TITLE) || sMap.containsKey(ns);

            fNamespaceText.setEnabled(!enabledState);
            fDeleteNSAction.setEnabled(!enabledState);
        }

        isPageChanging = false;
    }

    private Map<String, IFileMetadataScanner> getScannerMap() {
        return scannerMap;
    }

    /**
     * Builds nsPage from the current collection. The dependency page also receives the SCM
     * properties, plus a synthetic componentName property when a name is known.
     */
    private void initializePages() {
        sortedMetadata = sortFileMetadata(metadataCollection);

        List<TransportProperty> defaultMetadata = new ArrayList<TransportProperty>();

        // If there's SCM metadata for now put the SCM metadata on the dependency page
        List<TransportProperty> scmMetadata = sortedMetadata.get("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");

        if ((null != scmMetadata) && !scmMetadata.isEmpty()) {
            defaultMetadata.addAll(scmMetadata);

            // Get the component name to display for the componentName property
            String componentName = "";
            if (getEditorInput() instanceof MetadataCollectionEditorInput) {
                componentName = ((MetadataCollectionEditorInput) getEditorInput()).getComponentName();
            } else if (getEditorInput() instanceof TransportFileEditorInput) {
                componentName = ((TransportFileEditorInput) getEditorInput()).getComponentName();
            }

            if (!componentName.isEmpty()) {
                defaultMetadata.add(new TransportProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "componentName", new TransportPropertyValue(componentName)));
            }
        }

        Object[] namespaces = null;
        // keySet() is a view of sortedMetadata, so removing the SCM key here also drops the SCM
        // group from sortedMetadata itself. Only the local scmMetadata reference keeps it.
        Set<String> namespaceSet = sortedMetadata.keySet();
        namespaceSet.remove("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");

        List<String> namespaceList = new ArrayList<String>();
        namespaceList.addAll(namespaceSet);
        // Pages follow the order NamespaceCollectionComparator gives the namespaces, which in turn
        // sets the tab order.
        Collections.sort(namespaceList, new NamespaceCollectionComparator());

        namespaces = namespaceList.toArray();

        int numPages = namespaces.length;

        nsPage = new NamespaceCollectionPage[numPages];

        for (int i = 0; i < numPages; i++) {
            String currNamespace = (String) namespaces[i];
            List<TransportProperty> currPropertyList = sortedMetadata.get(currNamespace);

            if (!currNamespace.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/")) {
                String nsPrefix;

                if (currNamespace.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) {
                    nsPrefix = Messages.MetadataCollectionEditor_TITLE;
                } else {
                    String scannerPrefix = null;
                    Map<String, IFileMetadataScanner> sMap = getScannerMap();

                    IFileMetadataScanner currScanner = (null != sMap) ? sMap.get(currNamespace) : null;

                    if (currScanner != null) {
                        scannerPrefix = currScanner.getLabel();
                    }

                    // Without a scanner label, the title is the general tab title followed by the
                    // page index; for example, index 2 gives the general title with "2" appended.
                    nsPrefix = (scannerPrefix != null) ? scannerPrefix : Messages.MetadataCollectionEditor_TABTITLE_GENERAL + i;
                }
                // Only the dependency namespace page receives defaultMetadata as its extra list;
                // every other page gets null.
                nsPage[i] = new NamespaceCollectionPage(this, nsPrefix, currNamespace, currPropertyList, (currNamespace.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) ? defaultMetadata : null);
            }
        }
        // With no namespaces, or only SCM properties, a single empty dependency page is still
        // created, so the editor always has a page and the SCM properties stay visible.
        if (numPages == 0) {
            nsPage = new NamespaceCollectionPage[1];
            nsPage[0] = new NamespaceCollectionPage(this, Messages.MetadataCollectionEditor_TITLE, "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", new ArrayList<TransportProperty>(), defaultMetadata);
        }

        // Set the file name for the editor tab title with the newly fetched metadata collection
        if (null != scmMetadata) {
            // The tab title becomes the value of the SCM fileName property. If several match, the
            // last one wins.
            for (TransportProperty property : scmMetadata) {
                if (property.getLocalName().equalsIgnoreCase("fileName")) {
                    String fileName = property.getValue().getStringValue();
                    setPartName(fileName);
                }
            }
        }

        // If new metadata is created, mark the first page dirty.
        if (isNewMetadata && (nsPage.length > 0)) {
            nsPage[0].setDirty(true);
        }
    }

    /**
     * Groups the properties by namespace, keeping their original order within each group. For
     * example, a (ns1), b (ns2), c (ns1) gives ns1: [a, c] and ns2: [b].
     */
    private Map<String, List<TransportProperty>> sortFileMetadata(TransportFile metadata) {
        List<TransportProperty> rawList = metadata.getProperties();
        Map<String, List<TransportProperty>> returnMap = new HashMap<String, List<TransportProperty>>();

        for (TransportProperty currProperty : rawList) {
            String currNamespace = currProperty.getNamespace();
            if (returnMap.containsKey(currNamespace)) {
                returnMap.get(currNamespace).add(currProperty);
            } else {
                List<TransportProperty> newList = new ArrayList<TransportProperty>();
                newList.add(currProperty);
                returnMap.put(currNamespace, newList);
            }
        }

        return returnMap;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Declared outside the try so that, after a failed save, the catch block can mark the last
        // page visited as dirty again.
        IFormPage formPage = null;
        try {
            TransportFile metadata = null;
            // Saving builds a fresh collection rather than editing metadataCollection. For a local
            // file it starts from createSourceFileMetadata(file, false). For a repository item it
            // starts empty, under a resource URI made from the item's slug.
            if (file != null) {
                metadata = MetadataCollectionUtils.createSourceFileMetadata(file, false);
            } else {

                String itemSlug = MetadataCollectionUtils.getSlug(tFileInput.getFileItemId());
                String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + itemSlug;

                metadata = new TransportFile(fileResourceURI);
            }

            if (null != pages) {

                Iterator<?> iter = pages.iterator();
                while (iter.hasNext()) {
                    Object currPage = iter.next();
                    if (currPage instanceof IFormPage) {
                        formPage = (IFormPage) currPage;
                    } else {
                        formPage = null;
                        continue;
                    }
                    if (formPage instanceof CommonCollectionPage) {
                        // Only the active page receives the namespace text from the header field,
                        // since that field reflects the active page alone. Other pages save with
                        // just the monitor.
                        if (getActivePageInstance() == formPage) {
                            ((CommonCollectionPage) formPage).doSave(fNamespaceText.getText(), monitor);
                        } else {
                            formPage.doSave(monitor);
                        }
                        List<TransportProperty> pageList = ((CommonCollectionPage) formPage).getPageProperties();
                        if (null != pageList) {
                            // Each page's saved properties are appended, so the stored collection
                            // is the union of all pages in tab order. A namespace whose pages were
                            // deleted therefore contributes nothing.
                            metadata.getProperties().addAll(pageList);
                        }
                    }
                    if (formPage instanceof NamespaceCollectionPage) {
                        ((NamespaceCollectionPage) formPage).setDirty(false);
                    }
                }
            }
            if (file != null) {
                MetadataCollectionUtils.setSourceFileMetadata(file, metadata, new NullProgressMonitor());
            } else {

                // The repository write addresses the item through the stream, component and file
                // item ids kept by the TransportFileEditorInput.
                MetadataCollectionUtils.setSourceFileMetadata(repo, tFileInput.getStreamId(), tFileInput.getComponentId(), tFileInput.getFileItemId(), metadata, new NullProgressMonitor());
            }
            // Runs only after the store succeeds, so query attributes are saved only for metadata
            // that was written.
            saveProperties4Query(metadata, monitor);
        } catch (TeamRepositoryException e) {
            openErrorDialog(new Status(IStatus.ERROR, MetadataUIPlugin.getUniqueIdentifier(), e.getLocalizedMessage()));

            if ((null != formPage) && (formPage instanceof NamespaceCollectionPage)) {
                ((NamespaceCollectionPage) formPage).setDirty(true);
            }
        } finally {
            // Always clear the isNewMetadata flag after save.
            isNewMetadata = false;
            // Runs on success and on failure. isNewMetadata is already false here, so isDirty then
            // depends only on the pages' own dirty flags.
            fireDirtyPropertyChangeEvent();// this will set the editor Dirty state to false
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    public TransportFile getMetadataCollection() {
        return metadataCollection;
    }

    public void setMetadataCollection(TransportFile metadataCollection) {
        this.metadataCollection = metadataCollection;
    }

    /**
     * The actions are created before the DirtyPropertyListener is added, because that listener
     * calls the save action as soon as the dirty state changes.
     */
    protected void createHeaderContents(IManagedForm headerForm) {
        Form form = headerForm.getForm().getForm();

        form.setText(Messages.MetadataCollectionEditor_FORMTITLE);

        IToolBarManager toolBarManager = form.getToolBarManager();

        // Add actions to the title area's toolbar

        fNewNSAction = new NewNamespaceAction(this, form.getShell());
        toolBarManager.add(fNewNSAction);

        fDeleteNSAction = new DeleteNamespaceAction(this, form.getShell());
        toolBarManager.add(fDeleteNSAction);

        fRefreshAction = new RefreshEditorAction(this, form.getShell());
        toolBarManager.add(fRefreshAction);

        fSaveAction = new SaveEditorAction(this);
        toolBarManager.add(fSaveAction);

        form.updateToolBar();

        // Add a listener so that display of action is updated when the editor's dirty state changes
        addPropertyListener(new DirtyPropertyListener());
        // Initialize message manager
        fMessageManager = headerForm.getMessageManager();
        // Message decorations from the form's message manager are placed at the top-left of the
        // controls they annotate.
        fMessageManager.setDecorationPosition(SWT.TOP | SWT.LEFT);

        createHeaderSecondRow(headerForm);

    }

    /**
     * Adds a row under the form title with a label and a text field for the active page's
     * namespace URI. User edits both mark the page dirty and validate the value.
     */
    private void createHeaderSecondRow(IManagedForm headerForm) {
        FormToolkit toolkit = getToolkit();

        Composite head = headerForm.getForm().getForm().getHead();

        Composite headClient = new Composite(head, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        headClient.setLayout(layout);
        GridData gridData = new GridData();
        headClient.setLayoutData(gridData);

        Label label = toolkit.createLabel(headClient, Messages.MetadataCollectionEditor_LABEL_NAMESPACE);

        label.setBackground(null);

        fNamespaceText = toolkit.createText(headClient, "");
        fNamespaceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fNamespaceText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent event) {
                // Mark page as dirty
                if (!isPageChanging) {
                    IFormPage page = getActivePageInstance();

                    if ((null != page) && (page instanceof NamespaceCollectionPage)) {
                        ((NamespaceCollectionPage) page).setDirty(true);
                    }

                    ScrolledForm headForm = headerForm.getForm();
                    String namespaceValue = fNamespaceText.getText();

                    int nsMessageType = IMessageProvider.NONE;

                    // nsMessage: 3 - ERROR, 1 - INFORMATION, 2 - WARNING, 0 - NONE
                    if (namespaceValue.isEmpty() || namespaceValue.charAt(namespaceValue.length() - 1) != '/') {

                        headForm.setMessage(Messages.MetadataCollectionEditor_ERROR_NAMESPACE_SLASH, (nsMessageType = IMessageProvider.ERROR));
                        return;
                    }

                    try {
                        URI namespaceURI = new URI(namespaceValue);

                        // A value ending in a slash but with no scheme, such as "abc/", is
                        // rejected as not absolute. A value with a scheme that ends in a slash
                        // clears the header message. A URISyntaxException also falls through to
                        // clearing the message.
                        if (!namespaceURI.isAbsolute()) {
                            headForm.setMessage(Messages.MetadataCollectionEditor_ERROR_NAMESPACE_ABSOLUTE, (nsMessageType = IMessageProvider.ERROR));
                            return;
                        }
                    } catch (URISyntaxException e) {
                    }

                    headForm.setMessage(null, nsMessageType);
                }

            }
        });

        headerForm.getForm().setHeadClient(headClient);

    }

    public void fireDirtyPropertyChangeEvent() {
        firePropertyChange(PROP_DIRTY);
    }

    protected SaveEditorAction getSaveEditorAction() {
        return fSaveAction;
    }

    protected RefreshEditorAction getRefreshEditorAction() {
        return fRefreshAction;
    }

    protected NewNamespaceAction getNewEditorAction() {
        return fNewNSAction;
    }

    protected DeleteNamespaceAction getDeleteEditorAction() {
        return fDeleteNSAction;
    }

    /**
     * The header's busy indicator switches on only at the 0 to 1 transition and off only at 1 to
     * 0. For example, two true calls and one false call leave the count at 1 and the header still
     * busy. A false call at zero does not go negative. After disposal the count is left alone, but
     * both actions are still updated.
     */
    protected void setBusy(boolean isBusy) {
        if (!isDisposed()) {
            if ((fBusyCount == 0) && isBusy) {
                getHeaderForm().getForm().setBusy(true);
            } else if ((fBusyCount == 1) && !isBusy) {
                getHeaderForm().getForm().setBusy(false);
            }
            if (isBusy) {
                fBusyCount++;
            } else if (fBusyCount > 0) {
                fBusyCount--;
            }
        }
        // Need to update the save and refresh actions since they are
        // context sensitive based on state
        getSaveEditorAction().updateEnabledState();
        // The save and refresh actions read the busy state when deciding whether they are enabled,
        // so they are re-evaluated on every call.
        getRefreshEditorAction().updateEnabledState();
    }

    protected boolean isBusy() {
        if (fBusyCount > 0) {
            return true;
        }
        return false;
    }

    protected boolean isDisposed() {
        return fIsDisposed;
    }

    @Override
    public void dispose() {
        // The flag is set before the base dispose so that setBusy, called during or after
        // teardown, stops touching the header form.
        fIsDisposed = true;
        super.dispose();
    }

    /**
     * Discards all pages and rebuilds them from freshly read metadata. If the read fails, the
     * stack trace is printed and the previous collection is shown again.
     */
    public void refreshMetadataCollection() {

        // Remove current pages and data
        removePages();
        nsPage = null;
        // Cleared so that addPages tries the namespace pages again, even if an earlier error had
        // switched the editor to the empty page.
        errorOccurred = false;

        // Reload the metadata collection from the local file or from the repository
        try {
            TransportFile metadata = null;
            if (file != null) {
                metadata = MetadataCollectionUtils.getSourceFileMetadata(file, new NullProgressMonitor());
            } else {
                metadata = MetadataCollectionUtils.getSourceFileMetadata(repo, tFileInput.getStreamId(), tFileInput.getComponentId(), tFileInput.getFileItemId(), new NullProgressMonitor());
            }

            setMetadataCollection(metadata);
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }

        addPages();

        if (null != pages) {
            // Reload pages
            // Check each page and refresh the NamespaceCollectionPages
            Iterator<?> iter = pages.iterator();
            while (iter.hasNext()) {
                Object currPage = iter.next();
                if (currPage instanceof NamespaceCollectionPage) {
                    NamespaceCollectionPage editorPage = (NamespaceCollectionPage) currPage;

                    // Each rebuilt namespace page reloads its contents, and its managed form, if
                    // already created, is reflowed to fit the new layout.
                    editorPage.refresh();
                    // reflow the page in case contents were modified
                    IManagedForm managedForm = editorPage.getManagedForm();
                    if (managedForm != null) {
                        managedForm.reflow(true);
                    }
                }
            }
            // The header is reflowed too, and the dirty event lets listeners see the freshly
            // loaded, clean state.
            getHeaderForm().getForm().reflow(true);// reflow header as well in order to recompute
            // alignment of grid
            fireDirtyPropertyChangeEvent();// this will set the editor Dirty state to false
        }
        setActivePage(0);// make sure the first page is active
    }

    /**
     * Works on the namespace currently shown in the header field, compared ignoring case, so every
     * page with that namespace is removed.
     */
    public void deleteCurrentNamespace() {
        String currentNamespace = fNamespaceText.getText();

        if (null != pages) {
            // Remove all pages with the given namespace

            Object[] pageArray = pages.toArray();

            // Reverse order so removals don't shift the indexes of pages still to check
            for (int i = pageArray.length - 1; i >= 0; i--) {
                if (((NamespaceCollectionPage) pageArray[i]).getNamespace().equalsIgnoreCase(currentNamespace)) {
                    removePage(i);
                }
            }

        }
        // Remove metadata associated with removed pages
        sortedMetadata.remove(currentNamespace);
        ((NamespaceCollectionPage) getActivePageInstance()).setDirty(true);
    }

    /**
     * Adds an empty group and page for the namespace. The tab title is the tab title text followed
     * by the old page count, so with three pages the new tab gets "3" and index 3.
     */
    public void createNewNamespace(String newNamespace) {

        sortedMetadata.put(newNamespace, new ArrayList<TransportProperty>());

        int originalPageNums = nsPage.length;

        NamespaceCollectionPage[] newPageArray = new NamespaceCollectionPage[originalPageNums + 1];
        System.arraycopy(nsPage, 0, newPageArray, 0, originalPageNums);

        NamespaceCollectionPage newPage = new NamespaceCollectionPage(this, Messages.MetadataCollectionEditor_TABTITLE + originalPageNums, newNamespace, new ArrayList<TransportProperty>(), null);
        newPageArray[originalPageNums] = newPage;
        try {
            addPage(newPage);
        } catch (PartInitException e) {
            e.printStackTrace();
        }
        nsPage = newPageArray;

        setActivePage(originalPageNums);// set as active page
        // This setText runs after pageChange has finished, so isPageChanging is false and the
        // modify listener both validates the namespace and marks the page dirty.
        fNamespaceText.setText(newNamespace);// set namespace
        newPage.setDirty(true);// mark page as dirty
    }

    public Map<String, List<TransportProperty>> getSortedMetadata() {
        return sortedMetadata;
    }

    /**
     * Attaches a fixed help context id to the page container before the base class builds it.
     */
    protected Composite createPageContainer(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.editor");
        return super.createPageContainer(parent);
    }

    /*
     * method to save properties to database for quick querying
     */
    private void saveProperties4Query(TransportFile transportFile, IProgressMonitor monitor) throws TeamRepositoryException {
        if ((repo == null) || (transportFile == null) || (transportFile.getProperties().size() == 0)) {
            return;
        }
        List<IAttribute> attributes = new ArrayList<IAttribute>();
        List<TransportProperty> properties = transportFile.getProperties();
        for (TransportProperty property : properties) {
            if (property.isUserAdded()) {
                IAttribute attribute = MetadataQueryClientUtil.toAttribute(property, repo.getRepositoryURI());
                if (attribute != null) {
                    attributes.add(attribute);
                }
            }
        }

        if (attributes.size() > 0) {
            IMetadataQueryClient queryClient = (IMetadataQueryClient) repo.getClientLibrary(IMetadataQueryClient.class);
            queryClient.saveCustomAttributes(attributes, true, monitor);
        }
    }

    @Override
    public boolean isDirty() {
        // A new, unsaved collection counts as dirty even when no page has been edited, so it can
        // be saved right away.
        if (super.isDirty() || isNewMetadata) {
            return true;
        } else {
            return false;
        }
    }
}
