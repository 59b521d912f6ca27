/*
 * Builds a form section where a stream owned by the process item is picked and permissions are set
 * per component of that stream: a component-owner flag, roles per process area, and allowed source
 * workspaces. The inner Model holds the chosen stream and a map from each of its components to a
 * PersistedPermissions, where null means none set, and reads and writes both to an IMemento.
 * Stream lookups and component fetches run as repository jobs away from the UI thread and write
 * into the shared Model. Each job then posts updateUI to the display, which re-validates, lays out
 * and feeds the Model to the table. createControls looks up the default stream by the Model's
 * streamName, so the Model must already have been read for that lookup to find the saved stream.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.internal.process.ComponentIdNamePair;
import com.ibm.team.filesystem.common.internal.process.ProcessAreaEntry;
import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ide.ui.internal.util.TableUtil;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialogOptions;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Block to collect the list of components for which permissions will be
 * controlled under the stream owned, along with the user scoping information.
 * 
 * The components are only known once a stream has been selected.
 */
public class ComponentPermissionsDefinitionBlock {

    /**
     * Element and attribute names of the memento layout: a stream child holding itemId and name, a
     * components child with one component child per component that has permissions, and under each
     * a permissions child with roleAssignment, role, componentOwner and sourceWorkspace children.
     */
    private static final String TAG_COMPONENTS="components"; //$NON-NLS-1$
    private static final String TAG_PERMISSIONS="permissions"; //$NON-NLS-1$
    private static final String TAG_COMPONENT="component"; //$NON-NLS-1$
    private static final String ATTR_NAME="name"; //$NON-NLS-1$
    private static final String TAG_STREAM="stream"; //$NON-NLS-1$
    private static final String TAG_ROLEASSIGNMENT="roleAssignment"; //$NON-NLS-1$
    private static final String TAG_ROLE="role"; //$NON-NLS-1$
    private static final String TAG_COMPONENTOWNER="componentOwner"; //$NON-NLS-1$
    private static final String ATTR_ID="id"; //$NON-NLS-1$
    private static final String ATTR_PROCESSAREA="processarea"; //$NON-NLS-1$
    private static final String ATTR_PROCESSAREA_ID="processAreaId"; //$NON-NLS-1$
    private static final String TAG_SOURCEWORKSPACE="sourceWorkspace"; //$NON-NLS-1$
    private static final String ATTR_ITEMID="itemId"; //$NON-NLS-1$


    /**
     * Set in createControls; used to mark the editor dirty and to reach the aspect whose working
     * copy supplies the process item given to the permissions picker.
     */
    ProcessAspectEditor editor;
    /**
     * Shared between the UI thread and background jobs: fetchComponents writes the stream and the
     * component map from a job, while the table, validateData and the Edit button read them on the
     * UI thread after updateUI is posted.
     */
    Model model;
    Shell shell;

    private Composite streamComposite;
    private StandardControlLabelProvider streamHyperlink;
    Button editPermissionsButton;
    IProcessItem processItem;
    ITeamRepository repo;
    boolean settingInput;
    /**
     * Queues the stream lookup and the component fetch as repository operations run away from the
     * UI thread; their results come back through Display.asyncExec.
     */
    JobRunner jobRunner  = new JobRunner(false);
    /**
     * Message area below the table; validateData clears it and then shows at most one warning or
     * information message.
     */
    MessageBox messageBox;
    Display display;
    Composite body;

    /**
     * Set on the UI thread when the initial lookup by name finds no stream; validateData then
     * disables the table and shows the warning naming the process item.
     */
    boolean noStreamsFound;

    /**
     * Each row is a two-element Object array of the component pair and its PersistedPermissions,
     * built by the content provider from the Model's map.
     */
    private TableViewer permissionsTable;

    /**
     * Takes the repository from the process item's origin, which must be an ITeamRepository, and
     * gives the Model the same repository and process item so its memento reading and stream
     * searches can run without any widgets.
     */
    public ComponentPermissionsDefinitionBlock(IProcessItem processItem) {
        this.processItem = processItem;
        this.repo =  (ITeamRepository) processItem.getOrigin();
        this.model = new Model();
        model.repo = repo;
        model.processItem = processItem;
    }

