/*
 * Shows a radio-button group that chooses whether imported folders map to top-level folders or to
 * a component. The choice lives in the shared ImportConfiguration, not in the widgets. Button
 * selections write through setMapFolderToComponent, and initControls copies the configuration's
 * value back onto the buttons. Any configuration property change reruns updateEnablements. The
 * component option is enabled only while a single folder is selected, and the listener is detached
 * when the parent composite is disposed.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class FolderMappingOptions extends AbstractOptionsArea {

    private Button mapToTopLevelOption;
    private Button mapToComponentOption;

    private boolean mapFolderToComponent;

    private Group mappingGroup;
    private final ImportConfiguration configuration;

    public FolderMappingOptions(Composite parent, ImportConfiguration configuration) {
        this.configuration = configuration;
       
        // The group label and both button labels include the configuration's source repository
        // kind.
        mappingGroup = createGroup(parent, NLS.bind(SCMImportMessages.FolderMappingOptions_0,
                configuration.getSourceRepositoryKind()), 1);

        mapToTopLevelOption = new Button(mappingGroup, SWT.RADIO);
        mapToTopLevelOption.setText(NLS.bind(SCMImportMessages.FolderMappingOptions_1,
                configuration.getSourceRepositoryKind()));
        mapToTopLevelOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        mapToComponentOption = new Button(mappingGroup, SWT.RADIO);
        mapToComponentOption.setText(NLS.bind(SCMImportMessages.FolderMappingOptions_2,
                configuration.getSourceRepositoryKind()));
        mapToComponentOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        mapToTopLevelOption.setSelection(!mapFolderToComponent);
        mapToComponentOption.setSelection(mapFolderToComponent);

        // Both radio buttons use the same handler, which reads the component option's state. So
        // whichever button fires, the value passed is true exactly when the component option is
        // selected.
        mapToTopLevelOption.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setMapFolderToComponent(mapToComponentOption.getSelection());
            }
        });
        mapToComponentOption.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setMapFolderToComponent(mapToComponentOption.getSelection());
            }
        });

        // Any configuration property change, including the mapping flag these buttons set,
        // recomputes enablement.
        IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                updateEnablements();
            }
        };
        configuration.addPropertyChangeListener(propertyChangeListener);

        // Removing the listener when the parent is disposed stops the configuration from calling
        // updateEnablements on disposed buttons.
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                configuration.removePropertyChangeListener(propertyChangeListener);
            }
        });
    }

    public void initControls() {
        // The area is enabled first, then the selections are synced from the configuration, so the
        // buttons show the stored mapping.
        setEnabled(true);

        mapToTopLevelOption.setSelection(!isMapFolderToComponent());
        mapToComponentOption.setSelection(isMapFolderToComponent());
    }

    public boolean isMapFolderToComponent() {
        return configuration.isMapFolderToComponent();
    }

    public void setMapFolderToComponent(boolean mapFolderToComponent) {
        // The configuration is written only on a real change, so an event that leaves the value
        // the same does not touch it.
        if (mapFolderToComponent != configuration.isMapFolderToComponent())
            configuration.setMapFolderToComponent(mapFolderToComponent);
    }

    protected boolean isSingleFolderSelected() {
        return configuration.isSingleFolderSelected();
    }

    public void updateEnablements() {
        mapToTopLevelOption.setEnabled(isEnabled());
        // Example: with the area enabled and two folders selected, the top-level option stays
        // enabled but the component option is disabled.
        mapToComponentOption.setEnabled(isEnabled() && isSingleFolderSelected());
    }
}
