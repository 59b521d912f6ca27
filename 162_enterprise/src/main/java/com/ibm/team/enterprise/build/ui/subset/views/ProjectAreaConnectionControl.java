/*
 * Builds a panel with a wrapping summary label and a link; clicking the link runs
 * ConnectProjectAreasAction. The container is created in create, exposed through
 * getContentContainer, and null before create or after dispose.
 */
package com.ibm.team.enterprise.build.ui.subset.views;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.ide.ui.ConnectProjectAreasAction;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ProjectAreaConnectionControl {

	protected Composite fContentContainer;

	public void create(Composite parent) {
		
		// main container
		fContentContainer = new Composite(parent, SWT.NONE);
		// Small margins, and the list background color is copied onto the label and link so the
		// panel reads as one surface.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		fContentContainer.setLayout(layout);
		fContentContainer.setBackground(fContentContainer.getDisplay()
				.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		

		// label
		Label label = new Label(fContentContainer, SWT.LEFT | SWT.TOP | SWT.WRAP);
		label.setText(Messages.ProjectAreaConnectionControl_SUMMARY_TEXT);
		label.setBackground(fContentContainer.getBackground());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
	
		Link link = new Link(fContentContainer, SWT.NONE);
		link.setText(Messages.ProjectAreaConnectionControl_CONNECT_LINK_TEXT);
		link.setBackground(fContentContainer.getBackground());
		
		link.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				new ConnectProjectAreasAction().run();
			}
			
		});
	}
	
	/**
	 * Disposes the container only if it is not already disposed, then clears the field, so later
	 * calls do nothing.
	 */
	public void dispose() {
		if (fContentContainer != null) {
			if(!fContentContainer.isDisposed())
				fContentContainer.dispose();
			fContentContainer = null;
		}
	}
	
	/**
	 * Null before create and after dispose.
	 */
	public Composite getContentContainer() {
		return fContentContainer;
	}
}
