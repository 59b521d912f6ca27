/*
 * Provides the editor block for choosing the components of a process aspect, stores the choice in
 * a memento, and fills its table in the background. readComponents turns the memento's component
 * children into matcher entries held in matchers. populateUi then runs a ComponentListUIJob that
 * fetches those components by handle and adds name-only entries as plain string rows. The job's
 * results replace the table input on the UI thread. The add and remove buttons edit the table's
 * input list in place, and saveComponents writes that list back. createControl must run before
 * populateUi, because populateUi uses the table and buttons it creates.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.ide.ui.process.ScmDeferredElementListSelectionDialog.ComponentViewSorter;
import com.ibm.team.filesystem.ide.ui.process.ScmDeferredElementListSelectionDialog.IComponentTableEntry;
import com.ibm.team.filesystem.ide.ui.process.ScmDeferredElementListSelectionDialog.StringTableEntry;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The widget that allows selecting components in the Change Scope Definition Aspect.
 * 
 */
public class ComponentScopeDefinitionBlock {


    /**
     * One stored selection: a component handle, a legacy name, or both; saveComponents writes each
     * non-null part as its own attribute.
     */
    public interface IComponentMatcherEntry {

        public IComponentHandle getComponent();

        public String getLegacyName();

    }

    /**
     * Entry read from a memento child that had a UUID; the name stored beside it is kept as well
     * and may be null.
     */
    public static class ComponentMatcherEntry implements IComponentMatcherEntry {

        private final IComponentHandle component;

        private final String legacyName;

        public ComponentMatcherEntry(IComponentHandle component, String name) {
            this.component = component;
            this.legacyName = name;
        }

        public IComponentHandle getComponent() {
            return component;
        }

        public String getLegacyName() {
            return legacyName;
        }

    }

    /**
     * Name-only entry whose component is always null, so the population job shows it as a string
     * row instead of fetching an item.
     */
    public static class LegacyMatcherEntry implements IComponentMatcherEntry {

        private final String legacyName;

        public LegacyMatcherEntry(String name) {
            this.legacyName = name;
        }

        public IComponentHandle getComponent() {
            return null;
        }

        public String getLegacyName() {
            return legacyName;
        }

    }

    // Mementos are created by calling methods from IMemento class.
    private static final String TAG_COMPONENTS = "components"; //$NON-NLS-1$
    /**
     * Together these give the stored shape: a components child holding component children, each
     * with optional name and uuid attributes.
     */
    private static final String TAG_COMPONENT = "component"; //$NON-NLS-1$
    private static final String ATTR_NAME = "name"; //$NON-NLS-1$
    private static final String ATTR_UUID = "uuid"; //$NON-NLS-1$

    /**
     * For each child, a non-blank UUID takes precedence over the name. A child with an unparsable
     * UUID is logged and dropped, and a child blank in both attributes is skipped. The result
     * replaces matchers entirely. For example, children (uuid=X, name=A), (name=B) and (uuid=bad)
     * give [ComponentMatcherEntry(X, A), LegacyMatcherEntry(B)].
     */
    public void readComponents(IMemento memento) {
        List<IComponentMatcherEntry> matchers = new ArrayList<IComponentMatcherEntry>();
        IMemento componentsMemento = memento.getChild(TAG_COMPONENTS);
        if (componentsMemento != null) {
            IMemento[] component = componentsMemento.getChildren(TAG_COMPONENT);
            if (component != null) {
                for (int i = 0; i < component.length; i++) {
                    IMemento componentMemento = component[i];
                    String uuidString = componentMemento.getString(ATTR_UUID);
                    String componentName = componentMemento.getString(ATTR_NAME);
                    if (isNotNull(uuidString)) {
                        UUID uuid;
                        try {
                            uuid = UUID.valueOf(uuidString);
                        } catch (IllegalArgumentException e) {
                            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
                            // Skips the child entirely; the name is not kept as a legacy entry
                            // even if present.
                            continue;
                        }
                        // Builds the handle from the UUID alone with a null state id; the full
                        // item is fetched later by the population job.
                        IComponentHandle comp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(uuid, null);
                        matchers.add(new ComponentMatcherEntry(comp, componentName));
                    } else if (isNotNull(componentName)) {
                        matchers.add(new LegacyMatcherEntry(componentName));
                    }
                }
            }
        }
        this.matchers = matchers;
    }

