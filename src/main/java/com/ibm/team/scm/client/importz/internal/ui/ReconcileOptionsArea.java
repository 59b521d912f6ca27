/*
 * Shows a titled group with one check box that records, under the RECONCILE_WITH_EXISTING key,
 * whether the import should reconcile with existing content. Checking or unchecking the box writes
 * a Boolean into the configuration's keyed properties, and initControls reads it back. Any
 * configuration property change re-runs updateEnablements until the parent composite is disposed.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ReconcileOptionsArea extends AbstractOptionsArea {
	
	private ImportConfiguration configuration;
	private  Group group ;
	/**
	 * This key is used both to store the check box state with setProperty and to read it with
	 * getProperty. It is public, so other classes can look up the same setting.
	 */
	public static final String RECONCILE_WITH_EXISTING = "com.ibm.team.scm.client.importz.internal.ui.reconcileWithExisting"; //$NON-NLS-1$
	
	private  org.eclipse.swt.widgets.Button reconcileButton;

	public ReconcileOptionsArea(final Composite parent,
			final ImportConfiguration configuration) {
		super();
		this.configuration = configuration;
		group = createGroup(parent, SCMImportMessages.ReconcileOptionsArea_1, 1);
		reconcileButton = new Button(group,
				SWT.CHECK);
		reconcileButton
				.setText(SCMImportMessages.ReconcileOptionsArea_0);
		
		reconcileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				configuration.setProperty(
						RECONCILE_WITH_EXISTING,
						reconcileButton.getSelection());
			}
		});
		GridDataFactory.defaultsFor(reconcileButton)
				.grab(true, false).span(1, 1)
				.applyTo(reconcileButton);
		IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				updateEnablements();
			}
		};
		configuration.addPropertyChangeListener(propertyChangeListener );
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				configuration.removePropertyChangeListener(propertyChangeListener);
			}
		});
		
	}
	
	@Override
	public void initControls() {
		super.initControls();
		reconcileButton
				.setSelection((Boolean) configuration
						.getProperty(
								RECONCILE_WITH_EXISTING, Boolean.FALSE));
	}
	
	@Override
	protected void updateEnablements() {
		// Follows only the inherited enablement and ignores other configuration values, even
		// though it is re-run on every property change.
		reconcileButton.setEnabled(isEnabled());
	}

}
