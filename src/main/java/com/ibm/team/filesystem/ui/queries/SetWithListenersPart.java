/*
 * Dialog part that shows an ISetWithListeners in a one-column table, with an optional message
 * above it and OK/Cancel buttons below, and hands the chosen elements to an outer IPartResult.
 * Viewer selection changes are copied into currentSelection as a list, and that list is what OK
 * reports. OK, the default button and double-click deliver the current selection. Cancel and
 * Escape deliver an empty list. Each of these also closes the site.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.internal.viewers.ControlUpdater;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class SetWithListenersPart extends AbstractPart implements IRunnableWithSelection {
	/**
	 * Holds the selected elements as a List. It starts empty, which the updater below uses to
	 * disable OK.
	 */
	private WritableValue currentSelection = new WritableValue( Collections.EMPTY_LIST);
	private IPartResult result;
	/**
	 * Set only through doSetSelectionProvider; it starts as null.
	 */
	private ISelectionProvider selectionProvider;
	/**
	 * One listener instance is shared by the viewer's provider and any provider set later, so it
	 * can be removed by identity.
	 */
	private ISelectionChangedListener listener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			handleSelectionChanged(event.getSelection());
		}
	};
	
	public SetWithListenersPart(IControlSite site, ISetWithListeners nestedInput, IPartResult outerResult, String titleMsg, String msg, int flags) {
		super(site, outerResult);
		Composite parent = site.getParent();
		this.result = outerResult;

		// The label is created only when msg is non-null, and it is created before the table so it
		// comes first among the parent's children.
		if (msg != null)  {
			Label msgLabel = new Label(parent, SWT.NONE);
			msgLabel.setText(msg);
			GridDataFactory.fillDefaults().grab(true,false).applyTo(msgLabel);
		}
		SimpleTableViewer viewer;
		// The caller's flags, such as SWT.SINGLE from the factory, are combined with a border.
		viewer = new SimpleTableViewer(site.getParent(), flags | SWT.BORDER, null, null).setProgressService(site);
		viewer.getTable().setLinesVisible(false);
		// An identity conversion, so each element reaches the column unchanged.
		new ConvertColumn(viewer, "", -1,//$NON-NLS-1$
				new IConversion() {  
					public Object createAdapter(Object source) {
						return source;
					}
				}); 	
		// Grabs space in both directions with a preferred size of 300 by 400.
		GridDataFactory.fillDefaults().grab(true,true).hint(300, 400)
			.applyTo(viewer.getTable());
		// This listens on the viewer's own provider, separately from the selectionProvider field.
		viewer.getSelectionProvider().addSelectionChangedListener(listener);
		viewer.getTable().setHeaderVisible(false);
		viewer.setInput(nestedInput);
		viewer.setDoubleClickHandler(this);
		site.setSelectionProvider(viewer.getSelectionProvider());
		
		// 5 selects the OK/Cancel button set
		ButtonBar buttons = new ButtonBar(parent, MessageDialogFactory.getChoicesForType(5),
				new IPartResult() {
					public void setResult(Object _result) {
						// Compared by identity with the OKAY and CANCEL values; any other result
						// does nothing.
						if (_result == MessageDialogFactory.OKAY.getValue()) {
							doOkay();
						} else if (_result == MessageDialogFactory.CANCEL.getValue()) {
							doCancel();
						}
					}
		});

		new ControlUpdater() {
			protected void updateControl(Control theControl) {
				List sel = (List) currentSelection.getValue();
				// OK is enabled only for a non-empty selection; for example, one selected row
				// gives a list of size 1 and enables OK.
				theControl.setEnabled( ! sel.isEmpty());
			}
		}.setControl(buttons.getButton(MessageDialogFactory.OKAY.getValue()));
		GridDataFactory.fillDefaults().align(SWT.END,SWT.CENTER).applyTo(buttons.getControl());
		
		// Escape on the parent composite cancels and reports an empty list.
		parent.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.keyCode == SWT.ESC) {
					doCancel();
				}
			}
		});
		
		// Making OK the default button lets Enter deliver the selection.
		site.setDefaultButton(buttons.getButton(MessageDialogFactory.OKAY.getValue()));	
		site.getNameable().setName(titleMsg);
		// This lays out the children already created, so it has to come after every control is
		// added.
		GridLayoutFactory.fillDefaults().generateLayout(parent);
	}
	
	protected void handleSelectionChanged(ISelection selection) {
		// A selection that is not structured is ignored and leaves the previous value.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;	
			
			currentSelection.setValue(ss.toList());
		}
	}

	/**
	 * Moves the listener from the old provider to the new one, then syncs currentSelection with
	 * the new provider's selection, or empties it when the provider is null.
	 */
	protected void doSetSelectionProvider(ISelectionProvider provider) {
		if(selectionProvider != null)
			selectionProvider.removeSelectionChangedListener(listener);
		
		selectionProvider = provider;
		
		if(selectionProvider != null) {
			selectionProvider.addSelectionChangedListener(listener);
			handleSelectionChanged(selectionProvider.getSelection());
		} else
			handleSelectionChanged(StructuredSelection.EMPTY);
	}
		
	
	private void doOkay() {
		// The outer result receives the List of selected elements before the site closes.
		result.setResult
			(currentSelection.getValue());
		getControlSite().close();
	}

	private void doCancel() {
		// Cancel reports an empty list rather than null.
		result.setResult(Collections.EMPTY_LIST);
		getControlSite().close();
	}
	
	/**
	 * On double-click, the clicked object and shell are ignored and the whole current selection is
	 * delivered.
	 */
	public void run(Object selectedObject, Shell targetShell) {
		doOkay();
	}
}
