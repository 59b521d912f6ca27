/*
 * Shows a message dialog whose details area is a table with one row per element of the given
 * collection. The rows use whatever label provider was set with setLabelProvider.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import java.util.Collection;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ListDetailsDialog extends DetailsDialog {
	private Collection input;

	public ListDetailsDialog(Shell parentShell, String dialogTitle, String message, int imageKey, ButtonBar buttonBar, Collection input) {
		super(parentShell, dialogTitle, message, imageKey, buttonBar);
		this.input=input;
	}

	private IBaseLabelProvider labelProvider;
	
	protected Composite createDropDownDialogArea(Composite parent) {
		Composite details=new Composite(parent, SWT.NONE);
		TableViewer list= new TableViewer(details);
		list.setLabelProvider(labelProvider);
		list.setContentProvider(ArrayContentProvider.getInstance());
		list.setInput(input);
		GridLayoutFactory.fillDefaults().generateLayout(details);
		return details;
	}
	
	/**
	 * Has effect only if called before the details area is built, since that is when the table
	 * reads this field.
	 */
	public void setLabelProvider(IBaseLabelProvider labelProvider){
		this.labelProvider=labelProvider;
	}

}
