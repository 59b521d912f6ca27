/*
 * Shows the process state model of the process state editor as an outline tree and keeps that tree
 * in step with the model. The tree viewer gets state content and label providers plus a comparer
 * that matches elements by a derived id, so rebuilt model objects are recognised as the same tree
 * nodes. The page registers as change listener on the editor's state model handle, moves that
 * registration when the editor's handle changes, and removes it on dispose. Viewer updates are
 * posted to the display thread. The tree is expanded fully the first time the model has a root.
 * select maps an editor element to its nearest ancestor shown in the tree.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.common.model.state.IterationStateElement;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinition;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinitions;
import com.ibm.team.process.internal.common.model.state.ProcessStateElement;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.ProcessStateEditor;
import com.ibm.team.process.internal.ide.ui.settings.actions.CollapseAllAction;
import com.ibm.team.process.internal.ide.ui.settings.actions.ExpandAllAction;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class ProcessStateContentOutlinePage extends ContentOutlinePage implements IProcessModelChangeListener {

    /**
     * Identifies tree elements by a string built from ids and names instead of object identity, so
     * a freshly built element with the same id keeps the expansion and selection of the old one.
     */
    private static class ModelElementComparer implements IElementComparer {
        public int hashCode(Object element) {
            String qualifiedId = getQualifiedId(element);
            if (qualifiedId != null) {
                return qualifiedId.hashCode();
            }
            // Elements whose id is null share hash code 0.
            return 0;
        }

        public boolean equals(Object first, Object second) {
            // Identical references match at once, including two nulls.
            if (first == second) {
                return true;
            }
            if (first == null) {
                return false;
            }
            String aId = getQualifiedId(first);
            String bId = getQualifiedId(second);
            // Matches when both ids are equal. Objects of types not listed below all get the empty
            // string and so compare equal to one another.
            return aId.equals(bId);
        }

        private String getQualifiedId(Object element) {
            if (element instanceof ProcessStateElement) {
                return ((ProcessStateElement)element).getName();
            } else if (element instanceof DevelopmentLineStateElement) {
                String lineId = ((DevelopmentLineStateElement)element).getId();
                // Null, empty and whitespace-only line ids all become MISSING_ID.
                if (lineId == null || lineId.trim().equals("")) { //$NON-NLS-1$
                    lineId = MISSING_ID;
                }
                return lineId;
            } else if (element instanceof IIterationState) {
                IterationStateElement iteration = (IterationStateElement)element;
                String iterationId = iteration.getId();
                if (iterationId == null || iterationId.trim().equals("")) { //$NON-NLS-1$
                    iterationId = MISSING_ID;
                }
                // Prefixes the parent's id, so nested iterations include the whole chain. For
                // example, parent line id "main", name "Sprint 1" and id "s1" give "mainSprint
                // 1s1".
                return getQualifiedId(iteration.getParentElement()) + iteration.getName() + iterationId;
            } else if (element instanceof IterationTypeDefinitions) {
                IterationTypeDefinitions definitions = (IterationTypeDefinitions)element;
                return definitions.getName();
            } else if(element instanceof IterationTypeDefinition) {
                IterationTypeDefinition definition = (IterationTypeDefinition)element;
                String typeId = definition.getTypeId();
                if(typeId == null || typeId.trim().equals("")) { //$NON-NLS-1$
                    typeId = MISSING_ID;
                }
                return typeId;
            }
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * In JFace, -1 means all levels, so auto-expansion and the first expansion open the whole
     * tree.
     */
    private static final int DEFAULT_EXPANSION_LEVEL = -1;
    /**
     * Replaces blank ids so they still form a non-empty key.
     */
    private static final String MISSING_ID = "<missing_id>"; //$NON-NLS-1$
    private ProcessStateEditor fProcessStateEditor;
    /**
     * True until a model with a root has been shown. It triggers a single full expansion and is
     * set back to true whenever the model loses its root.
     */
    protected boolean fIsEmptyModel = true;

    public ProcessStateContentOutlinePage(ProcessStateEditor processStateEditor) {
        this.fProcessStateEditor = processStateEditor;
    }

    public void createControl(Composite parent) {
        // The viewer exists only after the super call. Providers and comparer are set before
        // updateOutlineInput so that the first input is shown with them.
        super.createControl(parent);
        TreeViewer viewer = getTreeViewer();
        viewer.setContentProvider(new ProcessStateModelContentProvider());
        viewer.setLabelProvider(new ProcessStateModelLabelProvider());
        viewer.setAutoExpandLevel(DEFAULT_EXPANSION_LEVEL);
        viewer.setComparer(new ModelElementComparer());
        updateOutlineInput();
    }

    @Override
    public void setActionBars(IActionBars actionBars) {
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        toolBarManager.add(new CollapseAllAction(getTreeViewer()));
        toolBarManager.add(new ExpandAllAction(getTreeViewer()));

        Action linkWithEditorAction = new Action(Messages.ProcessStateContentOutlinePage_1, SWT.TOGGLE) {
            @Override
            public void run() {
                // Stores the toggle state in the plugin preference store, keyed by
                // "linkWithStateEditor".
                ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue("linkWithStateEditor", isChecked()); //$NON-NLS-1$
            }
        };
        // The initial checked state is read from the same preference, so the toggle survives
        // reopening the page.
        linkWithEditorAction.setChecked(ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("linkWithStateEditor")); //$NON-NLS-1$
        linkWithEditorAction.setImageDescriptor(ImagePool.LINK_WITH_EDITOR_ENABLED);
        linkWithEditorAction.setDisabledImageDescriptor(ImagePool.LINK_WITH_EDITOR_DISABLED);
        actionBars.getMenuManager().add(linkWithEditorAction);
    }

    public void updateOutlineInput() {
        ProcessStateModelHandle viewerModel = getViewerModel();
        ProcessStateModelHandle editorModel = fProcessStateEditor.getStateModelHandle();
        // Nothing happens when the editor has no model yet or the viewer already shows it, which
        // keeps the listener from being registered twice on the same handle.
        if (editorModel != null && viewerModel != editorModel) {
            if (viewerModel != null) {
                viewerModel.removeModelChangeListener(this);
            }
            // The listener moves to the new handle immediately, while the viewer's input changes
            // only when the posted runnable runs.
            editorModel.addModelChangeListener(this);
            // Update outline content async in display thread
            getSite().getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    TreeViewer viewer = getTreeViewer();
                    if (viewer != null) {
                        Control control = viewer.getControl();
                        // The page may be disposed before the posted runnable runs, so the control
                        // is checked again.
                        if (control != null && !control.isDisposed()) {
                            viewer.setInput(editorModel);
                            // setInput already refreshes the viewer, so only the expansion
                            // bookkeeping runs here.
                            handleModelChange(false);
                        }
                    }
                }
            });
        }
    }

    private void handleModelChange(boolean refreshViewer) {
        TreeViewer viewer = getTreeViewer();
        if (viewer != null) {
            Control control = viewer.getControl();
            if (control != null && !control.isDisposed()) {
                ProcessStateModelHandle modelHandle = (ProcessStateModelHandle) viewer.getInput();
                if (modelHandle != null && modelHandle.getModelRoot() != null) {
                    // Expands fully only on the transition from empty to filled. Later changes
                    // keep the user's expansion state.
                    if (fIsEmptyModel) {
                        viewer.expandToLevel(DEFAULT_EXPANSION_LEVEL);
                        fIsEmptyModel = false;
                    }
                } else {
                    fIsEmptyModel = true;
                }
                if (refreshViewer) {
                    viewer.refresh();
                }
            }
        }
    }

    private ProcessStateModelHandle getViewerModel() {
        TreeViewer viewer = getTreeViewer();
        if (viewer != null) {
            // Null before the viewer is created or before any input has been set.
            return (ProcessStateModelHandle) viewer.getInput();
        }
        return null;
    }

    @Override
    public void dispose() {
        ProcessStateModelHandle viewerModel = getViewerModel();
        if (viewerModel != null) {
            // Unregisters from the handle the viewer shows, before the viewer is disposed by
            // super.dispose().
            viewerModel.removeModelChangeListener(this);
        }
        super.dispose();
    }

    public void modelChanged(ProcessModelChangeEvent event) {
        TreeViewer viewer = getTreeViewer();
        if (viewer != null) {
            Control control = viewer.getControl();
            if (control != null && !control.isDisposed()) {
                // Widgets may only be touched on the display thread, so the refresh is posted
                // there. handleModelChange checks again for disposal when it runs.
                getSite().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        handleModelChange(true);
                    }
                });
            }
        }
    }

    protected ProcessStateModelContentProvider getContentProvider() {
        TreeViewer viewer = getTreeViewer();
        if (viewer != null) {
            return (ProcessStateModelContentProvider) viewer.getContentProvider();
        }
        return null;
    }

    protected AbstractElement getViewerElement(AbstractElement element) {
        ProcessStateModelContentProvider contentProvider = getContentProvider();
        if (contentProvider != null && element != null) {
            if (contentProvider.contains(element)) {
                return element;
            } else {
                // Walks up the parent chain until the content provider contains an element. For
                // example, an element the tree does not list selects its listed parent. The result
                // is null when no ancestor is listed or the viewer has no content provider.
                return getViewerElement(element.getParentElement());
            }
        }
        return null;
    }

    public void select(AbstractElement element) {
        AbstractElement viewerElement = getViewerElement(element);
        TreeViewer viewer = getTreeViewer();
        if (viewerElement != null && viewer != null) {
            ISelection selection = viewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                List selectedElements = ss.toList();
                // The selection is left unchanged when the element is already selected, so the
                // viewer does not re-select and re-reveal it.
                if (!selectedElements.contains(viewerElement)) {
                    if (element == null) {
                        selection = StructuredSelection.EMPTY;
                    } else {
                        selection = new StructuredSelection(viewerElement);
                    }
                    // The true argument makes the viewer reveal the new selection.
                    viewer.setSelection(selection, true);
                }
            }
        }
    }

}