    /**
     * True only when the string has a non-whitespace character; null, an empty string and three
     * spaces all give false, so the label provider falls back to its default text for them.
     */
    private static boolean isNotNull(String string) {
        if(string != null && string.trim().length() > 0)
            return true;
        return false;
    }
    /**
     *
     * Locate the stream given the name
     */
    private void setDefaultStreamByName(final Display display, final String defaultSelectionHint) {
        // Searches for streams owned by the process item with exactly the hinted name, spending 80
        // of 100 progress units, then fetches the first handle with the remaining 20; an empty
        // result or a fetched item that is not an IWorkspace leaves the stream null.
        jobRunner.enqueue(Messages.StreamCombo_1, new RepositoryOperation(repo) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                IWorkspace stream;
                List<IWorkspaceHandle> itemHandles = model.listStreamsMatchingName(processItem, defaultSelectionHint, progress.newChild(80));
                if (itemHandles == null || itemHandles.size() < 1) {
                    stream = null;
                } else {
                    // If there are multiple streams with the same name owned by this processArea
                    // we will just pick the first one
                    IItem workspace = repo.itemManager().fetchCompleteItem(itemHandles.get(0), 1, progress.newChild(20));
                    stream = workspace instanceof IWorkspace ? (IWorkspace) workspace : null;
                }

                // The result is handed to the display thread because widgets and selectedStream
                // must be touched there; the disposed check stops the update when the editor
                // closed while the job was running.
                display.asyncExec(new Runnable() {
                    public void run() {
                        if (streamComposite.isDisposed()) {
                            return;
                        }
                        if (stream != null) {
                            selectedStream(stream);
                        } else {
                            // Only the no-match case is recorded here; a found stream instead goes
                            // through selectedStream, which shows it and starts the component
                            // fetch.
                            noStreamsFound = true;
                            validateData();
                        }
                    };
                });

            }

        });
    }

    /**
     * Must run on the UI thread. The default stream lookup is started before the table exists;
     * this works because its result arrives only through asyncExec, which runs after this method
     * has returned, and updateUI at the end relies on every widget field created here.
     */
    public void createControls(Composite parent,  final FormToolkit toolkit, final ProcessAspectEditor editor) {
        this.editor = editor;
        this.shell = parent.getShell();
        display = parent.getDisplay();

        Label heading = toolkit.createLabel(parent, Messages.StreamComponentsPermissionAspectEditor_0);
        GridDataFactory.fillDefaults().grab(true,false).applyTo(heading);
        heading.setFont(getBoldFont());

        body = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true,true).applyTo(body);
        GridLayoutFactory.fillDefaults().spacing(10,8).numColumns(2).applyTo(body);

        // Create the stream piece
        streamComposite = toolkit.createComposite(body);
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(streamComposite);
        GridLayoutFactory.fillDefaults().spacing(10,8).numColumns(3).applyTo(streamComposite);

        Label streamLabel = toolkit.createLabel(streamComposite, Messages.StreamComponentsPermissionAspectEditor_1);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(streamLabel);
        streamHyperlink = FileSystemEditorToolkit.createDecoratedImageHyperlink(streamComposite, toolkit, null, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().minSize(100, 0).align(SWT.LEFT, SWT.CENTER).grab(true, true).applyTo(streamHyperlink.getControl());

        Button browseButton = toolkit.createButton(streamComposite, Messages.StreamComponentsPermissionAspectEditor_BrowseButtonText, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(browseButton);
        browseButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog offers single streams from this repository only, and the filter keeps
                // only TeamPlaceWrapper entries whose workspace owner has the same item id as the
                // process item; every other element is rejected.
                WorkspaceAndStreamSelectionDialogOptions options = new WorkspaceAndStreamSelectionDialogOptions()
                .setAllowMultiSelect(false)
                .setShowWorkspaces(WORKSPACES_OR_STREAMS.STREAMS)
                .setShowWorkspacesRadio(false)
                .setForceRepo(true)
                .setOwnerHandler(processItem)
                .setFilter(new IFilter(){
                    public boolean select(Object o) {
                        if (o instanceof TeamPlaceWrapper) {
                            TeamPlaceWrapper wrapper = (TeamPlaceWrapper) o;
                            if (wrapper.getWorkspace().getOwner().sameItemId(processItem)) {
                                return true;
                            }
                            return false;
                        }
                        else return false;
                    }
                });
                // A null result leaves the current stream and its permissions unchanged.
                AbstractPlaceWrapper newStream = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, repo, options );
                // Picking the stream already shown does nothing; when no stream is set yet the
                // item id is compared with null, so any pick goes through.
                if (newStream != null
                        && !newStream.getWorkspace().getItemId().equals(model.stream == null ? null : model.stream.getItemId())) {

                    // Ensure that user is ok with changing the stream if the current stream has other permissions
                    // set on one or more of the components
                    if (model.componentIdNamePairsWithPermissions != null && model.hasPermissions()) {
                        boolean force = JFaceUtils.showMessageBlocking(Messages.StreamComponentsPermissionAspectEditor_SelectStreamWarningTitle,
                                Messages.StreamComponentsPermissionAspectEditor_SelectStreamWarningDescription,
                                new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, MessageDialog.WARNING);
                        if (force == false){
                            return;
                        }
                        editor.setDirty();
                    }
                    selectedStream(newStream.getWorkspace());
                }
            }
        });

        // create the default stream selection
        setDefaultStreamByName(parent.getDisplay(), model.streamName);

        // Create components table
        permissionsTable = new TableViewer(body, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI);
        TableColumn tc = new TableColumn(permissionsTable.getTable(), SWT.NONE);
        tc.setText(Messages.ComponentAuthorizedUsersScopeDefinitionBlock_0);
        tc = new TableColumn(permissionsTable.getTable(), SWT.NONE);
        tc.setText(Messages.ComponentAuthorizedUsersScopeDefinitionBlock_1);
        tc = new TableColumn(permissionsTable.getTable(), SWT.NONE);
        tc.setText(Messages.ComponentAuthorizedUsersScopeDefinitionBlock_SOURCE_WORKSPACES);
        permissionsTable.getTable().setHeaderVisible(true);
        permissionsTable.getTable().setLinesVisible(true);
        TableUtil.multiLines(permissionsTable.getTable());
        IStructuredContentProvider contentProvider = new IStructuredContentProvider() {
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
            public void dispose() {}
            // Produces one row per map entry, including components whose permissions are null, so
            // every component of the stream is listed; HashMap iteration order does not matter
            // because the sorter orders rows by name.
            public Object[] getElements(Object element) {
                Model model = (Model) element;
                Object[] result = new Object[model.componentIdNamePairsWithPermissions.size()];
                int i = 0;
                for (Map.Entry<ComponentIdNamePair, PersistedPermissions> componentPermissionEntry : model.componentIdNamePairsWithPermissions.entrySet()) {
                    result[i] = new Object[]{componentPermissionEntry.getKey(),componentPermissionEntry.getValue()};
                    i++;
                }
                return result;
            }
        };

        permissionsTable.setContentProvider(contentProvider);
        permissionsTable.setLabelProvider(new TableLabelProvider());
        permissionsTable.setSorter(new ViewerSorter(){

            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                // Rows sort by component name with String.compareTo, which is case-sensitive, so
                // for example "Zeta" sorts before "alpha".
                Object s1[] = (Object[]) e1;
                Object s2[] = (Object[]) e2;
                final String componentName1 = ((ComponentIdNamePair) s1[0]).getComponentName();
                final String componentName2 = ((ComponentIdNamePair) s2[0]).getComponentName();
                return componentName1.compareTo(componentName2);
            }
        });
        GridDataFactory.fillDefaults().grab(true, true).applyTo(permissionsTable.getTable());

        // button area
        final Composite buttonComposite = toolkit.createComposite(body);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, false).applyTo(buttonComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).applyTo(buttonComposite);

        editPermissionsButton = toolkit.createButton(buttonComposite, Messages.ComponentAuthorizedUsersScopeDefinitionBlock_2, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(editPermissionsButton);
        editPermissionsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The table is refreshed and column sizes reset only when the picker returned new
                // permissions; validateData runs either way so the button and message follow the
                // current selection.
                if (editPermission(getSelectedComponentIdNamePairList())) {
                    editor.setDirty();
                    permissionsTable.refresh();
                    TableUtil.resetColumnSizeHint(permissionsTable.getTable());
                }
                validateData();
            }
        });

        // Every selection change re-checks whether the Edit button may be enabled, since selecting
        // a duplicated component must disable it.
        permissionsTable.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                validateData();
            }
        });

        // message box
        messageBox = new MessageBox();
        // Created under the parent rather than under body, so the message area sits below the
        // whole block.
        Composite messageBoxControl = messageBox.createControl(parent, toolkit, editor);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(messageBoxControl);

        // update
        updateUI();
    }

    /**
     * @param stream The stream to fetch the component IDs and Names from
     */
    private void selectedStream(final IWorkspace stream) {

        // A null stream is ignored; otherwise the hyperlink shows the stream at once, while the
        // components are fetched in a job, so the table keeps its old content until updateUI is
        // posted.
        if (stream != null) {
            streamHyperlink.setElement(AbstractPlaceWrapper.newWrapper(stream));
            streamComposite.layout();

            jobRunner.enqueue(Messages.StreamComponentsPermissionAspectEditor_5, new RepositoryOperation(repo) {

                @Override
                public void repositoryRun(IProgressMonitor monitor, final IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                    fetchComponents(stream, repo, monitor);

                }
                private void fetchComponents(IWorkspace stream, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException{
                    final SubMonitor progress = SubMonitor.convert(monitor);
                    progress.setWorkRemaining(2);

                    // Compared before the model fields below are overwritten, because isSameStream
                    // reads the previous streamUUID or streamName; reversing the order would
                    // always report the same stream and carry old permissions over to a new
                    // stream.
                    boolean sameStream = isSameStream(stream, model);

                    // Save the model data for the stream
                    model.stream = stream;
                    model.streamName = stream.getName();
                    model.streamUUID = stream.getItemId().getUuidValue();

                    List<IComponent> components = getComponentsFromStreamInRepo(repo, stream, progress.newChild(50));

                    // Components are deduplicated by ComponentIdNamePair equality; a pair equal to
                    // one already added goes into the model's duplicate set, which later blocks
                    // editing it. The duplicate set is cleared first so entries from an earlier
                    // stream do not linger.
                    Set<ComponentIdNamePair> componentIdNamePairSet = new HashSet<ComponentIdNamePair>();
                    model.duplicateComponentIdNamePairSet.clear();
                    if (listNotEmpty(components)) {
                        for (IComponent comp : components) {
                            if (!componentIdNamePairSet.add(new ComponentIdNamePair(comp.getItemId().getUuidValue(), comp.getName()))) {
                                model.duplicateComponentIdNamePairSet.add(new ComponentIdNamePair(comp.getItemId().getUuidValue(), comp.getName()));
                            }
                        }
                    }

                    // The old map is copied before it is cleared below, so permissions survive a
                    // reload of the same stream. Example: reselecting stream S whose component C
                    // has the owner flag keeps C's entry, while switching to stream T uses an
                    // empty map and gives every component null permissions.
                    final Map<ComponentIdNamePair, PersistedPermissions> oldPermissions = sameStream ? new HashMap<ComponentIdNamePair, PersistedPermissions>(model.componentIdNamePairsWithPermissions) : Collections.<ComponentIdNamePair, PersistedPermissions>emptyMap();

                    model.componentIdNamePairsWithPermissions.clear();

                    if (listNotEmpty(componentIdNamePairSet)) {
                        for (ComponentIdNamePair componentIdNamePair : componentIdNamePairSet) {
                            // Components of the old stream that are no longer in it are dropped
                            // here, because only pairs from the fresh set are put back.
                            model.componentIdNamePairsWithPermissions.put(componentIdNamePair, oldPermissions.get(componentIdNamePair));
                        }
                    }

                    // Widget updates must happen on the display thread, so the refresh is posted
                    // there once the model is filled.
                    display.asyncExec(new Runnable() {
                        public void run() {
                            updateUI();
                        }
                    });

                }
            });
        }
    }

    /**
     * Matches by item UUID when the model has one, otherwise by name, as after reading a memento
     * that held only a name. Example: with an empty model UUID and streamName "Dev", any stream
     * named "Dev" counts as the same whatever its UUID.
     */
    private boolean isSameStream(IWorkspace stream, Model model) {
        boolean result;
        if (!StringUtils.isEmpty(model.streamUUID)) {
            result = stream.getItemId().getUuidValue().equals(model.streamUUID);
        }
        else {
            result = stream.getName().equals(model.streamName);
        }

        return result;
    }

    /**
     * The message follows a fixed precedence: the no-streams warning, then the information that no
     * stream is chosen, then the empty-stream warning, then a warning naming the first selected
     * duplicate; when none applies the box stays cleared.
     */
    private void validateData() {
        final List<ComponentIdNamePair> selectedDuplicateComponentIdNamePairList = new ArrayList<ComponentIdNamePair>();
        for (ComponentIdNamePair componentIdNamePair : getSelectedComponentIdNamePairList()) {
            if (model.duplicateComponentIdNamePairSet.contains(componentIdNamePair)) {
                selectedDuplicateComponentIdNamePairList.add(componentIdNamePair);
            }
        }

        // The table is enabled only when a stream was found and has components; the Edit button
        // additionally needs at least one selected row and no selected duplicate.
        permissionsTable.getTable().setEnabled(!noStreamsFound && model.componentIdNamePairsWithPermissions.size() > 0);
        boolean buttonEnable = permissionsTable.getTable().isEnabled() && permissionsTable.getTable().getSelectionCount() > 0 && selectedDuplicateComponentIdNamePairList.isEmpty();
        editPermissionsButton.setEnabled(buttonEnable);

        messageBox.clearMessage();

        if (noStreamsFound) {
            messageBox.setWarningMessage(NLS.bind(Messages.ComponentAuthorizedUsersScopeDefinitionBlock_12, processItem.getName()));
        } else if (model.streamName == null) {
            messageBox.setInformationMessage(Messages.StreamComponentsPermissionAspectEditor_6);
        } else if (model.streamName != null && model.componentIdNamePairsWithPermissions.isEmpty()) {
            messageBox.setWarningMessage(Messages.StreamComponentsPermissionAspectEditor_7);
        } else if (!selectedDuplicateComponentIdNamePairList.isEmpty()) {
            messageBox.setWarningMessage(NLS.bind(Messages.StreamComponentsPermissionAspectEditor_9, selectedDuplicateComponentIdNamePairList.get(0).getComponentName()));
        }
    }

    /**
     * Takes element 0 of each selected row array, which the content provider fills with the
     * component pair.
     */
    private List<ComponentIdNamePair> getSelectedComponentIdNamePairList() {
        List<ComponentIdNamePair> selected = new ArrayList<ComponentIdNamePair>();
        for (Object row : ((IStructuredSelection) permissionsTable.getSelection()).toArray()) {
            selected.add((ComponentIdNamePair) ((Object[]) row)[0]);
        }
        return selected;
    }
    /**
     * Does nothing once the widgets are disposed, since asyncExec can call it after the editor
     * closed. Validation runs before setInput, so enablement and messages are computed from the
     * model before the table content is replaced.
     */
    public void  updateUI() {

        if (streamComposite.isDisposed()) {
            return;
        }

        validateData();
        body.layout();

        permissionsTable.setInput(model);
    }

    /**
     * Returns true only when the picker returned a result and the model was changed, so the caller
     * marks the editor dirty; a null result leaves the model untouched.
     */
    private boolean editPermission(List<ComponentIdNamePair> componentIdNamePairList) {

        // This local variable shadows the field, so the picker receives the process item
        // underlying the aspect's working copy.
        IProcessItem processItem = editor.getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
        AbstractProcessAspect aspect = (AbstractProcessAspect) (Object) editor.getAspect();

        // See if there are already user permissions applied
        List<PersistedPermissions> currentPermissions = new ArrayList<PersistedPermissions>();
        for (ComponentIdNamePair componentIdNamePair : componentIdNamePairList) {
            PersistedPermissions permissions = model.componentIdNamePairsWithPermissions.get(componentIdNamePair);
            if (permissions != null) {
                currentPermissions.add(permissions);
            }
       }

        PermissionsPicker.Permissions newPermissions = PermissionsPicker.pickPermissions(shell, repo, aspect, processItem, model.stream, componentIdNamePairList, currentPermissions);
        if (newPermissions != null) {
            for (ComponentIdNamePair componentIdNamePair : componentIdNamePairList ) {
                // Reset the user permission list for selected components and apply new list to each one
                // Clear roles
                model.editPermission(componentIdNamePair, newPermissions.componentOwner);
                model.clearPermissionProcessAreas(componentIdNamePair);
                model.clearPermissionSourceWorkspaces(componentIdNamePair);
                // Update with new changes
                for (IProcessArea processArea : newPermissions.getProcessAreas()) {
                    ProcessAreaPath path = newPermissions.getProcessAreaPath(processArea);
                    Collection<IRole> roles = newPermissions.getRoles(processArea);
                    model.editPermissionProcessArea(componentIdNamePair, processArea.getItemId(), path, roles);
                }
                model.editPermissionSourceWorkspaces(componentIdNamePair, newPermissions.getSourceWorkspaces());
            }

            return true;
        }

        // the user did not press OK
        return false;
    }

    /**
     * Columns are component name, permission summary and source workspaces; a row with null
     * permissions or blank text shows that column's fallback message.
     */
    private static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
        public String getColumnText(Object row, int columnIndex) {
            Object[] elements = (Object[]) row;
            ComponentIdNamePair componentNameIdPair = (ComponentIdNamePair) elements[0];
            PersistedPermissions permissions = (PersistedPermissions) elements[1];
            String cellValue = ""; //$NON-NLS-1$

            if (columnIndex == 0) {
                cellValue = componentNameIdPair.getComponentName();
            } else if (columnIndex == 1) {
                // Blank text from toPermissionsString, for instance an entry with the owner flag
                // off and no process areas, also shows the default column text.
                String description = permissions != null ? permissions.toPermissionsString() : null;
                cellValue = isNotNull(description)
                ? description
                        : Messages.ComponentAuthorizedUsersScopeDefinitionBlock_7;
            } else if (columnIndex == 2) {
                // A null result from toSourceWorkspacesString means no restriction, so the column
                // shows the "any" message.
                String description = permissions != null ? permissions.toSourceWorkspacesString() : null;
                cellValue = isNotNull(description)
                ? description
                        : Messages.ComponentAuthorizedUsersScopeDefinitionBlock_ANY;
            }
            return cellValue;
        }
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }


    /**
     * Taken from the shared JFace font registry, which manages the font, so it is not disposed
     * here.
     */
    private Font getBoldFont() {
        FontRegistry fontRegistry= JFaceResources.getFontRegistry();
        return fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
    }

    /**
     * Returns the live model, not a copy, so callers reading or saving it see edits made through
     * the table.
     */
    public Model getModel() {
        return model;
    }

    /**
     * Holds data for the permissions applied to the
     * list of components in a specific stream.
     *
     */
    public static class PersistedPermissions {

        /**
         * Role ids granted per process area entry, each entry carrying the area's id and display
         * path.
         */
        Map<ProcessAreaEntry, Set<String>> processAreaToRoles;
        /**
         * Allowed source workspaces keyed by item UUID string, the value being the name kept for
         * display; an empty map means any source workspace is accepted.
         */
        Map<String, String> uuid2sourceWorkspaceName;
        /**
         * When true, the permission summary lists the component-owner text first and saveTo writes
         * a componentOwner marker.
         */
        boolean componentOwner;

        public PersistedPermissions() {
            this.processAreaToRoles = new HashMap<ProcessAreaEntry, Set<String>>();
            this.uuid2sourceWorkspaceName = new HashMap<String, String>();
        }

        public Map<ProcessAreaEntry, Set<String>> getProcessAreaToRoles() {
            return processAreaToRoles;
        }
        public void setComponentOwner(boolean componentOwner) {
            this.componentOwner = componentOwner;
        }
        public boolean getComponentOwner() {
            return this.componentOwner;
        }

        /**
         * Expects the component memento, not its permissions child; it looks up that child itself
         * and returns early, with roles and owner flag reset, when the child is absent. Role
         * assignments with equal process area entries merge into one role set.
         */
        public void readFrom(IMemento memento) {
            processAreaToRoles.clear();
            componentOwner = false;
            // Get the permission information on this component
            IMemento child = memento.getChild(ComponentPermissionsDefinitionBlock.TAG_PERMISSIONS);
            if (child == null) {
                return;
            }

            for (IMemento roleAssignment : child.getChildren(ComponentPermissionsDefinitionBlock.TAG_ROLEASSIGNMENT)) {

                String processAreaPath = roleAssignment.getString(ComponentPermissionsDefinitionBlock.ATTR_PROCESSAREA);
                String processAreaId = roleAssignment.getString(ComponentPermissionsDefinitionBlock.ATTR_PROCESSAREA_ID);
                ProcessAreaEntry entry = new ProcessAreaEntry(processAreaId, processAreaPath);
                Set<String> roleIds = processAreaToRoles.get(entry);
                if (roleIds == null) {
                    roleIds = new HashSet<String>();
                    processAreaToRoles.put(entry, roleIds);
                }
                for (IMemento role : roleAssignment.getChildren(ComponentPermissionsDefinitionBlock.TAG_ROLE)) {
                    String roleId = role.getString(ComponentPermissionsDefinitionBlock.ATTR_ID);
                    roleIds.add(roleId);
                }
            }
            for (IMemento sourceWorkspace : child.getChildren(ComponentPermissionsDefinitionBlock.TAG_SOURCEWORKSPACE)) {
                String workspaceItemId = sourceWorkspace.getString(ComponentPermissionsDefinitionBlock.ATTR_ITEMID);
                String workspaceName = sourceWorkspace.getString(ComponentPermissionsDefinitionBlock.ATTR_NAME);
                uuid2sourceWorkspaceName.put(workspaceItemId, workspaceName);
            }
            // The componentOwner child is a marker with no attributes; its presence alone sets the
            // flag.
            componentOwner = child.getChild(ComponentPermissionsDefinitionBlock.TAG_COMPONENTOWNER) != null;
        }

        /**
         * Writes the layout readFrom expects: one roleAssignment per process area entry with its
         * id, path and role children, an empty componentOwner marker when set, and one
         * sourceWorkspace per allowed workspace. A permissions child is written even when it ends
         * up empty.
         */
        public void saveTo(IMemento memento) {
            IMemento permissionsMemento = memento.createChild(ComponentPermissionsDefinitionBlock.TAG_PERMISSIONS);
            // Save role assignments for this component
            for (ProcessAreaEntry entry : processAreaToRoles.keySet()) {
                IMemento roleAssignmentMemento = permissionsMemento.createChild(ComponentPermissionsDefinitionBlock.TAG_ROLEASSIGNMENT);
                roleAssignmentMemento.putString(ComponentPermissionsDefinitionBlock.ATTR_PROCESSAREA_ID, entry.getProcessAreaId());
                roleAssignmentMemento.putString(ComponentPermissionsDefinitionBlock.ATTR_PROCESSAREA, entry.getProcessAreaPath());
                for (String roleId : processAreaToRoles.get(entry)) {
                    IMemento roleMemento = roleAssignmentMemento.createChild(ComponentPermissionsDefinitionBlock.TAG_ROLE);
                    roleMemento.putString(ComponentPermissionsDefinitionBlock.ATTR_ID, roleId);
                }
            }
            if (componentOwner) {
                permissionsMemento.createChild(ComponentPermissionsDefinitionBlock.TAG_COMPONENTOWNER);
            }
            for (Map.Entry<String, String> workspace : uuid2sourceWorkspaceName.entrySet()) {
                IMemento sourceWorkspacesMemento = permissionsMemento.createChild(ComponentPermissionsDefinitionBlock.TAG_SOURCEWORKSPACE);
                sourceWorkspacesMemento.putString(ComponentPermissionsDefinitionBlock.ATTR_ITEMID, workspace.getKey());
                sourceWorkspacesMemento.putString(ComponentPermissionsDefinitionBlock.ATTR_NAME, workspace.getValue());
            }
        }

        /**
         * Builds one line for the owner flag when set, then one per process area entry formatted
         * with its path and its comma-separated roles, joined by newlines; HashMap order means
         * area lines can appear in any order.
         */
        public String toPermissionsString() {
            List<String> result = new ArrayList<String>();

            if (componentOwner) {
                result.add(Messages.ComponentAuthorizedUsersScopeDefinitionBlock_6);
            }

            if (!processAreaToRoles.isEmpty()) {
                for (ProcessAreaEntry entry : processAreaToRoles.keySet()) {
                    result.add(NLS.bind(Messages.ComponentAuthorizedUsersScopeDefinitionBlock_11, entry.getProcessAreaPath(), TableUtil.group(processAreaToRoles.get(entry),", ", true))); //$NON-NLS-1$
                }
            }
            return TableUtil.group(result, "\n", false); //$NON-NLS-1$
        }

        /**
         * Returns null rather than text for an empty map so the label provider shows its "any"
         * message.
         */
        public String toSourceWorkspacesString() {
            if (uuid2sourceWorkspaceName.isEmpty()) {
                // special value to signify no restrictions -- any source workspace is ok
                return null;
            }

            List<String> result = new ArrayList<String>();
            for (Map.Entry<String,String> workspace : uuid2sourceWorkspaceName.entrySet()) {
                // Fall back to the item id when the name is missing
                result.add(workspace.getValue() != null ? workspace.getValue() : workspace.getKey());
            }
            return TableUtil.group(result, "\n", true); //$NON-NLS-1$
        }
    }

    /**
     * Model of the set of components for which permissions may be controlled,
     * corresponding to a stream owned by the process area
     */
    public static class Model {

        /**
         * Components that appeared more than once in the last fetched stream; refilled by each
         * fetch and consulted by validateData.
         */
        Set<ComponentIdNamePair> duplicateComponentIdNamePairSet;
        /**
         * Set by readFrom or by the component fetch; null until a stream is resolved.
         */
        IWorkspace stream;
        String streamName;
        /**
         * Item UUID string of the stream; when empty, isSameStream and readFrom fall back to
         * streamName.
         */
        String streamUUID;
        // Component owned by the stream for which a group can be set to control ownership by role in a process area

        Map<ComponentIdNamePair, PersistedPermissions> componentIdNamePairsWithPermissions;
        /**
         * Filled by readComponentsWithPermissions and used there to match saved component entries
         * against the stream's current components.
         */
        List<ComponentIdNamePair> componentIdNamePairList;

        // Save repo and process item for reuse in read/save methods
        ITeamRepository repo;
        IProcessItem processItem;

        public Model() {
            this.duplicateComponentIdNamePairSet = new HashSet<ComponentIdNamePair>();
            stream = null;
            streamName = null;
            streamUUID = null;
            componentIdNamePairsWithPermissions = new HashMap<ComponentIdNamePair, PersistedPermissions>();
            componentIdNamePairList = new ArrayList<ComponentIdNamePair>();
        }


        /**
         * Resolves the saved stream by item id when one was stored, otherwise as the first stream
         * owned by the process item with the saved name. The lookup runs through the workbench
         * progress service as a forked, cancelable runnable and blocks until it ends. Failures and
         * cancellation are only logged; stream then keeps its previous value, and components are
         * read only when a stream is set.
         */
        public void readFrom(IMemento memento) {
            this.componentIdNamePairsWithPermissions.clear();
            IMemento streamMemento = memento.getChild(TAG_STREAM);
            if (streamMemento != null) {
                streamUUID = streamMemento.getString(ATTR_ITEMID);
                streamName = streamMemento.getString(ATTR_NAME);
                try {
                    PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress(){
                        @SuppressWarnings("restriction")
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            // The item-id path spends all 1000 units on one fetch; the name path
                            // splits them 500 for the search and 500 for the fetch.
                            SubMonitor progress = SubMonitor.convert(monitor, 1000);
                            try {
                                if (!StringUtils.isEmpty(streamUUID)) {
                                    IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID), null);
                                    Model.this.stream = (IWorkspace) repo.itemManager().fetchCompleteItem(streamHandle, 1, progress.newChild(1000));
                                }
                                else if (!StringUtils.isEmpty(streamName)) {
                                    // Locate first stream with the correct name
                                    List<IWorkspaceHandle> streams = listStreamsMatchingName(processItem, streamName, progress.newChild(500));
                                    if (streams != null && !streams.isEmpty()) {
                                        Model.this.stream = (IWorkspace) repo.itemManager().fetchCompleteItem(streams.get(0), 1, progress.newChild(500));
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure is wrapped so it can leave run through the progress
                                // service, and is logged below.
                                throw new InvocationTargetException(e);
                            }
                        }
                    });
                }
                catch (InvocationTargetException ite) {
                    StatusUtil.log(this, ite);
                } catch (InterruptedException ie) {
                    StatusUtil.log(this, ie);
                }
                if (Model.this.stream != null) {
                    readComponentsWithPermissions(streamMemento);
                }
            }
        }

        /**
         * Always writes a stream child with the name, and the itemId attribute only when a UUID is
         * known, so an unresolved stream saves by name alone. Returns whatever
         * saveComponentsWithPermissions returns.
         */
        public boolean saveTo(IMemento memento) {
            IMemento child = memento.createChild(TAG_STREAM);
            if (!StringUtils.isEmpty(streamUUID)) {
                child.putString(ATTR_ITEMID, streamUUID);
            }
            child.putString(ATTR_NAME, streamName);
            return saveComponentsWithPermissions(child);
        }


        /**
         * Fetches the stream's current components, then matches each saved component entry to one
         * of them by id or name. Matched entries are rewritten in the memento with the current
         * name and id, so a renamed component keeps its permissions; entries with no match or no
         * permissions child are skipped, as are all entries when the stream has no components.
         */
        public void readComponentsWithPermissions(IMemento memento) {
            IMemento componentsMemento = memento.getChild(TAG_COMPONENTS);
            try {
            // Read the list of components for the stream
            PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress(){
                @SuppressWarnings("restriction")
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    SubMonitor progress = SubMonitor.convert(monitor, 1000);
                    componentIdNamePairList = getComponentsIdNamePairFromStreamInRepo(repo, stream, progress.newChild(1000));
                }
            });
            } catch (InvocationTargetException ite) {
                StatusUtil.log(this, ite);
            } catch (InterruptedException ie) {
                StatusUtil.log(this, ie);
            }

            if (componentsMemento == null || componentIdNamePairList == null || componentIdNamePairList.size() <= 0) {
                return;
            }

            for (IMemento componentMemento : componentsMemento.getChildren(TAG_COMPONENT)) {
                // Peel out the name and check the permissions on this componentID
                String componentUUIDStr = componentMemento.getString(ATTR_ITEMID);
                String componentName = componentMemento.getString(ATTR_NAME);
                ComponentIdNamePair componentIdNamePair = getComponentIdNamePair(componentIdNamePairList, componentUUIDStr, componentName);

                if (!isComponentIdNamePairNull(componentIdNamePair)) {
                    componentMemento.putString(ATTR_NAME, componentIdNamePair.getComponentName());
                    componentMemento.putString(ATTR_ITEMID, componentIdNamePair.getComponentUUIDStr());
                }
                IMemento permissionsMemento = componentMemento.getChild(TAG_PERMISSIONS);
                if (isComponentIdNamePairNull(componentIdNamePair) || permissionsMemento == null) {
                    continue;
                }
                PersistedPermissions permissions = new PersistedPermissions();
                // The component memento itself is passed, since PersistedPermissions.readFrom
                // finds the permissions child on its own.
                permissions.readFrom(componentMemento);
                componentIdNamePairsWithPermissions.put(componentIdNamePair, permissions);
            }
        }

        // Save the components that have permissions applied
        public boolean saveComponentsWithPermissions(IMemento memento) {
            // Nothing is written when no component has an entry, so the stream child then has no
            // components child; the result is true on every path.
            if (componentIdNamePairsWithPermissions == null || componentIdNamePairsWithPermissions.isEmpty()) {
                return true;
            }
            IMemento components = null;
            for (Map.Entry<ComponentIdNamePair, PersistedPermissions> componentIdNamePairEntry : componentIdNamePairsWithPermissions.entrySet()) {
                ComponentIdNamePair componentIdNamePair = componentIdNamePairEntry.getKey();
                PersistedPermissions permissions = componentIdNamePairEntry.getValue();

                // Components listed with null permissions are not saved, so a component appears in
                // the memento only after it has been edited.
                if (isComponentIdNamePairNull(componentIdNamePair) || permissions == null) {
                    continue;
                }

                // Created lazily so the components child exists only when at least one component
                // is written.
                if (components == null) {
                    components = memento.createChild(TAG_COMPONENTS);
                }

                IMemento child = components.createChild(TAG_COMPONENT);
                child.putString(ATTR_ITEMID, componentIdNamePair.getComponentUUIDStr());
                child.putString(ATTR_NAME, componentIdNamePair.getComponentName());
                permissions.saveTo(child);
            }
            return true;
        }

        /**
         * True as soon as any component has a non-null PersistedPermissions, even one with no
         * roles or workspaces; the stream-change warning depends on this.
         */
        public boolean hasPermissions() {
            for (PersistedPermissions permissions : componentIdNamePairsWithPermissions.values()) {
                if (permissions != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Does nothing for a component without permissions; editPermission creates them first when
         * needed.
         */
        public void clearPermissionProcessAreas(ComponentIdNamePair componentIdNamePair) {
            PersistedPermissions permissions = componentIdNamePairsWithPermissions.get(componentIdNamePair);
            if (permissions != null) {
                permissions.processAreaToRoles.clear();
            }
        }

        public void clearPermissionSourceWorkspaces(ComponentIdNamePair componentIdNamePair) {
            PersistedPermissions permissions = componentIdNamePairsWithPermissions.get(componentIdNamePair);
            if (permissions != null) {
                permissions.uuid2sourceWorkspaceName.clear();
            }
        }

        /**
         * Finds the entry for this area, matching by id when the entry has one and by path label
         * only when it has none, and replaces its role set. Example: an entry read with no id and
         * path "Root/Team" is reused for an area of any id whose path label is "Root/Team",
         * keeping its null id; otherwise a new entry with both id and path is added.
         */
        public void editPermissionProcessArea(ComponentIdNamePair componentIdNamePair, UUID itemId, ProcessAreaPath path, Collection<IRole> roles) {
            PersistedPermissions permissions = componentIdNamePairsWithPermissions.get(componentIdNamePair);
            if (permissions == null) {
                permissions = new PersistedPermissions();
                componentIdNamePairsWithPermissions.put(componentIdNamePair, permissions);
            }

            ProcessAreaEntry entryToUpdate = null;
            for (ProcessAreaEntry entry : permissions.getProcessAreaToRoles().keySet()) {
                if (entry.getProcessAreaId() != null && entry.getProcessAreaId().equals(itemId.getUuidValue()) || (entry.getProcessAreaId() == null && entry.getProcessAreaPath().equals(path.pathLabel))) {
                    entryToUpdate = entry;
                    break;
                }
            }
            if (entryToUpdate == null) {
                entryToUpdate = new ProcessAreaEntry(itemId.getUuidValue(), path.pathLabel);
            }

            Set<String> roleIds = permissions.processAreaToRoles.get(entryToUpdate);
            if (roleIds == null) {
                roleIds = new HashSet<String>();
                permissions.processAreaToRoles.put(entryToUpdate, roleIds);
            }
            // Clearing before adding makes the call a full replacement; an empty roles collection
            // leaves the area with an empty role set instead of removing it.
            roleIds.clear();
            for (IRole role : roles) {
                roleIds.add(role.getId());
            }
        }

        /**
         * Replaces the whole allowed-workspace map; an empty collection restores the state in
         * which any source workspace is accepted.
         */
        public void editPermissionSourceWorkspaces(ComponentIdNamePair componentIdNamePair, Collection<IWorkspace> workspaces) {
            PersistedPermissions permissions = componentIdNamePairsWithPermissions.get(componentIdNamePair);
            if (permissions == null) {
                permissions = new PersistedPermissions();
                componentIdNamePairsWithPermissions.put(componentIdNamePair, permissions);
            }
            permissions.uuid2sourceWorkspaceName.clear();
            for (IWorkspace workspace : workspaces) {
                permissions.uuid2sourceWorkspaceName.put(workspace.getItemId().getUuidValue(), workspace.getName());
            }
        }

        /**
         * Creates the component's PersistedPermissions when missing, so after this call
         * hasPermissions is true even when the owner flag is false.
         */
        public void editPermission(ComponentIdNamePair componentIdNamePair, boolean componentOwner) {
            PersistedPermissions permissions = componentIdNamePairsWithPermissions.get(componentIdNamePair);
            if (permissions == null) {
                permissions = new PersistedPermissions();
                componentIdNamePairsWithPermissions.put(componentIdNamePair, permissions);
            }
            permissions.componentOwner = componentOwner;
        }

        /**
         * Searches the repository for workspaces owned by the given process item with exactly this
         * name; callers use the first handle when several match and treat null or an empty list as
         * no stream.
         */
        final List<IWorkspaceHandle> listStreamsMatchingName(IProcessItem processItem, final String streamNameHint, SubMonitor progress) throws TeamRepositoryException, FileSystemException, OperationFailedException {

            IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
            criteria.getFilterByOwnerOptional().add(processItem);
            criteria.setExactName(streamNameHint);
            criteria.setKind(1);
            List<IWorkspaceHandle> itemHandles = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(criteria, 1, progress);

            return itemHandles;
        }
    }

    /**
     * Returns the stream's components with any null fetched entries removed; with no connection,
     * no component handles, or a TeamRepositoryException, which is logged, it returns an empty
     * list. Half the progress goes to opening the connection and half to fetching the items.
     */
    public static List<IComponent> getComponentsFromStreamInRepo(ITeamRepository repo, IWorkspace stream, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List handles = null;
        List<IComponent> components = Collections.emptyList();
        try {
            IWorkspaceConnection wc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(stream, progress.newChild(50));
            if (wc != null) {
                handles = wc.getComponents();
                if (listNotEmpty(handles)) {
                    components = repo.itemManager().fetchCompleteItems(handles, 1, progress.newChild(50));
                    // Remove null from components if there is any.
                    Iterator<IComponent> iter = components.iterator();
                    while(iter.hasNext()) {
                        IComponent element = iter.next();
                        if(element == null) {
                            iter.remove();
                        }
                    }
                    return components;
                }
            }
        } catch (TeamRepositoryException e) {
            StatusUtil.log(ComponentPermissionsDefinitionBlock.class, e);
        }
        return components;
    }

    /**
     * Wraps each fetched component into an id and name pair, keeping duplicates; never returns
     * null, an empty list standing for no components or a failed fetch.
     */
    public static List<ComponentIdNamePair> getComponentsIdNamePairFromStreamInRepo(ITeamRepository repo, IWorkspace stream, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        List<ComponentIdNamePair> componentsIdNamePairList = new ArrayList<ComponentIdNamePair>();
        List<IComponent> componentsInStream = getComponentsFromStreamInRepo(repo, stream, progress.newChild(100));
        if (listNotEmpty(componentsInStream)) {
            for (IComponent component : componentsInStream) {
                componentsIdNamePairList.add(new ComponentIdNamePair(component.getItemId().getUuidValue(), component.getName()));
            }
            return componentsIdNamePairList;
        }
        return componentsIdNamePairList;
    }

    /**
     * Returns the first list element whose id equals the given UUID or whose name equals the given
     * name, testing both on each element in list order, so a name match on an earlier element wins
     * over an id match on a later one. Example: list [(id1,"core"),(id2,"ui")] and lookup
     * (id2,"core") returns (id1,"core"). An empty id or name never matches, and null means no
     * match.
     */
    private static ComponentIdNamePair getComponentIdNamePair (List<ComponentIdNamePair> componentsIdNamePairList, String componentUUID, String componentName) {
        ComponentIdNamePair result = null;
        for (ComponentIdNamePair componentIdNamePair : componentsIdNamePairList) {
            if (!StringUtils.isEmpty(componentUUID) && componentUUID.equals(componentIdNamePair.getComponentUUIDStr())) {
                result = componentIdNamePair;
                break;
            }
            if (!StringUtils.isEmpty(componentName) && componentName.equals(componentIdNamePair.getComponentName()))  {
                result = componentIdNamePair;
                break;
            }
        }
        return result;
    }

    /**
     * Null-safe emptiness check used for both lists and sets.
     */
    static boolean listNotEmpty(Collection<?> list) {
        if (list != null && !list.isEmpty())
            return true;
        return false;
    }
    public static boolean isComponentIdNamePairNull(ComponentIdNamePair componentIdNamePair) {
        if (componentIdNamePair == null)
            return true;
        return false;
    }
}
