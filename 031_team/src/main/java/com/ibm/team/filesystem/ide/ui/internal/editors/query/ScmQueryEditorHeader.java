/*
 * Supplies the header of a query editor: a Run push button on the form toolbar, a context menu
 * with edit, rename and folder actions removed, and listeners that keep the Run button's
 * enablement in step with the query working copy. The constructor stores the working copy and
 * builds the header through the base class. It then hooks the menu listener and registers the
 * change listener on the working copy, and dispose unhooks the menu listener again. Pressing Run
 * calls doRunQuery, which each subclass implements for its kind of search. The menu selection and
 * the drag source both expose the working copy's query item wrapper, and neither is offered while
 * a query is still being created.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemNamePart;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

public abstract class ScmQueryEditorHeader extends ScmItemEditorHeader {

    /**
     * Action id for the run query toolbar action
     */
    public static final String RUN_QUERY_ACTION_ID = "RUN_SCM_QUERY"; //$NON-NLS-1$

    /* Fields */
    private final UIContext                     fUIContext;
    /**
     * The same object the base class holds as its working copy, kept here with the query type so
     * query-only calls such as isSearchCriteriaValid, isCreation and getQueryItemWrapper need no
     * cast.
     */
    private ScmQueryWorkingCopy                 fScmQueryWorkingCopy;

    /**
     * Stays null until the toolbar asks the Run contribution to create its control.
     */
    private Button                              fRunButton;
    /**
     * The listeners in these three fields are built on first request and cached, so repeated calls
     * to their getters return the same instance.
     */
    private IChangeListener                     fDirtyChangeListner;
    private IChangeListener                     fBusyChangeListener;
    private IChangeListener                     fChangeListener;

    /**
     * Runs before each showing of the form's context menu, so the listed action ids are stripped
     * every time the menu appears, not just once.
     */
    private IMenuListener fMenuListener = new IMenuListener() {
        public void menuAboutToShow(IMenuManager manager) {
            //Remove actions from context menu
            String[] actionsToRemove = new String[] { 
                     "com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper.actions.EditQueryItemAction",  //$NON-NLS-1$
                     "com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper.actions.RenameQueryItemAction", //$NON-NLS-1$
                     "com.ibm.team.filesystem.actions.addToFolder", //$NON-NLS-1$
                     "com.ibm.team.filesystem.actions.removeFromFolder", "com.ibm.team.filesystem.actions.moveToFolder" }; //$NON-NLS-1$ //$NON-NLS-2$
            
            removeUnwantedMenus(manager,actionsToRemove);
        }
    };

    public ScmQueryEditorHeader(
            final IEditorPart editor, final IManagedForm header,
            final ScmQueryWorkingCopy workingCopy, final ScmItemNamePart namePart,
            final UIContext uiContext) {
        super(editor, header, workingCopy, namePart);
        // Set before createEditorHeader runs, so any override it reaches, such as isMenuNeeded or
        // isDragSupportNeeded, sees the query working copy rather than null.
        fScmQueryWorkingCopy = workingCopy;
        fUIContext = uiContext;
        createEditorHeader();

        // The form may have no menu manager, in which case no listener is added; dispose makes the
        // same null check before removing it.
        IMenuManager menuManager = getHeader().getForm().getForm().getMenuManager();
        if (menuManager != null) {
            menuManager.addMenuListener(fMenuListener);
        }

        // From now on, changes to the search criteria or to validity re-evaluate whether Run can
        // be pressed.
        fScmQueryWorkingCopy.addListener(getChangeListener());
    }

    @Override
    public void addButtons(final IToolBarManager toolbarManager) {
        final IEditorPart editor = getEditor();
        final IManagedForm header = getHeader();
        final ScmItemWorkingCopy workingCopy = getWorkingCopy();
        // The Run contribution is added only when editor, header form and working copy are all
        // present; otherwise the toolbar gets no Run button.
        if (editor != null && header != null && workingCopy != null) {
            final ControlContribution runAction = new ControlContribution(RUN_QUERY_ACTION_ID) {

                @Override
                protected Control createControl(final Composite parent) {
                    // Built with the header form's toolkit so the button matches the form's look;
                    // passing null to setBackground returns it to the default colour.
                    fRunButton =
                        header.getToolkit().createButton(parent, Messages.ScmQueryEditorHeader_RUN_BUTTON_TEXT, SWT.PUSH);
                    fRunButton.setBackground(null);
                    fRunButton.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(final SelectionEvent e) {
                            doRunQuery();
                        }
                    });
                    return fRunButton;
                }
            };
            toolbarManager.add(runAction);
        }
    }

    /**
     * Run the query against the server for results. Must be implemented by the editor header implementations to perform the category specific search.
     */
    protected abstract void doRunQuery();

    /**
     * Updates the enablement of the editor's GUI controls.
     */
    @Override
    public void updateEnablement() {
        super.updateEnablement();
        // Run is enabled only when the copy is idle and its criteria are valid: idle with valid
        // criteria gives enabled, while busy or invalid criteria gives disabled.
        fRunButton.setEnabled(!getWorkingCopy().isBusy() && getScmQueryWorkingCopy().isSearchCriteriaValid());
    }

    @Override
    public IChangeListener getBusyListener() {
        if (fBusyChangeListener == null) {
            fBusyChangeListener = new IChangeListener() {
                public void changed(final Object source, final Object property) {
                    // Property constants are compared by reference, so only the BUSY event reaches
                    // onBusyStateChanged and all others are ignored.
                    if (property == ScmQueryWorkingCopy.PROPERTY.BUSY) {
                        onBusyStateChanged();
                    }
                }
            };
        }
        return fBusyChangeListener;
    }

    @Override
    public IChangeListener getDirtyListener() {
        if (fDirtyChangeListner == null) {
            fDirtyChangeListner = new IChangeListener() {
                public void changed(final Object source, final Object property) {
                    // Only the dirty property is forwarded; every other change event passes
                    // through without effect.
                    if (property == ScmQueryWorkingCopy.PROP_DIRTY) {
                        onDirtyStateChanged();
                    }
                }
            };
        }
        return fDirtyChangeListner;
    }
    
    /**
     * Get the query working copy listener to update enablement when the search criteria or validity change.
     * 
     * @return the query working copy listener.
     */
    public IChangeListener getChangeListener() {
        if (fChangeListener == null) {
            fChangeListener = new IChangeListener() {
                public void changed(final Object source, final Object property) {
                    // Events can arrive after the form has been disposed, and updateEnablement
                    // touches widgets, so the disposed check must hold before updating.
                    if ((property == ScmQueryWorkingCopy.PROPERTY.QUERY_SEARCH_CRITERIA || property == ScmQueryWorkingCopy.PROP_VALID) && !getHeader().getForm().isDisposed()) {
                            updateEnablement();
                    }
                }
            };
        }
        return fChangeListener;
    }

    @Override
    public boolean isMenuNeeded() {
        // Returns true only for an existing query whose menu has not yet been created, so a query
        // under creation gets no menu, and once isMenuCreated reports true this returns false.
        if (!isMenuCreated() && !fScmQueryWorkingCopy.isCreation()) {
            return true;
        }
        return false;
    }

    @Override
    public ISelectionProvider getMenuSelectionProvider() {
        // A new provider is returned on each call, and its selection is read from the working copy
        // each time it is asked.
        return new ISelectionProvider() {
            public ISelection getSelection() {
                if (fScmQueryWorkingCopy.getQueryItemWrapper() != null) {
                    return new StructuredSelection(fScmQueryWorkingCopy.getQueryItemWrapper());
                }
                // With no wrapper yet, the menu sees an empty selection instead of a selection
                // holding null.
                return StructuredSelection.EMPTY;
            }

            public void addSelectionChangedListener(final ISelectionChangedListener listener) {
                // no listeners used.
            }

            public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
                // no listeners used.
            }

            public void setSelection(final ISelection selection) {
                // no implementation
            }
        };
    }

    @Override
    public boolean isDragSupportNeeded() {
        // Same rule as the menu: drag support is wanted only for an existing query that has not
        // had it added.
        if (!isDragSupportAdded() && !fScmQueryWorkingCopy.isCreation()) {
            return true;
        }
        return false;
    }

    @Override
    public Object getDragObject() {
        // May be null while the working copy has no query item wrapper.
        return fScmQueryWorkingCopy.getQueryItemWrapper();
    }

    /**
     * @return The {@link UIContext} of the editor header.
     */
    public UIContext getUIContext() {
        return fUIContext;
    }

    /**
     * @return The {@link ScmQueryWorkingCopy} used in the editor.
     */
    public ScmQueryWorkingCopy getScmQueryWorkingCopy() {
        return fScmQueryWorkingCopy;
    }

    /**
     * @return The Run button widget.
     */
    public Button getRunButton() {
    	return fRunButton;
    }
    
    @Override
	public void dispose() {
        // Mirrors the constructor: the same null check on the menu manager, and the listener is
        // removed before the base class disposes the rest.
        IMenuManager menuManager = getHeader().getForm().getForm().getMenuManager();
        if (menuManager != null)
            menuManager.removeMenuListener(fMenuListener);
		super.dispose();
	}
}
