/*
 * Provides a titled two-column group with a read-only multi-line text box for import statistics
 * and a button that asks a subclass to produce them. Pressing the button calls the abstract
 * showStatistics, whose implementation can pass its text to setStatistics. When the
 * configuration's "archiveFilename" property changes, the text is cleared, so figures for a
 * previously chosen archive are not left on show. The configuration listener is removed when the
 * parent is disposed.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class StatisticsArea extends AbstractOptionsArea {
	 private Group statisticsGroup;
	 private Button showStatButton;
	 private Text textField;

	public StatisticsArea(Composite parent, final ImportConfiguration configuration) {
	     statisticsGroup = createGroup(parent, SCMImportMessages.StatisticsArea_0, 2, true);
        textField = new Text(statisticsGroup, SWT.MULTI | SWT.READ_ONLY);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Spans both columns so the text box takes the full width above the row holding the label
        // and button.
        data.horizontalSpan = 2;
        textField.setLayoutData(data);
        final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals("archiveFilename")) { //$NON-NLS-1$
					setStatistics(""); //$NON-NLS-1$
				}					
			}
		};
		configuration.addPropertyChangeListener(propertyChangeListener );
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				configuration.removePropertyChangeListener(propertyChangeListener);
			}
		});
        
        // This empty label grabs the spare width of the first column, which pushes the button to
        // the right edge in the second column.
        Label label = new Label(statisticsGroup, SWT.NONE);
        
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        showStatButton = new Button(statisticsGroup, SWT.PUSH);
        showStatButton.setText(SCMImportMessages.StatisticsArea_2);
        showStatButton.addSelectionListener(new SelectionAdapter() {

           @Override
			public void widgetSelected(SelectionEvent e) {
			    showStatistics();
			}
            
        });
        showStatButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	}

	/**
	 * Invoked on each press of the statistics button; subclasses decide how the figures are
	 * gathered and shown.
	 */
	protected abstract void  showStatistics();

	public void setStatistics(String stats) {
		// A null argument clears the box, the same as an empty string.
		if (stats == null)
			textField.setText(""); //$NON-NLS-1$
		else
			textField.setText(stats);
	}
	 

	
}
