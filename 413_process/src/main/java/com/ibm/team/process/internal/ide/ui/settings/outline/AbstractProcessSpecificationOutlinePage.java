package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.actions.CollapseAllAction;
import com.ibm.team.process.internal.ide.ui.settings.actions.ExpandAllAction;
import com.ibm.team.process.internal.ide.ui.settings.model.ConfigurationElementComparer;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Base class for the outline page of process definition pages
 */
public abstract class AbstractProcessSpecificationOutlinePage extends
        ContentOutlinePage {

    /**
     * State accessor used in case there is no project activity (i.e. local project) or state container working copy.
     */
    private class NullProcessStateAccessor extends AbstractProcessStateAccessor {
        @Override
        public IIterationConfiguration getCurrentIteration(IDevelopmentLineConfiguration devLine) {
            return null;
        }

        @Override
        public boolean isCompletedIteration(IIterationConfiguration iteration) {
            return false;
        }

        @Override
        public boolean isCurrentIteration(IIterationConfiguration iteration) {
            return false;
        }
    }

    /**
     * Model change listener which triggers refresh of the outline
     */
    private class ProcessSpecificationModelListener implements
            IProcessModelChangeListener {
        /**
         * Fires on every model change. refreshOutlineView skips a disposed viewer and queues the
         * refresh on the control's display.
         */
        public void modelChanged(ProcessModelChangeEvent event) {
            // Need to refresh the viewer as the model has changed
            refreshOutlineView();
        }
    }

    /**
     * Kept as one instance so the same listener can be removed from the old handle and again in
     * dispose.
     */
    private final IProcessModelChangeListener fProcessSpecificationModelListener = new ProcessSpecificationModelListener();
    private AbstractProcessSpecificationOutlinePageDelegate fOutlinePageDelegate;
    private IProcessContainerWorkingCopy fProcessStateContainerWorkingCopy;
    private AbstractProcessStateAccessor fProcessStateAccessor;
    private AbstractProcessModelLabelProvider fLabelProvider;
    /**
     * True until the initial expansion has been tried for the current input. It is reset on a new
     * input and while the model has no root.
     */
    private boolean fNeedsExpanding = true;

    /**
     * Answers the process state accessor created for the current process state container working copy.
     * 
     * @return the accessor or <code>null</code> if none has been created yet
     */
    protected final AbstractProcessStateAccessor getProcessStateAccessor() {
        return fProcessStateAccessor;
    }

    /**
     * Answers the process state container working copy.
     * 
     * @return the working copy
     */
    protected final IProcessContainerWorkingCopy getProcessStateContainerWorkingCopy() {
        return fProcessStateContainerWorkingCopy;
    }

    /**
     * Creates the outline page control
     * 
     * @param parent
     *            the parent composite
     */
    public void createControl(Composite parent) {
        // super creates the tree viewer. getTreeViewer returns null before this call.
        super.createControl(parent);
        TreeViewer viewer = getTreeViewer();
        // Set content and label providers for the tree viewer
        AbstractProcessModelContentProvider contentProvider = createProcessModelContentProvider();
        viewer.setContentProvider(contentProvider);
        // note that fProcessStateAccessor may have been set prior to creating the control
        if (fProcessStateAccessor != null) {
            fLabelProvider = createProcessModelLabelProvider(fProcessStateAccessor);
        } else {
            // Falls back to a stub accessor because getImageDescriptor calls the accessor without
            // a null check.
            fLabelProvider = createProcessModelLabelProvider(new NullProcessStateAccessor());
        }
        viewer.setLabelProvider(fLabelProvider);
        // Setup the element comparer of the viewer
        viewer.setComparer(new ConfigurationElementComparer());
        // Setup the initial expand level
        viewer.setAutoExpandLevel(2);
        // Set model input
        updateOutlineInput();
    }

    /**
     * Sets the various actions like Expand and Collapse
     * 
     * @param actionBars
     *            the action bars of the content outline page
     */
    public void setActionBars(IActionBars actionBars) {
        // Setup Expand and Collapse actions
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        toolBarManager.add(new CollapseAllAction(getTreeViewer()));
        toolBarManager.add(new ExpandAllAction(getTreeViewer()));
        
        // This key is repeated as a literal in run(), and the two must stay equal. The checkbox
        // reads the store only once, here.
        String preference = "linkWithSpecificationEditor"; //$NON-NLS-1$
        final Action linkWithEditorAction = new Action(Messages.AbstractProcessSpecificationOutlinePage_0, IAction.AS_CHECK_BOX) {
            public void run() {
                ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue("linkWithSpecificationEditor", isChecked()); //$NON-NLS-1$
            }
        };
        linkWithEditorAction.setChecked(ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean(preference));
        linkWithEditorAction.setImageDescriptor(ImagePool.LINK_WITH_EDITOR_ENABLED);
        linkWithEditorAction.setDisabledImageDescriptor(ImagePool.LINK_WITH_EDITOR_DISABLED);
        actionBars.getMenuManager().add(new ActionContributionItem(linkWithEditorAction));
    }

    /**
     * Updates the input (process model handle) of the outline view
     */
    public void updateOutlineInput() {
        // Compares identity: setting the same handle again does nothing. A null editor handle
        // keeps the current input and listener.
        ProcessModelHandle oldInput = getViewerModel();
        ProcessModelHandle newInput = getEditorProcessModelHandle();
        if (newInput != null && oldInput != newInput) {
            if (oldInput != null) {
                // Moves the listener to the new handle so the page never listens to two models at
                // once.
                oldInput.removeModelChangeListener(fProcessSpecificationModelListener);
            }
            newInput.addModelChangeListener(fProcessSpecificationModelListener);
            TreeViewer viewer = getTreeViewer();
            if (viewer != null && !isDisposed(viewer)) {
                viewer.setInput(newInput);
                // A new input re-arms the initial expansion. State information is updated before
                // the refresh so labels use the new accessor.
                fNeedsExpanding = true;
                updateProcessStateInformation();
                asyncRefreshViewer(getTreeViewer());
            }
        }
    }

    /**
     * Updates the process state information such as the {@link IProcessContainerWorkingCopy} and the {@link AbstractProcessStateAccessor}.
     */
    protected void updateProcessStateInformation() {
        // update the working copy if necessary
        if (useStateInformation() && updateProcessStateContainerWorkingCopy()) {
        	// if there's a valid process state container working copy create a new accessor
            synchronized (this) {
                // Replaces the accessor under the page lock and passes it to the label provider,
                // so both use the same working copy.
                fProcessStateAccessor = createProcessStateAccessor(fProcessStateContainerWorkingCopy);
                if (fLabelProvider != null) {
                    fLabelProvider.setProcessStateAccessor(fProcessStateAccessor);
                }
            }
        }
    }

    /**
     * Updates the process state container working copy returning {@code true} iff there is a valid
     * process state container working copy afterwards.
     * 
     * @return {@code true} iff there is a valid process state container working copy afterwards
     */
    private boolean updateProcessStateContainerWorkingCopy() {
        // Returns false if acquisition throws (the error is logged) or if an equal working copy is
        // already held. Otherwise it returns true whenever a copy was acquired.
        IProcessContainerWorkingCopy workingCopy = null;
        try {
            workingCopy = aquireProcessStateContainerWorkingCopy();
            if (isValidInput()) {
                synchronized (this) {
                    // equals, not identity. An equal copy counts as unchanged, and the held copy,
                    // delegate and listeners stay in place.
                    if (fProcessStateContainerWorkingCopy != null && fProcessStateContainerWorkingCopy.equals(workingCopy)) {
                        // we already have a matching working copy and there is nothing else to do
                        return false;
                    }
                }
                // Teardown order: remove listeners from the old copy, dispose the delegate, free
                // the old copy, then store the new copy and attach a new delegate. This keeps
                // listeners off a freed copy and matches the delegate's rule that each added copy
                // is removed.
                synchronized (this) {
                    if (fProcessStateContainerWorkingCopy != null && fOutlinePageDelegate != null) {
                        // first remove listeners from old working copy - if there is any
                        fOutlinePageDelegate.removeProcessStateWorkingCopyListeners(fProcessStateContainerWorkingCopy);
                    }
                    if (fOutlinePageDelegate != null) {
                    	// then release references to old state
                        fOutlinePageDelegate.dispose();
                    }
                    if (fProcessStateContainerWorkingCopy != null) {
                    	// and give up old working copy if necessary
                        freeProcessStateContainerWorkingCopy(fProcessStateContainerWorkingCopy);
                    }
                    // finally set the new working copy and outline page delegate
                    fProcessStateContainerWorkingCopy = workingCopy;
                    // The delegate may be null. In that case no listeners are attached and later
                    // removals are skipped.
                    fOutlinePageDelegate = createOutlinePageDelegate(fProcessStateContainerWorkingCopy);
                    if (fOutlinePageDelegate != null) {
                        // and add listeners to the new one
                        fOutlinePageDelegate.addProcessStateWorkingCopyListeners(fProcessStateContainerWorkingCopy);
                    }
                }
            }
        } catch (TeamRepositoryException e) {
            // Failure is only logged, and the previously held copy and delegate stay in effect.
            ProcessIdeUIPlugin.getDefault().log(e);
        }
        if (workingCopy != null) {
            return true;
        }
        return false;
    }


    /**
     * Asynchronously refreshes the tree viewer
     */
    protected final void asyncRefreshViewer(final TreeViewer viewer) {
        // The input must be a ProcessModelHandle or null; any other input fails this cast.
        ProcessModelHandle viewerModel = (ProcessModelHandle) viewer.getInput();
        if (viewerModel != null && viewerModel.getModelRoot() != null){
            // Expansion is tried once per input. The flag is cleared before trying, so an empty
            // expand list is not retried until the input changes or the root goes missing.
            if (fNeedsExpanding) {
                fNeedsExpanding = false;
                // When an expansion is queued, no refresh is queued; the expansion runs later on
                // the control's display.
                if (initialExpandToLevel(viewer)) {
                    return;
                }
            }
        } else {
            // Without model we need to expand
            fNeedsExpanding = true;
        }
        DisplayHelper.asyncExec(viewer.getControl(), new Runnable() {
            public void run() {
                viewer.refresh();
            }
        });

    }

    private boolean initialExpandToLevel(final TreeViewer viewer) {
        // The list is built now but expanded later in the queued runnable.
        final List elementsToExpand = getElementsToExpand();
        // In case there is a given set, expand the elements in the tree viewer
        if (elementsToExpand.size() > 0) {
            DisplayHelper.asyncExec(viewer.getControl(), new Runnable() {
                public void run() {
                    expandElements(viewer, elementsToExpand);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Expands the given elements of the viewer completely
     * 
     * @param viewer
     *            the viewer used for expanding elements
     * @param elements
     *            the elements to be expanded
     */
    private void expandElements(final TreeViewer viewer,
            List elements) {
        // The control may be disposed between queueing and running.
        if (isDisposed(viewer)) {
            return;
        }
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            // -1 is AbstractTreeViewer.ALL_LEVELS, so each element's whole subtree is expanded.
            viewer.expandToLevel(element, -1);
        }
    }

    /**
     * Answers whether the given viewer is <code>null</code> or the underlying control of the viewer is disposed
     * @param viewer the viewer to check for
     * @return <code>true</code> iff the viewer is <code>null</code> or its control is disposed
     */
    private boolean isDisposed(TreeViewer viewer) {
        if (viewer != null) {
            Control control = viewer.getControl();
            if (control == null || control.isDisposed()) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Answers the model handle used by the viewer
     * 
     * @return the ProcessModelHandle used as the viewer's input
     */
    private ProcessModelHandle getViewerModel() {
        TreeViewer viewer = getTreeViewer();
        if (viewer != null) {
            return (ProcessModelHandle) viewer.getInput();
        }
        return null;
    }

    /*
     * @see IPage#dispose()
     */
    public void dispose() {
        // The listener is removed first so model changes during teardown queue no more refreshes.
        ProcessModelHandle viewerModel = getViewerModel();
        if (viewerModel != null) {
            viewerModel.removeModelChangeListener(fProcessSpecificationModelListener);
        }
        // remove listeners and release working copy if necessary
        synchronized (this) {
            // The field is cleared after freeing so a repeated dispose does not free the copy
            // twice. Only the delegate's listeners are removed here; the delegate itself is not
            // disposed.
            if (fProcessStateContainerWorkingCopy != null) {
                if (fOutlinePageDelegate != null) {
                    fOutlinePageDelegate.removeProcessStateWorkingCopyListeners(fProcessStateContainerWorkingCopy);
                }
                freeProcessStateContainerWorkingCopy(fProcessStateContainerWorkingCopy);
                fProcessStateContainerWorkingCopy = null;
            }
        }
        // Don't forget to call the superclass handler
        super.dispose();
    }

    /**
     * Answers the content provider for the viewer
     * 
     * @return the used content provider
     */
    protected AbstractProcessModelContentProvider getContentProvider() {
        TreeViewer viewer = getTreeViewer();
        if (viewer != null) {
            return (AbstractProcessModelContentProvider) viewer.getContentProvider();
        }
        return null;
    }

    /**
     * Answers a valid viewer element from the given process element
     * 
     * @param element
     *            the element for which we want to find a viewer element
     * @return the element to be used as the viewer element
     */
    protected AbstractElement getViewerElement(AbstractElement element) {
        // Walks up the parents until the content provider accepts an element. For example, a child
        // of an unlisted type maps to its nearest listed ancestor. Returns null before the viewer
        // exists or when no ancestor matches.
        AbstractProcessModelContentProvider contentProvider = getContentProvider();
        if (contentProvider == null) {
            return null;
        }
        if (element == null) {
            return null;
        }
        if (contentProvider.contains(element)) {
            return element;
        }
        // Recursion depth equals the element's nesting depth.
        return getViewerElement(element.getParentElement());
    }

    /**
     * Selects the given element in the outline view
     * 
     * @param element
     *            the single element which might be part of the outlines
     */
    public void select(AbstractElement element) {
        AbstractElement viewerElement = getViewerElement(element);
        TreeViewer viewer = getTreeViewer();
        if (viewerElement != null && viewer != null) {
            ISelection selection = viewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                List selectedElements = ss.toList();
                // An item that is already selected, even within a multi-selection, is left alone
                // and not revealed again.
                if (!selectedElements.contains(viewerElement)) {
                    selection = (element == null)
                        ? StructuredSelection.EMPTY
                        : new StructuredSelection(viewerElement);
                    // true reveals the element, expanding and scrolling the tree as needed.
                    viewer.setSelection(selection, true);
                }
            }
        }
    }

    /**
     * Refresh the outline view
     */
    public void refreshOutlineView() {
        final TreeViewer viewer = getTreeViewer();
        if (!isDisposed(viewer)) {
            asyncRefreshViewer(viewer);    
        }
    }

    /**
     * Creates the content provider for the outline view
     * 
     * @return the content provider used to used within the outline page
     */
    protected abstract AbstractProcessModelContentProvider createProcessModelContentProvider();

    /**
     * Creates the label provider for the outline view
     * 
     * @return the label provider used to used within the outline page
     */
    protected abstract AbstractProcessModelLabelProvider createProcessModelLabelProvider(AbstractProcessStateAccessor stateAccessor);

    /**
     * Answers the list of elements that should get expanded for the given page
     * 
     * @return list of elements
     */
    protected abstract List getElementsToExpand();

    /**
     * Answers whether the input for this outline page is valid
     * 
     * @return true if the input is valid, false otherwise
     */
    protected abstract boolean isValidInput();

    /**
     * Retrieves the process model handle of the corresponding editor. The model handle might not be available and {@code null} can be returned.
     * 
     * @return the process model handle or <code>null</code>
     */
    protected abstract ProcessModelHandle getEditorProcessModelHandle();

    /**
     * Resolves whether the outline page should support the retrieval of state related information.
     * 
     * @return {@code true} iff the outline page should support the retrieval of state related information
     */
    protected abstract boolean useStateInformation();

    /**
     * Aquires the process state container working copy.
     * <p>
     * Note that the outline has to release the working copy as soon as its not used anymore and when the outline is disposed.
     * </p>
     * 
     * @return the acquired process state container working copy
     * @throws TeamRepositoryException
     */
    protected abstract IProcessContainerWorkingCopy aquireProcessStateContainerWorkingCopy() throws TeamRepositoryException;
    
    /**
     * Frees up an acquired working copy.
     * 
     * @param stateContainerWorkingCopy the working copy to be freed
     */
    protected abstract void freeProcessStateContainerWorkingCopy(IProcessContainerWorkingCopy stateContainerWorkingCopy);

    /**
     * Creates the outline page delegate for the given process state container working copy. May return {@code null} if not necessary for an 
     * outline page implementation.
     * 
     * @param stateContainerWorkingCopy the process state container working copy for which the delegate will be created
     * @return the created outline page delegate or {@code null}.
     */
    protected abstract AbstractProcessSpecificationOutlinePageDelegate createOutlinePageDelegate(IProcessContainerWorkingCopy stateContainerWorkingCopy);

	/**
	 * Creates the process state accessor for the given process state container working copy. 
	 * 
	 * @param stateContainerWorkingCopy the process state container working copy for which the accessor will be created
	 * @return the created process state accessor
	 */
	protected abstract AbstractProcessStateAccessor createProcessStateAccessor(IProcessContainerWorkingCopy stateContainerWorkingCopy);

}
