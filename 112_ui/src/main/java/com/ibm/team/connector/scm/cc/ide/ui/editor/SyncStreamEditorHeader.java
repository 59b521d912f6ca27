/*
 * Builds the heading of the editor's form: it sets the title and image from the editor input, adds
 * a Refresh action and a Save button to the form toolbar, and keeps their enablement in step with
 * the working copy's dirty and busy state through two change listeners. Refresh asks for
 * confirmation before discarding unsaved changes, and Save is handed to the workbench page.
 * dispose removes both listeners.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The part that appears at the top of the form editor. It has the name of the editor,
 * and the Save button
 * 
 */
public class SyncStreamEditorHeader extends AbstractFormPart {
    private IEditorPart m_editor;
    private IManagedForm m_form;
    private Action m_refresh;
    private Button m_saveButton;
    /**
     * Owned by the form head control, so images created through it are released when that control
     * is disposed.
     */
    private LocalResourceManager m_localResourceManager;
    private final SyncStreamWorkingCopy m_workingCopy;
    private IChangeListener<Object, Object> m_dirtyListener;
    private IChangeListener<Object, Object> m_busyListener;

    public SyncStreamEditorHeader(IEditorPart editor, IManagedForm form, SyncStreamWorkingCopy workingCopy) {
        m_editor = editor;
        m_form = form;
        m_workingCopy = workingCopy;

        m_localResourceManager = new LocalResourceManager(JFaceResources.getResources(), m_form.getForm().getForm().getHead());

        FormToolkit toolkit = m_form.getToolkit();
        toolkit.decorateFormHeading(m_form.getForm().getForm());

        // Busy changes toggle the form's busy indicator and re-run updateEnablement.
        workingCopy.addListener(m_busyListener = new IChangeListener<Object, Object>() {
            public void changed(Object source, Object property) {
                if (property == SyncStreamWorkingCopy.PROPERTY.BUSY)
                    onBusyStateChanged();
            }
        });

        updateTitle();
        // The toolbar must exist before onBusyStateChanged runs, because updateEnablement
        // dereferences m_saveButton and m_refresh.
        createToolbar();
        onBusyStateChanged();
    }

    private void createToolbar() {
        IToolBarManager toolbarManager = m_form.getForm().getToolBarManager();

        m_refresh = new Action(Messages.SyncStreamEditorHeader_REFRESH_BUTTON, Action.AS_PUSH_BUTTON) {
            @Override
            public void runWithEvent(Event event) {
                // Only a dirty working copy needs confirmation; if the user declines, the refresh
                // does not run and the edits stay.
                if (m_workingCopy.isDirty()) {
                    String title = Messages.SyncStreamEditorHeader_DISCARD_CHANGES_DIALOG_TITLE;
                    String message = Messages.SyncStreamEditorHeader_DISCARD_CHANGES_DIALOG_MESSAGE;
                    if (!DialogUtil.openConfirm(m_editor.getSite().getShell(), title, message, MessageDialog.WARNING, false)) {
                        return;
                    }        
                }
                m_workingCopy.refresh();
            }
        };

        m_refresh.setImageDescriptor(ImagePool.REFRESH_ICON);
        m_refresh.setToolTipText(Messages.SyncStreamEditorHeader_REFRESH_BUTTON_TOOLTIP);
        toolbarManager.add(m_refresh);

        // Registering as the global REFRESH handler lets the workbench's Refresh command run this
        // same action.
        m_editor.getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), m_refresh);

        ControlContribution save = new ControlContribution("save") { //$NON-NLS-1$
            @Override
            protected Control createControl(Composite parent) {
                m_saveButton = m_form.getToolkit().createButton(parent, Messages.SyncStreamEditorHeader_SAVE_BUTTON, SWT.PUSH);
                m_saveButton.setBackground(null);
                m_saveButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Saving through the page, without a confirmation prompt, makes the
                        // workbench run the editor's Saveable path.
                        m_editor.getSite().getPage().saveEditor(m_editor, false);
                    }
                });
                // The first enablement here looks only at dirty state; busy state is applied later
                // by updateEnablement.
                m_saveButton.setEnabled(m_workingCopy.isDirty());
                return m_saveButton;
            }
        };
        toolbarManager.add(save);

        // Updating the manager creates the contribution's control, which sets m_saveButton before
        // updateEnablement reads it.
        toolbarManager.update(false);

        m_workingCopy.addListener(m_dirtyListener = new IChangeListener<Object, Object>() {
            public void changed(Object source, Object property) {
                if (property == SyncStreamWorkingCopy.PROP_DIRTY)
                    onDirtyStateChanged();
            }
        });        
    }

    /**
     * Save is enabled only when dirty and not busy, and Refresh only when not busy; for example,
     * dirty and busy together disable both.
     */
    private void updateEnablement() {
        boolean bDirty = m_workingCopy.isDirty();
        boolean bBusy = m_workingCopy.isBusy();
        m_saveButton.setEnabled(bDirty && !bBusy);
        m_refresh.setEnabled(!bBusy);
    }

    private void onDirtyStateChanged() {
        updateEnablement();
    }

    private void updateTitle() {
        m_form.getForm().setText(Messages.SyncStreamEditorHeader_EDITOR_TITLE + m_editor.getEditorInput().getName());
        m_form.getForm().setImage(JazzResources.getImageWithDefault(m_localResourceManager, m_editor.getEditorInput().getImageDescriptor()));
    }

    private void onBusyStateChanged() {
        boolean bBusy = m_workingCopy.isBusy();
        m_form.getForm().setBusy(bBusy);

        updateEnablement();
    }

    /**
     * Removes both listeners registered on the working copy.
     */
    @Override
    public void dispose() {
        m_workingCopy.removeListener(m_busyListener);
        m_workingCopy.removeListener(m_dirtyListener);
    }

}