    /**
     * Returns true on every path. An empty or null list writes nothing, not even the components
     * child, so a later readComponents yields an empty list.
     */
    @SuppressWarnings("unchecked")
    public boolean saveComponents(IMemento memento) {
        if (fComponentList != null) {
            // Using the table's current input picks up add and remove edits made since
            // readComponents.
            matchers = (List) fComponentList.getInput();
        }

        if (matchers == null || matchers.isEmpty()) {
            // We do not need to save anything in this case.
            return true;
        }
        IMemento components = memento.createChild(TAG_COMPONENTS);
        for (IComponentMatcherEntry matcher : matchers) {
            IMemento child = components.createChild(TAG_COMPONENT);
            // Each attribute is written only when present, so name-only entries save just a name;
            // this matches the precedence rule in readComponents.
            if (matcher.getLegacyName() != null) {
                child.putString(ATTR_NAME, matcher.getLegacyName());
            }
            if (matcher.getComponent() != null) {
                child.putString(ATTR_UUID, matcher.getComponent().getItemId().getUuidValue());
            }
        }
        return true;
    }

    /**
     * True only for strings with non-whitespace content, so a value of spaces counts as absent.
     */
    private static boolean isNotNull(String string) {
        if (string != null && string.trim().length() > 0) {
            return true;
        }
        return false;
    }

    // The component entries read from the memento.
    private List<IComponentMatcherEntry> matchers = new LinkedList<IComponentMatcherEntry>();

    private TableViewer fComponentList;

    private ScmDeferredElementListSelectionDialog fDialog;

    private Button addComponentButton;

    private Button removeComponentButton;

    /**
     * While true, selection changes do not enable the remove button. volatile makes each write
     * visible across threads.
     */
    private volatile boolean populatingUi = false;

