/*
 * Builds a two-column options group whose check box, label and text field edit an
 * ImportConfiguration's archive settings, and keeps those widgets in step with the configuration.
 * User edits reach the configuration through the selection and modify listeners. Configuration
 * changes come back through propertyChange, which re-syncs the check box, seeds the file name from
 * the dump file name and refreshes enablement. The area registers as a listener at the end of the
 * constructor and unregisters when the parent composite is disposed; initControls loads the
 * initial widget state.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.scm.client.importz.internal.ui.AbstractOptionsArea;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SVNStoreCompressedDumpArea extends AbstractOptionsArea implements
        IPropertyChangeListener {

    private ImportConfiguration configuration;
    private Group group;
    private Button compressButton;
    private Label compressLabel;
    private Text compressText;

    public SVNStoreCompressedDumpArea(Composite composite, ImportConfiguration configuration) {
        this.configuration = configuration;
        group = createGroup(composite, SVNImportMessages.SVNStoreCompressedDumpArea_0,2);

        /*
         * Compress check box and field for file name
         */
        compressButton = new Button(group, SWT.CHECK);
        compressButton.setText(SVNImportMessages.SVNStoreCompressedDumpArea_1);
        compressButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The check box is the inverse of the deleteArchiveFile flag: checked means the
                // archive is kept.
                SVNStoreCompressedDumpArea.this.configuration
                        .setDeleteArchiveFile(!compressButton.getSelection());                
            }
        });
        GridDataFactory.defaultsFor(compressButton).grab(true, false).span(2, 1)
                .applyTo(compressButton);

        this.compressLabel = new Label(group, SWT.NONE);
        compressLabel.setText(SVNImportMessages.SVNStoreCompressedDumpArea_2);
        compressLabel.setLayoutData(new GridData(SWT.FILL,
                GridData.CENTER, false, false));
        GridDataFactory.defaultsFor(compressLabel).grab(false, false)
                .span(1, 1).applyTo(compressLabel);

        this.compressText = new Text(group, SWT.SINGLE | SWT.BORDER);
        compressText
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        compressText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                SVNStoreCompressedDumpArea.this.configuration.setArchiveFilename(compressText
                        .getText());
                updateEnablements();
            }
        });
        GridDataFactory.defaultsFor(compressText).grab(true, false)
                .span(1, 1).applyTo(compressText);

        // Unregistering on disposal of the parent stops configuration events from reaching widgets
        // that no longer exist.
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                SVNStoreCompressedDumpArea.this.configuration.removePropertyChangeListener(SVNStoreCompressedDumpArea.this);
            }
        });
        // Registration comes last, after every widget that propertyChange reads or changes has
        // been created.
        this.configuration.addPropertyChangeListener(this);
    }

    /**
     * The label and text field are enabled only while the check box is selected.
     */
    protected void updateEnablements() {
        boolean en = compressButton.getSelection();
        compressLabel.setEnabled(en);
        compressText.setEnabled(en);
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The selection is written only when it differs from the inverted flag. Example: the flag
        // is false and the box is unchecked, so true != false holds and the box becomes checked.
        if (event.getProperty().equals("deleteArchiveFile") //$NON-NLS-1$
                && !configuration.isDeleteArchiveFile() != compressButton.getSelection()) {
            compressButton.setSelection(!configuration.isDeleteArchiveFile());
        }
        // A change to the dump file name may seed the archive name field.
        if (event.getProperty().equals("com.ibm.team.scm.client.importz.svn.dumpFileName")) //$NON-NLS-1$
            propogateDumpFileNameToCompressField();
        updateEnablements();
    }

    private void propogateDumpFileNameToCompressField() {
        String dumpFile = (String)configuration.getProperty("com.ibm.team.scm.client.importz.svn.dumpFileName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // The field is filled only while it is empty, so a name already typed is never
        // overwritten, and an empty dump name changes nothing.
        if (dumpFile.length() > 0 && compressText.getText().length() == 0) {
            // Example: a dump name of repo.dump yields repo.dump.tar. SWT fires a modify event on
            // setText, so the modify listener stores this name in the configuration.
            compressText.setText(dumpFile + ".tar"); //$NON-NLS-1$
        }
    }

    @Override
    public void initControls() {
        // The check box is set before the final updateEnablements call, so enablement reflects the
        // loaded flag.
        compressButton.setSelection(!configuration.isDeleteArchiveFile());
        propogateDumpFileNameToCompressField();
        super.initControls();
        updateEnablements();
    }
}
