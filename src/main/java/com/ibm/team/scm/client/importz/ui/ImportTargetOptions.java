/*
 * Builds a two-choice radio group that records in the shared ImportConfiguration whether the
 * import goes into a workspace or into an archive. The constructor creates the widgets and
 * registers a configuration listener, which is removed when the parent is disposed. It sets no
 * selection, so initControls must be called afterwards to load the current choice. Both buttons
 * are enabled only while this area is enabled and the configuration asks for full history. That is
 * recomputed on every configuration change and every change of the enabled flag.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ImportTargetOptions extends AbstractOptionsArea {

    private Button importToWorkspaceOption;
    private Button importToArchiveOption;
    private ImportConfiguration configuration;
    private Group importGroup;
    private boolean enabled = true;

    public ImportTargetOptions(Composite parent, final ImportConfiguration importConfiguration) {
        this.configuration = importConfiguration;
        importGroup = createGroup(parent, SCMImportMessages.ImportTargetOptions_0, 1);

        importToWorkspaceOption = new Button(importGroup, SWT.RADIO);
        importToWorkspaceOption.setText(SCMImportMessages.ImportTargetOptions_1);
        importToWorkspaceOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        importToWorkspaceOption.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                configuration.setImportIntoWorkspace(importToWorkspaceOption.getSelection());
            }
        });

        importToArchiveOption = new Button(importGroup, SWT.RADIO);
        importToArchiveOption.setText(SCMImportMessages.ImportTargetOptions_2);
        importToArchiveOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Both listeners store the workspace button's state. Picking the archive button deselects
        // the workspace button in the same radio group, so false is stored.
        importToArchiveOption.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                configuration.setImportIntoWorkspace(importToWorkspaceOption.getSelection());
            }
        });

        // keep the enablement of the target options in sync with the configuration
        IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
            // Recomputes enablement on any property change, not only the full-history one.
            public void propertyChange(PropertyChangeEvent event) {
                updateEnablements();
            }
        };
        configuration.addPropertyChangeListener(propertyChangeListener);
        // Dropping the listener on dispose stops the configuration from calling updateEnablements
        // on disposed buttons.
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                configuration.removePropertyChangeListener(propertyChangeListener);
            }
        });

    }

    public void initControls() {
        importToWorkspaceOption.setSelection(configuration.isImportIntoWorkspace());
        importToArchiveOption.setSelection(!configuration.isImportIntoWorkspace());
        updateEnablements();
    }

    private void updateEnablements() {
        importToWorkspaceOption.setEnabled(enabled && configuration.isImportFullHistory());
        importToArchiveOption.setEnabled(enabled && configuration.isImportFullHistory());
    }

    public void setEnabled(boolean enabled) {
        // Skips the work when the flag is unchanged. The flag is combined with the full-history
        // setting in updateEnablements.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            updateEnablements();
        }
    }
}
