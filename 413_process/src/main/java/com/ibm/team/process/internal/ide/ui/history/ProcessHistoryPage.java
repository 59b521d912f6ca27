/*
 * Eclipse history page for process data. It decides which selections and editor inputs it accepts
 * and turns each one into a history input of one of three kinds: specification, state or
 * customization. It then fetches that container's past states from the repository in chunks for
 * the inherited viewer. The same conversion also drives the page title, the editor opened on
 * double-click or from the context menu, and the content type handed to the compare editor. A
 * newly handled type therefore has to be treated the same way in convertToProcessHistoryInput,
 * getName and getContentTypeForInput. History is filled through the computeHistory override.
 */
package com.ibm.team.process.internal.ide.ui.history;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.client.ProcessClientService;
import com.ibm.team.process.internal.common.ProcessDefinition;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.ProcessDefinitionEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.ProjectAreaEditorInput;
import com.ibm.team.process.internal.ide.ui.editors.TeamAreaEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorInput;
import com.ibm.team.process.internal.ide.ui.views.ProcessCustomizationItem;
import com.ibm.team.process.internal.ide.ui.views.ProcessSpecificationItem;
import com.ibm.team.process.internal.ide.ui.views.ProcessStateItem;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;

/**
 * This provides the history page for a process file.
 */
public class ProcessHistoryPage extends AuditableHistoryPage {

    /*
     * This is the list of all process types that are supported on the History page.  If a new process type
     * is added that is currently not in this list, it will not show the History page for that type.
     */
    
    public static Class[] supportedTypes = new Class[]{ProcessHistoryInput.class, ProcessCustomizationEditorInput.class, ProcessStateEditorInput.class,
                                                       ProcessSpecificationEditorInput.class, ProjectAreaEditorInput.class, TeamAreaEditorInput.class,
                                                       ProcessDefinitionEditorInput.class, IProjectArea.class, ITeamArea.class,
                                                       IProcessDefinition.class, ProcessSpecificationItem.class, ProcessCustomizationItem.class,
                                                       ProcessStateItem.class};
    
    
    /**
     * This method will determine whether to show the History page for the given object.
     * @param object
     * @return
     */
    public static boolean canShowHistoryFor(Object object) {
        // Types are tested with isInstance, so subclasses and implementations of the listed types
        // also qualify; for example ProcessSpecificationHistoryInput passes because it extends
        // ProcessHistoryInput. A null object matches nothing and yields false.
        for (int i = 0; i < supportedTypes.length; i++) {
            if (supportedTypes[i].isInstance(object)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void createControl(Composite parent) {
        // Runs the inherited setup first; the listener and menu below work on fViewer and its
        // control, so they come after it.
        super.createControl(parent);
        // Double-clicking a row opens the editor for that state, the same path as the first menu
        // action.
        fViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection sel = (IStructuredSelection)event.getSelection();
                openEditor(sel);
            }
        });
        // The context menu has two actions, both on the viewer's current selection: open the
        // selected state in its editor, and compare states.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$

        Action action = new Action(Messages.ProcessHistoryPage_0) {
            @Override
            public void run() {
                openEditor((IStructuredSelection)fViewer.getSelection());
            }
        };
        menuMgr.add(action);
        action = new Action(Messages.ProcessHistoryPage_1) {
            @Override
            public void run() {
                openCompareEditor((IStructuredSelection)fViewer.getSelection());
            }
        };
        menuMgr.add(action);
        // The menu is built for the viewer's control and then installed on it; without setMenu it
        // would never appear.
        Menu menu = menuMgr.createContextMenu(fViewer.getControl());
        fViewer.getControl().setMenu(menu);
    }

