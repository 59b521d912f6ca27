/*
 * Shows the SCM properties of one versionable item in a table that a VersionablePropertiesArea
 * renders. The constructor builds that area and registers a preference listener. Each inputChanged
 * stores the new input and calls refreshView. refreshView cancels the runner's earlier work and
 * enqueues a repository operation that fetches the item's state off the UI thread, posting each UI
 * update back through SWTUtil.greedyExec. populatePropertiesBG then resolves display values and
 * appends extra rows. When the version-identifier preference changes, the listener re-runs the
 * same refresh, and dispose unregisters the listener.
 */
package com.ibm.team.internal.filesystem.ui.views.properties;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.IFileItemProperties;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.rcp.ui.internal.properties.PropertyNamespaceManager;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyEntry;
import com.ibm.team.filesystem.rcp.ui.internal.util.SCMPropertiesUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.properties.VersionablePropertiesArea;
import com.ibm.team.internal.filesystem.ui.util.ItemPermissionUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.LoggedInRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractViewWithInput;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ScmPropertiesView extends AbstractViewWithInput {

    public static final String ID = "com.ibm.team.filesystem.ui.changes.views.ScmPropertiesView"; //$NON-NLS-1$

    /**
     * Starts as an empty SCMProperties so the area has an input before the first fetch;
     * refreshView later replaces it by calling setInput with a freshly built set.
     */
    private VersionablePropertiesArea.SCMProperties properties = new VersionablePropertiesArea.SCMProperties();
    private VersionablePropertiesArea propertiesArea;
    /**
     * Wraps the site's operation runner. refreshView calls cancelAll on it before each enqueue, so
     * a slower earlier fetch is cancelled rather than left to finish after a newer one.
     */
    private LoggedInRunner loggedInRunner;
    /**
     * The most recently shown input; both the preference listener and refreshView read this field.
     */
    private ScmPropertiesViewInput input;
    /**
     * Kept in a field so dispose can remove the same listener instance that the constructor
     * registered.
     */
    private final IPropertyChangeListener versionIdentifiersPropertyChangeListener;

    public ScmPropertiesView(IPartSite site, Object initialInput) {
        super(site, ScmPropertiesViewInput.class, initialInput);
        this.loggedInRunner = new LoggedInRunner(site.getOperationRunner());
        Composite parent = site.getParent();
        // Zero margins and spacing let the properties area fill the view's parent composite.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).applyTo(parent);
        propertiesArea = new VersionablePropertiesArea(parent);
        propertiesArea.setInput(properties);
        // Publishes the area's selection through the site so the workbench sees selected property
        // rows.
        site.setSelectionProvider(propertiesArea.getSelectionProvider());
        versionIdentifiersPropertyChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                String property = event.getProperty();
                // Only this key matters because it decides whether the version row shows the long
                // or the short identifier.
                if ("pref_show_version_identifiers_repository_id".equals(property)) { //$NON-NLS-1$
                    // inputChanged reads Display.getCurrent(), which is null off the UI thread, so
                    // the refresh is posted to the UI thread rather than run on the thread that
                    // fired the event.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // Re-shows the stored input; if nothing has been shown yet,
                            // refreshView returns early because the field is null.
                            inputChanged(input);
                        }
                    });
                }
            }
        };
        RcpUiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(versionIdentifiersPropertyChangeListener);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.view_properties"); //$NON-NLS-1$
    }

    @Override
    protected void inputChanged(Object item) {
        // Captured on the calling (UI) thread so the background operation can later post its
        // updates to this display.
        final Display display = Display.getCurrent();
        final ScmPropertiesViewInput input = (ScmPropertiesViewInput) item;
        // Must be assigned before refreshView, which tests and snapshots the field rather than its
        // parameter.
        this.input = input;
        refreshView(input, display, false);
        super.inputChanged(item);
    }

    private void refreshView(final ScmPropertiesViewInput item, final Display display, final boolean forceRefresh) {
        final Control c = getSite().getParent();
        // The guard checks the field; the parameter is used only for the description text and the
        // identifier lookup.
        if (input == null) {
            return;
        }
        // The operation works on this local copy, so a later inputChanged that reassigns the field
        // cannot switch the item midway through a fetch.
        final ScmPropertiesViewInput newInput = input; // grab snapshot of current input
        loggedInRunner.cancelAll();
        loggedInRunner.enqueue(input.getRepository(), Messages.StructuralChangesView_computingInputJobName, new RepositoryOperation() {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // 100 ticks, split as 20 + 35 + 15 + 20 + 5 + 5 = 100 across the normal path; the
                // deleted-item path spends all 100 on the context lookup.
                final SubMonitor progress = SubMonitor.convert(monitor, 100);

                // If the file has been deleted, bail before trying to fetch from a deleted handle
                if (newInput.getVersionableHandle() == null) {
                    // The context name is looked up here in the background because it needs a
                    // monitor and may reach the repository.
                    final String contextName = newInput.getWrapper().getWorkspace().getContext(progress.newChild(100)).getName();
                    final String dialogTitle = Messages.ScmPropertiesView_DeletedFileDialogTitle;
                    final String dialogMessage = NLS.bind(Messages.ScmPropertiesView_DeletedFileDialogMessage, contextName);

                    SWTUtil.greedyExec(display, c, new Runnable() {

                        public void run() {
                            JFaceUtils.showMessage(dialogTitle, dialogMessage, 2);
                        }

                    });
                    // Nothing is written to the properties area, so it keeps whatever rows it
                    // showed before.
                    return;
                }

                SWTUtil.greedyExec(display, c, new Runnable() {

                    public void run() {
                        // A pending placeholder is shown as the description until computeName
                        // returns the real name.
                        setInputDescription(item, Messages.StructuralChangesView_pendingDescription);
                    }

                });
                final String contentDescription = newInput.computeName(progress.newChild(20));
                SWTUtil.greedyExec(display, c, new Runnable() {
                    public void run() {
                        setInputDescription(item, contentDescription);
                    }
                });
                final FileState fileState = newInput.fetchState(forceRefresh, progress.newChild(35));
                // A single handle is passed, so index 0 of the result is its identifier.
                IVersionableIdentifier[] identifiers = SCMPlatform.getWorkspaceManager(newInput.getRepository()).getVersionableIdentifiers(
                        new IVersionableHandle[] { item.getVersionableHandle() },
                        progress.newChild(15));
                boolean showRepo = RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id"); //$NON-NLS-1$
                final IFileItem fileItem = newInput.fetchFileItem(progress.newChild(20));

                // A null identifier gives an empty version row; otherwise the preference picks the
                // form, for example true gives getLongVersionId.
                final String versionId = identifiers[0] == null ? "" : (showRepo ? identifiers[0].getLongVersionId() : identifiers[0].getShortVersionId()); //$NON-NLS-1$
                final ITeamRepository repo = newInput.getRepository();
                final IVersionableHandle vh = newInput.getVersionableHandle();
                IComponentHandle componentHandle = newInput.fetchComponentHandle(progress.newChild(5));
                // Resolves the item's permission context; its name fills the read-access row.
                final IAuditable context = ItemPermissionUtil.fetchPermissionContext(vh, componentHandle, repo, progress.newChild(5));
                String contextName = ItemPermissionUtil.getPermissionContextName(context);

                // The rows are built on the UI thread and then swapped into the area in one
                // setInput call.
                SWTUtil.greedyExec(display, c, new Runnable() {
                    public void run() {
                        final VersionablePropertiesArea.SCMProperties entries = new VersionablePropertiesArea.SCMProperties();
                        PropertyNamespaceManager namespaceManager = PropertyNamespaceManager.getInstance();
                        Map<String, String> properties = fileState.getProperties();
                        for (Map.Entry<String, String> entry : properties.entrySet()) {
                            // Keys that start with "scm" are hidden unless they are listed in
                            // definedUserProperties. Every key that does not start with "scm" is
                            // kept.
                            if (entry.getKey().startsWith("scm") && !IFileItemProperties.definedUserProperties.contains(entry.getKey())) { //$NON-NLS-1$
                                continue;
                            }
                            // Keys with a display value first show the pending text;
                            // populatePropertiesBG later adds rows carrying the resolved value.
                            final String value = namespaceManager.hasDisplayValue(entry.getKey()) ? Messages.StructuralChangesView_pendingDescription : entry.getValue();
                            SCMPropertyEntry scmPropertyEntry = new SCMPropertyEntry(entry.getKey(), value);
                            entries.addEntry(scmPropertyEntry);
                        }
                        // Executable, content type, line delimiter, timestamp and encoding rows
                        // apply only to file items.
                        if (fileState.getStateId().getItemType().equals(IFileItem.ITEM_TYPE)) {
                            entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_0, Boolean.toString(fileState.isExectuable())));
                            if (fileState.getContentType() != null) {
                                entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_1, fileState.getContentType()));
                            }
                            entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_2, fileState.getLineDelimiter().toString()));
                            // A timestamp whose getTime() is -1 produces no row.
                            if (fileState.getTimestamp().getTime() != -1L) {
                                entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_4, DateFormat.getDateTimeInstance().format(fileState.getTimestamp())));
                            }
                            // An empty encoding string produces no row.
                            if (!"".equals(fileState.getCharacterEncoding())) { //$NON-NLS-1$
                                entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_5, fileState.getCharacterEncoding()));
                            }
                        } else if (fileState.getStateId().getItemType().equals(ISymbolicLink.ITEM_TYPE)) {
                            entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_3, fileState.getTarget()));
                            if (fileState.isDirectoryLink()) {
                                entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_6, Messages.ScmPropertiesView_6_value));
                            } else {
                                entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_6, Messages.ScmPropertiesView_6_value2));
                            }
                        }
                        // The read-access and version rows are added for every item type.
                        entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_read_access, contextName));
                        entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_7, versionId));
                        // The size row appears only for file items whose content is non-null, and
                        // the size is formatted as a byte count.
                        if (fileItem != null) {
                            IFileContent content = fileItem.getContent();
                            if (content != null) {
                                String size = NLS.bind(Messages.ScmPropertiesView_bytes, Long.toString(content.getSize()));
                                entries.addEntry(new SCMPropertyEntry(Messages.ScmPropertiesView_size, size));
                            }
                        }
                        propertiesArea.setInput(entries);
                    }
                });
                // Runs inside the repository operation, as populatePropertiesBG requires, and gets
                // the raw monitor rather than a child of progress.
                Map<String, String> properties = fileState.getProperties();
                populatePropertiesBG(properties, propertiesArea, display, c, repo, monitor);
            }

        });
    }

    @Override
    public void dispose() {
        // Unregistering stops the plugin's preference store from calling back into this view after
        // it is disposed.
        RcpUiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(versionIdentifiersPropertyChangeListener);
        super.dispose();
    }

    /**
     * Method should be invoked in a repository operation context
     */
    public static void populatePropertiesBG(Map<String, String> properties, final VersionablePropertiesArea versionablePropertiesArea, final Display display, final Control c, ITeamRepository repo, IProgressMonitor monitor) {
        // Maps each property key to a map of raw value to display value; each inner map starts
        // with the value mapped to itself.
        final Map<String, Map<String, String>> displayValues = new HashMap<String, Map<String, String>>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String property = entry.getKey();
            Map<String, String> map = displayValues.get(property);
            // Each key appears once in the source map, so each inner map gets one pair. For
            // example, {"owner":"u1"} becomes {"owner":{"u1":"u1"}}.
            if (map == null) {
                map = new HashMap<String, String>();
                displayValues.put(property, map);
            }
            map.put(entry.getValue(), entry.getValue());
        }
        // After this call, the UI loop below adds one row for each pair that the inner maps then
        // hold.
        SCMPropertiesUtil.populatePropertiesBG(displayValues, repo, monitor);
        // Rows are appended to the area's current input instead of replacing it.
        SWTUtil.greedyExec(display, c, new Runnable() {
            public void run() {
                for (Map.Entry<String, Map<String, String>> entry : displayValues.entrySet()) {
                    String key = entry.getKey();
                    Map<String, String> map = entry.getValue();
                    for (Map.Entry<String, String> mapEntry : map.entrySet()) {
                        // Stops adding rows once the display is gone.
                        if (display == null || display.isDisposed()) {
                            return;
                        } else {
                            // The three-argument entry carries the key, the raw value and its
                            // display value.
                            final SCMPropertyEntry scmProperty = new SCMPropertyEntry(key, mapEntry.getKey(), mapEntry.getValue());
                            versionablePropertiesArea.getInput().addEntry(scmProperty);
                        }
                    }
                }
            }
        });
    }
}
