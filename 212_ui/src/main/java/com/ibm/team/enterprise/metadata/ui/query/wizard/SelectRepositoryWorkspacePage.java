/*
 * Lets the user pick one repository workspace from a table to load from. The choice is stored in
 * the given SparseLoadModel, and the page's completion, error and warning messages are set from
 * how many of the files to load that workspace lacks. The table first shows a single pending
 * string through clearRWSList. scheduleRWSUpdate then schedules a FetchRepositoryWorkspacesJob,
 * handing it the model, the viewer and the workspace UUID to select. A filter checkbox hides
 * workspaces with missing dependencies. When the model asks for a build definition check, a
 * workspace whose stored build definition differs from the model's gets an extra warning.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.metadata.ui.query.util.Utils;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SelectRepositoryWorkspacePage extends WizardPage {
    /**
     * Passed in by the caller; the selection listener writes the chosen workspace into it and
     * reads the total to load, the build check flag, the build definition and the repository from
     * it.
     */
    private final SparseLoadModel model;
    /**
     * Created in createControl, so clearRWSList and scheduleRWSUpdate may only be called after
     * createControl has run.
     */
    private TableViewer viewer;

    protected SelectRepositoryWorkspacePage(final SparseLoadModel model) {
        super(""); //$NON-NLS-1$
        this.model = model;
    }

    public void createControl(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setTitle(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_Title);
        setDescription(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_Description);
        // SWT.SINGLE allows one selected row, which matches the listener reading only the first
        // selected element.
        viewer = new TableViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        // The default ViewerComparator sorts rows by their label text.
        viewer.setComparator(new ViewerComparator());
        viewer.setLabelProvider(new RepositoryWorkspaceLabelProvider(model));
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(final SelectionChangedEvent ev) {
                final ISelection selection = viewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    final Object el = ((IStructuredSelection)selection).getFirstElement();
                    if (el instanceof RepositoryWorkspaceNode) {
                        final RepositoryWorkspaceNode rwsNode = (RepositoryWorkspaceNode) el;

                        model.setWorkspaceToLoadFrom(rwsNode.workspace);
                        int totalToLoad = model.getTotalNumberToLoad();
                        // Example with 10 files to load: a node missing 10 gives an error and an
                        // incomplete page, one missing 3 gives a warning but a complete page, and
                        // one missing 0 clears both messages. Nothing to load also clears them.
                        if (totalToLoad > 0 && rwsNode.numDependenciesMissing > 0) {
                            if (totalToLoad == rwsNode.numDependenciesMissing) {
                                setMessage(null);
                                setErrorMessage(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_AllFilesMissing);
                                setPageComplete(false);
                            } else {
                                setErrorMessage(null);
                                setMessage(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_SomeFilesMissing, IMessageProvider.WARNING);
                                setPageComplete(true);
                            }
                        } else {
                            setErrorMessage(null);
                            setMessage(null);
                            setPageComplete(true);
                        }

                        // warn when the build definition stored for the workspace differs from the model's build definition
                        if (getErrorMessage() == null && model.isBuildDefinitionChecked()
                                && (model.getBuildDefinition() != null)) {
                            // Reached only when no error is showing, so never in the
                            // all-files-missing case. The stored UUID is looked up with the
                            // resolved workspace's item UUID.
                            String storedBuildUUID = Utils.retrieveBuildDefinitionMetadataProperty(rwsNode.workspace
                                    .getResolvedWorkspace().getItemId().getUuidValue());
                            if (storedBuildUUID != null
                                    && !storedBuildUUID.equals(model.getBuildDefinition().getItemId().getUuidValue())) {
                                String storedBuildId;
                                try {
                                    // If the fetch throws, the raw stored UUID is shown in place
                                    // of the build definition id.
                                    storedBuildId = getBuildDefinition(model.getRepository(), storedBuildUUID, null).getId();
                                } catch (TeamRepositoryException e) {
                                    storedBuildId = storedBuildUUID;
                                }
                                String message = NLS.bind(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_BuildDefinitionDifferent, new String[] {
                                        model.getBuildDefinition().getId(), storedBuildId });
                                // When a message is already showing, both are merged into one
                                // string, for example "2 warnings: 1- <some files missing> 2-
                                // <build differs>". A message that is not a warning gets the "2
                                // messages" prefix instead.
                                if (getMessage() != null) {
                                    message = (getMessageType() == IMessageProvider.WARNING ? "2 warnings: 1- " : "2 messages: 1- ") + getMessage() + " 2- " + message; //$NON-NLS-1$
                                }
                                setMessage(message, IMessageProvider.WARNING);
                                setErrorMessage(null);
                                setPageComplete(true);
                            }
                        }

                    } else {
                        // An empty selection (first element null) or the pending placeholder
                        // string lands here: it clears the model's workspace and blocks the page.
                        setPageComplete(false);
                        model.setWorkspaceToLoadFrom(null);
                        setErrorMessage(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_RWS_Must_Be_Selected);
                    }
                }
            }});
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Gives the table a preferred height of 250 pixels so it does not collapse inside the fill
        // layout.
        gridData.heightHint = 250;
        viewer.getTable().setLayoutData(gridData);
        final Button filterButton = new Button(composite, SWT.CHECK);
        // Checked by default, so at first only workspaces with no missing dependencies are listed.
        filterButton.setSelection(true);
        filterButton.setText(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_FilterButtonText);
        filterButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(final SelectionEvent event) {
                // Pressing Enter on the checkbox is handled the same as toggling it.
                widgetSelected(event);
            }
            public void widgetSelected(final SelectionEvent event) {
                // Refreshing re-runs getElements, which reads the checkbox state and reapplies or
                // drops the filter.
                viewer.refresh();
            }});
        viewer.setContentProvider(new IStructuredContentProvider() {

            // Accepts three inputs: a node array, filtered to nodes with zero missing dependencies
            // while the box is checked; a String, shown as a single placeholder row; and anything
            // else, which yields null.
            public Object[] getElements(final Object inputElement) {
                Object[] rv;
                if (inputElement instanceof RepositoryWorkspaceNode[]) {
                    final RepositoryWorkspaceNode[] nodes = (RepositoryWorkspaceNode[])inputElement;
                    if (filterButton.getSelection()) {
                        final List<RepositoryWorkspaceNode> filteredList = new ArrayList<RepositoryWorkspaceNode>();
                        for (final RepositoryWorkspaceNode node : nodes) {
                            if (node.numDependenciesMissing == 0)
                                filteredList.add(node);
                        }
                        rv = filteredList.toArray();
                    } else {
                        rv = nodes;
                    }
                } else if (inputElement instanceof String) {
                    rv = new Object[] {inputElement};
                } else {
                    rv = null;
                }
                return rv;
            }

            public void dispose() {}

            public void inputChanged(final Viewer changedViewer, final Object oldInput, final Object newInput) {}
        });

        setControl(composite);

        // Starts in the pending state until a fetch job supplies the real workspace nodes.
        clearRWSList();
    }
    
    public void clearRWSList() {
        // A String input is shown by the content provider as a single row. The page stays
        // incomplete until a real node is selected.
        viewer.setInput(Messages.SparseLoadWizard_Pending);
        setPageComplete(false);
    }
    
    public void scheduleRWSUpdate(final UUID toSelect) {
        new FetchRepositoryWorkspacesJob(model, viewer, toSelect).schedule();
    }
    
    /**
     * Fetches the complete build definition item for a UUID string. It returns null when the
     * repository is null or the fetched item is not an IBuildDefinition. The monitor may be null,
     * as the selection listener passes.
     */
    public static IBuildDefinition getBuildDefinition(ITeamRepository repo, String buildDefinitionUUID, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (repo != null) {
            IItem buildDefn = repo.itemManager().fetchCompleteItem(
                    IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUUID), null), IItemManager.DEFAULT,
                    monitor);

            if (buildDefn instanceof IBuildDefinition) {
                return (IBuildDefinition) buildDefn;
            }
        }
        return null;
    }
}
