/*
 * Builds a titled group with two radio buttons that choose whether an import goes into the
 * workspace or into an archive, and keeps that choice in the shared ImportConfiguration. Clicking
 * either button writes the choice back through setImportIntoWorkspace. initControls copies the
 * stored value into the buttons. A listener on the configuration re-runs updateEnablements
 * whenever any configuration property changes, and it is removed when the parent composite is
 * disposed.
 */
package com.ibm.team.scm.client.importz.internal.ui;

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

public class ImportTargetOptions extends AbstractOptionsArea
{
    private Button importToWorkspaceOption;
    private Button importToArchiveOption;
    private ImportConfiguration configuration;

    private Group importGroup;

    
    public ImportTargetOptions(Composite parent, ImportConfiguration importConfiguration)
    {
        this.configuration = importConfiguration;

        importGroup = createGroup(parent, SCMImportMessages.ImportTargetOptions_0, 1);
        importToWorkspaceOption = new Button(importGroup, SWT.RADIO);
        importToWorkspaceOption.setText(SCMImportMessages.ImportTargetOptions_1);
        importToWorkspaceOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        importToWorkspaceOption.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                configuration.setImportIntoWorkspace(importToWorkspaceOption.getSelection());
            }
        });
        
        importToArchiveOption = new Button(importGroup, SWT.RADIO);
        importToArchiveOption.setText(SCMImportMessages.ImportTargetOptions_2);
        importToArchiveOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        importToArchiveOption.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Reads the workspace button rather than this one because the two radios are
                // exclusive: selecting the archive option clears the workspace option, so false is
                // stored.
                configuration.setImportIntoWorkspace(importToWorkspaceOption.getSelection());
            }
        });
        IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				updateEnablements();
			}
		};
		configuration.addPropertyChangeListener(propertyChangeListener );
		// Detaches the configuration listener along with the parent, so later configuration
		// changes do not call updateEnablements on disposed buttons.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				configuration.removePropertyChangeListener(propertyChangeListener);
			}
		});
		
    }

    
    @Override
	public void initControls() {
        importToWorkspaceOption.setSelection(configuration.isImportIntoWorkspace());
        // Sets the archive button to the opposite of the stored flag so exactly one radio starts
        // selected.
        importToArchiveOption.setSelection(!configuration.isImportIntoWorkspace());
        updateEnablements();
    }

    
	@Override
	protected  void updateEnablements() {
		// Both choices are enabled only when the inherited enablement is on and full history is
		// being imported. Otherwise the target keeps its last value but cannot be changed.
		importToWorkspaceOption.setEnabled(isEnabled() && configuration.isImportFullHistory());
		importToArchiveOption.setEnabled(isEnabled() && configuration.isImportFullHistory());
	}
}
