package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Superclass for actions that start from a selection from a outline view. The subclass
 * has to provide the element type in the selection.
 */
public abstract class PlanViewModelAction <T> extends Action implements ISelectionChangedListener {

    /**
     * Length mode for enablement.
     */
    public static class LengthMode{
    
        /**
         * Used only by toString(). checkSize compares modes by identity, so a new LengthMode with
         * the same text falls through to "any number".
         */
        private String fMode;

        /**
         * Creates the length mode.
         * @param mode the type.
         */
        public LengthMode(final String mode) {
            fMode = mode;
        }
        
        @Override
        public String toString(){
            return fMode;
        }
    }

    protected static final LengthMode NONE = new LengthMode("none");  //$NON-NLS-1$

    protected static final LengthMode NONE_OR_ONE = new LengthMode("None or one");  //$NON-NLS-1$

    protected static final LengthMode ONE = new LengthMode("One");  //$NON-NLS-1$

    protected static final LengthMode ONE_OR_MORE = new LengthMode("One or more");  //$NON-NLS-1$

    protected static final LengthMode ANY_NUMBER = new LengthMode("Any number");  //$NON-NLS-1$

    private final IWorkbenchSite fSite;

    private final PlanViewModel fViewModel;

    /**
     * A null type skips the per-entry instance check in checkEnabled.
     */
    private Class<T> fType;

    private LengthMode fLengthMode;

    /**
     * Creates the action
     * 
     * @param site
     *            the site the action belongs to
     * @param viewModel
     *            the view model of the outline part the action belongs to
     * @param type
     *            the type of elements in the selection
     * @param mode
     *            the allowed length of the selection
     */
    protected PlanViewModelAction(final IWorkbenchSite site, final PlanViewModel viewModel, final Class<T> type,
            final LengthMode mode) {
        fSite = site;
        fViewModel = viewModel;
        fType = type;
        fLengthMode = mode;

    }

    /**
     * @return Returns the view model.
     */
    protected PlanViewModel getPlanViewModel() {
        return fViewModel;
    }

    /**
     * Thinks about the current state and changes the action accordingly. This is for external usage to update an enabled
     * action. The selection does not change but a change of editor or part may require an action update.
     */
    public void update() {
        // Recomputes enablement from the current view-model selection, not from any event.
        selectionChanged(getSelectedEntries());
    }

    /**
     * @return the shell for this action.
     */
    public Shell getShell() {
        // Requires a non-null view model, unlike getSelectedEntries().
        return fViewModel.getViewer().getOutline().getShell();
    }

    /**
     * Returns the workbench site of this workbench action.
     * 
     * @return the workbench site of this workbench action
     */
    public IWorkbenchSite getSite() {
        return fSite;
    }

    /**
     * Subclass should implement this method instead of run().
     * 
     * @param selectedEntries
     *            the selected view entries.
     */
    public abstract void run(Collection<IViewEntry<T>> selectedEntries);

    /**
     * Convenience method to check the enablement of the action for a single element. Called from
     * selectionChanged for each selected entry.
     * 
     * @param selectedEntry
     *            the element to check.
     * @return true if the element is enabled in the ui.
     */
    protected boolean checkElement(final IViewEntry<T> selectedEntry) {
        return true;
    }

    /**
     * Checks the enables state of this action for the current selection. This may be used to update the state of the
     * action.
     * 
     * @param selectedEntries
     *            the selection entries.
     * @return the desired enabled state.
     */
    protected boolean checkSelection(final Collection<IViewEntry<T>> selectedEntries) {
        return true;
    }

    /**
     * Allows subclasses to update any internal information related to the given selection even if the preconditions
     * indicated by the selection are not met. Should be used carefully because it is an easy way to get to NPE.
     * 
     * @param selectedEntries
     */
    protected void updateAction(final Collection<IViewEntry<T>> selectedEntries) {
        // Empty default implementation
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public final void run() {
        // Final so every subclass runs through here. It passes the current selection without
        // re-checking enablement, so the subclass run() relies on the last update having matched
        // the selection.
        run(castSelection(getSelectedEntries()));
    }

    /**
     * @return the list of currently selected entries. Returns the empty list if there is no view model.
     */
    protected Collection<IViewEntry<?>> getSelectedEntries() {
        // Raw empty list. With no view model, modes that require an entry stay disabled.
        return fViewModel != null ? fViewModel.getSelectedEntries() : Collections.EMPTY_LIST;
    }

    @SuppressWarnings("unchecked")
    private Collection<IViewEntry<T>> castSelection(final Collection<IViewEntry<?>> selectedEntries) {
        // The detour through Object is needed because Collection<IViewEntry<?>> cannot be cast
        // directly to Collection<IViewEntry<T>>. Element types are verified only by checkEnabled,
        // not here.
        return (Collection<IViewEntry<T>>)(Object)selectedEntries;
    }

    /*
     * (non Javadoc) See ISelectionChangedListener.selectionChanged
     */
    @Override
	public void selectionChanged(final SelectionChangedEvent e) {
        // The event's own selection is ignored. The selection is re-read from the view model.
        update();
    }

    /**
     * Order: size, then each entry's type, visibility and checkElement, then checkSelection.
     * updateAction is called only when every per-entry check passed.
     */
    private void selectionChanged(final Collection<IViewEntry<?>> selectedEntries) {
        boolean enabled = checkEnabled(selectedEntries);
        if (enabled) {
            Collection<IViewEntry<T>> castedSelection = castSelection(selectedEntries);
            enabled = checkSelection(castedSelection);
            updateAction(castedSelection);
        }
        setEnabled(enabled);
    }

    private boolean checkEnabled(final Collection<IViewEntry<?>> selectedEntries) {
        if (!checkSize(selectedEntries.size())) {
            return false;
        }
        for (Iterator<IViewEntry<?>> i = selectedEntries.iterator(); i.hasNext();) {
            IViewEntry<?> selectedEntry = i.next();
            // Runs before checkElement so that subclass casts of getElement() inside checkElement
            // cannot fail.
            if (fType != null && !fType.isInstance(selectedEntry.getElement())) {
                return false;
            }
            // A hidden entry in the selection disables the action.
            if (!selectedEntry.isVisible()) {
                return false;
            }
            if (!checkElement(castEntry(selectedEntry))) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private IViewEntry<T> castEntry(final IViewEntry<?> selectedEntry) {
        return (IViewEntry<T>)selectedEntry;
    }

    /**
     * Examples: ONE with 2 entries gives false, NONE_OR_ONE with 0 gives true. ANY_NUMBER and any
     * unknown mode accept every size, including 0.
     */
    private boolean checkSize(final int size) {
        if (NONE == fLengthMode) {
            if (size == 0) {
                return true;
            }
            return false;
        } else if (NONE_OR_ONE == fLengthMode) {
            if (size == 0 || size == 1) {
                return true;
            }
            return false;
        } else if (ONE == fLengthMode) {
            if (size == 1) {
                return true;
            }
            return false;
        } else if (ONE_OR_MORE == fLengthMode) {
            if (size >= 1) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

}