    public TableViewer createControl(Composite parent, FormToolkit toolkit, final ProcessAspectEditor editor) {
        Label label = toolkit.createLabel(parent, Messages.ComponentScopeDefinitionBlock_1);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(label);

        // Multi-select lets one remove action take several rows.
        fComponentList = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        fComponentList.setContentProvider(new ArrayContentProvider());
        fComponentList.setLabelProvider(ScmDeferredElementListSelectionDialog.getLabelProvider());
        fComponentList.setSorter(new ComponentViewSorter());
        // The height hint is two item rows plus the table's trim, so the table starts at least two
        // rows tall.
        int h = fComponentList.getTable().getItemHeight() * 2;
        h = fComponentList.getTable().computeTrim(0, 0, 500, h).height;
        GridDataFactory.fillDefaults().grab(true, true).hint(200, h).applyTo(fComponentList.getTable());

        Composite buttonComposite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(buttonComposite);
        GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(buttonComposite);

        addComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_2, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addComponentButton);
        addComponentButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // The input list is changed in place, so the viewer is refreshed and the editor
                // marked dirty only when something was actually added.
                if (addComponents(editor, (Collection<IComponentTableEntry>)fComponentList.getInput())) {
                    editor.setDirty();
                    fComponentList.refresh();
                }
            }
        });

        removeComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_3, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeComponentButton);
        removeComponentButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                if (removeComponents(editor, (List<IComponentTableEntry>)fComponentList.getInput())) {
                    editor.setDirty();
                    fComponentList.refresh();
                }
            }
        });
        // Remove stays disabled until the selection listener sees a non-empty selection.
        removeComponentButton.setEnabled(false);

        fComponentList.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (populatingUi) {
                    return;
                }

                ISelection selection = event.getSelection();
                removeComponentButton.setEnabled(selection != null && !selection.isEmpty());
            }

        });

        return fComponentList;
    }

    /**
     * Opens the selection dialog for the repository of the process item being edited, showing a
     * loading row first. Returns false on cancel. Otherwise it appends each chosen entry that the
     * model does not already contain (by equals) and returns true if at least one was appended.
     */
    private boolean addComponents(final ProcessAspectEditor editor, Collection<IComponentTableEntry> componentNameModel) {
        ProcessAspect aspect = editor.getAspect();
        IProcessItem underlyingProcessItem = aspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
        ITeamRepository repository = (ITeamRepository)underlyingProcessItem.getOrigin();
        fDialog = new ScmDeferredElementListSelectionDialog(repository, fComponentList.getControl().getShell());
        fDialog.setElements(new IComponentTableEntry[] {new StringTableEntry(Messages.ComponentScopeDefinitionBlock_LOADING_COMPONENTS_MESSAGE)});

        fDialog.setTitle(Messages.ComponentScopeDefinitionBlock_7);
        fDialog.setMessage(Messages.ComponentScopeDefinitionBlock_8);
        if (fDialog.open() != IDialogConstants.OK_ID)
            return false;

        boolean added = false;
        Object[] result = fDialog.getResult();
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                IComponentTableEntry entry = (IComponentTableEntry)result[i];
                if (!componentNameModel.contains(entry)) {
                    componentNameModel.add(entry);
                    added = true;
                }
            }
        }
        return added;
    }

    protected HashSet<UUID> determineLoadedComponents(SubMonitor monitor) throws FileSystemException {
        Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
        monitor.setWorkRemaining(sandboxes.size());
        HashSet<UUID> toReturn = new HashSet<UUID>();
        for (ISandbox sandbox : sandboxes) {
            Collection<LoadedConfigurationDescriptor> configs = sandbox.allLoadedConfigurations(monitor.newChild(1));
            for (LoadedConfigurationDescriptor config : configs) {
                toReturn.add(config.componentHandle.getItemId());
            }
        }
        return toReturn;
    }

    /**
     * Removes every selected row from the model and returns removeAll's result, which is true only
     * if the list changed.
     */
    private boolean removeComponents(ProcessAspectEditor editor, List<IComponentTableEntry> componentNameModel) {
        ISelection selection = fComponentList.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection)selection;
            return componentNameModel.removeAll(ss.toList());
        }
        return false;
    }

    /**
     * With no matchers, the table gets an empty editable list at once and no job runs. Otherwise
     * both buttons are disabled and a loading row is shown while the job runs. doneFetching posts
     * a runnable that installs the fetched entries, re-enables add, and enables remove only if a
     * row is selected.
     */
    public void populateUi(final ITeamRepository repository) {
        if (matchers.isEmpty()) {
            populatingUi = false;
            addComponentButton.setEnabled(true);
            fComponentList.setInput(new ArrayList<IComponentTableEntry>());
            return;
        }
        populatingUi = true;
        addComponentButton.setEnabled(false);
        removeComponentButton.setEnabled(false);
        ArrayList<IComponentTableEntry> list = new ArrayList<IComponentTableEntry>();
        list.add(new StringTableEntry(Messages.ComponentScopeDefinitionBlock_LOADING_COMPONENTS_MESSAGE));
        fComponentList.setInput(list);

        ComponentListUIJob job = new ComponentListUIJob(repository) {

            public void doneFetching(final Collection<IComponentTableEntry> items) {
                DisplayHelper.asyncExec(fComponentList.getControl(), new Runnable() {
                    public void run() {
                        populatingUi = false;
                        fComponentList.setInput(items);
                        addComponentButton.setEnabled(true);
                        if (!fComponentList.getSelection().isEmpty()) {
                            removeComponentButton.setEnabled(true);
                        }
                    }
                });
            }

            public List<IComponentHandle> getComponentsToShow(ITeamRepository repo, SubMonitor progress) throws TeamRepositoryException {
                // Keying by item id collapses duplicate UUIDs, so each component is fetched once;
                // matchers X, X, Y give two handles.
                Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>(matchers.size());
                for (IComponentMatcherEntry entry : matchers) {
                    IComponentHandle comp = entry.getComponent();
                    if (comp != null)
                        components.put(comp.getItemId(), comp);
                }
                return new ArrayList<IComponentHandle>(components.values());
            }

            // Only entries without a component become string rows; a named component entry appears
            // through its fetched component instead.
            public List<String> getStringsToShow() throws TeamRepositoryException {
                ArrayList<String> toReturn = new ArrayList<String>(matchers.size());
                for (IComponentMatcherEntry entry : matchers) {
                    String name = entry.getLegacyName();
                    if (entry.getComponent() == null && name != null) {
                        toReturn.add(name);
                    }
                }
                return toReturn;
            }
        };
        // A non-user job runs in the background without the progress dialog shown for
        // user-initiated jobs.
        job.setUser(false);
        job.schedule();
    }

}
