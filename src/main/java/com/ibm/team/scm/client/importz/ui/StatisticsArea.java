/*
 * Shows import statistics in a read-only, multi-line text box, with a button that hands the work
 * to the subclass through showStatistics. The group has two columns: the text spans both, and a
 * spacer fills the first column so the button sits in the second. A listener on the shared
 * ImportConfiguration clears the text whenever the archive filename property changes. That
 * listener is removed when the parent is disposed.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

abstract public class StatisticsArea extends AbstractOptionsArea {

    private Group statisticsGroup;
    private Button showStatButton;
    private Text textField;

    public StatisticsArea(Composite parent, final ImportConfiguration configuration) {
        statisticsGroup = createGroup(parent, SCMImportMessages.StatisticsArea_0, 2, true);
        textField = new Text(statisticsGroup, SWT.READ_ONLY | SWT.MULTI);
        GridData textFieldGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        textFieldGridData.horizontalSpan = 2;
        textField.setLayoutData(textFieldGridData);

        final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Only archiveFilename clears the text; other configuration changes leave the
                // shown statistics in place.
                if (event.getProperty().equals("archiveFilename")) { //$NON-NLS-1$
                    StatisticsArea.this.setStatistics(""); //$NON-NLS-1$
                }
            }
        };
        // reset statistics field when the archive file changes
        configuration.addPropertyChangeListener(propertyChangeListener);
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                configuration.removePropertyChangeListener(propertyChangeListener);
            }
        });

        // The empty label grabs the spare width of the first column, which pushes the non-grabbing
        // button to the right.
        Label spacer = new Label(statisticsGroup, SWT.NONE);
        spacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        showStatButton = new Button(statisticsGroup, SWT.PUSH);
        showStatButton.setText(SCMImportMessages.StatisticsArea_2);
        showStatButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                showStatistics();
            }
        });
        showStatButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    /**
     * Runs on each button press; how statistics are gathered and shown is left to the subclass.
     */
    abstract protected void showStatistics();

    public void setStatistics(String stats) {
        // Null is shown as an empty field.
        if (stats == null) {
            textField.setText(""); //$NON-NLS-1$
        } else {
            textField.setText(stats);
        }
    }

}