    public String getName() {
        // Editor inputs for a project area, team area or process definition are first adapted to
        // the specification or customization editor input they wrap. If the adapter returns null,
        // no branch below matches and the title is empty.
        Object obj = getInput();
        if (obj instanceof ProjectAreaEditorInput) {
            ProjectAreaEditorInput input = (ProjectAreaEditorInput)obj;
            obj = input.getAdapter(ProcessSpecificationEditorInput.class);
        } else if (obj instanceof TeamAreaEditorInput) {
            TeamAreaEditorInput input = (TeamAreaEditorInput)obj;
            obj = input.getAdapter(ProcessCustomizationEditorInput.class);
        } else if (obj instanceof ProcessDefinitionEditorInput) {
            ProcessDefinitionEditorInput input = (ProcessDefinitionEditorInput)obj;
            obj = input.getAdapter(ProcessSpecificationEditorInput.class);
        }
        IProcessContainer container;
        int type;
        // Each accepted kind yields a container and one of three title kinds. For a
        // ProcessHistoryInput the subclass decides, and any subclass other than customization or
        // specification is treated as state history. Project areas and process definitions get
        // specification titles, and team areas get customization titles.
        if (obj instanceof ProcessHistoryInput) {
            ProcessHistoryInput input = (ProcessHistoryInput)obj;
            container = input.getProcessContainer();
            if (obj instanceof ProcessCustomizationHistoryInput) {
                type = TYPE_CUSTOMIZATION;
            } else if (obj instanceof ProcessSpecificationHistoryInput) {
                type = TYPE_SPECIFICATION;
            } else {
                type = TYPE_STATE;
            }
        } else if (obj instanceof ProcessCustomizationEditorInput) {
            ProcessCustomizationEditorInput input = (ProcessCustomizationEditorInput)obj;
            container = input.getProcessArea();
            type = TYPE_CUSTOMIZATION;
        } else if (obj instanceof ProcessStateEditorInput) {
            ProcessStateEditorInput input = (ProcessStateEditorInput)obj;
            container = input.getProcessDefinition();
            type = TYPE_STATE;
        } else if (obj instanceof ProcessSpecificationEditorInput) {
            ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput)obj;
            container = input.getProcessContainer();
            type = TYPE_SPECIFICATION;
        } else if (obj instanceof IProjectArea) {
            container = (IProcessContainer)obj;
            type = TYPE_SPECIFICATION;
        } else if (obj instanceof ITeamArea) {
            container = (IProcessContainer)obj;
            type = TYPE_CUSTOMIZATION;
        } else if (obj instanceof IProcessDefinition) {
            container = (IProcessContainer)obj;
            type = TYPE_SPECIFICATION;
        } else if (obj instanceof ProcessSpecificationItem) {
            ProcessSpecificationItem item = (ProcessSpecificationItem)obj;
            container = item.getProcessContainer();
            type = TYPE_SPECIFICATION;
        } else if (obj instanceof ProcessCustomizationItem) {
            ProcessCustomizationItem item = (ProcessCustomizationItem)obj;
            container = item.getProcessArea();
            type = TYPE_CUSTOMIZATION;
        } else if (obj instanceof ProcessStateItem) {
            ProcessStateItem item = (ProcessStateItem)obj;
            container = item.getProcessDefinition();
            type = TYPE_STATE;
        } else {
            return ""; //$NON-NLS-1$
        }
        // State and specification titles go through getName(format, container), which prefers a
        // translated definition name; customization titles always use the plain container name.
        switch (type) {
            case TYPE_STATE:
                return getName(Messages.ProcessHistoryPage_2, container);
            case TYPE_SPECIFICATION:
                return getName(Messages.ProcessHistoryPage_3, container);
            case TYPE_CUSTOMIZATION:
                return NLS.bind(Messages.ProcessHistoryPage_4, container.getName());
            default:
                return ""; //$NON-NLS-1$
        }
    }

    /**
     * Builds the title from format. When the container is a ProcessDefinition with a non-empty
     * name translated for the default locale, that name is used; otherwise, and for every other
     * container, the container's own name is bound. For example, with a default locale that prints
     * as en_US, a translated name found for en_US wins over getName().
     */
    private String getName(String format, IProcessContainer container) {
        String processName = null;
        if (container instanceof ProcessDefinition) {
            ProcessDefinition def = (ProcessDefinition)container;
            String locale = Locale.getDefault().toString();
            String name = def.getTranslatedName(locale);
            if (name != null && name.length() > 0) {
                processName = NLS.bind(format, name);
            }
        }
        if (processName == null) {
            processName = NLS.bind(format, container.getName());            
        }
        return processName;
    }

    @Override
    public boolean isValidInput(Object object) {
        // Acceptance is delegated to canShowHistoryFor and its supportedTypes list.
        return canShowHistoryFor(object);
    }
    
    @Override
    protected void computeHistory(Object object, StateCollector rc, IProgressMonitor pm) {
        // Inputs that convert to null produce no history. A repository failure is logged and not
        // rethrown, so the collector keeps whatever chunks were added before the failure.
        ProcessHistoryInput input = convertToProcessHistoryInput(object);
        if (input != null) {
            try {
                computeProcessHistory(input, rc, pm);
            } catch (TeamRepositoryException x) {
                ProcessIdeUIPlugin.getDefault().log(x);
            }
        }
    }
    
    /**
     * Maps an accepted object to a history input. A ProcessHistoryInput is returned as is; every
     * other match gets a new specification, state or customization input built from its container,
     * process definition or process area. Editor inputs for project areas, team areas and
     * definitions are adapted first, as in getName, and unmatched objects give null. Because a new
     * object is built on each call, callers test the result by type, as openEditor and
     * getContentTypeForInput do.
     */
    private ProcessHistoryInput convertToProcessHistoryInput(Object object) {
        ProcessHistoryInput input = null;
        if (object instanceof ProjectAreaEditorInput) {
            ProjectAreaEditorInput paeInput = (ProjectAreaEditorInput)object;
            object = paeInput.getAdapter(ProcessSpecificationEditorInput.class);
        } else if (object instanceof TeamAreaEditorInput) {
            TeamAreaEditorInput taeInput = (TeamAreaEditorInput)object;
            object = taeInput.getAdapter(ProcessCustomizationEditorInput.class);
        } else if (object instanceof ProcessDefinitionEditorInput) {
            ProcessDefinitionEditorInput pdInput = (ProcessDefinitionEditorInput)object;
            object = pdInput.getAdapter(ProcessSpecificationEditorInput.class);
        }
        if (object instanceof ProcessHistoryInput) {
            input = (ProcessHistoryInput)object;
        } else if (object instanceof ProcessSpecificationEditorInput) {
            ProcessSpecificationEditorInput psInput = (ProcessSpecificationEditorInput)object;
            input = new ProcessSpecificationHistoryInput(psInput.getProcessContainer());
        } else if (object instanceof IProjectArea) {
            input = new ProcessSpecificationHistoryInput((IProcessContainer)object);
        } else if (object instanceof IProcessDefinition) {
            input = new ProcessSpecificationHistoryInput((IProcessContainer)object); 
        } else if (object instanceof ProcessSpecificationItem) {
            ProcessSpecificationItem item = (ProcessSpecificationItem)object;
            input = new ProcessSpecificationHistoryInput(item.getProcessContainer());
        } else if (object instanceof ProcessStateEditorInput) {
            ProcessStateEditorInput psInput = (ProcessStateEditorInput)object;
            input = new ProcessStateHistoryInput(psInput.getProcessDefinition());
        } else if (object instanceof ProcessStateItem) {
            ProcessStateItem item = (ProcessStateItem)object;
            input = new ProcessStateHistoryInput(item.getProcessDefinition());
        } else if (object instanceof ITeamArea) {
            input = new ProcessCustomizationHistoryInput((IProcessContainer)object);
        } else if (object instanceof ProcessCustomizationEditorInput) {
            ProcessCustomizationEditorInput eInput = (ProcessCustomizationEditorInput)object;
            input = new ProcessCustomizationHistoryInput(eInput.getProcessArea());
        } else if (object instanceof ProcessCustomizationItem) {
            ProcessCustomizationItem item = (ProcessCustomizationItem)object;
            input = new ProcessCustomizationHistoryInput(item.getProcessArea());
        }
        return input;
    }

    /**
     * This computes the process history for this input, reporting the states to the given collector and monitor.
     * @param input
     * @param rc
     * @param pm
     * @throws TeamRepositoryException
     */
    private void computeProcessHistory(ProcessHistoryInput input, StateCollector rc, IProgressMonitor pm) throws TeamRepositoryException {
        // Work is split as 25 units for the full item fetch, 25 for listing state handles and 950
        // for the chunked predecessor fetches, adding up to the 1000 declared here.
        pm.beginTask("", 1000); //$NON-NLS-1$
        try {
            IProcessContainer container = input.getProcessContainer();
            // The container's origin is cast to the repository; its item manager and process
            // client library serve every fetch below.
            ITeamRepository repository = (ITeamRepository)container.getOrigin();
            IItemManager itemManager = repository.itemManager();
            // The container is replaced by its complete fetched form before its type is tested and
            // before it seeds the first chunk.
            container = (IProcessContainer)itemManager.fetchCompleteItem(container, 1, new SubProgressMonitor(pm, 25));
            
            ProcessClientService service = (ProcessClientService)repository.getClientLibrary(IProcessClientService.class);
            
            // This is the number of entries we want to fetch at a time. If fewer entries than this are returned,
            // then we know we have fetched all of the states.
            int countPer = 5;
            
            SubProgressMonitor subMonitor = new SubProgressMonitor(pm, 950);
            
            List list = itemManager.fetchAllStateHandles(container, new SubProgressMonitor(pm, 25));
            int approximateChunks = list.size(); // This is simply in order to compute the appropriate amount of total work for the monitor.
            // Round the number of states up to whole chunks of countPer entries so that the total work
            // will be computed appropriately.
            approximateChunks = (int)Math.ceil((double)approximateChunks/(double)countPer);
            // Each chunk later consumes 1000 units of this sub-monitor. For example, 12 state
            // handles with countPer 5 give ceil(12/5) = 3 chunks and a total of 3000.
            subMonitor.beginTask("", 1000*approximateChunks); //$NON-NLS-1$
            
            // Each predecessor state is fetched with only these properties: who modified it and
            // when, its predecessor link, the process data property for its container kind, its
            // state id and its name.
            Collection<String> propertyIDs = new ArrayList<String>();
            // these properties are common to all process containers
            propertyIDs.add(IItem.MODIFIED_BY_PROPERTY);
            propertyIDs.add(IItem.MODIFIED_PROPERTY);
            propertyIDs.add(IAuditable.PREDECESSOR_STATE_PROPERTY);
            
            // this gets the process data property that applies to this item (state)
            String id;
            // The process data property name depends on whether the container is a process area or
            // a process definition; for any other container no such property is requested.
            if (container instanceof IProcessArea) {
                id = ProcessCommon.getPropertyName(IProcessArea.class, "processData"); //$NON-NLS-1$
            } else if (container instanceof IProcessDefinition) {
                id = ProcessCommon.getPropertyName(IProcessDefinition.class, "processData"); //$NON-NLS-1$
            } else {
                id = null;
            }
            if (id != null) {
                propertyIDs.add(id);
            }
            propertyIDs.add(IItem.STATE_ID_PROPERTY);
            // get the name
            propertyIDs.add("name"); //$NON-NLS-1$

            // The loop is seeded with the complete current container, so the first chunk starts
            // from it; the input's content key is passed along with every request.
            IProcessContainer[] containers = new IProcessContainer[]{container};
            do {
                // each chunk continues from the oldest state of the previous chunk
                containers = service.fetchContentPredecessorStates(containers[containers.length - 1], countPer, input.getContentKey(), propertyIDs, new SubProgressMonitor(subMonitor, 1000));
                // Each chunk goes to the collector as soon as it arrives, in the order returned.
                rc.addStates(Arrays.asList(containers));
                // Since the fetched set may have a different size from what we asked for, we use the array length
                // as the condition to fetch the next chunk of data.
            } while (containers.length == countPer);
        } finally {
            // Called in finally, so the monitor is closed even when a fetch throws.
            pm.done();
        }  
    }
    
    /**
     * This opens the appropriate editor for the selection.
     * @param sel
     */
    private void openEditor(IStructuredSelection sel) {
        // An empty selection does nothing. Otherwise only the first selected state is opened, in
        // the editor that matches the page input's history kind.
        if (!sel.isEmpty()) {
            Object input = convertToProcessHistoryInput(getInput());
            IEditorInput eInput = null;
            String editorId = null;
            if (input instanceof ProcessSpecificationHistoryInput) {
                IProcessContainer container = (IProcessContainer)sel.getFirstElement();
                // Specification states in the history may hold only the requested properties, so
                // an incomplete one is fetched in full from its state handle before opening. A
                // fetch failure is logged and rethrown as IllegalStateException, with a message
                // carrying the container name and the text of the row's first column.
                if (!container.isComplete()) {
                    try {
                        IItemManager manager = ((ITeamRepository)container.getOrigin()).itemManager();
                        container = (IProcessContainer)manager.fetchCompleteState((IAuditableHandle)container.getStateHandle(), null);
                    } catch (TeamRepositoryException x) {
                        ProcessIdeUIPlugin.getDefault().log(x);
                        throw new IllegalStateException(
                          NLS.bind(Messages.AuditableHistoryPage_FullStateFetch_Error, container.getName(),
                                   ((ITableLabelProvider)fViewer.getLabelProvider()).getColumnText(container, 0)), x);
                    }
                }
                eInput = new ProcessSpecificationEditorInput(container, false);
                editorId = "com.ibm.team.process.ProcessSpecificationEditor"; //$NON-NLS-1$
            } else if (input instanceof ProcessStateHistoryInput) {
                // State and customization rows are opened as they are, without a full fetch.
                IProcessDefinition def = (IProcessDefinition)sel.getFirstElement();
                eInput = new ProcessStateEditorInput(def, false);
                editorId = "com.ibm.team.process.ProcessStateEditor"; //$NON-NLS-1$
            } else if (input instanceof ProcessCustomizationHistoryInput) {
                IProcessArea area = (IProcessArea)sel.getFirstElement();
                eInput = new ProcessCustomizationEditorInput(area, null, false);
                editorId = "com.ibm.team.process.ProcessCustomizationEditor"; //$NON-NLS-1$
            }
            try {
                // An editor that fails to initialise is logged rather than reported to the caller.
                getSite().getPage().openEditor(eInput, editorId);
            } catch (PartInitException x) {
                ProcessIdeUIPlugin.getDefault().log(x);
            }
        }
    }
    
    /**
     * Open the compare editor with the selection. If only one is selected it compares that chosen one with the one it was derived
     * from. Otherwise, it compares the two selected ones.
     * 
     * @param selection 
     */
    private void openCompareEditor(IStructuredSelection selection) {
        // Only one or two selected states are compared; any other selection size does nothing.
        int size = selection.size();
        if (size > 0 && size <= 2) {
            Object[] elements = selection.toArray();
            IProcessContainer left = (IProcessContainer)elements[0];
            IProcessContainer right = (IProcessContainer)((size > 1) ? elements[1] : null);
            // With one state selected, the right side is whatever the viewer's content provider
            // returns as the element after it, among the states added by computeProcessHistory.
            if (size == 1) {
                ListContentProvider provider = (ListContentProvider)fViewer.getContentProvider();
                right = (IProcessContainer)provider.getNext(left);
            }
            // The repository comes from the left state's origin. Both sides go to
            // ProcessDataCompareEditorInput together with the content type for the page's history
            // kind.
            ITeamRepository repo = (ITeamRepository)((IItem)left).getOrigin();
            CompareUI.openCompareEditor(new ProcessDataCompareEditorInput(repo, getContentTypeForInput(), left, right));
        }
    }

    /**
     * Returns the content type to be used for fetching specs. This content type is dependent on the input of the page.
     * @return
     */
    private String getContentTypeForInput() {
        // The specification and state strings equal the content keys of
        // ProcessSpecificationHistoryInput and ProcessStateHistoryInput, so the comparison uses
        // the same content the history was fetched with. An input that converts to none of the
        // three kinds yields null.
        Object input = convertToProcessHistoryInput(getInput());
        if (input instanceof ProcessSpecificationHistoryInput) {
            return "com.ibm.team.internal.process.40.compiled.xml"; //$NON-NLS-1$
        } else if (input instanceof ProcessStateHistoryInput) {
            return "com.ibm.team.internal.process.state.xml"; //$NON-NLS-1$
        } else if (input instanceof ProcessCustomizationHistoryInput) {
            return "com.ibm.team.internal.process.settings.xml"; //$NON-NLS-1$
        }
        return null;
    }
    
    /**
     * Title kinds, used only inside getName to pick the message and naming rule.
     */
    private static final int TYPE_STATE = 0;
    private static final int TYPE_SPECIFICATION = 1;
    private static final int TYPE_CUSTOMIZATION = 2;
    
}
