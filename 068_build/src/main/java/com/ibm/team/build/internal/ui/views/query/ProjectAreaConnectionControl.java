/*
 * Builds a small panel with list-background colouring that holds a wrapping summary label and a
 * link. Clicking the link runs the process UI's ConnectProjectAreasAction. create() must be called
 * before getContentContainer returns a composite, and dispose() tears the panel down again.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.process.ide.ui.ConnectProjectAreasAction;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

public class ProjectAreaConnectionControl {

	/**
	 * Null before create() and again after dispose().
	 */
	protected Composite fContentContainer;
	
	public void create(Composite parent) {
		fContentContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		fContentContainer.setLayout(layout);
		// The label and link copy this background so the whole panel looks like a single area.
		fContentContainer.setBackground(fContentContainer.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		final Label label = new Label(fContentContainer, SWT.LEFT | SWT.TOP | SWT.WRAP);
		label.setText(BuildUIQueryMessages.ProjectAreaConnectionControl_SUMMARY_TEXT);
		label.setBackground(fContentContainer.getBackground());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		Link link = new Link(fContentContainer, SWT.NONE);
		link.setText(BuildUIQueryMessages.ProjectAreaConnectionControl_CONNECT_LINK_TEXT);
		link.setBackground(fContentContainer.getBackground());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new action is created and run on each click.
				ConnectProjectAreasAction action = new ConnectProjectAreasAction();
				action.run();
			}
		});
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fContentContainer, "com.ibm.team.build.ui.view_builds"); //$NON-NLS-1$
	}
	
	/**
	 * Does nothing before create() or on a repeated call, and skips dispose() if the widget was
	 * already disposed elsewhere.
	 */
	public void dispose() {
		if (this.fContentContainer != null) {
			if (!this.fContentContainer.isDisposed()) {
		        this.fContentContainer.dispose();
			}
			this.fContentContainer = null;
		}
	}
	
	public Composite getContentContainer() {
		return fContentContainer;
	}
}
